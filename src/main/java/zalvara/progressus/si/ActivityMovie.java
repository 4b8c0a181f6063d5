/*
 * Runs the screen for one movie, whose ID comes from ActivityIntro.actMovie. It builds a toolbar,
 * a left navigation drawer, a right filter drawer and a floating action menu for favorite,
 * watched, error-report and calendar actions. Filter widgets in the right drawer read and write
 * per-language settings through App and its DatabaseHelper. After each change they call
 * reloadFromDB on the "idSchedule" child of FragMovieTab and raise ActivityIntro's static reload
 * flags. onCreate must run before prepareFilter, because prepareFilter needs the resetFilter
 * button and the movieType list that onCreate sets up.
 */
package zalvara.progressus.si;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources.Theme;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnAttachStateChangeListener;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.edmodo.rangebar.RangeBar;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;

import org.json.JSONArray;

public class ActivityMovie extends AppCompatActivity {

    /**
     * These are static, so they are shared by every instance and outlive it; movieName is read
     * when building the calendar event titles.
     */
    public static int cinemaID;
    public static String cinemaName;
    public static String movieName;

    /**
     * The favorite and watched buttons keep their state in the view tag: 1 means the movie is in
     * the list, 0 means it is not, and the click handlers branch on that tag.
     */
    public FloatingActionMenu menuDrop;
    public FloatingActionButton btnWatch;
    public FloatingActionButton btnFav;
    public FloatingActionButton btnError;
    public FloatingActionButton btnPremiere;
    public FloatingActionButton btnWPremiere;

    public static boolean hasReviews;
    public static boolean hasReviewsEn;

    public static JSONArray jsonMovieData;
    public static JSONArray jsonTV;
    public MenuItem searchMenuItem;
    public MenuItem locationItem;
    public MenuItem rightFilter;

    DrawerLayout drawer;
    public NavigationView leftNavigationView = null;
    public NavigationView rightNavigationView = null;

    /**
     * Host of the child fragments tagged "idInfo" and "idSchedule". Handlers cast those children
     * and call them directly, so they need both children attached when the user acts.
     */
    public FragMovieTab movieTabFrag;

    /**
     * Becomes true when the search view is attached or a query is typed or submitted, and false
     * again only when the search view detaches.
     */
    public boolean isSearchActive = false;
    /**
     * Set by touch listeners just before a user selection. They let the item-selected handlers
     * tell a user pick from the callback fired by a programmatic setSelection.
     */
    private boolean spinnerDatesTouched = false;
    private boolean spinnerTypeTouched = false;
    /**
     * Start times for the two calendar intents, passed as the event's "beginTime" extra.
     */
    public long releaseDateLocal;
    public long releaseDateWorld;

    /**
     * Passed together to FragMovieInfo.showMovieState after each favorite or watched toggle, so
     * the info tab shows both states at once.
     */
    public boolean isFav = false;
    public boolean isWatched = false;

    /**
     * Null until prepareFilter runs; getFilterText, setAdapterDates and setDateSpinner check for
     * null before use.
     */
    private Spinner spinnerDates;
    private Spinner spinnerT;
    private Spinner spinnerAir;

