/*
 * Shows a cinema search screen with a text field, a search button, two filter switches kept in
 * shared preferences, and a list that pages in results from the app's server object as the user
 * scrolls. A search press or a switch change goes through reloadSearch, which resets the page and
 * the query and starts loader 0. The static CinemaListLoader runs loadSearch on a background
 * thread, and onLoadFinished either builds a new adapter or appends to the one it has. Paging,
 * query and error flags live in static fields shared by the fragment and the loader, so loadSearch
 * reads whatever the fragment last set. The views and preferences set up in onCreateView must
 * exist before any load runs.
 */
package zalvara.progressus.si;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the callback for its own loader with id 0; every search and every page load goes through
 * that one id.
 */
public class FragSearchCinemas extends Fragment implements LoaderManager.LoaderCallbacks<ArrayList<Cinema>> {

    /**
     * A configuration change resets the screen to an empty field and the first page instead of
     * keeping the typed text.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        restartSearch();
    }

    /**
     * Any exception thrown by these steps is swallowed, and the screen is left as it was.
     */
    public void restartSearch() {
        try {
            // initLoader reuses a loader that already exists for id 0; firstInstance makes the
            // next result rebuild the adapter, from the first page of the last search.
            firstInstance = true;
            currentPage = 0;
            mLoaderManager = getLoaderManager();
            mLoaderManager.initLoader(0, null, this);
            searchText.getText().clear();
            emptyResult.setVisibility(View.GONE);
            searchText.requestFocus();
        } catch (Exception ex) {
        }
    }

