/*
 * Holds one cinema's details: identity, address and contact fields, open-air period, flags and
 * coordinates, plus an optional JSON array of play times attached after construction. Most fields
 * are public and set directly; the setters only assign values, and setOpenAir also raises the
 * open-air flag.
 */
package zalvara.progressus.si;

import org.json.JSONArray;

public class Cinema {
	
	public String name;
	public String image;
    public String address;
    public String distance = null;
    public String phone = null;
    public String email;
    public String url = null;
    public String price;
    public String city;

    public String airFromDate = "";
    public String airToDate = null;

    public Integer cinemaID = 0;
    public String infoExtra;
    public boolean isOpenAir = false;
    public boolean isfavorite;
    public int movieCount = 0;
    public int nrSeats = 0;

    public double lat = 0;
    public double lon = 0;
    
    public boolean hasSchedule = false;
    public boolean isRenovated = false;
    public String renovatedText = "";
    public String webUrl = "";
    public String priceInfo = "";
    public boolean isFreeEntry = false;
    
    private JSONArray playTimes;

    public Cinema(Integer cinemaID, String name, String address, String city,
                  double distance, boolean isfavorite) {
    	this.cinemaID = cinemaID;
    	this.name = name;
    	this.address = address;
    	this.city = city;
    	this.isfavorite = isfavorite;

        // Only a positive distance is stored, as Double.toString plus " km", so 2.5 becomes "2.5
        // km"; zero or a negative value leaves distance null, and getDistance then returns null.
        if (distance > 0)
            this.distance = Double.toString(distance) + " km";

        // Play times stay null until setPlayTimes is called.
        this.playTimes = null;
    }
    
    public void setOpenAir(String from, String to) {
    	this.airFromDate = from;
    	this.airToDate = to;
    	this.isOpenAir = true;
    }
    
    public void setPlayTimes(JSONArray playTimes) {
    	this.playTimes = playTimes;
    }
    
    public JSONArray getPlayTimes() {
    	return this.playTimes;
    }

    /**
     * The boxed arguments are unboxed into the double fields, so passing null throws a
     * NullPointerException.
     */
    public void setCoordinates(Double lat, Double lon) {
    	this.lat = lat;
    	this.lon = lon;
    }

    public void setPhone(String phone) {
    	this.phone = phone;
    }

    public void setUrl(String url) {
    	this.url = url;
    }

    public String getName() {
        return this.name;
    }

    public String getAddress() {
        return this.address;
    }

    public String getDistance() {
        return this.distance;
    }

    public String getCity() {
        return this.city;
    }

    public String getPhone() {
    	return this.phone;
    }

    public String getUrl() {
    	return this.url;
    }

    public Integer getID() {
    	return this.cinemaID;
    }

    @Override
    public String toString() {
    	String ret = name;
    	// Favorites get " (F)" appended, so a favorite named "Central" prints as "Central (F)".
    	if (isfavorite)
    		ret += " (F)";
    	return ret;
    }


}
