/*
 * Shows movie lists for the next few days in a swipeable pager with one page per date, a strip of
 * date tabs, quick filter switches and an optional ad banner. reloadData settles which date is
 * selected and starts LoadScheduleTask, which in the background fills Movie objects from the
 * external server object or the local DatabaseHelper depending on fragListType and returns an
 * adapter. onPostExecute attaches that adapter to the ListView or GridView of the selected page.
 * Pager, tabs and MainActivity's date spinner are kept in step through setSelectedDate and
 * centerTabItem, with two flags that stop their listeners from re-triggering each other.
 * onCreateView must run first, since it sets mActivity and every view field.
 */
package zalvara.progressus.si;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragMoviesList extends Fragment {

    /**
     * Static, so every instance shares the activity last set in onCreateView; all App,
     * MainActivity and DatabaseHelper access in this class goes through it.
     */
    private static Activity mActivity = null;

    /**
     * Replaced wholesale at the end of each LoadScheduleTask with that task's tmpArraySchedule.
     */
    ArrayList<Movie> arraySchedule = new ArrayList<Movie>();

    /**
     * Index i here matches pager page i and date tab i; the complete list type appends one extra
     * "Komplete liste" entry at the end.
     */
    private ArrayList<MyDate> dates = new ArrayList<MyDate>();

    private ListViewAdapter myListViewAdapter;
    private DeactivableViewPager viewPager;
    /**
     * Set by setSelectedDate around its setCurrentItem call when the change came from the pager,
     * so onPageSelected does not run a second time and reload twice.
     */
    private boolean disableOnPageSelectedExecution = false;
    /**
     * -1 means no date chosen yet; reloadData then falls back to index 1 when App has no current
     * date either.
     */
    private int selectedDateIndex = -1;
    private String selectedDate = "";
    private String searchValue = "";
    private int fragListType = 0; //0 = date list, 1 = favorites list, 3 = komplete list, 4 = reminders, 5 = best graded list

    private RelativeLayout loadingPanel, filterPanel;
    private AdView banner;
    private LinearLayout fastFilter;
    private TextView filterType, emptyList;
    private SwitchCompat switchNew, switchWatched, switchCinemas;
    private HorizontalScrollView dateScroll;
    private TabHost dateTabs;
    /**
     * skipTapEventExec is true while tabs are rebuilt or selected from code, so onTabChanged does
     * not call setSelectedDate for those changes.
     */
    private boolean isSearchActive = false, skipTapEventExec;

    //colors used on quick filter panel
    private int colorOn, colorOff, colorOnTrack, colorTrackOff, textOff;

    private LinearLayout emptyBtnList;

    /**
     * Hides the banner first, then shows it and requests an ad only in portrait and when ads
     * cannot be hidden; banner is non-null only when onCreateView found ads could not be hidden.
     */
    public void setupBanner() {
        if (banner != null) {
            banner.setVisibility(View.GONE);

            boolean canHideAds = ((App) mActivity.getApplicationContext()).canHideAds();

            //only display banner if ads can't be hidden and when portrait mode
            if (!canHideAds && getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                banner.setVisibility(View.VISIBLE);

                // The child-directed tag is set on the global request configuration before
                // initialize and before loadAd, so the request carries it.
                RequestConfiguration configuration = MobileAds.getRequestConfiguration().toBuilder()
                        .setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
                        .build();
                MobileAds.setRequestConfiguration(configuration);

                MobileAds.initialize(mActivity, new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                    }
                });

                banner.loadAd(new AdRequest.Builder().build());
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilds pages and tabs only when the date list is missing or holds fewer than seven
        // entries; otherwise the views from onCreateView are kept.
        if(dates == null || dates.size() < 7) {
            dates = (new Utils(mActivity)).getNextDays(7, mActivity);

            myListViewAdapter = new ListViewAdapter();

            // The loop runs while the adapter has fewer pages than dates or until ten iterations
            // have passed, so at least ten pages are added; with seven dates that gives ten
            // iterations.
            for (int i=0; myListViewAdapter.getCount() < dates.size() || i < 10 ; i++) {
                RelativeLayout pageFrame = (RelativeLayout) (LayoutInflater.from(mActivity).inflate(R.layout.layout_list_view, null));
                myListViewAdapter.addView(pageFrame);
            }

            viewPager.setAdapter(myListViewAdapter);

            // Tab changes in this block come from code, so the flag keeps onTabChanged from moving
            // the pager and reloading.
            skipTapEventExec = true;
            dateTabs.setCurrentTab(0);
            dateTabs.getTabWidget().removeAllViews();
            dateTabs.setup();
            for (int i = 0; i < dates.size(); i++) {
                MyDate d = dates.get(i);
                TabHost.TabSpec spec = dateTabs.newTabSpec("" + i);
                spec.setContent(R.id.tab1);
                spec.setIndicator(d.name2);
                dateTabs.addTab(spec);

                // Selecting each tab as it is added leaves the last tab current; centerTabItem
                // later moves it to the selected date.
                dateTabs.setCurrentTab(i);
            }

            // Theme 1 gets the gray tab background, any other theme the blue one; the same choice
            // is made in onCreateView.
            int tabBackground = R.drawable.tab_background_blue;
            if (Utils.getTheme(mActivity) == 1) {
                tabBackground = R.drawable.tab_background_gray;
            }

            for (int t = 0; t < dateTabs.getTabWidget().getChildCount(); t++) {
                dateTabs.getTabWidget().getChildTabViewAt(t).setBackgroundResource(tabBackground);
                TextView tabText = (TextView) dateTabs.getTabWidget().getChildAt(t).findViewById(android.R.id.title);
                tabText.setTextColor(getResources().getColor(R.color.white));
                tabText.setGravity(Gravity.CENTER);
            }

            skipTapEventExec = false;
        }
    }


    /**
     * Tints thumb and track with MULTIPLY from the colours prepared in onCreateView, picking the
     * on or off set from the current checked state, so call it after the state changes.
     */
    public void setSwitchColors(SwitchCompat sw){
        sw.getThumbDrawable().setColorFilter(sw.isChecked() ? colorOn : colorOff, PorterDuff.Mode.MULTIPLY);
        sw.getTrackDrawable().setColorFilter(sw.isChecked() ? colorOnTrack : colorTrackOff, PorterDuff.Mode.MULTIPLY);
        sw.setTextColor(sw.isChecked() ? colorOn : textOff);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // Must come first: everything below and every later method reads mActivity.
        mActivity = getActivity();

        // Falls back to dark_gray when the theme does not resolve primaryDark.
        int primaryColor = getResources().getColor(R.color.dark_gray);
        TypedValue typedValue = new TypedValue();
        if (mActivity.getTheme().resolveAttribute(R.attr.primaryDark, typedValue, true)) {
            primaryColor = typedValue.data;
        }

        //Control colors
        colorOn = getResources().getColor(R.color.white);
        colorTrackOff = getResources().getColor(R.color.white);
        // Only the checked track colour depends on the theme: cinema_light for themes other than
        // 1, the primary colour for theme 1.
        if (Utils.getTheme(mActivity) != 1) {
            colorOff = primaryColor;
            colorOnTrack = getResources().getColor(R.color.cinema_light);
            textOff = primaryColor;
        } else {
            colorOff = primaryColor;
            colorOnTrack = primaryColor;
            textOff = primaryColor;
        }

        View v = inflater.inflate(R.layout.fragment_movies_list, container, false);

        emptyList = (TextView)v.findViewById(R.id.emptyList);

        emptyBtnList = (LinearLayout)v.findViewById(R.id.emptyButton);
        // Resets every filter setting stored for the current language to off or zero, clears
        // MainActivity's spinnerG, rebuilds the filter drawer and reloads with no search.
        emptyBtnList.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                int languageID = ((App) mActivity.getApplicationContext()).getLanguageID();
                DatabaseHelper db = ((App) mActivity.getApplicationContext()).getDSObj();

                db.setMyTimeFromTo(languageID, 0, 0);
                db.setMyOnlyFavCinemas(languageID, false);
                db.setMyOnlyNew(languageID, false);
                db.setMySkipWatched(languageID, false);
                db.setMyGenres(languageID, "", "0");
                db.setMyMovieType(languageID, 0);
                db.setMyOpenAir(languageID, 0);
                db.setMyImdbRating(languageID, 0);
                db.setMyOnlyFavMovies(languageID, false);
                ((MainActivity)mActivity).spinnerG=null;
                ((MainActivity)mActivity).prepareFilter(2, null, -1);

                reloadData("");
            }
        });

        dates = (new Utils(mActivity)).getNextDays(7, mActivity);

        myListViewAdapter = new ListViewAdapter();
        viewPager = (DeactivableViewPager) v.findViewById(R.id.listPager);
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer());

        // Here exactly one page is added per date, unlike the ten-page minimum used when onResume
        // rebuilds.
        for (int i = 0; i < dates.size(); i++) {
            RelativeLayout pageFrame = (RelativeLayout) (inflater.inflate(R.layout.layout_list_view, null));
            myListViewAdapter.addView(pageFrame);
        }

        viewPager.setAdapter(myListViewAdapter);

        //Adding Pager Listener
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int index) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(final int index) {

                // Skipped while setSelectedDate is moving the pager on behalf of a pager event.
                if(!disableOnPageSelectedExecution) {

                    // For the date list a swipe selects that date, syncs the spinner and App's
                    // current date, then reloads; an index past the dates list throws, is caught,
                    // and no reload happens. Other list types just reload.
                    if(fragListType == 0) {

                        try {
                            MyDate d = dates.get(index);
                            if (d != null) {
                                // Passing true sets disableOnPageSelectedExecution around
                                // setCurrentItem, so this listener is not re-entered.
                                setSelectedDate(index, true);
                                ((MainActivity) mActivity).setDateSpinner(selectedDateIndex);

                                //set selected date
                                ((App) mActivity.getApplicationContext()).setCurrentDate(d);

                                reloadData("");
                            }
                        } catch (Exception e) {
                        }
                    }else{
                        reloadData("");
                    }
                }
            }
        });

        loadingPanel = (RelativeLayout) v.findViewById(R.id.loadingPanel);
        filterPanel = (RelativeLayout) v.findViewById(R.id.topGuidePanel);
        filterPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).openRightDrawer(true);
            }
        });
        fastFilter = (LinearLayout) v.findViewById(R.id.fastFilter);

        // banner is only assigned here, so when ads can be hidden it stays null and setupBanner
        // and getFilterPosition treat the banner as absent.
        if (!((App) mActivity.getApplicationContext()).canHideAds()) {
            banner = v.findViewById(R.id.adView);
            RequestConfiguration configuration = MobileAds.getRequestConfiguration().toBuilder()
                    .setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
                    .build();
            MobileAds.setRequestConfiguration(configuration);
            MobileAds.initialize(mActivity, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });

            banner.loadAd(new AdRequest.Builder().build());
        }

        filterType = (TextView) v.findViewById(R.id.filterOther);
        dateScroll = (HorizontalScrollView) v.findViewById(R.id.dateScroll);

        dateTabs = (TabHost) v.findViewById(R.id.tabDates);
        // Tabs are built with the skip flag raised so adding them does not fire the tab listener.
        skipTapEventExec = true;
        dateTabs.setup();
        for (int i = 0; i < dates.size(); i++) {
            MyDate d = dates.get(i);
            TabHost.TabSpec spec = dateTabs.newTabSpec("" + i);
            spec.setContent(R.id.tab1);
            spec.setIndicator(d.name2);
            dateTabs.addTab(spec);
        }

        int tabBackground = R.drawable.tab_background_blue;
        if(Utils.getTheme(mActivity) == 1){
            tabBackground = R.drawable.tab_background_gray;
        }

        for (int i = 0; i < dateTabs.getTabWidget().getChildCount(); i++) {
            dateTabs.getTabWidget().getChildTabViewAt(i).setBackgroundResource(tabBackground);
            TextView t = (TextView) dateTabs.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
            t.setTextColor(getResources().getColor(R.color.white));
            t.setGravity(Gravity.CENTER);
        }
        skipTapEventExec = false;
        // A user tap calls setSelectedDate with false, which moves the pager; the pager's
        // onPageSelected then does the spinner sync and reload.
        dateTabs.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                if(!skipTapEventExec) {
                    int selectedI = dateTabs.getCurrentTab();
                    setSelectedDate(selectedI, false);
                }
            }
        });

        switchNew = (SwitchCompat) v.findViewById(R.id.qNew);
        switchWatched = (SwitchCompat) v.findViewById(R.id.qWatched);
        switchCinemas = (SwitchCompat) v.findViewById(R.id.qCinemas);

        // Displays narrower than 801 pixels get the short switch labels.
        if(mActivity.getWindowManager().getDefaultDisplay().getWidth() < 801) {
            switchNew.setText(getString(R.string.frag_mi_new1));
            switchWatched.setText(getString(R.string.frag_cinema_watched1));
            switchCinemas.setText(getString(R.string.frag_mis_fav1));
        }

        // The favourite-cinemas switch is made visible only when at least one favourite exists;
        // otherwise it keeps the layout's visibility.
        if(switchCinemas != null && ((App) mActivity.getApplicationContext()).getDSObj().getFavoritesCount() > 0){
            switchCinemas.setVisibility(View.VISIBLE);
        }

        switchNew.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // isPressed separates user touches from setChecked calls in setFilterInfo, so only
                // touches store the setting and reload.
                if (compoundButton.isPressed()) {
                    setSwitchColors(switchNew);
                    //set value in database
                    ((App) mActivity.getApplicationContext()).getDSObj().setMyOnlyNew(((App) mActivity.getApplicationContext()).getLanguageID(), b);

                    reloadData("");
                }
            }
        });
        switchWatched.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (compoundButton.isPressed()) {
                    setSwitchColors(switchWatched);
                    //set value in database
                    ((App) mActivity.getApplicationContext()).getDSObj().setMySkipWatched(((App) mActivity.getApplicationContext()).getLanguageID(), b);

                    reloadData("");
                }
            }
        });
        switchCinemas.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (compoundButton.isPressed()) {
                    setSwitchColors(switchCinemas);
                    //set value in database
                    ((App) mActivity.getApplicationContext()).getDSObj().setMyOnlyFavCinemas(((App) mActivity.getApplicationContext()).getLanguageID(), b);

                    reloadData("");
                }
            }
        });

        return v;
    }

    /**
     * Half the banner height when a banner exists, else 200; a banner 100 pixels high gives 50.
     */
    public int getFilterPosition(){
        if(banner != null) {
            return (int)(banner.getHeight() / 2);
        }else{
            return  200;
        }
    }

    public void setSearchState(boolean state){
        isSearchActive = state;
        // Swiping between dates is allowed only for the date list and only while no search is
        // active.
        viewPager.setEnabled(!isSearchActive && fragListType == 0);
    }

    /**
     * Ignores positions at or past the end of dates; otherwise updates the index, moves the pager,
     * stores dateSql as selectedDate for the next load and sets App's current date.
     */
    public void setSelectedDate(int position, boolean isPagerEvent){

        if(dates == null) {
            dates = (new Utils(mActivity)).getNextDays(7, mActivity);
        }
        if (dates != null && position < dates.size()) {
            selectedDateIndex = position;

            //Change pager
            if(isPagerEvent) disableOnPageSelectedExecution = true;
            viewPager.setCurrentItem(position);
            disableOnPageSelectedExecution = false;

            selectedDate = dates.get(selectedDateIndex).dateSql;

            //set selected date
            ((App) mActivity.getApplicationContext()).setCurrentDate(dates.get(selectedDateIndex));
        }
    }

    /**
     * Fast filter shows only for type 0; date tabs show for 0 and hide for 5, and are left
     * unchanged for other types; the filter panel shows for 0 and 5 and hides otherwise.
     */
    public void setListType(int listType){
        fragListType = listType;

        if(fastFilter != null){
            fastFilter.setVisibility(View.GONE);
        }
        if(fragListType == 0 || fragListType == 5){
            if(fragListType == 0 && fastFilter != null){
                fastFilter.setVisibility(View.VISIBLE);
            }
            if(dateTabs != null){
                if(fragListType != 5) {
                    dateTabs.setVisibility(View.VISIBLE);
                }else{
                    dateTabs.setVisibility(View.GONE);
                }
            }
            setVisibilityFilter(View.VISIBLE);
        }else{
            setVisibilityFilter(View.GONE);
        }
    }

    public int getListType(){
        return fragListType;
    }

    /**
     * Builds an HTML summary of distance and time filters, skipped for type 5, then syncs the
     * switches. With distance 10, timeFrom 14 and timeTo 22 the text is name +10 km | from-label
     * <b>14h</b> to-label <b>22h</b>, followed by " | " and MainActivity's filter text.
     */
    public void setFilterInfo(){
        String filterOtherText = "";
        MySettings mySett = ((App) mActivity.getApplicationContext()).getMySettings(((App) mActivity.getApplicationContext()).getLanguageID());
        filterType.setText("");
        if(mySett != null && fragListType != 5){

            //Filter by distance
            if(mySett.distance > 0){
                filterOtherText += mySett.name + " +" + mySett.distance + " km";
            }
            //Filter by time
            if(mySett.timeFrom > 9){
                if(filterOtherText.length() > 0){
                    filterOtherText+= " | ";
                }
                filterOtherText += mActivity.getString(R.string.time_from_filter) + " <b>" + mySett.timeFrom + "h</b>";
            }
            if(mySett.timeTo > 9 && mySett.timeTo < 24){
                if(filterOtherText.length() > 0){
                    filterOtherText+= " ";
                }
                filterOtherText += mActivity.getString(R.string.time_to_filter) + " <b>" + mySett.timeTo + "h</b>";
            }
        }

        // setChecked from code is not a press, so the switch listeners do not write back or
        // reload.
        if(mySett != null) {
            switchNew.setChecked(mySett.onlyNew);
            switchWatched.setChecked(mySett.skipWatched);
            switchCinemas.setChecked(mySett.onlyFavCinemas);
        }

        setSwitchColors(switchNew);
        setSwitchColors(switchWatched);
        setSwitchColors(switchCinemas);
        
        if(getActivity() != null) {
            // A reference comparison: when nothing was appended the variable still holds the
            // initial literal, so the separator is added only after real filter text.
            if(filterOtherText != ""){
                filterOtherText += " | ";
            }
            filterType.setText(TextUtils.concat(Html.fromHtml(filterOtherText), ((MainActivity) getActivity()).getFilterText(fragListType)));
        }
    }

    public void setVisibilityFilter(int visibility){
        if(filterPanel != null) {
            filterPanel.setVisibility(visibility);
        }
    }

    /**
     * Only raises an unset index to 0; a chosen index is kept.
     */
    public void resetPageIndex(){
        if(selectedDateIndex < 0){
            selectedDateIndex = 0;
        }
    }

    public void reloadData(String search) {

        boolean setSelection = true;

        if(!search.contentEquals("@1@")) {
            if (!search.contentEquals("@2@")) {
                ActivityIntro.lastPosition = 0; //Reset last position before loading data
            } else {
                search = "";
                if (selectedDateIndex == 0) {
                    setSelection = false;
                }
            }
        }else {
            search = "";
        }

        searchValue = search;
        boolean success = false;

        if(fragListType == 0) {
            if (selectedDateIndex < 0 && ((App) mActivity.getApplicationContext()).getCurrentDate() == null) {
                // Nothing selected and no date in App: default to index 1 and point the spinner at
                // it.
                setSelectedDate(1, true);
                ((MainActivity) mActivity).setDateSpinner(1);
            }else{
                if (setSelection) {
                    if (dates != null && ((App) mActivity.getApplicationContext()).getCurrentDate() != null) {
                        //find active date in navigator
                        int itemPosition = Utils.getActiveDateIndex(((App) mActivity.getApplicationContext()).getCurrentDate().dateSql, dates);

                        // The date held by App is found among the current dates, so a date chosen
                        // elsewhere is re-selected after reloading.
                        if (itemPosition > -1) {
                            success = true;
                            setSelectedDate(itemPosition, true);
                            //set Date for Spinner
                            ((MainActivity) mActivity).setDateSpinner(selectedDateIndex);
                        }
                    }

                    // If App's date is missing or no longer among the dates, index 1 is selected
                    // instead.
                    if (!success) {
                        setSelectedDate(1, true);
                    }
                }
            }
        }

        // The argument is not read; the task works from the activity passed to its constructor.
        new LoadScheduleTask(mActivity).execute(mActivity);
    }

    /**
     * Returns a BaseAdapter for the list or grid, or null; null with bOpenDialog set leads to city
     * setup, null otherwise to a retry dialog.
     */
    private class LoadScheduleTask extends AsyncTask<Object, Object, Object> {

        /**
         * Shadows the outer static field; the task keeps the activity it was created with.
         */
        private Activity mActivity;
        private ArrayList<Movie> tmpArraySchedule = new ArrayList<>();
        private boolean bOpenDialog;
        private int moviesListType = 0; //0 = list, otherwise image grid
        private MySettings mySett;

        /**
         * Runs on the caller's thread before execution: empties the selected page's list so old
         * rows vanish, and applies the same pager rule as setSearchState.
         */
        public LoadScheduleTask(Activity a) {
            this.mActivity = a;

            //clear view content
            if(selectedDateIndex > -1 && selectedDateIndex < myListViewAdapter.getCount()){
                View dateLayout = myListViewAdapter.getView(selectedDateIndex);
                ListView lv = (ListView) dateLayout.findViewById(R.id.listGuide);
                lv.setAdapter(null);
            }

            viewPager.setEnabled(fragListType == 0 && !isSearchActive);
        }

        @Override
        protected Object doInBackground(Object... params) {

            JSONArray m = null;
            bOpenDialog = false;
            // The date list loads only when settings exist with a city and a distance above 0;
            // every other list type loads unconditionally, and otherwise bOpenDialog is set and
            // null returned.
            mySett = ((App) mActivity.getApplicationContext()).getMySettings(((App) mActivity.getApplicationContext()).getLanguageID());

            //Seznam filmov v kinu
            if((fragListType == 0 && mySett != null && mySett.cityID > 0 && mySett.distance > 0) || fragListType > 0) {

                String favCinemas = "";
                String favMovies = "";

                // Row image width is screen width over 5.3 in portrait or 12.3 in landscape; 1080
                // pixels gives 203 wide and 282 high after the 1.39 factor.
                int sqWidth = (int) (mActivity.getWindowManager().getDefaultDisplay().getWidth() / 5.3D);

                if(mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                    sqWidth = (int)(mActivity.getWindowManager().getDefaultDisplay().getWidth() / 12.3D);
                }

                // Cases 1, 3 and 0 fill m and fall through to JSON parsing; cases 4 and 5 build
                // their list locally and return an adapter directly.
                switch (fragListType) {
                    case 1: //Favorites
                        moviesListType = ((App) mActivity.getApplicationContext()).getMoviesListType();
                        favMovies = ((App) mActivity.getApplicationContext()).getDSObj().getFavoriteMoviesAsString();

                        m = ((App) mActivity.getApplicationContext()).getExternalServerObj().readFavMovies(((App) mActivity.getApplicationContext()).getLanguageID(), favMovies);
                        break;
                    case 3: //Komplete list

                        //Add first item into spinner, once: a reload finds it already there
                        if (!"Komplete liste".equals(dates.get(dates.size() - 1).name))
                            dates.add(new MyDate("Komplete liste", "", "", "", ""));

                        int myLanguageID = ((App) mActivity.getApplicationContext()).getLanguageID();

                        // Only language ID 6 passes the extra code string to readMoviesPreview;
                        // all other languages pass an empty one.
                        String optionalLangCodes = (myLanguageID == 6) ? "chde" : "";

                        m = ((App) mActivity.getApplicationContext()).getExternalServerObj().readMoviesPreview(myLanguageID, optionalLangCodes);
                        break;
                    case 4: //Reminders
                        //Query from database
                        Cursor cr = ((App) mActivity.getApplicationContext()).getDSObj().getActiveReminders();
                        // Rows are read from the cursor's current position until it passes the
                        // last row.
                        if (cr != null) {
                            while (!cr.isAfterLast()) {
                                Movie mo = new Movie(cr.getInt(cr.getColumnIndex("movieID")),
                                        cr.getString(cr.getColumnIndex("movie")),
                                        "",
                                        "",
                                        null,
                                        false,
                                        false,
                                        false
                                );
                                mo.hasImage = 1;
                                mo.reminderRowID = cr.getLong(cr.getColumnIndex("_id"));
                                mo.directors = cr.getString(cr.getColumnIndex("cinema"));
                                mo.sPlayDate = cr.getString(cr.getColumnIndex("playTime"));

                                // Both times are reparsed into the display pattern; if playTime
                                // fails to parse, sPlayDate keeps the raw text, and any failure
                                // leaves videoUpdated empty.
                                try {
                                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                    SimpleDateFormat destdf = new SimpleDateFormat("dd.MM.yyyy '" + mActivity.getString(R.string.movie_time_at) + "' HH:mm");
                                    Date d = df.parse(cr.getString(cr.getColumnIndex("playTime")));
                                    mo.sPlayDate = destdf.format(d);
                                    d = df.parse(cr.getString(cr.getColumnIndex("remindDate")));
                                    mo.videoUpdated = destdf.format(d);
                                }catch (Exception e){
                                    mo.videoUpdated = "";
                                    Log.e("log_tag", "reminders case 4 : " + e.toString());
                                }

                                tmpArraySchedule.add(mo);
                                cr.moveToNext();
                            }
                        }
                        // Reminders skip JSON parsing and use the reminders layout with the value
                        // 7, unlike the 4 used for server lists.
                        return new AdapterCharts(mActivity, R.layout.reminders_row, ((App) mActivity.getApplicationContext()).getDSObj(), tmpArraySchedule, sqWidth, (int) (sqWidth * 1.39D), 7, false, ((App) mActivity.getApplicationContext()).getWatched(), fragListType);
                    case 5:
                        //Load graded movies from database
                        tmpArraySchedule = ((App) mActivity.getApplicationContext()).getDSObj().getMyGradedMovies(mySett.moviesSortGrade, mActivity);
                        return new AdapterCharts(mActivity, R.layout.reminders_row, ((App) mActivity.getApplicationContext()).getDSObj(), tmpArraySchedule, sqWidth, (int) (sqWidth * 1.39D), 7, false, ((App) mActivity.getApplicationContext()).getWatched(), fragListType);

                    // Favourite cinemas and movies are sent only when their toggles are on;
                    // moviesListType picks the long call for the list layout and the short one for
                    // the image grid.
                    case 0: //Spored v kinu
                        favCinemas = "";
                        favMovies = "";
                        //Vračiljo favCinemas in favMovies oz. spiske favoritov samo če je opcija uklopljena
                        if(mySett.onlyFavCinemas) {
                            favCinemas = ((App) mActivity.getApplicationContext()).getDSObj().getFavoritesAsString();
                        }
                        if(mySett.onlyFavMovies) {
                            favMovies = ((App) mActivity.getApplicationContext()).getDSObj().getFavoriteMoviesAsString();
                        }

                        moviesListType = ((App) mActivity.getApplicationContext()).getMoviesListType();
                        if(moviesListType == 0){
                            m = ((App) mActivity.getApplicationContext()).getExternalServerObj().readMoviesInCinemaLong(((App) mActivity.getApplicationContext()).getLanguageID(), favCinemas, favMovies, mySett, selectedDate);
                        }else{
                            m = ((App) mActivity.getApplicationContext()).getExternalServerObj().readMoviesInCinema(((App) mActivity.getApplicationContext()).getLanguageID(), favCinemas, favMovies, mySett, selectedDate);
                        }
                        ActivityIntro.reloadMoviesInCinema = false;
                }

                // A null result falls through to return null with bOpenDialog false, which shows
                // the retry dialog.
                if(m != null) {

                    ArrayList<Integer> watched = null;
                    if (mySett != null && mySett.skipWatched) { //Skip watched movies
                        watched = ((App) mActivity.getApplicationContext()).getDSObj().getWatchedAsArray();
                    }

                    // Holds the last rF value so a separator is set only where it changes.
                    String prevLeg = ""; //For Komplete list if year changed
                    for (int i = 0; i < m.length(); i++) {
                        try { //i-th movie in list
                            JSONObject o = m.getJSONObject(i);

                            // Name comes from "mN", else "t", else stays empty.
                            String movieName = "";
                            if (o.has("mN") && o.get("mN") != JSONObject.NULL) {
                                movieName = o.getString("mN");
                            } else if (o.has("t") && o.get("t") != JSONObject.NULL) {
                                movieName = o.getString("t");
                            }

                            //Filter by search value
                            if ((searchValue == "" || Utils.containsIgnoreCase(movieName, searchValue)) && (watched == null || !watched.contains(o.getInt("mID")))) {

                                // Reached only when no search is set or the name contains it
                                // ignoring case, and the movie ID is not in the watched list.
                                Movie mo = new Movie(o.getInt("mID"), movieName, o.getString("g"), "", null, false, false, false);

                                boolean hasImage = false;
                                if (o.has("i") && o.get("i") != JSONObject.NULL && o.getInt("i") > 0) {
                                    hasImage = true;
                                }
                                mo.hasLocalImage(hasImage);

                                boolean hasWeekNews = false;
                                if (o.has("wN") && o.get("wN") != JSONObject.NULL && o.getInt("wN") > 0) {
                                    hasWeekNews = true;
                                }
                                mo.isNewThisWeek(hasWeekNews);
                                // hasImage from "hI" is a separate value from the local-image flag
                                // read from "i", defaulting to 0.
                                mo.hasImage(o.has("hI") && o.get("hI") != JSONObject.NULL ? o.getInt("hI") : 0);

                                if (o.has("r") && o.get("r") != JSONObject.NULL) {
                                    mo.setRating(o.getString("r"));
                                }

                                //Check is favorite on list
                                if (fragListType != 1){
                                    // Each entry costs a database lookup here; the favourites list
                                    // marks all entries favourite without one.
                                    mo.setFavorite(((App) mActivity.getApplicationContext()).getDSObj().isMovieInFavorite(mo.movieID));
                                }else {
                                    mo.setFavorite(true);
                                }

                                // Year, event details and separators are filled only for the list
                                // layout; the grid does not get them.
                                if (moviesListType == 0) {

                                    //Add year
                                    if (o.has("y") && o.get("y") != JSONObject.NULL) {
                                        if(o.getInt("y") > 0) {
                                            mo.publishYear = o.getInt("y");
                                        }
                                    }

                                    // Entries with mID below 1 that carry eC and ePT get genres of
                                    // the form "eC [ePT]"; a missing "eCi" throws JSONException,
                                    // so that entry is skipped by the catch.
                                    if (o.has("eC") && o.has("ePT") && o.getInt("mID") < 1 && o.get("eC") != JSONObject.NULL && o.get("ePT") != JSONObject.NULL) {
                                        mo.genres = o.getString("eC") + " [" + o.getString("ePT") + "]";
                                        if (o.get("eCi") != JSONObject.NULL && o.getInt("eCi") > 0) {
                                            mo.videoLangID = o.getInt("eCi");
                                        } else {
                                            mo.videoLangID = 0;
                                        }

                                    }

                                    if (fragListType == 3) {
                                        //Locilna crta med datumoma v spisku kompletov
                                        if (!prevLeg.contentEquals(o.getString("rF"))) {
                                            // With rF values A, A, B the first and third movies
                                            // get separator lines.
                                            mo.sSeparatorLine = o.getString("rF");
                                            prevLeg = o.getString("rF");
                                        }
                                    }

                                }
                                tmpArraySchedule.add(mo);
                            }

                        } catch (JSONException e) {
                            // A malformed entry is logged and skipped; the remaining entries are
                            // still parsed.
                            Log.e("log_tag", "Error creating movie object " + e.toString());
                        }
                    }

                    if (watched != null) {
                        watched.clear();
                    }

                    // The list layout uses AdapterCharts; the grid recomputes size as screen width
                    // over 3, or 7.8 in landscape, so 1080 pixels gives 360 wide and 489 high
                    // after the 1.36 factor.
                    if(moviesListType == 0) {
                        return new AdapterCharts(mActivity, R.layout.reminders_row, ((App) mActivity.getApplicationContext()).getDSObj(), tmpArraySchedule, sqWidth, (int) (sqWidth * 1.39D), 4, false, ((App) mActivity.getApplicationContext()).getWatched(), fragListType);
                    }else{

                        sqWidth = (int) (mActivity.getWindowManager().getDefaultDisplay().getWidth() / 3.0D);
                        if(mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                            sqWidth = (int) (mActivity.getWindowManager().getDefaultDisplay().getWidth() / 7.8D);
                        }

                        return new AdapterImages(mActivity, mActivity, tmpArraySchedule, sqWidth, (int) (sqWidth * 1.36D), ((App) mActivity.getApplicationContext()).getWatched());
                    }
                }
            }else{
                bOpenDialog = true;

                return null;
            }

            return null;
        }

        /**
         * Runs on the UI thread before the background work, clearing old empty-state views and
         * showing the loading panel.
         */
        protected void onPreExecute() {
            emptyList.setVisibility(View.GONE);
            emptyBtnList.setVisibility(View.GONE);

            //Pokažemo animacijo loadinga
            if(loadingPanel != null) {
                loadingPanel.setVisibility(View.VISIBLE);
            }
        }

        protected void onPostExecute(Object result) {

            // The date list lacked city or distance, so city setup is opened instead of showing
            // results.
            if(bOpenDialog){
                ActivityIntro.setupMyCity(mActivity, (App) mActivity.getApplicationContext());
            }else {

                // When the fragment is detached it returns here, leaving the loading panel visible
                // and arraySchedule unchanged.
                if (getActivity() == null) {
                    return;
                }

                try {

                    // Spinners are rebuilt only for the date list and the complete list; type 3
                    // gets the list that now ends with the extra entry.
                    if (fragListType == 0) {
                        //Prepare filter drop down list
                        ((MainActivity) getActivity()).prepareFilter(2, mySett, -1);
                        //Prepare date drop down list
                        ((MainActivity) getActivity()).setAdapterDates(dates, -1);
                    }
                    if (fragListType == 3) {
                        //Prepare date drop down list
                        ((MainActivity) getActivity()).setAdapterDates(dates, 1);
                    }

                    //Nastavi opis filtra
                    setFilterInfo();

                    if(selectedDateIndex > -1 && dateTabs != null){
                        //Center tab
                        centerTabItem(selectedDateIndex);
                    }
                } catch (Exception e) {
                    Log.e("log_tag", "onPostExecute1 : " + e.toString());
                }

                BaseAdapter adp = (BaseAdapter) result;
                if (adp != null) {
                    try {
                        if (fragListType == 0) {
                            // With filters active the date list offers the reset button instead of
                            // plain text; a non-empty search never shows the empty message.
                            if (adp.isEmpty() && searchValue == "") {
                                emptyList.setText(mActivity.getString(R.string.empty_data));
                                if (((MainActivity) getActivity()).isFilterActive()) {
                                    emptyBtnList.setVisibility(View.VISIBLE);
                                } else {
                                    emptyList.setVisibility(View.VISIBLE);
                                }
                            }
                        } else if (fragListType == 1) {
                            if (adp.isEmpty() && searchValue == "") {
                                emptyList.setText(mActivity.getString(R.string.empty_favorite_movies));
                                emptyList.setVisibility(View.VISIBLE);
                            }
                        } else if (fragListType == 4) {
                            if (adp.isEmpty() && searchValue == "") {
                                emptyList.setText(mActivity.getString(R.string.table_empty_reminders_all));
                                emptyList.setVisibility(View.VISIBLE);
                            }
                        }

                        // The adapter goes to the page at selectedDateIndex; with the index at -1
                        // nothing is attached.
                        if (selectedDateIndex > -1 && selectedDateIndex < myListViewAdapter.getCount()) {
                            View dateLayout = myListViewAdapter.getView(selectedDateIndex);

                            ListView lv = (ListView) dateLayout.findViewById(R.id.listGuide);
                            GridView gv = (GridView) dateLayout.findViewById(R.id.listGrid);

                            if (moviesListType == 0) {
                                lv.setVisibility(View.VISIBLE);
                                gv.setVisibility(View.GONE);

                                lv.setAdapter(adp);
                                if (!adp.isEmpty()) {
                                    // The list restores to lastPosition + 1 using the first row's
                                    // top as offset, the grid to lastPosition; both reset it to 0
                                    // so the next load starts at the top.
                                    if (ActivityIntro.lastPosition > 0) {
                                        View v = lv.getChildAt(0);
                                        int offset = (v == null) ? 0 : v.getTop();
                                        lv.setSelectionFromTop(ActivityIntro.lastPosition + 1, offset);
                                        ActivityIntro.lastPosition = 0;
                                    }
                                }
                            } else {
                                lv.setVisibility(View.GONE);
                                gv.setVisibility(View.VISIBLE);

                                // Grid columns are screen width over 3.2 in portrait or 7.8 in
                                // landscape; 1080 pixels gives 337.
                                int colWidth = (int) (mActivity.getWindowManager().getDefaultDisplay().getWidth() / 3.2D);
                                if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                                    colWidth = (int) (mActivity.getWindowManager().getDefaultDisplay().getWidth() / 7.8D);
                                }
                                gv.setColumnWidth(colWidth);
                                gv.setAdapter(adp);
                                if (!adp.isEmpty()) {
                                    if (ActivityIntro.lastPosition > 0) {
                                        gv.setSelection(ActivityIntro.lastPosition);
                                        ActivityIntro.lastPosition = 0;
                                    }
                                }
                            }
                        }

                    } catch (Exception e) {
                        Log.e("log_tag", "onPostExecute2 : " + e.toString());
                    }
                } else {

                    // Retry starts a fresh task for the same activity; Close ends the whole
                    // process with System.exit.
                    if (!mActivity.isFinishing()) {
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        dialog.dismiss();
                                        (new LoadScheduleTask(mActivity)).execute((Object) null);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        dialog.dismiss();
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

            //Skrijemo loading
            if(loadingPanel != null) {
                // Hidden on every path that reaches here, including empty results and the
                // city-setup path.
                loadingPanel.setVisibility(View.GONE);
            }

            //Assign tmparray to global arraySchedule
            arraySchedule.clear();
            // Results are copied only after the UI is updated, so arraySchedule always mirrors the
            // last completed load.
            arraySchedule.addAll(tmpArraySchedule);
        }
    }

    /**
     * Selects the tab with the skip flag raised, then after layout scrolls so the tab's centre
     * sits mid-screen: left 600, width 200 on a 1080 screen gives 160; a result below 0 is clamped
     * to 0. The post waits for child positions to be measured.
     */
    public void centerTabItem(final int tabIndex){
        final TabWidget tw = dateTabs.getTabWidget();
        if(tw != null) {
            if (tw.getTabCount() > 0) {
                skipTapEventExec = true;
                dateTabs.setCurrentTab(tabIndex);
                skipTapEventExec = false;

                tw.post(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            int screenWidth = mActivity.getWindowManager().getDefaultDisplay().getWidth();
                            int selectedTabX = tw.getChildAt(tabIndex).getLeft() + (tw.getChildAt(tabIndex).getWidth() / 2) - (screenWidth / 2);
                            selectedTabX = selectedTabX < 0 ? 0 : selectedTabX;
                            dateScroll.scrollTo(selectedTabX, 0);
                        }catch (Exception e){
                            Log.e("log_tag", "centerTabItem : " + e.toString());
                        }

                    }
                });
            }
        }
    }
}
