/*
 * Shows one movie's screening times, cinema by cinema and date by date, with a floating menu to
 * mark the movie as favorite or watched, a left navigation drawer and a right drawer of schedule
 * filters. The nested fragment FragMovieShort runs two background tasks: LoadTask fills the movie
 * info panel, and LoadScheduleTask fetches the movie's dates and then the cinema list for the
 * selected date. The dates are shown three ways: as pager pages, as tabs and as a spinner in the
 * right drawer, and skip and touched flags keep the three in step without reload loops. After each
 * schedule load the fragment calls prepareFilter and setAdapterDates, which rebuild the drawer
 * from the stored settings. The activity and fragment share static state: movieShortFrag, the
 * navigation views, the movie held in ActivityIntro.actMovie, ActivityIntro's GPS fields, and its
 * reload flags, which tell other screens to refresh.
 */
package zalvara.progressus.si;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.edmodo.rangebar.RangeBar;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.navigation.NavigationView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The static fields (movieShortFrag, the two navigation views, the search flags) are how the
 * nested fragment and the listeners reach this activity's parts. movieShortFrag is looked up in
 * onCreate, and again in onResume if it is null, from the portrait fragment id or, in landscape,
 * the landscape id.
 */
public class ActivityMovieShort extends AppCompatActivity {
	/**
	 * True between onResume and onPause.
	 */
	protected boolean mActive = false;
	FloatingActionMenu menuDrop;
	FloatingActionButton btnError, btnFav, btnWatch, resetFilter;
	public static NavigationView leftNavigationView, rightNavigationView;
	DrawerLayout drawer;
	/**
	 * isSearchActive goes true when the search view is attached, a query is submitted or text is
	 * typed, and false when the view detaches.
	 */
	static boolean isSearchActive; static MenuItem searchMenuItem;
	private ArrayList<Genre> movieType; private Spinner spinnerT, spinnerAir;
	protected boolean isFav = false, isWatched = false;
	public static FragMovieShort movieShortFrag;
	private Spinner spinnerDates; private ArrayAdapter<MyDate> spinnerArrayAdapter;
	/**
	 * The touched flags tell a real user choice from the onItemSelected callbacks that setAdapter
	 * and setSelection also fire. spinnerDatesTouched and spinnerTypeTouched are set on touch and
	 * cleared after each selection callback. isFilterActive is recomputed by each prepareFilter
	 * call.
	 */
	private boolean spinnerDatesTouched = false, spinnerTypeTouched = false, isFilterActive = false;

