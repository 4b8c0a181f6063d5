/*
 * Builds one row view per movie of a day list through MovieShortDraw, with poster size, theme
 * drawables and the watched set all fixed in the constructor. Because getView only reuses those
 * values, a newly watched movie or a theme change shows only after a new adapter is made.
 */
package zalvara.progressus.si;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

public class AdapterMoviesDay extends ArrayAdapter<Movie> {

    private Activity activity;
    private ArrayList<Movie> arrayMovies;
    private LayoutInflater vi;

    public String sInfoDate = "";
    public String sDate = "";
	private DatabaseHelper ds;
 	private int nWidth;
    private int nHeight;

	private Cinema cinema;
    private ArrayList<Integer> watched;

	private int videoRow;
	private int playTimeBack;
	private int playTimeOldBack;
	private int movieFav;
	private int movieFavWatched;
	private int movieWatched;
    private int themeID = 0;

	public AdapterMoviesDay(Activity act,int textViewResourceId,DatabaseHelper ds,
                            Cinema _cinema, ArrayList<Movie> objects, MyDate date) {
		super(act,textViewResourceId, objects);
        activity = act;
        cinema = _cinema;
        arrayMovies = objects;
        // With a null date, sDate and sInfoDate keep their empty defaults and every row gets an
        // empty date name.
        if (date != null) {
            this.sDate = date.name;
            this.sInfoDate = date.date;
        }

        this.ds = ds;
        this.watched = ds.getWatchedAsArray();
        // Width is a share of the display width, with a larger landscape divisor: a 1080 px
        // portrait screen gives 1080 / 6.3 = 171, and a 1920 px landscape one gives 156. Height is
        // then 1.39 times width, so 171 gives 237 after truncation.
        nWidth = (int) (act.getWindowManager().getDefaultDisplay().getWidth() / 6.3);
        if (act.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            nWidth = (int) (act.getWindowManager().getDefaultDisplay().getWidth() / 12.3);
        nHeight = (int) (nWidth * 1.39);
    
        themeID = Utils.getTheme(activity);
    	videoRow = R.drawable.video_row_blue;
    	playTimeBack = R.drawable.gradient_playtime_blue;
    	playTimeOldBack = R.drawable.gradient_playtime_old_blue;
    	movieFav = R.drawable.m_f_blue;
    	movieFavWatched = R.drawable.m_f_w_blue;
    	movieWatched = R.drawable.m_w_blue;
        // Only theme id 1 selects the gray set; every other value keeps the blue drawables
        // assigned above.
        if (themeID == 1) {
        	videoRow = R.drawable.video_row_gray;
        	playTimeBack = R.drawable.gradient_playtime_gray;
        	playTimeOldBack = R.drawable.gradient_playtime_old_gray;
        	movieFav = R.drawable.m_f_gray;
        	movieFavWatched = R.drawable.m_f_w_gray;
        	movieWatched = R.drawable.m_w_gray;
        }

        vi = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This local shadows the inflater field, so the field is reached through the outer-class
        // reference; every call inflates a new row and convertView is not reused.
        View vi = AdapterMoviesDay.this.vi.inflate(R.layout.child_row, null);

        Movie item = arrayMovies.get(position);
        MovieShortDraw rowDraw = new MovieShortDraw(activity, vi, ds, cinema, item, sDate, nWidth, nHeight);
        rowDraw.setLeftPadding(0);
        rowDraw.setChildPadding(2, 2, 0, 2);
        rowDraw.setDrawables(videoRow, R.drawable.movie_row_fav, playTimeBack, playTimeOldBack, movieFav, movieFavWatched, movieWatched);
        // Only positive ids are checked against the watched list; for any other id setWatched is
        // not called.
        if (item.movieID > 0)
            rowDraw.setWatched(watched.contains(item.movieID));
        View  view = rowDraw.prepareView();

        FontUtils.setRobotoFont(activity, view);
        return view;
    }
}
