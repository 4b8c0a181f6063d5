/*
 * Shows one cinema's schedule. The outer activity owns the toolbar, the favourite and reset
 * buttons, the two drawers and the filter controls in the right drawer, while the nested fragment
 * loads and pages through the days. LoadTask takes the cinema JSON from the app's in-memory cache
 * or from the server, builds the date list and the per-day movie lists, and then calls back into
 * the activity's prepareFilter, setFilterButton and setAdapterDates. Most filter controls save a
 * setting through the database helper, drop the cached JSON with setCinemaData(id, null) and ask
 * the fragment to reload. The current cinema id is kept in ActivityIntro.actCinemaID and the
 * parsed Cinema in the activity's cinema field, which LoadTask clears when it is constructed and
 * fills again only when parsing succeeds. The date spinner, the tab strip and the view pager are
 * kept on the same index, and index 0 stands for all days.
 */
package zalvara.progressus.si;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.edmodo.rangebar.RangeBar;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCinema extends AppCompatActivity {
    /**
     * True from the end of onResume until onPause; nothing in this class reads it.
     */
    protected boolean mActive = false;
    private Toolbar toolbar;
    private FragCinema cinemaFrag;
    /**
     * Static, so these views are shared across instances; prepareFilter looks up every
     * right-drawer filter widget inside rightNavigationView.
     */
    public static NavigationView leftNavigationView, rightNavigationView;
    DrawerLayout drawer;
    private Spinner spinnerDates;
    private MultiSelectionSpinner spinnerG;
    private Spinner spinnerT, spinnerImdb;
    private RelativeLayout filterTimeInfo;
    private ArrayList<Genre> genres;
    private ArrayList<Genre> movieType, imdbList;
    FloatingActionButton resetFilter, cinemaFavorites;
    /**
     * Spinners fire onItemSelected for programmatic selections and adapter changes too, so each
     * flag is set in that spinner's onTouch and cleared after its selection callback; only a
     * callback that follows a touch saves a setting or reloads.
     */
    private boolean spinnerDatesTouched=false, spinnerTypeTouched=false, spinnerGenresTouched=false, spinnerImdbTouched=false;
    /**
     * Recomputed by prepareFilter from the saved settings; LoadTask reads it through
     * isFilterActive() to choose between the clear-filter button and the plain empty message.
     */
    private boolean isFilterActive = false;
    /**
     * Static menu items, assigned in onCreateOptionsMenu and shown or hidden by the search view's
     * attach and detach callbacks; whatsApp stays null when its package is not installed.
     */
    static MenuItem favCinemas, searchMenuItem, reportError, cinemaInfo, whatsApp;
    /**
     * Set while the search view is open or holds text, cleared when it is detached.
     */
    static boolean isSearchActive;
    /**
     * Parsed cinema of the current load; it is null while a LoadTask is running or after a failed
     * load, and prepareFilter, the info screen and the share action all read it.
     */
    public Cinema cinema;
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after setContentView has built the view tree, so the font walk over the decor view
        // reaches every inflated view.
        FontUtils.setRobotoFont(this, getWindow().getDecorView());
    }
    @Override
    public void onBackPressed() {
        // Back closes the left drawer first, then the right drawer, and only with both closed
        // leaves the activity.
        if(drawer.isDrawerOpen(Gravity.START)){
            drawer.closeDrawer(Gravity.START);
        }else{
            if(drawer.isDrawerOpen(Gravity.END)) drawer.closeDrawer(Gravity.END);
            else super.onBackPressed();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        mActive = false;
    }
    /**
     * Called by the fragment's filter panel with true; false closes the right drawer instead.
     */
    public void openRightDrawer(boolean openPurchase){
        // open or close right navigation
        if(openPurchase) drawer.openDrawer(Gravity.END);
        else drawer.closeDrawer(Gravity.END);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme has to be applied before super.onCreate and setContentView, otherwise the
        // layout would be inflated with the manifest theme.
        setTheme(Utils.getThemeDrawable(this));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cinema);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // onResume forces a schedule reload while this shared flag is true; clearing it here lets
        // the fragment's own first load decide instead.
        ActivityIntro.reloadCinemaSchedule = false;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // setup drawers
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout); 
        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's up arrow finishes this activity rather than starting a parent
                // activity.
                finish();
            }
        });
        // The tracker may be null, so the screen hit is sent only when one exists.
        Tracker t = ((App) getApplicationContext()).getDefaultTracker();
        if (t != null) {
            t.setScreenName("ActivityCinema");
            t.send(new HitBuilders.ScreenViewBuilder().build());
        }
        // Type and rating lists are read once; prepareFilter uses them as spinner adapters, and
        // the selected spinner position is what gets stored as the moviesType and imdbRating
        // settings.
        movieType = ((App) getApplicationContext()).getDSObj().getAllScheduleTypes();
        imdbList = ((App) getApplicationContext()).getDSObj().getAllImdbFilter();
        // The fragment is declared in the layout, so it already exists after setContentView;
        // onResume looks it up again.
        cinemaFrag = (FragCinema) getSupportFragmentManager().findFragmentById(R.id.fragCinema);
        resetFilter = (FloatingActionButton) findViewById(R.id.btnRemoveFilter);
        resetFilter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clearFilter();
            }
        });
        // cinema favorites button
        int color = R.color.cinema_light;
        // Theme 1 uses dark gray for the not-favourite button tint instead of the light cinema
        // colour.
        if(Utils.getTheme(this) == 1) color = R.color.dark_gray;
        cinemaFavorites = (FloatingActionButton) findViewById(R.id.btnCinemaFavorites);
        cinemaFavorites.setImageDrawable(getResources().getDrawable(R.drawable.menu_fav_rem));
        // The tag records the state the click handler branches on: 1 means the cinema is a
        // favourite (remove icon, red tint), 0 means it is not; the favourite look is set first
        // and swapped below when the cinema is not stored.
        cinemaFavorites.setTag(1);
        cinemaFavorites.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.dark_red)));
        if(!((App)getApplicationContext()).getDSObj().isCinemaInFavorite(null, ActivityIntro.actCinemaID)) {
            cinemaFavorites.setImageDrawable(getResources().getDrawable(R.drawable.menu_fav_add));
            cinemaFavorites.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(color)));
            cinemaFavorites.setTag(0);
        }
        // A final copy of the theme colour so the click listener can restore the not-favourite
        // tint.
        final int colorBack = color;
        cinemaFavorites.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tag 0 adds the cinema only while the favourites count is below the app's
                // maximum, for example with 4 of 5 stored; at 5 of 5 a toast names the limit and
                // nothing changes.
                if(v.getTag().equals(0)){
                    // check if max nr of cinemas...
                    if(((App)getApplicationContext()).getDSObj().getFavoritesCount() < ((App)getApplicationContext()).getMaxCinemaFollow()) {
                        // add cinema to favorites
                        ((App) getApplicationContext()).getDSObj().addCinemaFavorite(ActivityIntro.actCinemaID);
                        cinemaFavorites.setTag(1);
                        cinemaFavorites.setImageDrawable(getResources().getDrawable(R.drawable.menu_fav_rem));
                        cinemaFavorites.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.dark_red)));
                        Toast.makeText(ActivityCinema.this, getString(R.string.cinema_favorite_add), Toast.LENGTH_LONG).show();
                        // Keeps the star on the fragment's title in step with the button.
                        cinemaFrag.setCinemaFavoritesIcon(true);
                    }else{
                        Toast.makeText(ActivityCinema.this, getString(R.string.cinema_favorite_limit) + " - " + ((App)getApplicationContext()).getMaxCinemaFollow(), Toast.LENGTH_LONG).show();
                    }
                }else{
                    ((App)getApplicationContext()).getDSObj().removeCinemaFavorite(ActivityIntro.actCinemaID);
                    cinemaFavorites.setImageDrawable(getResources().getDrawable(R.drawable.menu_fav_add));
                    cinemaFavorites.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(colorBack)));
                    cinemaFavorites.setTag(0);
                    Toast.makeText(ActivityCinema.this, getString(R.string.cinema_favorite_remove), Toast.LENGTH_LONG).show();
                    cinemaFrag.setCinemaFavoritesIcon(false);
                }
                // Set after every click, including one refused by the limit, so other screens
                // reload their cinema lists.
                ActivityIntro.reloadCinemas = true;
            }
        });
        // set left navigation drawer
        leftNavigationView = (NavigationView) findViewById(R.id.nav_view);
        leftNavigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // The chosen drawer item id is handed to the main screen through the shared static
                // field before it is brought up.
                ActivityIntro.menuCinemaSelected = item.getItemId();
                // go back to main activity
                Intent cinemaList = new Intent(ActivityCinema.this, MainActivity.class);
                // CLEAR_TOP with SINGLE_TOP returns to an existing main activity instance, closing
                // the activities above it instead of stacking a new copy.
                cinemaList.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                ActivityCinema.this.startActivity(cinemaList);
                return true;
            }
        });
        // The right drawer holds the filter widgets; they are wired later in prepareFilter, once a
        // cinema has loaded.
        rightNavigationView = (NavigationView) findViewById(R.id.nav_right_view);
    }
    @Override
    public void onNewIntent(Intent intent){
        int cinemaID;
        Bundle extras = intent.getExtras();
        // Only intents carrying a cinemaID extra switch the cinema; others are ignored.
        if(extras!=null && extras.containsKey("cinemaID")){
            try{
                cinemaID = Utils.getIntentIntValue("cinemaID", intent);
                // Ids of zero or below are ignored; a valid id clears the dates and starts a fresh
                // load through setNewCinema.
                if (cinemaID > 0) cinemaFrag.setNewCinema(cinemaID);
            }catch (Exception e){
                Log.e("log_tag", "ShortDraw prepareVideoView: " +e.toString());
            }
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The shared main menu is inflated and items that do not apply to this screen are hidden
        // below.
        getMenuInflater().inflate(R.menu.main, menu);
        searchMenuItem = menu.findItem(R.id.search);
        searchMenuItem.setVisible(true);
        cinemaInfo = menu.findItem(R.id.cinemaInfo);
        cinemaInfo.setVisible(true);
        reportError = menu.findItem(R.id.menu_error);
        reportError.setVisible(true);
        // The share item is shown only when that messaging app's package is installed.
        if(Utils.appInstalledOrNot(this, "com.whatsapp")) {
            whatsApp = menu.findItem(R.id.cinemaWhatApp);
            whatsApp.setVisible(true);
        }
        MenuItem rightSideFilter = menu.findItem(R.id.action_openRight);
        rightSideFilter.setVisible(true);
        // The favourites list is offered when it would hold another cinema: with 2 favourites it
        // shows, with 1 favourite that is this cinema it stays hidden, with 1 favourite elsewhere
        // it shows.
        int favCount = ((App)getApplicationContext()).getDSObj().getFavoritesCount();
        boolean showFavList = false;
        if(favCount > 0) {
            if (favCount > 1 || !((App)getApplicationContext()).getDSObj().isCinemaInFavorite(null, ActivityIntro.actCinemaID)) showFavList = true;
        }
        favCinemas = menu.findItem(R.id.menu_fav_cinema_list);
        if(showFavList) favCinemas.setVisible(true);
        // hide unneeded menu items
        menu.findItem(R.id.detailSearch).setVisible(false);
        menu.findItem(R.id.menu_delete).setVisible(false);
        menu.findItem(R.id.action_location).setVisible(false);
        // While the search view is expanded it is attached to the window; the attach callback
        // hides the filter panel, the favourite button and the menu items, and disables paging,
        // and the detach callback undoes all of that.
        final SearchView searchView = (SearchView) searchMenuItem.getActionView();
        searchView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // hide filter while searching
                cinemaFrag.setVisibilityFilter(View.GONE);
                cinemaFavorites.setVisibility(View.GONE);
                isSearchActive = true;
                cinemaFrag.enablePageView(false);
                cinemaInfo.setVisible(false);
                reportError.setVisible(false);
                favCinemas.setVisible(false);
            }
            @Override
            public void onViewDetachedFromWindow(View v) {
                cinemaFrag.setVisibilityFilter(View.VISIBLE);
                cinemaFavorites.setVisibility(View.VISIBLE);
                isSearchActive = false;
                cinemaFrag.enablePageView(true);
                cinemaFrag.reloadFromDB("");
                cinemaInfo.setVisible(true);
                reportError.setVisible(true);
                favCinemas.setVisible(true);
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting starts a reload whose LoadTask keeps only movies whose name contains
                // the query, case-insensitively.
                isSearchActive = true;
                // Do search
                cinemaFrag.reloadFromDB(query);
                searchView.clearFocus();
                // Returning false lets the search view run its default submit handling after the
                // reload has been started.
                return false;
            }
            @Override
            public boolean onQueryTextChange(String query) {
                // Typing only marks search as active; the list is filtered on submit, not per
                // keystroke.
                if(query.length() > 0) isSearchActive = true;
                return false;
            }
        });
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The info screen receives the Cinema through a static field, which is null if a load is
        // still running.
        if (id == R.id.cinemaInfo) {
            Intent cinemaInfo = new Intent(this, ActivityCinemaInfo.class);
            ActivityCinemaInfo.cinemaInfo = cinema;
            startActivity(cinemaInfo);
            return true;
        }
        if (id == R.id.menu_error) {
            Intent errorAct = new Intent(this, ActivityError.class);
            // The error report screen gets the current cinema id as an extra.
            errorAct.putExtra("cinemaID", ActivityIntro.actCinemaID);
            startActivity(errorAct);
            return true;
        }else if (id == R.id.menu_fav_cinema_list) {
            // Favourites are fetched from the server off the main thread; the picker dialog
            // appears only if another favourite cinema is returned.
            new LoadFavoritesTask(this).execute(this);
        }else if (id == R.id.action_openRight) {
            // open right filters menu
            drawer.openDrawer(Gravity.END);
            return true;
        }else if (id == R.id.cinemaWhatApp) {
            // share on whatsapp
            String whatApp = getString(R.string.whats_app_cinema);
            if (cinema != null) {
                whatApp = cinema.webUrl + "\n" + getString(R.string.whats_app_cinema);
            }
            // A plain-text send intent restricted to the one messaging package.
            Intent sendIntent = new Intent("android.intent.action.SEND");
            sendIntent.setType("text/plain");
            sendIntent.setPackage("com.whatsapp");
            sendIntent.putExtra(Intent.EXTRA_TEXT, whatApp);
            // If no activity handles the intent the exception is swallowed and nothing happens.
            try {
                startActivity(sendIntent);
            } catch (android.content.ActivityNotFoundException ex) {
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @SuppressWarnings("deprecation")
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The hardware menu key toggles the left drawer and consumes the event.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if(drawer.isDrawerOpen(Gravity.START)){
                drawer.closeDrawer(Gravity.LEFT);
            }else{
                drawer.openDrawer(Gravity.LEFT);
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
    @Override
    public void onResume() {
        super.onResume();
        // make objects available for cinema fragment
        cinemaFrag = (FragCinema) getSupportFragmentManager().findFragmentById(R.id.fragCinema);
        if(cinemaFrag!=null) {
            if (cinemaFrag.isAdded()) {
                // When the app already holds a chosen date, the fragment moves its pager, tabs and
                // spinner to that date.
                if (((App) getApplicationContext()).getCurrentDate() != null) {
                    cinemaFrag.setSelectedDateSQL();
                }
                // A full reload runs when another screen set reloadCinemaSchedule or when the
                // fragment has no dates yet.
                if (ActivityIntro.reloadCinemaSchedule || cinemaFrag.dates == null) cinemaFrag.reloadFromDB("");
            }
        }
        mActive = true;
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // On focus the reset button gets a 20dp right margin and a bottom margin from
        // getFilterPosition, which is half the banner height or 200 px without a banner.
        if (hasFocus) {
            int margin = Utils.convertDpToPx(this, 20);
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) cinemaFavorites.getLayoutParams();
            ViewGroup.MarginLayoutParams marginParams2 = (ViewGroup.MarginLayoutParams) resetFilter.getLayoutParams();
            marginParams2.setMargins(0, 0, margin, cinemaFrag.getFilterPosition());
            resetFilter.setLayoutParams(marginParams2);
        }
    }
    /**
     * Called from the fragment's one-shot layout listener; the favourite button is placed 10 px
     * below the visible bottom edge of the top info panel, with a 20dp right margin.
     */
    public void setFavFloatPosition(){
        int margin = Utils.convertDpToPx(this, 20);
        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) cinemaFavorites.getLayoutParams();
        Rect rect = new Rect();
        cinemaFrag.topInfo.getLocalVisibleRect(rect);
        marginParams.setMargins(0, rect.bottom + 10, margin, 0);
        cinemaFavorites.setLayoutParams(marginParams);
    }
    public boolean isFilterActive(){
        return isFilterActive;
    }
    /**
     * Builds the drawer summary from genres, movie type and rating, joined by " | ", for example
     * "Comedy | <type> | <rating>"; the all-genres label and position 0 of the other spinners add
     * nothing.
     */
    public String getFilterText(){
        String filterInfo = "";
        // genre selection...
        if(spinnerG!=null && spinnerG.getSelectedItem()!=null){
            String lastItem = spinnerG.getSelectedItem().toString();
            if(!lastItem.equals(getString(R.string.all_genres))){
                // shorten names to max 30 characters
                if(lastItem.length() > 30) lastItem = lastItem.substring(0, 30) + "...";
                filterInfo += lastItem;
            }
        }else{
            MySettings sett = ((App)getApplicationContext()).getMySettings(((App)getApplicationContext()).getLanguageID());
            String lastItem = ((App)getApplicationContext()).getDSObj().getAllSelectedGenresAsStrings(sett.genres);
            if(lastItem.length() > 0 && !lastItem.equals(getString(R.string.all_genres))){
                // shorten names to max 30 characters
                if(lastItem.length() > 30) lastItem = lastItem.substring(0, 30) + "...";
                filterInfo += lastItem;
            }
        }
        // movie type...
        if(spinnerT!=null && spinnerT.getSelectedItemPosition() > 0){
            String lastItem = spinnerT.getSelectedItem().toString();
            if(filterInfo.length() > 0) filterInfo += " | ";
            filterInfo += lastItem;
        }
        if(spinnerImdb!=null && spinnerImdb.getSelectedItemPosition() > 0){
            String lastItem = spinnerImdb.getSelectedItem().toString();
            if(filterInfo.length() > 0) filterInfo += " | ";
            filterInfo += lastItem;
        }
        return  filterInfo;
    }
    /**
     * Resets every filter setting for the current language to zero, empty or false, rebuilds the
     * drawer, drops the cached JSON and reloads.
     */
    public void clearFilter(){
        DatabaseHelper dbObj = ((App)getApplicationContext()).getDSObj();
        int langID = ((App)getApplicationContext()).getLanguageID();
        dbObj.setMyTimeFromTo(langID, 0, 0);
        // An empty index list with ID list "0" is the stored form of no genre filter, which the
        // checks in setFilterButton and prepareFilter treat as inactive.
        dbObj.setMyGenres(langID, "", "0");
        dbObj.setMyMovieType(langID, 0);
        dbObj.setMyOnlyNew(langID, false);
        dbObj.setMySkipWatched(langID, false);
        dbObj.setMyOnlyFavMovies(langID, false);
        dbObj.setMyImdbRating(langID, 0);
        // Nulling the spinner makes prepareFilter set up the genre spinner again from the now
        // empty settings.
        spinnerG = null;
        prepareFilter();
        ((App) getApplicationContext()).setCinemaData(ActivityIntro.actCinemaID, null);
        cinemaFrag.reloadFromDB("");
    }
    /**
     * Shows the reset button when only-new, skip-watched, only-favourites, a time window, a genre
     * ID list other than "0" or a movie type above 0 is saved.
     */
    public void setFilterButton(){
        MySettings sett = ((App)getApplicationContext()).getMySettings(((App)getApplicationContext()).getLanguageID());
        boolean hasFilter = false;
        if(sett.onlyNew) hasFilter = true;
        if(sett.skipWatched) hasFilter = true;
        if(sett.onlyFavMovies) hasFilter = true;
        if(sett.timeFrom > 0 || sett.timeTo > 0) hasFilter = true;
        else if((sett.genresID.length() > 0 && !sett.genresID.equals("0")) || sett.moviesType > 0) hasFilter = true;
        if(hasFilter) resetFilter.setVisibility(View.VISIBLE);
        else resetFilter.setVisibility(View.GONE);
    }
    /**
     * Index -1 or an empty spinner leaves the selection as it is.
     */
    public void updateSelectedDate(int arrayIndex){
        if(spinnerDates!=null) {
            if(arrayIndex > -1 && spinnerDates.getAdapter()!=null && spinnerDates.getAdapter().getCount() > 0) spinnerDates.setSelection(arrayIndex);
        }
    }
    /**
     * The autoCloseFilter preference defaults to true, so the right drawer closes after a filter
     * change unless the user turned that off.
     */
    public void autoCloseDrawer(){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        if(sharedPref!=null) {
            if(sharedPref.getBoolean("autoCloseFilter", true)) {
                drawer.closeDrawer(rightNavigationView);
            }
        }
    }
    /**
     * Does nothing but hide the reset button until both the right drawer and a loaded cinema
     * exist; LoadTask calls it after each successful load, and clearFilter after a reset.
     */
    public void prepareFilter(){
        isFilterActive = false;
        if(rightNavigationView!=null && cinema!=null) {
            final ImageButton btnResetTime;
            MySettings sett = ((App) getApplicationContext()).getMySettings(((App) getApplicationContext()).getLanguageID());
            filterTimeInfo = (RelativeLayout) rightNavigationView.findViewById(R.id.layoutTime);
            // Sixteen ticks give indices 0 to 15, which the code maps to hours 9 to 24 by adding
            // 9.
            final RangeBar timeRange = (RangeBar) findViewById(R.id.timeRange);
            timeRange.setTickCount(16);
            timeRange.setTickHeight(0f);
            timeRange.setThumbRadius(8f);
            // Open-air cinemas have no time filter, so its row and bar are hidden and the range
            // listeners below are not attached.
            if (cinema.isOpenAir) {
                filterTimeInfo.setVisibility(View.GONE);
                timeRange.setVisibility(View.GONE);
            }
            // time filter for main menu
            final TextView txtTime = (TextView) rightNavigationView.findViewById(R.id.txtTime);
            txtTime.setText(Utils.getTimeFilter(sett.timeFrom, sett.timeTo, getString(R.string.filter_time_whole_day), this));
            btnResetTime = (ImageButton) rightNavigationView.findViewById(R.id.btnResetTime);
            // Resetting the time saves 0 to 0, shows the whole-day text, moves the thumbs to the
            // full range, hides itself and reloads from the server.
            btnResetTime.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int langID = ((App) getApplicationContext()).getLanguageID();
                    ((App) getApplicationContext()).getDSObj().setMyTimeFromTo(langID, 0, 0);
                    txtTime.setText(Utils.getTimeFilter(0, 0, getString(R.string.filter_time_whole_day), ActivityCinema.this));
                    // Indices 0 and 15 are hours 9 and 24, the full day.
                    timeRange.setThumbIndices(0, 15);
                    btnResetTime.setVisibility(View.GONE);
                    ((App) getApplicationContext()).setCinemaData(ActivityIntro.actCinemaID, null);
                    cinemaFrag.reloadFromDB("");
                }
            });
            if (!cinema.isOpenAir && timeRange!=null) {
                btnResetTime.setVisibility(View.GONE);
                int timeFrom=0, timeTo=15;
                // Saved hours become thumb indices by subtracting 9: a window of 14 to 22 sets
                // thumbs 5 and 13; hours of 9 or less leave the default index, 0 for the start and
                // 15 for the end.
                if (sett.timeFrom > 0 || sett.timeTo > 0) {
                    // set thumbs from saved time
                    if (sett.timeFrom - 9 > 0) timeFrom = sett.timeFrom - 9;
                    if (sett.timeTo - 9 > 0) timeTo = sett.timeTo - 9;
                    isFilterActive = true;
                    btnResetTime.setVisibility(View.VISIBLE);
                    // An active time window is drawn in the cinema colour, an inactive one in dark
                    // gray.
                    timeRange.setThumbColorNormal(getResources().getColor(R.color.cinema));
                    timeRange.setThumbColorPressed(getResources().getColor(R.color.cinema));
                    timeRange.setConnectingLineColor(getResources().getColor(R.color.cinema));
                    txtTime.setTextColor(getResources().getColor(R.color.cinema));
                }else{
                    timeRange.setThumbColorNormal(getResources().getColor(R.color.dark_gray));
                    timeRange.setThumbColorPressed(getResources().getColor(R.color.dark_gray));
                    timeRange.setConnectingLineColor(getResources().getColor(R.color.dark_gray));
                    txtTime.setTextColor(getResources().getColor(R.color.dark_gray));
                }
                timeRange.setThumbIndices(timeFrom, timeTo);
                // Each thumb move saves the hours at once and updates the label, but the reload
                // waits for the finger to lift in the touch listener below.
                timeRange.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
                    @Override
                    public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
                        int timeFrom = leftThumbIndex + 9;
                        int timeTo = rightThumbIndex + 9;
                        ((App)getApplicationContext()).getDSObj().setMyTimeFromTo(((App)getApplicationContext()).getLanguageID(), timeFrom, timeTo);
                        // Only the full range, thumbs 0 and 15 giving hours 9 and 24, counts as
                        // whole day; for example thumbs 0 and 14 give hours 9 to 23 and show the
                        // from-to text with the reset button.
                        if(timeFrom < 10 && timeTo > 23) {
                            txtTime.setText(getString(R.string.filter_time_whole_day));
                            btnResetTime.setVisibility(View.GONE);
                            txtTime.setTextColor(getResources().getColor(R.color.dark_gray));
                        }else{
                            txtTime.setText(getString(R.string.time_from_filter) + " " + timeFrom + "h " + getString(R.string.time_to_filter) + " " + timeTo + "h");
                            btnResetTime.setVisibility(View.VISIBLE);
                            txtTime.setTextColor(getResources().getColor(R.color.cinema));
                        }
                    }
                });
                timeRange.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        int action = event.getAction();
                        switch (action) {
                            // While a thumb is dragged the parent must not take the touch as a
                            // scroll, so interception is blocked on down and allowed again on up.
                            case MotionEvent.ACTION_DOWN:
                                // Disallow ScrollView to intercept touch events.
                                v.getParent().requestDisallowInterceptTouchEvent(true);
                                break;
                            case MotionEvent.ACTION_UP:
                                // Allow ScrollView to intercept touch events.
                                if(sett.timeFrom > 0 || sett.timeTo > 0) {
                                    timeRange.setThumbColorNormal(getResources().getColor(R.color.cinema));
                                    timeRange.setThumbColorPressed(getResources().getColor(R.color.cinema));
                                    timeRange.setConnectingLineColor(getResources().getColor(R.color.cinema));
                                }else{
                                    timeRange.setThumbColorNormal(getResources().getColor(R.color.dark_gray));
                                    timeRange.setThumbColorPressed(getResources().getColor(R.color.dark_gray));
                                    timeRange.setConnectingLineColor(getResources().getColor(R.color.dark_gray));
                                }
                                // Lifting the finger also drops the cached JSON and reloads with
                                // the hours saved during the drag.
                                v.getParent().requestDisallowInterceptTouchEvent(false);
                                ((App) getApplicationContext()).setCinemaData(ActivityIntro.actCinemaID, null);
                                cinemaFrag.reloadFromDB("");
                                break;
                        }
                        // Handle RangeBar touch events.
                        v.onTouchEvent(event);
                        return true;
                    }
                });
            }
            // date selection list
            spinnerDates = (Spinner) rightNavigationView.findViewById(R.id.spinnerDate);
            // The date spinner exists only for regular cinemas; open-air schedules are shown as
            // one list.
            if (!cinema.isOpenAir) {
                spinnerDates.setVisibility(View.VISIBLE);
                spinnerDates.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        spinnerDatesTouched = true;
                        return false;
                    }
                });
                spinnerDates.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                        // Entries after "all days" are coloured to show a specific date is chosen.
                        if (position > 0 && v!=null) {
                            ((TextView) v).setTextColor(getResources().getColor(R.color.cinema));
                        }
                        // A user pick closes the drawer and shows that day, with position 0
                        // meaning all days.
                        if(spinnerDatesTouched) {
                            autoCloseDrawer();
                            cinemaFrag.setListViewData(position);
                        }
                        spinnerDatesTouched = false;
                    }
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            } else {
                spinnerDates.setVisibility(View.GONE);
            }
            // Quick-filter switches count as active filters too.
            if(sett.onlyNew) isFilterActive = true;
            if(sett.skipWatched) isFilterActive = true;
            if(sett.onlyFavMovies) isFilterActive = true;

            ArrayAdapter<Genre> adp = new ArrayAdapter<Genre>(this, android.R.layout.simple_spinner_item, genres);
            adp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // The genre spinner is set up once and kept across later prepareFilter calls;
            // clearFilter nulls it to force a rebuild.
            if (spinnerG==null) {
                spinnerG = (MultiSelectionSpinner) rightNavigationView.findViewById(R.id.spinnerGenres);
                spinnerG.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        spinnerGenresTouched = true;
                        return false;
                    }
                });
                spinnerG.setItems(((App) getApplicationContext()).getDSObj().getAllGenresAsStrings());
                // The saved genres setting is an index list: "2,5" selects indices 2 and 5, "3"
                // selects index 3, and empty or "0" shows the label with no selection.
                if (sett.genres!=null && !sett.genres.isEmpty() && !sett.genres.equals("0")) {
                    if(sett.genres.contains(",")) {
                        // find genres index
                        String[] genres = sett.genres.split(",");
                        int[] idList = new int[genres.length];
                        for (int x = 0; x < genres.length; x++) idList[x] = Integer.parseInt(genres[x]);
                        spinnerG.setSelection(idList);
                    }else{
                        spinnerG.setSelection(Integer.parseInt(sett.genres));
                    }
                    isFilterActive = true;
                    if (spinnerG.getSelectedView() != null)
                        ((TextView) spinnerG.getSelectedView()).setTextColor(getResources().getColor(R.color.cinema));
                } else{
                    // reset label
                    spinnerG.setSelection(0);
                }
                spinnerG.setSpinnerEventsListener(new MultiSelectionSpinner.OnSpinnerEventsListener() {
                    @Override
                    public void onSpinnerOpened(Spinner spin) {
                    }
                    @Override
                    public void onSpinnerClosed(Spinner spin) {
                        // On close the selected indices are turned into genre IDs: indices "2,5"
                        // become the IDs of genres 2 and 5 joined by a comma, indices past the end
                        // of the genre list are skipped, and an empty or "0" index list saves an
                        // empty ID list.
                        String genresIndexList = spinnerG.getSelectedIndiciesAsString();
                        String genresIDList = "";
                        if(genresIndexList.length() > 0 && !genresIndexList.equals("0")) {
                            ArrayList<Genre> genres = ((App)getApplicationContext()).getDSObj().getAllGenres();
                            if(genresIndexList.contains(",")) {
                                // find genres index
                                String[] indexList = genresIndexList.split(",");
                                for (int x = 0; x < indexList.length; x++){
                                    int index = Integer.parseInt(indexList[x]);
                                    if (index < genres.size()) {
                                        Genre thisGenre = genres.get(index);
                                        if(genresIDList.length()>0) genresIDList += ",";
                                        genresIDList += thisGenre.genreID.toString();
                                    }
                                }
                            }else{
                                int index = Integer.parseInt(genresIndexList);
                                if (index < genres.size()) {
                                    // selection found
                                    Genre thisGenre = genres.get(index);
                                    genresIDList = thisGenre.genreID.toString();
                                }
                            }
                            if (spinnerG.getSelectedView() != null)
                                ((TextView) spinnerG.getSelectedView()).setTextColor(getResources().getColor(R.color.cinema));
                        }
                        // save in DB by language ...
                        ((App) getApplicationContext()).getDSObj().setMyGenres(((App) getApplicationContext()).getLanguageID(), genresIndexList, genresIDList);
                        ((App) getApplicationContext()).setCinemaData(ActivityIntro.actCinemaID, null);
                        // Saving the indices and IDs, dropping the cached JSON, reloading and
                        // closing the drawer happen on every close, even when the selection is
                        // unchanged.
                        cinemaFrag.reloadFromDB("");
                        autoCloseDrawer();
                    }
                });
                spinnerG.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                        // label color by selection
                        MySettings sett = ((App) getApplicationContext()).getMySettings(((App) getApplicationContext()).getLanguageID());
                        // The label is coloured when a genre filter is saved.
                        if (sett.genres!=null && !sett.genres.isEmpty() && !sett.genres.equals("0"))
                            ((TextView) v).setTextColor(getResources().getColor(R.color.cinema));
                        if (spinnerGenresTouched) {
                            // check if it has change
                            try {
                                if (sett.moviesType != position) {
                                    ((App) getApplicationContext()).getDSObj().setMyMovieType(((App) getApplicationContext()).getLanguageID(), position);
                                }
                            } catch (Exception e) {
                            }
                        }
                        spinnerGenresTouched = false;
                    }
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            } else{
                // When the spinner is kept, the active state still follows the saved genre
                // setting.
                if(!isFilterActive && sett.genres!=null && !sett.genres.isEmpty() && !sett.genres.equals("0")) isFilterActive = true;
            }
            // movie type and imdb rating
            spinnerT = (Spinner) rightNavigationView.findViewById(R.id.spinnerType);
            spinnerT.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    spinnerTypeTouched = true;
                    return false;
                }
            });
            spinnerImdb = (Spinner) rightNavigationView.findViewById(R.id.spinnerImdb);
            spinnerImdb.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    spinnerImdbTouched = true;
                    return false;
                }
            });
            ArrayAdapter<Genre> adp_type = new ArrayAdapter<Genre>(this, android.R.layout.simple_spinner_item, movieType);
            adp_type.setDropDownViewResource(R.layout.drop_down);
            spinnerT.setAdapter(adp_type);
            // The saved movie type is used directly as the spinner position, so type 2 selects the
            // third entry.
            spinnerT.setSelection(sett.moviesType);
            if(sett.moviesType > 0) isFilterActive = true;
            spinnerT.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                    if (position > 0 && v!=null) ((TextView) v).setTextColor(getResources().getColor(R.color.cinema));
                    if (spinnerTypeTouched) {
                        MySettings sett = ((App) getApplicationContext()).getMySettings(((App) getApplicationContext()).getLanguageID());
                        // check if it has change
                        try {
                            // Saving and reloading happen only when the touched position differs
                            // from the saved one.
                            if (sett.moviesType != position) {
                                ((App) getApplicationContext()).getDSObj().setMyMovieType(((App) getApplicationContext()).getLanguageID(), position);
                                ((App) getApplicationContext()).setCinemaData(ActivityIntro.actCinemaID, null);
                                cinemaFrag.reloadFromDB("");
                                autoCloseDrawer();
                            }
                        } catch (Exception e) {
                        }
                    }
                    spinnerTypeTouched = false;
                }
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            ArrayAdapter<Genre> adp_imdb = new ArrayAdapter<Genre>(this, android.R.layout.simple_spinner_item, imdbList);
            adp_imdb.setDropDownViewResource(R.layout.drop_down);
            spinnerImdb.setAdapter(adp_imdb);
            // The saved rating is likewise the spinner position.
            spinnerImdb.setSelection(sett.imdbRating);
            if(sett.imdbRating > 0) isFilterActive = true;
            spinnerImdb.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                    if(position>0 && v!=null) ((TextView)v).setTextColor(getResources().getColor(R.color.cinema));
                    if(spinnerImdbTouched) {
                        MySettings sett = ((App)getApplicationContext()).getMySettings(((App)getApplicationContext()).getLanguageID());
                        // check if it has change
                        try {
                            // As with the type spinner, an unchanged position leads to no save and
                            // no reload.
                            if (sett.imdbRating != position) {
                                ((App) getApplicationContext()).getDSObj().setMyImdbRating(((App) getApplicationContext()).getLanguageID(), position);
                                ((App) getApplicationContext()).setCinemaData(ActivityIntro.actCinemaID, null);
                                cinemaFrag.reloadFromDB("");
                                autoCloseDrawer();
                            }
                        } catch (Exception e) {
                        }
                    }
                    spinnerImdbTouched = false;
                }
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
        // Applies the state gathered above; when no cinema is loaded yet it is still false, so the
        // button is hidden.
        if (isFilterActive) resetFilter.setVisibility(View.VISIBLE);
        else resetFilter.setVisibility(View.GONE);
    }
    /**
     * In landscape the cinema name goes to the activity title; in portrait the title is emptied
     * and LoadTask shows the name in the fragment's title view.
     */
    public void setCinemaTitle(String title){
        // set screen title only in landscape
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) setTitle(title);
        else setTitle("");
    }
    /**
     * Only an empty spinner gets a new adapter, so reloads after the first keep the existing list;
     * clearDateAdapter empties it when the cinema changes.
     */
    public void setAdapterDates(ArrayList<MyDate> dates, int selectedDateIndex){
        // set dates adapter
        if(dates!=null && dates.size() > 0) {
            if(spinnerDates!=null) {
                if (spinnerDates.getAdapter()==null || spinnerDates.getAdapter().getCount() < 1) {
                    ArrayAdapter<MyDate> adpDates = new ArrayAdapter<MyDate>(this, android.R.layout.simple_spinner_item, dates);
                    adpDates.setDropDownViewResource(R.layout.drop_down);
                    spinnerDates.setAdapter(adpDates);
                    spinnerDates.setSelection(selectedDateIndex);
                }
            }
        }
    }
    public void clearDateAdapter(){
        // An empty adapter lets the next setAdapterDates fill the spinner with the new cinema's
        // dates.
        if(spinnerDates!=null) spinnerDates.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_item, new String[] {}));
    }
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
        LinearLayout ll = (LinearLayout)info.targetView;
        Object cID = ll.getTag();
        if(cID!=null) cID.hashCode();
    }
    /**
     * Loads the cinema data, builds one list page per date in a view pager, keeps the tab strip in
     * step with it and shows quick-filter switches and a filter summary.
     */
    public static class FragCinema extends Fragment {
        /**
         * Static, so all fragment instances share the host activity last set by onAttach or
         * getActivity().
         */
        private static Activity mActivity;
        private DeactivableViewPager viewPager;
        private TextView emptyList, cinemaTitle, filterType, txtOpenAir;
        private LinearLayout emptyBtnList;
        private View rootView;
        private RelativeLayout topInfo, loadingPanel, filterPanel, filterOpenAir;
        /**
         * Index into dates; it starts at 1, the first real date, because index 0 is the all-days
         * entry.
         */
        private int selectedDateIndex = 1;
        /**
         * Search term read by LoadTask while filtering; empty means no search.
         */
        private String searchValue = "";
        private int reloadAnimation = 0;
        private HorizontalScrollView dateScroll;
        private TabHost dateTabs;
        private SwitchCompat switchNew, switchWatched, switchMovies;
        private int colorOn, colorOn2, colorOff, colorTrackOff, textOff;
        /**
         * Set while tabs are changed from code so the tab listener does not act on those changes.
         */
        private boolean skipTapEventExec;
        private ListViewAdapter myListViewAdapter;
        public AdView banner;

        /**
         * Index 0 is the all-days entry and index i holds the date whose movies are in
         * arraySchedule at i - 1; null until the first load, which marks that load as first.
         */
        private ArrayList<MyDate> dates = null;
        /**
         * One movie list per real date, rebuilt on every load.
         */
        private ArrayList<ArrayList<Movie>> arraySchedule = new ArrayList<>();
        ArrayList<Movie> allDays;

        public FragCinema() {
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            if (context instanceof Activity){
                mActivity =(Activity) context;
            }
        }
        /**
         * Stores the search term, then parses on a background task; an empty term shows all
         * movies.
         */
        public void reloadFromDB(String search){
            // load from DB or server
            searchValue = search;
            new LoadTask(mActivity).execute((Object) null);
        }
        public void setNewCinema(int cinemaID){
            // set a new actual cinema
            ActivityIntro.actCinemaID = cinemaID;
            // Clearing dates makes the next load a first load, so the pager pages are rebuilt for
            // the new cinema.
            dates = null;
            if(mActivity!=null) {
                ((ActivityCinema) mActivity).clearDateAdapter();
                new LoadTask(mActivity).execute((Object) null);
            }
        }
        /**
         * Tints the thumb and track with a multiply filter, the "on" colours when checked and the
         * "off" colours otherwise, and colours the text the same way; on API levels below 16
         * nothing changes.
         */
        public void setSwitchColors(SwitchCompat option){
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
                option.getThumbDrawable().setColorFilter((option.isChecked()) ? colorOn:colorOff, PorterDuff.Mode.MULTIPLY);
                option.getTrackDrawable().setColorFilter((option.isChecked()) ? colorOn2:colorTrackOff, PorterDuff.Mode.MULTIPLY);
                option.setTextColor((option.isChecked()) ? colorOn:textOff);
            }
        }
        public void enablePageView(boolean enabled){
            // Used by the search view to stop paging while searching.
            viewPager.setEnabled(enabled);
        }
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // The listener positions the favourite button once the filter panel has been laid out
            // and then removes itself, so it runs a single time.
            final ViewTreeObserver vto = filterPanel.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout()
                {
                    if(mActivity==null) mActivity=getActivity();
                    if(mActivity!=null) ((ActivityCinema)mActivity).setFavFloatPosition();
                    // vto was taken before attaching and is dead by now; the live observer holds the listener
                    ViewTreeObserver live = filterPanel.getViewTreeObserver();
                    if (live != null && live.isAlive()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            live.removeOnGlobalLayoutListener(this);
                        } else {
                            live.removeGlobalOnLayoutListener(this);
                        }
                    }
                }
            });
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            rootView = inflater.inflate(R.layout.fragment_cinema, container, false);
            // set colors from theme by code...
            TypedValue typedValue = new TypedValue();
            int color = getResources().getColor(R.color.dark_gray);
            // Dark gray is the fallback when the theme lacks the primaryDark attribute.
            if(mActivity.getTheme().resolveAttribute(R.attr.primaryDark, typedValue, true)) color = typedValue.data;
            int theme = Utils.getTheme(mActivity);
            // Theme 1 draws the checked track in the theme colour instead of the light cinema
            // colour; the other colours are the same in both themes.
            if(theme != 1){
                colorOn = getResources().getColor(R.color.white);
                colorOff = color;
                colorOn2 = getResources().getColor(R.color.cinema_light);
                colorTrackOff = getResources().getColor(R.color.white);
                textOff = color;
            }else{
                colorOn = getResources().getColor(R.color.white);
                colorOff = color;
                colorOn2 = color;
                colorTrackOff = getResources().getColor(R.color.white);
                textOff = color;
            }

            // add google ads
            if(!((App)mActivity.getApplicationContext()).canHideAds()) {
                // The banner is loaded only when the app cannot hide ads; otherwise banner stays
                // null and getFilterPosition uses 200.
                banner = (AdView) rootView.findViewById(R.id.adView);
                // Set tag for child-directed treatment
                RequestConfiguration configuration =
                        MobileAds.getRequestConfiguration()
                                .toBuilder()
                                .setTagForChildDirectedTreatment(
                                        RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
                                .build();
                // The child-directed tag is set globally before the SDK is initialized and the ad
                // requested.
                MobileAds.setRequestConfiguration(configuration);
                MobileAds.initialize(mActivity, new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                    }
                });
                banner.loadAd(new AdRequest.Builder().build());
            }

            loadingPanel = (RelativeLayout) rootView.findViewById(R.id.loadingPanel);
            emptyList = (TextView) rootView.findViewById(R.id.emptyList);
            emptyBtnList = (LinearLayout) rootView.findViewById(R.id.emptyButton);
            // The empty-result button shown under an active filter clears all filters and reloads.
            emptyBtnList.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ActivityCinema)mActivity).clearFilter();
                }
            });
            // Holds one inflated list page per pager position; LoadTask fills it on a first load.
            myListViewAdapter = new ListViewAdapter();
            viewPager = (DeactivableViewPager) rootView.findViewById(R.id.listPager);
            viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Swiping to a page selects that date everywhere: date spinner, app current
                    // date and list contents.
                    if(mActivity==null) mActivity=getActivity();
                    if(dates != null){
                        try {
                            // For a regular cinema page i is dates[i]; an open-air cinema has a
                            // single page that always shows list 0.
                            if(((ActivityCinema)mActivity).cinema!=null && !((ActivityCinema)mActivity).cinema.isOpenAir) {
                                MyDate thisDate = dates.get(position);
                                if (thisDate != null) {
                                    selectedDateIndex = position;
                                    ((ActivityCinema) mActivity).updateSelectedDate(selectedDateIndex);
                                    ((App) mActivity.getApplicationContext()).setCurrentDate(thisDate);
                                    setListViewData(position);
                                }
                            }else{
                                setListViewData(0);
                            }
                        }catch(Exception ex){}
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            filterPanel = (RelativeLayout) rootView.findViewById(R.id.topGuidePanel);
            // Tapping the filter summary opens the right drawer with the full filters.
            filterPanel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // open right side drawer
                    ((ActivityCinema) getActivity()).openRightDrawer(true);
                }
            });
            cinemaTitle = (TextView) rootView.findViewById(R.id.cinemaTitle);
            filterType = (TextView) rootView.findViewById(R.id.filterOther);
            filterOpenAir = (RelativeLayout) rootView.findViewById(R.id.topOpenAir);
            txtOpenAir = (TextView) rootView.findViewById(R.id.txtOpenAir);
            dateScroll = (HorizontalScrollView) rootView.findViewById(R.id.dateScroll);
            dateTabs = (TabHost) rootView.findViewById(R.id.tabDates);
            dateTabs.setOnTabChangedListener(new OnTabChangeListener() {
                @Override
                public void onTabChanged(String tabId) {
                    // select date
                    if(!skipTapEventExec) {
                        // A user tap moves the pager to the same index, and the pager's page
                        // callback then fills the list.
                        int thisTab = dateTabs.getCurrentTab();
                        if (thisTab >= 0 && dates != null) {
                            if (thisTab < dates.size()) {
                                MyDate thisDate = dates.get(thisTab);
                                if (thisDate != null) {
                                    selectedDateIndex = thisTab;
                                    ((ActivityCinema) mActivity).updateSelectedDate(selectedDateIndex);
                                    viewPager.setCurrentItem(selectedDateIndex);
                                    ((App) mActivity.getApplicationContext()).setCurrentDate(thisDate);
                                }
                            }
                        }
                    }
                }
            });
            // Same view as filterPanel; setFavFloatPosition measures it to place the favourite
            // button.
            topInfo = (RelativeLayout) rootView.findViewById(R.id.topGuidePanel);
            // quick filter
            switchNew = (SwitchCompat) rootView.findViewById(R.id.qNew);
            switchWatched = (SwitchCompat) rootView.findViewById(R.id.qWatched);
            switchMovies = (SwitchCompat) rootView.findViewById(R.id.qMovies);
            // Displays narrower than 801 px get the short switch labels.
            if (mActivity.getWindowManager().getDefaultDisplay().getWidth() < 801) {
                switchNew.setText(getString(R.string.frag_mi_new1));
                switchWatched.setText(getString(R.string.frag_cinema_watched1));
                switchMovies.setText(getString(R.string.frag_mis_fav1));
            }
            if(switchMovies!=null) {
                // show fav movies switch only if more than 0 favorites are selected
                int favCount = ((App) mActivity.getApplicationContext()).getDSObj().getFavoriteMoviesCount();
                // The favourite-movies switch appears only when at least one movie is stored as
                // favourite.
                if(favCount > 0) {
                    switchMovies.setVisibility(View.VISIBLE);
                }
            }
            switchNew.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                // multiple buttons (or switches)
                @Override
                public void onCheckedChanged(CompoundButton option, boolean selected) {
                    // isPressed is false when setFilterInfo calls setChecked from code, so only
                    // real taps save and reload.
                    if (option.isPressed()) {
                        setSwitchColors(switchNew);
                        ((App)mActivity.getApplicationContext()).getDSObj().setMyOnlyNew(((App)mActivity.getApplicationContext()).getLanguageID(), selected);
                        ((App) mActivity.getApplicationContext()).setCinemaData(ActivityIntro.actCinemaID, null);
                        // Only-new is not applied while parsing, so the cached JSON is dropped and
                        // fetched again with the new setting.
                        reloadFromDB("");
                    }
                }
            });
            switchWatched.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                // multiple buttons (or switches)
                @Override
                public void onCheckedChanged(CompoundButton option, boolean selected) {
                    if (option.isPressed()) {
                        setSwitchColors(switchWatched);
                        ((App)mActivity.getApplicationContext()).getDSObj().setMySkipWatched(((App)mActivity.getApplicationContext()).getLanguageID(), selected);
                        // Skip-watched is applied locally while parsing, so the cached JSON is
                        // reused.
                        reloadFromDB("");
                    }
                }
            });
            switchMovies.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                // multiple buttons (or switches)
                @Override
                public void onCheckedChanged(CompoundButton option, boolean selected) {
                    if (option.isPressed()) {
                        setSwitchColors(switchMovies);
                        ((App)mActivity.getApplicationContext()).getDSObj().setMyOnlyFavMovies(((App)mActivity.getApplicationContext()).getLanguageID(), selected);
                        // Only-favourites is also applied locally while parsing, so no cache drop
                        // is needed.
                        reloadFromDB("");
                    }
                }
            });
            return rootView;
        }

        public void setVisibilityFilter(int visible){
            if(filterPanel!=null) filterPanel.setVisibility(visible);
        }
        /**
         * Bottom margin for the reset button: a banner 100 px high gives 50, and no banner gives
         * 200.
         */
        public int getFilterPosition(){
            // how much away from bottom margin
            if(banner!=null) return ((banner.getHeight() / 2));
            else return 200;
        }
        public void setCinemaFavoritesIcon(boolean isFav){
            if(cinemaTitle!=null){
                // A favourite cinema shows a star left of its title; removing it clears all
                // compound drawables.
                if(isFav) cinemaTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_star, 0, 0, 0);
                else cinemaTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
        /**
         * Moves pager, tabs and spinner to the app's current date; returns true when that date is
         * in the list, false when there are no dates, no current date or no match.
         */
        public boolean setSelectedDateSQL(){
            // set another date for the cinema
            if(dates!=null && ((App)mActivity.getApplicationContext()).getCurrentDate()!=null){
                int actualDateIndex = Utils.getActiveDateIndex(((App)mActivity.getApplicationContext()).getCurrentDate().dateSql, dates);
                if(actualDateIndex > -1){
                    if(selectedDateIndex != actualDateIndex) {
                        if (actualDateIndex > -1 && actualDateIndex < dates.size()) {
                            ((ActivityCinema) mActivity).updateSelectedDate(actualDateIndex);
                            viewPager.setCurrentItem(actualDateIndex);
                        }
                    }
                    // Recorded even when already selected, so later reads see the matching index.
                    selectedDateIndex = actualDateIndex;
                    return true; // set
                }
            }
            return false; // not changed (standard today)
        }
        /**
         * Rebuilds the summary above the list and syncs the tab strip and switches to the saved
         * settings.
         */
        public void setFilterInfo(){
            mActivity = getActivity();
            if(mActivity!=null) {
                MySettings sett = ((App) mActivity.getApplicationContext()).getMySettings(((App) mActivity.getApplicationContext()).getLanguageID());
                String filterInfo = "";
                filterType.setText("");
                Cinema cinema = ((ActivityCinema) mActivity).cinema;
                // Nothing more is shown until a cinema has loaded; the summary text was already
                // cleared above.
                if (cinema == null) return;

                if(isAdded()) {
                    if (sett != null && isAdded()) {
                        // Open-air cinemas show their price instead of a time window.
                        if (cinema.isOpenAir) {
                            filterInfo = cinema.price;
                        } else {
                            // Hours above 9 are shown in bold: a window of 14 to 24 shows only the
                            // "from 14h" part, and 9 to 22 shows only "to 22h".
                            if (sett.timeFrom > 9) {
                                filterInfo += mActivity.getString(R.string.time_from_filter) + " <b>" + sett.timeFrom + "h</b>";
                            }
                            if (sett.timeTo > 9 && sett.timeTo < 24) {
                                if(filterInfo.length() > 0) filterInfo += " ";
                                filterInfo += mActivity.getString(R.string.time_to_filter) + " <b>" + sett.timeTo + "h</b>";
                            }
                        }
                    }

                    // Set before rebuilding the tabs and selecting one, so onTabChanged ignores
                    // those changes.
                    skipTapEventExec = true;
                    // getTabWidget is null until setup runs, so the tabs are built once per
                    // fragment view, and again when the dates' number or days differ from them,
                    // as after setNewCinema. Other reloads only re-centre the selection.
                    if (dateTabs != null && dates != null && (dateTabs.getTabWidget() == null || dateTabs.getTabWidget().getTabCount() != dates.size()
                            || Utils.tabsDifferFromDates(dateTabs.getTabWidget(), dates))) {
                        // load dates
                        dateTabs.setup();
                        // setup() prepares the widget, then old tabs are cleared before one tab
                        // per date is added.
                        dateTabs.getTabWidget().removeAllViews();
                        for (int i = 0; i < dates.size(); i++) {
                            MyDate thisDate = dates.get(i);
                            TabSpec spec = dateTabs.newTabSpec("" + i);
                            spec.setContent(R.id.tabS);
                            spec.setIndicator(thisDate.name2);
                            dateTabs.addTab(spec);
                        }
                        int colorBack = R.drawable.tab_background_blue;
                        if (Utils.getTheme(mActivity) == 1) {
                            colorBack = R.drawable.tab_background_gray;
                        }

                        // Every tab gets the theme background and centred white text.
                        for (int i = 0; i < dateTabs.getTabWidget().getChildCount(); i++) {
                            dateTabs.getTabWidget().getChildTabViewAt(i).setBackgroundResource(colorBack);
                            TextView tv = (TextView) dateTabs.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
                            tv.setTextColor(getResources().getColor(R.color.white));
                            tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                        }
                    }
                    // Selects and scrolls to the current date whether or not the tabs were
                    // rebuilt.
                    if (selectedDateIndex > -1 && dateTabs != null) centerTabItem(selectedDateIndex);
                    skipTapEventExec = false;
                    String infoDrop = ((ActivityCinema) mActivity).getFilterText();
                    // Time text and spinner text are joined with " | " when both exist.
                    if (filterInfo != "" && infoDrop != "") filterInfo += " | ";
                    // The time part is HTML with bold hours, while the spinner part is appended as
                    // plain text.
                    filterType.setText(TextUtils.concat(Html.fromHtml(filterInfo), infoDrop));
                    // quick filter
                    switchNew.setChecked(sett.onlyNew);
                    // These setChecked calls are made from code, so the switch listeners see
                    // isPressed false and save nothing.
                    switchWatched.setChecked(sett.skipWatched);
                    switchMovies.setChecked(sett.onlyFavMovies);
                    setSwitchColors(switchNew);
                    setSwitchColors(switchWatched);
                    setSwitchColors(switchMovies);
                }
            }
        }
        /**
         * Selects tab id without firing the tab listener, then scrolls the strip so that tab sits
         * near the middle of the screen.
         */
        public void centerTabItem(final int id){
            final TabWidget tabs = dateTabs.getTabWidget();
            if(tabs!=null) {
                if(tabs.getTabCount() > 0) {
                    skipTapEventExec=true;
                    // set selected tab
                    dateTabs.setCurrentTab(id);
                    skipTapEventExec=false;
                    //scroll scrollview to selected tab
                    tabs.post(new Runnable() {
                        // Posted so it runs after layout, when the tabs have positions.
                        @Override
                        public void run() {
                            try {
                                int screenWidth = mActivity.getWindowManager().getDefaultDisplay().getWidth();
                                // A tab at left 600 px and 120 px wide on a 720 px screen scrolls
                                // to 600 + 60 - 360 = 300; a result below 0 is clamped to 0.
                                int scrollPos = tabs.getChildAt(id).getLeft() + (tabs.getChildAt(id).getWidth() / 2) - (screenWidth / 2);
                                if (scrollPos < 0) scrollPos = 0;
                                dateScroll.scrollTo(scrollPos, 0);
                            }catch(Exception e){}
                        }
                    });
                }
            }
        }
        public void setListViewData(int arrayIndex){
            try {
                // Starts at 0, so an open-air cinema, index 0 or an out-of-range index leaves the
                // all-days index.
                selectedDateIndex = 0;
                // set current date from the selected index
                Cinema cinema = ((ActivityCinema)mActivity).cinema;
                if(cinema!=null) {
                    if (!cinema.isOpenAir) {
                        // A real date updates the app's current date; index 0 keeps the previous
                        // one.
                        if(arrayIndex > 0) {
                            if (dates != null && dates.size() > 0) {
                                if (arrayIndex < dates.size()) {
                                    selectedDateIndex = arrayIndex;
                                    MyDate thisDate = dates.get(arrayIndex);
                                    if (thisDate != null)
                                        ((App) mActivity.getApplicationContext()).setCurrentDate(thisDate);
                                }
                            }
                        }
                    }
                }
                // Index i needs arraySchedule to hold at least i lists; for example index 3 needs
                // size 3 or more, otherwise the empty branch below runs.
                if (arraySchedule != null && arrayIndex >= 0 && arrayIndex - 1 < arraySchedule.size()) {
                    // Index 0, or any index for an open-air cinema, shows all days merged into one
                    // list on page 0.
                    if(arrayIndex == 0 || (cinema!=null && cinema.isOpenAir)){
                        // create a new array with all days movie
                        allDays = new ArrayList<>();
                        for(int a=0; a<arraySchedule.size(); a++){
                            ArrayList<Movie> day = arraySchedule.get(a);
                            // List a belongs to dates[a + 1]; each movie is stamped with that
                            // date, and the first movie of the day also carries the date name as
                            // its separator.
                            if(a+1 < dates.size()) {
                                MyDate md = dates.get(a + 1);
                                for (int i = 0; i < day.size(); i++) {
                                    Movie mv = day.get(i);
                                    if(i==0) mv.sSeparatorLine = md.name;
                                    mv.sPlayDate = md.date;
                                    allDays.add(mv);
                                }
                            }
                        }
                        ListView listGuide = (ListView) myListViewAdapter.getView(0).findViewById(R.id.listGuide);
                        if(allDays.size() > 0) {
                            listGuide.setAdapter(new AdapterMoviesDay(mActivity, R.id.childRowMain, ((App) mActivity.getApplicationContext()).getDSObj(), cinema, allDays, null));
                        }else{
                            // A null adapter empties the list when no movie passed the filters.
                            listGuide.setAdapter(null);
                        }
                        listGuide.setVisibility(View.VISIBLE);
                    }else{
                        // schedule of a single day
                        try {
                            ListView listGuide = (ListView) myListViewAdapter.getView(arrayIndex).findViewById(R.id.listGuide);
                            emptyList.setVisibility(View.GONE);
                            // Day i takes arraySchedule[i - 1] with dates[i]; failures are
                            // swallowed and leave the page as it was.
                            listGuide.setAdapter(new AdapterMoviesDay(mActivity, R.id.childRowMain, ((App) mActivity.getApplicationContext()).getDSObj(), cinema, arraySchedule.get(arrayIndex - 1), dates.get(arrayIndex)));
                            listGuide.setVisibility(View.VISIBLE);
                        }catch(Exception e){}
                    }
                }else {
                    // Out-of-range indices empty that page and show the empty-list text.
                    ListView listGuide = (ListView) myListViewAdapter.getView(arrayIndex).findViewById(R.id.listGuide);
                    if(listGuide!=null) listGuide.setAdapter(null);
                    emptyList.setVisibility(View.VISIBLE);
                }
                // The summary is refreshed after each list change.
                setFilterInfo();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        /**
         * Fetches and parses the cinema on a background thread; onPostExecute then either builds
         * the views or offers retry and close.
         */
        private class LoadTask extends AsyncTask<Object, Object, Object> {
            private Activity mActivity;
            private boolean bFirstLoad, hasSchedule;
            public LoadTask(Activity act){
                // The host's cinema is cleared at construction, so it stays null unless parsing
                // finishes, and onPostExecute uses that null to detect failure.
                mActivity = act;
                ((ActivityCinema)mActivity).cinema = null;
            }
            @Override
            protected Object doInBackground(Object... arg0) {
                if(!isCancelled()){
                    int langID = ((App)mActivity.getApplicationContext()).getLanguageID();
                    MySettings sett = ((App)mActivity.getApplicationContext()).getMySettings(langID);
                    // An id of 0 falls back to the app's stored cinema id.
                    if(ActivityIntro.actCinemaID==0) ActivityIntro.actCinemaID = ((App)mActivity.getApplicationContext()).getCinemaID();
                    JSONArray jarDates=null;
                    JSONObject jsonCinema=null, jsonSchedule=null;
                    // check if data exists in memory already
                    JSONObject all = ((App)mActivity.getApplicationContext()).getCinemaData(ActivityIntro.actCinemaID);
                    // Cached JSON is used when present; a missing key leaves jsonCinema null and
                    // triggers a server fetch.
                    if (all != null) {
                        try {
                            jsonCinema = all.getJSONObject("cinemaInfo");
                            jarDates = all.getJSONArray("dates");
                            jsonSchedule = all.getJSONObject("schedule");
                        }
                        catch(JSONException e) {e.printStackTrace();}
                    }
                    if (jsonCinema == null) {
                        JSONArray jsonData = ((App)mActivity.getApplicationContext()).getExternalServerObj().readCinemaInfo(langID, ActivityIntro.actCinemaID, sett);
                        if(jsonData!=null) {
                            try {
                                // The server answers with an array whose first object holds
                                // cinemaInfo, dates and schedule; that object is cached for the id
                                // before being split.
                                all = jsonData.getJSONObject(0);
                                if (all != null) {
                                    ((App)mActivity.getApplicationContext()).setCinemaData(ActivityIntro.actCinemaID, all);
                                    jsonCinema = all.getJSONObject("cinemaInfo");
                                    jarDates = all.getJSONArray("dates");
                                    jsonSchedule = all.getJSONObject("schedule");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (jsonCinema != null) {
                        try {
                            String cinemaAddress="", web="";
                            String cinemaName = jsonCinema.getString("name");
                            String cinemaCity = jsonCinema.getString("city");
                            // The address gains ", zip city" only when both the address and the
                            // city are present: "Main St", "1010" and "X" give "Main St, 1010 X".
                            if(jsonCinema.getString("adress").length() > 0) {
                                cinemaAddress = jsonCinema.getString("adress");
                                if(jsonCinema.getString("city").length() > 0) cinemaAddress += ", " + jsonCinema.getString("zip") + " " + jsonCinema.getString("city");
                            }
                            String cinemaPhone = jsonCinema.getString("tel");
                            String cinemaURL = "";
                            // An empty url, or the literal text "null", leaves the URL empty.
                            if(jsonCinema.getString("url").length() > 0 && !jsonCinema.getString("url").contentEquals("null")) cinemaURL = jsonCinema.getString("url");
                            // True when dates is still null, that is on the fragment's first load
                            // or after setNewCinema.
                            bFirstLoad = (dates == null);

                            dates = new ArrayList<MyDate>();
                            if (jarDates!=null && jarDates.length() > 0) {
                                int dateIndex = 0;
                                Utils ut = new Utils(mActivity);
                                // The all-days entry is added only while the fragment is attached,
                                // since it needs string resources.
                                if(isAdded()) dates.add(dateIndex++, new MyDate(getString(R.string.cinema_all_days), "-", "","", getString(R.string.all_days)));
                                for (int x = 0; x < jarDates.length(); x++) {
                                    JSONObject json_data = jarDates.getJSONObject(x);
                                    String dayOfWeek = ut.getDateDayOfWeek(json_data.getString("d"), true);
                                    // Each "d" value gives a long name with the weekday, the raw
                                    // date used as the schedule key, an SQL date and a two-line
                                    // tab label.
                                    dates.add(dateIndex++, new MyDate(dayOfWeek + ", " + json_data.getString("d"), json_data.getString("d"), Utils.niceDateToSql(json_data.getString("d")), "", Utils.niceDateNoYear(json_data.getString("d")) + "\n" + ut.getDateDayOfWeek(json_data.getString("d"), false)));
                                }
                            }
                            // if last used date, reset arrayIndex
                            if (bFirstLoad && isAdded()) {
                                // On a first load the selection returns to the app's current date
                                // when it is still in the list.
                                if (((App) mActivity.getApplicationContext()).getCurrentDate() != null) {
                                    int actualDateIndex = Utils.getActiveDateIndex(((App) mActivity.getApplicationContext()).getCurrentDate().dateSql, dates);
                                    if (actualDateIndex > -1) selectedDateIndex = actualDateIndex;
                                }
                            }
                            Cinema cinema = new Cinema(ActivityIntro.actCinemaID, cinemaName, cinemaAddress, cinemaCity, 0, ((App)mActivity.getApplicationContext()).getDSObj().isCinemaInFavorite(null, ActivityIntro.actCinemaID));
                            cinema.setPhone(cinemaPhone);
                            cinema.setUrl(cinemaURL);
                            // Open-air period bounds come from "of" and "ot" when isOpenAir is
                            // positive.
                            if(jsonCinema.getInt("isOpenAir") > 0){
                                cinema.setOpenAir(jsonCinema.getString("of"), jsonCinema.getString("ot"));
                            }
                            // Coordinates are stored only when latitude and longitude are both
                            // positive.
                            if(jsonCinema.getDouble("lat") > 0 && jsonCinema.getDouble("lon") > 0) {
                                cinema.setCoordinates(jsonCinema.getDouble("lat"), jsonCinema.getDouble("lon"));
                            }
                            cinema.price = jsonCinema.getString("p");
                            cinema.infoExtra = jsonCinema.getString("x");
                            cinema.email = jsonCinema.getString("e");
                            cinema.image = jsonCinema.getString("i");
                            cinema.nrSeats = jsonCinema.getInt("s");
                            String cinemaCityName = jsonCinema.getString("city");
                            // The city name for the recent-cinemas entry gets the zip in front
                            // when one exists.
                            if(jsonCinema.getString("zip").length() > 0) cinemaCityName = jsonCinema.getString("zip") + " " + jsonCinema.getString("city");
                            ((App)mActivity.getApplicationContext()).getDSObj().addLatestCinema(ActivityIntro.actCinemaID, cinemaName, cinemaCityName, cinema.isOpenAir);
                            // read saved movie favorites
                            ArrayList<?> favorites = null;
                            ArrayList<Integer> watched = null;
                            // Favourites and watched lists are loaded only for the filters that
                            // are enabled.
                            if(sett.onlyFavMovies){
                                favorites = ((App)mActivity.getApplicationContext()).getDSObj().getFavoriteMovies();
                            }
                            if(sett.skipWatched){
                                // get watched in array for quick search...
                                watched = ((App)mActivity.getApplicationContext()).getDSObj().getWatchedAsArray();
                            }
                            if (dates != null && dates.size() > 0 && jsonSchedule != null && jsonSchedule.length() > 0) {
                                // Starts at 1 to skip the all-days entry, so arraySchedule index i
                                // - 1 matches dates[i].
                                for (int i = 1; i < dates.size(); i++) {
                                    MyDate thisDate = dates.get(i);
                                    JSONArray jarGuide = null;
                                    // A date with no schedule entry is logged and gets an empty
                                    // list, so later days keep their slots in arraySchedule.
                                    try {jarGuide = jsonSchedule.getJSONArray(thisDate.date);}
                                    catch(Exception e){e.printStackTrace();}
                                    if (jarGuide != null) {
                                        ArrayList<Movie> arrayMovie = new ArrayList<Movie>();
                                        for (int g = 0; g < jarGuide.length(); g++) {
                                            JSONObject json_data = jarGuide.getJSONObject(g);
                                            boolean addMovie = true;
                                            // With a search term only movies whose name contains
                                            // it, ignoring case, are kept.
                                            if(searchValue!=""){
                                                // filter by search, if set
                                                if(!Utils.containsIgnoreCase(json_data.getString("mN"), searchValue)) addMovie = false;
                                            }
                                            // Watched movies are dropped when skip-watched is on,
                                            // and non-favourites when only-favourites is on, by
                                            // movie id.
                                            if(sett.skipWatched && watched.contains(json_data.getInt("mID"))) addMovie = false;
                                            if(sett.onlyFavMovies && !favorites.contains(json_data.getInt("mID"))) addMovie = false;
                                            if(addMovie) {
                                                Movie oneMovie = new Movie(json_data.getInt("mID"), json_data.getString("mN"), json_data.getString("g"), "", json_data.getJSONArray("ePT"), false, false, false);
                                                boolean hasImage = false;
                                                // Optional flags treat a missing or JSON null field
                                                // as false or 0.
                                                if (json_data.has("i") && json_data.get("i") != JSONObject.NULL && json_data.getInt("i") > 0)
                                                    hasImage = true;
                                                oneMovie.hasLocalImage(hasImage);
                                                int hasHighImage = 0;
                                                if (json_data.has("hI") && json_data.get("hI") != JSONObject.NULL)
                                                    hasHighImage = json_data.getInt("hI");
                                                oneMovie.hasImage(hasHighImage);
                                                boolean isNewWeek = false;
                                                if (json_data.has("wN") && json_data.get("wN") != JSONObject.NULL && json_data.getInt("wN") > 0)
                                                    isNewWeek = true;
                                                oneMovie.isNewThisWeek(isNewWeek);
                                                if (json_data.has("r") && json_data.get("r") != JSONObject.NULL)
                                                    oneMovie.setRating(json_data.getString("r"));
                                                arrayMovie.add(oneMovie);
                                                // One kept movie on any day makes the load count as
                                                // having a schedule.
                                                hasSchedule = true;
                                            }
                                        }
                                        arraySchedule.add(arrayMovie);
                                    } else arraySchedule.add(new ArrayList<Movie>());
                                }
                            } else {
                                // add reason why there are no movies
                                // leave schedule false
                                if(jsonCinema.has("ca") && jsonCinema.get("ca") != JSONObject.NULL && jsonCinema.getInt("ca") > 0) {
                                    // With no schedule, a positive "ca" marks the cinema as
                                    // renovated, and its "ct" text is shown in the empty view.
                                    cinema.isRenovated = true;
                                    cinema.renovatedText = jsonCinema.getString("ct");
                                }
                            }
                            // create program link
                            cinema.webUrl = "";
                            // The program link pattern depends on ri: 1 to 12, 13 to 28, or 29 and
                            // above; a missing, null or non-positive ri leaves webUrl empty.
                            if(jsonCinema.has("ri") && jsonCinema.get("ri") != JSONObject.NULL && jsonCinema.getInt("ri") > 0) {
                                if(jsonCinema.getInt("ri") < 13) cinema.webUrl = "http://at.cinema-guide.example/kinoprogramm-" + jsonCinema.getString("cu") + "_" + jsonCinema.getString("ku");
                                else if(jsonCinema.getInt("ri") < 29) cinema.webUrl = "http://www.cinema-guide.example/kinoprogramm-" + jsonCinema.getString("cu") + "_" + jsonCinema.getString("ku");
                                else cinema.webUrl = "https://www.cinema-guide-ch.example/kino-programm/" + jsonCinema.getString("cu") + "/" + jsonCinema.getString("ku");
                            }
                            ((ActivityCinema)mActivity).cinema = cinema;
                        }catch(JSONException ex){
                            // A JSON error leaves the host's cinema null, so onPostExecute shows
                            // the retry dialog.
                            ex.printStackTrace();
                        }
                    }
                }
                return null;
            }
            @Override
            protected void onPreExecute() {
                // Hides the empty views, shows the loading panel and hides the pager until parsing
                // is done.
                emptyList.setVisibility(View.GONE);
                emptyBtnList.setVisibility(View.GONE);
                // show loading spinner
                if(loadingPanel!=null) loadingPanel.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.INVISIBLE);
                // reset arrays
                arraySchedule = new ArrayList<>();
                hasSchedule = false;
            }

            @Override
            protected void onPostExecute(Object result) {
                filterOpenAir.setVisibility(View.GONE);
                // Success needs a parsed cinema and an attached fragment; otherwise the retry
                // dialog is shown.
                if (mActivity!=null && ((ActivityCinema)mActivity).cinema != null && isAdded()) {
                    Cinema cin = ((ActivityCinema)mActivity).cinema;

                    ((ActivityCinema)mActivity).prepareFilter();
                    ((ActivityCinema) mActivity).setFilterButton();
                    // Regular cinemas fill the date spinner; open-air ones hide the tab strip.
                    if(!cin.isOpenAir && dates!=null) {
                        ((ActivityCinema) mActivity).setAdapterDates(dates, selectedDateIndex);
                    }else{
                        dateScroll.setVisibility(View.GONE);
                    }
                    cinemaTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    ((ActivityCinema) mActivity).setCinemaTitle(cin.name);
                    // In portrait the name shows in the fragment's title view, starred for a
                    // favourite; in landscape it is hidden because setCinemaTitle used the
                    // activity title.
                    if(mActivity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                        cinemaTitle.setText(cin.name);
                        cinemaTitle.setVisibility(View.VISIBLE);
                        if(((App) mActivity.getApplicationContext()).getDSObj().isCinemaInFavorite(null, ActivityIntro.actCinemaID)){
                            cinemaTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_star, 0, 0, 0);
                        }
                    }else{
                        cinemaTitle.setText("");
                        cinemaTitle.setVisibility(View.GONE);
                    }
                    // An open-air period needs a dotted start date; a start containing "00" shows
                    // plain "Open-Air", otherwise from-to or from-only text in bold.
                    if(isAdded() && cin.isOpenAir && (cin.airFromDate.contains(".")) && txtOpenAir!=null) {
                        filterOpenAir.setVisibility(View.VISIBLE);
                        if(!cin.airFromDate.contains("00")) {
                            if (cin.airToDate.contains("."))
                                txtOpenAir.setText(Html.fromHtml("Open-Air <b>" + cin.airFromDate + "</b> " + getString(R.string.time_to_filter) + " <b>" + cin.airToDate + "</b>"));
                            else
                                txtOpenAir.setText(Html.fromHtml("Open-Air " + getString(R.string.time_from_filter) + " <b>" + cin.airFromDate + "</b>"));
                        }else txtOpenAir.setText("Open-Air");
                    }
                    // With no movies an active filter offers the clear-filter button; without one
                    // the renovation text or the generic empty text is shown.
                    if (!hasSchedule) {
                        if (((ActivityCinema) mActivity).isFilterActive()) {
                            emptyBtnList.setVisibility(View.VISIBLE);
                        } else {
                            if(cin.isRenovated) emptyList.setText(Html.fromHtml(cin.renovatedText));
                            else emptyList.setText(mActivity.getString(R.string.empty_data));
                            emptyList.setVisibility(View.VISIBLE);
                        }
                    }
                } else{
                    if (!mActivity.isFinishing()) {
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        dialog.dismiss();
                                        // Retry starts a new load for the same cinema id.
                                        new LoadTask(mActivity).execute((Object) null);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        dialog.dismiss();
                                        // Close ends the whole process.
                                        System.exit(0);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        };
                        if (getActivity()!=null && !getActivity().isFinishing())
                            new AlertDialog.Builder(mActivity).setMessage(mActivity.getString(R.string.empty_or_no_internet)).setPositiveButton(mActivity.getString(R.string.btn_retry), dialogClickListener)
                                .setNegativeButton(mActivity.getString(R.string.btn_close), dialogClickListener).show();
                    }
                }
                 // hide loading spinner
                if(loadingPanel!=null) loadingPanel.setVisibility(View.GONE);
                // Runs on success and on failure; bFirstLoad starts false and is set only while
                // parsing cinema JSON.
                viewPager.setVisibility(View.VISIBLE);
                // A first load drops the previous pages before new ones are added.
                if(bFirstLoad) myListViewAdapter.removeAll(viewPager);
                if(((ActivityCinema)mActivity).cinema != null && ((ActivityCinema)mActivity).cinema.isOpenAir) {
                    // open air
                    if(bFirstLoad){
                        // add fragment with listview
                        RelativeLayout r = (RelativeLayout)LayoutInflater.from(mActivity).inflate(R.layout.layout_list_view, null);
                        // An open-air cinema gets a single page, filled with the merged all-days
                        // list.
                        myListViewAdapter.addView(r);
                        viewPager.setAdapter(myListViewAdapter);
                        viewPager.setCurrentItem(0);
                    }
                    // add listview pages to viewpager
                    setListViewData(0);
                }else {
                    // normal cinema view
                    if(bFirstLoad){
                        // create fragments per day...
                        for (int x = 0; x < dates.size(); x++) {
                            // One page per date, including the all-days page at index 0, so page i
                            // matches dates[i].
                            RelativeLayout r = (RelativeLayout) LayoutInflater.from(mActivity).inflate(R.layout.layout_list_view, null);
                            myListViewAdapter.addView(r);
                        }
                        viewPager.setAdapter(myListViewAdapter);
                        // The pager opens on the restored date index, 1 by default.
                        viewPager.setCurrentItem(selectedDateIndex);
                    }
                    // add listview pages to viewpager
                    if(((ActivityCinema)mActivity).cinema!=null) setListViewData(selectedDateIndex);
                }
                // Clears the shared reload request now that this load is done.
                ActivityIntro.reloadCinemaSchedule = false;
            }
        }
    }
    /**
     * Fetches the user's other favourite cinemas from the server and offers them in a picker
     * dialog.
     */
    private class LoadFavoritesTask extends AsyncTask<Object, Object, Object> {
        private Activity mActivity;
        private ArrayList<Cinema> arrayCinemas;
        public LoadFavoritesTask(Activity act){
            mActivity = act;
        }
        @Override
        protected AdapterFavCinemas doInBackground(Object... arg0) {
            arrayCinemas = new ArrayList<>();
            AdapterFavCinemas adpCinemas;
            String mySer = ((App)getApplicationContext()).getDSObj().getFavoritesAsString();
            // Stored favourite ids are sent as one string, and the server returns an array of
            // cinemas.
            JSONArray jarray = ((App) getApplicationContext()).getExternalServerObj().readFavoriteCinemas(mySer); // read cinemas from server
            if (jarray != null) {
                for (int i = 0; i < jarray.length(); i++) {
                    try {
                        JSONObject json_data = jarray.getJSONObject(i);
                        // The current cinema is left out of the choices; entries with bad JSON are
                        // logged and skipped.
                        if(ActivityIntro.actCinemaID != json_data.getInt("cID")) {
                            String cinemaAdress = json_data.getString("a");
                            if(json_data.getString("z").length() > 0) cinemaAdress += ", " + json_data.getString("z") + " " + json_data.getString("c");
                            Cinema cinema = new Cinema(json_data.getInt("cID"), json_data.getString("cN"), cinemaAdress, json_data.getString("c"), 0, false);
                            arrayCinemas.add(cinema);
                        }
                    } catch (JSONException e) {
                        Log.e("log_tag", "Error creating cinema object " + e.toString());
                    }
                }
                // No adapter is returned when no other cinema came back, and then no dialog
                // appears.
                if (arrayCinemas.size() > 0) {
                    adpCinemas = new AdapterFavCinemas(mActivity, arrayCinemas);
                    return adpCinemas;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // The dialog is not built once the activity is finishing.
            if (mActivity!=null && !mActivity.isFinishing()) {
                AdapterFavCinemas adpCinemas = (AdapterFavCinemas) result;
                if(adpCinemas!=null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setTitle(getString(R.string.cinema_fav_select));
                    builder.setAdapter(adpCinemas, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int index) {
                            // Picking a cinema switches this screen to it through setNewCinema.
                            if(arrayCinemas!=null && index < arrayCinemas.size()) {
                                Cinema chosenCinema = arrayCinemas.get(index);
                                // get cinema schedule now...
                                cinemaFrag.setNewCinema(chosenCinema.cinemaID);
                            }
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        }
    }
}
