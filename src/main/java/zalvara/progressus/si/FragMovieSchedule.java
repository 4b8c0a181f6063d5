/*
 * Shows one movie's cinemas and play times, with one pager page and one tab per day. onCreateView
 * builds the views and listeners, and onActivityCreated starts the first LoadTask with a date
 * reload. LoadTask fetches the day list in doInBackground when asked, then reads the schedule for
 * the selected day. onPostExecute sizes the pager to the day list, syncs the activity's date
 * spinner and filter, rebuilds the tabs through setFilterInfo, and fills the selected page's list
 * with favorite cinemas first. The fields dates, selectedDateIndex, selectedDate, searchValue and
 * bReloadDates are written both by listeners on the UI thread and by the task in the background.
 * skipPagerChange and skipTapEventExec stop the pager and tab listeners from reloading again when
 * the code itself changes the page or the tab.
 */
package zalvara.progressus.si;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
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

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragMovieSchedule extends Fragment {
    /**
     * Cinemas shown on the selected page; onPreExecute sets it to null and onPostExecute rebuilds
     * it from the schedule response.
     */
    private ArrayList<Cinema> arrayCinemas;
    /**
     * Day list in server order; an index here is also the tab index, the pager page and the
     * activity's spinner index.
     */
    private ArrayList<MyDate> dates = new ArrayList<MyDate>();
    private ListViewAdapter myListViewAdapter;
    private DeactivableViewPager viewPager;
    private View rootView;
    private HorizontalScrollView dateScroll;
    private TabHost dateTabs;
    private TextView filterType, emptyList;
    private LinearLayout emptyBtnList;
    private RelativeLayout filterPanel, loadingPanel;
    private SwitchCompat switchCinemas;
    /**
     * bReloadDates makes the next LoadTask fetch the day list again; the two skip flags are raised
     * around setCurrentItem and tab rebuilds done by code, so listeners ignore those changes.
     */
    private boolean bReloadDates, skipPagerChange, skipTapEventExec;
    /**
     * Static, so it holds the activity set by the last onCreateView call; listeners and new
     * LoadTask instances take it from here.
     */
    private static Activity mActivity;
    /**
     * The switch colors are set in onCreateView according to the theme; movieID is overwritten by
     * each LoadTask run.
     */
    private int colorOn, colorOff, colorOnTrack, colorTrackOff, textOff, movieID=0;
    /**
     * -1 means no day is chosen yet; setFilterInfo centers a tab only when this is 0 or more.
     */
    private int selectedDateIndex=-1;
    /**
     * Selected day as year-month-day, built in setSelectedDate; while it is empty doInBackground
     * skips the schedule request and returns null.
     */
    private String selectedDate = "";
    /**
     * Case-insensitive cinema name filter applied in onPostExecute; an empty value shows every
     * cinema and allows the empty-list views.
     */
    private String searchValue = "";

    public FragMovieSchedule() { }

    /**
     * Stores the search text and reload flag in fields and then starts a task, because the task's
     * background method reads these fields rather than taking parameters.
     */
    public void reloadFromDB(String searchString, boolean bReloadDates) {
        this.searchValue = searchString;
        this.bReloadDates = bReloadDates;

        LoadTask moc = new LoadTask(mActivity);
        moc.execute(new Object[]{null});
    }

    /**
     * Tints thumb and track with MULTIPLY using the checked or unchecked colors, and colors the
     * text to match; on API levels below 16 nothing changes.
     */
    public void setSwitchColors(SwitchCompat sw) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            sw.getThumbDrawable().setColorFilter(sw.isChecked() ? colorOn : colorOff, PorterDuff.Mode.MULTIPLY);
            sw.getTrackDrawable().setColorFilter(sw.isChecked() ? colorOnTrack : colorTrackOff, PorterDuff.Mode.MULTIPLY);

            sw.setTextColor(sw.isChecked() ? colorOn : textOff);
        }
    }

    /**
     * Starts the first load with a date reload; it runs after onCreateView, so the views touched
     * by onPreExecute already exist.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        this.bReloadDates = true;
        LoadTask moc = new LoadTask(mActivity);
        moc.execute(new Object[]{null});
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity is stored first because the theme lookup, the ads and every listener below
        // use it.
        mActivity = getActivity();
        TypedValue typedValue = new TypedValue();
        // Falls back to dark_gray when the theme does not resolve primaryDark.
        int colorBlue = this.getResources().getColor(R.color.dark_gray);
        if(mActivity.getTheme().resolveAttribute(R.attr.primaryDark, typedValue, true)) {
            colorBlue = typedValue.data;
        }
        // The two theme branches differ only in colorOnTrack: the cinema_light color here, the
        // theme's primary dark color for theme 1.
        if (Utils.getTheme(mActivity) != 1) {
            colorOn = getResources().getColor(R.color.white);
            colorOff = colorBlue;
            colorOnTrack = getResources().getColor(R.color.cinema_light);
            colorTrackOff = getResources().getColor(R.color.white);
            textOff = colorBlue;
        } else {
            colorOn = getResources().getColor(R.color.white);
            colorOff = colorBlue;
            colorOnTrack = colorBlue;
            colorTrackOff = getResources().getColor(R.color.white);
            textOff = colorBlue;
        }

        // Initial movie; doInBackground reads it again and falls back to the App's movieID when it
        // is 0.
        this.movieID = ActivityIntro.actMovie.movieID;

        this.rootView = inflater.inflate(R.layout.frag_movie_schedule, container, false);

        // Ads load only when the App says they cannot be hidden; the child-directed tag is set
        // before initialize and before the request.
        if (!((App) mActivity.getApplicationContext()).canHideAds()) {
            AdView mAdView = rootView.findViewById(R.id.adView);

            MobileAds.setRequestConfiguration(MobileAds.getRequestConfiguration().toBuilder()
                    .setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE).build());
            MobileAds.initialize(mActivity, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) { }
            });
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }

        this.emptyList = rootView.findViewById(R.id.emptyList);
        this.emptyBtnList = rootView.findViewById(R.id.emptyButton);
        // An empty result with an active filter shows this button, and tapping it clears the
        // activity's filter.
        this.emptyBtnList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ActivityMovie)FragMovieSchedule.this.getActivity()).clearFilter();
            }
        });

        this.loadingPanel = rootView.findViewById(R.id.loadingPanel);

        this.myListViewAdapter = new ListViewAdapter();

        this.viewPager = rootView.findViewById(R.id.listPager);
        this.viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() { //step to next day
            public void onPageScrollStateChanged(int state) {

            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            // Runs on a user swipe; when code sets the page, skipPagerChange is true and this is
            // skipped, so one change never causes two loads. The ActivityIntro flags mark the
            // cinema screens for a reload because the day changed.
            public void onPageSelected(int pos) {
                if (!skipPagerChange) {
                    setSelectedDate(pos);

                    ((ActivityMovie)mActivity).setDateSpinner(selectedDateIndex);

                    reloadFromDB("", false);

                    ActivityIntro.reloadCinemaSchedule = true;
                    ActivityIntro.reloadMoviesInCinema = true;
                }
            }
        });

        this.filterPanel = rootView.findViewById(R.id.topGuidePanel);
        // Tapping the filter summary opens the right drawer, where the filter is edited.
        this.filterPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityIntro.actMovie.mActMovie.openRightDrawer(true);
            }
        });

        this.filterType = rootView.findViewById(R.id.filterOther);
        this.dateScroll = rootView.findViewById(R.id.dateScroll);
        this.dateTabs = rootView.findViewById(R.id.tabDates);
        // setFilterInfo calls setCurrentTab once per tab while rebuilding, so it raises
        // skipTapEventExec to keep those calls from starting loads. The index check skips a tab
        // that has no matching day.
        this.dateTabs.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                if (!skipTapEventExec) {
                    int tabItem = dateTabs.getCurrentTab();
                    if (tabItem >= 0 && dates != null && tabItem < dates.size()) {
                        setSelectedDate(tabItem);

                        // The pager is moved with skipPagerChange raised, so onPageSelected does
                        // not start a second load.
                        skipPagerChange = true;
                        viewPager.setCurrentItem(selectedDateIndex);
                        skipPagerChange = false;
                        ((ActivityMovie) mActivity).setDateSpinner(selectedDateIndex);

                        reloadFromDB("", false);

                        ActivityIntro.reloadCinemaSchedule = true;
                        ActivityIntro.reloadMoviesInCinema = true;
                    }
                }
            }
        });

        this.switchCinemas = rootView.findViewById(R.id.qCinemas);
        // The switch appears only when at least one favorite exists; onPostExecute adds
        // non-favorite cinemas only while the switch is visible.
        if (this.switchCinemas != null && ((App) mActivity.getApplicationContext()).getDSObj().getFavoritesCount() > 0) {
            this.switchCinemas.setVisibility(View.VISIBLE);
        }
        this.switchCinemas.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isPressed separates a user tap from setChecked in setFilterInfo, which must not
                // trigger a reload. The setting is stored before reloading so the task reads the
                // new value, and the day list is fetched again because the cinema set changes.
                if (buttonView.isPressed()) {
                    setSwitchColors(switchCinemas);

                    ((App) mActivity.getApplicationContext()).getDSObj().setMyOnlyFavCinemas(((App) mActivity.getApplicationContext()).getLanguageID(), isChecked);
                    reloadFromDB("", true);
                }
            }
        });

        return this.rootView;
    }

    @Override
    public void onStart() {
        // Sets up the host activity's drawer and menu items for this screen; each menu item is
        // shown only if it has already been created.
        ActivityIntro.actMovie.mActMovie.lockRightDrawer(false);
        ActivityIntro.actMovie.mActMovie.menuDrop.setVisibility(View.GONE);

        if (ActivityIntro.actMovie.mActMovie.searchMenuItem != null) {
            ActivityIntro.actMovie.mActMovie.searchMenuItem.setVisible(true);
        }
        if (ActivityIntro.actMovie.mActMovie.locationItem != null) {
            ActivityIntro.actMovie.mActMovie.locationItem.setVisible(true);
        }
        if (ActivityIntro.actMovie.mActMovie.rightFilter != null) {
            ActivityIntro.actMovie.mActMovie.rightFilter.setVisible(true); //filter at menu
        }

        super.onStart();
    }

    /**
     * Passes the opposite of bSearch to the pager's setEnabled.
     */
    public void setSearchState(boolean bSearch) {
        this.viewPager.setEnabled(!bSearch);
    }

    public void setVisibilityFilter(int visibility) {
        if (filterPanel != null) {
            filterPanel.setVisibility(visibility);
        }
    }

    /**
     * Builds the summary line from the settings, rebuilds the day tabs, syncs the switch and
     * appends the activity's filter text. Example: with timeFrom 18 and timeTo 22 the text becomes
     * location text, then " | ", the from label with bold 18h, a space, and the to label with bold
     * 22h. Any exception is swallowed, leaving the summary as far as it got.
     */
    public void setFilterInfo() {
        if (isAdded()) {
            try {
                String gText = "";
                MySettings settings = ((App) mActivity.getApplicationContext()).getMySettings(((App) mActivity.getApplicationContext()).getLanguageID());
                this.filterType.setText("");
                if (settings != null) {
                    // GPS location text is used only when GPS search is on and both coordinates
                    // are positive; otherwise the saved location name is used.
                    if (ActivityIntro.bSearchGPS && ActivityIntro.gpsLat > 0 && ActivityIntro.gpsLon > 0) {
                        gText = Utils.getLocDistanceText(Utils.getGPSLocName(ActivityIntro.gpsLocCity, mActivity.getString(R.string.gps_unknowncity)), settings.distance);
                    } else {
                        gText = Utils.getLocDistanceText(settings.name, settings.distance);
                    }

                    // A start hour of 9 or less adds nothing, and an end hour is shown only from
                    // 10 to 23.
                    if (settings.timeFrom > 9) {
                        if (gText.length() > 0) gText += " | ";
                        gText += mActivity.getString(R.string.time_from_filter) + " <b>" + settings.timeFrom + "h</b>";
                    }
                    if (settings.timeTo > 9 && settings.timeTo < 24) {
                        if (gText.length() > 0) gText += " ";
                        gText += mActivity.getString(R.string.time_to_filter) + " <b>" + (settings.timeTo) + "h</b>";
                    }
                }

                // Raised across the tab rebuild and centering so the tab listener ignores the
                // setCurrentTab calls made there.
                this.skipTapEventExec = true;
                if (this.dateTabs != null && this.dates != null) {
                    // Tabs are rebuilt only when their count or their days differ from the dates.
                    if (this.dateTabs.getTabWidget() == null || this.dateTabs.getTabWidget().getTabCount() != this.dates.size()
                            || Utils.tabsDifferFromDates(this.dateTabs.getTabWidget(), this.dates)) {
                        // After each tab is added the loop selects it, so the last tab ends up
                        // current; centerTabItem below then selects the chosen day.
                        this.dateTabs.setup();
                        this.dateTabs.setCurrentTab(0);
                        this.dateTabs.getTabWidget().removeAllViews();

                        MyDate md;
                        for (int d = 0; d < this.dates.size(); d++) {
                            md = this.dates.get(d);

                            // Each tab's tag is its index as text, and its label is the day's
                            // name2 built in doInBackground: the date without year, then the
                            // weekday on a second line.
                            TabHost.TabSpec spec = this.dateTabs.newTabSpec("" + d);
                            spec.setContent(R.id.tabS);
                            spec.setIndicator(md.name2);
                            this.dateTabs.addTab(spec);

                            this.dateTabs.setCurrentTab(d);
                        }

                        int tabResource = R.drawable.tab_background2_blue;
                        if (Utils.getTheme(mActivity) == 1) {
                            tabResource = R.drawable.tab_background2_gray;
                        }

                        // Styles every tab with the theme's background and centered white title
                        // text.
                        for (int i = 0; i < this.dateTabs.getTabWidget().getChildCount(); i++) {

                            this.dateTabs.getTabWidget().getChildTabViewAt(i).setBackgroundResource(tabResource);
                            TextView tv = (TextView) this.dateTabs.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
                            tv.setTextColor(this.getResources().getColor(R.color.white));
                            tv.setGravity(Gravity.CENTER);
                        }
                    }
                }
                if (this.selectedDateIndex > -1) {
                    if (this.dateTabs != null) {
                        centerTabItem(this.selectedDateIndex);
                    }
                }
                this.skipTapEventExec = false;

                if (settings != null) {
                    // Setting the switch from settings does not reload, because its listener acts
                    // only while the switch is pressed.
                    this.switchCinemas.setChecked(settings.onlyFavCinemas);
                    setSwitchColors(this.switchCinemas);
                }

                if (getActivity() != null) {
                    String filter = ((ActivityMovie) mActivity).getFilterText();
                    // The separator is added only when both the location and time text and the
                    // activity's filter text are non-empty; only the first part is parsed as HTML
                    // for the bold hours.
                    if (gText != "" && filter != "") gText += " | ";
                    this.filterType.setText(TextUtils.concat(Html.fromHtml(gText), filter));
                }

                // The summary line is hidden when it holds no text.
                if (this.filterType.getText().length() < 1) {
                    this.filterType.setVisibility(View.GONE);
                } else {
                    this.filterType.setVisibility(View.VISIBLE);
                }
            } catch (Exception ex) { }
        }
    }

    /**
     * Selects the tab, then measures in a posted Runnable, after layout has given the tab its
     * position. scrollPos centers the tab on screen: left 400, width 200 and screen 720 give 400 +
     * 100 - 360 = 140. A negative result is clamped to 0 for the first tabs, and errors are
     * ignored.
     */
    public void centerTabItem(final int position) {
        final TabWidget tabWidget = this.dateTabs.getTabWidget();

        if (tabWidget != null && tabWidget.getTabCount() > 0) {
            this.dateTabs.setCurrentTab(position);
            tabWidget.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Display mDisplay = mActivity.getWindowManager().getDefaultDisplay();
                        int width = mDisplay.getWidth();
                        int scrollPos = tabWidget.getChildAt(position).getLeft() + (tabWidget.getChildAt(position).getWidth() / 2) - (width / 2);
                        if (scrollPos < 0) scrollPos = 0;
                        dateScroll.scrollTo(scrollPos, 0);
                    } catch (Exception ex) { }
                }
            });
        }
    }

    /**
     * Only indexes below the list size are taken. The day's dotted date is split into three parts
     * A.B.C and rebuilt as C-B-A for the server, and the day is stored as the App's current date.
     * If the split does not give three parts, the index changes but selectedDate keeps its old
     * value.
     */
    public void setSelectedDate(int index) {
        if (this.dates != null && index < this.dates.size()) {
            this.selectedDateIndex = index;

            String ds[] = this.dates.get(this.selectedDateIndex).date.split("\\.");
            if (ds.length == 3) {
                this.selectedDate = ds[2] + "-" + ds[1] + "-" + ds[0];

                ((App) mActivity.getApplicationContext()).setCurrentDate(this.dates.get(this.selectedDateIndex));
            }
        }
    }

    // =============================================================================================
    private class LoadTask extends AsyncTask<Object, Object, Object> {
        /**
         * Captured in the constructor, this field shadows the fragment's static field inside the
         * task.
         */
        private Activity mActivity;
        private MySettings mySett;
        /**
         * bAddAdapters forces the pager to be repositioned after a load that started with no days;
         * bLoadSchedule records whether a schedule request was made, which decides whether the
         * error dialog is shown.
         */
        private boolean bAddAdapters, bLoadSchedule;
        private int languageID;

        public LoadTask(Activity activity) {
            mActivity = activity;

            this.bAddAdapters = false;

            // Read when the task is created, so a whole run uses one language.
            this.languageID = ((App) mActivity.getApplicationContext()).getLanguageID();
        }

        @Override
        protected Object doInBackground(Object... arg0) {
            this.mySett = ((App) mActivity.getApplicationContext()).getMySettings(this.languageID);

            movieID = ActivityIntro.actMovie.movieID;
            if (movieID == 0) {
                movieID = ((App) mActivity.getApplicationContext()).getMovieID();
            }

            double gLat = 0;
            double gLon = 0;
            if (ActivityIntro.bSearchGPS && ActivityIntro.gpsLat > 0 && ActivityIntro.gpsLon > 0) {
                gLat = ActivityIntro.gpsLat;
                gLon = ActivityIntro.gpsLon;
            }

            // With no days known, the old selected day is dropped, so no schedule is requested
            // unless the fetch below selects a day.
            if (dates == null || dates.size() < 1) {
                selectedDate = "";
                this.bAddAdapters = true;
            }

            // Replaces the day list with a fresh one. Only the first response element is used, and
            // each entry of its "dates" array yields a MyDate built from the "d" string: the full
            // weekday with the date, the raw date, its SQL form, an empty string, and the two-line
            // tab label.
            if (bReloadDates || dates == null) {
                dates = new ArrayList<>();
                JSONArray jsonArrayDates = ((App) mActivity.getApplicationContext()).getExternalServerObj().readMovieAllDates(this.languageID, movieID, this.mySett, gLat, gLon);
                if (jsonArrayDates != null) {
                    try {
                        JSONObject jsonData = jsonArrayDates.getJSONObject(0);
                        JSONArray jsonDays = jsonData.getJSONArray("dates");
                        if (jsonDays != null && jsonDays.length() > 0) {
                            JSONObject e;
                            String dayFull, dayD = "";

                            Utils u = new Utils(mActivity);
                            for (int i = 0; i < jsonDays.length(); i++) {
                                e = jsonDays.getJSONObject(i);
                                dayFull = u.getDateDayOfWeek(e.getString("d"), true);
                                dates.add(new MyDate(dayFull+ ", " + e.getString("d"), e.getString("d"), Utils.niceDateToSql(e.getString("d")), dayD, Utils.niceDateNoYear(e.getString("d"))+"\n"+u.getDateDayOfWeek(e.getString("d"), false)));
                            }
                            // The first day is the default, but the App's current date is kept
                            // when it appears in the new list, so the chosen day survives reloads
                            // and changes of filter.
                            selectedDateIndex = 0;
                            if (((App) mActivity.getApplicationContext()).getCurrentDate() != null) {
                                int activeDay = Utils.getActiveDateIndex(((App) mActivity.getApplicationContext()).getCurrentDate().dateSql, dates);
                                if (activeDay > -1) selectedDateIndex = activeDay;
                            }
                            setSelectedDate(selectedDateIndex);
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            }

            // The return value goes to onPostExecute; null means no day was selected or the server
            // request returned null.
            this.bLoadSchedule = false;
            if (selectedDate.length() > 0) {
                this.bLoadSchedule = true;
                return ((App) mActivity.getApplicationContext()).getExternalServerObj().readMovieScheduleSingle(this.languageID, movieID, mySett, selectedDate, gLat, gLon);
            } else {
                return null;
            }
        }

        @Override
        protected void onPreExecute() {
            // Shows the loading panel and hides the pager and both empty views while the task
            // runs.
            if (loadingPanel != null) {
                loadingPanel.setVisibility(View.VISIBLE);
            }
            arrayCinemas = null;

            viewPager.setVisibility(View.GONE);
            emptyList.setVisibility(View.GONE);
            emptyBtnList.setVisibility(View.GONE);
        }

        @Override
        protected void onPostExecute(Object objRet) {
            // Stops if the fragment has been detached while the task ran.
            if (FragMovieSchedule.this.getActivity() == null) return;

            boolean mPageChange = this.bAddAdapters;

            //ako ima promeni broj dana
            if (dates != null) {
                // The pager keeps one page per day. Missing pages are inflated, and extra ones are
                // removed from the front: 7 pages and 5 days remove index 0 twice. Clearing and
                // setting the adapter again makes the pager rebuild its pages.
                if (dates.size() != myListViewAdapter.getCount()) {
                    if (myListViewAdapter.getCount() < dates.size()) {
                        while (myListViewAdapter.getCount() < dates.size()) {
                            View tmpView = LayoutInflater.from(mActivity).inflate(R.layout.layout_list_view, null);
                            myListViewAdapter.addView(tmpView);
                        }
                    } else {
                        while (myListViewAdapter.getCount() > dates.size()) {
                            myListViewAdapter.removeView(viewPager, 0);
                        }
                    }
                    viewPager.setAdapter(null);
                    viewPager.setAdapter(myListViewAdapter);
                    mPageChange = true;
                }
                // Moves to the selected day with skipPagerChange raised, so this move does not
                // start another load.
                if (mPageChange) {
                    if (myListViewAdapter.getCount() > 0 && selectedDateIndex < myListViewAdapter.getCount()) {
                        skipPagerChange = true;
                        viewPager.setCurrentItem(selectedDateIndex);
                        skipPagerChange = false;
                    }
                }
            }

            ((ActivityMovie) getActivity()).prepareFilter();
            ((ActivityMovie) getActivity()).setAdapterDates(dates, selectedDateIndex);

            // Runs after the activity has the new dates, so the tabs are rebuilt from the same
            // list the spinner uses.
            setFilterInfo();

            boolean bEmptyArray = true;
            try {
                // Cinemas come from the "c" array of the first response element.
                if (objRet != null) {
                    JSONArray jsonMovieArray = (JSONArray)objRet;
                    JSONObject jsonData = jsonMovieArray.getJSONObject(0);
                    if (jsonData != null) {
                        JSONArray jsonArray = jsonData.getJSONArray("c");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            ArrayList<Integer> arrayFavs = ((App) mActivity.getApplicationContext()).getDSObj().getFavoritesAsArray();
                            ArrayList<Cinema> favCinemas = new ArrayList<Cinema>();
                            ArrayList<Cinema> otherCinemas = new ArrayList<Cinema>();

                            JSONObject e;
                            Cinema cinema;
                            BigDecimal bigDecimal;

                            int cFav = 0, cOther = 0, cAll = 0;

                            int playTimeBack = R.drawable.gradient_playtime_blue;
                            int playTimeOldBack = R.drawable.gradient_playtime_old_blue;
                            int markerID = R.drawable.m_f_blue;
                            if (Utils.getTheme(mActivity) == 1) {
                                playTimeBack = R.drawable.gradient_playtime_gray;
                                playTimeOldBack = R.drawable.gradient_playtime_old_gray;
                                markerID = R.drawable.m_f_gray;
                            }

                            // An entry is skipped when it is null, when its name does not contain
                            // searchValue ignoring case, or when its "s" array is empty. The "d"
                            // value is rounded half-up to two decimals: 0.125 becomes 0.13.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                e = jsonArray.getJSONObject(i);
                                if (e == null) continue;

                                // ================ filter by search
                                String cinemaName = e.getString("cn");
                                int cinemaID = e.getInt("c");
                                if (searchValue != "" && !Utils.containsIgnoreCase(cinemaName, searchValue)) {
                                    continue;
                                }
                                // ================ filter by search end
                                int isFav = e.getInt("f");
                                String cinemaCC = e.getString("cc");

                                JSONArray playTimes = e.getJSONArray("s");
                                if (playTimes.length() > 0) {
                                    bigDecimal = new BigDecimal(e.getDouble("d"));
                                    bigDecimal = bigDecimal.setScale(2, RoundingMode.HALF_UP);

                                    cinema = new Cinema(cinemaID, cinemaName, "", cinemaCC, bigDecimal.doubleValue(), isFav == 1 ? true : false);
                                    cinema.setPlayTimes(playTimes);

                                    // The favorite flag is set from the local favorites list,
                                    // replacing the "f" value passed to the constructor.
                                    if (arrayFavs.contains(cinemaID)) {
                                        cinema.isfavorite = true;
                                        favCinemas.add(cinema);
                                    } else {
                                        cinema.isfavorite = false;
                                        otherCinemas.add(cinema);
                                    }
                                }
                            }

                            // Favorites come first. The others follow only when settings are
                            // missing, or when onlyFavCinemas is off and the switch is visible.
                            arrayCinemas = new ArrayList<>();
                            arrayCinemas.addAll(favCinemas);
                            cFav = favCinemas.size();

                            if (mySett == null || (mySett != null && !mySett.onlyFavCinemas && switchCinemas.getVisibility() == View.VISIBLE)) {
                                arrayCinemas.addAll(otherCinemas);
                                cOther = otherCinemas.size();
                            }
                            cAll = cFav + cOther;

                            bEmptyArray = cAll < 1 ? true : false;

                            // The new adapter goes only into the list on the selected day's page;
                            // the list's adapter is cleared first so it takes the new data.
                            AdapterMovieScheduleAll mAdapter = new AdapterMovieScheduleAll(mActivity, arrayCinemas, movieID, ActivityIntro.movieName, selectedDate);
                            mAdapter.setDrawables(playTimeBack, playTimeOldBack, markerID);
                            if (myListViewAdapter.getCount() > selectedDateIndex) {
                                ListView mList = myListViewAdapter.getView(selectedDateIndex).findViewById(R.id.listGuide);
                                mList.setAdapter(null);
                                mList.setAdapter(mAdapter);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                        // The pager is shown whenever the first element parses, even if its "c"
                        // array is empty.
                        viewPager.setVisibility(View.VISIBLE);
                    }

                    // Empty views appear only without a search: the clear-filter button when the
                    // activity's filter is active, otherwise the empty text.
                    if (bEmptyArray && searchValue == "") {
                        if (((ActivityMovie) getActivity()).isFilterActive()) {
                            emptyBtnList.setVisibility(View.VISIBLE);
                        } else {
                            emptyList.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // A null result shows the empty text. The dialog appears only if a schedule
                    // request was made and the activity is still open: retry starts a new task
                    // with the same state, and close ends the process with System.exit(0).
                    emptyList.setVisibility(View.VISIBLE);

                    if (bLoadSchedule && !mActivity.isFinishing()) {
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int choice) {
                                switch (choice) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        //Yes button clicked
                                        dialog.dismiss();
                                        LoadTask moc = new LoadTask(mActivity);
                                        moc.execute(new Object[]{null});
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        //No button clicked
                                        dialog.dismiss();
                                        System.exit(0);
                                        break;
                                }
                            }
                        };

                        AlertDialog.Builder dlg = new AlertDialog.Builder(mActivity);
                        dlg.setMessage(mActivity.getString(R.string.empty_or_no_internet)).setPositiveButton(mActivity.getString(R.string.btn_retry), dialogClickListener)
                                .setNegativeButton(mActivity.getString(R.string.btn_close), dialogClickListener).show();
                    }
                }

            } catch (JSONException e) {
                // On a JSON error the message is logged and bEmptyArray keeps its current value.
                Log.e("log_tag", "MovieCinemaAllLayout : " + e.toString());
            }
            // Also covers a failed parse and an empty list after filtering, so the empty text can
            // appear beside the clear-filter button.
            if (bEmptyArray) {
                emptyList.setVisibility(View.VISIBLE);
            }

            if (loadingPanel != null) {
                loadingPanel.setVisibility(View.GONE);
            }
        }
    }
}
