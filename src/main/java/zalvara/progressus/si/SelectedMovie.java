/*
 * Mutable public-field holder for one chosen screening: cinema name and address, movie name, date,
 * play time and schedule slot id.
 */
package zalvara.progressus.si;

public class SelectedMovie {
    public String cinemaName;
    public String cinemaAddress;
    public String movieName;
    public String date;
    public String playTime;
    public long timeInMs;
    public int movieID;
    public int scheduleTimeID;
    public int cinemaID;
    public int timeH;
    public int timeM;

    /**
     * The date comes before movieName in the arguments; movieID, cinemaID, timeInMs, timeH and
     * timeM stay 0 unless assigned through their public fields.
     */
    public SelectedMovie(String cinemaName, String cinemaAddress, String date, String movieName, String playTime, int scheduleTimeID) {
        this.cinemaName = cinemaName;
        this.cinemaAddress = cinemaAddress;
        this.date = date;
        this.movieName = movieName;
        this.playTime = playTime;
        this.scheduleTimeID = scheduleTimeID;
    }
}
