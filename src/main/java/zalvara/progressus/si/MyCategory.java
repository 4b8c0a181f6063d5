package zalvara.progressus.si;

/**
 * toString returns the name, so list and spinner adapters show it as the label.
 */
public class MyCategory {

    public String name;
    public int categorieID;

    public MyCategory(int categorieID, String name) {
    	this.name=name;
    	this.categorieID=categorieID;
    }
    
    
    @Override
    public String toString() {
           return name;
    }

}
