/*
 * Runs a paged movie search for the movie tab and shows the results in a list that grows as the
 * user scrolls. The search button or a scroll to the bottom starts the loader. Its background task
 * reads one page for the saved query through the app's server object. onLoadFinished then either
 * builds a fresh adapter or appends the page to the current one, and offers a retry dialog when
 * the read fails. The fragment and the static loader share page, query and flag state through
 * static fields, so the order in which those flags are set matters.
 */
package zalvara.progressus.si;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragSearchMovies extends Fragment implements LoaderManager.LoaderCallbacks<ArrayList<Movie>>{

	private TextView emptyResult;
    /**
     * Static so that the static loader and loadSearch can reach the App object and build dialogs
     * and adapters.
     */
    private static Activity mActivity;
	AdapterCharts adapter;
    LoaderManager mLoaderManager;
    private static EditText searchText;

	private static int languageID;
	private View rootView;
	
	static RelativeLayout loadingPanel;
	private ListView listView;
		
	/**
	 * Zero-based page index; the server offset is currentPage*visibleThreshold.
	 */
	private static int currentPage=0;
	// The text of the last search pressed; later pages keep to it while the field is edited.
	private static String searchQuery="";
	/**
	 * Page limit for scrolling: once currentPage exceeds it, one more load runs and then scrolling
	 * stops asking.
	 */
	private static int maxPages=50;
	/**
	 * Page size sent to the server, also used to tell a last, short page.
	 */
	private static int visibleThreshold=10;
	static boolean bFirstLoad=true;

	private static SharedPreferences cookieCommon;
	
	/**
	 * Set by loadSearch on the background thread and read in onLoadFinished to choose between
	 * showing results and the retry dialog.
	 */
	static boolean internetError;
	/**
	 * True while a page is in flight; it blocks new scroll loads and gates onLoadFinished.
	 */
	private static boolean loading;
	/**
	 * Set when a page comes back shorter than visibleThreshold or the page limit is passed;
	 * cleared only by reloadSearch.
	 */
	private static boolean fetchedAll;
	/**
	 * One-shot gate: onStartLoading only forces a load when this is true, then clears it.
	 */
	private static boolean allowReload;
	/**
	 * True means the next successful delivery creates a new adapter rather than appending to the
	 * existing one.
	 */
	boolean firstInstance=true;


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// A rotation resets the search so the next adapter is built with cell sizes for the new
		// orientation.
		restartSearch();
	}
	
	public void restartSearch(){
		// Any exception here, such as the static views not being set yet, is caught and ignored.
		try{

			 // The next delivery replaces the adapter instead of appending to the old one, and
			 // starts again at the first page of the last search.
			 firstInstance=true;
			 currentPage=0;
			 mLoaderManager = getLoaderManager();
			 mLoaderManager.initLoader(0, null, FragSearchMovies.this);
			 // Empties the search field, but searchQuery keeps the last search text.
			 searchText.getText().clear();
			 searchText.requestFocus();
		     emptyResult.setVisibility(View.GONE);
			
		}catch(Exception ex){
			
		}
		
	}
	
	public void reloadSearch(){

	     currentPage=0;
	     // For example, " 50% off " becomes "50 off".
	     searchQuery=searchText.getText().toString().trim().replace("%", "");//remove percentage sign
	     bFirstLoad=true;
	     fetchedAll=false;
	     
	     // With an adapter present, the list is emptied and restartLoader builds a new loader
	     // through onCreateLoader, which re-enables loading.
	     if(adapter!=null){
		     adapter.clearMovies();
		     adapter.notifyDataSetChanged();
		     mLoaderManager.restartLoader(0, null, FragSearchMovies.this);

	     }else{
	    	 
			 firstInstance=true;
			 mLoaderManager = getLoaderManager();
			 mLoaderManager.initLoader(0, null, FragSearchMovies.this);
	     }
		 
		 
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		
		mActivity=getActivity();

		cookieCommon = ((App)mActivity.getApplicationContext()).getCookieCommon();
		languageID= ((App)mActivity.getApplicationContext()).getLanguageID();
		
		rootView = inflater.inflate(R.layout.search_movies, container, false);
		
		searchText=(EditText)rootView.findViewById(R.id.mySearch);
		
	    Button searchCinema = (Button) rootView.findViewById(R.id.searchCinema);
	    searchCinema.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {

	        	// Searches need at least two non-blank characters; shorter input only shows a
	        	// toast.
	        	if(searchText.getText().toString().trim().length()>=2){
	        	
		        	reloadSearch();
		        	
	        	}else{
	        		Toast.makeText(mActivity, mActivity.getString(R.string.search_to_short), Toast.LENGTH_SHORT).show();
	        	}
	        }
	    });
		
		emptyResult=(TextView)rootView.findViewById(R.id.noSearchResult);
    	emptyResult.setVisibility(View.GONE);
		
		listView=(ListView)rootView.findViewById(R.id.listView);
		loadingPanel=(RelativeLayout)rootView.findViewById(R.id.loadingPanel);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
		           @Override
		           public void onScrollStateChanged(AbsListView view, int scrollState) {

		           }

		           @Override
		           public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		        	   
		        	   if (mLoaderManager != null && !fetchedAll && !loading)
		        	   {
			        	   // True when the last row is on screen, e.g. first 0 plus 10 visible
			        	   // equals 10 total.
			        	   boolean loadMore = firstVisibleItem + visibleItemCount == totalItemCount;
			        	   
			        	   if(loadMore && visibleItemCount>0){
				        		 	
				        		 	// Once the page count passes maxPages, fetchedAll is set, but
				        		 	// the load started below still runs as the final one.
				        		 	if(currentPage>maxPages){
				        		 		
				        		 		fetchedAll=true;
				        		 		
				        		 	}

				        		 	// Both flags are set before the restart so that further
				        		 	// onScroll calls during the load start nothing more.
				        		 	allowReload=true;
				        		 	loading=true;
				        		 	mLoaderManager.restartLoader(0, null, FragSearchMovies.this);
			        	   }
		        	   }
		        	   
		        	 }
		 });
		

        return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
	}


	private static ArrayList<Movie> loadSearch(int langId,String searchString) {
		internetError=false;
		ArrayList<Movie> moviesList = new ArrayList<Movie>();
		
		mysqlData externalData=((App)mActivity.getApplicationContext()).getExternalServerObj();
		
		// For example, page 2 asks for 10 rows starting at offset 20.
		JSONArray jArray = externalData.readSearchMovies(langId, searchString, currentPage*visibleThreshold, visibleThreshold);				 
		
		if(jArray!=null){
					  	
		  	    // A short page means the server has no more rows, so scrolling stops requesting.
		  	    if(jArray.length()<visibleThreshold){
		  	    	
		  	    	fetchedAll=true;//stop loading more from server
		  	    }	
						
			    for(int i=0;i<jArray.length();i++){
			    	
				      try {
				    	  
				    	  
				    	  final JSONObject json = jArray.getJSONObject(i);
				    	  
				    	  // Builds each movie from keys i, t, g, y and o; the image flags below
				    	  // treat a JSON null as absent.
				    	  final Movie movie=new Movie(json.getInt("i"),json.getString("t"),json.getString("g"),"",null,false,false,false);
				    	  movie.hasImage(json.get("hI") == JSONObject.NULL  ? 0 : json.getInt("hI"));
				    	  movie.hasLocalImage(json.get("hL") == JSONObject.NULL ? false : json.getInt("hL")>0);
				    	  movie.publishYear=json.getInt("y");
				    	  movie.orgTitle=json.getString("o");
				    	  moviesList.add(movie);
				    	
				      } catch (JSONException e) {
				    	  // A row that fails to parse is logged and skipped, so a page can hold
				    	  // fewer movies than the server sent.
				    	  Log.e("log_tag", "Error creating movie object "+e.toString());
				      }
				  }

				  return moviesList;
		}else{
			
			//failed reading from server
			internetError=true;
			// Null makes onLoadFinished show the retry dialog instead of results.
			return null;
		}
		
		
	}
	
	@Override
	public Loader<ArrayList<Movie>> onCreateLoader(int id, Bundle args) {
		 
		allowReload=true;//lets onStartLoading start a load
        return new MovieListLoader(getActivity());
	}

	  @Override
	  public void onLoadFinished(Loader<ArrayList<Movie>> movieLoader, ArrayList<Movie> data) {
		
		// Results arrive only while a load is marked as in flight.
		if(loading){
			
			  if(!internetError){
					      
					      bFirstLoad=false;
						  
						  if(firstInstance){
							  
							 // Cell width is a share of the display width: with a 1080-pixel
							 // portrait display it is 1080/6.3 = 171, and the height is 171*1.39 =
							 // 237.
							 int portraitSize=(int)(mActivity.getWindowManager().getDefaultDisplay().getWidth()/6.3);
							 int width=mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? (int)(mActivity.getWindowManager().getDefaultDisplay().getWidth()/10.3) : portraitSize;
							 int height=(int)((width)*1.39);
	
							 // The first delivery after a reset replaces the list's adapter, even
							 // when data is null or empty.
							 adapter=new AdapterCharts(mActivity,R.layout.charts_row,((App)mActivity.getApplicationContext()).getDSObj(),data,width,height,-1,false,((App)mActivity.getApplicationContext()).getWatched(),0);
								
							 listView.setAdapter(adapter);
							 firstInstance=false;
							 
						  }else if(data!=null && data.size()>0){
							  
							 adapter.addMovies(data);
							 adapter.notifyDataSetChanged();
							 
						  }
						  
						  // The empty-result text depends only on the page just delivered having
						  // movies.
						  if(adapter!=null && data!=null && data.size()>0){
								 //everything ok and we have results 
								  emptyResult.setVisibility(View.GONE);

						  }else{
							  
						     emptyResult.setVisibility(View.VISIBLE);
							  
						  }
						  
						  
						  
						  // Cleared only on success; after a failure it stays true until the retry
						  // delivery succeeds.
						  loading=false;
						  

						 
			  }else if(!mActivity.isFinishing()){

				  DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
						    @Override
						    public void onClick(DialogInterface dialog, int which) {
						        switch (which){
						        case DialogInterface.BUTTON_POSITIVE:
						            //Retry button clicked: the failed page is asked for again
						        	
						        	dialog.dismiss();
						        	// loadInBackground already advanced the page after the failed
						        	// read, so stepping back repeats the same offset.
						        	currentPage--;
						        	allowReload=true;
						        	mLoaderManager.restartLoader(0, null, FragSearchMovies.this);
						        	
						            break;

						        case DialogInterface.BUTTON_NEGATIVE:
						            //Close button clicked
						        	
							        	dialog.dismiss();
							        	// Ends the whole process rather than just closing the
							        	// dialog.
							        	System.exit(0); 
							        	
						            break;
						        }
						    }
						};
	
						// setup and show alert dialog
						AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
	
						builder.setMessage(mActivity.getString(R.string.empty_or_no_internet))
							       .setPositiveButton(mActivity.getString(R.string.btn_retry), dialogClickListener)
							       .setNegativeButton(mActivity.getString(R.string.btn_close), dialogClickListener).show();
			  }
		}
		
		// Runs for every delivery, so the spinner shown in onStartLoading is always hidden
		// afterwards.
		if(loadingPanel!=null)
			loadingPanel.setVisibility(View.GONE);
	  }

	  @Override
	  public void onLoaderReset(Loader<ArrayList<Movie>> moviesLoader) {
		  
	  }
	  
	// Loads a list of Movies
  public static class MovieListLoader extends AsyncTaskLoader<ArrayList<Movie>> {

      ArrayList<Movie> mMovies;
      
      public MovieListLoader(Context context) {
          super(context);
      }


      @Override public ArrayList<Movie> loadInBackground() {
 
    	  
			// Also set here, so the result is accepted in onLoadFinished even when the scroll
			// listener did not start the load.
			loading = true;
		     
			     // Reads the saved query, not the live field, so edits in the field do not affect
			     // later pages.
			     final String searchText_str=searchQuery;
					
			 	 final ArrayList<Movie> moviesList = loadSearch(languageID, searchText_str);
			 	 
			 	 // Advanced after every load, failed ones included, so the next request uses the
			 	 // following offset. A load cancelled by a new search or a stop leaves the page
			 	 // as it is.
			 	 if(!isLoadInBackgroundCanceled()) currentPage++;
		    
          return moviesList;
      }
      

      // Handles a request to start the Loader.
      
      @Override 
      protected void onStartLoading() {
    	  
    	  // Without the gate, a restart of the fragment would trigger a fresh load of the next
    	  // page.
    	  if(allowReload){
		  	  
    		  if(loadingPanel!=null)
    			  loadingPanel.setVisibility(View.VISIBLE);
		  	  
		      if (mMovies != null) {
		          // Deliver any previously loaded data immediately.
		          deliverResult(mMovies);
		      }
		      
		      if (takeContentChanged() || mMovies == null) {
		          // When the observer detects a change, it should call onContentChanged()
		          // on the Loader, which will cause the next call to takeContentChanged()
		          // to return true. If this is ever the case (or if the current data is
		          // null), we force a new load.
		          forceLoad();
		      }
    	  }
    	  
    	  // Cleared whether or not a load started, so each load needs its own request.
    	  allowReload=false;
      }

      @Override 
      protected void onStopLoading() {
          // Attempt to cancel the current load task if possible. A cancelled page is not
          // delivered, so the next scroll may ask for it again.
          if(cancelLoad()) loading=false;
          
    	  if(loadingPanel!=null)
    		  loadingPanel.setVisibility(View.GONE);
      }

      @Override public void onCanceled(ArrayList<Movie> movies) {
          super.onCanceled(movies);
          onReleaseResources(movies);
    	  
    	  if(loadingPanel!=null)
    		  loadingPanel.setVisibility(View.GONE);
      }

      @Override 
      protected void onReset() {
          super.onReset();
          
          // Ensure the loader is stopped.
          onStopLoading();
          
          // No code in this class assigns mMovies, so this branch and the earlier delivery of
          // cached movies only run if a subclass sets it.
          if (mMovies != null) {
              onReleaseResources(mMovies);
              mMovies = null;
          }
          
    	  if(loadingPanel!=null)
    		  loadingPanel.setVisibility(View.GONE);
      }

      
      protected void onReleaseResources(ArrayList<Movie> movies) {
          //nothing to do.
      }

  }

}