	@Override
	public void onBackPressed() {
		// Back closes an open left drawer first, then an open right drawer, and only leaves the
		// screen when both are closed.
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		}
		else {
			if (drawer.isDrawerOpen(GravityCompat.END)) {
				drawer.closeDrawer(GravityCompat.END);
			}
			else {
				super.onBackPressed();
			}
		}
	}
	
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
	
	@Override protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Apply the Roboto font to the whole window.
		ViewGroup container = (ViewGroup)getWindow().getDecorView();
		FontUtils.setRobotoFont(this, container);
	}
	
	@Override protected void onPause() {
        super.onPause();
        mActive = false;
    }
	
	public boolean isFilterActive() { return isFilterActive; }

	public void openRightDrawer(boolean open) {
		if (open) {
			drawer.openDrawer(GravityCompat.END);
		}
		else {
			drawer.closeDrawer(GravityCompat.END);
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		// Runs when the activity is reused for a new launch. A movieID extra switches the screen
		// to that movie: the id goes into the shared actMovie, the date spinner is emptied, the
		// fragment drops its cached info and dates, and both loads restart with no search and with
		// dates refetched.
		Bundle extras = intent.getExtras();
		if (extras != null) {
			if (extras.containsKey("movieID")) {
				
				ActivityIntro.actMovie.movieID = extras.getInt("movieID");
				clearDateAdapter();
				movieShortFrag.clearMovieData(ActivityIntro.actMovie.movieID);
				movieShortFrag.reloadFromDB("", true);
			}
		}
	}
	
	@Override public void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate and setContentView so that the inflated
		// views and the attribute lookups below use it.
		setTheme(Utils.getThemeDrawable(this));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_movie_short);
		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		
        drawer = (DrawerLayout)findViewById(R.id.drawer_layout);
		
		// One screen-view hit is sent per creation; when the app has no tracker, nothing is sent.
		Tracker tr = ((App)getApplicationContext()).getDefaultTracker();					
		if (tr != null) {
			tr.setScreenName("ActivityShort");
			tr.send(new HitBuilders.ScreenViewBuilder().build());
		}

		// The toolbar's navigation icon ends this activity instead of navigating up.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				finish();
			}
		});
        
        // These genres are the items of the type spinner in prepareFilter; the position of the
        // chosen item is what is stored as the moviesType setting.
        movieType = ((App)getApplicationContext()).getDSObj().getAllScheduleTypes();
		
		resetFilter = (FloatingActionButton)findViewById(R.id.btnRemoveFilter);
		resetFilter.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				clearFilter();
			}
		});
		
		// The portrait fragment is looked up first; in landscape the result is replaced by the
		// landscape fragment, whatever the first lookup gave.
		FragmentManager fm = getSupportFragmentManager();
        movieShortFrag = (FragMovieShort)fm.findFragmentById(R.id.fragMovieShort);
		Configuration config = getResources().getConfiguration();
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			movieShortFrag = (FragMovieShort)fm.findFragmentById(R.id.fragMovieShortL);
		}
		
		// Hidden until the fragment has measured its info panel and calls setFloatPosition.
		menuDrop = (FloatingActionMenu)findViewById(R.id.dropMenu);
		menuDrop.setClosedOnTouchOutside(true);
		menuDrop.setVisibility(View.GONE);
		btnFav = (FloatingActionButton)findViewById(R.id.dropFavorite);
		btnWatch = (FloatingActionButton)findViewById(R.id.dropWatched);
		btnError = (FloatingActionButton)findViewById(R.id.errorReport);
		
		// Color for the "off" state of the menu buttons: R.color.cinema unless the current theme
		// defines primaryC, in which case that value wins.
		int mainMenuColor = getResources().getColor(R.color.cinema);
		TypedValue typedValue = new TypedValue();
        Resources.Theme theme = getTheme();
        boolean found = theme.resolveAttribute(R.attr.primaryC, typedValue, true);
		if (found) { mainMenuColor = typedValue.data; }
		
		setDropMenuAnimation();
		
		// Each button's tag holds its state, 0 or 1, and the click handlers read it to decide
		// between add and remove. isFav and isWatched mirror the tags so that showMovieState gets
		// both states together.
		btnFav.setTag(1); isFav = false;
		if (!((App)getApplicationContext()).getDSObj().isMovieInFavorite(ActivityIntro.actMovie.movieID)) {
			btnFav.setTag(0); // zero = not favorite
			btnFav.setLabelText(getString(R.string.movie_btn_favorite_add));
			btnFav.setColorNormal(mainMenuColor);
			btnFav.setImageDrawable(getResources().getDrawable(R.drawable.menu_fav_add));
		}
		else {
			btnFav.setLabelText(getString(R.string.movie_btn_favorite_remove));
			btnFav.setColorNormal(getResources().getColor(R.color.dark_red));
			btnFav.setImageDrawable(getResources().getDrawable(R.drawable.menu_fav_rem));
			isFav = true;
		}
		// A final copy, so the anonymous listeners below can restore the "off" color.
		final int mainMenu = mainMenuColor;
		btnFav.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// Either branch changes the movie's lists, so the cinema schedule and
				// movies-in-cinema screens are flagged to reload.
				ActivityIntro.reloadCinemaSchedule = true;
				ActivityIntro.reloadMoviesInCinema = true;
				if (v.getTag().equals(0)) {
					// Favorites are capped at getMaxMoviesFollow. At the cap nothing is stored,
					// the tag stays 0 and a toast shows the limit string followed by " - " and the
					// number.
					if (((App)getApplicationContext()).getDSObj().getFavoriteMoviesCount() < ((App)getApplicationContext()).getMaxMoviesFollow()) {
						((App)getApplicationContext()).getDSObj().AddFavoriteMovie(ActivityIntro.actMovie.movieID, ActivityIntro.actMovie.hasLocalImage, ActivityIntro.actMovie.hasImage);
						btnFav.setTag(1); // 1=is favorite
						btnFav.setLabelText(getString(R.string.movie_btn_favorite_remove));
						btnFav.setColorNormal(getResources().getColor(R.color.dark_red));
						btnFav.setImageDrawable(getResources().getDrawable(R.drawable.menu_fav_rem));
						Toast.makeText(ActivityMovieShort.this, getString(R.string.movie_favorite_add), Toast.LENGTH_LONG).show();
						isFav = true;
						movieShortFrag.showMovieState(isFav, isWatched);
					}
					else {
						Toast.makeText(ActivityMovieShort.this, getString(R.string.cinema_favorite_limit) + " - " + ((App)getApplicationContext()).getMaxMoviesFollow(), Toast.LENGTH_LONG).show();
					}
				}
				else {
					((App)getApplicationContext()).getDSObj().RemoveFavoriteMovie(ActivityIntro.actMovie.movieID);
					
					btnFav.setTag(0); // 0=not favorite
					btnFav.setLabelText(getString(R.string.movie_btn_favorite_add));
					btnFav.setImageDrawable(getResources().getDrawable(R.drawable.menu_fav_add));
					btnFav.setColorNormal(mainMenu);
					Toast.makeText(ActivityMovieShort.this, getString(R.string.movie_favorite_remove), Toast.LENGTH_LONG).show();
					isFav = false;
					movieShortFrag.showMovieState(isFav, isWatched);
				}
				menuDrop.close(true);
			}
		});
		
		// Same tag scheme as the favorite button. Here the icon does not change, and each toggle
		// updates both the database and the App object's watched list.
		btnWatch.setTag(1);
		isWatched = false;
		if (!((App)getApplicationContext()).getDSObj().isMovieWatched(ActivityIntro.actMovie.movieID)) {
			btnWatch.setTag(0); // 0 = not watched
			btnWatch.setLabelText(getString(R.string.movie_btn_watched_add));
			btnWatch.setColorNormal(mainMenuColor);
		}
		else {
			isWatched = true;
			btnWatch.setLabelText(getString(R.string.movie_btn_watched_remove));
			btnWatch.setColorNormal(getResources().getColor(R.color.dark_red));
		}
		// Called once both states are known, so the fragment's title shows the combined icon from
		// the start.
		movieShortFrag.showMovieState(isFav, isWatched);
		
		btnWatch.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				ActivityIntro.reloadCinemaSchedule = true;
				ActivityIntro.reloadMoviesInCinema = true;
				if (v.getTag().equals(0)) {
					((App)getApplicationContext()).getDSObj().AddWatchedMovie(ActivityIntro.actMovie.movieID);
					((App)getApplicationContext()).addWatched(ActivityIntro.actMovie.movieID);
					btnWatch.setTag(1); // 1 = watched
					btnWatch.setLabelText(getString(R.string.movie_btn_watched_remove));
					btnWatch.setColorNormal(getResources().getColor(R.color.dark_red));
					isWatched = true;
					movieShortFrag.showMovieState(isFav, isWatched);
					Toast.makeText(ActivityMovieShort.this, getString(R.string.movie_watched_add), Toast.LENGTH_LONG).show();
				}
				else {
					((App)getApplicationContext()).getDSObj().RemoveWatchedMovie(ActivityIntro.actMovie.movieID);
					((App)getApplicationContext()).removeWatched(ActivityIntro.actMovie.movieID);
					btnWatch.setTag(0); // 0 = not watched
					btnWatch.setLabelText(getString(R.string.movie_btn_watched_add));
					btnWatch.setColorNormal(mainMenu);
					isWatched = false;
					movieShortFrag.showMovieState(isFav, isWatched);
					Toast.makeText(ActivityMovieShort.this, getString(R.string.movie_watched_remove), Toast.LENGTH_LONG).show();
				}
				menuDrop.close(true);
			}
		});
		
		btnError.setColorNormal(mainMenuColor);
		// The report screen receives the current movie's id.
		btnError.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				Intent i = new Intent(ActivityMovieShort.this, ActivityError.class);
				i.putExtra("movieID", ActivityIntro.actMovie.movieID);
				startActivity(i);
				menuDrop.close(true);
			}
		});
		
		leftNavigationView = (NavigationView)findViewById(R.id.nav_view);
		// Stores the chosen item id for MainActivity and brings MainActivity up with CLEAR_TOP and
		// SINGLE_TOP. If MainActivity is already in the task, that instance is reused and the
		// activities above it, this one included, are finished.
		leftNavigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
			@Override
			public boolean onNavigationItemSelected(MenuItem menuItem) {
				ActivityIntro.menuCinemaSelected = menuItem.getItemId();
				Intent i = new Intent(ActivityMovieShort.this, MainActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(i);
				return true;
			}
		});
		
		// Its filter controls are wired later by prepareFilter, once a schedule load has finished.
		rightNavigationView = (NavigationView) findViewById(R.id.nav_right_view);
    }
	
	/**
	 * The menu icon shrinks from full size to 20 percent in 50 ms, then grows back in 150 ms. At
	 * the start of the grow phase the drawable is swapped: ic_close when the menu reports itself
	 * opened, ic_menu otherwise.
	 */
	public void setDropMenuAnimation() {
		AnimatorSet set = new AnimatorSet();

		ObjectAnimator scaleOutX = ObjectAnimator.ofFloat(menuDrop.getMenuIconView(), "scaleX", 1.0f, 0.2f);
		ObjectAnimator scaleOutY = ObjectAnimator.ofFloat(menuDrop.getMenuIconView(), "scaleY", 1.0f, 0.2f);

		ObjectAnimator scaleInX = ObjectAnimator.ofFloat(menuDrop.getMenuIconView(), "scaleX", 0.2f, 1.0f);
		ObjectAnimator scaleInY = ObjectAnimator.ofFloat(menuDrop.getMenuIconView(), "scaleY", 0.2f, 1.0f);

		scaleOutX.setDuration(50);
		scaleOutY.setDuration(50);

		scaleInX.setDuration(150);
		scaleInY.setDuration(150);

		scaleInX.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				menuDrop.getMenuIconView().setImageResource(menuDrop.isOpened()
					? R.drawable.ic_close : R.drawable.ic_menu);
			}
		});

		set.play(scaleOutX).with(scaleOutY);
		// after(scaleOutX) makes the grow pair start only when the shrink pair has ended.
		set.play(scaleInX).with(scaleInY).after(scaleOutX);
		menuDrop.setIconToggleAnimatorSet(set);
	}
	
	/**
	 * The location item opens the city setup and still falls through to the superclass result. The
	 * openRight item is consumed here.
	 */
	@Override public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.action_location) {
			ActivityIntro.setupMyCity(this, (App)getApplicationContext());
		}
		else if (itemId == R.id.action_openRight) {
			// Open the navigation drawer.
			drawer.openDrawer(GravityCompat.END);
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * The shared main menu is inflated, then detailSearch and settings are hidden and search,
	 * location and the right-drawer item are shown.
	 */
	@Override public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		searchMenuItem = menu.findItem(R.id.search);
		searchMenuItem.setVisible(true);
		
		menu.findItem(R.id.detailSearch).setVisible(false);
		menu.findItem(R.id.action_location).setVisible(true);
		menu.findItem(R.id.action_openRight).setVisible(true);
		menu.findItem(R.id.settings).setVisible(false);
		
		SearchView searchView = (SearchView)searchMenuItem.getActionView();
		// Attaching and detaching the search view stand for opening and closing the search. While
		// it is attached the pager cannot be swiped and the filter panel is hidden. On detach both
		// are restored and the schedule reloads with an empty search and refetched dates.
		searchView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener(){
			@Override public void onViewDetachedFromWindow(View v) {
				if (movieShortFrag != null) {
					movieShortFrag.setVisibilityFilter(View.VISIBLE);
					isSearchActive = false;
					movieShortFrag.setSearchState(false);
					movieShortFrag.reloadFromDB("", true);
				}
			}
			@Override public void onViewAttachedToWindow(View v) {
				if (movieShortFrag != null) {
					isSearchActive = true;
					movieShortFrag.setSearchState(true);
					movieShortFrag.setVisibilityFilter(View.GONE);
				}
			}
		});
		
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {			
			// Submitting reloads with the query as the cinema-name filter and with dates
			// refetched. Focus then leaves the field. Returning false leaves the default submit
			// handling in place.
			@Override public boolean onQueryTextSubmit(String query) {
				if (movieShortFrag != null) {
					isSearchActive = true;
					movieShortFrag.reloadFromDB(query, true);
					searchView.clearFocus(); 
				}
				return false;
			}

			// Typing only sets the flag; nothing reloads until the query is submitted.
			@Override public boolean onQueryTextChange(String newText) {
				if (newText.length() > 0) { isSearchActive = true; }
				return false;
			}
		});
		
		return true;
	}

	@Override public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	
	/**
	 * The hardware menu key toggles the left drawer and is consumed; every other key goes to the
	 * superclass.
	 */
	@Override public boolean onKeyUp(int keyCode, android.view.KeyEvent event) {
		// The menu key toggles the left drawer.
		if(keyCode ==  KeyEvent.KEYCODE_MENU){
			if (drawer.isDrawerOpen(GravityCompat.START)) {
				drawer.closeDrawer(Gravity.LEFT);
			}
			else {
				drawer.openDrawer(Gravity.LEFT);
			}
			
			return true;
		}
		
		return super.onKeyUp(keyCode, event);
	}
	
	/**
	 * The fragment reference is recovered if the static field was cleared. If the App's current
	 * date (other screens set it, for example when the full movie screen is opened) differs by
	 * dateSql from the fragment's selected date, the fragment moves to the matching date and
	 * reloads; no reload happens when that date is not in the list.
	 */
	@Override public void onResume() {
        super.onResume();
		
		if (movieShortFrag == null) {
			FragmentManager fm = getSupportFragmentManager();
			movieShortFrag = (FragMovieShort)fm.findFragmentById(R.id.fragMovieShort);
			Configuration config = getResources().getConfiguration();
			if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				movieShortFrag = (FragMovieShort)fm.findFragmentById(R.id.fragMovieShortL);
			}
		}
		if (movieShortFrag != null) {
			MyDate currentDate = movieShortFrag.getSelectedDate();
			if (currentDate != null) {
				if (((App)getApplicationContext()).getCurrentDate() != null && !currentDate.dateSql.contentEquals(((App)getApplicationContext()).getCurrentDate().dateSql)) {
					if (movieShortFrag.setSelectedDateSQL()) {
						movieShortFrag.reloadFromDB("", true);
					}
				}
			}
		}
		mActive = true;
    }
	
	/**
	 * Position 0 of either spinner counts as no filter and adds no text. For example, a chosen
	 * type "A" and open-air item "B" give "A | B"; only "B" chosen gives "B"; neither gives "".
	 */
	public String getFilterText() {
		String toReturn = "";
		
		if (spinnerT != null && spinnerT.getSelectedItemPosition() > 0) {
			toReturn = toReturn + spinnerT.getSelectedItem().toString();
		}

		if (spinnerAir != null && spinnerAir.getSelectedItemPosition() > 0) {
			String extra = spinnerAir.getSelectedItem().toString();
			if (toReturn.length() > 0) { toReturn = toReturn + " | "; }
			toReturn = toReturn + extra;
		}
		
		return toReturn;
	}
	
	/**
	 * Resets the stored filters for the current language: only-favorites off, time 0..0 (whole
	 * day), type 0 and open-air 0. The distance setting is left unchanged. The drawer is then
	 * rebuilt from the new settings and the schedule reloads with dates refetched.
	 */
	public void clearFilter() {
		DatabaseHelper db = ((App)getApplicationContext()).getDSObj();
		int lngID = ((App)getApplicationContext()).getLanguageID();
		db.setMyOnlyFavCinemas(lngID, false);
		db.setMyTimeFromTo(lngID, 0, 0);
		db.setMyMovieType(lngID, 0);
		db.setMyOpenAir(lngID, 0);
		prepareFilter();
		movieShortFrag.reloadFromDB("", true);
	}
	
	/**
	 * Closes the right drawer after a filter change unless the autoCloseFilter preference is
	 * false; when the preference is missing it counts as true.
	 */
	public void autoCloseDrawer() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (prefs != null) {
			Boolean autoClose = prefs.getBoolean("autoCloseFilter", true);
			if (autoClose) { drawer.closeDrawer(rightNavigationView); }
		}
	}
	
	/**
	 * Rebuilds every control of the right drawer from the stored MySettings and attaches fresh
	 * listeners on each call. It runs after every schedule load and from clearFilter.
	 * isFilterActive is recomputed from the time range, type, open-air and only-favorites settings
	 * (distance does not count) and decides whether the reset button shows.
	 */
	public void prepareFilter() {
		isFilterActive = false;
		if (rightNavigationView != null) {
			MySettings mSett = ((App)getApplicationContext()).getMySettings(((App)getApplicationContext()).getLanguageID());
			String locName = mSett.name != null ? mSett.name : "";
			final TextView txtLocDistance = (TextView)rightNavigationView.findViewById(R.id.txtLocationDistance);
			final SeekBar seekBarDistance = (SeekBar)rightNavigationView.findViewById(R.id.seekBarDistance);
			// In GPS mode (GPS search on, both coordinates positive) the label shows the GPS city
			// name and tapping it does nothing. Otherwise it shows the stored city name, and
			// tapping it opens the city setup.
			if (ActivityIntro.bSearchGPS && ActivityIntro.gpsLat > 0 && ActivityIntro.gpsLon > 0) {
				txtLocDistance.setText(Utils.getLocDistanceText(Utils.getGPSLocName(ActivityIntro.gpsLocCity, getString(R.string.gps_unknowncity)), mSett.distance));
				txtLocDistance.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
					}
				});
			}
			else {				// if we search with named city
				txtLocDistance.setText(Utils.getLocDistanceText(locName, mSett.distance));
				txtLocDistance.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						ActivityIntro.setupMyCity(ActivityMovieShort.this, (App)getApplicationContext());
					}
				});
			}
			
			// Utils.getDistanceProgress maps the stored distance back to a slider step, the
			// reverse of the table below.
			seekBarDistance.setProgress(Utils.getDistanceProgress(mSett.distance));
			seekBarDistance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				// Starts at the stored distance, so releasing the thumb without moving it
				// changes nothing.
				private int nDistance = mSett.distance;
				@Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Slider steps map to distances: progress 0..14 gives 1, 2, 3, 4, 5, 8, 10,
					// 15, 20, 25, 30, 35, 40, 50, 80.
					switch (progress) {
						case 0:
							nDistance = 1;
							break;
						case 1: nDistance = 2; break;
						case 2: nDistance = 3; break;
						case 3: nDistance = 4; break;
						case 4: nDistance = 5; break;
						case 5: nDistance = 8; break;
						case 6: nDistance = 10; break;
						case 7: nDistance = 15; break;
						case 8: nDistance = 20; break;
						case 9: nDistance = 25; break;
						case 10: nDistance = 30; break;
						case 11: nDistance = 35; break;
						case 12: nDistance = 40; break;
						case 13: nDistance = 50; break;
						case 14: nDistance = 80; break;
					}
					
					if (ActivityIntro.bSearchGPS && ActivityIntro.gpsLat > 0 && ActivityIntro.gpsLon > 0) {
						txtLocDistance.setText(Utils.getLocDistanceText(Utils.getGPSLocName(ActivityIntro.gpsLocCity, getString(R.string.gps_unknowncity)), nDistance));
					}
					else {				// if we search with named city
						txtLocDistance.setText(Utils.getLocDistanceText(locName, nDistance));
					}
				}
				@Override public void onStartTrackingTouch(SeekBar seekBar) { }
				// Saves only when the released value differs from the stored distance. In that
				// case the schedule reloads with dates refetched and the cinema lists elsewhere
				// are flagged.
				@Override public void onStopTrackingTouch(SeekBar seekBar) { 
					// The current settings object for this language is fetched again here before
					// the comparison.
					MySettings mSett = ((App)getApplicationContext()).getMySettings(((App)getApplicationContext()).getLanguageID());
					if (mSett.distance != nDistance) {
						mSett.distance = nDistance;
						((App)getApplicationContext()).getDSObj().updateMySetting(((App)getApplicationContext()).getLanguageID(), mSett);
						movieShortFrag.reloadFromDB("", true);
						ActivityIntro.reloadMoviesInCinema = true;
						ActivityIntro.reloadCinemas = true;
					}
				}
			});
			
			// While a finger is down, the parent container may not take the touch for scrolling,
			// so horizontal drags reach the slider. The event is passed to the slider itself, and
			// true marks it as handled.
			seekBarDistance.setOnTouchListener(new View.OnTouchListener() {
				@Override public boolean onTouch(View v, MotionEvent event) {
					int action = event.getAction();
					switch (action) {
						case MotionEvent.ACTION_DOWN:
							// Disallow ScrollView to intercept touch events.
							v.getParent().requestDisallowInterceptTouchEvent(true);
							break;
						case MotionEvent.ACTION_UP:
							// Allow ScrollView to intercept touch events.
							v.getParent().requestDisallowInterceptTouchEvent(false);
							break;
					}
					// Handle seekbar touch events.
					v.onTouchEvent(event);
					return true;
				}
			});
			
			// Sixteen ticks give thumb indices 0..15. Adding 9 turns an index into an hour, so
			// index 0 is 9h and index 15 is 24h.
			final RangeBar rangeBar = (RangeBar)findViewById(R.id.timeRange);
			
			rangeBar.setTickCount(16);
			rangeBar.setTickHeight(0.0f);
			rangeBar.setThumbRadius(8.0f);
			final TextView txtTime = (TextView)rightNavigationView.findViewById(R.id.txtTime);
			txtTime.setText(Utils.getTimeFilter(mSett.timeFrom, mSett.timeTo, getString(R.string.filter_time_whole_day), ActivityMovieShort.this));
			final ImageButton btnResetTime = (ImageButton)rightNavigationView.findViewById(R.id.btnResetTime);
			// Stores 0..0, the whole-day value, moves both thumbs to the full span, hides the
			// button and reloads with dates refetched.
			btnResetTime.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					((App)getApplicationContext()).getDSObj().setMyTimeFromTo(((App)getApplicationContext()).getLanguageID(), 0, 0);
					txtTime.setText(Utils.getTimeFilter(0, 0, getString(R.string.filter_time_whole_day), ActivityMovieShort.this));
					rangeBar.setThumbIndices(0, 15);
					btnResetTime.setVisibility(View.GONE);
					movieShortFrag.reloadFromDB("", true);
					ActivityIntro.reloadCinemaSchedule = true;
					ActivityIntro.reloadMoviesInCinema = true;
				}
			});
			
			if (rangeBar != null) {
				btnResetTime.setVisibility(View.GONE);
				// Stored 0..0 means no time filter and the full span 0..15. Otherwise the hours
				// become indices by subtracting 9: timeFrom 14 gives index 5 and timeTo 22 gives
				// 13. An hour of 9 or less falls back to the ends, index 0 for the start and 15
				// for the end.
				int timeFrom = 0, timeTo = 15;
				if (mSett.timeFrom > 0 || mSett.timeTo > 0) {
					timeFrom = (mSett.timeFrom - 9) > 0 ? (mSett.timeFrom - 9) : 0;
					timeTo = (mSett.timeTo - 9) > 0 ? (mSett.timeTo - 9) : 15;
					
					isFilterActive = true;
					btnResetTime.setVisibility(View.VISIBLE);
					rangeBar.setThumbColorNormal(getResources().getColor(R.color.cinema));
					rangeBar.setThumbColorPressed(getResources().getColor(R.color.cinema));
					rangeBar.setConnectingLineColor(getResources().getColor(R.color.cinema));
					txtTime.setTextColor(getResources().getColor(R.color.cinema));
				}
				else {
					rangeBar.setThumbColorNormal(getResources().getColor(R.color.dark_gray));
					rangeBar.setThumbColorPressed(getResources().getColor(R.color.dark_gray));
					rangeBar.setConnectingLineColor(getResources().getColor(R.color.dark_gray));
					txtTime.setTextColor(getResources().getColor(R.color.dark_gray));
				}
				rangeBar.setThumbIndices(timeFrom, timeTo);
				rangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
					@Override
					public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
						// Each thumb move writes the hours at once; the reload waits for the
						// finger to lift. Indices 0 and 15 (9h and 24h) are the only pair that
						// passes the whole-day check (from below 10, to above 23).
						int timeFrom = leftThumbIndex + 9;
						int timeTo = rightThumbIndex + 9;
						((App)getApplicationContext()).getDSObj().setMyTimeFromTo(((App)getApplicationContext()).getLanguageID(), timeFrom, timeTo);
						if (timeFrom < 10 && timeTo > 23) {
							txtTime.setText(getString(R.string.filter_time_whole_day));
							btnResetTime.setVisibility(View.GONE);
							txtTime.setTextColor(getResources().getColor(R.color.dark_gray));
						}
						else {
							txtTime.setText(getString(R.string.time_from_filter) + " " + timeFrom + "h "
								+ getString(R.string.time_to_filter) + " " + timeTo + "h");
							btnResetTime.setVisibility(View.VISIBLE);
							txtTime.setTextColor(getResources().getColor(R.color.cinema));
						}
					}
				});
				
				rangeBar.setOnTouchListener(new View.OnTouchListener() {
					@Override public boolean onTouch(View v, MotionEvent event) {
						int action = event.getAction();
						switch (action) {
							case MotionEvent.ACTION_DOWN:
								// Disallow ScrollView to intercept touch events.
								v.getParent().requestDisallowInterceptTouchEvent(true);
								break;
							case MotionEvent.ACTION_UP:
								// The thumb colors follow the mSett values read when the drawer
								// was built. Lifting the finger marks the other screens for reload
								// and reloads this schedule with dates refetched.
								if (mSett.timeFrom <= 0 && mSett.timeTo <= 0) {
									rangeBar.setThumbColorNormal(getResources().getColor(R.color.dark_gray));
									rangeBar.setThumbColorPressed(getResources().getColor(R.color.dark_gray));
									rangeBar.setConnectingLineColor(getResources().getColor(R.color.dark_gray));
								}
								else {
									rangeBar.setThumbColorNormal(getResources().getColor(R.color.cinema));
									rangeBar.setThumbColorPressed(getResources().getColor(R.color.cinema));
									rangeBar.setConnectingLineColor(getResources().getColor(R.color.cinema));
								}
							
								// Allow ScrollView to intercept touch events.
								v.getParent().requestDisallowInterceptTouchEvent(false);
							
								ActivityIntro.reloadCinemaSchedule = true;
								ActivityIntro.reloadMoviesInCinema = true;
								movieShortFrag.reloadFromDB("", true);
								break;
						}
						// Handle range bar touch events.
						v.onTouchEvent(event);
						return true;
					}
				});
				
			}
			
			// A selection acts only after a touch. setAdapterDates also fires onItemSelected when
			// it sets the adapter and the selection, and that must not reload. A user choice
			// reloads only the schedule for the new date (dates are kept) and may close the
			// drawer.
			spinnerDates = (Spinner)rightNavigationView.findViewById(R.id.spinnerDate);
			spinnerDates.setVisibility(View.VISIBLE);
			spinnerDates.setOnTouchListener(new View.OnTouchListener() {
				@Override public boolean onTouch(View v, MotionEvent event) {
					spinnerDatesTouched = true;
					return false;
				}
			});
			
			spinnerDates.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// Any choice other than the first item is shown in the cinema color.
					if (position > 0 && view != null) { ((TextView)view).setTextColor(getResources().getColor(R.color.cinema)); }
					if (spinnerDatesTouched) {
						movieShortFrag.setSelectedDate(position);
						movieShortFrag.reloadFromDB("", false);
						ActivityIntro.reloadCinemaSchedule = true;
						ActivityIntro.reloadMoviesInCinema = true;
						autoCloseDrawer();
					}
					spinnerDatesTouched = false;
				}
				
				@Override public void onNothingSelected(AdapterView<?> parent) {
					// Another interface callback
				}
			});
			
			spinnerT = (Spinner)rightNavigationView.findViewById(R.id.spinnerType);
			spinnerT.setOnTouchListener(new View.OnTouchListener() {
				@Override public boolean onTouch(View v, MotionEvent event) {
					spinnerTypeTouched = true;
					return false;
				}
			});
			
			// The stored moviesType is used directly as the spinner position, so the settings and
			// the genre list must share one order.
			ArrayAdapter<Genre> adapterT = new ArrayAdapter<Genre>(this, android.R.layout.simple_spinner_item, movieType);
			adapterT.setDropDownViewResource(R.layout.drop_down);
			spinnerT.setAdapter(adapterT);
			spinnerT.setSelection(mSett.moviesType);
			if (mSett.moviesType > 0) { isFilterActive = true; }
			
			spinnerT.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener () {
				@Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					if (position > 0 && view != null) { ((TextView)view).setTextColor(getResources().getColor(R.color.cinema)); }
					
					if (spinnerTypeTouched) {
						MySettings mSett = ((App)getApplicationContext()).getMySettings(((App)getApplicationContext()).getLanguageID());
						// Only a change from the stored type is saved. That reloads with dates
						// refetched and flags the other screens.
						try {
							if (mSett.moviesType != position) {
								((App)getApplicationContext()).getDSObj().setMyMovieType(((App)getApplicationContext()).getLanguageID(), position);
								movieShortFrag.reloadFromDB("", true);
								ActivityIntro.reloadCinemaSchedule = true;
								ActivityIntro.reloadMoviesInCinema = true;
								autoCloseDrawer();
							}
						}
						catch (Exception ignored) {
							
						}
					}
					spinnerTypeTouched = false;
				}
				@Override public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			
			String[] cinemasOpen = Utils.getCinemaTypes(this);
			spinnerAir = (Spinner)rightNavigationView.findViewById(R.id.spinnerCinemasType);
			ArrayAdapter<String> adapterAir = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, cinemasOpen);
			adapterAir.setDropDownViewResource(R.layout.drop_down);
			spinnerAir.setAdapter(adapterAir);
			spinnerAir.setSelection(mSett.openAir);
			if (mSett.openAir > 0) { isFilterActive = true; }
			
			// This spinner has no touch guard. The callback fired by setSelection(mSett.openAir)
			// above sees the stored value again and does nothing, so only a real change is saved
			// and reloaded.
			spinnerAir.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					if (position > 0 && view != null) { ((TextView)view).setTextColor(getResources().getColor(R.color.cinema)); }
					
					MySettings mSett = ((App)getApplicationContext()).getMySettings(((App)getApplicationContext()).getLanguageID());
					if (mSett.openAir != position) {
						mSett.openAir = position;
						((App)getApplicationContext()).getDSObj().updateMySetting(((App)getApplicationContext()).getLanguageID(), mSett);
						
						movieShortFrag.reloadFromDB("", true);
						ActivityIntro.reloadMoviesInCinema = true;
						ActivityIntro.reloadCinemas = true;
						autoCloseDrawer();
					}
				}
				
				@Override public void onNothingSelected(AdapterView<?> parent) {
					// Another interface callback
				}
			});
			
			// Showing only favorite cinemas also counts as an active filter.
			if (mSett.onlyFavCinemas) { isFilterActive = true; }
		}

		if (isFilterActive) { resetFilter.setVisibility(View.VISIBLE); }
		else { resetFilter.setVisibility(View.GONE); }
	}
	
	/**
	 * A non-empty list replaces the spinner's adapter, selects selectedDate and shows the spinner.
	 * A null or empty list hides the spinner. The list is the fragment's own dates object.
	 */
	public void setAdapterDates(ArrayList<MyDate> dates, int selectedDate) {
		if (spinnerDates != null && dates != null && dates.size() > 0) {
			spinnerArrayAdapter = new ArrayAdapter<MyDate>(ActivityMovieShort.this, android.R.layout.simple_spinner_item, dates);
			spinnerArrayAdapter.setDropDownViewResource(R.layout.drop_down);
			spinnerDates.setAdapter(spinnerArrayAdapter);
			spinnerDates.setSelection(selectedDate);
			spinnerDates.setVisibility(View.VISIBLE);
		}
		else {
			spinnerDates.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Installs an empty adapter so the previous movie's dates are not shown while the new ones
	 * load.
	 */
	public void clearDateAdapter() {
		if (spinnerDates != null) {
			spinnerDates.setAdapter(new ArrayAdapter<String>(ActivityMovieShort.this, android.R.layout.simple_spinner_item, new String[0]));
		}
	}
	
	/**
	 * Moves the spinner without setting spinnerDatesTouched, so its listener does not reload. A
	 * negative index or an empty adapter is ignored.
	 */
	public void setDateSpinner(int selectedIndex) {
		if (spinnerDates != null && selectedIndex > -1) {
			if (spinnerDates.getAdapter() != null && spinnerDates.getAdapter().getCount() > 0) {
				spinnerDates.setSelection(selectedIndex);
			}
		}
	}
	
	@Override public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
		
        ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo)menuInfo;                    
        LinearLayout layout = (LinearLayout)info.targetView;
        Object obj = layout.getTag();
        if (obj != null) {
            obj.hashCode();
        }
    }
	
	/**
	 * The top padding equals the height of the movie info panel, so the menu sits below it. This
	 * is the first time the menu becomes visible.
	 */
	public void setFloatPosition(int topPadding) {
		menuDrop.setPadding(0, topPadding, 5, 0);
		menuDrop.setVisibility(View.VISIBLE);
	}
	
	/**
	 * A pager holds one page per date, and each page holds a list of cinemas with their play
	 * times. The date tabs, the pager and the activity's date spinner all follow
	 * selectedDateIndex. skipPagerChange and skipTapEventExec block the listeners while the code
	 * itself moves the pager or rebuilds the tabs.
	 */
	public static class FragMovieShort extends Fragment {
		private View rootView;
		private LinearLayout layMovieInfo, layGrades, layWholeFrag; private RelativeLayout loadingPanel, filterPanel;
		private TextView emptyList; private LinearLayout emptyBtnList;
		private TextView txtOrgTitle, txtGenres, txtExtra, txtTitle, filterType,
			txtImdb, txtMeta, txtRotten, txtNew;
		private HorizontalScrollView dateScroll;

		private DeactivableViewPager viewPager; private SwitchCompat switchCinemas;
		public AdView banner;
		private ImageView imgThumb, playVideo;
	
		private ListViewAdapter myListViewAdapter;
		
		/**
		 * selectedDateIndex is -1 until a date is chosen. selectedDate is the chosen date rebuilt
		 * as year-month-day for the schedule request; it stays "" when no date is selected.
		 * searchValue filters cinema names in the schedule.
		 */
		private int movieID = 0, selectedDateIndex = -1; private String movieName = "", selectedDate = "", searchValue = "";
		
		private ArrayList<MyDate> dates = new ArrayList<MyDate>();
		/**
		 * bReloadDates decides whether the next LoadScheduleTask fetches the date list again or
		 * keeps the current one.
		 */
		private boolean skipPagerChange, skipTapEventExec, bReloadDates = true;
		private TabHost dateTabs;
		
		private int colorOn, colorOff, colorOnTrack, colorTrackOff, textOff;
		/**
		 * Static, so every instance shares the activity set in onCreateView.
		 */
		private static Activity mActivity;
		private ArrayList<Cinema> arrayCinemas;
		/**
		 * Null means the movie info is not loaded yet. LoadTask fetches it only in that state, and
		 * clearMovieData resets it.
		 */
		private JSONArray jsonMovieData = null;
		
		/**
		 * Starts both loads. LoadTask refetches movie info only while jsonMovieData is null.
		 * LoadScheduleTask refetches dates only when bReload is true.
		 */
		public void reloadFromDB(String searchVal, boolean bReload) {
			// Only LoadScheduleTask uses the search value and the reload flag.
			searchValue = searchVal; bReloadDates = bReload;
			new LoadTask(mActivity).execute((Object)null);
			new LoadScheduleTask(mActivity).execute((Object)null);
		}
		
		/**
		 * Tints the thumb and track with MULTIPLY and colors the text, using the on or off colors
		 * chosen in onCreateView to match the checked state. Nothing happens below API 16.
		 */
		public void setSwitchColors(SwitchCompat switchC) {
			if (android.os.Build.VERSION.SDK_INT >= 16) {
				switchC.getThumbDrawable().setColorFilter(switchC.isChecked()?colorOn:colorOff, PorterDuff.Mode.MULTIPLY);
				switchC.getTrackDrawable().setColorFilter(switchC.isChecked()?colorOnTrack:colorTrackOff, PorterDuff.Mode.MULTIPLY);
				switchC.setTextColor(switchC.isChecked()?colorOn:textOff);
			}
		}
		@Override public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			
			// The first layout pass gives the info panel its height, which is handed to the
			// activity to place the floating menu. The listener then removes itself, so this runs
			// once.
			final ViewTreeObserver vto = layMovieInfo.getViewTreeObserver();
				vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					public void onGlobalLayout() {
						
						if (mActivity == null) { mActivity = getActivity(); }
						if (mActivity != null) {
							((ActivityMovieShort)mActivity).setFloatPosition(layMovieInfo.getHeight());
						}
						// vto was taken before attaching and is dead by now; the live observer holds the listener
						ViewTreeObserver live = layMovieInfo.getViewTreeObserver();
						if (live != null) {
							if (live.isAlive()) {
								if (Build.VERSION.SDK_INT >= 16) {
									live.removeOnGlobalLayoutListener(this);
								}
								else { live.removeGlobalOnLayoutListener(this); }
							}
						}
					}
				});
			
			// First load of the movie info and of the dates and schedule.
			new LoadTask(mActivity).execute((Object)null);
			new LoadScheduleTask(mActivity).execute((Object)null);
		}
		
		@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// Off colors come from the theme's primaryDark attribute, or dark_gray when the theme
			// lacks it. For theme 1 the checked track uses that same color; other themes use
			// cinema_light.
			mActivity = getActivity();
			TypedValue typedValue = new TypedValue();
			int col = getResources().getColor(R.color.dark_gray);
			Resources.Theme theme = mActivity.getTheme();
			boolean found = theme.resolveAttribute(R.attr.primaryDark, typedValue, true);
			if (found) { col = typedValue.data; }
			int theme2 = Utils.getTheme(mActivity);
			if (theme2 != 1) {
				colorOn = getResources().getColor(R.color.white); colorOff = col;
				colorOnTrack = getResources().getColor(R.color.cinema_light); colorTrackOff = getResources().getColor(R.color.white);
				textOff = col;
			}
			else {
				colorOn = getResources().getColor(R.color.white); colorOff = col;
				colorOnTrack = col; colorTrackOff = getResources().getColor(R.color.white);
				textOff = col;
			}
			
			// A positive movie id is saved under "selectedMovie"; commit writes it synchronously.
			movieID = ActivityIntro.actMovie.movieID;
			if (movieID > 0) {
                SharedPreferences.Editor cookie = ((App)mActivity.getApplicationContext()).getCookieCommon().edit();
                cookie.putInt("selectedMovie", movieID);
                cookie.commit();
            }
			
			rootView = inflater.inflate(R.layout.frag_movie_short, container, false);
			
			// Ads load only when the app cannot hide them. The child-directed tag is set before
			// initialization and before the request.
			if (!((App)mActivity.getApplicationContext()).canHideAds()) {
				banner = (AdView) rootView.findViewById(R.id.adView);
				if (banner != null) {
					RequestConfiguration configuration = MobileAds.getRequestConfiguration().toBuilder().setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE).build();
					MobileAds.setRequestConfiguration(configuration);
					MobileAds.initialize(mActivity , new OnInitializationCompleteListener() {
						@Override public void onInitializationComplete(InitializationStatus initializationStatus) { }
					});
					
					banner.loadAd(new AdRequest.Builder().build());
				}
			}
			
			loadingPanel = (RelativeLayout)rootView.findViewById(R.id.loadingPanel);
			emptyList = (TextView)rootView.findViewById(R.id.emptyList);
			emptyBtnList = (LinearLayout)rootView.findViewById(R.id.emptyButton);
			// This button is shown when the list is empty while filters are active; tapping it
			// clears them.
			emptyBtnList.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View view) {
					((ActivityMovieShort)mActivity).clearFilter();
				}
			});
			
			myListViewAdapter = new ListViewAdapter();
			
			viewPager = (DeactivableViewPager)rootView.findViewById(R.id.listPager);
			viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
			// A swipe selects that page's date, moves the spinner and reloads only the schedule,
			// keeping the dates. Page changes made by code are skipped through skipPagerChange.
			viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override public void onPageScrollStateChanged(int state) { }
				@Override public void onPageScrolled(int position, float positionOffset,
						int positionOffsetPixels) { }
				@Override public void onPageSelected(int position) {
					if (!skipPagerChange) {
						setSelectedDate(position);
						((ActivityMovieShort)mActivity).setDateSpinner(selectedDateIndex);
						reloadFromDB("", false);
						ActivityIntro.reloadCinemaSchedule = true;
						ActivityIntro.reloadMoviesInCinema = true;
					}
				}
			});
			
			imgThumb = (ImageView)rootView.findViewById(R.id.movieThumb);
			txtNew = (TextView)rootView.findViewById(R.id.newThisWeek);
			playVideo = (ImageView)rootView.findViewById(R.id.playVideo);
			txtTitle = (TextView)rootView.findViewById(R.id.movieTitle);
			txtOrgTitle = (TextView)rootView.findViewById(R.id.movieOrgTitle);
			txtGenres = (TextView)rootView.findViewById(R.id.movieGenres);
			txtExtra = (TextView)rootView.findViewById(R.id.movieDuration);
			txtImdb = (TextView)rootView.findViewById(R.id.txtImdb);
			txtMeta = (TextView)rootView.findViewById(R.id.txtMeta);
			txtRotten = (TextView)rootView.findViewById(R.id.txtRotten);
			layGrades = (LinearLayout)rootView.findViewById(R.id.layGrades);
			layWholeFrag = (LinearLayout)rootView.findViewById(R.id.wholeFrag);
			layMovieInfo = (LinearLayout)rootView.findViewById(R.id.topMoviePanel);
			// Opens the full movie screen for this movie. The selected date is first stored in the
			// App so it can be restored, and actMovie is reset for the new screen.
			layMovieInfo.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					if (movieID > 0) {
						((App)mActivity.getApplicationContext()).setCurrentDate(movieShortFrag.getSelectedDate());
						Intent i = new Intent(mActivity, ActivityMovie.class);
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
						ActivityIntro.actMovie.setParams(movieID, 0, "", "");
						ActivityIntro.actMovie.hasSchedule = true;
						ActivityIntro.actMovie.clearData = true;
						mActivity.startActivity(i);
					}
				}
			});
			
			filterPanel = (RelativeLayout)rootView.findViewById(R.id.topGuidePanel);
			filterPanel.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					((ActivityMovieShort)mActivity).openRightDrawer(true);
				}
			});
			
			filterType = (TextView)rootView.findViewById(R.id.filterOther);
			dateScroll = (HorizontalScrollView)rootView.findViewById(R.id.dateScroll);
			dateTabs = (TabHost)rootView.findViewById(R.id.tabDates);
			// Ignored while setFilterInfo rebuilds the tabs. A real tab change selects that date,
			// moves the pager with its listener muted, moves the spinner and reloads only the
			// schedule.
			dateTabs.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
				@Override public void onTabChanged(String tabId) {
					if (!skipTapEventExec) {
						int selectedTab = dateTabs.getCurrentTab();
						if (selectedTab >= 0 && dates != null && selectedTab < dates.size()) {
							setSelectedDate(selectedTab);
							skipPagerChange = true;
							viewPager.setCurrentItem(selectedDateIndex);
							skipPagerChange = false;
							((ActivityMovieShort)mActivity).setDateSpinner(selectedDateIndex);
							reloadFromDB("", false);
							ActivityIntro.reloadCinemaSchedule = true;
							ActivityIntro.reloadMoviesInCinema = true;
						}
					}
				}
			});
			
			// The switch is shown only when the user has favorite cinemas. The isPressed check
			// lets setChecked calls from setFilterInfo pass without saving or reloading.
			switchCinemas = (SwitchCompat)rootView.findViewById(R.id.qCinemas);
			if (switchCinemas != null) {
				if (((App)mActivity.getApplicationContext()).getDSObj().getFavoritesCount() > 0) { switchCinemas.setVisibility(View.VISIBLE); }
			}
			switchCinemas.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
				@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (buttonView.isPressed()) {
						setSwitchColors(switchCinemas);
						((App)mActivity.getApplicationContext()).getDSObj().setMyOnlyFavCinemas(((App)mActivity.getApplicationContext()).getLanguageID(), isChecked);
						reloadFromDB("", true);
					}
				}
			});

			return rootView;
		}
		
		/**
		 * Switches the fragment to another movie. The id is saved again, the cached info is
		 * dropped so LoadTask refetches it, the content is hidden until a load shows it, and the
		 * dates are emptied so LoadScheduleTask starts as for a fresh list.
		 */
		public void clearMovieData(int mID) {
			movieID = mID;
            SharedPreferences.Editor cookie = ((App)mActivity.getApplicationContext()).getCookieCommon().edit();
			cookie.putInt("selectedMovie", movieID);
            cookie.commit();
			jsonMovieData = null;
			
			if (layWholeFrag != null) { layWholeFrag.setVisibility(View.INVISIBLE); }
			if (dates != null) { dates.clear(); }
		}
		
		/**
		 * Turns pager swiping off during a search and back on afterwards.
		 */
		public void setSearchState(boolean bSearch) {
			viewPager.setEnabled(!bSearch);
		}
		
		public void setVisibilityFilter(int visibility) {
			if (filterPanel != null) {
				filterPanel.setVisibility(visibility);
			}
		}
		
		/**
		 * Picks the title's left icon: favorite only gives the Fav drawable, watched only gives
		 * Seen, both give Both, and neither gives 0, which removes the icon. Theme 1 uses the gray
		 * set; any other theme uses the blue set.
		 */
		public void showMovieState(boolean isFav, boolean isWatched) {
			int imgID = 0, theme = Utils.getTheme(mActivity);
			int idResIDFav = R.drawable.m_f_blue, idResIDBoth = R.drawable.m_f_w_blue, idResIDSeen = R.drawable.m_w_blue;
			if (theme != 1) {
				idResIDFav = R.drawable.m_f_blue; idResIDBoth = R.drawable.m_f_w_blue; idResIDSeen = R.drawable.m_w_blue;
			}
			else {
				idResIDFav = R.drawable.m_f_gray; idResIDBoth = R.drawable.m_f_w_gray; idResIDSeen = R.drawable.m_w_gray;
			}
			
			if (!isFav || isWatched) {
				if (!isFav && isWatched) { imgID = idResIDSeen; }
				else if (isFav && isWatched) { imgID = idResIDBoth; }
			}
			else { imgID = idResIDFav; }
			
			if (txtTitle != null) { txtTitle.setCompoundDrawablesWithIntrinsicBounds(imgID, 0, 0, 0); }
		}
		
		/**
		 * Builds the summary line above the list. First comes the location with distance. A
		 * from-hour above 9 and a to-hour from 10 to 23 are added in bold through HTML. The
		 * activity's type and open-air text follows after " | ". For example, from 18 to 22 adds "
		 * | from <b>18h</b> to <b>22h</b>" with the localized words. It also refreshes the date
		 * tabs and the switch. It does nothing when the fragment is not attached, and any
		 * exception cancels the rest quietly.
		 */
		public void setFilterInfo() {
		 if (isAdded()) {
			try {
				MySettings mSett = ((App)mActivity.getApplicationContext()).getMySettings(((App)mActivity.getApplicationContext()).getLanguageID());
				String filtersApplied = "";
				filterType.setText(filtersApplied);
				
				if (mSett != null) {
					if (ActivityIntro.bSearchGPS && ActivityIntro.gpsLat > 0 && ActivityIntro.gpsLon > 0) {
						filtersApplied = Utils.getLocDistanceText(Utils.getGPSLocName(ActivityIntro.gpsLocCity, mActivity.getString(R.string.gps_unknowncity)), mSett.distance);
					}
					else { filtersApplied = Utils.getLocDistanceText(mSett.name, mSett.distance); }
					
					if (mSett.timeFrom > 9) {
						if (filtersApplied.length() > 0) { filtersApplied = filtersApplied + " | "; }
						filtersApplied = filtersApplied + mActivity.getString(R.string.time_from_filter) + " <b>" + mSett.timeFrom + "h</b>";
					}
					if (mSett.timeTo > 9 && mSett.timeTo < 24) {
						if (filtersApplied.length() > 0) { filtersApplied = filtersApplied + " "; }
						filtersApplied = filtersApplied + mActivity.getString(R.string.time_to_filter) + " <b>" + mSett.timeTo + "h</b>";
					}
				}
				
				// setup, addTab and setCurrentTab all fire onTabChanged, so tab events stay muted
				// until the rebuild and the centering are done.
				skipTapEventExec = true;
				
				if (dateTabs != null && dates != null) {
					boolean bSetData = false;
					if (dateTabs.getTabWidget() == null) { bSetData = true; }
					else if (dateTabs.getTabWidget().getTabCount() != dates.size()) { bSetData = true; }
					else if (Utils.tabsDifferFromDates(dateTabs.getTabWidget(), dates)) { bSetData = true; }
					// Tabs are rebuilt only when their number or their days differ from the dates.
					if (bSetData) {
						// Every tab shares the content id tabS and is labelled with name2, the
						// two-line date and weekday built in LoadScheduleTask. The loop leaves the
						// last tab current; centerTabItem then moves to the selected one.
						dateTabs.setup();
						dateTabs.setCurrentTab(0);
						dateTabs.getTabWidget().removeAllViews();
						MyDate date;
						for (int j = 0; j < dates.size(); j++) {
							date = dates.get(j);
							TabHost.TabSpec spec = dateTabs.newTabSpec("" + j);
							spec.setContent(R.id.tabS);
							spec.setIndicator(date.name2);
							dateTabs.addTab(spec);
							dateTabs.setCurrentTab(j);
						}
						
						int backRes = R.drawable.tab_background_blue; // blue theme by default
						if (Utils.getTheme(mActivity) == 1) { backRes = R.drawable.tab_background_gray; }

						for(int i = 0; i < dateTabs.getTabWidget().getChildCount(); i++) {
						   dateTabs.getTabWidget().getChildTabViewAt(i).setBackgroundResource(backRes);
						   TextView tv = (TextView)dateTabs.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
						   tv.setTextColor(getResources().getColor(R.color.white));
						   tv.setGravity(Gravity.CENTER);
						}
					}
				}
				// Selects the tab for the current date and scrolls it toward the middle of the
				// screen.
				if (selectedDateIndex > -1 && dateTabs != null) { centerTabItem(selectedDateIndex); }
				
				skipTapEventExec = false;
				
				// The switch listener ignores this call because the switch is not pressed.
				switchCinemas.setChecked(mSett.onlyFavCinemas);
                setSwitchColors(switchCinemas);
				
				if (mActivity != null) {
					String s = ((ActivityMovieShort)mActivity).getFilterText();
					if (filtersApplied != "") {
						if (s != "") { 
							filtersApplied = filtersApplied + " | ";
						}
					}
					filterType.setText(TextUtils.concat(Html.fromHtml(filtersApplied), s));
				}
				
				// Hides the summary line when nothing was added to it.
				if (filterType.getText().length() < 1) {
					filterType.setVisibility(View.GONE);
				}
				else {
					filterType.setVisibility(View.VISIBLE);
				}
			}
			catch (Exception e) { }}
		}
		
		/**
		 * Selects the date whose dateSql matches the App's current date, moving the pager with its
		 * listener muted. Returns false and changes nothing when no date matches. The App's
		 * current date must not be null; onResume checks that before calling.
		 */
		public boolean setSelectedDateSQL() {
			boolean isSelected = false;
			if (dates != null && ((App)mActivity.getApplicationContext()).getCurrentDate().dateSql != null) {
				int sqlIndex = Utils.getActiveDateIndex(((App)mActivity.getApplicationContext()).getCurrentDate().dateSql, dates);
				if (sqlIndex > -1) {
					selectedDateIndex = sqlIndex;
					skipPagerChange = true;
					viewPager.setCurrentItem(sqlIndex);
					skipPagerChange = false;
					setSelectedDate(selectedDateIndex);
					isSelected = true; 
				}
			}
			
			return isSelected;
		}
		
		/**
		 * An index at or past the end of the list is ignored. The date text is split on dots and
		 * its three parts are reversed, so a day.month.year text becomes year-month-day. Only such
		 * a three-part date updates selectedDate and the App's current date.
		 */
		public void setSelectedDate(int selectedDate) {
			if (dates != null && selectedDate < dates.size()) {
				selectedDateIndex = selectedDate;
				String[] dateParts = dates.get(selectedDateIndex).date.split("\\.");
				if (dateParts.length == 3) {
					this.selectedDate = dateParts[2] + "-" + dateParts[1] + "-" + dateParts[0];
					((App)mActivity.getApplicationContext()).setCurrentDate(dates.get(selectedDateIndex));
				}
			}
		}
		
		/**
		 * Null when no date is selected or the index is outside the list.
		 */
		public MyDate getSelectedDate() {
			if (selectedDateIndex >= 0 && selectedDateIndex < dates.size()) {
				return dates.get(selectedDateIndex);
			}
			
			return null;
		}
		
		/**
		 * The scroll is posted so it runs after the widget has laid out the tabs. The offset is
		 * the tab's left edge plus half its width minus half the screen width, clamped at 0. For
		 * example, a 1080-pixel screen and a tab at 900 with width 200 give 900 + 100 - 540 = 460.
		 * Any exception skips the scroll.
		 */
		public void centerTabItem(final int pos) {
			final TabWidget tabWidget = dateTabs.getTabWidget();
			if (tabWidget != null && tabWidget.getTabCount() > 0) {
				dateTabs.setCurrentTab(pos);
				tabWidget.post(new Runnable() {  // scroll once the tab widget has been laid out
				   @Override public void run() {
					   try {
							int screenWidth = mActivity.getWindowManager().getDefaultDisplay().getWidth();
							int scrollPos = tabWidget.getChildAt(pos).getLeft();
							int layoutSize = tabWidget.getChildAt(pos).getWidth();
							int screenCenter = screenWidth / 2;
							int itemCenter = layoutSize / 2;
							int fScrollPos = scrollPos + itemCenter - screenCenter;
							if (fScrollPos < 0) { fScrollPos = 0; }
						   dateScroll.scrollTo(fScrollPos, 0);
						}
						catch (Exception ignored) { }
				   }
				});
			}
		}
		
		private class LoadScheduleTask extends AsyncTask<Object, Object, Object> {
			private boolean bLoadSchedule, bAddAdapters;
			private MySettings mySett;
	
			private int languageID;
			private Activity mActivity;
			
			/**
			 * The language id is read once, on the calling thread, when the task is created.
			 */
			public LoadScheduleTask(Activity activity) {
				mActivity = activity;
				bAddAdapters = false;
				languageID = ((App)mActivity.getApplicationContext()).getLanguageID();
			}
			
			@Override protected Object doInBackground(Object... obj) {
				mySett = ((App)mActivity.getApplicationContext()).getMySettings(languageID);
				double gpsLat = 0, gpsLon = 0;
				// When the fragment has no movie id yet, the App's movie id is used.
				if (movieID < 1) { movieID = ((App)mActivity.getApplicationContext()).getMovieID(); }
								
				if (ActivityIntro.bSearchGPS && ActivityIntro.gpsLat > 0 && ActivityIntro.gpsLon > 0) {
					gpsLat = ActivityIntro.gpsLat; gpsLon = ActivityIntro.gpsLon;
				}
				
				// An empty date list starts fresh: no date is selected, and the pager must be
				// repositioned after the load.
				if (dates == null || dates.size() < 1) { selectedDate = ""; bAddAdapters = true; }
				
				// Dates are fetched when a reload was requested. The reply's first object must
				// hold a "dates" array whose items carry a "d" date text. Index 0 is selected
				// unless the App's current date appears in the new list, in which case that date
				// is selected.
				if (bReloadDates || dates == null) {
					dates = new ArrayList<MyDate>();
					JSONArray jObj = ((App)mActivity.getApplicationContext()).getExternalServerObj().readMovieAllDates(languageID, movieID, mySett, gpsLat, gpsLon);
					if (jObj != null) {
						try {
							JSONObject json_data = jObj.getJSONObject(0);
							JSONArray dates_jArray = json_data.getJSONArray("dates");
							if (dates_jArray != null && dates_jArray.length() > 0) {
								Utils utils = new Utils(mActivity);
								for (int i = 0; i < dates_jArray.length(); i++){
									json_data = dates_jArray.getJSONObject(i);
									String dateName = utils.getDateDayOfWeek(json_data.getString("d"), true);
									
									// Each MyDate gets the spinner label "weekday, d", the raw
									// text, its SQL form, an empty field, and the two-line tab
									// label "date without year" and "weekday". The second argument
									// of getDateDayOfWeek picks a different weekday form for each
									// label.
									dates.add(new MyDate(dateName + ", " + json_data.getString("d"), json_data.getString("d"),
										Utils.niceDateToSql(json_data.getString("d")), "", Utils.niceDateNoYear(json_data.getString("d")) + "\n" + utils.getDateDayOfWeek(json_data.getString("d"), false)));
								}
								
								selectedDateIndex = 0;
								if (((App)mActivity.getApplicationContext()).getCurrentDate() != null) {
									int sqlIndex = Utils.getActiveDateIndex(((App)mActivity.getApplicationContext()).getCurrentDate().dateSql, dates);
									if (sqlIndex > -1) { selectedDateIndex = sqlIndex; }
								}
								setSelectedDate(selectedDateIndex);
							}
						}
						catch (JSONException e) { e.printStackTrace(); }
					}
				}
				
				bLoadSchedule = false;
				// The schedule is requested only when a date is selected. bLoadSchedule records
				// that a request was made, so a null reply can open the retry dialog.
				if (selectedDate.length() > 0) {
					bLoadSchedule = true;
					return ((App)mActivity.getApplicationContext()).getExternalServerObj().readMovieScheduleSingle(languageID, movieID, mySett, selectedDate, gpsLat, gpsLon);
				}
				
				return null;
			}
			
			/**
			 * Runs before each load: shows the loading panel, hides the pager and both empty views
			 * and drops the previous cinema list.
			 */
			@Override protected void onPreExecute() {
				if (loadingPanel != null) { loadingPanel.setVisibility(View.VISIBLE); }
				arrayCinemas = null;
				viewPager.setVisibility(View.GONE);
				emptyList.setVisibility(View.GONE);
				emptyBtnList.setVisibility(View.GONE);
			}
			
			@Override protected void onPostExecute(Object result) {
				if (mActivity == null) { return; }
				boolean bEmpty = true;
				
				// The pager gets one page per date, adding inflated pages or removing pages from
				// the front. When the count changes, the adapter is reset so the pager rebuilds,
				// and the pager is moved to the selected date with its listener muted.
				if (dates != null) {
					if (dates.size() != myListViewAdapter.getCount()) {
						if (myListViewAdapter.getCount() < dates.size()) {
							while (myListViewAdapter.getCount() < dates.size()) {
								myListViewAdapter.addView(LayoutInflater.from(mActivity)
									.inflate(R.layout.layout_list_view, null));
							}
						} else {
							while (myListViewAdapter.getCount() > dates.size()) {
								myListViewAdapter.removeView(viewPager, 0);
							}
						}

						viewPager.setAdapter(null);
						viewPager.setAdapter(myListViewAdapter);
						bAddAdapters = true;
					}
					if (bAddAdapters) {
						if (myListViewAdapter.getCount() > 0 && selectedDateIndex < myListViewAdapter.getCount()) {
							skipPagerChange = true;
							viewPager.setCurrentItem(selectedDateIndex);
							skipPagerChange = false;
						}
					}
				}

				((ActivityMovieShort)mActivity).prepareFilter();
				((ActivityMovieShort)mActivity).setAdapterDates(dates, selectedDateIndex);
				setFilterInfo();
				
				try {
					if (result != null) {
						JSONArray jObj = (JSONArray)result;
						JSONObject json_data = jObj.getJSONObject(0);
						if (json_data != null) {
							JSONArray playTimeJ;
							JSONObject orderData;

							// The reply's first object holds a "c" array. Each element gives the
							// cinema name (cn), its id (c), a flag that is set when equal to 1
							// (f), the city (cc), the play times (s) and a distance (d).
							JSONArray cinemasJ = json_data.getJSONArray("c");
							if (cinemasJ.length() > 0) {
								Cinema cinemaItem;
								int cinemaID, isPlus3D;
								String cinemaName, cinemaCity;
								
								ArrayList<Integer> favoritesIDs = ((App)mActivity.getApplicationContext()).getDSObj().getFavoritesAsArray();
								ArrayList<Cinema> cinemasFavs = new ArrayList<Cinema>(), cinemasAll = new ArrayList<Cinema>();
								boolean isFavorite;
								
								int int_movieTimeResID = R.drawable.gradient_playtime_blue, int_movieTimeBordResID = R.drawable.gradient_playtime_old_blue,
									drawableFrameID = R.drawable.m_f_blue;

								if (Utils.getTheme(mActivity) == 1) {
									int_movieTimeResID = R.drawable.gradient_playtime_gray; int_movieTimeBordResID = R.drawable.gradient_playtime_old_gray;
									drawableFrameID = R.drawable.m_f_gray;
								}
								
								for (int j = 0; j < cinemasJ.length(); j++){
									orderData = cinemasJ.getJSONObject(j);
									if (orderData != null) {
										cinemaName = orderData.getString("cn");
										cinemaID = orderData.getInt("c");
										// When a search value is set, only cinemas whose name
										// contains it, ignoring case, are kept.
										if ((searchValue != "" && Utils.containsIgnoreCase(cinemaName, searchValue)) || searchValue == "") {
											isPlus3D = orderData.getInt("f");
											cinemaCity = orderData.getString("cc");
											playTimeJ = orderData.getJSONArray("s");
											// Cinemas without play times are left out.
											if (playTimeJ.length() > 0) {
												// The distance is rounded to two decimals, halves
												// rounding up: 4.125 becomes 4.13.
												double movieDist = new BigDecimal(orderData.getDouble("d")).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
												cinemaItem = new Cinema(cinemaID, cinemaName, "", cinemaCity, movieDist, isPlus3D == 1);
												cinemaItem.setPlayTimes(playTimeJ);
												isFavorite = favoritesIDs.contains(cinemaID);
												if (isFavorite) {
													cinemaItem.isfavorite = true;
													cinemasFavs.add(cinemaItem);
												}
												else {
													cinemaItem.isfavorite = false;
													cinemasAll.add(cinemaItem);
												}
											}
										}
									}
								}
								
								// Favorite cinemas come first. The others follow only when no
								// settings were loaded, or when only-favorites is off and the
								// switch is visible. bEmpty follows whichever lists were added.
								arrayCinemas = new ArrayList<Cinema>();
								// merge them to final array
								arrayCinemas.addAll(cinemasFavs); bEmpty = cinemasFavs.isEmpty();
								if (mySett == null || (mySett != null && !mySett.onlyFavCinemas && switchCinemas.getVisibility() == View.VISIBLE)) {
									arrayCinemas.addAll(cinemasAll); bEmpty = cinemasFavs.isEmpty() && cinemasAll.isEmpty();
								}
								
								AdapterMovieScheduleAll myAdapter = new AdapterMovieScheduleAll(mActivity, arrayCinemas, movieID, movieName, selectedDate);
									myAdapter.setDrawables(int_movieTimeResID, int_movieTimeBordResID, drawableFrameID);
								
								// The cinema list goes only into the page of the selected date;
								// the other pages keep what they showed before.
								if (myListViewAdapter.getCount() > selectedDateIndex) {
									ListView listV = (ListView)myListViewAdapter.getView(selectedDateIndex).findViewById(R.id.listGuide);
									listV.setAdapter(null);
									listV.setAdapter(myAdapter);
									myAdapter.notifyDataSetChanged();
								}
							}
							else { bEmpty = true; }
							
							viewPager.setVisibility(View.VISIBLE);
						}
						
						// An empty result without a search shows the clear-filters button when
						// filters are active, and the plain empty text otherwise.
						if (bEmpty && searchValue == "") {
							if (((ActivityMovieShort)mActivity).isFilterActive()) { emptyBtnList.setVisibility(View.VISIBLE); }
							else {  emptyList.setVisibility(View.VISIBLE); }
						}
					}
					else {
						// A null result shows the empty text. When a schedule was actually
						// requested, a dialog offers Retry or Close, unless the activity is
						// finishing.
						emptyList.setVisibility(View.VISIBLE);
						if (bLoadSchedule) { // schedule was requested but nothing came back
							if (!mActivity.isFinishing()) {
								DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										switch (which){
											case DialogInterface.BUTTON_POSITIVE:
												dialog.dismiss();
												// Retry requests the schedule again, and Close
												// ends the process.
												new LoadScheduleTask(LoadScheduleTask.this.mActivity).execute((Object) null);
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
						
						bEmpty = true;
					}
					
				}
				catch (JSONException e) { Log.e("log_tag", "MovieCinemaAllLayout : " + e.toString()); bEmpty = true; }

				// The content is shown and the loading panel hidden after every load, whether it
				// succeeded or not. The pager stays hidden when there is nothing to list.
				layWholeFrag.setVisibility(View.VISIBLE);
				if (bEmpty) { viewPager.setVisibility(View.GONE); }
				if (loadingPanel != null) { loadingPanel.setVisibility(View.GONE); }
			}
		}
		
		private class LoadTask extends AsyncTask<Object, Object, Object> {
			private int languageID;
			private Activity mActivity; private boolean bSetMovieData;
			
			public LoadTask(Activity activity) {
				mActivity = activity;
				languageID = ((App)activity.getApplicationContext()).getLanguageID();
			}
			
			@Override protected Object doInBackground(Object... obj) {
				if (movieID < 1) { movieID = ((App)mActivity.getApplicationContext()).getMovieID(); }
				
				// The info is fetched only once per movie. bSetMovieData, cleared in onPreExecute,
				// tells onPostExecute whether this run fetched it and must fill the views.
				if (jsonMovieData == null) {
					jsonMovieData = ((App)mActivity.getApplicationContext()).getExternalServerObj().readMovieInfo(movieID);
					bSetMovieData = true;
				}
				
				return null;
			}
 			
			@Override protected void onPreExecute() {
                bSetMovieData = false;
			}
			
			@Override protected void onPostExecute(Object result) {
				if (mActivity == null) { return; }
				
				if (bSetMovieData) {
					if (jsonMovieData != null) {
						try {
							JSONObject json_data = jsonMovieData.getJSONObject(0);
							if (json_data != null) {
								imgThumb.setVisibility(View.VISIBLE);
								JSONObject movieInfoData = json_data.getJSONObject("mI");
								if (movieInfoData != null) {
									// A positive imageID selects the alternative image path. The
									// tag holds the image address until a trailer replaces it with
									// the video id.
									String imgURL = "images/movies/" + movieID;
									if (movieInfoData.has("imageID") && movieInfoData.get("imageID") != JSONObject.NULL && movieInfoData.getInt("imageID") > 0) {
										imgURL = "images/movies/4/" + movieID;
									}
									imgThumb.setTag("http://www.cinema-guide.example/" + imgURL + ".jpg");
									((App)mActivity.getApplicationContext()).getImgLoader().displayImage("http://www.cinema-guide.example/" + imgURL + ".jpg", imgThumb);

									txtNew.setVisibility(View.GONE);
									// The "new" marker shows when the language-specific "wn" key
									// holds a positive value.
									if (movieInfoData.has("wn" + languageID) && movieInfoData.get("wn" + languageID) != JSONObject.NULL && movieInfoData.getInt("wn" + languageID) > 0) {
										txtNew.setVisibility(View.VISIBLE);
									}

									int videoID = 0;
									String playVideoURL = "";
									// The trailer comes from "tl" when present, otherwise from
									// "tlOV", each with its matching id key. A value longer than 5
									// characters counts as a trailer. Tapping the image then
									// records the video, adds the id to the watched videos when it
									// is positive, and opens the trailer in a viewer.
									if (json_data.has("tl") && json_data.get("tl") != JSONObject.NULL) {
										playVideoURL = json_data.getString("tl");
										if (json_data.has("ytID") && json_data.get("ytID") != JSONObject.NULL && json_data.getInt("ytID") > 0) {
											videoID = json_data.getInt("ytID");
										}
									}
									else if (json_data.has("tlOV") && json_data.get("tlOV") != JSONObject.NULL) {
										playVideoURL = json_data.getString("tlOV");
										if (json_data.has("ytOVID") && json_data.get("ytOVID") != JSONObject.NULL && json_data.getInt("ytOVID") > 0) {
											videoID = json_data.getInt("ytOVID");
										}
									}

									// The title comes from the language-specific "lt" key; the
									// original title appears only when it differs from the title.
									movieName = movieInfoData.getString("lt" + languageID);
									String orgTitle = movieInfoData.getString("ot");

									txtTitle.setText(movieName);
									if (!orgTitle.equals(movieName)) {
										txtOrgTitle.setText(orgTitle); txtOrgTitle.setVisibility(View.VISIBLE);
									}

									if (playVideoURL.length() > 5) {
										final String ytVideo = playVideoURL;
										playVideo.setVisibility(View.VISIBLE);
										imgThumb.setTag(videoID);
										imgThumb.setOnClickListener(new View.OnClickListener() {
											@Override public void onClick(View v) {
												try {
													((App)mActivity.getApplicationContext()).getDSObj().addLatestVideo(movieName, ytVideo);
													if ((Integer)v.getTag() > 0) { ((App)mActivity.getApplicationContext()).getDSObj().addWatchedVideo((Integer)v.getTag()); }
													mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + ytVideo)));
												}
												catch (Exception ignored) { }
											}
										});
									}

									((App)mActivity.getApplicationContext()).getDSObj().addLatestMovie(movieID, movieName, movieInfoData.getString("ot"), 0);

									String genres, extra;
									
									// Uses "genE" unless the device language is "de" or the key is
									// missing or null, in which case "gen" is used.
									String preferedLanguage = Locale.getDefault().getLanguage();
									genres = !preferedLanguage.toLowerCase().contentEquals("de") && movieInfoData.has("genE") && movieInfoData.get("genE") != JSONObject.NULL
											? "genE" : "gen";
									txtGenres.setText(movieInfoData.getString(genres));
									
									// The extra line joins the available parts with " | ": year,
									// duration, a rating for some languages and the "c" value. For
									// example, no year and "d" 95 give "95 min", and a "c" value X
									// then makes it "95 min | X".
									extra = "";
									if (movieInfoData.has("pY") && movieInfoData.get("pY") != JSONObject.NULL && movieInfoData.getInt("pY") > 0) {
										extra = movieInfoData.getString("pY");
									}
									if (movieInfoData.has("d") && movieInfoData.get("d") != JSONObject.NULL && movieInfoData.getInt("d") > 0) {
										if (extra.length() > 0) { extra = extra + " | "; }
										extra = extra + movieInfoData.getString("d") + " min";
									}

									// Each listed language id reads its rating from its own key: 6
									// from cF1, 5 from fsk (accepted from 0 up) and 4 from aF
									// (above 0). Other ids add no rating.
									switch (languageID) {
										case 6:
											if (movieInfoData.has("cF1") && movieInfoData.get("cF1") != JSONObject.NULL) {
												if (extra.length() > 0) { extra = extra + " | "; }
												extra = extra + "FSK: " + movieInfoData.getString("cF1");
											}
											break;
										case 5:
											if (movieInfoData.has("fsk") && movieInfoData.get("fsk") != JSONObject.NULL && movieInfoData.getInt("fsk") > -1) {
												if (extra.length() > 0) { extra = extra + " | "; }
												extra = extra + "FSK: " + movieInfoData.getString("fsk");
											}
											break;
										case 4:
											if (movieInfoData.has("aF") && movieInfoData.get("aF") != JSONObject.NULL && movieInfoData.getInt("aF") > 0) {
												if (extra.length() > 0) { extra = extra + " | "; }
												extra = extra + "FSK: " + movieInfoData.getString("aF");
											}
											break;
									}
									
									if (json_data.has("c") && json_data.get("c") != JSONObject.NULL) {
										if (extra.length() > 0) { extra = extra + " | "; }
										extra = extra + json_data.get("c");
									}
									txtExtra.setText(extra);

									String scImdb, scMeta, scRotten;
									double fImdb = 0; int iMeta = 0, iRotten = 0;
									// The ratings row appears when at least one score is positive.
									// A missing score shows "-", and each present score links to
									// its own address (imdbUrl, mL, rL). The first score is shown
									// with one decimal, so 7.84 shows as 7.8.
									if (movieInfoData.has("iG") && movieInfoData.get("iG") != JSONObject.NULL && movieInfoData.getDouble("iG") > 0.0) {
										fImdb = movieInfoData.getDouble("iG");
									}
									if (movieInfoData.has("mG") && movieInfoData.get("mG") != JSONObject.NULL && movieInfoData.getInt("mG") > 0) {
										iMeta = movieInfoData.getInt("mG");
									}
									if (movieInfoData.has("rG") && movieInfoData.get("rG") != JSONObject.NULL && movieInfoData.getInt("rG") > 0) {
										iRotten = movieInfoData.getInt("rG");
									}
									if (txtImdb != null && txtMeta != null && txtRotten != null && layGrades != null) {
										if (fImdb > 0 || iMeta > 0 || iRotten > 0) {
											if (fImdb > 0) {
												scImdb = "IMDB: " + String.format("%.1f", fImdb);
												final String imdbURL = movieInfoData.getString("imdbUrl");
												txtImdb.setOnClickListener(new View.OnClickListener() {
													@Override public void onClick(View v) {
														mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(imdbURL)));
													}
												});
											}
											else { scImdb = "IMDB: -"; }
											txtImdb.setText(scImdb);
											
											if (iMeta > 0) {
												scMeta = "Meta: " + iMeta;
												final String metaURL = movieInfoData.getString("mL");
												txtMeta.setOnClickListener(new View.OnClickListener() {
													@Override public void onClick(View v) {
														mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(metaURL)));
													}
												});
											}
											else { scMeta = "Meta: -"; }
											txtMeta.setText(scMeta);
											
											if (iRotten > 0) {
												scRotten = "Rotten: " + iRotten;
												final String rottenURL = movieInfoData.getString("rL");
												txtRotten.setOnClickListener(new View.OnClickListener() {
													@Override public void onClick(View v) {
														mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(rottenURL)));
													}
												});
											}
											else { scRotten = "Rotten: -"; }
											txtRotten.setText(scRotten);
											
											layGrades.setVisibility(View.VISIBLE);
										}
									}
								}
							}
						}
						catch (JSONException e) { Log.e("log_tag", "ActivityMovieShort/onPostExecute: " + e.toString()); }
					}
				}

				// The content is shown even when no info was fetched or parsing failed.
				layWholeFrag.setVisibility(View.VISIBLE);
			}
		}
	}
}
