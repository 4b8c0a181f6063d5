/*
 * Shows a movie's written and video reviews in two sections, one filled with flag false and one
 * with flag true. onCreateView cancels any earlier loader and starts a new one, whose constructor
 * resets the layouts and cached arrays on the UI thread. doInBackground resolves the movie id and
 * fetches each review list when ActivityMovie's flags allow it. It then merges video reviews into
 * one list or the other by their "v" value and sorts any list that received them. onPostExecute
 * builds a MovieReviewLayout per entry. onStart hides the filter, drawer and menu items that don't
 * apply while this screen is visible.
 */
package zalvara.progressus.si;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragMovieReviews extends Fragment {
   
   private View rootView;
   private LinearLayout layReviews, layReviewsEn, layReviewsEnTable;
   private Activity mActivity;

   /**
    * Written on the worker thread and read in onPostExecute; the task's constructor nulls them, so
    * each load fetches fresh data.
    */
   private JSONArray jsonReviews, jsonReviewsEn;
   private LoadMovieDataTask lmt;


	public FragMovieReviews() {
			

	}
 
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

    /**
     * Runs after onCreateView, so mActivity is already set when it is cast here.
     */
    @Override
    public void onStart(){
        ((ActivityMovie) mActivity).showFloatFilter(false);
		
	     ActivityIntro.actMovie.mActMovie.lockRightDrawer(true);
	     ActivityIntro.actMovie.mActMovie.menuDrop.setVisibility(View.GONE);
	     
	     if (ActivityIntro.actMovie.mActMovie.searchMenuItem != null) {
	    	 ActivityIntro.actMovie.mActMovie.searchMenuItem.setVisible(false);
	       	 // An active search is collapsed as well as hidden, so its expanded view doesn't
	       	 // remain open on this screen.
	       	 if (ActivityIntro.actMovie.mActMovie.isSearchActive) ActivityIntro.actMovie.mActMovie.searchMenuItem.collapseActionView();
	     }
	     if (ActivityIntro.actMovie.mActMovie.locationItem != null) ActivityIntro.actMovie.mActMovie.locationItem.setVisible(false);
	     if (ActivityIntro.actMovie.mActMovie.rightFilter != null) ActivityIntro.actMovie.mActMovie.rightFilter.setVisible(false);


	     super.onStart();
	 }


 
  	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Assigned before the task is created, because the task's constructor reads it.
		mActivity = getActivity();

		rootView = inflater.inflate(R.layout.frag_movie_reviews, container, false);

		layReviews = (LinearLayout) rootView.findViewById(R.id.tableReviews);
		layReviewsEn = (LinearLayout) rootView.findViewById(R.id.layRevEn);
		layReviewsEnTable = (LinearLayout) rootView.findViewById(R.id.tableReviewsEn);

		// A task still running for an earlier view is cancelled, so only one fills the lists.
		if (lmt != null) lmt.cancel(true);
		lmt = new LoadMovieDataTask();
		lmt.execute((Object)null);
   		
        return rootView;
	}
    


    private class LoadMovieDataTask extends AsyncTask<Object, Object, Object> {
    	private App mData;


    	public LoadMovieDataTask() {
			// The constructor runs on the UI thread inside onCreateView, so it can safely touch
			// views before the background step begins.
			mData = ((App) mActivity.getApplicationContext());
			
			layReviews.setVisibility(View.GONE);
			layReviewsEn.setVisibility(View.GONE);

			// Only the second section's table is emptied here; the first section is just hidden.
			layReviewsEnTable.removeAllViews();
			jsonReviews = null;
			jsonReviewsEn = null;
    	}


		@Override
		protected void onPreExecute() {

		}
 

		@Override
		protected Object doInBackground(Object... filter) {


			int movieId;
			// A movie id of 0 on the current movie activity means unset, so the App's stored id is
			// used instead.
			movieId = ActivityIntro.actMovie.movieID;
			if (movieId == 0) {
				movieId = ((App) mActivity.getApplicationContext()).getMovieID();
			}

			// normal reviews
			if (ActivityMovie.hasReviews) {
				// Always null after the constructor, so this fetch runs whenever the flag is set.
				if (jsonReviews == null) {
					mysqlData externalServerDB = mData.getExternalServerObj();
					jsonReviews = externalServerDB.readMovieReviews(movieId);
				}
			}

			// english reviews
			if (ActivityMovie.hasReviewsEn) {
				if (jsonReviewsEn == null) {
					mysqlData externalServerDB = mData.getExternalServerObj();
					jsonReviewsEn = externalServerDB.readMovieReviewsEn(movieId);
				}
			}


			// video reviews check
			mysqlData externalServerDB = mData.getExternalServerObj();
			// Video reviews are read on every load, regardless of the two flags.
			JSONArray videoReviews = externalServerDB.readMovieVideoReviews(movieId);

			boolean bAddToReviewsEn = false;
			// Cancellation is checked only here; once merging starts it runs to the end.
			if (videoReviews != null && !isCancelled()) {
				DatabaseHelper ds;
				ds = ((App) mActivity.getApplicationContext()).getDSObj();

				boolean bAddToReviews = false;

				try {

					ArrayList<Genre> arrayVideoSites = ds.getAllActiveVideoSites();

					for (int v=0; v < videoReviews.length(); v++) {
						JSONObject jsonObjVR = videoReviews.getJSONObject(v);
						Genre g;

						String vtype_name;

						for (int f = 0; f < arrayVideoSites.size(); f++) {
							g = arrayVideoSites.get(f);
							// An entry whose "vi" matches no active video site gets no "sN" label.
							if (g.genreID == jsonObjVR.getInt("vi")) {
								// The label embeds the site name in HTML bold tags.
								vtype_name = getString(R.string.video_by) + " <b>" + g.name + "</b>";
								jsonObjVR.put("sN", vtype_name);
								break;
							}
						}

						// "d" is copied into "rt" so video entries carry the same key as written
						// reviews.
						jsonObjVR.put("rt", jsonObjVR.getInt("d"));
						if (jsonObjVR.has("v") && jsonObjVR.get("v") != JSONObject.NULL) {

							// Only a "v" of 4 goes to the first list; any other value, and a
							// missing or null "v", goes to the second.
							if (jsonObjVR.getInt("v") == 4) {
								if (jsonReviews == null) {
									jsonReviews = new JSONArray();
								}

								jsonReviews.put(jsonObjVR);
								bAddToReviews = true;
							} else {
								if (jsonReviewsEn == null) {
									jsonReviewsEn = new JSONArray();
								}

								jsonReviewsEn.put(jsonObjVR);
								bAddToReviewsEn = true;
							}

						} else {
							if (jsonReviewsEn == null) {
								jsonReviewsEn = new JSONArray();
							}

							jsonReviewsEn.put(jsonObjVR);
							bAddToReviewsEn = true;
						}

					}

				} catch (JSONException e) {
					// A failure stops the loop, but the entries merged before it stay and are
					// still sorted below.
					Log.e("log_tag", "FragMovieReviews/doInBackground: " + e.toString());
				}

				// Only lists that actually received video entries are re-sorted.
				if (bAddToReviews) {
					jsonReviews = Utils.sortJsonArray(jsonReviews);
				}

				if (bAddToReviewsEn) {
					jsonReviewsEn = Utils.sortJsonArray(jsonReviewsEn);
				}

			}


			return null;
		}
		



		// fill the review lists on the UI thread
		@Override
		protected void onPostExecute(Object result) {

			try {

				int imgProgressArrow = R.drawable.progress_review;
	    		int theme = Utils.getTheme(mActivity);
	    		// Theme 1 uses the gray arrow drawable.
	    		if (theme == 1) {
	    			imgProgressArrow = R.drawable.progress_review_gray;
	    		}


				// Each list is drawn when its flag is set or video entries were merged into it.
				if (ActivityMovie.hasReviews || jsonReviews != null) {
					// A section becomes visible only when its list has at least one entry; an
					// empty list leaves it hidden.
					if ((jsonReviews != null) && (jsonReviews.length() > 0)) {
						layReviews.setVisibility(View.VISIBLE);

						for (int i = 0; i < jsonReviews.length(); i++) {

							JSONObject jsonObj = jsonReviews.getJSONObject(i);

							// The false flag marks entries of the first section; the second
							// section below passes true.
							MovieReviewLayout movieReviewLayout = new MovieReviewLayout(mActivity, jsonObj, false, imgProgressArrow);
							layReviews.addView(movieReviewLayout);
						}
					}
				}


				// english reviews
				if (ActivityMovie.hasReviewsEn || jsonReviewsEn != null) {
					if ((jsonReviewsEn != null) && (jsonReviewsEn.length() > 0)) {
						layReviewsEn.setVisibility(View.VISIBLE);

						for (int i = 0; i < jsonReviewsEn.length(); i++) {

							JSONObject jsonObj = jsonReviewsEn.getJSONObject(i);

							MovieReviewLayout movieReviewLayout = new MovieReviewLayout(mActivity, jsonObj, true, imgProgressArrow);
							layReviewsEnTable.addView(movieReviewLayout);
						}
					}
				}

			  }
			  catch (JSONException e) {
				  // A bad entry stops the rest of the rows, while rows already added stay on
				  // screen.
				  Log.e("log_tag", "FragMovieReviews/onPostExecute: " + e.toString());
			  }

		}
    }

    

}
