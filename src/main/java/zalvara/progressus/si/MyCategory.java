/*
 * Pairs a category ID with a name; toString returns the name, so list widgets that render items
 * with toString show it.
 */
package zalvara.progressus.si;

public class MyCategory {

    public String name;
    public int categoryID;

    public MyCategory(int categoryID, String name) {
    	this.name=name;
    	this.categoryID=categoryID;
    }
    
    
    @Override
    public String toString() {
           return name;
    }

}
