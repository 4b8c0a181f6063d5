/*
 * Runs the app's main screen. Seven fragments from one layout are shown one at a time, a left
 * drawer picks which one, and a right drawer holds filter controls. Each open method sets a list
 * type, calls showFragment, locks or unlocks the right drawer, updates the toolbar items and, for
 * filtered lists, calls prepareFilter. prepareFilter rebuilds the drawer controls, and their
 * listeners write each choice to the App database helper and reload the visible fragment. The
 * fragment index, the search flag and the menu items live in static fields that every callback
 * reads. FragHome fills the start page from server data fetched on a background task.
 */
package zalvara.progressus.si;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.edmodo.rangebar.RangeBar;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity{
	private Toolbar toolbar;
	private FloatingActionButton btnFloat;
	private FloatingActionButton btnFloatMap;
	/**
	 * Holds both drawers. The left one is the navigation menu (GravityCompat.START) and the right
	 * one is the filter panel (GravityCompat.END), which is locked closed on screens that have no
	 * filters.
	 */
	DrawerLayout drawer;
	/**
	 * These are static, so they belong to the class rather than to one instance, and they are
	 * reassigned whenever onCreate runs.
	 */
	public static NavigationView leftNavigationView;
	public static NavigationView rightNavigationView;
	/**
	 * Filled in by onCreateOptionsMenu and null before it runs. showToolbarItems tests
	 * rightToolbarItem before touching any of them, so calls made earlier do nothing.
	 */
	static MenuItem rightToolbarItem, searchMenuItem, viewTypeToolbarItem, locationToolbarItem, detailSearchToolbarItem, settingsToolbarItem, deleteToolbarItem;
	static Spinner spinSelectLang;
	/**
	 * Index into fragments of the fragment that showFragment last made visible. Search, filter and
	 * reload listeners switch on it to cast fragments[active_fragment] to a concrete class, so it
	 * must hold one of the FRAG_ constants. Any value outside the explicit cases falls to a
	 * default branch that casts to FragCinemasList.
	 */
	public static int active_fragment;
	/**
	 * Set true when the search view attaches, when a query is submitted or when query text is
	 * non-empty. Set false when the search view detaches.
	 */
	static boolean isSearchActive;
	/**
	 * The filter views below are looked up again from rightNavigationView on every prepareFilter
	 * call. They stay null until the first call, which is why setFilterVisibleComponents and
	 * getFilterText test several of them.
	 */
	private SeekBar sb;
	private Spinner spinnerDates, spinnerT, spinnerImdb, spinnerCT, spinnerSort, spinnerMovieType, spinnerCountries;
	private SwitchCompat onlyFavMovies;
	/**
	 * When null, the next prepareFilter call for type 2, 10 or 11 finds the genre spinner again,
	 * rebuilds its items and selection from the stored genres and attaches new listeners. The
	 * reset button nulls it for exactly that reason.
	 */
	public MultiSelectionSpinner spinnerG;
	/**
	 * Cleared by openMenuItem before every navigation and set only by openCinemasAir.
	 */
	private boolean isOnlyOpenAir = false;
	private TextView txtLocDistance,txtMyTvStations, txtMyVod;
	/**
	 * Slots are addressed by the FRAG_ constants below (0 to 6) and filled in onCreate by
	 * findFragmentById. showFragment walks all seven slots.
	 */
	public Fragment[] fragments = new Fragment[7];
	private final static int FRAG_HOME      = 0;
	private final static int FRAG_CINEMA    = 1;
	private final static int FRAG_MOVIES    = 2;
	private final static int FRAG_REVIEWS   = 3;
	private final static int FRAG_FAV_CINEMAS = 4;
	private final static int FRAG_VOD       = 5;
	private final static int FRAG_TV        = 6;
	/**
	 * Each flag is set by its spinner's touch listener and cleared after the next onItemSelected.
	 * Spinners also report selections made in code, for example by setAdapter or setSelection
	 * while prepareFilter rebuilds the drawer. The flag lets the listener act only on a choice
	 * that followed a touch.
	 */
	private boolean spinnerLangTouched = false;
	private boolean spinnerDatesTouched = false;
	private boolean spinnerSortTouched = false;
	private boolean spinnerTypeTouched = false;
	private boolean spinnerImdbTouched = false;
	private boolean spinnerGenresTouched = false;
	private boolean spinnerMovieTypeTouched = false;
	private boolean spinnerCountryTouched = false;
	/**
	 * Counts grade uploads started from onResume. After three uploads no more are started for this
	 * activity instance.
	 */
	private int sendGrades = 0;
	/**
	 * Recomputed on every prepareFilter call. It starts false and becomes true when any stored
	 * setting differs from its neutral value, and at the end it decides whether the reset button
	 * btnFloat shows.
	 */
	private boolean isFilterActive = false;
	private ArrayList<Genre> sorting;
	/**
	 * Place name shown in the distance text for GPS lists (prepareFilter type 1). openCinemasGPS
	 * sets it through setGPSFilter before building the filter.
	 */
	private String sGPSLocName = "";
	/**
	 * Captured once in onCreate and used to read and write settings in prepareFilter and the
	 * cities task. Some listeners read getLanguageID from App again instead.
	 */
	private int languageID = 0;
	/**
	 * True between onResume and onPause. LoadCitiesTask reads it through getIsActive before it
	 * opens the city setup.
	 */
	protected boolean mActive = false;
	/**
	 * Set at the end of onStart. The delayed city setup after the cities load runs only once it is
	 * true.
	 */
	private boolean mCreateFinished = false;
	/**
	 * Flag images indexed by spinner position. The order must match the three-entry country array
	 * in onCreate, because MyAdapter looks up langImages[position].
	 */
	private int[] langImages = {R.drawable.de, R.drawable.at, R.drawable.ch};

	/**
	 * Builds the screen, wires the language spinner, the floating buttons and both drawers, hides
	 * every fragment except home, may start a city reload, and finally handles a launch intent.
	 * setTheme must come before super.onCreate and setContentView, or the layout is inflated with
	 * the old theme.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//--- this order to show right theme
		setTheme(Utils.getThemeDrawable(this));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// Cleared here, so onStart only opens a menu item from ActivityIntro.menuCinemaSelected if
		// something sets it after this point.
		ActivityIntro.menuCinemaSelected = 0;
		Tracker mTracker = ((App)getApplicationContext()).getDefaultTracker();
		// The tracker may be null, in which case no screen view is recorded.
		if (mTracker != null) {
			mTracker.setScreenName("Home");
			mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
		// Spinner labels by position: 0, 1, 2. MyAdapter draws the image for each position rather
		// than this text.
		final String[] country = {"DE", "AT", "CH"};
		spinSelectLang = findViewById(R.id.spinLang);
		MyAdapter adapter = new MyAdapter(this, R.layout.lang_item, country);
		spinSelectLang.setAdapter(adapter);
		int langID = ((App)getApplicationContext()).getLanguageID();
		// Maps the stored language ID to a spinner position: 4 gives position 1, 6 gives position
		// 2, and anything else gives 0. The false argument skips the animation, but the spinner
		// may still report this selection, which spinnerLangTouched guards against.
		switch (langID){
			case 4:
				spinSelectLang.setSelection(1,false);
				break;
			case 6:
				spinSelectLang.setSelection(2,false);
				break;
			default:
				spinSelectLang.setSelection(0,false);
				break;
		}

		DatabaseHelper dbs          = ((App)getApplicationContext()).getDSObj();
		// Loaded once per activity. The sort spinner for movie-type filters reuses this list, and
		// its listener reads entries from it by position.
		sorting     = dbs.getAllSortTypes();

		// Returning false lets the spinner handle the touch as usual. The listener only records
		// that the next selection came from the user.
		spinSelectLang.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				spinnerLangTouched = true;
				return false;
			}
		});

		spinSelectLang.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int itemPosition, long itemId) {
				// Reverse of the mapping above: position 1 gives 4, position 2 gives 6, anything
				// else gives 5. A selection the user did not touch is ignored and the flag is
				// cleared.
				if(spinnerLangTouched) {
					int newLangID;
					switch (itemPosition) {
						case 1:
							newLangID = 4;
							break;
						case 2:
							newLangID = 6;
							break;
						default:
							newLangID = 5;
							break;
					}
					App application = (App) getApplicationContext();
					int oldLangID = ((App) getApplicationContext()).getLanguageID();
					// Choosing the current language does nothing. A new one is stored, the
					// temporary cinema and movie tables are cleared, and the process is restarted.
					if (oldLangID != newLangID) {
						SharedPreferences.Editor prefsEditor = application.getCookieCommon().edit();
						prefsEditor.putInt("currentCountry1", newLangID);
						// commit writes synchronously, unlike apply. That matters because
						// System.exit ends the process two lines later and would drop a write
						// still in flight.
						prefsEditor.commit();
						application.getDSObj().clearTmpCinemas(0);
						application.getDSObj().clearTmpMovies(0);

						AlarmManager alarm = (AlarmManager) MainActivity.this.getSystemService(Context.ALARM_SERVICE);
						// Registers the PendingIntent returned by getIntentKill to fire about 2000
						// ms from now on the wall clock. System.exit(2) then ends the process, and
						// the alarm is what brings an intent back after the restart.
						alarm.set(AlarmManager.RTC, System.currentTimeMillis() + 2000, application.getIntentKill(MainActivity.this.getIntent()));
						System.exit(2);
					}
				}
				spinnerLangTouched = false;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		btnFloat = findViewById(R.id.btnRemoveFilter);
		// Clears the filters of the visible list. Each branch resets the stored settings that its
		// screen uses, calls prepareFilter with that screen's type so the drawer shows the
		// defaults, and reloads the fragment. Because isFilterActive is then false, prepareFilter
		// hides this button. FRAG_CINEMA uses type 0, FRAG_MOVIES type 2, FRAG_VOD type 10 and
		// FRAG_TV type 11.
		btnFloat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				DatabaseHelper dbs = ((App) getApplicationContext()).getDSObj();
				int currentCountry = ((App) getApplicationContext()).getLanguageID();
				if (active_fragment == FRAG_CINEMA) {
					dbs.setMyOpenAir(currentCountry, 0);
					dbs.setMyOnlyFree(currentCountry, false);
					dbs.setMyOnlyActive(currentCountry, false);
					prepareFilter(0,null, -1);
					((FragCinemasList) fragments[FRAG_CINEMA]).reloadData("");
				} else if (active_fragment == FRAG_MOVIES) {
					dbs.setMyTimeFromTo(currentCountry, 0, 0);
					dbs.setMyOnlyFavCinemas(currentCountry, false);
					dbs.setMyOnlyFavMovies(currentCountry, false);
					dbs.setMyOnlyNew(currentCountry, false);
					dbs.setMySkipWatched(currentCountry, false);
					dbs.setMyGenres(currentCountry, "", "0");
					dbs.setMyMovieType(currentCountry, 0);
					dbs.setMyOpenAir(currentCountry, 0);
					dbs.setMyImdbRating(currentCountry, 0);

					// Nulling spinnerG makes prepareFilter rebuild the genre spinner from the
					// genres just reset, instead of keeping the old selection on screen.
					spinnerG = null;
					prepareFilter(2,null, -1);
					((FragMoviesList) fragments[FRAG_MOVIES]).reloadData("");
				} else if (active_fragment == FRAG_VOD) {
					dbs.setMyOnlyNewVOD(currentCountry, false);
					dbs.setMySkipWatched(currentCountry, false);
					dbs.setMyGenres(currentCountry, "", "0");
					dbs.setMyImdbRating(currentCountry, 0);

					spinnerG = null;
					prepareFilter(10, null, -1);
					((FragVod) fragments[FRAG_VOD]).reloadData();
				} else if (active_fragment == FRAG_TV) {
					dbs.setMySkipWatched(currentCountry, false);
					dbs.setMyGenres(currentCountry, "", "0");
					dbs.setMyImdbRating(currentCountry, 0);

					prepareFilter(11, null, -1);
					((FragTVMoviesList) fragments[FRAG_TV]).reloadData("");
				}
			}

		});

		btnFloatMap = findViewById(R.id.btnMap);
		// Only openCinemasMap makes this button visible, so its click assumes that the cinema
		// fragment is the active one.
		btnFloatMap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				((FragCinemasList) fragments[FRAG_CINEMA]).showMapTypeSelectorDialog();
			}
		});

		languageID = ((App) getApplicationContext()).getLanguageID();

		drawer = findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
				this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		// The drawer view's tag works as a dirty flag. It is zeroed when a drawer opens, and the
		// year range bar sets it to 1 on rightNavigationView when it changes.
		drawer.addDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				drawerView.setTag(0);
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				// A positive tag means a filter changed while the drawer was open. Only the TV
				// list reloads here, because the year range bar stores its value without
				// reloading. Resetting the tag to 0 stops a second close from reloading again.
				if ((int) drawerView.getTag() > 0) {
					if (active_fragment == FRAG_TV)
						((FragTVMoviesList) fragments[active_fragment]).reloadData("");

					drawerView.setTag(0);
				}
			}

			@Override
			public void onDrawerStateChanged(int newState) {
			}
		});
		// Syncs the hamburger icon with the drawer state. The toggle itself is never added as a
		// drawer listener, so the anonymous listener above is the only one registered.
		toggle.syncState();

		leftNavigationView = findViewById(R.id.nav_view);
		// Each menu pick goes through openMenuItem and then closes the left drawer, whichever item
		// was chosen.
		leftNavigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
			@Override
			public boolean onNavigationItemSelected(MenuItem menuItem) {
				int id = menuItem.getItemId();
				openMenuItem(id);
				drawer.closeDrawer(GravityCompat.START);
				return true;
			}
		});

		View hView = leftNavigationView.getHeaderView(0);
		TextView txtName = hView.findViewById(R.id.menuUrlName);
		// Header text chosen by ActivityIntro.languageID with the same 4, 6, otherwise split used
		// elsewhere in this class.
		switch (ActivityIntro.languageID){
			case 4:
				txtName.setText("at.filmguide-de.example");
				break;
			case 6:
				txtName.setText("filmguide-ch.example");
				break;
			default:
				txtName.setText("filmguide-de.example");
				break;
		}
		// Tapping the drawer header opens a web page in an external viewer. The page is chosen by
		// the same language split as the header text.
		hView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Uri webpage;
				switch (ActivityIntro.languageID){
					case 4:
						webpage = Uri.parse("http://at.filmguide-de.example");
						break;
					case 6:
						webpage = Uri.parse("http://www.filmguide-ch.example");
						break;
					default:
						webpage = Uri.parse("http://www.filmguide-de.example");
						break;
				}
				Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
				startActivity(intent);
			}
		});

		rightNavigationView = findViewById(R.id.nav_right_view);

		rightNavigationView.setTag(0);   //set to 1 when a filter changes while the drawer is open

		FragmentManager fm = getSupportFragmentManager();
		// Each slot must match its FRAG_ index, because later code casts fragments[FRAG_X] to a
		// concrete fragment class.
		fragments[FRAG_HOME]    = fm.findFragmentById(R.id.fragHome);
		fragments[FRAG_CINEMA]  = fm.findFragmentById(R.id.fragCinemas);
		fragments[FRAG_MOVIES]  = fm.findFragmentById(R.id.fragMovies);
		fragments[FRAG_REVIEWS] = fm.findFragmentById(R.id.fragReviews);
		fragments[FRAG_FAV_CINEMAS] = fm.findFragmentById(R.id.fragFavCinemas);
		fragments[FRAG_VOD] = fm.findFragmentById(R.id.fragVod);
		fragments[FRAG_TV] = fm.findFragmentById(R.id.fragMoviesTV);

		FragmentTransaction ft = fm.beginTransaction();
		// Starts at 1, so the home fragment (index 0) stays visible. Null slots are skipped.
		for (int i = 1; i < fragments.length; i++) {
			if(fragments[i] != null)
				ft.hide(fragments[i]);
		}
		// Allows the commit even if state has already been saved, at the cost that the hide may be
		// lost in that case.
		ft.commitAllowingStateLoss();

		// The right filter drawer starts locked closed, which matches the home screen. The open
		// methods for filtered lists unlock it.
		drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED
				, rightNavigationView);

		dbs = ((App) getApplicationContext()).getDSObj();
		if (dbs != null){
			try {
				// Reloads the city table only once per process, while
				// ActivityIntro.xmlCitiesLoaded is false. For example, 0 stored cities, or 120
				// cities against an xmlCitiesCount of 150, starts LoadCitiesTask. 150 or more just
				// sets the flag. Any exception from the count is logged and startup continues.
				if (!ActivityIntro.xmlCitiesLoaded) {
					int cities = dbs.getCitiesCount(languageID);
					MySettings sett = ((App) getApplicationContext()).getMySettings(languageID);
					if (cities == 0 || cities < ActivityIntro.xmlCitiesCount)
						new LoadCitiesTask(this, dbs, sett).execute((Object) null);
					else
						ActivityIntro.xmlCitiesLoaded = true;
				}
			} catch (Exception e) {
				Log.e("log_tag", "ActivityHome getCitiesCount: " + e.toString());
			}
		}
		// Requests a rebuild of the options menu, so onCreateOptionsMenu fills the static menu
		// item fields.
		invalidateOptionsMenu();
		// A reminder's notification can also start the app: its intent arrives here, not in onNewIntent.
		onNewIntent(getIntent());
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Bundle extras = intent.getExtras();
		if (extras != null) {
			if (extras.containsKey("reminderID")) {
				try {
					int movieID = Utils.getIntentIntValue("movieID", intent);
					if (movieID > 0) {
						Intent intentNew = new Intent(MainActivity.this, ActivityMovie.class);
						// REORDER_TO_FRONT brings an existing ActivityMovie forward. CLEAR_TASK
						// only takes effect when NEW_TASK is also set on the intent.
						intentNew.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						// The movie screen reads its movie from ActivityIntro.actMovie, so these
						// fields must be set before startActivity. Setting clearData and clearing
						// hasSchedule prepare it for a fresh load.
						ActivityIntro.actMovie.setParams(movieID, 0, "", "");
						ActivityIntro.actMovie.hasSchedule = false;
						ActivityIntro.actMovie.clearData = true;
						MainActivity.this.startActivity(intentNew);
					}
				} catch (Exception e) {
					Log.e("log_tag", "onNewIntent : " + e.toString());
				}
			}
		}
	}

	/**
	 * Sets which toolbar items and whether the language spinner are visible for a menu id. The id
	 * says which screen is showing, not which item was pressed. Ids with no case leave the items
	 * as they are. Until onCreateOptionsMenu has run, the method does nothing.
	 */
	public void showToolbarItems(int id){
		if (rightToolbarItem != null){
			switch (id) {
				case R.id.menu_grades:
					rightToolbarItem.setVisible(false);
					searchMenuItem.setVisible(false);
					locationToolbarItem.setVisible(false);
					detailSearchToolbarItem.setVisible(false);
					deleteToolbarItem.setVisible(false);
					settingsToolbarItem.setVisible(false);
					spinSelectLang.setVisibility(View.GONE);
					viewTypeToolbarItem.setVisible(false);
					break;
				case R.id.movies_reviews:
					rightToolbarItem.setVisible(false);
					searchMenuItem.setVisible(false);
					locationToolbarItem.setVisible(false);
					detailSearchToolbarItem.setVisible(false);
					deleteToolbarItem.setVisible(false);
					settingsToolbarItem.setVisible(false);
					spinSelectLang.setVisibility(View.GONE);
					viewTypeToolbarItem.setVisible(false);
					break;
				case R.id.menu_reminders:
					rightToolbarItem.setVisible(false);
					searchMenuItem.setVisible(false);
					locationToolbarItem.setVisible(false);
					detailSearchToolbarItem.setVisible(false);
					deleteToolbarItem.setVisible(true);
					settingsToolbarItem.setVisible(false);
					spinSelectLang.setVisibility(View.GONE);
					viewTypeToolbarItem.setVisible(false);
					break;
				case R.id.menuHome:
					rightToolbarItem.setVisible(false);
					searchMenuItem.setVisible(false);
					locationToolbarItem.setVisible(false);
					detailSearchToolbarItem.setVisible(true);
					deleteToolbarItem.setVisible(false);
					settingsToolbarItem.setVisible(true);
					spinSelectLang.setVisibility(View.VISIBLE);
					viewTypeToolbarItem.setVisible(false);
					break;
				// The cinema variants and the movie list share the filter toggle and search. The
				// movie list swaps the language spinner for the list or grid toggle.
				case R.id.cinema_list:
				case R.id.cinema_gps:
				case R.id.cinema_air_list:
				case R.id.cinema_map:
				case R.id.movies_list:
					rightToolbarItem.setVisible(true);
					searchMenuItem.setVisible(true);
					locationToolbarItem.setVisible(false);
					detailSearchToolbarItem.setVisible(false);
					deleteToolbarItem.setVisible(false);
					settingsToolbarItem.setVisible(false);
					if (id != R.id.movies_list) {
						spinSelectLang.setVisibility(View.VISIBLE);
						viewTypeToolbarItem.setVisible(false);
					} else {
						spinSelectLang.setVisibility(View.GONE);
						viewTypeToolbarItem.setVisible(true);
					}
					break;
				// Search stays available on these lists, but the filter toggle is hidden, in line
				// with the locked right drawer these screens use. Of the three, only movies_fav
				// shows the list or grid toggle.
				case R.id.cinema_fav:
				case R.id.movies_new:
				case R.id.movies_fav:
					rightToolbarItem.setVisible(false);
					searchMenuItem.setVisible(true);
					locationToolbarItem.setVisible(false);
					detailSearchToolbarItem.setVisible(false);
					deleteToolbarItem.setVisible(false);

					settingsToolbarItem.setVisible(false);
					viewTypeToolbarItem.setVisible(false);
					if (id == R.id.movies_fav)
						viewTypeToolbarItem.setVisible(true);
					break;
			}
		}
	}

	/**
	 * Dispatches a left-menu id to an open method or starts another activity. Ids with no branch
	 * do nothing. Any exception is caught and logged, so a failed screen switch leaves the current
	 * one showing.
	 */
	public void openMenuItem(int menuId){
		try {
			MySettings sett = ((App)getApplicationContext()).getMySettings(languageID);
			// These flags are cleared before every dispatch, so only openCinemasGPS and
			// openCinemasAir can leave them set.
			ActivityIntro.bSearchGPS = false;
			isOnlyOpenAir = false;
			if (menuId == R.id.menuHome) {
				openHomeFragment();
			} else if (menuId == R.id.cinema_list) {
				openCinemasList(sett);
			} else if (menuId == R.id.cinema_air_list) {
				openCinemasAir(sett);
			} else if (menuId == R.id.cinema_gps) {
				openCinemasGPS(sett);
			} else if (menuId == R.id.cinema_map) {
				openCinemasMap(sett);
			} else if (menuId == R.id.movies_list) {
				openMoviesInCinema();
			} else if (menuId == R.id.cinema_fav) {
				openFavCinemas();
			} else if (menuId == R.id.movies_fav) {
				openFavMovies();
			} else if (menuId == R.id.movies_top) {
				openTopFragment();
			} else if (menuId == R.id.movies_new) {
				openNewMovies();
			} else if (menuId == R.id.menu_contact) {
				Intent intent = new Intent(this, ActivityContact.class);
				startActivity(intent);
			} else if (menuId == R.id.menu_settings) {
				Intent intent = new Intent(this, ActivitySettings.class);
				startActivity(intent);
			} else if (menuId == R.id.menu_grades) {
				openGrades(sett);
			} else if (menuId == R.id.movies_video) {
				openLastVideosFragment();
			} else if (menuId == R.id.movies_reviews) {
				openLastReviews();
			} else if (menuId == R.id.movies_video_reviews) {
				openLastVideoReviewsFragment();
			} else if (menuId == R.id.menu_old) {
				Intent intent = new Intent(this, ActivityOld.class);
				startActivity(intent);
			} else if (menuId == R.id.menu_reminders) {
					openReminders();
			} else if (menuId == R.id.menubuy) {
				Intent intent = new Intent(this, ActivitySubscription.class);
				startActivity(intent);
			}
		} catch (Exception e) {
			Log.e("log_tag", "openMenuItem : " + e.toString());
		}
	}

	/**
	 * Refreshes the home fragment's location panel and recently viewed lists before showing it. It
	 * then locks the filter drawer, hides both floating buttons and clears the title.
	 */
	public void openHomeFragment(){
		((FragHome)fragments[FRAG_HOME]).updateLocation();
		((FragHome)fragments[FRAG_HOME]).fillLastViewedItems();
		// Re-applies the start page preferences only when another screen has raised
		// ActivityIntro.reloadStartpage. The flag is then cleared, so the next visit does not
		// repeat the work.
		if(ActivityIntro.reloadStartpage) {
			((FragHome) fragments[FRAG_HOME]).showHideElements(); //element Visibly
			ActivityIntro.reloadStartpage = false;
		}
		showFragment(FRAG_HOME, false);

		drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED
				, rightNavigationView);
		showToolbarItems(R.id.menuHome);
		btnFloat.setVisibility(View.GONE);
		btnFloatMap.setVisibility(View.GONE);
		toolbar.setTitle("");
	}

	public void openTopFragment(){
		Intent intent = new Intent(this, ActivityTopCharts.class);
		this.startActivity(intent);
	}

	/**
	 * List type 0 is the in-cinema movie list. Its filters use prepareFilter type 2, which opening
	 * this screen does not call, so the drawer keeps whatever the last prepareFilter call built.
	 */
	public void openMoviesInCinema(){
		((FragMoviesList)fragments[FRAG_MOVIES]).setListType(0);
		btnFloat.setVisibility(View.GONE);
		btnFloatMap.setVisibility(View.GONE);
		showFragment(FRAG_MOVIES, false);
		((FragMoviesList) fragments[FRAG_MOVIES]).reloadData("");

		drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED
				, rightNavigationView);
		showToolbarItems(R.id.movies_list);
		toolbar.setTitle(getString(R.string.main_menu_movcin));
	}

	/**
	 * Shows the TV list and unlocks the filter drawer, but leaves the toolbar items unchanged.
	 */
	public void openTVGuide(){
		btnFloat.setVisibility(View.GONE);
		btnFloatMap.setVisibility(View.GONE);
		showFragment(FRAG_TV, false);
		((FragTVMoviesList) fragments[FRAG_TV]).reloadData("");

		drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED
				, rightNavigationView);
		toolbar.setTitle(getString(R.string.main_menu_tv));
	}

	/**
	 * Hides the fragment's own filter view (setVisibilityFilter(0)) and reloads before the
	 * fragment is shown.
	 */
	public void openVodFragment(){
		btnFloat.setVisibility(View.GONE);
		btnFloatMap.setVisibility(View.GONE);
		((FragVod)fragments[FRAG_VOD]).setVisibilityFilter(0);
		((FragVod)fragments[FRAG_VOD]).reloadData();
		showFragment(FRAG_VOD, false);

		drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED
				, rightNavigationView);
		toolbar.setTitle(getString(R.string.home_title_vod));
	}
	/**
	 * List type 0 of the cinema fragment. prepareFilter(0) runs after the reload and fills the
	 * distance and cinema-type controls from the stored settings.
	 */
	public void openCinemasList(MySettings sett){
		btnFloat.setVisibility(View.GONE);
		btnFloatMap.setVisibility(View.GONE);
		((FragCinemasList) fragments[FRAG_CINEMA]).setVisibilityFilter(0);
		((FragCinemasList)fragments[FRAG_CINEMA]).setListType(0);
		((FragCinemasList) fragments[FRAG_CINEMA]).reloadData("");
		showFragment(FRAG_CINEMA, false);

		drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED
				, rightNavigationView);
		showToolbarItems(R.id.cinema_list);
		prepareFilter(0, sett, -1);
		toolbar.setTitle(getString(R.string.main_menu_cinemas));
	}

	/**
	 * List type 2 of the cinema fragment. This is the only open method that shows btnFloatMap. It
	 * sets the visibility after prepareFilter, which only decides btnFloat.
	 */
	public void openCinemasMap(MySettings sett){
		((FragCinemasList)fragments[FRAG_CINEMA]).setVisibilityFilter(0);
		((FragCinemasList)fragments[FRAG_CINEMA]).setListType(2);
		((FragCinemasList) fragments[FRAG_CINEMA]).reloadData("");
		showFragment(FRAG_CINEMA, false);

		drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED
				, rightNavigationView);
		showToolbarItems(R.id.cinema_map);
		prepareFilter(0, sett, -1);
		btnFloat.setVisibility(View.GONE);
		btnFloatMap.setVisibility(View.VISIBLE);
		toolbar.setTitle(getString(R.string.home_title_maps));
	}

	/**
	 * setGPSFilter must run before prepareFilter(1), because type 1 builds its distance text from
	 * sGPSLocName. bSearchGPS is raised last, after openMenuItem has just cleared it.
	 */
	public void openCinemasGPS(MySettings sett){
		btnFloat.setVisibility(View.GONE);
		btnFloatMap.setVisibility(View.GONE);
		((FragCinemasList)fragments[FRAG_CINEMA]).setVisibilityFilter(0);
		((FragCinemasList)fragments[FRAG_CINEMA]).setListType(1);
		((FragCinemasList) fragments[FRAG_CINEMA]).reloadData("");
		showFragment(FRAG_CINEMA, false);

		drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED
				, rightNavigationView);
		showToolbarItems(R.id.cinema_gps);
		setGPSFilter(getString(R.string.gps_unknowncity));
		prepareFilter(1, sett, -1);
		ActivityIntro.bSearchGPS = true;
		toolbar.setTitle(getString(R.string.home_title_gps));
	}

	/**
	 * List type 4 of the cinema fragment. Filter type 4 also counts the stored only-active and
	 * only-free cinema settings as active filters, so they can make btnFloat appear.
	 */
	public void openCinemasAir(MySettings sett){
		btnFloat.setVisibility(View.GONE);
		btnFloatMap.setVisibility(View.GONE);
		((FragCinemasList)fragments[FRAG_CINEMA]).setVisibilityFilter(0);
		((FragCinemasList)fragments[FRAG_CINEMA]).setListType(4);
		((FragCinemasList) fragments[FRAG_CINEMA]).reloadData("");
		showFragment(FRAG_CINEMA, false);

		drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED
				, rightNavigationView);
		showToolbarItems(R.id.cinema_air_list);
		isOnlyOpenAir = true;
		prepareFilter(4, sett, -1);
		toolbar.setTitle(getString(R.string.main_menu_air));
	}

	/**
	 * Same fragment as the cinema movie list, with list type 3 and the paging reset, so the list
	 * starts from its first page. The filter drawer is locked for this list.
	 */
	public void openNewMovies(){
		((FragMoviesList)fragments[FRAG_MOVIES]).setListType(3);
		btnFloat.setVisibility(View.GONE);
		btnFloatMap.setVisibility(View.GONE);
		showFragment(FRAG_MOVIES, false);
		((FragMoviesList) fragments[FRAG_MOVIES]).resetPageIndex();
		((FragMoviesList) fragments[FRAG_MOVIES]).reloadData("");

		drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED
				, rightNavigationView);
		showToolbarItems(R.id.movies_new);
		toolbar.setTitle(getString(R.string.main_menu_new));
	}

	/**
	 * List type 1 of the movie fragment, with the paging reset and the filter drawer locked.
	 */
	public void openFavMovies(){
		((FragMoviesList)fragments[FRAG_MOVIES]).setListType(1);
		btnFloat.setVisibility(View.GONE);
		btnFloatMap.setVisibility(View.GONE);
		showFragment(FRAG_MOVIES, false);
		((FragMoviesList) fragments[FRAG_MOVIES]).resetPageIndex();
		((FragMoviesList) fragments[FRAG_MOVIES]).reloadData("");

		drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED
				, rightNavigationView);
		showToolbarItems(R.id.movies_fav);
		toolbar.setTitle(getString(R.string.main_menu_favmov));
	}

	/**
	 * The favourite cinemas fragment is reloaded before it is shown. No filter drawer is used for
	 * it.
	 */
	public void openFavCinemas(){
		((FragFavCinemas) fragments[FRAG_FAV_CINEMAS]).reloadData("");
		showFragment(FRAG_FAV_CINEMAS, false);

		drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED
				, rightNavigationView);
		showToolbarItems(R.id.cinema_fav);
		btnFloat.setVisibility(View.GONE);
		btnFloatMap.setVisibility(View.GONE);
		toolbar.setTitle(getString(R.string.main_menu_favcin));
	}

	/**
	 * Only switches to the reviews fragment. It has no reload call, so the fragment refreshes
	 * itself, if at all.
	 */
	public void openLastReviews(){
		btnFloat.setVisibility(View.GONE);
		btnFloatMap.setVisibility(View.GONE);
		showFragment(FRAG_REVIEWS, false);

		drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED
				, rightNavigationView);
		showToolbarItems(R.id.movies_reviews);
		toolbar.setTitle(getString(R.string.main_menu_rev));
	}

	/**
	 * Reminders reuse the movie fragment with list type 4. The toolbar's delete item, shown only
	 * here, clears every reminder through onOptionsItemSelected.
	 */
	public void openReminders(){
		((FragMoviesList)fragments[FRAG_MOVIES]).setListType(4);
		btnFloat.setVisibility(View.GONE);
		btnFloatMap.setVisibility(View.GONE);
		showFragment(FRAG_MOVIES, false);
		((FragMoviesList) fragments[FRAG_MOVIES]).resetPageIndex();
		((FragMoviesList) fragments[FRAG_MOVIES]).reloadData("");

		drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED
				, rightNavigationView);
		showToolbarItems(R.id.menu_reminders);
		toolbar.setTitle(getString(R.string.reminders));
	}

	/**
	 * List type 5 of the movie fragment. prepareFilter(3) runs before the reload and replaces the
	 * sort spinner's items with the grade sort options.
	 */
	public void openGrades(MySettings sett){
		((FragMoviesList)fragments[FRAG_MOVIES]).setListType(5);
		btnFloat.setVisibility(View.GONE);
		btnFloatMap.setVisibility(View.GONE);
		showFragment(FRAG_MOVIES, false);
		prepareFilter(3, sett, -1);
		((FragMoviesList) fragments[FRAG_MOVIES]).resetPageIndex();
		((FragMoviesList) fragments[FRAG_MOVIES]).reloadData("");

		drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED
				, rightNavigationView);
		showToolbarItems(R.id.menu_grades);
		toolbar.setTitle(getString(R.string.main_menu_rate));
	}

	public void openLastVideosFragment(){
		Intent intent = new Intent(this, ActivityLastVideos.class);
		this.startActivity(intent);
	}

	public void openLastVideoReviewsFragment(){
		Intent intent = new Intent(this, ActivityLastVideoReviews.class);
		this.startActivity(intent);
	}

	/**
	 * Delegates to the shared city setup in ActivityIntro. The home panel buttons reach it through
	 * this method.
	 */
	public void openMenuLocation(){
		ActivityIntro.setupMyCity(this, (App)getApplicationContext());
	}

	/**
	 * Shows the fragment at fragmentIndex, hides the other six in one transaction and records the
	 * index in active_fragment. A null slot makes show or hide throw. The catch then logs the
	 * error, so nothing is committed and active_fragment may already have changed.
	 */
	private void showFragment(int fragmentIndex, boolean addToBackStack) {
		try {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			for (int i = 0; i < fragments.length; i++) {
				if (i == fragmentIndex) {
					Log.i("log_tag", "showFragment transactionShow: " + i);
					ft.show(fragments[i]);
					active_fragment = i;
				} else {
					ft.hide(fragments[i]);
				}
			}
			if (addToBackStack) {
				ft.addToBackStack(null);
			}
			ft.commitAllowingStateLoss();
		} catch (Exception e) {
			Log.e("log_tag", "showFragment : " + e.toString());
		}
	}

	/**
	 * Inflates the toolbar menu, stores the items in the static fields, tints the icons and wires
	 * the search view to the active fragment. On the first menu build after an automatic start
	 * screen, it also sets the toolbar items for that screen.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main, menu);

		rightToolbarItem = menu.findItem(R.id.action_openRight);
		searchMenuItem = menu.findItem(R.id.search);
		locationToolbarItem = menu.findItem(R.id.action_location);
		detailSearchToolbarItem = menu.findItem(R.id.detailSearch);
		deleteToolbarItem = menu.findItem(R.id.menu_delete);
		settingsToolbarItem = menu.findItem(R.id.settings);
		viewTypeToolbarItem = menu.findItem(R.id.viewType);

		// 1 shows the grid_table icon and any other value grid_list. onOptionsItemSelected flips
		// the same value and the same icons.
		int viewType = ((App)getApplicationContext()).getMoviesListType();
		if (viewType == 1){
			viewTypeToolbarItem.setIcon(getResources().getDrawable(R.drawable.grid_table));
		} else{
			viewTypeToolbarItem.setIcon(getResources().getDrawable(R.drawable.grid_list));
		}

		// Wraps the icons so the tint applies to the drawable copies the menu items now hold. Both
		// delete and location get the white state list.
		Drawable d = deleteToolbarItem.getIcon();
		Drawable wrapDrawable = DrawableCompat.wrap(d);
		ColorStateList stateList = ContextCompat.getColorStateList(this, R.color.white);
		DrawableCompat.setTintList(wrapDrawable, stateList);
		deleteToolbarItem.setIcon(wrapDrawable);

		d = locationToolbarItem.getIcon();
		wrapDrawable = DrawableCompat.wrap(d);
		DrawableCompat.setTintList(wrapDrawable, stateList);

		locationToolbarItem.setIcon(wrapDrawable);
		locationToolbarItem.setVisible(false);
		SearchView searchView = (SearchView) searchMenuItem.getActionView();
		// Opening the search view hides the filter row of the active fragment, and closing it
		// restores that row and reloads the list with no query. FRAG_FAV_CINEMAS has no filter row
		// to hide. The default branches assume the cinema list, so a search opened on another
		// index is cast to FragCinemasList, and the exception is logged.
		searchView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
				isSearchActive = true;
				try {
					switch (active_fragment) {
						case FRAG_MOVIES:
							((FragMoviesList) fragments[active_fragment]).setVisibilityFilter(View.GONE);
							((FragMoviesList) fragments[active_fragment]).setSearchState(true);
							break;
						case FRAG_FAV_CINEMAS:
							break;
						case FRAG_VOD:
							((FragVod) fragments[active_fragment]).setVisibilityFilter(View.GONE);
							break;
						case FRAG_TV:
							((FragTVMoviesList) fragments[active_fragment]).setVisibilityFilter(View.GONE);
							break;
						default:
							((FragCinemasList) fragments[active_fragment]).setVisibilityFilter(View.GONE);
							break;
					}
				} catch (Exception e) {
					Log.e("log_tag", "onViewAttachedToWindow : " + e.toString());
				}
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				isSearchActive = false;
				try {
					switch (active_fragment) {
						case FRAG_MOVIES:
							// The filter row comes back only for list type 0. The search state is
							// cleared for every movie list type.
							if(((FragMoviesList) fragments[active_fragment]).getListType() == 0)
								((FragMoviesList) fragments[active_fragment])
										.setVisibilityFilter(View.VISIBLE);
							((FragMoviesList) fragments[active_fragment]).setSearchState(false);
							((FragMoviesList) fragments[active_fragment]).reloadData("");
							break;
						case FRAG_VOD:
							((FragVod) fragments[active_fragment])
									.setVisibilityFilter(View.VISIBLE);
							((FragVod) fragments[active_fragment]).reloadData();
							break;
						case FRAG_TV:
							((FragTVMoviesList) fragments[active_fragment])
									.setVisibilityFilter(View.VISIBLE);
							((FragTVMoviesList) fragments[active_fragment]).reloadData("");
							break;
						case FRAG_FAV_CINEMAS:
							((FragFavCinemas) fragments[active_fragment]).reloadData("");
							break;
						default:
							((FragCinemasList) fragments[active_fragment])
									.setVisibilityFilter(View.VISIBLE);
							((FragCinemasList) fragments[active_fragment]).reloadData("");
							break;
					}
				} catch (Exception e) {
					Log.e("log_tag", "onViewDetachedFromWindow : " + e.toString());
				}
			}
		});

		// Submitting sends the query to the active fragment's reloadData. The VOD reload takes no
		// argument. Clearing focus hides the keyboard, and returning false lets the search view
		// keep its default handling.
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				isSearchActive = true;
				try {
					switch (active_fragment) {
						case FRAG_MOVIES:
							((FragMoviesList) fragments[active_fragment]).reloadData(query);
							break;
						case FRAG_VOD:
							((FragVod) fragments[active_fragment]).reloadData();
							break;
						case FRAG_TV:
							((FragTVMoviesList) fragments[active_fragment]).reloadData(query);
							break;
						case FRAG_FAV_CINEMAS:
							((FragFavCinemas) fragments[active_fragment]).reloadData(query);
							break;
						default:
							((FragCinemasList) fragments[active_fragment]).reloadData(query);
							break;
					}

					searchView.clearFocus();
				} catch (Exception e) {
					Log.e("log_tag", "setOnQueryTextListener : " + e.toString());
				}
				return false;
			}
			@Override
			public boolean onQueryTextChange(String s) {
				// Typing only marks search as active. Lists filter on submit, not while the text
				// changes.
				if (s.length() > 0) {
					isSearchActive = true;
				}
				return false;
			}
		});

		// Matches the toolbar items to the screen that onResume opens automatically from the
		// "autoOpenHome" preference. Keep both switches in step when codes change. Here codes 8,
		// 10 and any unknown value fall back to the home items, and 13 changes nothing. The flag
		// is cleared after one use.
		if (ActivityIntro.bAutoLoadFragmentOnStart) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
			switch (prefs.getString("autoOpenHome", "0")) {
				case "1":
					showToolbarItems(R.id.cinema_list);
					break;
				case "2":
					showToolbarItems(R.id.cinema_fav);
					break;
				case "3":
					showToolbarItems(R.id.cinema_air_list);
					break;
				case "4":
					showToolbarItems(R.id.cinema_gps);
					break;
				case "5":
					showToolbarItems(R.id.cinema_map);
					break;
				case "6":
					showToolbarItems(R.id.movies_list);
					break;
				case "7":
					showToolbarItems(R.id.movies_fav);
					break;
				case "9":
					showToolbarItems(R.id.movies_new);
					break;
				case "11":
					showToolbarItems(R.id.movies_reviews);
					break;
				case "12":
					showToolbarItems(R.id.menu_reminders);
					break;
				case "13":
					break;
				case "14":
					showToolbarItems(R.id.movies_video_reviews);
					break;
				default:
					showToolbarItems(R.id.menuHome);
					break;
			}
			ActivityIntro.bAutoLoadFragmentOnStart = false;
		}

		return true;
	}

	/**
	 * Only stores the text. It shows up the next time prepareFilter(1) runs or the distance seek
	 * bar moves.
	 */
	public void setGPSFilter(String sTxt){
		sGPSLocName = sTxt;
	}

	public String getGPSFilter(){
		return sGPSLocName;
	}

	/**
	 * Closes the filter drawer after a filter change unless the "autoCloseFilter" preference is
	 * off. The preference defaults to true.
	 */
	public void autoCloseDrawer(){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		if (prefs != null) {
			if (prefs.getBoolean("autoCloseFilter", true))
				drawer.closeDrawer(rightNavigationView);
		}
	}

	/**
	 * Rebuilds the right drawer's filter controls for one screen type and reattaches their
	 * listeners. The callers use these types: 0 cinema list and map, 1 GPS, 2 cinema movies, 3
	 * grades, 4 open air, 10 VOD, 11 TV. A null sett is loaded for languageID. datePickup, when 0
	 * or more, selects a date once the date spinner has items. Nothing happens before
	 * rightNavigationView exists. The last step shows btnFloat if any control was found
	 * non-default.
	 */
	public void prepareFilter(final int type, MySettings sett, int datePickup) {
		if (rightNavigationView != null) {
			isFilterActive = false;
			if(sett == null)
				sett = ((App)getApplicationContext()).getMySettings(languageID);

			txtLocDistance = rightNavigationView.findViewById(R.id.txtLocationDistance);
			txtMyTvStations = rightNavigationView.findViewById(R.id.txtMyTvStations);
			txtMyVod = rightNavigationView.findViewById(R.id.txtMyVOD);
			sb = (SeekBar) rightNavigationView.findViewById(R.id.seekBarDistance);
			spinnerCT = (Spinner) rightNavigationView.findViewById(R.id.spinnerCinemasType);
			spinnerDates = (Spinner) rightNavigationView.findViewById(R.id.spinnerDate);
			TextView txtTime = (TextView) rightNavigationView.findViewById(R.id.txtTime);
			ImageButton btnResetTime = rightNavigationView.findViewById(R.id.btnResetTime);
			TextView txtYear = rightNavigationView.findViewById(R.id.txtYears);
			ImageButton btnResetYear = rightNavigationView.findViewById(R.id.btnResetYear);
			onlyFavMovies = (SwitchCompat) rightNavigationView.findViewById(R.id.switchFavMovies);
			spinnerT = (Spinner) rightNavigationView.findViewById(R.id.spinnerType);
			spinnerImdb = (Spinner) rightNavigationView.findViewById(R.id.spinnerImdb);
			spinnerSort = (Spinner) rightNavigationView.findViewById(R.id.spinnerSort);
			spinnerMovieType = (Spinner) rightNavigationView.findViewById(R.id.spinnerMovieType);
			spinnerCountries = (Spinner) rightNavigationView.findViewById(R.id.spinnerCountry);
			RangeBar yearRange = findViewById(R.id.yearRange);

			// TV only. The year range bar and the personal station list are set up here. Every
			// other type hides the year bar.
			if (type == 11) {   //TV
				yearRange.setVisibility(View.VISIBLE);
				txtMyTvStations.setOnClickListener(new View.OnClickListener() {
					boolean myTVStationsChanged = false;

					@Override
					public void onClick(final View view) {
						// Lists every station from the database in a multi-choice dialog. The
						// cursor is read from its current row until it is exhausted, so
						// getStations must hand it back already on its first row. Names, IDs and
						// active states are gathered in the same order, so dialog position arg1
						// maps back to arrayGenres.get(arg1).
						ArrayList<Station> arrayGenres = new ArrayList<>();
						int initSize = 200;
						boolean[] a = new boolean[initSize];
						Cursor stat = ((App) getApplicationContext()).getDSObj().getStations();
						final ArrayList<String> genres = new ArrayList<>();
						int nCount = 0;
						if (stat != null) {
							while (!stat.isAfterLast()) {
								arrayGenres.add(new Station(stat.getInt(stat.getColumnIndex("stationID")),
										stat.getString(stat.getColumnIndex("stationName")),
										""));
								genres.add(stat.getString(stat.getColumnIndex("stationName")));
								a[nCount] = stat.getInt(stat.getColumnIndex("isActive")) > 0;
								nCount++;
								stat.moveToNext();
							}
							stat.close();
						}
						// Each tick is written to the database at once with setStationState, and
						// nothing is batched. The flag is kept on the click listener object, so
						// after one change every later dismissal of a stations dialog reloads the
						// TV list.
						DialogInterface.OnMultiChoiceClickListener myMultiChoiceClickListener = new DialogInterface.OnMultiChoiceClickListener(){
							@Override
							public void onClick(DialogInterface arg0, int arg1, boolean arg2) {
								Station genre = arrayGenres.get(arg1);
								if (arg2) {
									((App) getApplicationContext()).getDSObj().setStationState(genre.stationID, true);
								} else {
									((App) getApplicationContext()).getDSObj().setStationState(genre.stationID, false);
								}
								myTVStationsChanged = true;
							}
						};
						AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
						builder.setTitle(getString(R.string.my_tv_stations));
						builder.setMultiChoiceItems(genres.toArray(new CharSequence[genres.size()]), a, myMultiChoiceClickListener);
						AlertDialog dialog = builder.create();
						dialog.show();
						// The dismiss listener is attached after show(). That is fine, because
						// dismissal can only happen later through user action.
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								if (myTVStationsChanged) {
									((FragTVMoviesList) fragments[active_fragment]).reloadData("");
								}
							}
						});
					}
				});

				yearRange.setVisibility(View.VISIBLE);
				// 16 ticks give thumb indices 0 to 15. Indices 0 and 15 together mean no year
				// filter, and the reset button and neutral colouring below rely on that.
				yearRange.setTickCount(16);
				yearRange.setTickHeight(0);
				yearRange.setThumbRadius(8);
				yearRange.setThumbIndices(0, 15);
				String year = Utils.getYearFilter(sett.tvYearFrom, sett.tvYearTo, getString(R.string.filter_movie_years), this);
				txtYear.setText(Utils.capitalize(year));

				// Resetting stores 0 and 0 as the year range, moves the thumbs to the ends, hides
				// itself and reloads the TV list straight away.
				btnResetYear.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View view) {
						((App) getApplicationContext()).getDSObj().setMyYearFromTo(((App) getApplicationContext()).getLanguageID(), 0, 0);
						String year = Utils.getTimeFilter(0, 0, getString(R.string.filter_movie_years), MainActivity.this);
						txtYear.setText(year);
						yearRange.setThumbIndices(0, 15);
						btnResetYear.setVisibility(View.GONE);

						if (active_fragment == FRAG_TV)
							((FragTVMoviesList) fragments[active_fragment]).reloadData("");
						autoCloseDrawer();
					}
				});
				btnResetYear.setVisibility(View.GONE);

				int left = 0;
				int right = 15;
				// No stored range, meaning both values are 0 or less, draws the bar grey.
				// Otherwise the thumbs go to the stored indices, with tvYearTo used only when it
				// is between 1 and 14, and the bar turns the accent colour. For example, from 3
				// and to 0 places the thumbs at 3 and 15 and counts as an active filter.
				if (sett.tvYearFrom <= 0 && sett.tvYearTo <= 0){
					yearRange.setThumbColorNormal(getResources().getColor(R.color.dark_gray));
					yearRange.setThumbColorPressed(getResources().getColor(R.color.dark_gray));
					yearRange.setConnectingLineColor(getResources().getColor(R.color.dark_gray));
					txtYear.setTextColor(getResources().getColor(R.color.dark_gray));
				} else {
					left = sett.tvYearFrom;
					if (sett.tvYearTo > 0 && sett.tvYearTo < 15)
						right = sett.tvYearTo;

					isFilterActive = true;
					btnResetYear.setVisibility(View.VISIBLE);
					yearRange.setThumbColorNormal(getResources().getColor(R.color.cinema));
					yearRange.setThumbColorPressed(getResources().getColor(R.color.cinema));
					yearRange.setConnectingLineColor(getResources().getColor(R.color.cinema));
					txtYear.setTextColor(getResources().getColor(R.color.cinema));
				}
				yearRange.setThumbIndices(left,right);

				// Every thumb move stores the raw indices and marks the drawer dirty through its
				// tag. The TV list then reloads when the drawer closes, not on each move. For
				// example, indices 0 and 15 show the default caption and hide the reset button.
				yearRange.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
					@Override
					public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
						((App) getApplicationContext()).getDSObj().setMyYearFromTo(((App) getApplicationContext()).getLanguageID(), leftThumbIndex, rightThumbIndex);
						rightNavigationView.setTag(1);
						if (leftThumbIndex == 0 && rightThumbIndex == 15) {
							txtYear.setText(getString(R.string.filter_movie_years));
							btnResetYear.setVisibility(View.GONE);
							txtYear.setTextColor(getResources().getColor(R.color.dark_gray));
						} else {
							String year = Utils.getYearFilter(leftThumbIndex, rightThumbIndex, getString(R.string.filter_movie_years), MainActivity.this);
							txtYear.setText(Utils.capitalize(year));
							btnResetYear.setVisibility(View.VISIBLE);
							txtYear.setTextColor(getResources().getColor(R.color.cinema));
						}
					}
				});

				// The touch listener lets the range bar keep a horizontal drag inside the
				// scrolling drawer. On release it recolours the bar from the stored range. It
				// returns true after forwarding the event to the bar's own handler, so the bar
				// still moves.
				yearRange.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Disallow the touch request for parent scroll on touch of child view
						switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								v.getParent().requestDisallowInterceptTouchEvent(true);
								break;
							case MotionEvent.ACTION_UP:
								v.getParent().requestDisallowInterceptTouchEvent(false);

								MySettings sett1 = ((App) getApplicationContext()).getMySettings(languageID);

								if (sett1.tvYearFrom <= 0 && sett1.tvYearTo <= 0) {
									yearRange.setThumbColorNormal(getResources().getColor(R.color.dark_gray));
									yearRange.setThumbColorPressed(getResources().getColor(R.color.dark_gray));
									yearRange.setConnectingLineColor(getResources().getColor(R.color.dark_gray));
								} else {
									yearRange.setThumbColorNormal(getResources().getColor(R.color.cinema));
									yearRange.setThumbColorPressed(getResources().getColor(R.color.cinema));
									yearRange.setConnectingLineColor(getResources().getColor(R.color.cinema));
								}
						}
						v.onTouchEvent(event);
						return true;
					}
				});
			} else {
				yearRange.setVisibility(View.GONE);
			}
			if (type == 10) {   //VOD
				// VOD only: the same multi-choice pattern as the TV stations dialog, built over
				// VOD types and stored with setVodState. Any change reloads the VOD fragment when
				// the dialog is dismissed.
				txtMyVod.setOnClickListener(new View.OnClickListener() {
					boolean myTVStationsChanged = false;

					@Override
					public void onClick(final View view) {
						ArrayList<Station> arrayGenres = new ArrayList<>();
						int initSize = 200;
						boolean[] a = new boolean[initSize];
						Cursor stat = ((App) getApplicationContext()).getDSObj().getVodTypes();
						final ArrayList<String> genres = new ArrayList<>();
						final int[] nCount = {0};
						if (stat != null) {
							while (!stat.isAfterLast()) {
								arrayGenres.add(new Station(stat.getInt(stat.getColumnIndex("vodID")),
										stat.getString(stat.getColumnIndex("vodName")),
										""));
								genres.add(stat.getString(stat.getColumnIndex("vodName")));
								a[nCount[0]] = stat.getInt(stat.getColumnIndex("isActive")) > 0;
								nCount[0]++;
								stat.moveToNext();
							}
							stat.close();
						}
						DialogInterface.OnMultiChoiceClickListener myMultiChoiceClickListener = new DialogInterface.OnMultiChoiceClickListener(){
							@Override
							public void onClick(DialogInterface arg0, int arg1, boolean arg2) {
								Station genre = arrayGenres.get(arg1);
								if (arg2) {
									((App) getApplicationContext()).getDSObj().setVodState(genre.stationID, true);
								} else {
									((App) getApplicationContext()).getDSObj().setVodState(genre.stationID, false);
								}
								myTVStationsChanged = true;
							}
						};
						AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
						builder.setTitle(getString(R.string.my_vod));
						builder.setMultiChoiceItems(genres.toArray(new CharSequence[genres.size()]), a, myMultiChoiceClickListener);
						AlertDialog dialog = builder.create();
						dialog.show();
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								if (myTVStationsChanged) {
									((FragVod) fragments[active_fragment]).reloadData();
								}
							}
						});
					}
				});
			}

			// The cinema-type labels are read for all types but only used by the location block
			// below.
			String[] tmp = Utils.getCinemaTypes(this);
			// Distance, location text and cinema type apply to every type except VOD and TV.
			// setFilterVisibleComponents later hides these controls for type 3 as well.
			if (type != 10 && type != 11) {
				String sTxt;
				if (sett.name == null)
					sTxt = "";
				else
					sTxt = sett.name;

				// Utils.getDistanceProgress turns the stored distance into a seek bar step.
				// onProgressChanged below maps steps back to kilometres.
				int nProgress = Utils.getDistanceProgress(sett.distance);
				sb.setProgress(nProgress);

				// ---------- cinema types
				ArrayAdapter adapterTypes = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, tmp);
				adapterTypes.setDropDownViewResource(R.layout.drop_down);
				spinnerCT.setAdapter(adapterTypes);
				// The stored openAir value is used directly as the spinner position. Any position
				// other than 0 counts as an active filter.
				spinnerCT.setSelection(sett.openAir);
				if (sett.openAir > 0)
					isFilterActive = true;
				// There is no touch flag here. Instead the listener compares the position with the
				// stored value, so the selection replayed by setSelection writes nothing. A real
				// change saves the whole settings object and reloads the active fragment, and
				// autoCloseDrawer runs on every callback.
				spinnerCT.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int itemPosition, long id) {
						if(itemPosition > 0 && view != null)
							((TextView) view).setTextColor(getResources().getColor(R.color.cinema));
						MySettings sett = ((App) MainActivity.this.getApplicationContext()).getMySettings(languageID);
						if(sett.openAir != itemPosition) {
							sett.openAir = itemPosition;
							((App) MainActivity.this.getApplicationContext()).getDSObj().updateMySetting(languageID, sett);
							switch (active_fragment){
								case FRAG_MOVIES:
									((FragMoviesList) fragments[active_fragment]).reloadData("");
									break;
								case FRAG_VOD:
									((FragVod) fragments[active_fragment]).reloadData();
									break;
								case FRAG_TV:
									((FragTVMoviesList) fragments[active_fragment]).reloadData("");
									break;
								default:
										((FragCinemasList) fragments[active_fragment]).reloadData("");
									break;
							}
						}
						autoCloseDrawer();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

				if (type == 4){
					if (sett.onlyActiveCinemas)
						isFilterActive = true;
					if (sett.onlyFreeCinemas)
						isFilterActive = true;
				}

				// For GPS lists the distance text uses the detected place and tapping it does
				// nothing. For the other types except grades, it shows the chosen city and a tap
				// opens the city setup.
				if (type == 1) {
					txtLocDistance.setText(Utils.getLocDistanceText(sGPSLocName, sett.distance));
					txtLocDistance.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
				} else if (type != 3) {
					txtLocDistance.setText(Utils.getLocDistanceText(sTxt, sett.distance));
					txtLocDistance.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ActivityIntro.setupMyCity(MainActivity.this, (App)getApplicationContext());
						}
					});
				}

				final String finalSTxt = sTxt;
				// Dragging only updates the text. The new distance is saved and the list reloaded
				// when the thumb is released.
				sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					// Starts at the stored distance, so releasing the thumb unmoved changes nothing.
					private int nDistance = ((App) getApplicationContext()).getMySettings(languageID).distance;
					@Override
					public void onProgressChanged(SeekBar seekBar, int progresValue, boolean isFromUser) {
						// Maps seek bar progress to a distance in km, which is what
						// getLocDistanceText and sett.distance receive. For example, progress 5
						// gives 8 and progress 14 gives 80. Progress 0 gives 1.
						switch (progresValue) {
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
						}
						if (type == 1) {
							txtLocDistance.setText(Utils.getLocDistanceText(sGPSLocName, nDistance));
						} else {
							txtLocDistance.setText(Utils.getLocDistanceText(finalSTxt, nDistance));
						}
					}
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						MySettings sett = ((App) getApplicationContext()).getMySettings(languageID);
						// Releasing with the distance unchanged saves nothing. Otherwise the movie
						// list reloads when it is active, and in every other case the active
						// fragment is cast to FragCinemasList.
						if(sett.distance != nDistance){
							sett.distance = nDistance;
							((App) getApplicationContext()).getDSObj().updateMySetting(languageID, sett);
							if(active_fragment != FRAG_MOVIES)
								((FragCinemasList) fragments[active_fragment]).reloadData("");
							else
								((FragMoviesList) fragments[active_fragment]).reloadData("");
						}
					}
				});
				// Same touch handling as the range bars, so a drag on the seek bar is not taken
				// over by the drawer's scrolling.
				sb.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Disallow the touch request for parent scroll on touch of child view
						switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								v.getParent().requestDisallowInterceptTouchEvent(true);
								break;
							case MotionEvent.ACTION_UP:
								v.getParent().requestDisallowInterceptTouchEvent(false);
						}
						v.onTouchEvent(event);
						return true;
					}
				});
			}
			//-------------------
			if (type == 2) {
				// ---------- Date list
				spinnerDates.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						spinnerDatesTouched = true;
						return false;
					}
				});

				// Position 0 keeps the default text colour, and later positions are drawn in the
				// accent colour. Only a touched change is passed to the movie list through
				// setSelectedDate before its reload. The other fragments reload without the date.
				spinnerDates.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int itemPosition, long id) {
						if(itemPosition > 0 && view != null)
							((TextView) view).setTextColor(getResources().getColor(R.color.cinema));
						if (spinnerDatesTouched) {
							switch (active_fragment){
								case FRAG_MOVIES:
									((FragMoviesList) fragments[active_fragment])
											.setSelectedDate(itemPosition, false);
									((FragMoviesList) fragments[active_fragment]).reloadData("");
									break;
								case FRAG_VOD:
									((FragVod) fragments[active_fragment]).reloadData();
									break;
								case FRAG_TV:
									((FragTVMoviesList) fragments[active_fragment]).reloadData("");
									break;
								default:
									((FragCinemasList) fragments[active_fragment]).reloadData("");
									break;
							}
							autoCloseDrawer();
						}
						spinnerDatesTouched = false;
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

				// The date spinner may still be empty here. setAdapterDates applies datePickup
				// again once the dates arrive.
				if(datePickup > -1 && spinnerDates.getAdapter() != null && spinnerDates.getAdapter().getCount() > 0)
					spinnerDates.setSelection(datePickup);
				// The time bar has 16 ticks. Thumb index i stands for hour i + 9, so indices 0 to
				// 15 cover 9h to 24h.
				RangeBar timeRange = findViewById(R.id.timeRange);
				timeRange.setTickCount(16);
				timeRange.setTickHeight(0);
				timeRange.setThumbRadius(8);

				// Stored 0 and 0 means the whole day, and only the reset button writes that pair.
				// Dragging stores shifted hours even for the full range, for example 9 and 24.
				String time = Utils.getTimeFilter(sett.timeFrom, sett.timeTo, getString(R.string.filter_time_whole_day), this);
				txtTime.setText(time);

				// Reset stores 0 and 0, moves the thumbs to the ends and reloads the active list.
				// This switch has no FRAG_TV case, so the TV list would go to the default cast.
				btnResetTime.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View view) {
						((App) getApplicationContext()).getDSObj().setMyTimeFromTo(((App) getApplicationContext()).getLanguageID(), 0, 0);
						String time = Utils.getTimeFilter(0, 0, getString(R.string.filter_time_whole_day), MainActivity.this);
						txtTime.setText(time);
						timeRange.setThumbIndices(0, 15);
						btnResetTime.setVisibility(View.GONE);

						switch (active_fragment){
							case FRAG_MOVIES:
								((FragMoviesList)fragments[active_fragment]).reloadData("");
								break;
							case FRAG_VOD:
								((FragVod)fragments[active_fragment]).reloadData();
								break;
							default:
									((FragCinemasList) fragments[active_fragment]).reloadData("");
								break;
						}
						autoCloseDrawer();
					}
				});
				btnResetTime.setVisibility(View.GONE);

				int left = 0;
				int right = 15;
				if (sett.timeFrom <= 0 && sett.timeTo <= 0){
					timeRange.setThumbColorNormal(getResources().getColor(R.color.dark_gray));
					timeRange.setThumbColorPressed(getResources().getColor(R.color.dark_gray));
					timeRange.setConnectingLineColor(getResources().getColor(R.color.dark_gray));
					txtTime.setTextColor(getResources().getColor(R.color.dark_gray));
				} else {
					// Turns stored hours back into thumb indices by subtracting 9. Results of 0 or
					// less fall back to the ends. For example, 14 to 22 places the thumbs at 5 and
					// 13, and a stored end of 0 gives index 15.
					left = sett.timeFrom - 9 > 0 ? sett.timeFrom - 9 : 0;
					right = sett.timeTo - 9 > 0 ? sett.timeTo - 9 : 15;

					isFilterActive = true;
					btnResetTime.setVisibility(View.VISIBLE);
					timeRange.setThumbColorNormal(getResources().getColor(R.color.cinema));
					timeRange.setThumbColorPressed(getResources().getColor(R.color.cinema));
					timeRange.setConnectingLineColor(getResources().getColor(R.color.cinema));
					txtTime.setTextColor(getResources().getColor(R.color.cinema));
				}
				timeRange.setThumbIndices(left,right);

				// Adds 9 to both indices and stores the hours. Indices 0 and 15 give 9 and 24,
				// which meets the whole-day test (left below 10, right above 23), so the caption
				// is reset and the reset button hidden. Indices 2 and 12 store 11 and 21 and show
				// a from 11h to 21h caption.
				timeRange.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
					@Override
					public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
						leftThumbIndex = leftThumbIndex + 9;
						rightThumbIndex = rightThumbIndex + 9;

						((App) getApplicationContext()).getDSObj().setMyTimeFromTo(((App) getApplicationContext()).getLanguageID(), leftThumbIndex, rightThumbIndex);
						if (leftThumbIndex < 10 && rightThumbIndex > 23) {
							txtTime.setText(getString(R.string.filter_time_whole_day));
							btnResetTime.setVisibility(View.GONE);
							txtTime.setTextColor(getResources().getColor(R.color.dark_gray));
						} else {
							txtTime.setText(getString(R.string.time_from_filter) + " " + leftThumbIndex + "h " + getString(R.string.time_to_filter) + " " + rightThumbIndex + "h");
							btnResetTime.setVisibility(View.VISIBLE);
							txtTime.setTextColor(getResources().getColor(R.color.cinema));
						}
					}
				});

				// Unlike the year bar, releasing the time bar reloads the active fragment straight
				// away, after recolouring the bar from the stored hours.
				timeRange.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Disallow the touch request for parent scroll on touch of child view
						switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								v.getParent().requestDisallowInterceptTouchEvent(true);
								break;
							case MotionEvent.ACTION_UP:
								v.getParent().requestDisallowInterceptTouchEvent(false);

								MySettings sett = ((App) getApplicationContext()).getMySettings(languageID);

								if (sett.timeFrom <= 0 && sett.timeTo <= 0) {
									timeRange.setThumbColorNormal(getResources().getColor(R.color.dark_gray));
									timeRange.setThumbColorPressed(getResources().getColor(R.color.dark_gray));
									timeRange.setConnectingLineColor(getResources().getColor(R.color.dark_gray));
								} else {
									timeRange.setThumbColorNormal(getResources().getColor(R.color.cinema));
									timeRange.setThumbColorPressed(getResources().getColor(R.color.cinema));
									timeRange.setConnectingLineColor(getResources().getColor(R.color.cinema));
								}
								switch (active_fragment){
									case FRAG_MOVIES:
										((FragMoviesList)fragments[active_fragment]).reloadData("");
										break;
									case FRAG_VOD:
										((FragVod)fragments[active_fragment]).reloadData();
										break;
									case FRAG_TV:
										((FragTVMoviesList)fragments[active_fragment]).reloadData("");
										break;
									default:
										((FragCinemasList)fragments[active_fragment]).reloadData("");
										break;
								}
						}
						v.onTouchEvent(event);
						return true;
					}
				});

				// This value is only counted toward the reset button. This method draws no control
				// for it.
				if(sett.onlyFavCinemas)
					isFilterActive = true;
				// ---------- Type list
				spinnerT.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						spinnerTypeTouched = true;
						return false;
					}
				});

				// Schedule types come straight from the database. The stored moviesType is used as
				// the position, and any position above 0 counts as active.
				ArrayAdapter adapter1 = new ArrayAdapter(this, android.R.layout.simple_spinner_item, ((App) getApplicationContext()).getDSObj().getAllScheduleTypes());
				adapter1.setDropDownViewResource(R.layout.drop_down);
				spinnerT.setAdapter(adapter1);
				spinnerT.setSelection(sett.moviesType);
				if (sett.moviesType > 0)
					isFilterActive = true;

				spinnerT.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int itemPosition, long id) {
						if(itemPosition > 0 && view != null)
							((TextView) view).setTextColor(getResources().getColor(R.color.cinema));
						// A touched change is written with setMyMovieType only when it differs
						// from the stored value. The reload and drawer close happen in that case
						// only.
						if (spinnerTypeTouched) {
							MySettings sett = ((App) getApplicationContext()).getMySettings(((App) getApplicationContext()).getLanguageID());
							try {
								if (sett.moviesType != itemPosition) {
									((App) getApplicationContext()).getDSObj().setMyMovieType(((App) getApplicationContext()).getLanguageID(), itemPosition);
									switch (active_fragment){
										case FRAG_MOVIES:
											((FragMoviesList) fragments[active_fragment]).reloadData("");
											break;
										case FRAG_VOD:
											((FragVod) fragments[active_fragment]).reloadData();
											break;
										case FRAG_TV:
											((FragTVMoviesList) fragments[active_fragment]).reloadData("");
											break;
										default:
											((FragCinemasList) fragments[active_fragment]).reloadData("");
											break;
									}

									autoCloseDrawer();
								}
							} catch (Exception e) {
								Log.e("log_tag", "spinnerT.setOnItemSelectedListener : " + e.toString());
							}
						}
						spinnerTypeTouched = false;
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
			}

			// The favourite-movie switch and the genre, spinnerImdb, movie type, country and sort
			// spinners are shared by the cinema movie list, VOD and TV.
			if(type == 2 || type == 10 || type == 11) {
				// Removing the listener before setChecked stops the stored value from triggering a
				// database write and a reload.
				onlyFavMovies.setOnCheckedChangeListener(null);
				onlyFavMovies.setChecked(sett.onlyFavMovies);
				if (sett.onlyFavMovies)
					onlyFavMovies.setTextColor(getResources().getColor(R.color.cinema));
				else
					onlyFavMovies.setTextColor(getResources().getColor(R.color.dark_gray));

				if (sett.onlyFavMovies)
					isFilterActive = true;

				// Writes the flag, reloads the active fragment, closes the drawer when the
				// preference allows and recolours the switch. isFilterActive is only raised here,
				// and the reset button is not updated until the next prepareFilter.
				onlyFavMovies.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						((App) getApplicationContext()).getDSObj().setMyOnlyFavMovies(((App) getApplicationContext()).getLanguageID(), isChecked);
						switch (active_fragment){
							case FRAG_MOVIES:
								((FragMoviesList) fragments[active_fragment]).reloadData("");
								break;
							case FRAG_VOD:
								((FragVod) fragments[active_fragment]).reloadData();
								break;
							case FRAG_TV:
								((FragTVMoviesList) fragments[active_fragment]).reloadData("");
								break;
							default:
								((FragCinemasList) fragments[active_fragment]).reloadData("");
								break;
						}

						if (isChecked)
							isFilterActive = true;

						autoCloseDrawer();

						if (isChecked)
							onlyFavMovies.setTextColor(getResources().getColor(R.color.cinema));
						else
							onlyFavMovies.setTextColor(getResources().getColor(R.color.dark_gray));
					}
				});

				//-----------
				if (sett.onlyNew)
					isFilterActive = true;

				//-----
				if (sett.skipWatched)
					isFilterActive = true;


				//----------- Genres
				if (sett.genres != null && !sett.genres.isEmpty() && !sett.genres.equals("0"))
					isFilterActive = true;
				// The genre spinner is built only when spinnerG is null, so it keeps its selection
				// across prepareFilter calls until the reset button nulls it.
				if(spinnerG == null) {
					spinnerG = (MultiSelectionSpinner) rightNavigationView.findViewById(R.id.spinnerGenres);
					spinnerG.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							spinnerGenresTouched = true;
							return false;
						}
					});

					ArrayAdapter adapterGenres = new ArrayAdapter(this, android.R.layout.simple_spinner_item, ((App) getApplicationContext()).getDSObj().getAllGenres());
					adapterGenres.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spinnerG.setItems(((App) getApplicationContext()).getDSObj().getAllGenresAsStrings());
					// A stored value of null, empty or "0" means all genres. Otherwise it is
					// parsed as positions, either comma separated or a single number, and
					// selected. For example "2,5" selects positions 2 and 5, and "4" selects
					// position 4. A part that is not a number throws NumberFormatException.
					if (sett.genres != null && !sett.genres.isEmpty() && !sett.genres.equals("0")) {
						if (sett.genres.contains(",")) {
							String[] idx = sett.genres.split(",");
							int[] arrayOfValuesInt = new int[idx.length];
							for (int i = 0; i < idx.length; i++){
								arrayOfValuesInt[i] = Integer.parseInt(idx[i]);
							}
							spinnerG.setSelection(arrayOfValuesInt);
						} else
							spinnerG.setSelection(Integer.parseInt(sett.genres));

						isFilterActive = true;
						if (spinnerG.getSelectedView() != null)
							((TextView) spinnerG.getSelectedView()).setTextColor(getResources().getColor(R.color.cinema));
					} else
						spinnerG.setSelection(0);

					// The choice is committed when the multi-select popup closes, not on each
					// tick. The selected positions string and the matching genre IDs are stored
					// together, and then the active fragment reloads.
					spinnerG.setSpinnerEventsListener(new MultiSelectionSpinner.OnSpinnerEventsListener() {
						@Override
						public void onSpinnerOpened(Spinner spin) {
						}

						@Override
						public void onSpinnerClosed(Spinner spin) {
							String selected = spinnerG.getSelectedIndiciesAsString();
							int index;
							String genres = "";
							// Turns positions into genre IDs joined by commas and skips positions
							// beyond the genre list. For example "1,3" becomes the genreID of
							// entry 1, a comma, then the genreID of entry 3. An empty selection or
							// "0" stores an empty ID string.
							if (selected.length() > 0 && !selected.equals("0")) {
								ArrayList<Genre> allGenres = ((App) getApplicationContext()).getDSObj().getAllGenres();
								if (selected.contains(",")) {
									String[] idx = selected.split(",");
									for (int i = 0; i < idx.length; i++){
										index = Integer.parseInt(idx[i]);
										if (index < allGenres.size()) {
											Genre tmpGen = allGenres.get(index);
											if (genres.length() > 0)
												genres += ",";
											genres += tmpGen.genreID.toString();

										}
									}
								} else {
									index = Integer.parseInt(selected);
									if (index < allGenres.size()) {
										Genre tmpGen = allGenres.get(index);
										genres = tmpGen.genreID.toString();
									}
								}
								if (spinnerG.getSelectedView() != null)
									((TextView) spinnerG.getSelectedView()).setTextColor(getResources().getColor(R.color.cinema));
							}

							((App) getApplicationContext()).getDSObj().setMyGenres(((App) getApplicationContext()).getLanguageID(), selected, genres);

							switch (active_fragment){
								case FRAG_MOVIES:
									((FragMoviesList) fragments[active_fragment]).reloadData("");
									break;
								case FRAG_VOD:
									((FragVod) fragments[active_fragment]).reloadData();
									break;
								case FRAG_TV:
									((FragTVMoviesList) fragments[active_fragment]).reloadData("");
									break;
								default:
									((FragCinemasList) fragments[active_fragment]).reloadData("");
									break;
							}
							autoCloseDrawer();
						}
					});

					// Recolours the spinner text when stored genres exist, and on a touched
					// selection writes the position through setMyMovieType.
					spinnerG.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int itemPosition, long id) {
							MySettings sett = ((App) getApplicationContext()).getMySettings(languageID);
							if (sett.genres != null && !sett.genres.isEmpty() && !sett.genres.equals("0"))
								((TextView) view).setTextColor(getResources().getColor(R.color.cinema));

							if (spinnerGenresTouched) {
								try {
									if (sett.moviesType != itemPosition) {
										((App) getApplicationContext()).getDSObj().setMyMovieType(((App) getApplicationContext()).getLanguageID(), itemPosition);
									}
								} catch (Exception e) {
									Log.e("log_tag", "spinnerG.setOnItemSelectedListener : " + e.toString());
								}
							}
							spinnerGenresTouched = false;
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});
				}

				spinnerImdb.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						spinnerImdbTouched = true;
						return false;
					}
				});

				spinnerMovieType.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						spinnerMovieTypeTouched = true;
						return false;
					}
				});

				spinnerCountries.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						spinnerCountryTouched = true;
						return false;
					}
				});

				// Rating filter options come from the database. The stored imdbRating is the
				// position, and a touched change is saved and the active list reloaded.
				ArrayAdapter adapter2 = new ArrayAdapter(this,android.R.layout.simple_spinner_item,((App) getApplicationContext()).getDSObj().getAllImdbFilter());
				adapter2.setDropDownViewResource(R.layout.drop_down);
				spinnerImdb.setAdapter(adapter2);
				spinnerImdb.setSelection(sett.imdbRating);
				if(sett.imdbRating > 0)
					isFilterActive = true;

				spinnerImdb.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int itemPosition, long id) {
						if(itemPosition > 0 && view != null)
							((TextView) view).setTextColor(getResources().getColor(R.color.cinema));
						if (spinnerImdbTouched) {
							MySettings sett = ((App) getApplicationContext()).getMySettings(((App) getApplicationContext()).getLanguageID());
							try {
								if (sett.imdbRating != itemPosition) {
									((App) getApplicationContext()).getDSObj().setMyImdbRating(((App) getApplicationContext()).getLanguageID(), itemPosition);
									switch (active_fragment){
										case FRAG_MOVIES:
											((FragMoviesList) fragments[active_fragment]).reloadData("");
											break;
										case FRAG_VOD:
											((FragVod) fragments[active_fragment]).reloadData();
											break;
										case FRAG_TV:
											((FragTVMoviesList) fragments[active_fragment]).reloadData("");
											break;
										default:
											((FragCinemasList) fragments[active_fragment]).reloadData("");
											break;
									}

									autoCloseDrawer();
								}
							} catch (Exception e) {
								Log.e("log_tag", "spinnerImdb.setOnItemSelectedListener : " + e.toString());
							}
						}
						spinnerImdbTouched = false;
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

				//----------------movie types
				ArrayList<Genre> arrayMTypes = ((App)getApplicationContext()).getDSObj().getFilterMovieTypes();
				// Unlike the spinners above, the stored tvMovieType is an ID. The matching entry
				// is found by comparing genreID, and the spinner stays at 0 when there is no
				// match. For example, a stored 7 selects the first entry whose genreID is 7.
				ArrayAdapter adapterMType = new ArrayAdapter(this,android.R.layout.simple_spinner_item,arrayMTypes);
				adapterMType.setDropDownViewResource(R.layout.drop_down);
				spinnerMovieType.setAdapter(adapterMType);
				spinnerMovieType.setSelection(0);
				if (sett.tvMovieType > 0) {
					isFilterActive = true;
					int cnt = 0;
					for(Genre gen : arrayMTypes){
						if (gen.genreID == sett.tvMovieType){
							spinnerMovieType.setSelection(cnt);
							break;
						}
						cnt++;
					}
				}
				spinnerMovieType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int itemPosition, long id) {
						if(itemPosition > 0 && view != null)
							((TextView) view).setTextColor(getResources().getColor(R.color.cinema));
						if (spinnerMovieTypeTouched) {
							MySettings sett = ((App) getApplicationContext()).getMySettings(((App) getApplicationContext()).getLanguageID());
							try {
								// Reads the Genre object from the spinner and stores its genreID,
								// not the position. Only the TV fragment reloads after the change.
								Genre val = (Genre) spinnerMovieType.getSelectedItem();
								if (val != null && sett.tvMovieType != val.genreID) {
									((App) getApplicationContext()).getDSObj().setTVMovieType(((App) getApplicationContext()).getLanguageID(), val.genreID);
									if (active_fragment == FRAG_TV)
											((FragTVMoviesList) fragments[active_fragment]).reloadData("");

									autoCloseDrawer();
								}
							} catch (Exception e) {
								Log.e("log_tag", "spinnerImdb.setOnItemSelectedListener : " + e.toString());
							}
						}
						spinnerMovieTypeTouched = false;
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

				//----------countries
				ArrayList<Genre> arrayCountries = (ArrayList<Genre>) ((App) getApplicationContext()).getDSObj().getFilterLanguages();
				// Same ID lookup as the movie type spinner, keyed on tvLangID. Any non-zero value
				// counts as active, even when no entry matches.
				ArrayAdapter adapterCountry = new ArrayAdapter(this,android.R.layout.simple_spinner_item,arrayCountries);
				adapterCountry.setDropDownViewResource(R.layout.drop_down);
				spinnerCountries.setAdapter(adapterCountry);
				spinnerCountries.setSelection(0);
				if (sett.tvLangID != 0) {
					isFilterActive = true;
					int cnt = 0;
					for(Genre gen : arrayCountries){
						if (gen.genreID == sett.tvLangID){
							spinnerCountries.setSelection(cnt);
							break;
						}
						cnt++;
					}
				}
				spinnerCountries.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int itemPosition, long id) {
						if(itemPosition > 0 && view != null)
							((TextView) view).setTextColor(getResources().getColor(R.color.cinema));
						if (spinnerCountryTouched) {
							MySettings sett = ((App) getApplicationContext()).getMySettings(((App) getApplicationContext()).getLanguageID());
							try {
								Genre val = (Genre) spinnerCountries.getSelectedItem();
								if (val != null && sett.tvLangID != val.genreID) {
									((App) getApplicationContext()).getDSObj().setTVLang(((App) getApplicationContext()).getLanguageID(), val.genreID);
									if (active_fragment == FRAG_TV)
											((FragTVMoviesList) fragments[active_fragment]).reloadData("");

									autoCloseDrawer();
								}
							} catch (Exception e) {
								Log.e("log_tag", "spinnerImdb.setOnItemSelectedListener : " + e.toString());
							}
						}
						spinnerCountryTouched = false;
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

				spinnerSort.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						spinnerSortTouched = true;
						return false;
					}
				});

				// Sort options are the list loaded once in onCreate. sett.moviesSort is used as
				// the position when selecting, while the listener stores the genreID of the picked
				// entry.
				ArrayAdapter adapterSort = new ArrayAdapter(this,android.R.layout.simple_spinner_item,sorting);
				adapterSort.setDropDownViewResource(R.layout.drop_down);
				spinnerSort.setAdapter(adapterSort);
				int nchecked = sett.moviesSort;
				spinnerSort.setSelection(nchecked);
				spinnerSort.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int itemPosition, long id) {
						if(itemPosition > 0 && view != null)
							((TextView) view).setTextColor(getResources().getColor(R.color.cinema));
						if (spinnerSortTouched) {
							MySettings sett = ((App) getApplicationContext()).getMySettings(((App) getApplicationContext()).getLanguageID());
							try {
								// Only the movie and VOD fragments reload after a sort change.
								// Other fragments keep their lists until the next reload.
								Genre val = sorting.get(itemPosition);
								if (sett.moviesSort != val.genreID) {
									((App) getApplicationContext()).getDSObj().setMySorting(((App) getApplicationContext()).getLanguageID(), val.genreID);
									switch (active_fragment){
										case FRAG_MOVIES:
											((FragMoviesList) fragments[active_fragment]).reloadData("");
											break;
										case FRAG_VOD:
											((FragVod) fragments[active_fragment]).reloadData();
											break;
									}
									autoCloseDrawer();
								}
							} catch (Exception e) {
								Log.e("log_tag", "spinnerSort.setOnItemSelectedListener : " + e.toString());
							}
						}
						spinnerSortTouched = false;
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
			}

			// Grades use their own sort options from getAllSortGrades, so the sort spinner's
			// adapter is replaced and its listener rewired.
			if(type == 3){
				spinnerSort = (Spinner) rightNavigationView.findViewById(R.id.spinnerSort);
				spinnerSort.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						spinnerSortTouched = true;
						return false;
					}
				});

				ArrayAdapter adapterSort = new ArrayAdapter(this,android.R.layout.simple_spinner_item,((App) getApplicationContext()).getDSObj().getAllSortGrades());
				adapterSort.setDropDownViewResource(R.layout.drop_down);
				spinnerSort.setAdapter(adapterSort);

				int nchecked = sett.moviesSortGrade;
				spinnerSort.setSelection(nchecked);
				spinnerSort.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int itemPosition, long id) {
						if(itemPosition > 0 && view != null)
							((TextView) view).setTextColor(getResources().getColor(R.color.cinema));
						if (spinnerSortTouched) {
							MySettings sett = ((App) getApplicationContext()).getMySettings(((App) getApplicationContext()).getLanguageID());
							try {
								// Takes the entry from the adapter rather than from sorting,
								// because this spinner holds the grade options. The setting is
								// compared and stored by genreID.
								Genre val = (Genre) parent.getItemAtPosition(itemPosition);
								if (sett.moviesSortGrade != val.genreID) {
									((App) getApplicationContext()).getDSObj().setMySortingGrade(((App) getApplicationContext()).getLanguageID(), val.genreID);
									switch (active_fragment){
										case FRAG_MOVIES:
											((FragMoviesList) fragments[active_fragment]).reloadData("");
											break;
										case FRAG_VOD:
											((FragVod) fragments[active_fragment]).reloadData();
											break;
										case FRAG_TV:
											((FragTVMoviesList) fragments[active_fragment]).reloadData("");
											break;
										default:
											break;
									}

									autoCloseDrawer();
								}
							} catch (Exception e) {
								Log.e("log_tag", "spinnerSort2.setOnItemSelectedListener : " + e.toString());
							}
						}
						spinnerSortTouched = false;
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
			}
			// Visibility is decided after all controls are wired, so the listeners exist even for
			// controls the chosen type hides.
			setFilterVisibleComponents(type);

			if (isFilterActive)
				btnFloat.setVisibility(View.VISIBLE);
			else
				btnFloat.setVisibility(View.GONE);
		}
	}

	/**
	 * Sets which drawer controls show for a prepareFilter type. Everything type-specific is hidden
	 * first and then shown again by type. It uses fields that prepareFilter assigns, so it must
	 * run after prepareFilter has looked them up.
	 */
	public void setFilterVisibleComponents(int type){
		RelativeLayout layoutTime = rightNavigationView.findViewById(R.id.layoutTime);
		RelativeLayout layoutYears = rightNavigationView.findViewById(R.id.layoutYears);
		layoutTime.setVisibility(View.GONE);
		layoutYears.setVisibility(View.GONE);
		txtMyVod.setVisibility(View.GONE);
		// The station list, movie type, country and year controls show only for type 11. The VOD
		// list shows only for type 10.
		if(type != 11){
			txtMyTvStations.setVisibility(View.GONE);
			spinnerMovieType.setVisibility(View.GONE);
			spinnerCountries.setVisibility(View.GONE);
			layoutYears.setVisibility(View.GONE);
			if(type == 10)
				txtMyVod.setVisibility(View.VISIBLE);
		} else {
			txtMyTvStations.setVisibility(View.VISIBLE);
			spinnerMovieType.setVisibility(View.VISIBLE);
			spinnerCountries.setVisibility(View.VISIBLE);
			layoutYears.setVisibility(View.VISIBLE);
		}

		RangeBar timeRange = findViewById(R.id.timeRange);
		timeRange.setTickCount(16);
		timeRange.setTickHeight(0);
		timeRange.setVisibility(View.GONE);

		// These are hidden first and shown again below: dates, type and time only for type 2,
		// genres and rating for 2, 10 and 11, and sort for 2 and 3.
		if (spinnerDates != null)
			spinnerDates.setVisibility(View.GONE);
		if (onlyFavMovies != null)
			onlyFavMovies.setVisibility(View.GONE);
		if (spinnerG != null)
			spinnerG.setVisibility(View.GONE);
		if (spinnerT != null)
			spinnerT.setVisibility(View.GONE);
		if (spinnerImdb != null)
			spinnerImdb.setVisibility(View.GONE);
		if (spinnerSort != null)
			spinnerSort.setVisibility(View.GONE);
		rightNavigationView.findViewById(R.id.line1).setVisibility(View.VISIBLE);
		rightNavigationView.findViewById(R.id.line2).setVisibility(View.GONE);
		rightNavigationView.findViewById(R.id.line3).setVisibility(View.GONE);
		if (type == 2 || type == 10 || type == 11) {
			if (type == 2) {
				layoutTime.setVisibility(View.VISIBLE);
				timeRange.setVisibility(View.VISIBLE);
				if (spinnerDates != null)
					spinnerDates.setVisibility(View.VISIBLE);
				if (spinnerT != null)
					spinnerT.setVisibility(View.VISIBLE);
				rightNavigationView.findViewById(R.id.line2).setVisibility(View.VISIBLE);
				rightNavigationView.findViewById(R.id.line3).setVisibility(View.VISIBLE);
				if (onlyFavMovies != null) {
					DatabaseHelper dbs = ((App) getApplicationContext()).getDSObj();
					// The favourites switch shows only for type 2 and only when the user has at
					// least one favourite movie.
					if (dbs.getFavoriteMoviesCount() > 0)
						onlyFavMovies.setVisibility(View.VISIBLE);
				}
			}
			if (spinnerG != null)
				spinnerG.setVisibility(View.VISIBLE);
			if (spinnerImdb != null)
				spinnerImdb.setVisibility(View.VISIBLE);
			if (type != 11 && type != 10) {
				if (spinnerSort != null)
					spinnerSort.setVisibility(View.VISIBLE);
			}
		}
		// Grades, VOD and TV have no location part, so the distance bar, its text, the cinema-type
		// spinner and the first divider are hidden. Grades keep the sort spinner.
		if (type == 3 || type == 10 || type == 11) {
			rightNavigationView.findViewById(R.id.line1).setVisibility(View.GONE);
			txtLocDistance.setVisibility(View.GONE);
			sb.setVisibility(View.GONE);
			spinnerCT.setVisibility(View.GONE);
			if (type != 11 && type != 10) {
				if (spinnerSort != null)
					spinnerSort.setVisibility(View.VISIBLE);
			}
		} else {
			sb.setVisibility(View.VISIBLE);
			txtLocDistance.setVisibility(View.VISIBLE);
			spinnerCT.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reads the reset button's visibility rather than the field of the same name, so it reflects
	 * the result of the last prepareFilter call.
	 */
	public boolean isFilterActive(){
		return (btnFloat != null && btnFloat.getVisibility() == View.VISIBLE);
	}

	/**
	 * Fills the date spinner the first time non-empty dates arrive. Once an adapter is set, later
	 * calls change nothing. datePickup, when 0 or more, selects that entry.
	 */
	public void setAdapterDates(ArrayList<MyDate> dates, int datePickup){
		if (spinnerDates != null) {
			if (dates != null && dates.size() > 0 && spinnerDates.getAdapter() == null) {
				ArrayAdapter adapterDates = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, dates);
				adapterDates.setDropDownViewResource(R.layout.drop_down);
				spinnerDates.setAdapter(adapterDates);
				if (datePickup > -1)
					spinnerDates.setSelection(datePickup);
			}
		}
	}

	/**
	 * Selects a date on an existing date spinner. The position must be valid for its adapter.
	 */
	public void setDateSpinner(int datePickup){
		if (spinnerDates != null) {
			spinnerDates.setSelection(datePickup);
		}
	}

	/**
	 * Builds a summary of the filters in effect, joined by " | ". Which parts appear depends on
	 * listType: 10 starts with the active VOD filter, 5 keeps only the sort, and 99 skips the
	 * favourite, schedule-type and cinema-type parts but adds the TV parts at the end. Nothing
	 * from the first block is added until prepareFilter has found spinnerSort.
	 */
	public String getFilterText(int listType){
		String sFilter = "";
		if (spinnerSort != null) {
			if(listType == 10)
				sFilter = ((App)getApplicationContext()).getDSObj().getActiveVodFilter();
			if(listType != 5 && onlyFavMovies != null && onlyFavMovies.isChecked() && listType != 99) {
				if (sFilter.length() > 0)
					sFilter += " | ";
				sFilter += getString(R.string.filter_only_fav_movies);
			}

			if (listType != 5 && spinnerG != null) {
				if (spinnerG.getSelectedItem() != null) {
					String gFilter = spinnerG.getSelectedItem().toString();
					if (!gFilter.equals(getString(R.string.all_genres))) {
						// Long genre labels are cut to their first 30 characters followed by
						// "...". The all-genres label is left out entirely.
						if (gFilter.length() > 30)
							gFilter = gFilter.substring(0, 30) + "...";
						if (sFilter.length() > 0)
							sFilter += " | ";
						sFilter += gFilter;
					}
				} else {
					// When the genre spinner has no selected item, the summary falls back to the
					// stored genre list and its names from the database.
					MySettings sett = ((App) getApplicationContext()).getMySettings(((App) getApplicationContext()).getLanguageID());
					if (sett.genres != null && !sett.genres.isEmpty() && !sett.genres.equals("0")) {
						String str = ((App) getApplicationContext()).getDSObj().getAllSelectedGenresAsStrings(sett.genres);
						if (sFilter.length() > 0)
							sFilter += " | ";
						sFilter += str;
					}
				}
			}
			// The sort is listed for every listType except 99 and 10. For example, with the
			// favourites switch on and no other filter, listType 0 gives the favourites text, " |
			// ", then the sort label.
			if (listType != 99 && listType != 10) {
				if (spinnerSort != null && spinnerSort.getSelectedItem() != null) {
					if (sFilter.length() > 0)
						sFilter += " | ";
					sFilter += spinnerSort.getSelectedItem().toString();
				}
			}
			// Schedule type, rating and cinema type are listed only when the selected position is
			// above 0, so each spinner's first entry is treated as no filter.
			if(listType != 5) {
				if (listType != 99 && spinnerT != null && spinnerT.getSelectedItemPosition() > 0) {
					if (sFilter.length() > 0)
						sFilter += " | ";
					sFilter += spinnerT.getSelectedItem().toString();
				}
				if (spinnerImdb != null && spinnerImdb.getSelectedItemPosition() > 0) {
					if (sFilter.length() > 0)
						sFilter += " | ";
					sFilter += spinnerImdb.getSelectedItem().toString();
				}
				if (listType != 99 && spinnerCT != null && spinnerCT.getSelectedItemPosition() > 0) {
					if (sFilter.length() > 0)
						sFilter += " | ";
					sFilter += spinnerCT.getSelectedItem().toString();
				}
			}
		}
		if(listType == 99){
			if (spinnerMovieType != null && spinnerMovieType.getSelectedItemPosition() > 0){
				Genre val = (Genre) spinnerMovieType.getSelectedItem();
				// Looks up a string resource by name built from the type's ID. For example ID 3
				// gives filter_movie_type_sh_3. getString throws if no such resource exists.
				int id = getResources().getIdentifier("filter_movie_type_sh_" + val.genreID, "string",
						getPackageName());
				String sFilterType = getString(id);
				if (sFilter.length() > 0)
					sFilter += " | ";

				sFilter += sFilterType;
			}

			if (spinnerCountries != null && spinnerCountries.getSelectedItemPosition() != 0){
				if (sFilter.length() > 0)
					sFilter += " | ";
				sFilter += spinnerCountries.getSelectedItem().toString();
			}

			MySettings sett = ((App) getApplicationContext()).getMySettings(((App) getApplicationContext()).getLanguageID());
			// && binds before ||, so a year part is added when tvYearFrom is above 0, or when
			// tvYearTo is between 1 and 14. For example, from 0 and to 15 adds nothing, while from
			// 0 and to 9 adds a year part.
			if (sett.tvYearFrom > 0 || sett.tvYearTo > 0 && sett.tvYearTo < 15){
				if (sFilter.length() > 0)
					sFilter += " | ";
				sFilter += Utils.getYearFilter(sett.tvYearFrom, sett.tvYearTo, "", this);
			}
		}

		return sFilter;
	}

	/**
	 * Opens or closes the right filter drawer. A locked drawer is only forced open or shut by
	 * these calls.
	 */
	public void openRightDrawer(boolean bOpen){
		if(bOpen)
			drawer.openDrawer(GravityCompat.END);
		else
			drawer.closeDrawer(GravityCompat.END);
	}

	/**
	 * IDs of 0 or less are ignored. Otherwise the reminder is deleted and the movie fragment,
	 * which lists reminders, reloads.
	 */
	public void deleteReminder(long id){
		if (id > 0){
			((App) getApplicationContext()).getDSObj().deleteReminder(id);
			((FragMoviesList) fragments[FRAG_MOVIES]).reloadData("");
		}
	}

	/**
	 * Handles toolbar items. Only the filter button consumes the event directly, and every other
	 * path still falls through to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_openRight) {
			drawer.openDrawer(GravityCompat.END);
			return true;
		} else if (id == R.id.action_location) {
			ActivityIntro.setupMyCity(this, (App)getApplicationContext());
		}else if (id == R.id.viewType) {
			// Flips the movie list layout between 0 and 1, switches the icon to match, stores the
			// value under "moviesListType" and reloads the movie list to redraw it.
			int type;
			int viewType = ((App)getApplicationContext()).getMoviesListType();
			if(viewType == 0){
				type = 1;
				viewTypeToolbarItem.setIcon(getResources().getDrawable(R.drawable.grid_table));
			}else{
				type = 0;
				viewTypeToolbarItem.setIcon(getResources().getDrawable(R.drawable.grid_list));
			}

			SharedPreferences.Editor prefsEditor = ((App) getApplicationContext()).getCookieCommon().edit();
			prefsEditor.putInt("moviesListType", type);
			prefsEditor.commit();
			((FragMoviesList) fragments[FRAG_MOVIES]).reloadData("");
		}else if (id == R.id.settings) {
			Intent intent = new Intent(this, ActivitySettings.class);
			startActivity(intent);
		} else if (id == R.id.detailSearch) {
			Intent intent = new Intent(this, ActivitySearch.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		} else if (id == R.id.menu_delete) {
			// Delete asks for confirmation. Only the positive button deletes all reminders and
			// reloads the list, and either button dismisses the dialog.
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							((App) getApplicationContext()).getDSObj().deleteAllReminders();
							((FragMoviesList) fragments[FRAG_MOVIES]).reloadData("");
							dialog.dismiss();
							break;
						case DialogInterface.BUTTON_NEGATIVE:
							dialog.dismiss();
							break;
					}
				}
			};
			AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
			builder.setMessage(((App)getApplicationContext()).getString(R.string.delete_all_reminders)).setPositiveButton(((App)getApplicationContext()).getString(R.string.yes), dialogClickListener)
					.setNegativeButton(((App)getApplicationContext()).getString(R.string.no), dialogClickListener).show();
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Runs the pending deep links first. A widget cinema takes priority over a widget movie, which
	 * takes priority over a pending menu item, and each flag is cleared before the activity
	 * starts. The movie link is followed only when ActivityIntro.actMovie already holds a positive
	 * movieID.
	 */
	@Override
	public void onStart() {
		super.onStart();
		// Refreshes the home fragment's recently viewed lists on every start, so visits made in
		// other activities show up.
		if (fragments[FRAG_HOME] != null) {
			((FragHome) fragments[FRAG_HOME]).fillLastViewedItems();
		}
		if (ActivityIntro.openWidgetCinema > 0){
			ActivityIntro.openWidgetCinema = 0;
			Intent intent = new Intent(this, ActivityCinema.class);
			this.startActivity(intent);
		} else if (ActivityIntro.openWidgetMovie > 0 && ActivityIntro.actMovie != null && ActivityIntro.actMovie.movieID > 0){
			ActivityIntro.openWidgetMovie = 0;
			Intent intent = new Intent(this, ActivityMovie.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			this.startActivity(intent);
		} else if (ActivityIntro.menuCinemaSelected > 0){
			openMenuItem(ActivityIntro.menuCinemaSelected);
			ActivityIntro.menuCinemaSelected = 0;
		}

		// Marks creation as finished, so the delayed city setup in LoadCitiesTask may now run.
		mCreateFinished = true;
		ActivityIntro.bSearchGPS = false;
	}

	/**
	 * Restarts the activity after a theme change, replays pending navigation or the automatic
	 * start screen on the home fragment, reloads the cinema and movie lists when other screens
	 * have flagged them, and sends stored grades. Any exception is logged and the resume goes on.
	 */
	@Override
	public void onResume() {
		super.onResume();
		try {
			mActive = true;
			if(fragments[FRAG_HOME] != null){
				// A theme change relaunches this activity with its own intent and CLEAR_TOP.
				// Clearing bAutoLoadFragmentOnStart first stops the relaunched copy from opening
				// the start screen again.
				if(ActivityIntro.reloadStartPageTheme){
					ActivityIntro.reloadStartPageTheme = false;
					ActivityIntro.bAutoLoadFragmentOnStart = false;
					setTheme(Utils.getThemeDrawable(this));
					Intent intent = getIntent();
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}
			// Only the home fragment acts on ActivityIntro.menuCinemaSelected or on the
			// start-screen preference. A pending menu item wins over both.
			if(active_fragment == FRAG_HOME && fragments[FRAG_HOME] != null) {
				if (ActivityIntro.menuCinemaSelected > 0){
					openMenuItem(ActivityIntro.menuCinemaSelected);
					ActivityIntro.menuCinemaSelected = 0;
				} else {
					((FragHome) fragments[FRAG_HOME]).updateLocation();
					if (ActivityIntro.reloadStartpage) {
						((FragHome) fragments[FRAG_HOME]).showHideElements(); //element Visibly
						ActivityIntro.reloadStartpage = false;
					}
					// Opens the screen chosen in the "autoOpenHome" preference, coded "1" to "14".
					// "0" or any other value stays on home. onCreateOptionsMenu clears the flag,
					// so this runs only while the menu has not yet been built.
					if (ActivityIntro.bAutoLoadFragmentOnStart) {
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
						MySettings sett = ((App) getApplicationContext()).getMySettings(((App) getApplicationContext()).getLanguageID());
						switch (prefs.getString("autoOpenHome", "0")) {
							case "1":
								openCinemasList(sett);
								break;
							case "2":
								openFavCinemas();
								break;
							case "3":
								openCinemasAir(sett);
								break;
							case "4":
								openCinemasGPS(sett);
								break;
							case "5":
								openCinemasMap(sett);
								break;
							case "6":
								openMoviesInCinema();
								break;
							case "7":
								openFavMovies();
								break;
							case "8":
								openTopFragment();
								break;
							case "9":
								openNewMovies();
								break;
							case "10":
								openLastVideosFragment();
								break;
							case "11":
								openLastReviews();
								break;
							case "12":
								openReminders();
								break;
							case "13":
								openVodFragment();
								break;
							case "14":
								openLastVideoReviewsFragment();
								break;
						}
					}
				}
			} else if(active_fragment == FRAG_CINEMA && fragments[FRAG_CINEMA] != null) {
				// The strings passed to reloadData here are marker values that those fragments
				// interpret, not search text. The reload flags themselves are not cleared in this
				// class.
				if (ActivityIntro.reloadCinemas) {
					((FragCinemasList) fragments[FRAG_CINEMA]).reloadData("@1@");
				}
			} else if(active_fragment == FRAG_MOVIES && fragments[FRAG_MOVIES] != null) {
				if (ActivityIntro.reloadMoviesInCinema) {
					((FragMoviesList) fragments[FRAG_MOVIES]).reloadData("@2@");
				}
			} else if(active_fragment == FRAG_FAV_CINEMAS && fragments[FRAG_FAV_CINEMAS] != null) {
				if (ActivityIntro.reloadCinemas) {
					((FragFavCinemas) fragments[FRAG_FAV_CINEMAS]).reloadData("@1@");
				}
			}
			// Shows the active fragment again if it was left hidden, for example by the hiding
			// transaction in onCreate.
			if(fragments[active_fragment] != null && fragments[active_fragment].isHidden())
				showFragment(active_fragment, false);

			//send stored grades to server
			if (sendGrades < 3){
				String sGrades = ((App) getApplicationContext()).getDSObj().getLastGrades();
				if (sGrades.length() > 5) {
					new LoadTaskStoreGrades(sGrades).execute((Object) null);
					sendGrades++;
				}
			}
		} catch (Exception e) {
			Log.e("log_tag", "onResume MainActivity : " + e.toString());
		}
	}

	@Override
	protected void onPause () {
		super.onPause();
		mActive = false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The hardware menu key toggles the left drawer and consumes the event. Other keys go to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (drawer.isDrawerOpen(GravityCompat.START)) {
				drawer.closeDrawer(Gravity.LEFT);
			} else {
				drawer.openDrawer(Gravity.LEFT);
			}
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	public void onBackPressed() {

		// Back closes an open drawer first, the left one before the right. Then it returns to
		// home, and on home it finishes the activity and ends the process with System.exit(0).
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		} else if (drawer.isDrawerOpen(GravityCompat.END)) {
			drawer.closeDrawer(GravityCompat.END);
		} else {
			if (active_fragment == FRAG_HOME) {
				super.onBackPressed();
				System.exit(0);
			} else {
				openHomeFragment();
			}
		}
	}

	/**
	 * After a rotation or other handled configuration change, the home slider restarts and each
	 * list fragment rebuilds its banner. The reviews fragment is cast to FragLatestReviews here,
	 * and the TV fragment is not touched. Exceptions are logged.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		try {
			if(fragments[FRAG_HOME] != null)
				((FragHome)fragments[FRAG_HOME]).restartSlider();
			if(fragments[FRAG_CINEMA] != null)
				((FragCinemasList)fragments[FRAG_CINEMA]).setupBanner();
			if(fragments[FRAG_FAV_CINEMAS] != null)
				((FragFavCinemas)fragments[FRAG_FAV_CINEMAS]).setupBanner();
			if(fragments[FRAG_MOVIES] != null)
				((FragMoviesList)fragments[FRAG_MOVIES]).setupBanner();
			if(fragments[FRAG_REVIEWS] != null)
				((FragLatestReviews)fragments[FRAG_REVIEWS]).setupBanner();
			if(fragments[FRAG_VOD] != null)
				((FragVod)fragments[FRAG_VOD]).setupBanner();
		} catch (Exception e) {
			Log.e("log_tag", "onConfigurationChanged: " + e.toString());
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops the home slider's automatic cycling while the activity is not visible.
		// onConfigurationChanged is where this class starts it again.
		if (fragments[FRAG_HOME] != null)
			((FragHome) fragments[FRAG_HOME]).stopSlider();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Once the window has focus the layout is measured, so the cinema or movie fragment can
		// report where its filter row sits. That value becomes the bottom margin of the floating
		// buttons. A fragment value of 0 or less leaves the margins untouched. The right margin is
		// 20 dp in pixels.
		if (hasFocus) {
			if (active_fragment == FRAG_CINEMA || active_fragment == FRAG_MOVIES) {
				// keep the floating buttons above the filter panel
				int bottomMargin = 100;
				if (active_fragment == FRAG_CINEMA && fragments[FRAG_CINEMA] != null)
					bottomMargin = ((FragCinemasList) fragments[FRAG_CINEMA]).getFilterPosition();
				else if (active_fragment == FRAG_MOVIES && fragments[FRAG_MOVIES] != null)
					bottomMargin = ((FragMoviesList) fragments[FRAG_MOVIES]).getFilterPosition();

				if (bottomMargin > 0) {
					int rightMargin = Utils.convertDpToPx(this, 20);
					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) btnFloat.getLayoutParams();
					params.setMargins(0, 0, rightMargin, bottomMargin);
					btnFloat.setLayoutParams(params);
					if (active_fragment == FRAG_CINEMA) {
						// btnFloatMap is only moved for the cinema fragment, the only one that
						// shows it.
						ViewGroup.MarginLayoutParams paramsMap = (ViewGroup.MarginLayoutParams) btnFloatMap.getLayoutParams();
						paramsMap.setMargins(0, 0, rightMargin, bottomMargin);
						btnFloatMap.setLayoutParams(paramsMap);
					}
				}
			}
		}
	}

	/**
	 * Reports whether the activity is between onResume and onPause.
	 */
	public boolean getIsActive(){
		return mActive;
	}

	/**
	 * The start page fragment. It shows the new-this-week slider, two ad banners, recently viewed
	 * cinemas and movies in two tabs, and lists of videos, charts, reviews, TV and VOD filled by
	 * LoadMoviesTask. Buttons on the page call back into MainActivity's open methods.
	 */
	public static class FragHome extends Fragment
			implements BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener {
		private View rootView;
		private SliderLayout mDemoSlider;
		private ViewGroup mContainer;
		/**
		 * Static, so the most recent onCreateView sets it for every FragHome. Click handlers cast
		 * it to MainActivity, which assumes the fragment always lives in that activity.
		 */
		private static Activity mActivity;
		private TextView txtNewLine;
		private LinearLayout layLatestViews;
		/**
		 * 0 shows the cinema tab of the recently viewed lists and 1 the movie tab.
		 * fillLastViewedItems reapplies it after rebuilding both lists.
		 */
		private int latestTabIndex = 1;

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
		}

		/**
		 * Applies the start page preferences, each defaulting to visible, to the location panel,
		 * the new-this-week panel and slider, the recently viewed, top 10, latest video and latest
		 * review lists. The TV, VOD and open-air panels are hidden regardless of preferences.
		 */
		public void showHideElements(){
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
			if(prefs.getBoolean("chkLocation", true))
				rootView.findViewById(R.id.panelLoc).setVisibility(View.VISIBLE);
			else
				rootView.findViewById(R.id.panelLoc).setVisibility(View.GONE);

			rootView.findViewById(R.id.listTvToday).setVisibility(View.GONE);
			rootView.findViewById(R.id.listVod).setVisibility(View.GONE);
			if(prefs.getBoolean("chkNew", true)) {
				rootView.findViewById(R.id.newThisWeekPanel).setVisibility(View.VISIBLE);
				mDemoSlider.setVisibility(View.VISIBLE);
			}
			else {
				rootView.findViewById(R.id.newThisWeekPanel).setVisibility(View.GONE);
				mDemoSlider.setVisibility(View.GONE);
			}
			if(prefs.getBoolean("chkLastViews", true))
				rootView.findViewById(R.id.listLatestViews).setVisibility(View.VISIBLE);
			else
				rootView.findViewById(R.id.listLatestViews).setVisibility(View.GONE);
			rootView.findViewById(R.id.listOpenAir).setVisibility(View.GONE);
			if(prefs.getBoolean("chkTop10", true))
				rootView.findViewById(R.id.listTopMovies).setVisibility(View.VISIBLE);
			else
				rootView.findViewById(R.id.listTopMovies).setVisibility(View.GONE);
			if(prefs.getBoolean("chkNewVideo", true))
				rootView.findViewById(R.id.listLatestVideos).setVisibility(View.VISIBLE);
			else
				rootView.findViewById(R.id.listLatestVideos).setVisibility(View.GONE);
			if(prefs.getBoolean("chkNewReviews", true))
				rootView.findViewById(R.id.listLatestVideoReviews).setVisibility(View.VISIBLE);
			else
				rootView.findViewById(R.id.listLatestVideoReviews).setVisibility(View.GONE);
		}

		/**
		 * Inflates the start page, sets up the slider and banners, wires the tab and shortcut
		 * buttons, applies the visibility preferences and starts the background load. The static
		 * mActivity must be set first, because almost every step below uses it.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
								 Bundle savedInstanceState) {
			mActivity = getActivity();
			mContainer          = container;
			rootView            = inflater.inflate(R.layout.frag_home, container, false);
			txtNewLine     = rootView.findViewById(R.id.txtNewWeek);
			mDemoSlider = rootView.findViewById(R.id.slider);
			mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Stack);
			mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Top);
			// Each slide shows for 12000 ms before the next one.
			mDemoSlider.setDuration(12000);
			mDemoSlider.addOnPageChangeListener(this);

			layLatestViews = rootView.findViewById(R.id.listLatestViews);
			layLatestViews.setVisibility(View.GONE);

			LinearLayout adContainer = rootView.findViewById(R.id.bannerMovie);
			// Two banners share one ad unit ID from resources. Each gets its own AdView and its
			// own request.
			AdView mAdView = new AdView(mActivity);
			mAdView.setAdUnitId(getString(R.string.banner_ad_unit_id));
			adContainer.addView(mAdView);
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.setAdSize(AdSize.BANNER);
			mAdView.loadAd(adRequest);

			adContainer = rootView.findViewById(R.id.bannerMovie2);
			AdView mAdView2 = new AdView(mActivity);
			mAdView2.setAdUnitId(getString(R.string.banner_ad_unit_id));
			adContainer.addView(mAdView2);
			AdRequest adRequest2 = new AdRequest.Builder()
					.build();
			mAdView2.setAdSize(AdSize.BANNER);
			mAdView2.loadAd(adRequest2);

			final LinearLayout viewCinemas = rootView.findViewById(R.id.listLastCinemas);
			final LinearLayout viewMovies = rootView.findViewById(R.id.listLastMovies);

			// The tab buttons switch the recently viewed panel. The pressed tab first takes a
			// colour resource, which is then replaced by the theme's homeTabOn attribute when the
			// theme defines it. The other tab does the same with homeTabOff.
			rootView.findViewById(R.id.btnFilterKinos).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View paramView) {
					latestTabIndex = 0;
					viewCinemas.setVisibility(View.VISIBLE);
					viewMovies.setVisibility(View.GONE);
					paramView.setBackgroundColor(getResources().getColor(R.color.cinema3));
					TypedValue typedValue = new TypedValue();
					if (mActivity.getTheme().resolveAttribute(R.attr.homeTabOn, typedValue, true)) {
						paramView.setBackgroundColor(typedValue.data);
					}
					rootView.findViewById(R.id.btnFilterMovies).setBackgroundColor(getResources().getColor(R.color.cinema));
					if (mActivity.getTheme().resolveAttribute(R.attr.homeTabOff, typedValue, true)) {
						rootView.findViewById(R.id.btnFilterMovies).setBackgroundColor(typedValue.data);
					}
				}
			});
			rootView.findViewById(R.id.btnFilterMovies).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View paramView) {
					latestTabIndex = 1;
					viewCinemas.setVisibility(View.GONE);
					viewMovies.setVisibility(View.VISIBLE);
					TypedValue typedValue = new TypedValue();
					paramView.setBackgroundColor(getResources().getColor(R.color.cinema3));
					if (mActivity.getTheme().resolveAttribute(R.attr.homeTabOn, typedValue, true)) {
						paramView.setBackgroundColor(typedValue.data);
					}
					rootView.findViewById(R.id.btnFilterKinos).setBackgroundColor(getResources().getColor(R.color.cinema));
					if (mActivity.getTheme().resolveAttribute(R.attr.homeTabOff, typedValue, true)) {
						rootView.findViewById(R.id.btnFilterKinos).setBackgroundColor(typedValue.data);
					}
				}
			});

			// The location button and the location text both open the city setup through
			// MainActivity.
			rootView.findViewById(R.id.btnLoc).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((MainActivity)mActivity).openMenuLocation();
				}
			});

			rootView.findViewById(R.id.txtLoc).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((MainActivity)mActivity).openMenuLocation();
				}
			});

			// Shortcut buttons open the cinema list, movie list, open-air list and TV guide in
			// MainActivity. The cinema and open-air shortcuts load the settings for the current
			// language first.
			rootView.findViewById(R.id.btnHomeCinemas).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MySettings sett = ((App)mActivity.getApplicationContext()).getMySettings(((App)mActivity.getApplicationContext()).getLanguageID());
					((MainActivity)FragHome.mActivity).openCinemasList(sett);
				}
			});
			rootView.findViewById(R.id.btnHomeMovies).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((MainActivity)FragHome.mActivity).openMoviesInCinema();
				}
			});

			rootView.findViewById(R.id.oldAppPanel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mActivity, ActivitySubscription.class);
					startActivity(intent);
				}
			});

			rootView.findViewById(R.id.listOpenAir).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MySettings sett = ((App)mActivity.getApplicationContext()).getMySettings(((App)mActivity.getApplicationContext()).getLanguageID());
					((MainActivity)FragHome.mActivity).openCinemasAir(sett);
				}
			});

			rootView.findViewById(R.id.btnHomeTv).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((MainActivity)FragHome.mActivity).openTVGuide();
				}
			});

			showHideElements();
			// Starts the server loads for the slider and the lists every time the view is created.
			// Results are added to the views when the task finishes.
			new LoadMoviesTask(mActivity).execute((Object) null);
			return rootView;
		}

		/**
		 * Shows "name + distance km" when a city with a positive ID is set, and hides the panel
		 * otherwise. It does nothing before onCreateView has run.
		 */
		public void updateLocation(){
			if(mActivity != null && rootView != null) {
				MySettings sett = ((App) mActivity.getApplicationContext()).getMySettings(((App) mActivity.getApplicationContext()).getLanguageID());
				if(sett != null && sett.cityID > 0){
					rootView.findViewById(R.id.panelLoc).setVisibility(View.VISIBLE);
					((TextView) rootView.findViewById(R.id.txtLoc)).setText(sett.name + " + " + sett.distance + "km");
				} else {
					rootView.findViewById(R.id.panelLoc).setVisibility(View.GONE);
				}
			}
		}

		/**
		 * Rebuilds both recently viewed lists from the database and shows the panel when either
		 * list has entries. The cinema list is used without a null check, so it must not be null
		 * whenever the movie list has entries.
		 */
		public void fillLastViewedItems(){
			final LinearLayout viewCinemas = rootView.findViewById(R.id.listLastCinemas);
			final LinearLayout viewMovies = rootView.findViewById(R.id.listLastMovies);
			ArrayList<Cinema> aCinemasLatest;
			ArrayList<Movie> aMoviesLatest;
			aCinemasLatest = ((App)mActivity.getApplicationContext()).getDSObj().getLatestCinemas();
			aMoviesLatest = ((App)mActivity.getApplicationContext()).getDSObj().getLatestMovies();
			if ((aCinemasLatest != null && aCinemasLatest.size() > 0) ||(aMoviesLatest != null && aMoviesLatest.size() > 0)) {
				if (aCinemasLatest.size() > 0) {
					LayoutInflater vi = (LayoutInflater) ((App)mActivity.getApplicationContext()).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					DisplayMetrics metrics = new DisplayMetrics();
					mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
					// Each cinema tile is one third of the screen width. For example, a
					// 1080-pixel-wide display gives 360-pixel tiles. In landscape the text sizes
					// are raised to 18 and 16.
					int width = metrics.widthPixels / 3;  //to correctly set width

					Cinema c;
					TextView txtCaption, txtCity;
					ImageView openImg;
					viewCinemas.removeAllViews();
					for (int i = 0; i < aCinemasLatest.size(); i++) {
						c = aCinemasLatest.get(i);
						View v = vi.inflate(R.layout.latest_cinemas, mContainer, false);
						v.setLayoutParams(new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
						txtCaption  = (TextView) v.findViewById(R.id.txtCinema);
						openImg     = (ImageView) v.findViewById(R.id.imgOpen);
						txtCity     = (TextView) v.findViewById(R.id.txtCity);
						txtCaption.setText(c.name);
						// An address of "0" is treated as empty and not shown.
						if (c.address != null && !c.address.contentEquals("0"))
							txtCity.setText(c.address);

						if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
							txtCaption.setTextSize(18);
							txtCity.setTextSize(16);
						}

						openImg.setVisibility(View.GONE);
						// The cinema ID is stored in the row's tag. The click handler reads it
						// back through hashCode and opens the cinema screen only for values above
						// 0, passing the ID through ActivityIntro.actCinemaID.
						v.setTag(c.cinemaID);
						RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.layLatCinemaRow);
						rl.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								int index = view.getTag().hashCode();
								if(index > 0){
									Intent intent = new Intent(mActivity, ActivityCinema.class);
									ActivityIntro.actCinemaID = index;
									FragHome.this.startActivity(intent);
								}
							}
						});

						viewCinemas.addView(v);
					}
				}
				// The movie tab always gets a fresh VideoLayout with mode 2, even when the movie
				// list is empty.
				viewMovies.removeAllViews();
				VideoLayout vLout = new VideoLayout(mActivity, "", aMoviesLatest, 2);

				viewMovies.addView(vLout);
				if (latestTabIndex == 0) {
					viewCinemas.setVisibility(View.VISIBLE);
					viewMovies.setVisibility(View.GONE);
				} else {
					viewCinemas.setVisibility(View.GONE);
					viewMovies.setVisibility(View.VISIBLE);
				}

				layLatestViews.setVisibility(View.VISIBLE);
			} else
				layLatestViews.setVisibility(View.GONE);
		}

		/**
		 * stopSlider and restartSlider toggle the slider's automatic cycling. MainActivity calls
		 * them from onStop and onConfigurationChanged.
		 */
		public void stopSlider(){
			mDemoSlider.stopAutoCycle();
		}

		public void restartSlider(){
			mDemoSlider.startAutoCycle();
		}

		/**
		 * Adds a slide whose image path is ActivityIntro.largeScenesPath, the image ID and
		 * "_1.jpg". For example, ID 42 gives the path followed by "42_1.jpg". The ID is also kept
		 * in the slide's bundle under "id" for onSliderClick.
		 */
		public void addSliderImage(String title, int nImageID){
			TextSliderView textSliderView = new TextSliderView(mActivity);

			textSliderView.description(Utils.handleEscapeCharacter(title))
					.image(ActivityIntro.largeScenesPath + "" + nImageID + "_1.jpg")
					.setOnSliderClickListener(this)
					.setScaleType(BaseSliderView.ScaleType.CenterCrop);
			textSliderView.bundle(new Bundle());
			textSliderView.getBundle().putInt("id", nImageID);

			mDemoSlider.addSlider(textSliderView);
		}

		/**
		 * Opens the movie for the tapped slide through the shared ActivityIntro.actMovie, in the
		 * same way as a reminder intent. Slides without an "id" are ignored.
		 */
		@Override
		public void onSliderClick(BaseSliderView slider) {
			if (slider.getBundle().get("id") != null) {
				Intent intent = new Intent(mActivity, ActivityMovie.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				ActivityIntro.actMovie.setParams(slider.getBundle().getInt("id"), 0, "", "");
				ActivityIntro.actMovie.hasSchedule = false;
				ActivityIntro.actMovie.clearData = true;
				mActivity.startActivity(intent);
			}
		}

		@Override
		public void onPageSelected(int position) {
		}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
		@Override
		public void onPageScrollStateChanged(int state) {}

		/**
		 * Reads the start page data on a background thread and builds the views in onPostExecute.
		 * Each array stays null when its read fails, and its block is then skipped.
		 */
		private class LoadMoviesTask extends AsyncTask<Object, Object, Object> {
			private Activity mActivity;
			private JSONArray jsonHomeNew;
			private JSONArray jsonArrayVideos;
			private JSONArray jsonArrayTop;
			private JSONArray jsonArrayRev;
			private JSONArray jsonArrayTV;
			private JSONArray jsonArrayVod;
			/**
			 * Fixed when the task is created. It picks the title key "t" plus this ID in every
			 * result, for example "t5" for language 5.
			 */
			final int languageID;

			public LoadMoviesTask(Activity activity){
				mActivity = activity;
				languageID = ((App)mActivity.getApplicationContext()).getLanguageID();
			}

			@Override
			protected JSONArray doInBackground(Object... args) {
				jsonHomeNew = ((App)mActivity.getApplicationContext()).getExternalServerObj().readNewThisWeek(languageID);
				jsonArrayVideos = ((App)mActivity.getApplicationContext()).getExternalServerObj().readLatestVideos();
				int chartType;
				// Chart type by language: 4 gives 3, 6 gives 5, and anything else gives 4.
				switch (languageID) {
					case 4:
						chartType = 3;
						break;
					case 6: chartType = 5;
						break;
					default:
						chartType = 4;
						break;
				}
				jsonArrayTop = ((App)mActivity.getApplicationContext()).getExternalServerObj().readChartMovies(chartType);
				jsonArrayRev = ((App)mActivity.getApplicationContext()).getExternalServerObj().readVideoRevNew(languageID,
						((App)mActivity.getApplicationContext()).getDSObj().getActiveVideoSites());
				jsonArrayTV = ((App)mActivity.getApplicationContext()).getExternalServerObj().readTVMovies(
						((App)mActivity.getApplicationContext()).getDSObj().getMyStations());
				// Formats today's month without a leading zero and the four-digit year, for
				// example 7 and 2024 in July. Both are handed to Utils.getVodFilter to build the
				// VOD query.
				SimpleDateFormat sdf0 = new SimpleDateFormat("M", Locale.GERMAN);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy", Locale.GERMAN);
				Date curr = new Date();
				String month = sdf0.format(curr);
				String year  = sdf.format(curr);
				String mAll = Utils.getVodFilter(((App) mActivity.getApplicationContext()).getDSObj(), month, year);
				jsonArrayVod = ((App)mActivity.getApplicationContext()).getExternalServerObj().readVodMovies(mAll);
				return null;
			}

			protected void onPreExecute() {}

			protected void onPostExecute(final Object result){
				// The slider is cleared and refilled only when new-this-week data arrives, so a
				// failed read keeps the old slides. A JSON error stops at the bad entry and keeps
				// the slides added before it.
				if (jsonHomeNew != null && jsonHomeNew.length() > 0) {
					mDemoSlider.removeAllSliders();
					JSONObject jsonObject;
					try {
						for (int i = 0; i < jsonHomeNew.length(); i++) {
							jsonObject = jsonHomeNew.getJSONObject(i);
							addSliderImage(jsonObject.getString("t"), jsonObject.getInt("i"));
						}
					} catch (JSONException e) {
						Log.e("log_tag", "Error jsonHomeNew " + e.toString());
					}
					txtNewLine.setVisibility(View.VISIBLE);
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
					if(prefs.getBoolean("chkNew", true))
						mDemoSlider.setVisibility(View.VISIBLE);
					else
						mDemoSlider.setVisibility(View.GONE);
				}

				// Each list below is parsed entry by entry. A JSON error drops only that entry,
				// while any other exception stops the remaining lists. Each list is attached only
				// if the fragment is still added to an activity, because getString and the view
				// lookup need one.
				try {
					JSONObject jsonObject;
					if (jsonArrayVideos != null) {
						int nAdded = 0;
						ArrayList<Movie> myMoviesUpcoming = new ArrayList<>();
						// Only videos with a positive "hI" are listed, and the loop stops after
						// the tenth one. "clID" sets videoLangID, which defaults to 1.
						for (int i = 0; i < jsonArrayVideos.length(); i++) {
							try {
								jsonObject = jsonArrayVideos.getJSONObject(i);           {
									int nID = jsonObject.getInt("mID");
									String sTitle = jsonObject.getString("t" + languageID);
									String sLink = jsonObject.getString("vC");
									Movie m = new Movie(nID, sTitle, "", sLink, null,false, false, false);
									int nIndex = 0;
									if (jsonObject.has("hI") && jsonObject.get("hI") != JSONObject.NULL) {
										if (jsonObject.getInt("hI") > 0) {
											nIndex = jsonObject.getInt("hI");
										}
									}
									m.localImage = false;
									if (jsonObject.has("iID") && jsonObject.get("iID") != JSONObject.NULL) {
										if (jsonObject.getInt("iID") > 0)
											m.localImage = true;
									}
                                    m.videoLangID = 1;
                                    if (jsonObject.has("clID") && jsonObject.get("clID") != JSONObject.NULL) {
                                        m.videoLangID = jsonObject.getInt("clID");
									}
									if (nIndex > 0) {
										myMoviesUpcoming.add(m);
										nAdded++;
									}

									if (nAdded > 9)
										break;
								}
							} catch (JSONException e) {
								Log.e("log_tag", "Error creating News object " + e.toString());
							}
						}

						if(FragHome.this.isAdded() && FragHome.this.getActivity() != null) {
							VideoLayout vLout = new VideoLayout(mActivity, getString(R.string.latest_video_other), myMoviesUpcoming, 1);
							((LinearLayout) mActivity.findViewById(R.id.listLatestVideos)).addView(vLout);
						}
					}

					// TV and VOD lists are filled although showHideElements keeps both panels
					// hidden.
					if (jsonArrayTV != null) {
						ArrayList<Movie> movies = new ArrayList<>();
						for (int i = 0; i < jsonArrayTV.length(); i++) {
							try {
								jsonObject = jsonArrayTV.getJSONObject(i);           {
									int nID = jsonObject.getInt("mID");
									String sTitle = jsonObject.getString("t" + languageID);
									Movie m = new Movie(nID, sTitle, "", "", null,false, false, false);
									m.hasImage = 0;
									if (jsonObject.has("hI") && jsonObject.get("hI") != JSONObject.NULL) {
										if (jsonObject.getInt("hI") > 0) {
											m.hasImage = jsonObject.getInt("hI");
										}
									}
									m.localImage = false;
									if (jsonObject.has("iID") && jsonObject.get("iID") != JSONObject.NULL) {
										if (jsonObject.getInt("iID") > 0)
											m.localImage = true;
									}
									movies.add(m);
								}
							} catch (JSONException e) {
								Log.e("log_tag", "Error creating News object " + e.toString());
							}
						}

						if(FragHome.this.isAdded() && FragHome.this.getActivity() != null) {
							VideoLayout vLout = new VideoLayout(mActivity, getString(R.string.next_on_tv), movies, 6);
							((LinearLayout) mActivity.findViewById(R.id.listTvToday)).addView(vLout);
						}
					}

					if (jsonArrayVod != null) {
						ArrayList<Movie> movies = new ArrayList<>();
						for (int i = 0; i < jsonArrayVod.length(); i++) {
							try {
								jsonObject = jsonArrayVod.getJSONObject(i);           {
									int nID = jsonObject.getInt("mID");
									String sTitle = jsonObject.getString("t" + languageID);
									Movie m = new Movie(nID, sTitle, "", "", null,false, false, false);
									m.hasImage = 0;
									if (jsonObject.has("hI") && jsonObject.get("hI") != JSONObject.NULL) {
										if (jsonObject.getInt("hI") > 0) {
											m.hasImage = jsonObject.getInt("hI");
										}
									}
									m.localImage = false;
									if (jsonObject.has("iID") && jsonObject.get("iID") != JSONObject.NULL) {
										if (jsonObject.getInt("iID") > 0)
											m.localImage = true;
									}
									movies.add(m);
								}
							} catch (JSONException e) {
								Log.e("log_tag", "Error creating News object " + e.toString());
							}
						}

						if(FragHome.this.isAdded() && FragHome.this.getActivity() != null) {
							VideoLayout vLout = new VideoLayout(mActivity, getString(R.string.new_vod_movies), movies, 5);
							((LinearLayout) mActivity.findViewById(R.id.listVod)).addView(vLout);
						}
					}

					// A top chart entry without a numeric "p" throws and is skipped.
					if (jsonArrayTop != null) {
						ArrayList<Movie> myMoviesUpcoming = new ArrayList<>();
						for (int i = 0; i < jsonArrayTop.length(); i++) {
							try {
								jsonObject = jsonArrayTop.getJSONObject(i);           {
									int nID = jsonObject.getInt("mID");
									String sTitle = jsonObject.getString("t" + languageID);
									Movie m = new Movie(nID, sTitle, "", "", null,false, false, false);
									m.hasImage = 0;
									if (jsonObject.has("hI") && jsonObject.get("hI") != JSONObject.NULL) {
										if (jsonObject.getInt("hI") > 0) {
											m.hasImage = jsonObject.getInt("hI");
										}
									}

									m.localImage = false;
									if (jsonObject.has("iID") && jsonObject.get("iID") != JSONObject.NULL) {
										if (jsonObject.getInt("iID") > 0)
											m.localImage = true;
									}
									m.publishYear = jsonObject.getInt("p");
									myMoviesUpcoming.add(m);
								}
							} catch (JSONException e) {
								Log.e("log_tag", "Error creating News object " + e.toString());
							}
						}

						if(FragHome.this.isAdded() && FragHome.this.getActivity() != null) {
							VideoLayout vLout = new VideoLayout(mActivity, "Top 10", myMoviesUpcoming, 0);
							((LinearLayout) mActivity.findViewById(R.id.listTopMovies)).addView(vLout);
						}
					}

					// Each review is labelled with the name of the first active video site whose
					// genreID equals the entry's "vi". A missing "vi" throws and drops the entry.
					if (jsonArrayRev != null && jsonArrayRev.length() > 0) {
						ArrayList<Genre> sites = ((App)mActivity.getApplicationContext()).getDSObj().getAllActiveVideoSites();

						ArrayList<Movie> myMoviesUpcoming = new ArrayList<>();
						for (int i = 0; i < jsonArrayRev.length(); i++) {
							try {
								jsonObject = jsonArrayRev.getJSONObject(i);           {
									int nID = jsonObject.getInt("mID");
									String sTitle = jsonObject.getString("t" + languageID);
									Movie m = new Movie(nID, sTitle, "", "", null,false, false, false);
									m.youtube = jsonObject.getString("vC");
									if (jsonObject.has("vID") && jsonObject.get("vID") != JSONObject.NULL) {
										m.videoID = jsonObject.getInt("vID");
									}
									Genre tmpSite;
									for(int j = 0; j < sites.size(); j++) {
										tmpSite = sites.get(j);
										if (tmpSite.genreID == jsonObject.getInt("vi")) {
											m.langInfo = tmpSite.name;
											break;
										}
									}

									m.hasImage = 0;
									if (jsonObject.has("hI") && jsonObject.get("hI") != JSONObject.NULL) {
										if (jsonObject.getInt("hI") > 0) {
											m.hasImage = jsonObject.getInt("hI");
										}
									}
									m.localImage = false;
									if (jsonObject.has("iID") && jsonObject.get("iID") != JSONObject.NULL) {
										if (jsonObject.getInt("iID") > 0)
											m.localImage = true;
									}
									myMoviesUpcoming.add(m);
								}
							} catch (JSONException e) {
								Log.e("log_tag", "Error creating News object " + e.toString());
							}
						}

						if(FragHome.this.isAdded() && FragHome.this.getActivity() != null) {
							VideoLayout vLout = new VideoLayout(mActivity, getString(R.string.sett_new_vid_rev), myMoviesUpcoming, 4);
							((LinearLayout) mActivity.findViewById(R.id.listLatestVideoReviews)).addView(vLout);
						}
					}
				} catch (Exception e) {
					Log.e("log_tag", "Error jsonHomeNew " + e.toString());
				}
			}
		}
	}

	/**
	 * Refills the city table on a background thread behind a dialog that cannot be cancelled. When
	 * no region is stored, it also asks the server for the closest city. Afterwards it opens the
	 * city setup if the activity is still active.
	 */
	private class LoadCitiesTask extends AsyncTask<Object, Object, Object> {
		private MainActivity mActivity;
		/**
		 * The dialog is created when the task is built, on the main thread in onCreate, with the
		 * parent activity as its context when this one is embedded.
		 */
		private final ProgressDialog dialog = new ProgressDialog(getDialogContext());
		private MySettings sett;
		private DatabaseHelper mDSObj;

		public LoadCitiesTask(MainActivity a, DatabaseHelper d, MySettings s) {
			mActivity   = a;
			dialog.setCancelable(false);
			this.mDSObj = d;
			sett = s;
		}

		@Override
		protected Object doInBackground(final Object... args) {
			// The cities are cleared before new ones are saved, so the table is briefly empty
			// during the load. languageID is the outer activity's field.
			mDSObj.clearCities(languageID);
			mDSObj.saveCities(mDSObj.addCities(languageID));
			// Only the first element of the server reply is used. Region and city are stored only
			// when both IDs are positive.
			if (sett != null && sett.regionID < 1) {
				JSONArray jArr = ((App)mActivity.getApplicationContext()).getExternalServerObj().getClosestCity(languageID);
				if (jArr != null) {
					try {
						JSONObject jsonObject = jArr.getJSONObject(0);
						int nCityID = jsonObject.getInt("cID");
						int nRegionID = jsonObject.getInt("rID");
						if (nRegionID > 0 && nCityID > 0){
							sett.regionID = nRegionID;
							sett.cityID = nCityID;
							mDSObj.updateMySetting(languageID, sett);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			return null;
		}

		protected void onPreExecute() {
			dialog.setMessage(getString(R.string.loadCitiesLong));
			dialog.show();
		}

		protected void onPostExecute(final Object result) {
			// The loaded flag is set even when the activity is gone, so the cities are not
			// reloaded later in the same process.
			ActivityIntro.xmlCitiesLoaded = true;
			if (mActivity != null && mActivity.getIsActive()) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					Handler handler = new Handler();
					// Waits 500 ms after dismissing the dialog, then opens the city setup, but
					// only once onStart has marked creation finished.
					handler.postDelayed(new Runnable() {
						public void run() {
							if(mCreateFinished && MainActivity.this != null) {
								ActivityIntro.setupMyCity(MainActivity.this, (App) getApplicationContext());
							}
						}
					}, 500);
				}
			} else if (dialog != null && dialog.isShowing()) dialog.dismiss();
		}
	}

	/**
	 * Sends the stored grades string to the server on a background thread. The result is ignored.
	 */
	private class LoadTaskStoreGrades extends AsyncTask<Object, Object, Object> {
		private String mGrades;

		public LoadTaskStoreGrades(String sGrades) {
			mGrades = sGrades;
		}

		@Override
		protected JSONArray doInBackground(Object... args) {
			((App)getApplicationContext()).getExternalServerObj().storeGrades(mGrades);
			return null;
		}

		protected void onPreExecute() {}

		protected void onPostExecute(final Object result) {}
	}

	/**
	 * Uses the parent activity as the dialog context when this one is embedded, and this activity
	 * otherwise.
	 */
	private Context getDialogContext() {
		return getParent() != null ? getParent() : this;
	}

	/**
	 * Spinner adapter for the language picker that draws a flag image for each position in both
	 * the closed spinner and its drop-down.
	 */
	public class MyAdapter extends ArrayAdapter<String> {
		public MyAdapter(Context context, int textViewResourceId,
						 String[] objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getDropDownView(int position, View convertView,
									ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		/**
		 * Inflates a new row for every call without reusing convertView. Position indexes
		 * langImages, so the adapter must never hold more entries than that array.
		 */
		public View getCustomView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			View row = inflater.inflate(R.layout.lang_item, parent, false);

			ImageView icon = (ImageView) row.findViewById(R.id.langImg);
			icon.setImageResource(langImages[position]);

			return row;
		}
	}
}
