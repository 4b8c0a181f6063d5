/*
 * Loads the latest video reviews from the server, limited to the active video sites stored
 * locally, and lists them as movie rows. onCreateView inflates the list, hides its title and calls
 * reloadData, which starts a LoadMoviesTask. For each entry the task looks up the video site's
 * name in the local site list, reads the optional image and video ids, marks favorites and returns
 * an AdapterCharts. onPostExecute installs that adapter or offers retry or close when the server
 * returns nothing. mActivity is static, so every instance shares the activity set by the most
 * recent onCreateView.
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragLatestVideoReviews extends Fragment{
	private ListView listCharts;
	private static Activity mActivity;
	private TextView txtTitle;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v;
		
		mActivity = getActivity();

		v = inflater.inflate(R.layout.charts_list, container, false);
		
		listCharts   = (ListView) v.findViewById(R.id.listCharts);
		txtTitle   = (TextView) v.findViewById(R.id.listTitle);
		txtTitle.setText(mActivity.getString(R.string.latest_video_title));
		// The title text is set, but the header stays hidden.
		txtTitle.setVisibility(View.GONE);
		
		reloadData();
		return v;
	}

	/**
	 * Each call starts a new task while earlier ones keep running; whichever finishes last sets
	 * the adapter.
	 */
	public void reloadData(){
		new LoadMoviesTask().execute((Object)null);
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	private class LoadMoviesTask extends AsyncTask<Object, Object, Object>{
	    protected void onPreExecute() {
	 
	    }

	    protected AdapterCharts doInBackground(Object... args) {
	    	AdapterCharts rowAdapter = null;
	    	
	    	int languageID = ((App) mActivity.getApplicationContext()).getLanguageID();
	    	
	    	ArrayList<Movie> rowItems = new ArrayList<Movie>();
	    	
			// only active video sites (from settings)
			DatabaseHelper datasource = ((App) mActivity.getApplicationContext()).getDSObj();
			// This full list supplies site names, while getActiveVideoSites supplies the value
			// that the server request is limited by.
			ArrayList<Genre> allowed_sites = datasource.getAllActiveVideoSites();
			
			JSONArray movies = ((App) mActivity.getApplicationContext()).getExternalServerObj()
																				.readLatestVideoReviews(datasource.getActiveVideoSites());

	    	if (movies != null){
	    		ArrayList<Integer> favorites = ((App) mActivity.getApplicationContext()).getDSObj().getFavoritesMoviesAsArray();

	            for (int i = 0; i < movies.length(); i++) {
	                try {
	                    JSONObject movie = movies.getJSONObject(i);
	                    
	                    Movie film = new Movie(movie.getInt("mID"), 
	                    							movie.getString("t" + languageID), 
	                    							movie.getString("gn"), 
	                    							"", null, false, false, false);

	                   // Picks the first site whose genreID equals "vi" and copies its name into
	                   // langInfo; with no match, langInfo keeps whatever the constructor set.
	                   for (int siteIndex=0; siteIndex < allowed_sites.size(); siteIndex++){
	                	   Genre one_value = allowed_sites.get(siteIndex);
	                	   if (one_value.genreID.intValue() == movie.getInt("vi")){
	                		   film.langInfo = one_value.name;
	                		   break;
	                	   }
	                   }
	                   	
	                   film.langInfoSub = movie.getString("sD");
	                   
	                   int rootID = 0;
				       	// Unlike the reviews list, absent "hI", "iID" or "vID" keys are tolerated
				       	// here; only a present, non-null value is read.
				       	if ( movie.has("hI") ){
				       		if (!movie.get("hI").equals(JSONObject.NULL)){
				       			rootID = movie.getInt("hI");
				       		}
				       	} 	               
	                   film.hasImage(rootID);
					       	               
	                   boolean hasLocalImage = false;
				       	// "iID" is read only when present. Otherwise there is no local image.
				       	if ( movie.has("iID") ){
				       		if (!movie.get("iID").equals(JSONObject.NULL)){
				       			if (movie.getInt("iID") > 0) hasLocalImage = true;
				       		}
				       	} 	               
	                   film.hasLocalImage(hasLocalImage);
	                   
	                   film.publishYear = movie.getInt("y");
	                   film.orgTitle = movie.getString("oT");
	                   film.youtube = movie.getString("vC");
	                   
	                   if ( movie.has("vID") ){
		                   if (!movie.get("vID").equals(JSONObject.NULL)){
		                	   // videoID is only set when "vID" is present and not null.
		                	   film.videoID = movie.getInt("vID");
		                   }
	                   } 	               
	                   
	                   film.hasImage(rootID);
	                   // A missing "lID", "vC", "y", "oT", "sD" or "gn" throws, and the catch
	                   // skips the entry.
	                   film.videoLangID = movie.getInt("lID");
	                   
	                   film.setFavorite(favorites.contains(film.movieID));
	                    
	                   rowItems.add(film);
	                } catch (JSONException e) {
	                    Log.e("log_tag", "Error creating movie object " + e.toString());
	                }
	            }
	            
	            // Same sizing as the reviews list: width/4.3 in portrait, width/10.3 in landscape,
	            // and a height of 1.39 times the width.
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
	            								8,
	            								true, 
	            								((App)mActivity.getApplicationContext()).getWatched(),
	            								3);
	           
	    	}
	    	return rowAdapter;
	    }

	    protected void onPostExecute(Object result) {
		    BaseAdapter pRowAdapter = (BaseAdapter) result;
		    if (pRowAdapter != null){
		        listCharts.setVisibility(View.VISIBLE);
		        listCharts.setAdapter(pRowAdapter);
		    } else { 
		    	// A null result hides the list; the dialog follows only while the activity is not
		    	// finishing.
		    	listCharts.setVisibility(View.GONE);
				if (!mActivity.isFinishing()) {
					// Alert dialog
		             DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		     	        @Override
		     	        public void onClick(DialogInterface dialog, int which) {
		     	            switch (which){
		     	            case DialogInterface.BUTTON_POSITIVE:
		     	                //Yes button clicked
		     	            	dialog.dismiss();
		     	            	// Retry starts a fresh task, just as reloadData does.
		     	            	new LoadMoviesTask().execute((Object)null);
		     	                break;
		     	
		     	            case DialogInterface.BUTTON_NEGATIVE:
		     	                //No button clicked
		     	            	dialog.dismiss();
		     	            	// Close ends the whole process.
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
