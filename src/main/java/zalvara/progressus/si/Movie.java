/*
 * Holds one movie's data as public fields that the rest of the app reads directly. The constructor
 * takes the core details, and setters fill the optional ones, which stay at 0, false or empty
 * strings until set.
 */
package zalvara.progressus.si;

import android.text.Html;
import android.text.Spanned;

import org.json.JSONArray;

public class Movie {

    public int movieID;
    public String name;
    public Spanned nameHtml;
    public String genres;
    public String youtube;
    public String directors;
    public boolean is3D;
    public boolean isOV;
    public boolean isOmU;
    public int videoID = 0;
    public int rewardType = 0;
    public String rewardInfo;
    public boolean setViewed = false;

    public String langInfo = "";
    public String langInfoSub = "";

    public String sSeparatorLine = "";
    public String sPlayDate = "";
    public String orgTitle = "";

    public int publishYear = 0;
    /**
     * ListProviderNew treats only the value 1 as having a poster.
     */
    public int hasImage = 0;
    public boolean localImage = false;
    public boolean isFavorite = false;
    public String rating = "";

    public String videoUpdated = "";
    public int videoLangID = 0;

    public Station station = null;

    public long reminderRowID;

    public JSONArray playTimes;
    /**
     * Package-private and set only through setVodTypes, which stores the passed array reference
     * itself.
     */
    int[] vodArray;

    public Movie(int movieID, String name, String genres, String youtube, JSONArray playTimes, boolean is3D, boolean isOV, boolean isOmU) {
        super();
        this.movieID = movieID;
        this.name = name;
        // Built once here, so changing name later does not update nameHtml.
        this.nameHtml = Html.fromHtml("<b>" + this.name + "</b>");
        this.genres = genres;
        this.youtube = youtube;
        this.playTimes = playTimes;
        this.is3D = is3D;
        this.isOV = isOV;
        this.isOmU = isOmU;
    }

    public void setLangInfo(String langInfo, String langInfoSub) {
        this.langInfo = langInfo;
        this.langInfoSub = langInfoSub;
    }

    public void setVodTypes(int[] obj) {
        this.vodArray = obj;
    }

    public void hasImage(int hasImage) {
        this.hasImage = hasImage;
    }

    public void hasLocalImage(boolean hasLocalImage) {
        this.localImage = hasLocalImage;
    }

    public void setRating(String iGrade) {
        // "0.0" is ignored and rating keeps its previous value, which is "" unless it was set
        // earlier.
        if(!iGrade.contentEquals("0.0"))
            this.rating = iGrade;
    }

    public void setFavorite(Boolean isFav) {
        this.isFavorite = isFav;
    }

    public boolean newThisWeek = false;

    public void isNewThisWeek(boolean newThisWeek) {
        this.newThisWeek = newThisWeek;
    }

}
