/*
 * Shows a splash screen, checks connectivity, fetches the server's current date, and then either
 * goes straight to MainActivity or first asks the user to pick a country when the stored ID is not
 * one it accepts. The steps form a chain. onCreate starts LoadTaskNet, which on success starts
 * LoadTask, whose onPostExecute calls prepareLanguageData or selectLanguage. prepareLanguageData
 * saves the choice, starts LoadTaskData to cache favorite cinemas, and opens MainActivity after a
 * short wait. Public static fields hold state shared through the class rather than through
 * instances, such as languageID, server paths, widget targets and reload flags. The static
 * setupMyCity builds a city, region and distance dialog whose spinner listeners coordinate through
 * the execMySpin flags.
 */
package zalvara.progressus.si;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityIntro extends Activity {
	
	/**
	 * Lets the favorites spinner ignore its first selection callback after an adapter is set; it
	 * is cleared again whenever the favorites list is rebuilt.
	 */
	static boolean execMySpinFav = false;
	public static boolean isSelectedCinema = false;
	/**
	 * Current country/language ID; the code handles 4, 5 and 6, and LoadTask sends any value
	 * outside 3 to 6 to the selection dialog.
	 */
	public static int languageID = 0;
	/**
	 * Set in onCreate from the launch counter and App.showShowcase(); forced to false when the
	 * stored counter is negative.
	 */
	static boolean showcaseShow = false;
	public static boolean xmlCitiesLoaded = false;	
	public static int languageImageFolderID = 4;	
	/**
	 * Set in onCreate from languageID: 165, 1314 or 323 for 4, 5 or 6; left as it was for any
	 * other ID.
	 */
	public static int xmlCitiesCount = 0;
	public static int latestLimit = 30;
	
	/**
	 * True only between onResume and onPause; selectLanguage checks it before dismissing its
	 * dialog.
	 */
	private boolean mActive = false;	
    /**
     * Wait threshold for the splash thread in prepareLanguageData, counted in steps of 100 per 150
     * ms sleep; with 1 the loop runs once, about 150 ms.
     */
    public int introLength = 1;

    public static boolean bAutoLoadFragmentOnStart = false;

    public static String movieName = "";
    public static String movieOrgName = "";
    /**
     * Filled from the launching intent in onResume when a movie widget opened the app.
     */
    public static MovieParam actMovie = new MovieParam();

    public static double gpsLat = 0;
    public static double gpsLon = 0;
    public static String gpsLocCity = "";
    public static boolean bSearchGPS = false;

    /**
     * The data paths below carry no scheme, unlike largeScenesPath and tvStationsPath, which
     * already start with this prefix's value.
     */
    public static String sUrlPrefix = "https://";
    public static String movieHasScheduleDataPath = "cinema-data.example/android/de/data/movies/hasSchedule/";
    public static String movieDataPath = "cinema-data.example/android/de/data/movies/";
    public static String movieChartsPath = "cinema-data.example/android/de/data/movies/top10/";
    public static String lastVideosDataPath = "cinema-data.example/android/de/data/last/";
    public static String movieVideosDataPath = "cinema-data.example/android/de/data/movies/videos/";
    public static String reviewsDataPath = "cinema-data.example/android/de/data/movies/reviews/";
    public static String reviewsEnDataPath = "cinema-data.example/android/de/data/movies/reviewsEn/";
    public static String distanceDataPath = "cinema-data.example/android/de/data/cinemas/all/";
    public static String largeScenesPath = "https://cinema-data.example/images/movies/largescenes/";
    public static String tvStationsPath = "https://cinema-data.example/images/tvstations/";
    public static String phpMap = "de/";
    /**
     * Default for the distance spinner in setupMyCity; it must equal one of the strings from
     * App.getDistances() for getPosition to find it.
     */
    public static String defaultDistance = "30";

    /**
     * reloadCinemas and reloadMoviesInCinema are set true when setupMyCity saves a new city
     * setting.
     */
    public static boolean reloadCinemas = false;
    public static boolean reloadStartpage = false;
    public static boolean reloadMoviesInCinema = false;
    public static boolean reloadStartPageTheme = false;
    public static boolean reloadCinemaSchedule = false;

    /**
     * Target cinema taken from a cinema widget intent in onResume.
     */
    public static int actCinemaID = 0;
    public static int menuCinemaSelected = 0;
    public static int lastPosition = 0;

    /**
     * Widget markers read from the launching intent in onResume; a value above zero means that
     * kind of widget opened the app.
     */
    public static int openWidgetCinema = 0;
    public static int openWidgetMovie = 0;

    public static int favoritesLimit = 35;
    public static int favoritesLimitDouble = 100;
    public static int favoritesMoviesLimit = 50;
    public static int favoritesMoviesLimitDouble = 150;

    /**
     * Replaced in onCreate when languageID is 6.
     */
    public static String fbID = "YOUR_FACEBOOK_APP_ID";

    /**
     * Applies the Roboto font to the whole decor view tree; onPostCreate runs after onCreate, so
     * every view inflated by setContentView is reached.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ViewGroup vg = (ViewGroup) this.getWindow().getDecorView();
        FontUtils.setRobotoFont(this, vg);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        bAutoLoadFragmentOnStart = true;
        // The theme is set before super.onCreate, and the no-title feature is requested before
        // setContentView; Android throws if window features are requested after content is added.
        setTheme(Utils.getThemeDrawable(this));
        //Remove title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash);
        int logo = R.drawable.splash;

        //set all images for splash screen

        if (Utils.getTheme(this)!=1)
        {
            logo = R.drawable.splash;
        } else {
            logo = R.drawable.splash_gray;
        }

        ImageView imgView = (ImageView) this.findViewById(R.id.imgLogo);

        imgView.setImageResource(logo);

        // Read from App; it drives the per-country setup below and the branch taken later in
        // LoadTask.
        languageID = ((App) this.getApplicationContext()).getLanguageID();

        // Launch counter: each start adds one while the stored value is 0 or more. Once it passes
        // 20, showCaseShow is stored and the counter restarts. For example, a stored 20 becomes
        // 21, sets the flag and saves 0. A negative stored value turns off both the counting and
        // the showcase.
        int openNoPlayTime = ((App) this.getApplicationContext()).getCookieCommon().getInt("openNoPlayTime", 0);
        if (openNoPlayTime>-1)
        {
            openNoPlayTime +=1;
            SharedPreferences.Editor editor = ((App) this.getApplicationContext()).getCookieCommon().edit();
            if (openNoPlayTime>20)
            {
                editor.putBoolean("showCaseShow", true);
                openNoPlayTime = 0;
            }
            editor.putInt("openNoPlayTime", openNoPlayTime);
            editor.commit();
            showcaseShow = ((App) this.getApplicationContext()).showShowcase();
        } else showcaseShow = false;


        // Per-country constants; ID 6 also changes the splash subtitle, the filterScheduleType
        // default and fbID.
        switch (languageID)
        {
            case 4:
                xmlCitiesCount = 165;
                break;
            case 5:
                xmlCitiesCount = 1314;
                break;
            case 6:
                xmlCitiesCount = 323;
                filterScheduleType = false;
                fbID = "YOUR_FACEBOOK_APP_ID_CH";
                TextView tv = (TextView)this.findViewById(R.id.splashTitle2);
                if (tv!=null) tv.setText("www.cinema-portal.example");
                break;
            default:
                break;
        }

        // Starts the startup chain; the work goes on in LoadTaskNet.onPostExecute.
        new LoadTaskNet().execute(new Object[]{null});

    }//onCreate

    @Override
    protected void onPause() {
	  super.onPause();
	    mActive = false;
	}

	@Override
    public void onResume ()
    {
        super.onResume();

        // A cinema widget takes precedence: the movie extras are read only when no positive
        // openWidgetCinema arrived, so openWidgetMovie is left as it was in that case.
        openWidgetCinema = this.getIntent().getIntExtra("openWidgetCinema", 0);
        if (openWidgetCinema>0) actCinemaID = this.getIntent().getIntExtra("cinemaID", 0);
        else {
            openWidgetMovie = this.getIntent().getIntExtra("openWidgetMovie", 0);
            if (openWidgetMovie>0)
            {
                // Only the movie ID comes from the intent; the other parameters are zero or empty,
                // and hasSchedule and clearData are set to match.
                actMovie.setParams(this.getIntent().getIntExtra("movieID", 0), 0, "", "");
                actMovie.hasSchedule = false;
                actMovie.clearData = true;
            }
        }

        mActive = true;
    }//onResume

	/**
	 * Adopts a positive languageID as the static current ID and, when updCountry is set, stores it
	 * under currentCountry1; zero or negative IDs change nothing. The parameter shadows the static
	 * field, hence the qualified assignment.
	 */
	private void prepareCookies(int languageID, boolean updCountry)
	{

			if (languageID>0)
			{
				ActivityIntro.languageID = languageID;
				if (updCountry)
				{
					SharedPreferences.Editor editor = ((App)this.getApplicationContext()).getCookieCommon().edit();
					editor.putInt("currentCountry1", languageID);
					editor.commit();
				}
			}
	}//prepareCookies
	
	/**
	 * First startup step: tests connectivity off the main thread, then either goes on to LoadTask
	 * or offers retry or exit.
	 */
	private class LoadTaskNet extends AsyncTask<Object, Object, Object>
	{
		private boolean isOnline = false;
		private Activity act = null;
		
		public LoadTaskNet()
		{
			act = ActivityIntro.this;
		}
		
		@Override
	    protected Object doInBackground(Object... arg0) 
		{
			ConnectionDetector cd = new ConnectionDetector(act);
			
			//Check if Internet present
			isOnline = cd.isConnectingToInternet();
			
			return null;
		}//doInBackground
		
		@Override
	    protected void onPostExecute(Object result)
		{
			// Runs on the UI thread after doInBackground has finished, so isOnline is already set.
			if (isOnline)
			{
                new LoadTask(((App)ActivityIntro.this.getApplicationContext())).execute(new Object[]{null});
			} else
			{
				// A dialog needs a live window, so nothing is shown while the activity is
				// finishing.
				if (!act.isFinishing())
				{
					DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
					{
					    @Override
					    public void onClick(DialogInterface dialog, int which)
					    {
					        switch (which)
					        {
				            case DialogInterface.BUTTON_POSITIVE: 
				            	dialog.dismiss();
				            	// An AsyncTask instance can run only once, so a retry needs a new
				            	// LoadTaskNet.
				            	new LoadTaskNet().execute(new Object[]{null});
				                break;

				            case DialogInterface.BUTTON_NEGATIVE:
				            	dialog.dismiss();
				            	// Close ends the whole process, not just this activity.
				            	System.exit(0);
				                break;
					        }
					    }
					};

					AlertDialog.Builder builder = new AlertDialog.Builder(act);
					builder.setMessage(act.getString(R.string.no_internet))
					    .setPositiveButton(act.getString(R.string.btn_retry), dialogClickListener)
					    .setNegativeButton(act.getString(R.string.btn_close), dialogClickListener).show();	
				}//if
			}//if isOnline
		}//onPostExecute
	}//LoadTaskNet
	
	/**
	 * Second startup step: fetches the server date in the background, stores it, resets temporary
	 * database tables, and routes to the language step.
	 */
	private class LoadTask extends AsyncTask<Object, Object, Object>
	{
		private mysqlData m_myData = null;
		private DatabaseHelper m_ds = null;
		private SharedPreferences m_cookieCommon = null;
		
		public LoadTask(App app)
		{
			m_myData = app.getExternalServerObj();
			m_ds = app.getDSObj();
			m_cookieCommon = app.getCookieCommon();
		}
		
		@Override
	    protected Object doInBackground(Object... arg0) {
			// onPostExecute treats the result as a JSONArray, with null meaning that no date
			// arrived.
			return m_myData.getCurrentDate();
		}//doInBackground
		
		@Override
	    protected void onPostExecute(Object result) {
			// Expects the first array element to hold a date object with currentDate and an
			// integer o; o above zero stores supportOpenAir as true. A malformed reply is only
			// logged, and startup continues.
			JSONArray jsonArr = (JSONArray) result;
			if (jsonArr!=null)
			{
				try
				{
					JSONObject jsonData = jsonArr.getJSONObject(0);
					if (jsonData!=null)
					{
						JSONObject date = jsonData.getJSONObject("date");
						String currentDate = date.getString("currentDate");
						boolean showOpenAir = (date.getInt("o")>0?true:false);
						SharedPreferences.Editor editor = m_cookieCommon.edit();
						editor.putBoolean("supportOpenAir", showOpenAir);
						editor.putString("currentDate", currentDate);
						editor.commit();
					}
				} catch (JSONException e) {
					Log.e("log_tag", "ActivityIntro getCurrentDateFromServer: "+e.toString());
				}
			}
	        // Runs whether or not the date was stored. IDs 3 to 6 count as already chosen and go
	        // straight on; any other value asks the user. Any exception here is logged, and the
	        // splash stays on screen.
	        try
	        {
        		m_ds.open();
        		m_ds.clearTmpMovies(0);
                m_ds.clearTmpRewards();
        		if (languageID>=3 && languageID<=6) prepareLanguageData(); else selectLanguage();
	        } catch (Exception e) {
	    		Log.e("log_tag", "ActivityIntro create data: "+e.toString());
	        }
		}//onPostExecute

	}//LoadTask
	
	public boolean getIsActive()
	{
		return mActive;
	}//getIsActive
		
	/**
	 * Saves the chosen ID, starts caching favorite cinemas, then leaves the splash for
	 * MainActivity from a background thread after the intro wait. Callers set languageID first;
	 * each row handler in selectLanguage does so.
	 */
	public void prepareLanguageData()
	{
		DatabaseHelper ds = ((App)this.getApplicationContext()).getDSObj();
		
		final int welcomeScreenDisplay = introLength;
		final ActivityIntro context = this;

		prepareCookies(ActivityIntro.languageID, true);

		//load favorite cinemas from server
        String cinemas = ds.getFavoritesAsString();
        // Runs only when favorites exist; LoadTaskData stores its result through the App-wide
        // DatabaseHelper without touching this activity's views.
        if (cinemas.length()>0) new LoadTaskData(((App) getApplicationContext()).getExternalServerObj(), ds, 2, cinemas).execute(new Object[]{null});

        Thread welcomeThread = new Thread()
		{
		    int wait = 0;
		 
		    @Override
		    public void run()
		    {
		        try
		        {
		            super.run();
		            // Each pass sleeps 150 ms but adds only 100. So introLength 1 gives one pass
		            // (about 150 ms), and introLength 250 gives three passes (wait 0, 100, 200),
		            // about 450 ms.
		            while (wait < welcomeScreenDisplay)
		            {
		                sleep(150);
		                wait += 100;
		            }
		        } catch (Exception e)
		        {
		            System.out.println("EXc=" + e);
		        } finally
		        {
		            // Run next activity
		            Intent intent = new Intent(context, MainActivity.class);
		            // Because this sits in finally, MainActivity is started and the splash
		            // finished even if the sleep is interrupted.
		            startActivity(intent);
		            finish();
		        }
		    }
		};
		welcomeThread.start();
	}//prepareLanguageData

	/**
	 * Opens the city, region and distance dialog over the topmost parent of act, so it also works
	 * from an activity embedded in a parent. Saving a valid city stores it for the current country
	 * and refreshes the calling screen. Picking a favorite from another country switches the
	 * country and ends the process. A null act does nothing; pAppData must not be null.
	 */
	public static void setupMyCity(final Activity act, final App pAppData)
	{
		if (act!=null)
		{
			final int languageID = pAppData.getLanguageID();
			final MySettings mySett = pAppData.getMySettings(languageID); 
			Activity topActivity = act;
			while (topActivity.getParent()!=null) topActivity = topActivity.getParent();
			
			final Activity c = topActivity;
			// Flags reset for each dialog: the region listener stays idle until setup ends, the
			// city list may be replaced, and the favorites spinner skips its first callback.
			execMySpinRegion = false;
			execMySpinCity = true;
			execMySpinFav = false;
			final Dialog dlg = new Dialog(c);
			dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dlg.setContentView(R.layout.select_my_city);
			// Copies the current window attributes so that only the width changes, to the full
			// screen width.
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(dlg.getWindow().getAttributes());
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			dlg.getWindow().setAttributes(lp);
			
			String sMyRegion = "";
			String sExample = "";
			
			// The region label and the example used in the error toast depend on the country; for
			// other IDs both stay empty.
			switch (languageID)
			{
				case 4:
					sMyRegion = c.getString(R.string.mycity_region_select4);
					sExample = c.getString(R.string.mycity_region4);
					break;
				case 5:
					sMyRegion = c.getString(R.string.mycity_region_select5);
					sExample = c.getString(R.string.mycity_region5);
					break;
				case 6:
					sMyRegion = c.getString(R.string.mycity_region_select6);
					sExample = c.getString(R.string.mycity_region6);
					break;
				default:
					break;
			}
			TextView txtMyRegion = (TextView) dlg.findViewById(R.id.txtMyRegion);
			txtMyRegion.setText(sMyRegion);
			
			final Spinner mySpinFav = (Spinner) dlg.findViewById(R.id.spinFavCities);
			final Spinner mySpinRegion = (Spinner) dlg.findViewById(R.id.spinRegion);
			final Spinner mySpinCity = (Spinner) dlg.findViewById(R.id.spinCity);
			final Spinner mySpinDistance = (Spinner) dlg.findViewById(R.id.spinDistance);
			final ImageView imgFavCity = (ImageView) dlg.findViewById(R.id.favCity);
			imgFavCity.setVisibility(View.GONE);
			
			final LinearLayout layFavorites = (LinearLayout) dlg.findViewById(R.id.layFavorites);
			layFavorites.setVisibility(View.GONE);
			
			// The favorites row stays hidden unless at least one favorite city is stored.
			if (pAppData.getDSObj().getCityFavoritesCount()>0)
			{
				final ArrayList<City> alFavCities = pAppData.getDSObj().getFavCities();
				if (alFavCities!=null && alFavCities.size()>0)
				{
					layFavorites.setVisibility(View.VISIBLE);

					// Pre-tags the city spinner with the saved city when it is a favorite, so Save
					// works before the user touches the city list.
					for (City city : alFavCities)
					{
					  if (mySett!=null && mySett.cityID.equals(city.cityID))
					  {
						  mySpinCity.setTag(city);
						  break;
					  }
					}
					ArrayAdapter<City> adapterFav = new ArrayAdapter<City>(c, R.layout.list_item, alFavCities);
	        		adapterFav.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        		
	        		mySpinFav.setAdapter(adapterFav);
	        		
	        		mySpinFav.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
	        		{
	        			public void onItemSelected (AdapterView<?> parent, View view, int position, long id) 
	        			{
	        				// Skips the callback the spinner fires for its initial selection;
	        				// later callbacks are the user's choices.
	        				if (!execMySpinFav) execMySpinFav = true;
	                        else
	                        {
	                            // Clearing execMySpinCity stops the region listener, when it
	                            // reacts to the region set here, from putting its own city list
	                            // over the one built below; that listener sets the flag back to
	                            // true.
	                            execMySpinCity = false;
	                            imgFavCity.setVisibility(View.GONE);

	                            City city = (City) parent.getSelectedItem();
	                            if (city.cityID>0)
	                            {
	                                ArrayList<Region> alRegions = pAppData.getDSObj().getLangRegions(languageID);
	                                if (alRegions!=null && alRegions.size()>0)
	                                {
	                                    // An empty entry with ID 0 heads the list, so no region
	                                    // counts as chosen until one is picked.
	                                    Region emptyRegion = new Region (0, languageID, " - ", "");
	                                    alRegions.add(0, emptyRegion);
	                                    for (Region region : alRegions) if (city.regionID.equals(region.regionID)) mySpinRegion.setTag(region);
	                                    ArrayAdapter<Region> adapterRegion = new ArrayAdapter<Region>(c, R.layout.list_item, alRegions);
	                                    adapterRegion.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	                                    mySpinRegion.setAdapter(adapterRegion);
	                                    // The tag was taken from this same list, so getPosition,
	                                    // which searches with equals, finds it.
	                                    mySpinRegion.setSelection(adapterRegion.getPosition((Region) mySpinRegion.getTag()));
	                                    ArrayList<City> alCities = pAppData.getDSObj().getCities(languageID, city.regionID);
	                                    if (alCities!=null && alCities.size()>0)
	                                    {
	                                        // The matching city becomes the tag of both spinners;
	                                        // Save uses the favorites tag when no valid city and
	                                        // region are tagged.
	                                        for (City city2 : alCities) if (city.cityID.equals(city2.cityID))
	                                        {
	                                            mySpinCity.setTag(city2);
	                                            mySpinFav.setTag(city2);
	                                            break;
	                                        }

                                            ArrayAdapter<City> adapterCity = new ArrayAdapter<City>(c, R.layout.list_item, alCities);
                                            adapterCity.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                            mySpinCity.setAdapter(adapterCity);
                                            mySpinCity.setSelection(adapterCity.getPosition((City) mySpinCity.getTag()));
                                            imgFavCity.setVisibility(View.VISIBLE);
                                            imgFavCity.setImageDrawable(act.getResources().getDrawable(R.drawable.ic_star));


	        				        }
	        				        else
	        				        {
	        				            // With no cities for the region, the city spinner is
	        				            // emptied and only the favorites tag is kept, so Save
	        				            // takes the favorite path; execMySpinRegion false makes
	        				            // the region listener skip its next callback.
	        				            execMySpinRegion = false;
                                        mySpinCity.setTag(null);
                                        mySpinCity.setAdapter(null);
                                        mySpinFav.setTag(city);
                                    }
	                                }// if (alRegions!=null && alRegions.size()>0)
	                            }
	                        }
	    				}
	        			public void onNothingSelected (AdapterView<?> parent) {}
	        		});
				}
			}
			
			// Toggles the favorite state of the tagged city, updates the star and rebuilds the
			// favorites list; execMySpinFav is reset so the selection fired by the new adapter is
			// ignored.
			imgFavCity.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0) 
				{
                    if (mySpinCity.getTag()!=null)
                    {
                        City city = (City) mySpinCity.getTag();
                        if (pAppData.getDSObj().isCityInFavorite(null, city.cityID))
                        {
                            imgFavCity.setImageDrawable(act.getResources().getDrawable(R.drawable.ic_star_empty));
                            pAppData.getDSObj().removeCityFavorite(city.cityID);
                        } else
                        {
                            imgFavCity.setImageDrawable(act.getResources().getDrawable(R.drawable.ic_star));
                            pAppData.getDSObj().addCityFavorite(city.cityID);
                        }
                        execMySpinFav = false;
                        ArrayList<City> alFavCities = pAppData.getDSObj().getFavCities();
                        ArrayAdapter<City> adapterFav = new ArrayAdapter<City>(c, R.layout.list_item, alFavCities);
                        adapterFav.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        mySpinFav.setAdapter(adapterFav);
                    }
				}
			});

			
			// Initial region list: an empty ID 0 entry first, and the saved region, if any, tagged
			// for preselection.
			ArrayAdapter<Region> adapterRegion = null;
			ArrayList<Region> alRegions = pAppData.getDSObj().getLangRegions(languageID);
			if (alRegions!=null && alRegions.size()>0)
			{
				Region emptyRegion = new Region (0, languageID, " - ", "");
				alRegions.add(0, emptyRegion);
				for (Region region : alRegions)
				{
					if (mySett!=null && mySett.regionID.equals(region.regionID)) mySpinRegion.setTag(region);
				}
				adapterRegion = new ArrayAdapter<Region>(c, R.layout.list_item, alRegions);
				adapterRegion.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);	
			}

			ArrayAdapter<String> adapterDistance = new ArrayAdapter<String>(c, R.layout.list_item, pAppData.getDistances());			
			mySpinDistance.setAdapter(adapterDistance);
			
			// String.valueOf turns a saved 30 into "30" so it matches the adapter's string
			// entries; with no positive saved distance, defaultDistance is used instead.
			if (mySett!=null && mySett.distance>0) mySpinDistance.setSelection(adapterDistance.getPosition(String.valueOf(mySett.distance))); else
				mySpinDistance.setSelection(adapterDistance.getPosition(defaultDistance));
			adapterDistance.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			
			if (adapterRegion!=null)
			{
				mySpinRegion.setAdapter(adapterRegion);
				if (mySpinRegion.getTag()!=null) mySpinRegion.setSelection(adapterRegion.getPosition((Region) mySpinRegion.getTag()));

				mySpinRegion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
				{
					public void onItemSelected (AdapterView<?> parent, View view, int position, long id) 
					{
						// Acts only while execMySpinRegion is set. A region with an ID above zero
						// loads its cities and pre-tags the saved city if present. It then
						// installs the city adapter unless the favorites listener has just cleared
						// execMySpinCity. Choosing the ID 0 entry only updates the tag, and Save
						// then fails its region check.
						if (execMySpinRegion)
						{
							Region region = (Region) parent.getSelectedItem();
							mySpinRegion.setTag(region);
							ArrayAdapter<City> adapterData = null;
							if (region!=null && region.regionID>0)
							{
								ArrayList<City> alCities = pAppData.getDSObj().getCities(languageID, region.regionID);
								if (alCities!=null && alCities.size()>0)
								{
									for (City city : alCities) 
										if (mySett!=null && mySett.cityID.equals(city.cityID))
										{
											mySpinCity.setTag(city);
											break;
										}
									adapterData = new ArrayAdapter<City>(c, R.layout.list_item, alCities);	
									adapterData.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
								}
									
								if (execMySpinCity)
								{
									mySpinCity.setAdapter(adapterData);
									if (mySpinCity.getTag()!=null && adapterData!=null)
									{
										City city = (City) mySpinCity.getTag();
										mySpinCity.setSelection(adapterData.getPosition(city));
									}
								}
								// Turns city handling back on after a skip and reattaches the city
								// listener, which from then on tags the chosen city and shows its
								// star.
								execMySpinCity = true;
								mySpinCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
								{
									public void onItemSelected (AdapterView<?> parent, View view, int position, long id) 
									{
										if (execMySpinCity)
										{
											City city = (City) parent.getSelectedItem();
											// An ID of 0 or less counts as no city: the tag is
											// cleared, so Save falls back to the favorite path,
											// and the star is hidden.
											if (city.cityID>0)
											{
												mySpinCity.setTag(city);
												imgFavCity.setVisibility(View.VISIBLE);
                                                if (pAppData.getDSObj().isCityInFavorite(null, city.cityID))
                                                    imgFavCity.setImageDrawable(act.getResources().getDrawable(R.drawable.ic_star));
                                                else imgFavCity.setImageDrawable(act.getResources().getDrawable(R.drawable.ic_star_empty));
											} else
											{
												mySpinCity.setTag(null);
												imgFavCity.setVisibility(View.GONE);
											}
										}						        			
									}
									public void onNothingSelected (AdapterView<?> parent) {}
								});
								TextView txtMyCity = (TextView) dlg.findViewById(R.id.txtMyCity);
								txtMyCity.setTypeface(pAppData.getTypeFaceTF());
								TextView txtMyDistance = (TextView) dlg.findViewById(R.id.txtMyDistance);
								txtMyDistance.setTypeface(pAppData.getTypeFaceTF());
							}
						}				        			
						// The one skipped selection was the favorites' own; the next is the user's,
						// whose cities are listed again.
						else { execMySpinRegion = true; execMySpinCity = true; }
					}
					public void onNothingSelected (AdapterView<?> parent) {}
				});
			}// if (adapterRegion!=null)
			// Enabled only after all listeners are attached, so the region spinner's first
			// callback loads the cities of the preselected region.
			execMySpinRegion = true;
			
			Button btnSave = (Button) dlg.findViewById(R.id.btnSettingsSave);
			btnSave.setTypeface(pAppData.getTypeFaceTF());
			final String sTagErrorMsg = sExample;
			btnSave.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0) 
				{
					// Both a region and a city are tagged. If both IDs are above zero but the
					// distance is not positive, the dialog stays open with no message. If either
					// ID is not above zero, the favorite path below is used instead.
					if (mySpinRegion.getTag()!=null && mySpinCity.getTag()!=null)
					{
				        int regionID = ((Region) mySpinRegion.getTag()).regionID;
						int cityID = ((City) mySpinCity.getTag()).cityID;
						int distance = 0;
						try
						{
							// A missing or non-numeric selection leaves distance at 0.
							distance = Integer.parseInt(mySpinDistance.getSelectedItem().toString());
						} catch (Exception e) {}
						if (cityID>0 && regionID>0)
						{
							if (distance>0)
							{
								reloadMoviesInCinema = true;
								reloadCinemas = true;
								// Stores the setting for the current country and empties the
								// temporary movie and cinema data, so screens reload for the new
								// place.
								MySettings mySett = new MySettings(cityID, mySpinCity.getSelectedItem().toString(), regionID, mySpinRegion.getSelectedItem().toString(), distance);
								pAppData.getDSObj().updateMySetting(languageID, mySett);
								pAppData.getDSObj().clearTmpMovies(1);
								pAppData.getDSObj().clearTmpCinemas(0);

								// The calling screen is refreshed according to its type. In
								// MainActivity, fragment 0 updates its location, 1 reloads
								// cinemas, and 2 reloads movies and passes filter 2 to
								// prepareFilter; any other fragment only gets prepareFilter with
								// 0.
								if (act!=null && act instanceof MainActivity && ((MainActivity)act).fragments!=null)
								{
									int whichFilter = 0;

									switch (MainActivity.active_fragment)
									{
										case 0: //startpage
											((MainActivity.FragHome)((MainActivity) act).fragments[0]).updateLocation();
											break;
										case 1:
											((FragCinemasList)((MainActivity) act).fragments[MainActivity.active_fragment]).reloadData("");
											break;
										case 2:
                                            ((FragMoviesList)((MainActivity) act).fragments[MainActivity.active_fragment]).reloadData("");
                                            whichFilter = 2;
											break;
										default:
											break;
									}
                                    ((MainActivity) act).prepareFilter(whichFilter, null, -1);
								} else
								if (act!=null && act instanceof ActivityMovieShort)
								{
									if (ActivityMovieShort.movieShortFrag!=null) ActivityMovieShort.movieShortFrag.reloadFromDB("", true);
								} else
								if (act!=null && act instanceof ActivityMovie)
								{
									ActivityMovie ac = (ActivityMovie) act;
									if (ac.movieTabFrag!=null)
									{
										if (ac.movieTabFrag.getChildFragmentManager().findFragmentByTag("idSchedule")!=null)
											((FragMovieSchedule)ac.movieTabFrag.getChildFragmentManager().findFragmentByTag("idSchedule")).reloadFromDB("", true);
									}										
								}
								// Only a successful save with a positive distance closes the
								// dialog.
								dlg.dismiss();
							}
						}else
						{
							// Favorite path: the favorite's region ID chooses the country. Below
							// 13 gives 4, 29 and above gives 6, and anything between gives 5; for
							// example, region 12 gives 4, 20 gives 5 and 29 gives 6. Only a
							// favorite from another country is acted on: it is stored for that
							// country, made current, temporary data is cleared, and the process
							// ends.
							if (mySpinFav.getTag()!=null)
							{
						        int favCityID = ((City) mySpinFav.getTag()).cityID;
								int favRegionID = ((City) mySpinFav.getTag()).regionID;
						        int favDistance = 0;
						        int newLanguageID = 5;
						        try
								{
						        	favDistance = Integer.parseInt(mySpinDistance.getSelectedItem().toString());
								} catch (Exception e) {}
						        if (favCityID>0 && favRegionID>0 && favDistance>0)
						        {
						        	if (favRegionID<13) newLanguageID = 4;
						        	else if (favRegionID>=29) newLanguageID = 6;
						        	if (newLanguageID!=languageID)
									{
									    MySettings mySett = new MySettings(favCityID, pAppData.getDSObj().getCityName(favCityID), favRegionID, pAppData.getDSObj().getRegionName(favRegionID), favDistance);
										pAppData.getDSObj().updateMySetting(newLanguageID, mySett);
										SharedPreferences.Editor editor = pAppData.getCookieCommon().edit();
										editor.putInt("currentCountry1", newLanguageID);
										editor.commit();
										pAppData.getDSObj().clearTmpCinemas(0);
										pAppData.getDSObj().clearTmpMovies(0);
										
										// Schedules the PendingIntent from App.getIntentKill to
										// fire two seconds later, after System.exit(2) has ended
										// this process; by then the new country is already
										// committed to preferences and the database.
										AlarmManager mgr = (AlarmManager) act.getSystemService(Context.ALARM_SERVICE);
										mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 2000, pAppData.getIntentKill(act.getIntent()));
										System.exit(2);
									}
						        }
							} else Toast.makeText(act, String.format(act.getString(R.string.mycity_error), sTagErrorMsg), Toast.LENGTH_LONG).show();
						}
					} else 
					{
						// Same favorite handling as above, reached when the region or city spinner
						// has no tag.
						if (mySpinFav.getTag()!=null)
						{
					        int favCityID = ((City) mySpinFav.getTag()).cityID;
							int favRegionID = ((City) mySpinFav.getTag()).regionID;
					        int favDistance = 0;
					        int newLanguageID = 5;
					        try
							{
					        	favDistance = Integer.parseInt(mySpinDistance.getSelectedItem().toString());
							} catch (Exception e) {}
					        if (favCityID>0 && favRegionID>0 && favDistance>0)
					        {
					        	if (favRegionID<13) newLanguageID = 4;
					        	else if (favRegionID>=29) newLanguageID = 6;
					        	if (newLanguageID!=languageID)
								{
									MySettings mySett = new MySettings(favCityID, pAppData.getDSObj().getCityName(favCityID), favRegionID, pAppData.getDSObj().getRegionName(favRegionID), favDistance);
									pAppData.getDSObj().updateMySetting(newLanguageID, mySett);
									SharedPreferences.Editor editor = pAppData.getCookieCommon().edit();
									editor.putInt("currentCountry1", newLanguageID);
									editor.commit();
									pAppData.getDSObj().clearTmpCinemas(0);
									pAppData.getDSObj().clearTmpMovies(0);
									
									AlarmManager mgr = (AlarmManager) act.getSystemService(Context.ALARM_SERVICE);
									mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 2000, pAppData.getIntentKill(act.getIntent()));
									System.exit(2);
								}
					        }
						} else Toast.makeText(act, String.format(act.getString(R.string.mycity_error), sTagErrorMsg), Toast.LENGTH_LONG).show();
					}
				}
			});

			Button btnClose = (Button) dlg.findViewById(R.id.btnSettingsClose);
			btnClose.setTypeface(pAppData.getTypeFaceTF());
			btnClose.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0) 
				{
					dlg.dismiss();
				}
			});
			// Shown on the top activity c, and skipped when it is finishing.
			if (!c.isFinishing()) dlg.show();
		}
	}//setupMyCity
	
	/**
	 * Set by setupMyCity and its listeners. execMySpinCity lets the region listener replace the
	 * city list and lets the city listener react. execMySpinRegion false makes the region listener
	 * skip one callback and turn both flags back on.
	 */
	static boolean execMySpinCity = false;
	static boolean execMySpinRegion = false;
	/**
	 * True by default; onCreate sets it to false when languageID is 6.
	 */
	static boolean filterScheduleType = true;

	
	/**
	 * Asks for a country when the stored ID is not one LoadTask accepts. The dialog cannot be
	 * cancelled, so startup waits until a row is tapped. Each row sets languageID to 4, 5 or 6,
	 * clears temporary cinemas and movies, and continues with prepareLanguageData.
	 */
	public void selectLanguage()
	{
		DatabaseHelper ds = ((App)this.getApplicationContext()).getDSObj();
		final DatabaseHelper dsObj = ds;
		final ActivityIntro act = this;
		final Dialog dlg = new Dialog(this);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setContentView(R.layout.select_german_dialog);
		dlg.setCancelable(false);
		
		TableRow rowAT = (TableRow)dlg.findViewById(R.id.row_lang_at);
		rowAT.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				languageID=4;
				// Dismissed only while the activity is resumed and the dialog is showing;
				// prepareLanguageData finishes the activity either way.
				if (act!=null && act.getIsActive() && dlg!=null && dlg.isShowing()) dlg.dismiss();
				dsObj.clearTmpCinemas(0);
				dsObj.clearTmpMovies(0);
				prepareLanguageData();
			}
		});
		TableRow rowDE = (TableRow)dlg.findViewById(R.id.row_lang_de);
		rowDE.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				languageID=5;
				if (act!=null && act.getIsActive() && dlg!=null && dlg.isShowing()) dlg.dismiss();
				dsObj.clearTmpCinemas(0);
				dsObj.clearTmpMovies(0);
				prepareLanguageData();
			}
		});
		TableRow rowCH = (TableRow)dlg.findViewById(R.id.row_lang_ch);
		rowCH.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				languageID=6;
				if (act!=null && act.getIsActive() && dlg!=null && dlg.isShowing()) dlg.dismiss();
				dsObj.clearTmpCinemas(0);
				dsObj.clearTmpMovies(0);
				prepareLanguageData();
			}
		});
		if (!this.isFinishing()) dlg.show();
	}//selectLanguage
	
	/**
	 * Background fetch keyed by nWhat; only 2 is handled, reading favorite cinemas for the current
	 * languageID and caching the new ones in the temporary cinema table.
	 */
	private class LoadTaskData extends AsyncTask<Object, Object, Object>
	{
		private mysqlData m_myData = null;
		private DatabaseHelper m_ds = null;
		private int nWhat = 0;
		private String sData = "";
		
		public LoadTaskData(mysqlData myData, DatabaseHelper ds, int what, String data)
		{
			m_myData = myData;
			nWhat = what;
			sData = data;
			m_ds = ds;
		}
		
		@SuppressWarnings("unchecked")
		@Override
	    protected Object doInBackground(Object... arg0)
		{
			JSONArray array = null;
			switch (nWhat)
			{
				case 2:
					// sData is the string from getFavoritesAsString; any other nWhat returns null,
					// which onPostExecute ignores.
					array = m_myData.readFavorites(languageID, sData);
					break;
				default:
					break;
			}
			return array;
		}//doInBackground
		
		@Override
		protected void onPreExecute() {}
		
		@Override
	    protected void onPostExecute(Object result) 
		{
			if (result!=null)
			{
				JSONArray array = (JSONArray) result;
				if (nWhat==2 && array!=null)
				{
					ArrayList<Cinema> cinemas = new ArrayList<Cinema>();
					for (int i=0;i<array.length();i++)
					{
						try
						{
							JSONObject jsonCinema = array.getJSONObject(i).getJSONObject("cinema");
							int cinemaID = jsonCinema.getInt("cinemaID");
							// Cinemas for which isInTmpCinema(cinemaID, 1) is already true are
							// skipped.
							if (!m_ds.isInTmpCinema(cinemaID, 1))
							{
								String cinemaName = jsonCinema.getString("cinemaName");
								String addr = jsonCinema.getString("adress");
								String zip = jsonCinema.getString("zip");
								String city = jsonCinema.getString("city");
								// Zip and city are appended only when city is non-empty; for
								// example, adress "Main St 1", zip "1010" and city "Town" give
								// "Main St 1, 1010 Town".
								if (city.length()>0) addr += ", "+zip+" "+city;
								Cinema obj = new Cinema(cinemaID, cinemaName, addr, "", 0, true);
								obj.setCoordinates(jsonCinema.getDouble("lat"), jsonCinema.getDouble("lon"));
								cinemas.add(obj);
							}
						} catch (JSONException e) {
							Log.e("log_tag", "ActivityIntro - prepareLanguageData: "+e.toString());
						}		
					}
					// Inserted as one batch, and only when at least one new cinema was found.
					if (cinemas.size()>0) m_ds.AddTmpCinemas(cinemas);
				}//if
			}//result!=null
		}//onPostExecute

	}//LoadTaskData



}//ActivityIntro