    /**
     * Schedule types loaded in onCreate; a saved moviesType value is used directly as a position
     * in this list.
     */
    private ArrayList<Genre> movieType;
    FloatingActionButton resetFilter;
    /**
     * Recomputed from scratch by each prepareFilter call and shown through the floating reset
     * button.
     */
    private boolean isFilterActive = false;
    
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate has inflated the layout, so the font pass reaches the whole decor
        // view tree, toolbar and drawers included.
        FontUtils.setRobotoFont(this, (ViewGroup) getWindow().getDecorView());
    }
    
    @Override
    public void onDestroy(){
        super.onDestroy();
    }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(Gravity.LEFT);
            } else {
                drawer.openDrawer(Gravity.LEFT);
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
    @Override
    public void onResume() {
        super.onResume();
        // The fragment is looked up again on each resume, so handlers use the current FragMovieTab
        // instance.
        movieTabFrag = (FragMovieTab) getSupportFragmentManager().findFragmentById(R.id.fragMovieTab);

    }
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme has to be applied before super.onCreate and setContentView, or the inflated
        // views would use the manifest theme.
        setTheme(Utils.getThemeDrawable(this));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_movie);

        // store original activity
        ActivityIntro.actMovie.mActMovie = this;

        // Analytics is skipped when App returns no tracker.
        Tracker t = ((App) getApplicationContext()).getDefaultTracker();
        if (t != null) {
            t.setScreenName("ActivityMovie");
            t.send(new HitBuilders.ScreenViewBuilder().build());
        }
        
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        rightNavigationView = (NavigationView) findViewById(R.id.nav_right_view);
        
        // The toolbar's up arrow finishes this activity rather than navigating to a parent
        // activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                ActivityMovie.this.finish();
            }
        });

        movieTabFrag = (FragMovieTab) getSupportFragmentManager().findFragmentById(R.id.fragMovieTab);

        // The default button color is R.color.cinema; it is replaced by the theme's primaryC
        // attribute when that attribute resolves.
        int theTextColor = getResources().getColor(R.color.cinema);
        TypedValue typedValue = new TypedValue();
        Theme theme = getTheme();
        if (theme.resolveAttribute(R.attr.primaryC, typedValue, true)) {
            theTextColor = typedValue.data;
        }

        menuDrop = (FloatingActionMenu) findViewById(R.id.dropMenu);
        menuDrop.setClosedOnTouchOutside(true);
        btnFav = (FloatingActionButton) findViewById(R.id.dropFavorite);
        btnWatch = (FloatingActionButton) findViewById(R.id.dropWatched);
        btnError = (FloatingActionButton) findViewById(R.id.errorReport);
        btnPremiere = (FloatingActionButton) findViewById(R.id.pCalendar);
        btnWPremiere = (FloatingActionButton) findViewById(R.id.wpCalendar);
        // Both calendar buttons start hidden; the setup in this method never makes them visible.
        btnPremiere.setVisibility(View.GONE);
        btnWPremiere.setVisibility(View.GONE);

        // Loaded here because prepareFilter builds the type spinner's adapter from this list.
        movieType = ((App) getApplicationContext()).getDSObj().getAllScheduleTypes();

        resetFilter = (FloatingActionButton) findViewById(R.id.btnRemoveFilter);
        resetFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearFilter();
            }
        });

        // The tag is set to 1 first and changed to 0 only when the database says the movie is not
        // a favorite. The label, icon and color are set to match that tag.
        btnFav.setTag(1);
        if (!((App) getApplicationContext()).getDSObj().isMovieInFavorite(ActivityIntro.actMovie.movieID)) {
            btnFav.setTag(0);
            btnFav.setLabelText(getString(R.string.movie_btn_favorite_add));
            btnFav.setImageDrawable(getResources().getDrawable(R.drawable.menu_fav_add));
            btnFav.setColorNormal(theTextColor);
        } else {
            btnFav.setLabelText(getString(R.string.movie_btn_favorite_remove));
            btnFav.setImageDrawable(getResources().getDrawable(R.drawable.menu_fav_rem));
            btnFav.setColorNormal(getResources().getColor(R.color.dark_red));
        }
        final int tmpTextColor = theTextColor;
        btnFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any toggle marks the cinema schedule and movie lists stale in ActivityIntro,
                // even when the limit check below refuses the add.
                ActivityIntro.reloadCinemaSchedule = true;
                ActivityIntro.reloadMoviesInCinema = true;
                if (v.getTag().equals(0)) {
                    // Adding is allowed only while the count is below the App limit. With a limit
                    // of 10 and 10 favorites, nothing is stored, and a toast shows the limit
                    // value.
                    if (((App) getApplicationContext()).getDSObj().getFavoriteMoviesCount() < ((App) getApplicationContext()).getMaxMoviesFollow()) {
                        ((App) getApplicationContext()).getDSObj().AddFavoriteMovie(ActivityIntro.actMovie.movieID, ActivityIntro.actMovie.hasLocalImage, ActivityIntro.actMovie.hasImage);
                        btnFav.setTag(1);
                        btnFav.setLabelText(getString(R.string.movie_btn_favorite_remove));
                        btnFav.setColorNormal(getResources().getColor(R.color.dark_red));
                        btnFav.setImageDrawable(getResources().getDrawable(R.drawable.menu_fav_rem));
                        Toast.makeText(ActivityMovie.this, getString(R.string.movie_favorite_add), Toast.LENGTH_LONG).show();
                        isFav = true;
                        ((FragMovieInfo) movieTabFrag.getChildFragmentManager().findFragmentByTag("idInfo")).showMovieState(isFav, isWatched);
                    } else {
                        Toast.makeText(ActivityMovie.this, getString(R.string.cinema_favorite_limit) + " - " + ((App) getApplicationContext()).getMaxMoviesFollow(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    ((App) getApplicationContext()).getDSObj().RemoveFavoriteMovie(ActivityIntro.actMovie.movieID);
                    btnFav.setTag(0);
                    btnFav.setLabelText(getString(R.string.movie_btn_favorite_add));
                    btnFav.setColorNormal(tmpTextColor);
                    btnFav.setImageDrawable(getResources().getDrawable(R.drawable.menu_fav_add));
                    Toast.makeText(ActivityMovie.this, getString(R.string.movie_favorite_remove), Toast.LENGTH_LONG).show();
                    isFav = false;
                    ((FragMovieInfo) movieTabFrag.getChildFragmentManager().findFragmentByTag("idInfo")).showMovieState(isFav, isWatched);
                }
                // Each path closes the floating menu with animation once the action is handled.
                menuDrop.close(true);
            }
        });

        // Same tag scheme as the favorite button: 1 when the database already lists the movie as
        // watched, 0 otherwise. There is no icon change and no count limit here.
        btnWatch.setTag(1);
        if (!((App) getApplicationContext()).getDSObj().isMovieWatched(ActivityIntro.actMovie.movieID)) {
            btnWatch.setTag(0);
            btnWatch.setLabelText(getString(R.string.movie_btn_watched_add));
            btnWatch.setColorNormal(theTextColor);
        } else {
            btnWatch.setLabelText(getString(R.string.movie_btn_watched_remove));
            btnWatch.setColorNormal(getResources().getColor(R.color.dark_red));
        }
        btnWatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A watched change is written both to the database object and to App's own list,
                // in the same order on add and remove.
                ActivityIntro.reloadCinemaSchedule = true;
                ActivityIntro.reloadMoviesInCinema = true;
                if (v.getTag().equals(0)) {
                    ((App) getApplicationContext()).getDSObj().AddWatchedMovie(ActivityIntro.actMovie.movieID);
                    ((App) getApplicationContext()).addWatched(ActivityIntro.actMovie.movieID);
                    btnWatch.setTag(1);
                    btnWatch.setLabelText(getString(R.string.movie_btn_watched_remove));
                    btnWatch.setColorNormal(getResources().getColor(R.color.dark_red));
                    isWatched = true;
                    ((FragMovieInfo) movieTabFrag.getChildFragmentManager().findFragmentByTag("idInfo")).showMovieState(isFav, isWatched);
                    Toast.makeText(ActivityMovie.this, getString(R.string.movie_watched_add), Toast.LENGTH_LONG).show();
                } else {
                    ((App) getApplicationContext()).getDSObj().RemoveWatchedMovie(ActivityIntro.actMovie.movieID);
                    ((App) getApplicationContext()).removeWatched(ActivityIntro.actMovie.movieID);
                    btnWatch.setTag(0);
                    btnWatch.setLabelText(getString(R.string.movie_btn_watched_add));
                    btnWatch.setColorNormal(tmpTextColor);
                    isWatched = false;
                    ((FragMovieInfo) movieTabFrag.getChildFragmentManager().findFragmentByTag("idInfo")).showMovieState(isFav, isWatched);
                    Toast.makeText(ActivityMovie.this, getString(R.string.movie_watched_remove), Toast.LENGTH_LONG).show();
                }
                menuDrop.close(true);
            }
        });

        // Opens ActivityError with this movie's ID as the "movieID" extra.
        btnError.setColorNormal(theTextColor);
        btnError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(ActivityMovie.this, ActivityError.class);
                myIntent.putExtra("movieID", ActivityIntro.actMovie.movieID);
                ActivityMovie.this.startActivity(myIntent);
                menuDrop.close(true);
            }
        });

        btnPremiere.setColorNormal(theTextColor);
        // Opens the system calendar editor with an all-day event at releaseDateLocal, titled with
        // the premiere label and movieName.
        btnPremiere.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no app handles the calendar intent, startActivity throws, and the empty catch
                // drops the error so the tap does nothing.
                try {
                    Intent intent = new Intent(Intent.ACTION_EDIT);
                    intent.setType("vnd.android.cursor.item/event");
                    intent.putExtra("beginTime", releaseDateLocal);
                    intent.putExtra("allDay", true);
                    intent.putExtra("hasAlarm", 1);
                    intent.putExtra("eventLocation", "");
                    intent.putExtra("endTime", 0);
                    intent.putExtra("title", getString(R.string.movie_calendar_premiere) + " - " + movieName);
                    startActivity(intent);
                } catch (Exception ex) {

                }

            }
        });

        btnWPremiere.setColorNormal(theTextColor);
        // Same as the local premiere button, but uses releaseDateWorld and the release label.
        btnWPremiere.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_EDIT);
                    intent.setType("vnd.android.cursor.item/event");
                    intent.putExtra("beginTime", releaseDateWorld);
                    intent.putExtra("allDay", true);
                    intent.putExtra("hasAlarm", 1);
                    intent.putExtra("eventLocation", "");
                    intent.putExtra("endTime", 0);
                    intent.putExtra("title", getString(R.string.movie_release) + " - " + movieName);
                    startActivity(intent);
                } catch (Exception ex) {

                }
            }
        });

        // A pick in the left drawer stores the item ID in ActivityIntro.menuCinemaSelected and
        // returns to MainActivity. CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity on
        // the back stack and removes the activities above it, this one included.
        leftNavigationView = (NavigationView) findViewById(R.id.nav_view);
        leftNavigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                ActivityIntro.menuCinemaSelected = menuItem.getItemId();
                Intent intent = new Intent(ActivityMovie.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                return true;
            }
        });

        // Must run after menuDrop is found, since the animators target its icon view.
        setDropMenuAnimation();
    }
    
    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (drawer.isDrawerOpen(GravityCompat.END)) {
            drawer.closeDrawer(GravityCompat.END);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case R.id.action_location:
                ActivityIntro.setupMyCity(this, (App) getApplicationContext());
                break;
            case R.id.action_openRight:
                drawer.openDrawer(Gravity.END);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        searchMenuItem = menu.findItem(R.id.search);
        locationItem = menu.findItem(R.id.action_location);
        rightFilter = menu.findItem(R.id.action_openRight);
        menu.findItem(R.id.detailSearch).setVisible(false);
        menu.findItem(R.id.menu_delete).setVisible(false);
        menu.findItem(R.id.action_location).setVisible(false);
        menu.findItem(R.id.settings).setVisible(false);
        menu.findItem(R.id.action_openRight).setVisible(false);

        final SearchView searchView = (SearchView) searchMenuItem.getActionView();
        // Attach and detach of the action view mark search mode: attach hides the schedule filter
        // and sets search state, while detach shows the filter again and reloads with an empty
        // query.
        searchView.addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewDetachedFromWindow(View arg0) {
                // Detach can happen before FragMovieTab is found, hence the null check; the query
                // listener below has no such check.
                if (movieTabFrag != null){
                    ((FragMovieSchedule) movieTabFrag.getChildFragmentManager().findFragmentByTag("idSchedule")).setVisibilityFilter(View.VISIBLE);
                    ((FragMovieSchedule) movieTabFrag.getChildFragmentManager().findFragmentByTag("idSchedule")).setSearchState(false);
                    isSearchActive = false;
                    ((FragMovieSchedule) movieTabFrag.getChildFragmentManager().findFragmentByTag("idSchedule")).reloadFromDB("", true);
                }
            }

            @Override
            public void onViewAttachedToWindow(View arg0) {
                if (movieTabFrag != null){
                    isSearchActive = true;
                    ((FragMovieSchedule) movieTabFrag.getChildFragmentManager().findFragmentByTag("idSchedule")).setVisibilityFilter(View.GONE);
                    ((FragMovieSchedule) movieTabFrag.getChildFragmentManager().findFragmentByTag("idSchedule")).setSearchState(true);
                }
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // A submit reloads the schedule with the query text and clears focus so the
                // keyboard closes.
                isSearchActive = true;
                ((FragMovieSchedule) movieTabFrag.getChildFragmentManager().findFragmentByTag("idSchedule")).reloadFromDB(s, true);
                searchView.clearFocus();
                // Returning false leaves the SearchView's default submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Typing only sets the search flag; clearing the text does not reset it.
                if (s.length() > 0) {
                    isSearchActive = true;
                }
                return false;
            }
        });

        return true;
    }

    public boolean isFilterActive() {
        return isFilterActive;
    }

    /**
     * Joins the labels of the type and cinema-type spinners, skipping any spinner at position 0.
     * With labels "A" and "B" both chosen the result is "A | B". With only "B" chosen it is "B",
     * and with neither it is empty.
     */
    public String getFilterText() {
        String ret = "";

        if (spinnerT != null && spinnerT.getSelectedItemPosition() > 0) {
            ret += spinnerT.getSelectedItem().toString();
        }
        if (spinnerAir != null && spinnerAir.getSelectedItemPosition() > 0) {
            String tmpStr = spinnerAir.getSelectedItem().toString();
            if (ret.length() > 0) {
                ret += " | ";
            }
            ret += tmpStr;
        }

        return ret;
    }

    public void clearFilter() {
        // Writes the default for every filter setting for the current language: only favorite
        // cinemas off, time 0 to 0, movie type 0 and open-air 0.
        DatabaseHelper dsObj = ((App) getApplicationContext()).getDSObj();
        int languageID = ((App) getApplicationContext()).getLanguageID();
        dsObj.setMyOnlyFavCinemas(languageID, false);
        dsObj.setMyTimeFromTo(languageID, 0, 0);
        dsObj.setMyMovieType(languageID, 0);
        dsObj.setMyOpenAir(languageID, 0);
        // prepareFilter runs after the writes so it rebuilds the panel from the cleared values. It
        // also recomputes isFilterActive, which hides the reset button.
        prepareFilter();
        ((FragMovieSchedule) movieTabFrag.getChildFragmentManager().findFragmentByTag("idSchedule")).reloadFromDB("", true);
    }

    public void autoCloseDrawer() {
        // The right drawer closes after a filter change unless the "autoCloseFilter" preference is
        // turned off; a missing preference counts as on.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        if (preferences != null) {
            // is enabled in settings
            if (preferences.getBoolean("autoCloseFilter",true))
            {
                drawer.closeDrawer(rightNavigationView);
            }
        }
    }

    /**
     * Rebuilds the whole right-drawer filter panel from the saved settings and attaches new
     * listeners on each call. isFilterActive ends true when a time range, a movie type above 0, an
     * open-air choice above 0 or only-favorite cinemas is set.
     */
    public void prepareFilter() {
        isFilterActive = false;

        // Without the right drawer, no widget is set up, isFilterActive stays false and the reset
        // button is hidden.
        if (rightNavigationView != null) {
            final MySettings mySett = ((App) getApplicationContext()).getMySettings(((App) getApplicationContext()).getLanguageID());
            String myCity = "";
            if (mySett.name != null) {
                myCity = mySett.name;
            }
            final TextView txtLocDistance = (TextView)rightNavigationView.findViewById(R.id.txtLocationDistance);
            final SeekBar seekBar = (SeekBar)rightNavigationView.findViewById(R.id.seekBarDistance);
            // With GPS search on and positive coordinates, the label uses the GPS city name and
            // tapping it does nothing. Otherwise tapping it opens city setup.
            if (ActivityIntro.bSearchGPS && ActivityIntro.gpsLat > 0 && ActivityIntro.gpsLon > 0) {
                txtLocDistance.setText(Utils.getLocDistanceText(Utils.getGPSLocName(ActivityIntro.gpsLocCity, getString(R.string.gps_unknowncity)), mySett.distance));
                txtLocDistance.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
            } else {
                txtLocDistance.setText(Utils.getLocDistanceText(myCity, mySett.distance));
                txtLocDistance.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActivityIntro.setupMyCity(ActivityMovie.this, (App) getApplicationContext());
                    }
                });
            }
            txtLocDistance.setText(Utils.getLocDistanceText(myCity, mySett.distance));
            // The seek bar position comes from the saved distance through
            // Utils.getDistanceProgress, the reverse of the step table in onProgressChanged.
            seekBar.setProgress(Utils.getDistanceProgress(mySett.distance));
            final String myLoc = myCity;
            seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                // Starts at the saved distance, so steps beyond the table keep that value instead
                // of a default.
                private int nDistance = mySett.distance;

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Maps seek-bar steps to distances. Step 0 gives 1, step 5 gives 8 and step 14
                    // gives 80. Any step above 14 leaves nDistance unchanged.
                    switch (progress) {
                        case 0:
                            nDistance = 1;
                            break;
                        case 1:
                            nDistance = 2;
                            break;
                        case 2:
                            nDistance = 3;
                            break;
                        case 3:
                            nDistance = 4;
                            break;
                        case 4:
                            nDistance = 5;
                            break;
                        case 5:
                            nDistance = 8;
                            break;
                        case 6:
                            nDistance = 10;
                            break;
                        case 7:
                            nDistance = 15;
                            break;
                        case 8:
                            nDistance = 20;
                            break;
                        case 9:
                            nDistance = 25;
                            break;
                        case 10:
                            nDistance = 30;
                            break;
                        case 11:
                            nDistance = 35;
                            break;
                        case 12:
                            nDistance = 40;
                            break;
                        case 13:
                            nDistance = 50;
                            break;
                        case 14:
                            nDistance = 80;
                            break;

                        default:
                            break;
                    }
                    // The label updates live while dragging, with the same GPS-or-city choice as
                    // the initial label, but nothing is saved until the drag ends.
                    if (ActivityIntro.bSearchGPS && ActivityIntro.gpsLat > 0 && ActivityIntro.gpsLon > 0) {
                        txtLocDistance.setText(Utils.getLocDistanceText(Utils.getGPSLocName(ActivityIntro.gpsLocCity, getString(R.string.gps_unknowncity)), nDistance));
                    } else {
                        txtLocDistance.setText(Utils.getLocDistanceText(myLoc, nDistance));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar arg0) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar arg0) {
                    // Settings are read fresh when the drag ends. They are saved and the schedule
                    // reloaded only if the distance really changed, so a drag that returns to the
                    // same step costs nothing.
                    MySettings mySettings = ((App) getApplicationContext()).getMySettings(((App) getApplicationContext()).getLanguageID());
                    if (mySettings.distance != nDistance) {
                        mySettings.distance = nDistance;
                        ((App) getApplicationContext()).getDSObj().updateMySetting(((App) getApplicationContext()).getLanguageID(), mySettings);
                        ((FragMovieSchedule) movieTabFrag.getChildFragmentManager().findFragmentByTag("idSchedule")).reloadFromDB("", true);
                        // Distance changes mark the cinema list and movies-in-cinema list stale
                        // for ActivityIntro.
                        ActivityIntro.reloadMoviesInCinema = true;
                        ActivityIntro.reloadCinemas = true;
                    }
                }
            });
            // Blocks parent interception from finger down to finger up, so a horizontal drag moves
            // the seek bar instead of closing the drawer. The listener feeds the event to the view
            // itself and consumes it.
            seekBar.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                            break;

                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;

                        default:
                            break;
                    }
                    v.onTouchEvent(event);
                    return true;
                }
            });
            // set movie time filter
            final RangeBar rangeBar = (RangeBar) findViewById(R.id.timeRange);
            // The time bar has 16 ticks, indices 0 to 15, and each index stands for hour index +
            // 9. Index 0 is 9h and index 15 is 24h.
            rangeBar.setThumbRadius(8f);
            rangeBar.setTickCount(16);
            rangeBar.setTickHeight(0f);
            final TextView txtTime = (TextView)rightNavigationView.findViewById(R.id.txtTime);
            txtTime.setText(Utils.getTimeFilter(mySett.timeFrom, mySett.timeTo, getString(R.string.filter_time_whole_day), this));
            final ImageButton btnResetTime = (ImageButton)rightNavigationView.findViewById(R.id.btnResetTime);
            // Reset writes 0 to 0 for the time setting, moves the thumbs back to the full range
            // and hides itself before reloading the schedule.
            btnResetTime.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((App) getApplicationContext()).getDSObj().setMyTimeFromTo(((App) getApplicationContext()).getLanguageID(), 0, 0);
                    txtTime.setText(Utils.getTimeFilter(0, 0, getString(R.string.filter_time_whole_day), ActivityMovie.this));
                    rangeBar.setThumbIndices(0, 15);
                    btnResetTime.setVisibility(View.GONE);
                    ((FragMovieSchedule) movieTabFrag.getChildFragmentManager().findFragmentByTag("idSchedule")).reloadFromDB("", true);
                    ActivityIntro.reloadCinemaSchedule = true;
                    ActivityIntro.reloadMoviesInCinema = true;
                }
            });
            if (rangeBar != null) {
                btnResetTime.setVisibility(View.GONE);
                // Saved hours map back to indices by subtracting 9, falling back to the full range
                // ends. For example, from 14 to 0 gives indices 5 and 15, and a from-hour of 9 or
                // less gives start index 0.
                int start = 0;
                int end = 15;
                if (mySett.timeFrom > 0 || mySett.timeTo > 0) {
                    start = (mySett.timeFrom-9) > 0 ? (mySett.timeFrom-9) : 0;
                    end = (mySett.timeTo-9) > 0 ? (mySett.timeTo-9) : 15;
                    isFilterActive = true;
                    btnResetTime.setVisibility(View.VISIBLE);
                    rangeBar.setThumbColorNormal(getResources().getColor(R.color.cinema));
                    rangeBar.setThumbColorPressed(getResources().getColor(R.color.cinema));
                    rangeBar.setConnectingLineColor(getResources().getColor(R.color.cinema));
                    txtTime.setTextColor(getResources().getColor(R.color.cinema));
                } else {
                    rangeBar.setThumbColorNormal(getResources().getColor(R.color.dark_gray));
                    rangeBar.setThumbColorPressed(getResources().getColor(R.color.dark_gray));
                    rangeBar.setConnectingLineColor(getResources().getColor(R.color.dark_gray));
                    txtTime.setTextColor(getResources().getColor(R.color.dark_gray));
                }
                rangeBar.setThumbIndices(start, end);
                // Every index change is saved at once as hours (index + 9), but the schedule
                // reload waits for finger up in the touch listener below.
                rangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
                    @Override
                    public void onIndexChangeListener(RangeBar rb, int startIndex, int endIndex) {
                        final int start =  startIndex + 9;
                        final int end = endIndex + 9;
                        ((App) getApplicationContext()).getDSObj().setMyTimeFromTo(((App) getApplicationContext()).getLanguageID(), start, end);
                        // Only indices 0 and 15 (9h and 24h) count as the whole day. Indices 1 and
                        // 15 give 10 and 24, so the text shows a from-to range and the reset
                        // button appears.
                        if (start >= 10 || end <= 23) {
                            txtTime.setText(getString(R.string.time_from_filter) + " " + start + "h " + getString(R.string.time_to_filter) + " " + end + "h");
                            btnResetTime.setVisibility(View.VISIBLE);
                            txtTime.setTextColor(getResources().getColor(R.color.cinema));
                        } else {
                            txtTime.setText(getString(R.string.filter_time_whole_day));
                            btnResetTime.setVisibility(View.GONE);
                            txtTime.setTextColor(getResources().getColor(R.color.dark_gray));
                        }
                    }
                });
                // Same parent-interception guard as the seek bar. On finger up it also sets the
                // thumb colors from the saved hours and then reloads.
                rangeBar.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction())
                        {
                            case MotionEvent.ACTION_DOWN:
                                v.getParent().requestDisallowInterceptTouchEvent(true);
                                break;

                            case MotionEvent.ACTION_UP:
                                // The thumb colour follows the saved settings, which already hold
                                // the hours written by onIndexChangeListener.
                                MySettings sett = ((App) getApplicationContext()).getMySettings(((App) getApplicationContext()).getLanguageID());
                                if (sett.timeFrom > 0 || sett.timeTo > 0) {
                                    rangeBar.setThumbColorNormal(getResources().getColor(R.color.cinema));
                                    rangeBar.setThumbColorPressed(getResources().getColor(R.color.cinema));
                                    rangeBar.setConnectingLineColor(getResources().getColor(R.color.cinema));
                                } else {
                                    rangeBar.setThumbColorNormal(getResources().getColor(R.color.dark_gray));
                                    rangeBar.setThumbColorPressed(getResources().getColor(R.color.dark_gray));
                                    rangeBar.setConnectingLineColor(getResources().getColor(R.color.dark_gray));
                                }
                                v.getParent().requestDisallowInterceptTouchEvent(false);
                                // reload data
                                ((FragMovieSchedule) movieTabFrag.getChildFragmentManager().findFragmentByTag("idSchedule")).reloadFromDB("", true);
                                // Reload flags are raised only on finger up, matching the single
                                // reload after a drag.
                                ActivityIntro.reloadCinemaSchedule = true;
                                ActivityIntro.reloadMoviesInCinema = true;
                                break;

                            default:
                                break;
                        }
                        v.onTouchEvent(event);
                        return true;
                    }
                });
            }
            // spinner for dates
            spinnerDates = (Spinner)rightNavigationView.findViewById(R.id.spinnerDate);
            // The date spinner gets its adapter later through setAdapterDates; here it only
            // becomes visible and gets listeners.
            spinnerDates.setVisibility(View.VISIBLE);
            spinnerDates.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Returning false marks the touch but lets the spinner handle it normally.
                    spinnerDatesTouched = true;
                    return false;
                }
            });
            spinnerDates.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                    // Any position above 0 gets the highlight color; position 0 keeps the default
                    // text color.
                    if (position > 0 && view != null) {
                        ((TextView)view).setTextColor(getResources().getColor(R.color.cinema));
                    }
                    // Only a user pick passes the date to the schedule fragment and reloads. That
                    // reload passes false where the other filters pass true.
                    if (spinnerDatesTouched) {
                        ((FragMovieSchedule) movieTabFrag.getChildFragmentManager().findFragmentByTag("idSchedule")).setSelectedDate(position);
                        ((FragMovieSchedule) movieTabFrag.getChildFragmentManager().findFragmentByTag("idSchedule")).reloadFromDB("", false);
                        ActivityIntro.reloadCinemaSchedule = true;
                        ActivityIntro.reloadMoviesInCinema = true;
                        autoCloseDrawer();
                    }
                    // Cleared after each callback, so a later programmatic selection does not
                    // count as a user pick.
                    spinnerDatesTouched = false;
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
            // spinner for movie types
            spinnerT = (Spinner)rightNavigationView.findViewById(R.id.spinnerType);
            spinnerT.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    spinnerTypeTouched = true;
                    return false;
                }
            });
            ArrayAdapter<Genre> dataAdapter = new ArrayAdapter<Genre>(this, android.R.layout.simple_spinner_item, movieType);
            dataAdapter.setDropDownViewResource(R.layout.drop_down);
            spinnerT.setAdapter(dataAdapter);
            // The saved type is used as a spinner position, so its value must stay within the
            // movieType list.
            spinnerT.setSelection(mySett.moviesType);
            if (mySett.moviesType > 0) {
                isFilterActive = true;
            }

            spinnerT.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                    if (position > 0 && view != null) {
                        ((TextView)view).setTextColor(getResources().getColor(R.color.cinema));
                    }

                    // A user pick is saved only when it differs from the stored type. Any
                    // exception in the save or reload is swallowed and the drawer stays open.
                    if (spinnerTypeTouched) {
                        final MySettings mySettings = ((App) getApplicationContext()).getMySettings(((App) getApplicationContext()).getLanguageID());
                        try {
                            if (mySettings.moviesType != position) {
                                ((App) getApplicationContext()).getDSObj().setMyMovieType(((App) getApplicationContext()).getLanguageID(), position);
                                ((FragMovieSchedule) movieTabFrag.getChildFragmentManager().findFragmentByTag("idSchedule")).reloadFromDB("", true);
                                ActivityIntro.reloadCinemaSchedule = true;
                                ActivityIntro.reloadMoviesInCinema = true;
                                autoCloseDrawer();
                            }
                        } catch (Exception e) {
                        }
                    }
                    // Cleared after each callback, as with the date spinner.
                    spinnerTypeTouched = false;
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
            // spinner for cinema type
            String[] spinnerValues = Utils.getCinemaTypes(this);
            spinnerAir = (Spinner)rightNavigationView.findViewById(R.id.spinnerCinemasType);

            // Options come from Utils.getCinemaTypes, and the saved openAir value is used as a
            // position in that array.
            ArrayAdapter<String> dataAdapterAir = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerValues);
            dataAdapterAir.setDropDownViewResource(R.layout.drop_down);
            spinnerAir.setAdapter(dataAdapterAir);
            spinnerAir.setSelection(mySett.openAir);
            if (mySett.openAir > 0) {
                isFilterActive = true;
            }
            spinnerAir.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                    if (position > 0 && view != null) {
                        ((TextView)view).setTextColor(getResources().getColor(R.color.cinema));
                    }
                    // This spinner has no touch flag. The callback fired by the initial
                    // setSelection finds the saved value equal to the position and does nothing.
                    final MySettings mySettings = ((App) getApplicationContext()).getMySettings(((App) getApplicationContext()).getLanguageID());
                    if (mySettings.openAir != position) {
                        // The change is made on the settings object, then the whole object is
                        // saved with updateMySetting.
                        mySettings.openAir = position;
                        ((App) getApplicationContext()).getDSObj().updateMySetting(((App) getApplicationContext()).getLanguageID(), mySettings);
                        ((FragMovieSchedule) movieTabFrag.getChildFragmentManager().findFragmentByTag("idSchedule")).reloadFromDB("", true);
                        ActivityIntro.reloadMoviesInCinema = true;
                        ActivityIntro.reloadCinemas = true;
                        autoCloseDrawer();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

            // Only-favorite cinemas has no widget here but still counts toward the active-filter
            // state.
            if (mySett.onlyFavCinemas) {
                isFilterActive = true;
            }
        }
        // Runs even when the right drawer is missing, so resetFilter must already exist.
        showFloatFilter(isFilterActive);
    }

    public void showFloatFilter(boolean show) {
        if (show) {
            resetFilter.setVisibility(View.VISIBLE);
        } else {
            resetFilter.setVisibility(View.GONE);
        }
    }

    /**
     * The adapter is created only on the first call with a non-empty list, and select applies only
     * then. Later calls keep the existing adapter and only change visibility. A null or empty list
     * hides the spinner.
     */
    public void setAdapterDates(ArrayList<MyDate> dates, int select) {
        if (spinnerDates != null && dates != null && dates.size() > 0) {
            if (spinnerDates.getAdapter() == null) {
                ArrayAdapter<MyDate> dataAdapter = new ArrayAdapter<MyDate>(this, android.R.layout.simple_spinner_item, dates);
                dataAdapter.setDropDownViewResource(R.layout.drop_down);
                spinnerDates.setAdapter(dataAdapter);
                spinnerDates.setSelection(select);
            }
            spinnerDates.setVisibility(View.VISIBLE);
        } else if (spinnerDates != null) {
            spinnerDates.setVisibility(View.GONE);
        }
    }

    public void setDateSpinner(int position) {
        // A position of -1 or an empty adapter leaves the selection unchanged.
        if (spinnerDates != null && position > -1 && spinnerDates.getAdapter() != null && spinnerDates.getAdapter().getCount() > 0) {
            spinnerDates.setSelection(position);
        }
    }

    /**
     * setup drop add fav menu
     */
    public void setDropMenuAnimation() {
        // The icon shrinks from 1.0 to 0.2 over 50 ms, then grows back over 150 ms, giving a 200
        // ms toggle.
        AnimatorSet set = new AnimatorSet();

        ObjectAnimator scaleOutX = ObjectAnimator.ofFloat(menuDrop.getMenuIconView(), "scaleX", 1.0f, 0.2f);
        ObjectAnimator scaleOutY = ObjectAnimator.ofFloat(menuDrop.getMenuIconView(), "scaleY", 1.0f, 0.2f);

        ObjectAnimator scaleInX = ObjectAnimator.ofFloat(menuDrop.getMenuIconView(), "scaleX", 0.2f, 1.0f);
        ObjectAnimator scaleInY = ObjectAnimator.ofFloat(menuDrop.getMenuIconView(), "scaleY", 0.2f, 1.0f);

        scaleOutX.setDuration(50);
        scaleOutY.setDuration(50);

        scaleInX.setDuration(150);
        scaleInY.setDuration(150);

        // The icon is swapped when the grow phase starts, while it is still small. It shows close
        // if the menu is open and menu otherwise.
        scaleInX.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                menuDrop.getMenuIconView().setImageResource(menuDrop.isOpened()
                        ? R.drawable.ic_close : R.drawable.ic_menu);
            }
        });

        set.play(scaleOutX).with(scaleOutY);
        // The grow pair starts after the shrink ends; FloatingActionMenu plays this set on each
        // open or close.
        set.play(scaleInX).with(scaleInY).after(scaleOutX);
        menuDrop.setIconToggleAnimatorSet(set);
    }

    public void openRightDrawer(boolean bOpen) {
        // Opens or closes the right filter drawer from code; it does not check the lock mode.
        if (bOpen) {
            drawer.openDrawer(Gravity.END);
        } else {
            drawer.closeDrawer(Gravity.END);
        }
    }

    public void lockRightDrawer(boolean bLock) {
        if (bLock) {
            // Locked closed stops the filter drawer from being opened by a swipe; unlocked allows
            // swipes again.
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, rightNavigationView);
        } else {
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, rightNavigationView);
        }
    }
}
