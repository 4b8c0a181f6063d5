/*
 * Holds a region's ID, its language ID and two names; toString returns name for list display.
 */
package zalvara.progressus.si;

public class Region {
    public int regionID, languageID;
    public String name;
    public String name2;

    public Region(int regionID, int languageID, String name, String name2) {
    	this.regionID=regionID;
    	this.languageID=languageID;
    	this.name=name;
    	this.name2=name2;
    }
    
    @Override
    public String toString() {
           return name;
    }

}