    /**
     * Starts a fresh search from the field's current text with % removed. With an adapter in
     * place, the list is emptied and the loader restarted, so onCreateLoader makes a new loader
     * that forces a load. Before the first result arrives there is no adapter, so the loader is
     * only initialised and the first result builds one.
     */
    public void reloadSearch() {
        currentPage = 0;
        searchQuery = searchText.getText().toString().trim().replace("%", "");
        bFirstLoad = true;
        fetchedAll = false;
        if (adapter != null) {
            adapter.clearCinemas();
            adapter.notifyDataSetChanged();
            mLoaderManager.restartLoader(0, null, this);
        } else {
            firstInstance = true;
            mLoaderManager = getLoaderManager();
            mLoaderManager.initLoader(0, null, this);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Set while the next loaded result should replace the list with a new adapter rather than be
     * appended to it.
     */
    boolean firstInstance = true;

    AdapterCinemas adapter;

    private View rootView;
    LoaderManager mLoaderManager;

    private ListView listView;

    private TextView emptyResult;
    private static EditText searchText;

    private static Activity mActivity;
    private static SharedPreferences cookieCommon;
    private SwitchCompat searchFilter;
    private SwitchCompat searchFilterLoc;
    private int textOff;
    private int colorTrackOff;
    private int colorOnTrack;
    private int colorOff;
    private int colorOn;

    /**
     * Set when a page returns fewer rows than visibleThreshold or the page cap is passed; the
     * scroll listener asks for no more pages while it is true, until reloadSearch clears it.
     */
    private static boolean fetchedAll;

    /**
     * Set by loadSearch when the response can't be read; onLoadFinished then shows the retry
     * dialog instead of rows.
     */
    static boolean internetError;
    private static int languageID;
    /**
     * True from the start of a background fetch until onLoadFinished handles a successful result.
     * It keeps the scroll listener from starting a second page load, and onLoadFinished ignores
     * results that arrive while it is false.
     */
    private static boolean loading;
    private static int maxPages = 50;
    /**
     * Number of pages already loaded for the current query; each new search resets it to 0.
     */
    private static int currentPage;
    // The text of the last search pressed; later pages keep to it while the field is edited.
    private static String searchQuery = "";
    /**
     * Page size: the rows requested per load, and the count below which loadSearch treats the
     * results as complete.
     */
    private static int visibleThreshold = 10;
    /**
     * Lets the next onStartLoading force a fetch. It is cleared there, so a later start of the
     * same loader fetches nothing.
     */
    private static boolean allowReload;

    static RelativeLayout loadingPanel;

    /**
     * Static, so it holds no fragment reference; it reads the query, language and page through the
     * fragment's static fields.
     */
    public static class CinemaListLoader extends AsyncTaskLoader<ArrayList<Cinema>> {

        ArrayList<Cinema> mCinemas;

        public CinemaListLoader(Context context) {
            super(context);
        }

        @Override
        public ArrayList<Cinema> loadInBackground() {
            // Marked here as well, since a search started by reloadSearch doesn't set it and
            // onLoadFinished ignores results while it is false.
            loading = true;
            String queryString = searchQuery;
            ArrayList<Cinema> restData = loadSearch(languageID, queryString);
            // The page advances only after the fetch, so the offset sent is pages already loaded
            // times visibleThreshold, e.g. page 2 asks for rows 20 to 29. A load cancelled by a
            // new search leaves the page that the new search reset.
            if (!isLoadInBackgroundCanceled()) currentPage = currentPage + 1;
            return restData;
        }

        @Override
        protected void onStartLoading() {
            if (loadingPanel != null) {
                loadingPanel.setVisibility(View.VISIBLE);
            }
            // Only a start that follows onCreateLoader or a scroll request fetches; any other
            // start just shows the loading panel.
            if (allowReload) {
                if (mCinemas != null) {
                    deliverResult(mCinemas);
                }

                if (takeContentChanged() || mCinemas == null) {
                    forceLoad();
                }
            }
            allowReload = false;

        }

        @Override
        protected void onStopLoading() {
            // Stopping the loader, as when the fragment stops, cancels a running fetch; that
            // result then goes to onCanceled instead of onLoadFinished.
            cancelLoad();
        }

        @Override
        public void onCanceled(ArrayList<Cinema> cinemas) {
            super.onCanceled(cinemas);

            onReleaseResources(cinemas);
        }

        @Override
        protected void onReset() {
            super.onReset();

            // Reset also cancels any running fetch before dropping the kept list.
            onStopLoading();

            if (mCinemas != null) {
                onReleaseResources(mCinemas);
                mCinemas = null;
            }
        }

        protected void onReleaseResources(ArrayList<Cinema> cinemas) {
            //nothing to do.
        }

    }

    /**
     * Reads the theme and preferences and wires the search button, the two filter switches, row
     * clicks and scroll paging. It also fills the static activity, language and preference fields
     * that loadSearch depends on.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.mActivity = getActivity();
        TypedValue typedValue = new TypedValue();
        // Falls back to dark_gray when the theme has no primaryDark attribute. Only the on-track
        // color differs between theme 1 and the other themes.
        int primDark = getResources().getColor(R.color.dark_gray);

        Resources.Theme theme = this.mActivity.getTheme();
        if (theme.resolveAttribute(R.attr.primaryDark, typedValue, true)) {
            primDark = typedValue.data;
        }
        if (Utils.getTheme(mActivity) != 1) {
            this.colorOn = getResources().getColor(R.color.white);
            this.colorOff = primDark;

            this.colorOnTrack = getResources().getColor(R.color.cinema_light);
            this.colorTrackOff = getResources().getColor(R.color.white);
            this.textOff = primDark;
        } else {
            this.colorOn = getResources().getColor(R.color.white);
            this.colorOff = primDark;
            this.colorOnTrack = primDark;
            this.colorTrackOff = getResources().getColor(R.color.white);
            this.textOff = primDark;
        }
        this.cookieCommon = ((App) this.mActivity.getApplicationContext()).getCookieCommon();

        this.languageID = ((App) this.mActivity.getApplicationContext()).getLanguageID();
        rootView = inflater.inflate(R.layout.search_cinema, container, false);
        searchText = rootView.findViewById(R.id.mySearch);
        Button but = rootView.findViewById(R.id.searchCinema);
        but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String queryString = searchText.getText().toString().trim();
                // A query shorter than two characters after trimming only shows a toast and leaves
                // the current list in place.
                if (queryString.length() >= 2) {
                    reloadSearch();
                } else {
                    Toast.makeText(mActivity, mActivity.getString(R.string.search_to_short), Toast.LENGTH_SHORT).show();
                }
            }
        });

        String sLoc = "";
        MySettings mySett = ((App) this.mActivity.getApplicationContext()).getMySettings(this.languageID);

        if (mySett != null) {
            // For example, a setting named Center with distance 15 gives the switch text
            // "Center(+15km)  "; without settings the switch has no text.
            sLoc = mySett.name + "(+" + mySett.distance + "km)  ";
        }
        searchFilterLoc = rootView.findViewById(R.id.cbFilterLoc);
        if (this.cookieCommon != null) {
            // When nothing is stored, the location filter defaults to on. Without preferences,
            // both switches keep their layout state and colors.
            searchFilterLoc.setChecked(this.cookieCommon.getInt("filterSearchCinemaLoc", 1) == 1 ? true : false);
            setSwitchColors(searchFilterLoc);
        }

        searchFilterLoc.setText(sLoc);

        searchFilter = rootView.findViewById(R.id.cbFilter);
        if (this.cookieCommon != null) {
            searchFilter.setChecked(this.cookieCommon.getInt("filterSearchCinema", 0) == 1 ? true : false);
            setSwitchColors(searchFilter);
        }

        searchFilterLoc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isPressed limits this to a user's touch, so setChecked from code neither writes
                // the preference nor reloads.
                if (buttonView.isPressed()) {
                    setSwitchColors(searchFilterLoc);
                    if (cookieCommon != null) {
                        SharedPreferences.Editor editor = cookieCommon.edit();
                        int distanceFlag = 0;
                        if (isChecked) {
                            distanceFlag = 1;
                        }
                        editor.putInt("filterSearchCinemaLoc", distanceFlag);
                        // commit writes synchronously, so the loadSearch started just below reads
                        // the new flag.
                        editor.commit();
                    }
                    String searchQueryString = searchText.getText().toString().trim().replace("%", "");
                    // The list reloads only if the field holds a searchable text; otherwise the
                    // flag is just stored for the next search.
                    if (searchQueryString.length() >= 2) {
                        reloadSearch();
                    }
                }
            }
        });

        searchFilter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same steps as the location switch, applied to the filterSearchCinema flag.
                if (buttonView.isPressed()) {
                    setSwitchColors(searchFilter);
                    if (cookieCommon != null) {
                        SharedPreferences.Editor editor = cookieCommon.edit();
                        int distanceFlag = 0;
                        if (isChecked) {
                            distanceFlag = 1;
                        }
                        editor.putInt("filterSearchCinema", distanceFlag);
                        editor.commit();
                    }
                    String searchQueryString = searchText.getText().toString().trim().replace("%", "");
                    if (searchQueryString.length() >= 2) {
                        reloadSearch();
                    }
                }
            }
        });

        emptyResult = rootView.findViewById(R.id.noSearchResult);
        emptyResult.setVisibility(View.GONE);
        listView = (ListView) rootView.findViewById(R.id.listView);
        loadingPanel = (RelativeLayout) rootView.findViewById(R.id.loadingPanel);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the row tag carries the cinema ID
                int actCinemaID = view.getTag().hashCode();
                // Only a positive ID opens the cinema screen, and the ID travels through the
                // static ActivityIntro.actCinemaID rather than through the intent.
                if (actCinemaID > 0) {
                    Intent intent = new Intent(mActivity, ActivityCinema.class);
                    ActivityIntro.actCinemaID = actCinemaID;
                    startActivity(intent);
                }
            }
        }
        );
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // fetch the next page once the end of the list is visible
                if (mLoaderManager != null) {
                    // Fires when the last row is on screen, e.g. 20 rows with 6 visible from row
                    // 14 gives 14 + 6 == 20. The check visibleItemCount > 0 keeps an empty list (0
                    // + 0 == 0) from firing.
                    if (!fetchedAll && !loading && (visibleItemCount > 0)
                            && ((firstVisibleItem + visibleItemCount) == totalItemCount)) {
                        // The request that sets fetchedAll still runs, so with maxPages 50 one more
                        // page is loaded once currentPage reaches 51, at most 52 pages of 10 rows.
                        if (currentPage > maxPages) {
                            fetchedAll = true;
                        }
                        allowReload = true;
                        loading = true;
                        // restartLoader builds a new loader through onCreateLoader. firstInstance
                        // stays false, so the new page is appended.
                        mLoaderManager.restartLoader(0, null, FragSearchCinemas.this);
                    }
                }
            }
        });
        return rootView;
    }

    public void setSwitchColors(SwitchCompat mySwitch) {
        // Multiply tints the drawables. A checked switch uses colorOn on the thumb and
        // colorOnTrack on the track; an unchecked one uses colorOff and colorTrackOff. The text
        // follows colorOn or textOff.
        mySwitch.getThumbDrawable().setColorFilter(mySwitch.isChecked() ? this.colorOn : this.colorOff, PorterDuff.Mode.MULTIPLY);
        mySwitch.getTrackDrawable().setColorFilter(mySwitch.isChecked() ? this.colorOnTrack : this.colorTrackOff, PorterDuff.Mode.MULTIPLY);
        mySwitch.setTextColor(mySwitch.isChecked() ? this.colorOn : this.textOff);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    static boolean bFirstLoad = true;

    /**
     * Runs on the loader's thread and fetches one page for the stored filters from the server
     * object, starting at currentPage times visibleThreshold. Returns the parsed cinemas, or null
     * with internetError set when the response has no readable cinemas array. A null response
     * fails at the first getJSONObject and also lands in the catch.
     */
    private static ArrayList<Cinema> loadSearch(int languageID, String queryString) {

        internetError = false;
        ArrayList<Cinema> cinemas = new ArrayList<Cinema>();
        queryString = queryString.replace("%", "");
        // Without preferences, both filters are sent as 1.
        int distanceFlag = 1;
        int cinemaFlag = 1;
        if (cookieCommon != null) {
            distanceFlag = cookieCommon.getInt("filterSearchCinemaLoc", 1);
            cinemaFlag = cookieCommon.getInt("filterSearchCinema", 0);
        }
        mysqlData phpData = ((App) mActivity.getApplicationContext()).getExternalServerObj();
        MySettings mySett = ((App) mActivity.getApplicationContext()).getMySettings(languageID);
        JSONArray jArray = phpData.readSearchCinemas(languageID, queryString, distanceFlag, cinemaFlag, mySett, (currentPage * visibleThreshold), visibleThreshold);
        try {
            JSONObject json_data = jArray.getJSONObject(0);
            jArray = json_data.getJSONArray("cinemas");
            if (jArray != null) {

                // A short page means the server has no more rows, e.g. 7 rows with a page size of
                // 10. A page of exactly 10 leaves one more request, which comes back empty.
                if (jArray.length() < visibleThreshold) {
                    fetchedAll = true;
                }

                Cinema cinema;
                Double distance = 0.0;
                int count = jArray.length();
                ArrayList<Integer> favCinema_array = ((App) mActivity.getApplicationContext()).getDSObj().getFavoritesAsArray();
                for (int i = 0; i < count; i++) {
                    json_data = jArray.getJSONObject(i);
                    // Distance is read only with the location filter on; otherwise every cinema
                    // keeps 0.0. Rounding goes half up to two places, so 3.456 becomes 3.46.
                    if (distanceFlag == 1) {
                        distance = json_data.getDouble("d");

                        BigDecimal bd = new BigDecimal(distance);
                        bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
                        distance = bd.doubleValue();
                    }
                    cinema = new Cinema(json_data.getInt("i"), json_data.getString("n"),
                            json_data.getString("s"), json_data.getString("ci"), distance, favCinema_array.contains(json_data.getInt("i")));

                    if (json_data.getInt("o") > 0) {
                        String openTime = "";
                        String closeTime = "";

                        // getString returns a JSON null as the text null, so that text stands for
                        // a missing time and the empty string is kept.
                        String chkStr = "null";
                        if ((json_data.getString("of")).equals(chkStr) == false) {
                            openTime = json_data.getString("of");
                        }
                        if ((json_data.getString("ot")).equals(chkStr) == false) {
                            closeTime = json_data.getString("ot");
                        }

                        cinema.setOpenAir(openTime, closeTime);
                    }
                    cinema.hasSchedule = false;
                    // A missing or null hS leaves hasSchedule false; only a positive value sets
                    // it.
                    if (!json_data.has("hS")
                            || (json_data.has("hS") && json_data.get("hS") == JSONObject.NULL)) {
                    } else {
                        if (json_data.getInt("hS") > 0) {
                            cinema.hasSchedule = true;
                        }
                    }
                    cinemas.add(cinema);
                }
                favCinema_array.clear();
            } else {
                internetError = true;
                return null;
            }
        } catch (Exception e) {
            Log.e("log_tag", "Error converting result " + e.toString());
            internetError = true;
            return null;
        }

        return cinemas;
    }

    /**
     * Each new loader allows one forced fetch in onStartLoading.
     */
    @Override
    public Loader<ArrayList<Cinema>> onCreateLoader(int id, Bundle args) {
        allowReload = true;
        return new CinemaListLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<Cinema>> loader, ArrayList<Cinema> restData) {
        // Results that arrive while loading is false are dropped, but the loading panel is still
        // hidden below.
        if (loading) {
            if (!internetError) {
                bFirstLoad = false;
                if (firstInstance) {

                    MySettings mySett = null;
                    int displayType = 1;
                    // With the location filter on, the adapter gets the settings and display type
                    // 0; otherwise it gets null settings and type 1.
                    if (searchFilterLoc.isChecked()) {
                        mySett = ((App) mActivity.getApplicationContext()).getMySettings(languageID);
                        displayType = 0;
                    }
                    adapter = new AdapterCinemas(mActivity, restData, mySett, displayType);
                    listView.setAdapter(adapter);
                    firstInstance = false;
                } else if ((restData != null) && (restData.size() > 0)) {
                    adapter.addCinemas(restData);
                    adapter.notifyDataSetChanged();
                }

                // Decided by this result alone: a null or empty page shows the no-result text, and
                // a page with rows hides it.
                if ((adapter == null) || (restData == null) || (restData.size() <= 0)) {
                    emptyResult.setVisibility(View.VISIBLE);
                } else {
                    emptyResult.setVisibility(View.GONE);
                }
                loading = false;
            } else if (!mActivity.isFinishing()) {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The positive button dismisses the dialog; the negative one also ends the
                        // process through System.exit.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                dialog.dismiss();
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
        // Hidden after every result, whether it was accepted or not.
        if (loadingPanel != null) {
            loadingPanel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<Cinema>> loader) {
    }

}
