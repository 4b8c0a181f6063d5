/*
 * Named city with an id; regionID stays 0 because the constructor only sets cityID and name.
 */
package zalvara.progressus.si;

public class City  {
	
	public Integer cityID;
	public Integer regionID;
	public String name;
	
    public City(Integer _cityID,String city) {
    	regionID = cityID = 0;
    	cityID = _cityID;
    	this.name = city;
    }
   
    @Override
    public String toString() {
        return name;
    }
}
