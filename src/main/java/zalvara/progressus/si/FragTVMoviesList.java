/*
 * Shows a paged TV guide list of movies for a date chosen from a row of date tabs, with switches
 * for past shows, own stations and skipping watched movies, plus an optional ad banner.
 * onCreateView wires the views and listeners, and onResume builds the date tabs once the dates
 * list is filled. Each time the list scrolls to its end, a TV_AsyncTask fetches the next page for
 * the selected date and filters and appends it. Switch changes, tab taps and the reset button save
 * settings and then call reloadData or resetAdapter, which set pager back to 0 and install a fresh
 * adapter. skipTapEventExec keeps code-driven tab changes from reloading the list.
 */
package zalvara.progressus.si;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.paging.listview.PagingListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragTVMoviesList extends Fragment {

	/**
	 * Static, so it is shared by every instance and by the inner listeners and task; each
	 * onCreateView sets it again to the hosting activity.
	 */
	private static Activity mActivity;
	/**
	 * Page size sent to the server, which also sets the request offset: with pager at 2 the task
	 * asks for 20 rows starting at row 40.
	 */
	private static int PAGE_ITEMS = 20;

	private TextView emptyList;
    private LinearLayout emptyBtnList;
	private TextView filterType;
	private AdView banner;
	private PagingListView listView;
	
	/**
	 * Pages loaded since the last resetAdapter; onSuccess raises it, and onLoadMoreItems stops at
	 * 120, so one list holds at most 120 × 20 = 2400 server rows.
	 */
	private int pager = 0;
	/**
	 * Switch tints, chosen per theme in onCreateView and read by setSwitchColors.
	 */
	private int colorOn;
	private int colorOff;
	private int colorOnTrack;
	private int colorTrackOff;
	private int textOff;
	private String selectedDate = "";
	/**
	 * Stays -1 until setSelectedDate accepts an index.
	 */
	private int selectedDateIndex = -1;
	/**
	 * Set by the station picker when any station is toggled, and read when the picker is
	 * dismissed.
	 */
	private boolean myTVStationsChanged = false;
	private boolean displayTodayFull = false;
    /**
     * While true, onTabChanged ignores tab changes, so rebuilding or selecting tabs in code does
     * not reset the list.
     */
    private boolean skipTapEventExec;
	
	private TabHost dateTabs;
	private HorizontalScrollView dateScroll;
	private RelativeLayout filterPanel;
	private PagingMoviesAdapter adapter;
	private SwitchCompat switchNew;
	private SwitchCompat switchWatched;
	private SwitchCompat switchPast;
	private TextView txtPastSep;
	private ArrayList<MyDate> dates = new ArrayList<MyDate>();
	/**
	 * Its visibility also acts as a flag: the task passes "is visible" to readTVGuide, and
	 * setSelectedDate shows it only for the tab at index 1.
	 */
	private RelativeLayout displayFinished;
	
	/**
	 * Tints thumb and track with MULTIPLY: checked uses colorOn and colorOnTrack with colorOn
	 * text, unchecked uses colorOff and colorTrackOff with textOff text. Call it after the checked
	 * state changes, as the switch listeners and setFilterInfo do.
	 */
	public void setSwitchColors(SwitchCompat el) {
		if(el.isChecked()){
			el.getThumbDrawable().setColorFilter(colorOn, PorterDuff.Mode.MULTIPLY);
			el.getTrackDrawable().setColorFilter(colorOnTrack, PorterDuff.Mode.MULTIPLY);
			el.setTextColor(colorOn);
		} else{
			el.getThumbDrawable().setColorFilter(colorOff, PorterDuff.Mode.MULTIPLY);
			el.getTrackDrawable().setColorFilter(colorTrackOff, PorterDuff.Mode.MULTIPLY);
			el.setTextColor(textOff);
		}
	}
	
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	}
	
	public void onStart() {
	    super.onStart(); 
	}

	public void onResume() {
	    super.onResume(); 
	    
	    // dates starts empty, so the first resume builds the seven tabs here; later resumes skip
	    // this once seven dates are held.
	    if(dates == null || dates.size() < 7){
	    	this.dates = (new Utils(mActivity)).getNextDays(7, mActivity);
	    	this.skipTapEventExec = true;
	    	// Tab selection, clearing and re-setup all run with skipTapEventExec on, so none of it
	    	// reloads the list.
	    	this.dateTabs.setCurrentTab(0);
	    	this.dateTabs.getTabWidget().removeAllViews();
	    	this.dateTabs.setup();
	    	for(int i = 0; i < this.dates.size(); i++){
	    		MyDate md = this.dates.get(i);
	            TabHost.TabSpec spec = this.dateTabs.newTabSpec(""+i);
	            spec.setContent(R.id.tab1);
	            spec.setIndicator(md.name2);
	            this.dateTabs.addTab(spec);
	            // Each new tab is selected as it is added, so the loop ends on the last tab; the
	            // list's date is still whatever setSelectedDate stored.
	            this.dateTabs.setCurrentTab(i);
	    	}
	    	// Theme 1 uses the gray tab background and any other theme uses blue, the same rule as
	    	// in onCreateView.
	    	int bColor = R.drawable.tab_background_blue;
	        if(Utils.getTheme(mActivity) == 1){
	        	bColor = R.drawable.tab_background_gray;
	        }
	        for(int z=0; z < this.dateTabs.getTabWidget().getChildCount(); z++)       
	        {
	            View v = this.dateTabs.getTabWidget().getChildTabViewAt(z);
	            v.setBackgroundResource(bColor);
	            // android.R.id.title is the text view inside the tab indicator built from
	            // md.name2.
	            TextView tv = (TextView) this.dateTabs.getTabWidget().getChildAt(z).findViewById(android.R.id.title); 
	            tv.setTextColor(this.getResources().getColor(R.color.white));
	            tv.setGravity(Gravity.CENTER);
	        }
	        this.skipTapEventExec = false;
	    }
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mActivity = getActivity();

		TypedValue typedValue = new TypedValue();
        // Falls back to dark_gray when the theme does not resolve primaryDark.
        int cDefault = getResources().getColor(R.color.dark_gray);
        if(mActivity.getTheme().resolveAttribute(R.attr.primaryDark, typedValue, true)) cDefault = typedValue.data;

		// Both branches set the same values apart from colorOnTrack: cinema_light outside theme 1,
		// and the theme's primaryDark (or dark_gray) in theme 1.
		if(Utils.getTheme(mActivity) != 1){
			this.colorOn = this.getResources().getColor(R.color.white);
			this.colorOff = cDefault;
			this.colorOnTrack = this.getResources().getColor(R.color.cinema_light);
			this.colorTrackOff = this.getResources().getColor(R.color.white);
			this.textOff = cDefault;
		} else{
			this.colorOn = this.getResources().getColor(R.color.white);
			this.colorOff = cDefault;
			this.colorOnTrack = cDefault;
			this.colorTrackOff = this.getResources().getColor(R.color.white);
			this.textOff = cDefault;
		}

  	  	View rootView = inflater.inflate(R.layout.fragment_tv_list, container, false);
    	  
  	  	this.listView = (PagingListView) rootView.findViewById(R.id.listGuide);
  	  	
  	  	this.dateTabs = (TabHost)rootView.findViewById(R.id.tabDates);
  	  	this.dateScroll = (HorizontalScrollView)rootView.findViewById(R.id.dateScroll);
  	  	
  	  	this.skipTapEventExec = true;
  	  	this.dateTabs.setup();
  	  	// dates is still empty on the first creation, so this loop adds no tabs then and onResume
  	  	// builds them.
  	  	for(int i = 0; i < this.dates.size(); i++){
    		MyDate md = this.dates.get(i);
            TabHost.TabSpec spec = this.dateTabs.newTabSpec(""+i);
            spec.setContent(R.id.tab1);
            spec.setIndicator(md.name2);
            this.dateTabs.addTab(spec);
    	}
  	  	
  	  	int bColor = R.drawable.tab_background_blue;
        if(Utils.getTheme(mActivity) == 1){
        	bColor = R.drawable.tab_background_gray;
        }
  	  	for(int z=0; z < this.dateTabs.getTabWidget().getChildCount(); z++)       
        {
            View v = this.dateTabs.getTabWidget().getChildTabViewAt(z);
            v.setBackgroundResource(bColor);
            TextView tv = (TextView) this.dateTabs.getTabWidget().getChildAt(z).findViewById(android.R.id.title); 
            tv.setTextColor(this.getResources().getColor(R.color.white));
            tv.setGravity(Gravity.CENTER);
        }
  	    
  	  	// Asks for the tab at index 1; setSelectedDate does nothing when dates has fewer than two
  	  	// entries.
  	  	setSelectedDate(1, true);
  	    this.skipTapEventExec = false;
  	  	this.dateTabs.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String arg0) {
            	// Only a user tap gets here: it stores the tapped date and restarts the list at
            	// page 0.
            	if(!skipTapEventExec){
            		int d = dateTabs.getCurrentTab();
            		setSelectedDate(d, false);
            		resetAdapter();
            	}
            }
		});
  	  	this.dateTabs.setVisibility(View.VISIBLE);
  	  	this.emptyList = (TextView) rootView.findViewById(R.id.emptyList);
  	  	this.emptyBtnList = (LinearLayout) rootView.findViewById(R.id.emptyButton);
  	  	// Shown when a filtered list comes back empty; it clears the saved filters for the current
  	  	// language, resets the activity's filter, and reloads with an empty search.
  	  	this.emptyBtnList.setOnClickListener(new View.OnClickListener() {
    	    public void onClick(View v) {
				// Reset skip-watched, genre and rating filters
    	    	DatabaseHelper myDbHelper = ((App)mActivity.getApplicationContext()).getDSObj();
    	    	int langID = ((App)mActivity.getApplicationContext()).getLanguageID();
    	    	myDbHelper.setMySkipWatched(langID, false);
    	    	myDbHelper.setMyGenres(langID, "", "0");
    	    	myDbHelper.setMyImdbRating(langID, 0);
    	    	((MainActivity)mActivity).spinnerG = null;
				((MainActivity)mActivity).prepareFilter(11, null, -1);
				reloadData("");
    	    }
    	});
  	  	this.filterPanel = (RelativeLayout)rootView.findViewById(R.id.topGuidePanel);
  	   	// Tapping the filter summary opens the activity's right drawer.
  	   	this.filterPanel.setOnClickListener(new View.OnClickListener() {
	    	    public void onClick(View v) {
	    	    	((MainActivity) getActivity()).openRightDrawer(true);
	    	}
  	   	});
  	  	
	  	// filter
	  	this.switchPast = (SwitchCompat)rootView.findViewById(R.id.qPast);
	  	this.txtPastSep = (TextView)rootView.findViewById(R.id.pastSep);
	  	this.switchNew = (SwitchCompat)rootView.findViewById(R.id.qNew);
	  	this.switchWatched = (SwitchCompat)rootView.findViewById(R.id.qWatched);
        
	  	this.displayFinished = (RelativeLayout)rootView.findViewById(R.id.pastDisplay);
	  	// Hides the panel, which also turns off the flag the task sends to the server, then
	  	// restarts the list.
	  	this.displayFinished.setOnClickListener(new View.OnClickListener() {
    	    public void onClick(View v) {
    	    	displayFinished.setVisibility(View.GONE);
    	    	resetAdapter();
    	    }
    	});
	  	
	  	this.switchPast.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	  	    @Override
	  	    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	  	    	// isPressed limits this to user touches; setChecked calls from setFilterInfo also
	  	    	// fire the listener, and without this check they would write settings and reload
	  	    	// the list again.
	  	    	if(buttonView.isPressed()){
	  	    		setSwitchColors(switchPast);
	  	    		((App)mActivity.getApplicationContext()).getDSObj().setMyTvPast(((App)mActivity.getApplicationContext()).getLanguageID(), isChecked);
	  	    		reloadData("");
	  	    	}
	  	    }
    	});
	  	this.switchNew.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	  	    @Override
	  	    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	  	    	if(buttonView.isPressed()){
	  	    		setSwitchColors(switchNew);
	  	    		((App)mActivity.getApplicationContext()).getDSObj().setMyStations(((App)mActivity.getApplicationContext()).getLanguageID(), isChecked);
	  	    		
	  	    		SharedPreferences itemsCommonS = ((App)mActivity.getApplicationContext()).getCookieCommon();
	  	    		// The station picker appears only when the switch is turned on and the
	  	    		// "myStationsOpened" preference is still false; otherwise the list simply
	  	    		// reloads.
	  	    		if(isChecked && !itemsCommonS.getBoolean("myStationsOpened", false)){
	  	    			final ArrayList<Station> arrayGenres = new ArrayList<Station>();
	  	    			// Row x of the cursor fills arrayGenres[x], sta[x] and checkedGenres[x],
	  	    			// so a dialog index points at the matching Station.
	  	    			final boolean[] checkedGenres = new boolean[200];
	  	    			
	  	    			Cursor prs = ((App)mActivity.getApplicationContext()).getDSObj().getStations();
	  				    final ArrayList<String> sta = new ArrayList<String>();
	  				    if(prs != null){
	  				    	int x=0;
	  				    	// Rows are read from the cursor's current position until it passes the
	  				    	// last row; isActive > 0 marks the station as checked.
	  				    	while (prs.isAfterLast() == false) {
	  				    		arrayGenres.add(new Station(prs.getInt(prs.getColumnIndex("stationID")), prs.getString(prs.getColumnIndex("stationName")), ""));
	  				           	sta.add(prs.getString(prs.getColumnIndex("stationName")));
	  				           	checkedGenres[x]= prs.getInt(prs.getColumnIndex("isActive")) > 0;
	  				           	prs.moveToNext();
	  				           	x++;
	  				    	}

	  				    	prs.close();
	  				    }
	  				    
	  				  	// Each toggle saves the station state right away, so closing the dialog
	  				  	// needs no extra save step.
	  				  	DialogInterface.OnMultiChoiceClickListener onMultiChoiceClickListener = new DialogInterface.OnMultiChoiceClickListener() {
	    	    	        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
	    	    	        	Station gc = arrayGenres.get(which);
	    		  				  
	    	    	        	if(isChecked){
	    	    	        		((App)mActivity.getApplicationContext()).getDSObj().setStationState(gc.stationID, true);
	    	    	        	}else{
	    	    	        		((App)mActivity.getApplicationContext()).getDSObj().setStationState(gc.stationID, false);
	    	    	        	}
	    	    	        	myTVStationsChanged = true;
	    	    	        }
	  				    };

	    				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
	    				builder.setTitle(getString(R.string.my_tv_stations));
	    				builder.setMultiChoiceItems(sta.toArray(new CharSequence[sta.size()]), checkedGenres, onMultiChoiceClickListener);
	           
	    				AlertDialog dialog = builder.create();
	    				dialog.show();
	    				// The listener is attached after show(); it still runs because dismissal
	    				// can only happen after show returns.
	    				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
	    					@Override
	    					public void onDismiss(DialogInterface arg0) {
	    						// The list reloads for the switched-on filter either way. The
	    						// picker is marked as seen only if a station was toggled.
	    						if(myTVStationsChanged){
	    							SharedPreferences.Editor editor = itemsCommonS.edit();
	    							editor.putBoolean("myStationsOpened", true);
	    							editor.apply();
	    							
	    							reloadData("");
	    						} else reloadData("");
	    					}
	    				});
	  	    		} else{
	  	    			// Switch turned off, or picker already seen: reload with the new setting.
	  	    			reloadData("");
	  	    		}
	  	    	}
	  	    }
    	});
	  	
	  	this.switchWatched.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	  	    @Override
	  	    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	  	    	// Saves skip-watched for the current language; the next task reads it through
	  	    	// getMySettings.
	  	    	if(buttonView.isPressed()){
		    		setSwitchColors(switchWatched);
		    		((App)mActivity.getApplicationContext()).getDSObj().setMySkipWatched(((App)mActivity.getApplicationContext()).getLanguageID(), isChecked);
		    		reloadData("");

		    	}
	  	    }
    	});
        
	  	// The child-directed setting is applied before MobileAds.initialize and before the first
	  	// banner request, so that request carries it.
	  	if(!((App)mActivity.getApplicationContext()).canHideAds()){
	  		this.banner = (AdView) rootView.findViewById(R.id.adView);
		  	// initialize the Mobile Ads SDK.
		  	// Mark ad requests as child-directed
		  	RequestConfiguration requestConfiguration =
		  			MobileAds.getRequestConfiguration()
		  			.toBuilder()
		  			.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
		  			.build();
		  	MobileAds.setRequestConfiguration(requestConfiguration);
		  	// Init MobileAds
		  	MobileAds.initialize(mActivity, new OnInitializationCompleteListener() {
		  	      @Override
		  	      public void onInitializationComplete(InitializationStatus initializationStatus) {
			  	          // Called when adapters complete initialization
		  	      }
		  	    });
		  	AdRequest adRequest = (new AdRequest.Builder()).build();

			// Load the banner with the AdMob Ad Request object.
		  	this.banner.loadAd(adRequest);
	  	}
	  	
	  	this.filterType = (TextView) rootView.findViewById(R.id.filterOther);
	    
	    // Installs the first empty adapter before the paging listener is attached; from then on,
	    // each scroll to the end loads a page.
	    resetAdapter();
	    
	  	// The pagingable listener passed in to PagingListView will
	    // be called when the scroll reaches the end
        this.listView.setPagingableListener(new PagingListView.Pagingable(){
            public void onLoadMoreItems() {
            	// Below the 120-page cap a new task fetches page number pager; at the cap, paging
            	// is switched off.
            	if(pager < 120){
            		new TV_AsyncTask().execute();
            	} else{
            		listView.onFinishLoading(false, null);
            	}
            }
        });
        
	  	// Both empty-state views start hidden; onSuccess shows one of them when a page comes back
	  	// with no rows.
	  	this.emptyList.setVisibility(View.GONE);
	  	this.emptyBtnList.setVisibility(View.GONE);
	  	return rootView;
	}
	
	/**
	 * Stores the index and its dateSql, passes the MyDate to App as the current date, and shows
	 * displayFinished only for index 1. Only the upper bound is checked, so callers pass a
	 * non-negative index; an index past the end leaves the previous selection in place.
	 */
	public void setSelectedDate(int i, boolean applyAppDefaultDate){
		if(this.dates == null){
			this.dates = (new Utils(mActivity)).getNextDays(7, mActivity);
		}
		
		if(this.dates != null && i < this.dates.size()){
			this.selectedDateIndex = i;
			this.selectedDate = this.dates.get(i).dateSql;
			((App)mActivity.getApplicationContext()).setCurrentDate(this.dates.get(this.selectedDateIndex));
			this.displayFinished.setVisibility(View.GONE);
			if(this.selectedDateIndex == 1){
				this.displayFinished.setVisibility(View.VISIBLE);
			}
		}
	}
	
	public void resetAdapter(){
	  	// Load data
	  	this.pager = 0;
	  	
	  	// Poster width is the display width divided by 5.3 in portrait or 12.3 in landscape, and
	  	// height is width × 1.39: a 1080 px portrait screen gives 203 × 282 px.
	  	int imgWidth = (int)(mActivity.getWindowManager().getDefaultDisplay().getWidth() / 5.3);
	  	if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
	  		imgWidth = (int)(mActivity.getWindowManager().getDefaultDisplay().getWidth() / 12.3);
	  	}
	  	
	  	this.adapter = new PagingMoviesAdapter();
	  	this.adapter.setData(mActivity, imgWidth, (int)(imgWidth * 1.39), false, ((App)mActivity.getApplicationContext()).getWatched());
	  	View v = View.inflate(mActivity, R.layout.list_item, null);
	  	// On older Android versions a ListView only takes footer changes if a footer was present
	  	// when setAdapter ran; this throwaway footer makes the list wrap the adapter and is
	  	// removed straight away.
	  	this.listView.addFooterView(v);
	  	this.listView.setAdapter(this.adapter);
	  	this.listView.removeFooterView(v);
	  	// Turns paging back on after an earlier onFinishLoading(false, …) ended it, so the fresh
	  	// adapter loads from page 0.
	  	this.listView.setHasMoreItems(true);
    }
	
	/**
	 * Copies the saved filters for the current language into the switches; the past switch and its
	 * separator are shown only for the tab at index 0. The switch listeners ignore these
	 * setChecked calls because no view is pressed.
	 */
	public void setFilterInfo(){
		MySettings myFilter = ((App)mActivity.getApplicationContext()).getMySettings(((App)mActivity.getApplicationContext()).getLanguageID());
		this.filterType.setText("");
		if(this.selectedDateIndex == 0){
			this.switchPast.setChecked(myFilter.tvPastGuide);
			this.switchPast.setVisibility(View.VISIBLE);
			this.txtPastSep.setVisibility(View.VISIBLE);
		} else{
			this.switchPast.setVisibility(View.GONE);
			this.txtPastSep.setVisibility(View.GONE);
		}
		
	  	this.switchNew.setChecked(myFilter.onlyMyStations);
	  	this.switchWatched.setChecked(myFilter.skipWatched);
	  	this.setSwitchColors(this.switchPast);
	  	this.setSwitchColors(this.switchNew);
		this.setSwitchColors(this.switchWatched);
	  	
		// getActivity is null once the fragment is detached, and the filter summary is then left
		// empty.
		if(this.getActivity() != null) this.filterType.setText(((MainActivity)this.getActivity()).getFilterText(99));
	}
	
	public void setVisibilityFilter(int i){
		if(this.filterPanel != null) this.filterPanel.setVisibility(i);
	}
	
	private String searchValue = "";
	/**
	 * t becomes the search text for every later page task. The selected date is set again from
	 * App's current date when that date is found in dates (for example at index 3, which selects 3
	 * and moves the activity's date spinner to 3); otherwise index 1 is used, and the list
	 * restarts.
	 */
	public void reloadData(String t){
		this.searchValue = t;
		
		// Set date
		boolean checkLastDate = false;
		if(this.dates != null){
			if(((App)mActivity.getApplicationContext()).getCurrentDate() != null){
				int index = Utils.getActiveDateIndex(((App)mActivity.getApplicationContext()).getCurrentDate().dateSql, this.dates);
				if(index > -1){
					checkLastDate = true;
					setSelectedDate(index, true);
					((MainActivity)mActivity).setDateSpinner(this.selectedDateIndex);
				}
			}
		}
		if(!checkLastDate) setSelectedDate(1, true);
		this.resetAdapter();
	}
	
	// center tab
	public void centerTabItem(int i) {
        // Selects tab i with skipTapEventExec on, so the list is not reset, then posts the scroll
        // so it runs after layout has placed the tabs.
        final TabWidget tabWidget = this.dateTabs.getTabWidget();
        if(tabWidget != null) {
            final int tabCount = tabWidget.getTabCount();
            if(tabCount > 0) {
                this.skipTapEventExec = true;
                this.dateTabs.setCurrentTab(i);
                this.skipTapEventExec = false;
                
                final int position = i;
                tabWidget.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            int totalWidth = mActivity.getWindowManager().getDefaultDisplay().getWidth();
                            // Scrolls so the tab's middle sits at the screen's middle: on a 1080
                            // px screen, a tab at left 600 and width 200 gives 600 + 100 − 540 =
                            // 160, and negative results become 0.
                            int leftPosX = tabWidget.getChildAt(position).getLeft() + tabWidget.getChildAt(position).getWidth()/2 - totalWidth / 2;
                            if(leftPosX < 0) leftPosX = 0;
                            dateScroll.scrollTo(leftPosX, 0);

                        } catch (Exception e) {
                            // Any failure while measuring, such as a missing child for position,
                            // is logged and the scroll is skipped.
                            Log.e("log_tag", "centerTabItem : "+e.toString());
                        }
                    }
                });
            }
        }
    }

	/**
	 * Loads one page: the constructor hides the empty-state views and saves the language and
	 * settings, call builds the Movie list from the server rows, and onSuccess appends it and
	 * decides whether paging goes on.
	 */
	private class TV_AsyncTask extends SafeAsyncTask<List<Object>> {
		private MySettings mySett;
		private int langID;
		// Rows the server sent for this page, before skip-watched filtering.
		private int pageLength;

		public TV_AsyncTask() {
			emptyList.setVisibility(View.GONE);
			emptyBtnList.setVisibility(View.GONE);
			
			langID = ((App)mActivity.getApplicationContext()).getLanguageID();
			mySett = ((App)mActivity.getApplicationContext()).getMySettings(langID);
        }

		@Override
		public List<Object> call() throws Exception {
			List<Object> result = new ArrayList<>();
	    	
  	      	// Check watched movies
	      	ArrayList<Integer> watchedArray = mySett.skipWatched ? ((App)mActivity.getApplicationContext()).getDSObj().getWatchedAsArray() : null;
	      	
	      	// Check Only my stations
	      	String onlyMyStations = mySett.onlyMyStations ? ((App)mActivity.getApplicationContext()).getDSObj().getMyStations() : "";
	      	
	      	// Asks for PAGE_ITEMS rows starting at offset PAGE_ITEMS × pager for selectedDate,
	      	// with the search text, station list and settings.
	      	JSONArray json_data = ((App)mActivity.getApplicationContext()).getExternalServerObj().readTVGuide(langID, searchValue, onlyMyStations, mySett, selectedDate, displayFinished.getVisibility() == View.VISIBLE, PAGE_ITEMS * pager, PAGE_ITEMS);

  	      	if(json_data != null){
  				// Set only when the server returns an array; otherwise it stays 0 and the result
  				// is empty.
  				pageLength = json_data.length();
  				for(int i=0; i< json_data.length(); i++){
  		            try {
  		            	JSONObject dd = json_data.getJSONObject(i);
  					
  		            	// A row is kept when skip-watched is off, or when its mID is not in the
  		            	// watched list.
  		            	if((mySett.skipWatched && !watchedArray.contains(dd.getInt("mID"))) || !mySett.skipWatched){
  		            		
  		            		Movie mov = new Movie(dd.getInt("mID"), dd.getString("t"), dd.getString("g"), "", null, false, false, false);
  				           	// The local-image flag is true only when "i" is present, not null and
  				           	// above 0; "hI" defaults to 0, and "y" is used only when above 0.
  				           	mov.hasLocalImage(dd.has("i") && dd.get("i") != JSONObject.NULL && dd.getInt("i") > 0);
  				           	int poster = 0;
 							if(dd.has("hI") && dd.get("hI") != JSONObject.NULL) poster = dd.getInt("hI");
 							mov.hasImage(poster);
 							
 							if(dd.has("y") && dd.get("y") != JSONObject.NULL && dd.getInt("y") > 0) mov.publishYear = dd.getInt("y");
 		    				if(dd.has("r") && dd.get("r") != JSONObject.NULL){
 		    		    		mov.setRating(dd.getString("r"));
 		    				}
 		    				mov.station = ((App)mActivity.getApplicationContext()).getDSObj().getStation(dd.getInt("sID"));
 		    				// Play time is set only when the sID matches a known station; movies
 		    				// with an unknown station are still added, with a null station.
 		    				if(mov.station != null) mov.station.setPlayTime(Utils.getTVDateDay(mActivity, dd.getInt("dd"), dd.getString("pD")), dd.getString("pT"));
 		    			
 		    				mov.setFavorite(((App)mActivity.getApplicationContext()).getDSObj().isMovieInFavorite(mov.movieID));

 				           	result.add(mov);
 	            		}
  		            } catch (JSONException e) {
		            	// A row that fails to parse is logged and skipped, and the rest of the
		            	// page is still read.
		            	Log.e("log_tag", "Error creating movie object "+e.toString());
  		            }
  			    }
  			    
  			    if(pager > 0) Thread.sleep(100);
  	      	}
  	      	return result;
		}

		@Override
		protected void onSuccess(List<Object> result) throws Exception {
			super.onSuccess(result);
			
			// Raised before the check below, so pager == 1 means the first page of the current
			// adapter.
			pager++;
			
			// Only on the first page: the selected tab is brought into view, the activity's filter
			// is prepared with this task's settings, and the switches are synced.
			if(pager == 1){
				// Center the current tab
				if(selectedDateIndex > -1 && dateTabs != null) centerTabItem(selectedDateIndex);
				((MainActivity)getActivity()).prepareFilter(11, mySett, -1);
				setFilterInfo();
			}
			
			if(result != null && result.size() >= 1){
				// A page shorter than PAGE_ITEMS tells the list there is nothing more to load. The
				// count is the server's, taken before skip-watched filtering.
				if(pageLength < PAGE_ITEMS){
					listView.onFinishLoading(false, result);
	            } else{
	            	listView.onFinishLoading(true, result);
	            }
			} else{
				// An empty result ends paging and shows the reset button when a filter is active,
				// or the plain empty text otherwise.
				listView.onFinishLoading(false, null);
				if(((MainActivity)getActivity()).isFilterActive()){
					emptyBtnList.setVisibility(View.VISIBLE);
				} else{
					emptyList.setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
