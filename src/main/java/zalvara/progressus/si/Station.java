/*
 * Plain holder for a station's id, name and image, with play date and time set afterwards;
 * toString returns only the name.
 */
package zalvara.progressus.si;

public class Station {

    public Integer stationID = 0;
    public String name;

    public String playDate;
    public String playTime;
    public String image;
    public long playStamp;

    public Station(int stationID, String name, String image) {
        this.stationID = stationID;
        this.name = name;
        this.image = image;
    }

    /**
     * Sets just the two strings; playStamp is left untouched.
     */
    public void setPlayTime(String date, String time){
        this.playDate = date;
        this.playTime = time;
    }

    @Override
    public String toString() {
        return name;
    }
}
