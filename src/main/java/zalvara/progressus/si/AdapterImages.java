/*
 * Fills a grid of movie cells, each with a title, genre, rating, a poster fetched through the
 * app's image loader, a favorite/watched badge and a "new" label. The constructor sets the badge
 * size and the themed badge drawables. getView combines each movie's favorite flag with the
 * watched ID list to choose the badge. Clicking a cell stores its position in
 * ActivityIntro.lastPosition, sets up the shared ActivityIntro.actMovie and then starts
 * ActivityMovieShort.
 */
package zalvara.progressus.si;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class AdapterImages extends BaseAdapter {
	private Activity activity;
	private ArrayList<Movie> arrayMovies;
	private Context mContext;
	/**
	 * IDs of movies the user has watched; null is allowed and means no movie counts as watched.
	 */
	private ArrayList<Integer> watched;
	private int imgWidth; // big width
	private int imgHeight; // big height
	private int imgWatchedWidth;
	private int imgWatchedHeight;

	private int movieWatched;
	private int movieFav;
	private int movieFavWatched;
	
	private int themeID = 0;

	/**
	 * Set together only through setInCinemaFilter.
	 */
	public String filterDateSql;
	public String filterDate;
	public int filterHour;

	public void setInCinemaFilter(String filterDateSql, String filterDate, int filterHour) {
		this.filterDateSql = filterDateSql;
		this.filterDate = filterDate;
		this.filterHour = filterHour;
	}

	public AdapterImages(Context mContext, Activity activity, ArrayList<Movie> arrayMovies, int imgWidth, int imgHeight, ArrayList<Integer> watched) {
		this.mContext = mContext;
		this.activity = activity;
		this.arrayMovies = arrayMovies;
		this.imgWidth = imgWidth; // big
		this.imgHeight = imgHeight; // big
		this.watched = watched;

		themeID = Utils.getTheme(this.activity);	
			
		// The badge is a third of the big width, and its height is that width divided by 1.25,
		// e.g. 300 gives 100 and then 80; integer division and the cast truncate.
		this.imgWatchedWidth = imgWidth / 3;
		this.imgWatchedHeight = (int) (imgWatchedWidth / 1.25);
		
		this.movieFav = R.drawable.m_f_blue;
		this.movieFavWatched = R.drawable.m_f_w_blue;
		this.movieWatched = R.drawable.m_w_blue;
		
		// Theme 1 selects the gray badge set; any other value keeps the blue one.
		if (themeID == 1) {	
			this.movieFav = R.drawable.m_f_gray;
			this.movieFavWatched = R.drawable.m_f_w_gray;
			this.movieWatched = R.drawable.m_w_gray;			
		}	
	}

	@Override
	public int getCount() {
		// arrayMovies must be non-null, since its size is read directly.
		return this.arrayMovies.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {
		final Movie movie = this.arrayMovies.get(i);

		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Each call inflates a new cell and discards the recycled view.
		view = inflater.inflate(R.layout.grid_movie_cell, null);

		LinearLayout mainLayout = (LinearLayout) view.findViewById(R.id.gridCell);
		// The position is stored as a tag so the click listener reads it back from the clicked
		// view.
		mainLayout.setTag(i);

		if (mainLayout != null) {
			mainLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final int pos = (Integer) v.getTag();
					ActivityIntro.lastPosition = pos;
					Intent intent = new Intent(activity, ActivityMovieShort.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TASK);

					// The movie is handed to the next screen through the static actMovie object,
					// not through intent extras, so this must happen before startActivity.
					ActivityIntro.actMovie.setParams(movie.movieID, 0, "", "");
					ActivityIntro.actMovie.hasSchedule = true;
					ActivityIntro.actMovie.clearData = true;
					
					activity.startActivity(intent);
				}
			});
		}

		TextView movieTitle = (TextView) view.findViewById(R.id.txtTitle);
		movieTitle.setText(movie.name);
		TextView movieGenre = (TextView) view.findViewById(R.id.txtGenre);
		movieGenre.setText(movie.genres);
				
		TextView movieImdb = (TextView) view.findViewById(R.id.txtImdb);
		// An empty rating uses INVISIBLE rather than GONE, so the cell keeps its space and the
		// layout does not shift between cells.
		if (!"".equals(movie.rating)) {
			movieImdb.setText(movie.rating + " Imdb");
			movieImdb.setVisibility(View.VISIBLE);
		} else
			movieImdb.setVisibility(View.INVISIBLE);

		ImageView image = (ImageView) view.findViewById(R.id.imageMovie);
		// The poster fills the cell width at the fixed big height and is center-cropped to fit.
		image.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, imgHeight));
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);

		String imgName = "images/movies/" + movie.movieID;

		// Local images come from a language subfolder named by
		// ActivityIntro.languageImageFolderID; all other images sit directly under the movies
		// folder.
		if (movie.localImage)
			imgName = "images/movies/" + ActivityIntro.languageImageFolderID + "/" + movie.movieID;
		
		// The image view is tagged with the same URL that is handed to the loader.
		image.setTag("http://www.movieguide.example/" + imgName + ".jpg");
		((App) this.mContext.getApplicationContext()).getImgLoader().displayImage("http://www.movieguide.example/" + imgName + ".jpg", image);
		
		boolean isWatched = (this.watched != null && this.watched.contains(movie.movieID)) ? true : false;
		// Badge choice: favorite only gives movieFav, watched only gives movieWatched, both give
		// movieFavWatched, and neither leaves 0.
		int id = 0;
		if (movie.isFavorite && !isWatched)
			id = this.movieFav;
		else if (!movie.isFavorite && isWatched)
			id = this.movieWatched;
		else if (movie.isFavorite && isWatched)
			id = this.movieFavWatched;

		ImageView dataWatchFav = (ImageView) view.findViewById(R.id.movieData);

		// An id of 0 means no badge, so the badge view is removed from the layout.
		if (id > 0) {
			dataWatchFav.setVisibility(View.VISIBLE);
			dataWatchFav.setImageDrawable(mContext.getResources().getDrawable(id));
		} else
			dataWatchFav.setVisibility(View.GONE);

		TextView txtNew = (TextView) view.findViewById(R.id.txtNew);
		if (movie.newThisWeek)
			txtNew.setVisibility(View.VISIBLE);
		else
			txtNew.setVisibility(View.GONE);

		return view;
	}

	public Object getGroup(int i) {
		return null;
	}

	public void onGroupCollapsed(int groupPosition) {
	}

	public void onGroupExpanded(int groupPosition) {
	}
}
