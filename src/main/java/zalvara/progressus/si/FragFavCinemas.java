/*
 * Shows the user's favorite cinemas as a list, optionally filtered by name, and opens a cinema
 * screen when a row is tapped. Nothing loads until reloadData is called, and onCreateView must run
 * first because it sets mActivity and the views the task uses. reloadData starts a
 * LoadCinemasTask, which in the background reads the favorites string from getDSObj(), asks the
 * external server for their details and builds an AdapterCinemas. onPostExecute then installs that
 * adapter, shows an empty-list message, restores the saved scroll position, or offers a retry or
 * close dialog when nothing came back. A banner ad is requested whenever the app cannot hide ads.
 */
package zalvara.progressus.si;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

public class FragFavCinemas extends Fragment{
	private ListView listFavCinemas;
	private TextView txtEmptyInfo;
	private Activity mActivity;
	/**
	 * Index of the first visible row, saved when a cinema is opened and restored once by the next
	 * load that keeps it; 0 means no restore.
	 */
	private int lastPosition = 0;
	/**
	 * Only assigned in onCreateView when ads cannot be hidden, so otherwise it stays null and
	 * setupBanner does nothing.
	 */
	private AdView mAdView;

	/**
	 * Hides the banner first, then shows it and requests an ad only when ads cannot be hidden and
	 * the screen is in portrait; in landscape it stays gone.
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

				// The child-directed tag goes into the global request configuration before
				// initializing and loading, so it applies to this ad request.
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

		mActivity = getActivity();

		v = inflater.inflate(R.layout.fragment_fav_cinema_list, container, false);

		listFavCinemas = (ListView) v.findViewById(R.id.listGuide);
		txtEmptyInfo   = (TextView) v.findViewById(R.id.emptyList);

		listFavCinemas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				// The tapped row's tag hash code serves as the cinema id; a value of 0 or below
				// opens nothing and leaves the saved position untouched.
				int cinemaID = v.getTag().hashCode();

				if (cinemaID > 0) {
					// Saved before leaving so that a later reloadData("@1@") can scroll back to
					// this row.
					lastPosition = listFavCinemas.getFirstVisiblePosition();

					Intent intent = new Intent(mActivity, ActivityCinema.class);
					// The id reaches ActivityCinema through this static field, not through the
					// intent, so it must be set before startActivity.
					ActivityIntro.actCinemaID = cinemaID;
					startActivity(intent);
				}
			}
		});

		// Same configuration, initialization and load sequence as setupBanner, but without the
		// orientation check or the visibility changes.
		if( !((App) mActivity.getApplicationContext()).canHideAds() ) {
			mAdView = (AdView) v.findViewById(R.id.adView);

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

		return v;
	}

	public void reloadData(String searchData){
		if (searchData.contentEquals("@1@")){
			searchData = "";
		} else {
			lastPosition = 0;
		}
		// Runs on a background thread; mActivity must already be set by onCreateView.
		new LoadCinemasTask(searchData).execute(mActivity);
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
    public void onStart() {
        super.onStart();
    }

	private class LoadCinemasTask extends AsyncTask<Object, Object, Object>{
		private MySettings mySett;
		private String searchData;

		public LoadCinemasTask(String searchData){
			this.searchData = searchData;
		}
	    protected void onPreExecute() {}

	    /**
	     * Returns null when settings are missing, when cityID or distance is not positive, or when
	     * the server returns no array; onPostExecute treats null as a failure and shows the retry
	     * dialog.
	     */
	    protected AdapterCinemas doInBackground(Object... args) {
	    	AdapterCinemas rowAdapter;

	    	App application = (App) mActivity.getApplicationContext();
	    	mySett = application.getMySettings(application.getLanguageID());

	    	if (mySett != null && mySett.cityID > 0 && mySett.distance > 0){

	    		ArrayList<Cinema> rowItems = new ArrayList<Cinema>();
	    		String favorites = application.getDSObj().getFavoritesAsString();
				JSONArray cinemas = application.getExternalServerObj().readFavoriteCinemas(favorites);
	    		
	        	if (cinemas != null){
		            for (int i = 0; i < cinemas.length(); i++) {
		                try {
		                    JSONObject cinema = cinemas.getJSONObject(i);
		                    
		                    // An empty search keeps every cinema; a JSONException on one entry
		                    // logs it and skips only that entry.
		                    if ("".equals(searchData) || Utils.containsIgnoreCase(cinema.getString("cN"), searchData)) {
								String address = cinema.getString("a");
								// When "z" is non-empty the address becomes a + ", " + z + " " +
								// c; for example "Main 5" with "1000" and "Town" gives "Main 5,
								// 1000 Town".
								if( cinema.getString("z").length() > 0 ) {
									address += ", " + cinema.getString("z") + " " + cinema.getString("c");
								}
								
			                    Cinema favCinema = new Cinema(cinema.getInt("cID"), 
			                    						  cinema.getString("cN"), 
			                    						  address, 
			                    						  cinema.getString("c"), 
			                    						  0.0,
			                    						  true);
			                    // Every favorite built here is marked as having a schedule, with
			                    // distance 0.0.
			                    favCinema.hasSchedule = true;
			                    rowItems.add(favCinema);
		                    }
		                } catch (JSONException e) {
		                    Log.e("log_tag", "Error creating cinema object " + e.toString());
		                }
		            }

		            rowAdapter = new AdapterCinemas(mActivity, rowItems, mySett, 0);
	        	} else {
	        		rowAdapter =  null;
	        	}
	    	} else {
	    		rowAdapter = null;
	    	}
	    	return rowAdapter;
	    }

	    protected void onPostExecute(Object result) {
			// Cleared on each result so an earlier empty-list message does not linger; only an
			// empty, unfiltered list sets it again.
			txtEmptyInfo.setText("");
		    BaseAdapter pRowAdapter = (BaseAdapter) result;

		    if (pRowAdapter != null){
				listFavCinemas.setVisibility(View.VISIBLE);
				listFavCinemas.setAdapter(pRowAdapter);
		    	
	    		// A filter that matches nothing shows an empty list without any message.
	    		if(pRowAdapter.isEmpty() && "".equals(searchData)) {
					txtEmptyInfo.setText(mActivity.getString(R.string.empty_favorite_cinemas));
					txtEmptyInfo.setVisibility(View.VISIBLE);
				}

		    	// Restores the row saved on click, keeping the current top offset of the first
		    	// child (0 if there is none), then resets lastPosition so it applies only once.
		    	if (! pRowAdapter.isEmpty() && lastPosition > 0) {
			        View v = listFavCinemas.getChildAt(0);
			        int top = (v == null) ? 0 : v.getTop();
			        listFavCinemas.setSelectionFromTop(lastPosition, top);
			        lastPosition = 0;
			    }
		    } else { 
		    	listFavCinemas.setVisibility(View.GONE);
				// The dialog is only built while the activity is not finishing.
				if (!mActivity.isFinishing()) {
					// Alert dialog
		             DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		     	        @Override
		     	        public void onClick(DialogInterface dialog, int which) {
		     	            switch (which){
		     	            case DialogInterface.BUTTON_POSITIVE:
		     	                //Yes button clicked
		     	            	dialog.dismiss();
		     	            	// Retry clears the search and passes a null argument, which
		     	            	// doInBackground ignores.
		     	            	new LoadCinemasTask("").execute((Object)null);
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
