/*
 * Carries the parameters for a movie screen. The constructor gives every field a zero, empty or
 * false value, so only mActMovie starts null.
 */
package zalvara.progressus.si;

public class MovieParam {

    public int movieID, cinemaID;
    public String cinemaName, cinemaAddress;
    public String filterDate;
    public Boolean clearData, hasSchedule, hasImage, hasLocalImage;
    public ActivityMovie mActMovie;

    public MovieParam() {
        super();
        this.movieID = 0;
        this.cinemaID = 0;
        this.cinemaName = "";
        this.cinemaAddress = "";
        this.filterDate = "";
        this.clearData = false;
        this.hasSchedule = false;
        this.hasImage = false;
        this.hasLocalImage = false;
        this.mActMovie = null;
    }

    /**
     * The Integer arguments are unboxed into int fields, so a null movieID or cinemaID throws
     * NullPointerException.
     */
    public void setParams(Integer movieID, Integer cinemaID, String cinemaName, String cinemaAddress) {
        this.movieID = movieID;
        this.cinemaID = cinemaID;
        this.cinemaName = cinemaName;
        this.cinemaAddress = cinemaAddress;
    }
}
