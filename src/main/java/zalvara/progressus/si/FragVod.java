/*
 * Shows a paged list of movies for one month picked from a row of date tabs, with a filter panel,
 * a skip-watched switch and an optional ad banner. onCreateView reads the theme colours, builds
 * the month list, wires the listeners and calls reloadData, which installs a fresh
 * PagingMoviesAdapter and sets pager back to 0. Each time the PagingListView asks for more items,
 * a VOD_AsyncTask fetches page number pager for the selected month and filter, turns the JSON into
 * Movie objects and hands them to the list. The callbacks share pager, adapter, selectedDateIndex
 * and skipTapEventExec, and a finished page is applied only if its adapter is still the current
 * one.
 */
package zalvara.progressus.si;

import android.app.Activity;
import android.content.res.Configuration;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragVod extends Fragment {
    /**
     * Assigned at the start of onCreateView; every cast to App or MainActivity below goes through
     * it, so those methods need the view to have been created first.
     */
    private Activity mActivity;

    private PagingListView listView;
    /**
     * Page size, also used as the server offset step: with pager at 2 the request starts at item
     * 24 and asks for 12 items.
     */
    private static int PAGE_ITEMS = 12;
    /**
     * Number of pages already delivered to the current adapter; reloadData and resetAdapter set it
     * to 0, and onSuccess increments it.
     */
    private int pager = 0;
    /**
     * Replaced on every reload; each VOD_AsyncTask remembers the instance it was created for and
     * compares it with this field.
     */
    private PagingMoviesAdapter adapter;
    private TextView filterType;

    private TextView emptyList;
    private RelativeLayout filterPanel;
    private SwitchCompat switchWatched;

    private AdView banner;

    /**
     * These five colours are set in onCreateView according to the theme and read only by
     * setSwitchColors.
     */
    private int colorOnTrack;
    private int colorTrackOff;
    private int colorOn;
    private int colorOff;
    private int textOff;
    private LinearLayout emptyBtnList;

    private TabHost dateTabs;
    private HorizontalScrollView dateScroll;
    /**
     * Index into dates for the month being shown; stays -1 until setSelectedDate accepts an index.
     */
    private int selectedDateIndex = -1;
    /**
     * True while code changes the current tab, so the tab-change listener does not treat that
     * change as a user tap and reload.
     */
    private boolean skipTapEventExec;
    /**
     * Passed to getVodMonths to build the list of month tabs.
     */
    private final static int PAST_MONTHS = 3;
    private ArrayList<MyDate> dates = new ArrayList<MyDate>();

    /**
     * Hides the banner first, then shows it and loads an ad only when the app cannot hide ads and
     * the screen is not in landscape. Does nothing while banner is null, which is the case
     * whenever onCreateView found that ads can be hidden.
     */
    public void setupBanner() {
        if (banner!=null)  {
            banner.setVisibility(View.GONE);

            if (!((App)((Activity)mActivity).getApplicationContext()).canHideAds() && getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                banner.setVisibility(View.VISIBLE);
                //SET CHILD STATUS
                RequestConfiguration.Builder builder = MobileAds.getRequestConfiguration().toBuilder();

                // The child-directed tag goes into the global request configuration before
                // initialization and before the ad request is built, so that request carries it.
                builder.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE);
                RequestConfiguration request = builder.build();
                MobileAds.setRequestConfiguration(request);

                // The completion callback is empty, and loadAd below runs without waiting for
                // initialization to finish.
                MobileAds.initialize(mActivity, new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                    }
                });

                AdRequest adRequest = new AdRequest.Builder().build();
                banner.loadAd(adRequest);
            }
        }
    }

    /**
     * Tints the thumb, track and text by checked state using multiply filters: checked gives
     * colorOn and colorOnTrack, unchecked gives colorOff, colorTrackOff and textOff. The colours
     * are 0 until onCreateView has set them.
     */
    public void setSwitchColors(SwitchCompat swItem) {
        swItem.getThumbDrawable().setColorFilter(swItem.isChecked() ? colorOn : colorOff, PorterDuff.Mode.MULTIPLY);
        swItem.getTrackDrawable().setColorFilter(swItem.isChecked() ? colorOnTrack : colorTrackOff, PorterDuff.Mode.MULTIPLY);
        swItem.setTextColor(swItem.isChecked() ? colorOn : (textOff));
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
    }

    /**
     * Builds dates only if it is null, and accepts an index only when it is below dates.size(); a
     * negative index is not rejected. With four months, setSelectedDate(3) selects the last one;
     * with three it leaves the selection unchanged. It does not reload the list.
     */
    public void setSelectedDate(int index) {
        if (dates == null) dates = new Utils(mActivity).getVodMonths(PAST_MONTHS,mActivity);
        if (dates!=null && index < dates.size()) selectedDateIndex = index;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must come first, because every step below reads mActivity.
        mActivity = getActivity();
        // The default text colour is dark_gray unless the theme resolves the primaryDark
        // attribute, in which case that colour is used instead.
        int defTextColor = getResources().getColor(R.color.dark_gray);
        TypedValue typedValue = new TypedValue();
        if (mActivity.getTheme().resolveAttribute(R.attr.primaryDark, typedValue, true)) defTextColor = typedValue.data;
        // The two branches differ only in the checked track colour: theme 1 uses the default text
        // colour, and other themes use cinema_light.
        if (Utils.getTheme(mActivity) == 1) {
            colorOn = getResources().getColor(R.color.white);
            colorOff = defTextColor;
            colorOnTrack = defTextColor;
            colorTrackOff = getResources().getColor(R.color.white);
            textOff = defTextColor;
        } else {
            colorOn = getResources().getColor(R.color.white);
            colorOff = defTextColor;
            colorOnTrack = getResources().getColor(R.color.cinema_light);
            colorTrackOff = getResources().getColor(R.color.white);
            textOff = defTextColor;
        }

        // The month list is rebuilt each time the view is created.
        dates = new Utils(mActivity).getVodMonths(PAST_MONTHS, mActivity);
        final View v = inflater.inflate(R.layout.fragment_vod_list, container, false);

        listView = (PagingListView) v.findViewById(R.id.listGuide);
        dateTabs = (TabHost)v.findViewById(R.id.tabDates);
        dateScroll = (HorizontalScrollView)v.findViewById(R.id.dateScroll);
        emptyList = (TextView)v.findViewById(R.id.emptyList);
        emptyBtnList = (LinearLayout)v.findViewById(R.id.emptyButton);
        // Clears every filter for the current language (only-new off, skip-watched off, no genres,
        // IMDb rating 0), resets the MainActivity genre spinner and filter, and then reloads the
        // list.
        emptyBtnList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((App) ((Activity)mActivity).getApplicationContext()).getDSObj().setMyOnlyNewVOD(((App) ((Activity) mActivity).getApplicationContext()).getLanguageID(), false);
                ((App) ((Activity)mActivity).getApplicationContext()).getDSObj().setMySkipWatched(((App) ((Activity) mActivity).getApplicationContext()).getLanguageID(), false);
                ((App) ((Activity)mActivity).getApplicationContext()).getDSObj().setMyGenres(((App) ((Activity) mActivity).getApplicationContext()).getLanguageID(), "","0");
                ((App) ((Activity)mActivity).getApplicationContext()).getDSObj().setMyImdbRating(((App) ((Activity) mActivity).getApplicationContext()).getLanguageID(), 0);
                ((MainActivity)mActivity).spinnerG = null;
                ((MainActivity)mActivity).prepareFilter(10, null,-1);
                reloadData();
            }
        });
        filterPanel = (RelativeLayout)v.findViewById(R.id.topGuidePanel);
        // Tapping the filter panel opens the right drawer, where the filters are edited.
        filterPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).openRightDrawer(true);
            }
        });

        switchWatched = (SwitchCompat) v.findViewById(R.id.qWatched);
        // When the user toggles the switch, it recolours itself, saves the skip-watched setting
        // for the current language and reloads. Setting the checked state from code changes none
        // of these.
        switchWatched.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // only react to changes made by the user
                if (buttonView.isPressed()) {
                    setSwitchColors(switchWatched);
                    ((App) ((Activity)mActivity).getApplicationContext()).getDSObj().setMySkipWatched(((App) ((Activity) mActivity).getApplicationContext()).getLanguageID(), isChecked);
                    reloadData();
                }
            }
        });

        // The banner view is looked up only in this branch, so when ads can be hidden, banner
        // stays null.
        if (!((App)((Activity)mActivity).getApplicationContext()).canHideAds()) {
            //Admob
            banner = (AdView) v.findViewById(R.id.adView);

            //SET CHILD STATUS
            RequestConfiguration.Builder builder = MobileAds.getRequestConfiguration().toBuilder();

            builder.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE);
            RequestConfiguration request = builder.build();
            MobileAds.setRequestConfiguration(request);

            MobileAds.initialize(mActivity, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });

            AdRequest adRequest = new AdRequest.Builder().build();
            banner.loadAd(adRequest);
        }

        filterType = (TextView)v.findViewById(R.id.filterOther);

        reloadData();

        listView.setPagingableListener(new PagingListView.Pagingable() {
            @Override
            public void onLoadMoreItems() {
                // Stops paging after 20 pages (240 items requested); onFinishLoading(false, null)
                // tells the list that no more items are coming.
                if(pager < 20) {
                    new VOD_AsyncTask().execute();

                } else {
                    listView.onFinishLoading(false, null);
                }
            }
        });

        // Stays true while the tabs are built and the start tab is chosen; the change listener is
        // attached only after it is cleared.
        skipTapEventExec = true;
        dateTabs.setup();
        for (int i = 0; i < dates.size(); i++) {
            MyDate d = dates.get(i);

            // The tag is the tab's index as text, and every tab shares the content view tab1, so
            // only the indicator label differs from tab to tab.
            TabHost.TabSpec ts = dateTabs.newTabSpec("" + i);
            ts.setContent(R.id.tab1);
            ts.setIndicator(d.name);
            dateTabs.addTab(ts);
        }

        // Tab backgrounds are blue, or gray under theme 1; every title is drawn in white and
        // centred.
        int tabBackgroundTheme = R.drawable.tab_background_blue;
        if (Utils.getTheme(mActivity) == 1) tabBackgroundTheme = R.drawable.tab_background_gray;
        for(int i=0;i< dateTabs.getTabWidget().getChildCount();i++) {
            dateTabs.getTabWidget().getChildTabViewAt(i).setBackgroundResource(tabBackgroundTheme); // set background
            TextView tv = (TextView) dateTabs.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
            tv.setTextColor(getResources().getColor(R.color.white));
            tv.setGravity(Gravity.CENTER);
        }
        // Starts on index 3, the fourth month, when dates has at least four entries; otherwise
        // selectedDateIndex stays -1.
        setSelectedDate(3);
        centerTabItem(selectedDateIndex);
        skipTapEventExec = false;
        dateTabs.setOnTabChangedListener(new TabHost.OnTabChangeListener(){
            @Override
            public void onTabChanged(String tabId) {
                // A tab tapped by the user becomes the selected month and restarts the list from
                // page 0; changes made from code are skipped through the flag.
                if (!skipTapEventExec) {
                    int pos = dateTabs.getCurrentTab();
                    setSelectedDate(pos);
                    reloadData();
                }
            }});
        // The empty-state views start hidden; onSuccess shows one of them when a page comes back
        // empty.
        dateTabs.setVisibility(View.VISIBLE);
        emptyList.setVisibility(View.GONE);
        emptyBtnList.setVisibility(View.GONE);
        return v;
    }

    /**
     * Selects the tab with the listener muted, then scrolls the strip so the tab's centre lines up
     * with the screen centre. For example, a tab at left 600 and width 200 on a 1080-wide screen
     * gives 600 + 100 - 540 = 160. A negative result is clamped to 0, and any exception, such as
     * no child at that position, is only logged.
     */
    public void centerTabItem(final int position) {
        final TabWidget tabWidget = dateTabs.getTabWidget();

        if (tabWidget!=null && tabWidget.getTabCount()>0) {
            skipTapEventExec = true;
            dateTabs.setCurrentTab(position);
            skipTapEventExec = false;
            // Posting the scroll defers it until the queued layout has run, so getLeft and
            // getWidth return laid-out sizes.
            tabWidget.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            try {
                                int screenWidth = ((Activity) mActivity).getWindowManager().getDefaultDisplay().getWidth();
                                int scrollPos = tabWidget.getChildAt(position).getLeft() + (tabWidget.getChildAt(position).getWidth() / 2) - (screenWidth / 2);
                                if (scrollPos < 0) scrollPos = 0;
                                dateScroll.scrollTo(scrollPos, 0);
                            } catch (Exception e) {
                                Log.e("log_tag", "centerTabItem : " + e.toString());
                            }
                        }
                    }
            );

        }
    }

    /**
     * Each item is one 5.3th of the screen width in portrait, or one 12.3th in landscape, and 1.39
     * times as tall. On a 1080-wide portrait screen that gives 203 by 282.
     */
    public void resetAdapter() {
        pager = 0;

        int iW = (int)(((Activity)mActivity).getWindowManager().getDefaultDisplay().getWidth() / 5.3);
        if (((Activity)mActivity).getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            iW = (int)(((Activity)mActivity).getWindowManager().getDefaultDisplay().getWidth() / 12.3);
        }
        int iH = (int)(iW*1.39);

        adapter = new PagingMoviesAdapter();
        adapter.setData(mActivity,iW, iH,false, ((App)((Activity)mActivity).getApplicationContext()).getWatched());
        // A footer is present when setAdapter runs and is removed right after; a ListView that has
        // footers at setAdapter time wraps its adapter in a HeaderViewListAdapter.
        View footerView = View.inflate(mActivity, R.layout.list_item, null);
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);
        listView.removeFooterView(footerView);
        // Marks the new list as able to load more, so paging can ask for the first page.
        listView.setHasMoreItems(true);
    }

    /**
     * Recolours the switch to match its current checked state without changing that state, and
     * shows MainActivity's filter text for type 10 only while the fragment is attached.
     */
    public void setFilterInfo() {
        filterType.setText("");

        setSwitchColors(switchWatched);

        if (getActivity() != null) {
            filterType.setText(((MainActivity) getActivity()).getFilterText(10));
        }
    }

    /**
     * filterPanel is null until onCreateView has run, so calls made earlier do nothing.
     */
    public void setVisibilityFilter(int visibility) {
        if (filterPanel!=null) {
            filterPanel.setVisibility(visibility);
        }
    }

    /**
     * Because resetAdapter installs a new adapter, any page still loading for the old list is
     * discarded when it completes.
     */
    public void reloadData() {
        pager = 0;
        resetAdapter();
    }

    /**
     * Loads one page: the constructor clears the empty-state views and captures the language and
     * settings, call fetches and parses the page, and onSuccess feeds it to the list.
     */
    private class VOD_AsyncTask extends SafeAsyncTask<List<Object>> {
        private  int langID;
        private MySettings mySett;
        // The list this page is for; a month or filter change installs another one.
        private final PagingMoviesAdapter forAdapter = adapter;
        public VOD_AsyncTask() {
            emptyList.setVisibility(View.GONE);
            emptyBtnList.setVisibility(View.GONE);

            // The settings are captured when the task is created, so one page uses one consistent
            // set even if the filters change while it loads.
            langID =((App)((Activity)mActivity).getApplicationContext()).getLanguageID();
            mySett= ((App) ((Activity)mActivity).getApplicationContext()).getMySettings(langID);
        }

        @Override
        public List<Object> call() throws Exception {
            List<Object> movies = new ArrayList<Object>();
            ArrayList<Integer> vodW=null;
            // The watched list is fetched only when skipping is on, and the contains check below
            // is guarded by the same flag.
            if (mySett.skipWatched) vodW = ((App)((Activity)mActivity).getApplicationContext()).getDSObj().getWatchedAsArray();

            // Reads selectedDateIndex when call runs, not when the task was created; the month's
            // date and dateTmp go into the filter string.
            String date = dates.get(selectedDateIndex).date;
            String dateTmp = dates.get(selectedDateIndex).dateTmp;

            //FILTER
            String items = Utils.getVodFilter(((App)mActivity.getApplicationContext()).getDSObj(),date,dateTmp);

            //GetString Data
            JSONArray jsonArray = ((App)mActivity.getApplicationContext()).getExternalServerObj().readListVOD(langID,items, mySett, pager * PAGE_ITEMS, PAGE_ITEMS);

            // A null array yields an empty list, which onSuccess turns into the end of paging and
            // the empty-state view.
            if (jsonArray!=null) {
                // Server dates in yyyy-MM-dd form are reformatted as day.month. with no leading
                // zeros and no year.
                SimpleDateFormat format = new SimpleDateFormat("d.M.");
                SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd");

                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject object = jsonArray.getJSONObject(i);
                        Boolean hasName = object.has("mN");
                        // A name that is missing or JSON null becomes the empty string, while mID
                        // and g are required; if either is missing, JSONException skips that item
                        // and logs it.
                        String name = hasName && object.get("mN") != JSONObject.NULL ? object.getString("mN") : "";

                        //skip already watched movies
                        if (mySett.skipWatched && vodW.contains(object.getInt("mID"))) continue;

                        // Items whose mID is in the watched list have already been skipped above,
                        // so a page can hold fewer than PAGE_ITEMS movies.
                        Movie m = new Movie(object.getInt("mID"), name, object.getString("g"), "", null, false, false, false);

                        //check if image available
                        Boolean isImageAvailable = false;
                        // Each optional numeric flag counts as set only when the key exists, is
                        // not JSON null and is greater than 0.
                        if (object.has("i") && object.get("i") != JSONObject.NULL && object.getInt("i")>0) isImageAvailable = true;
                        m.hasLocalImage(isImageAvailable);
                        m.isNewThisWeek(object.has("wN") && object.get("wN") != JSONObject.NULL && object.getInt("wN") > 0);

                        m.hasImage(object.has("hI") && object.get("hI") != JSONObject.NULL ? object.getInt("hI") : 0);

                        // The year is set only when it is positive; otherwise publishYear keeps
                        // whatever Movie gives it.
                        if (object.has("y") && object.get("y") != JSONObject.NULL && object.getInt("y") > 0)
                            m.publishYear = object.getInt("y");
                        if (object.has("r") && object.get("r") != JSONObject.NULL) m.setRating(object.getString("r"));
                        m.setFavorite(((App) ((Activity)mActivity).getApplicationContext()).getDSObj().isMovieInFavorite(m.movieID));

                        //Check available vod types
                        int[] vodTypes = new int[4];

                        // Slot 0 of vodTypes is never set and stays 0; slots 1 to 3 become 1 when
                        // v1 to v3 are positive.
                        vodTypes[1] = 0;
                        if (object.has("v1") && object.get("v1") != JSONObject.NULL && object.getInt("v1")>0) vodTypes[1] = 1;

                        vodTypes[2] = 0;
                        if (object.has("v2") && object.get("v2") != JSONObject.NULL && object.getInt("v2")>0) vodTypes[2] = 1;

                        vodTypes[3] = 0;
                        if (object.has("v3") && object.get("v3") != JSONObject.NULL && object.getInt("v3")>0) vodTypes[3] = 1;

                        m.setVodTypes(vodTypes);

                        // A missing or unparsable fd leaves sPlayDate empty instead of dropping
                        // the movie.
                        try {
                            String dateText = object.getString("fd");
                            Date parsedDate = d.parse(dateText);
                            Long dateLong = parsedDate.getTime();
                            m.sPlayDate = format.format(dateLong);
                        } catch (Exception ex) {
                            m.sPlayDate = "";
                        }

                        movies.add(m);
                    }

                    catch(JSONException  e) {
                        Log.e("log_tag", "Error creating movie object " + e.toString());
                    }
                }
                // Pages after the first are held back 100 ms before they are returned.
                if (pager > 0) {
                    Thread.sleep(100);
                }
            }
            return movies;
        }
        @Override
        protected void onSuccess(List<Object> m) throws Exception {
            super.onSuccess(m);
            // A page asked for a list that has since been replaced is dropped.
            if (forAdapter != adapter) return;
            // The first page of each list also centres the selected tab, rebuilds MainActivity's
            // filter from the captured settings and refreshes the filter text.
            pager++;

            if (pager==1) {
                if (selectedDateIndex > -1 && dateTabs != null)
                    centerTabItem(selectedDateIndex);
                ((MainActivity) getActivity()).prepareFilter(10, mySett,-1);
                setFilterInfo();
            }

            // A page shorter than PAGE_ITEMS ends paging; a full page allows another request. For
            // example, 7 movies give onFinishLoading(false, m), and 12 give true.
            if (m!=null && m.size()>=1) {
                if (m.size()<PAGE_ITEMS) {
                    listView.onFinishLoading(false, m);
                }
                else listView.onFinishLoading(true, m);
            } else {
                // An empty page ends paging. If a filter is active, the clear-filters button is
                // shown; otherwise the plain empty message is shown.
                listView.onFinishLoading(false, null);

                //show list is empty
                if (((MainActivity)getActivity()).isFilterActive()) {
                    emptyBtnList.setVisibility(View.VISIBLE);
                } else emptyList.setVisibility(View.VISIBLE);
            }
        }
    }
}
