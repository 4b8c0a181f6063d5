/*
 * Loads the latest reviewed movies from the server and lists them, with poster sizes scaled to the
 * screen. onCreateView inflates the list, sets the title, loads a banner when ads cannot be hidden
 * and starts a LoadMoviesTask kept in loadTask. In the background the task builds Movie rows from
 * the JSON array, marks favorites from the local store and returns an AdapterCharts. onPostExecute
 * installs that adapter or, on a null result, hides the list and offers retry or close.
 * onDestroyView cancels the running task, and a retry replaces loadTask with a new one.
 */
package zalvara.progressus.si;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragLatestReviews extends Fragment{
	private ListView listCharts;
	private Activity mActivity;
	/**
	 * Only assigned in onCreateView when ads cannot be hidden; while it is null, setupBanner does
	 * nothing.
	 */
	private AdView mAdView;

	/**
	 * Hides the banner, then shows it and loads an ad only when ads cannot be hidden and the
	 * screen is in portrait.
	 */
	public void setupBanner() {
		if( mAdView!= null ) {
			mAdView.setVisibility(View.GONE);
			if( !((App) mActivity.getApplicationContext()).canHideAds() ) {
				// no ads in landscape
				if( getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ) {
					return;
				}

				mAdView.setVisibility(View.VISIBLE);

				RequestConfiguration configuration =
						MobileAds.getRequestConfiguration().toBuilder()
								.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
								.build();
				MobileAds.setRequestConfiguration(configuration);

				// Initialize the Google Mobile Ads SDK
				MobileAds.initialize(mActivity, new OnInitializationCompleteListener() {
					@Override
					public void onInitializationComplete(InitializationStatus initializationStatus) {}
				});

				AdRequest adRequest = new AdRequest.Builder().build();
				mAdView.loadAd(adRequest);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v;
		TextView txtTitle;
		
		mActivity = getActivity();

		v = inflater.inflate(R.layout.charts_list, container, false);
		
		listCharts = (ListView) v.findViewById(R.id.listCharts);
		txtTitle   = (TextView) v.findViewById(R.id.listTitle);
		txtTitle.setText(mActivity.getString(R.string.criticts_title));

		if( !((App) mActivity.getApplicationContext()).canHideAds() ) {
			mAdView = (AdView) v.findViewById(R.id.adView);
			// The child-directed tag is set globally before the SDK is initialized and the ad is
			// requested.
			RequestConfiguration configuration =
					MobileAds.getRequestConfiguration().toBuilder()
							.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
							.build();
			MobileAds.setRequestConfiguration(configuration);

			// Initialize the Google Mobile Ads SDK
			MobileAds.initialize(mActivity, new OnInitializationCompleteListener() {
				@Override
				public void onInitializationComplete(InitializationStatus initializationStatus) {}
			});

			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
		}

		
		(loadTask = new LoadMoviesTask()).execute((Object)null);
			
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A load still running would otherwise report to a screen that is gone.
		if (loadTask != null) loadTask.cancel(true);
	}

	@Override
    public void onStart() {
        super.onStart();
    }

	/**
	 * Holds the most recently started task; only that one is cancelled in onDestroyView.
	 */
	private LoadMoviesTask loadTask;

	private class LoadMoviesTask extends AsyncTask<Object, Object, Object>{
	    protected void onPreExecute() {
	    }

	    /**
	     * Returns null only when the server returns no array; an empty array still gives an
	     * adapter with no rows.
	     */
	    protected AdapterCharts doInBackground(Object... args) {
	    	AdapterCharts rowAdapter = null;
	    	
	    	int languageID = ((App) mActivity.getApplicationContext()).getLanguageID();
	    	
	    	ArrayList<Movie> rowItems = new ArrayList<Movie>();
	    	
	   		DatabaseHelper datasource = ((App) mActivity.getApplicationContext()).getDSObj();
			JSONArray movies = ((App) mActivity.getApplicationContext()).getExternalServerObj()
																				.readLatestReviews();

	    	if (movies != null){
	    		// Favorite ids are read once per load and checked against every movie.
	    		ArrayList<Integer> favorites = datasource.getFavoritesMoviesAsArray();

	            for (int i = 0; i < movies.length(); i++) {
	                try {
	                    JSONObject movie = movies.getJSONObject(i);

	                    // The title key is "t" followed by the language id, so language 2 reads
	                    // "t2".
	                    Movie film = new Movie(movie.getInt("mID"), 
                    							movie.getString("t" + languageID), 
                    							"", "", null, false, false, false);
	                   
	                    int rootID = 0;
				       	// A JSON null "hI" gives rootID 0; a missing "hI" makes get throw, so the
				       	// catch skips the whole entry.
				       	if (!movie.get("hI").equals(JSONObject.NULL)){
				       		rootID = movie.getInt("hI");
				       	} 	               
	                    film.hasImage(rootID);
					       	               
	                    boolean hasLocalImage = false;
				       	// Only a positive "iID" counts as a local image; null or 0 leaves it
				       	// false.
				       	if (!movie.get("iID").equals(JSONObject.NULL)){
				       		if (movie.getInt("iID") > 0) hasLocalImage = true;
				       	} 	               
	                    film.hasLocalImage(hasLocalImage);
	                   
	                    film.publishYear = movie.getInt("y");
	                    film.orgTitle = movie.getString("oT");
	                    film.videoUpdated = movie.getString("u");
	                    film.youtube = movie.getString("sN");
	                    film.videoLangID = movie.getInt("rG");
	                   
	                    film.setFavorite(favorites.contains(film.movieID));
	                    
	                    rowItems.add(film);
	                } catch (JSONException e) {
	                    // A bad entry is logged and skipped, and the remaining entries are still
	                    // listed.
	                    Log.e("log_tag", "Error creating movie object " + e.toString());
	                }
	            }
	            // Poster width is a share of the display width, with a smaller share in landscape,
	            // and height is width times 1.39. A 1080-pixel portrait display gives 1080/4.3 =
	            // 251 and 251*1.39 = 348; a 2340-pixel landscape display gives 227 and 315.
	            int default_width = (int) (mActivity.getWindowManager().getDefaultDisplay().getWidth()/4.3);
	            if ( mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
	            	default_width = (int) (mActivity.getWindowManager().getDefaultDisplay().getWidth()/10.3);
	            }
	            
	            rowAdapter = new AdapterCharts(mActivity, 
	            								R.layout.charts_row, 
	            								datasource, 
	            								rowItems, 
	            								default_width, 
	            								(int)(default_width * 1.39), 
	            								2,
	            								true, 
	            								((App)mActivity.getApplicationContext()).getWatched(),
	            								6);
	            // Theme 1 picks the gray review progress drawable; any other theme uses the
	            // default one.
	            rowAdapter.setProgressStyle(Utils.getTheme(mActivity) == 1 ? R.drawable.progress_review_gray : R.drawable.progress_review);
	           
	    	}
	    	return rowAdapter;
	    }

	    protected void onPostExecute(Object result) {
		    BaseAdapter pRowAdapter = (BaseAdapter) result;
		    if (pRowAdapter != null){
		        listCharts.setVisibility(View.VISIBLE);
		        listCharts.setAdapter(pRowAdapter);
		    } else { 
		    	// With no data the list is hidden and the user can retry or close the app.
		    	listCharts.setVisibility(View.GONE);
				if (!mActivity.isFinishing()) {
					// Alert dialog
		             DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		     	        @Override
		     	        public void onClick(DialogInterface dialog, int which) {
		     	            switch (which){
		     	            // Retry stores the new task in loadTask so that onDestroyView can
		     	            // still cancel it.
		     	            case DialogInterface.BUTTON_POSITIVE:
		     	                //Yes button clicked
		     	            	dialog.dismiss();
		     	            	(loadTask = new LoadMoviesTask()).execute((Object)null);
		     	                break;
		     	
		     	            case DialogInterface.BUTTON_NEGATIVE:
		     	                //No button clicked
		     	            	dialog.dismiss();
		     	            	// Close ends the whole process, not just this screen.
		     	            	System.exit(0);
		     	            	break;
		     	            }
		     	        }
		     	    };
		     	    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		     	    builder.setMessage(mActivity.getString(R.string.empty_or_no_internet)).setPositiveButton(mActivity.getString(R.string.btn_retry), dialogClickListener)
		     	        .setNegativeButton(mActivity.getString(R.string.btn_close), dialogClickListener).show();
		     		}
		     	}
	    	
	    }

	}
}
