/*
 * Holds process-wide state: lazily created helpers (database, server object, image loader, fonts,
 * analytics tracker), values kept in the "kinocommon" shared preferences, in-memory caches of
 * watched movies, cinema and movie lists and the last cinema's JSON, and the subscription state
 * from Google Play Billing. onCreate builds the server object and opens the database, then starts
 * the billing check, which sets the ad flag later from an asynchronous callback. Other classes
 * reach it by casting the application context to App. Most getters create their object on first
 * use and return that same instance afterwards.
 */
package zalvara.progressus.si;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class App extends Application {
    private static final String PROPERTY_ID = "UA-00000000-0";
	private SharedPreferences cookieCommon;
	private SharedPreferences cookieSettings;
	private DatabaseHelper ds;
    private BillingClient billingP;
	
	private MyDate filterDate = null;
	private int cinemaTime = 0;
	private int cinemaID = 0;
	private boolean bHideAds = false;
	private int movieID = 0;
	private String[] distances;
	
	private ArrayList<Integer> watchedMovies;
	private mysqlData myData;
	public PendingIntent intentKill;
    private JSONObject jsonCinema;
    private Tracker mTracker;
    private ImageLoader imageLoader;
    public static ArrayList<ArrayList<Cinema>> listItemListG;
    public static ArrayList<Integer> listItemsGIDs;
    public static ArrayList<String> listUpdatesG;
	public static ArrayList<ArrayList<Movie>> listItemNewG;
    public static ArrayList<Integer> listItemsNewGIDs;
    public static ArrayList<String> listUpdatesNewG;
    public Date subscriptionPurchased;
    private Activity purchaseAct;

    private Typeface tf;
    private Typeface tf2;
    private Typeface tfDef;

    @Override
    public void onCreate() {
        super.onCreate();

        // Calling these here means the database is already open before any activity calls
        // getDSObj.
        getExternalServerObj(); 
		getDSObj();
    	// The same file and mode that getCookieCommon uses.
    	cookieCommon = getSharedPreferences("kinocommon", MODE_PRIVATE);

        // Billing starts last; canHideAds returns false until the subscription query answers.
        checkSubscription();
    }

    /**
     * The tracker is created on the first call and the same one is returned afterwards.
     */
    public Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(PROPERTY_ID);
        }
        return mTracker;
    }
    
    /**
     * Each of the three fonts is read from assets once and then served from its own field.
     */
    public Typeface getTypeFaceTF() {
		if (tf == null)
			tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Condensed.ttf");

    	return tf;
    }

    public Typeface getTypeFaceTF2() {
        if (tf2 == null)
            tf2 = Typeface.createFromAsset(getAssets(), "fonts/Roboto-CondensedItalic.ttf");

    	return tf2;
    }
    
	public Typeface getTypeFaceTFDef() {
        if (tfDef == null)
            tfDef = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");

        return tfDef;
    }
  
    public mysqlData getExternalServerObj() {
    	if (myData == null)
    		myData = new mysqlData(ActivityIntro.phpMap);
       	return myData;
    }

    public DatabaseHelper getDSObj() {
    	// The helper is opened right after construction, and only once, since later calls return
    	// the stored instance.
    	if (ds == null) {
    		ds = new DatabaseHelper(this);
    		ds.open();
    	}
    	
    	return ds;
    }
    
    public MySettings getMySettings(int screenID) {
    	return getDSObj().getMySetting(screenID);
    }
    
    public SharedPreferences getCookieCommon() {
    	if (cookieCommon == null)
    		cookieCommon = getSharedPreferences("kinocommon", MODE_PRIVATE);
    	
    	return cookieCommon;
    }
    
    public String[] getDistances() {
    	if (distances == null)
    		distances = new String[] {"1", "2", "3", "4", "5", "8", "10", "15", "20", "25", "30", "35", "40", "50", "80"};
    	
    	return distances;
    }
    
    public int getLanguageID() {
    	// The language id is stored under the key "currentCountry1" and is 0 when nothing was ever
    	// stored.
    	return getCookieCommon().getInt("currentCountry1", 0);
    }
    
    public int getMoviesListType() {
    	return getCookieCommon().getInt("moviesListType", 1);
    }
    
    public int getCinemaID() {
    	// When no cinema was ever saved, the fallback is the cinemaID field, which is 0 until
    	// setCinemaData runs.
    	return getCookieCommon().getInt("selectedCinema", cinemaID);
    }

    public int getMovieID() {
    	// The fallback movieID field is never changed in this class, so an unset preference yields
    	// 0.
    	return getCookieCommon().getInt("selectedMovie", movieID);
    }
    

    public boolean showShowcase() {
    	// Defaults to true, so the showcase counts as due until false is stored under this key.
    	return getCookieCommon().getBoolean("showCaseShow", true);
    }

    public ImageLoader getImgLoader() {
        // The global ImageLoader singleton is configured only on the first call: images are cached
        // on disk and in a weak memory cache, scaled exactly to the view and faded in over 150 ms,
        // with the disk cache capped at 100 * 1024 * 1024 bytes.
        if (imageLoader == null) {
     		DisplayImageOptions opts = new DisplayImageOptions.Builder()
     			.cacheOnDisc(true)
     			.cacheInMemory(true)
     			.imageScaleType(ImageScaleType.EXACTLY)
     			.displayer(new FadeInBitmapDisplayer(150))
     			.build();
        	
         	ImageLoaderConfiguration defaultConfiguration = new ImageLoaderConfiguration.Builder(getApplicationContext())
         		.defaultDisplayImageOptions(opts)
                .memoryCache(new WeakMemoryCache())
                .discCacheSize(100 * 1024 * 1024)
        		.build();
         		
        	ImageLoader.getInstance().init(defaultConfiguration);
        	imageLoader = ImageLoader.getInstance();
        }
    
    	return imageLoader;
    }
    
    public PendingIntent getIntentKill(Intent intent) {
    	// The pending intent wraps a copy of the intent from the first call; later calls return
    	// that same pending intent and ignore their argument. FLAG_IMMUTABLE keeps the sender from
    	// altering the wrapped intent.
    	if (intentKill == null)
    		intentKill = PendingIntent.getActivity(this.getBaseContext(), 0, new Intent(intent), PendingIntent.FLAG_IMMUTABLE);
    	
    	return intentKill;
    }
    
	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	public ArrayList<Integer> getWatched() {
		// The list is loaded from the database on first use; addWatched and removeWatched change
		// only this in-memory list.
		if (watchedMovies == null)
			watchedMovies = getDSObj().getWatchedAsArray();
		
		return watchedMovies;
	}

	public void addWatched(int _movieID) {
		if (watchedMovies == null)
			watchedMovies = getDSObj().getWatchedAsArray();

		// There is no duplicate check, so adding an id twice stores it twice and a single removal
		// leaves one copy.
		watchedMovies.add(_movieID);
	}

	public void removeWatched(int _movieID) {
		if (watchedMovies == null)
			watchedMovies = getDSObj().getWatchedAsArray();
		
		// Boxing the id makes remove match by value; passing the plain int would call remove(int
		// index) and delete whatever sits at that position.
		watchedMovies.remove(new Integer(_movieID));
	}

	public Drawable getVideoLangImage(int languageID) {
		// Ids without their own drawable, such as 0, 1 or 11, fall back to movie_lang_1.
		switch (languageID) {
	    case 2:
	        return getResources().getDrawable(R.drawable.movie_lang_2);
	    case 3:
	        return getResources().getDrawable(R.drawable.movie_lang_3);
	    case 4:
	        return getResources().getDrawable(R.drawable.movie_lang_4);
	    case 5:
	        return getResources().getDrawable(R.drawable.movie_lang_5);
	    case 6:
	        return getResources().getDrawable(R.drawable.movie_lang_6);
	    case 7:
	        return getResources().getDrawable(R.drawable.movie_lang_7);
	    case 8:
	        return getResources().getDrawable(R.drawable.movie_lang_8);
	    case 9:
	        return getResources().getDrawable(R.drawable.movie_lang_9);
	    case 10:
	        return getResources().getDrawable(R.drawable.movie_lang_10);
	    case 16:
	        return getResources().getDrawable(R.drawable.movie_lang_16);
	    case 18:
	        return getResources().getDrawable(R.drawable.movie_lang_18);
	    case 25:
	        return getResources().getDrawable(R.drawable.movie_lang_25);
	    case 26:
	        return getResources().getDrawable(R.drawable.movie_lang_26);
	    default:
	        return getResources().getDrawable(R.drawable.movie_lang_1);
		}
	}

	public ArrayList<ArrayList<Cinema>> getCinemasList() {
		// The three cinema lists are created together whenever the requested one is null, so after
		// any of these getters runs all three exist; if only one of them were null, the other two
		// would also be replaced by empty lists.
		if (listItemListG == null) {
			listItemListG = new ArrayList<ArrayList<Cinema>>();
			listItemsGIDs = new ArrayList<Integer>();
	        listUpdatesG = new ArrayList<String>();
		}
		
	    return listItemListG;
	}

	public ArrayList<Integer> getCinemasListIDs() {
		if (listItemsGIDs == null) {
			listItemListG = new ArrayList<ArrayList<Cinema>>();
			listItemsGIDs = new ArrayList<Integer>();
	        listUpdatesG = new ArrayList<String>();
		}

		return listItemsGIDs;
	}

	public ArrayList<String> getCinemaListDate() {
		if (listUpdatesG == null) {
			listItemListG = new ArrayList<ArrayList<Cinema>>();
			listItemsGIDs = new ArrayList<Integer>();
	        listUpdatesG = new ArrayList<String>();
		}

		return listUpdatesG;
	}
	
	public ArrayList<ArrayList<Movie>> getMoviesList() {
		// The three movie lists follow the same rule as the cinema lists above.
		if (listItemNewG == null) {
			listItemNewG = new ArrayList<ArrayList<Movie>>();
	        listItemsNewGIDs = new ArrayList<Integer>();
	        listUpdatesNewG = new ArrayList<String>();
		}
		
		return listItemNewG;
	}
	
	public ArrayList<Integer> getMoviesListIDs() {
		if (listItemsNewGIDs == null) {
			listItemNewG = new ArrayList<ArrayList<Movie>>();
	        listItemsNewGIDs = new ArrayList<Integer>();
	        listUpdatesNewG = new ArrayList<String>();
		}
		
		return listItemsNewGIDs;
	}

	public ArrayList<String> getMoviesListDate() {
		if (listUpdatesNewG == null) {
			listItemNewG = new ArrayList<ArrayList<Movie>>();
	        listItemsNewGIDs = new ArrayList<Integer>();
	        listUpdatesNewG = new ArrayList<String>();
		}
		
		return listUpdatesNewG;
	}

	public MyDate getCurrentDate() {
		return filterDate;
	}

	public void setCurrentDate(MyDate date) {
		filterDate = date;
	}
	
	public JSONObject getCinemaData(int cinemaID) {
		// Cached JSON is returned only for the same cinema id and while fewer than 900 seconds
		// have passed since setCinemaData: saved at 1000 and read at 1899 gives 899 and returns
		// the data, read at 1900 gives null. Math.abs also accepts a clock that moved back by less
		// than 900 seconds.
		if (this.cinemaID == cinemaID && jsonCinema != null) {
			int timeSeconds = Utils.getTimeInSeconds() - cinemaTime;
			if (Math.abs(timeSeconds) < 900)
				return jsonCinema;
		}

		return null;
	}
	
	public void setCinemaData(int cinemaID, JSONObject data) {
		jsonCinema = data;
		this.cinemaID = cinemaID;
		cinemaTime = Utils.getTimeInSeconds();

		// The chosen cinema is also written to preferences with commit, which writes
		// synchronously, so getCinemaID returns it in later sessions as well.
		SharedPreferences.Editor cEditor = getCookieCommon().edit();
    	cEditor.putInt("selectedCinema", cinemaID);
    	cEditor.commit();
	}

	public void openPurchaseDialog(final Activity act) {
	    LayoutInflater inflater = act.getLayoutInflater();
	    View view = inflater.inflate(R.layout.purchase_items, null);

	    AlertDialog.Builder builder = new AlertDialog.Builder(act);
	    builder.setTitle(getString(R.string.purchase_dialog_title));
        builder.setCancelable(true);
        builder.setView(view).setPositiveButton(getString(R.string.navigation_drawer_close), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        final AlertDialog dialog = builder.create();

        final Button fActionButton = (Button) view.findViewById(R.id.upgradeFollow);
        fActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                purchaseAct = act;
                if (dialog != null)
                    dialog.dismiss();
            }
        });

        final Button nActionButton = (Button) view.findViewById(R.id.upgradeNoAds);
        nActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                purchaseAct = act;
                if (dialog != null)
                    dialog.dismiss();
            }
        });

        TextView fInfoText = (TextView) view.findViewById(R.id.infoFollow);
        // Where doubled follow limits apply, the follow button is grayed and made unclickable;
        // otherwise the info text is filled with the normal and doubled limits for cinemas and
        // movies.
        if (((App) getApplicationContext()).canFollowDouble()) {
            fActionButton.setBackground(this.getResources().getDrawable(R.drawable.btn_follow_gray));
            fActionButton.setClickable(false);
        } else {
            fInfoText.setText(Html.fromHtml(String.format(getString(R.string.purchase_follow_info_inactive),
                    ActivityIntro.favoritesLimit, ActivityIntro.favoritesLimitDouble, ActivityIntro.favoritesMoviesLimit, ActivityIntro.favoritesMoviesLimitDouble)));
        }

        TextView nInfoText = (TextView) view.findViewById(R.id.infoNoAds);
        // The no-ads button is disabled the same way once canHideAds reports an active
        // subscription.
        if (((App) getApplicationContext()).canHideAds()) {
            nActionButton.setBackground(this.getResources().getDrawable(R.drawable.btn_follow_gray));
            nActionButton.setClickable(false);
            nInfoText.setText(getString(R.string.purchase_noads_info));
        } else {
            nInfoText.setText(getString(R.string.purchase_noads_info_inactive));
        }

        dialog.show();
	}

	public boolean canFollowDouble() {
        // Always true, so getMaxCinemaFollow and getMaxMoviesFollow both return the doubled
        // limits.
        return true;
	}

	public boolean canHideAds() {
		return bHideAds;
	}

	public int getMaxCinemaFollow() {
		int limit = ActivityIntro.favoritesLimit;
		if (canFollowDouble())
			limit = ActivityIntro.favoritesLimitDouble;

		return limit;
	}

	public int getMaxMoviesFollow() {
		int limit = ActivityIntro.favoritesMoviesLimit;
		if (canFollowDouble())
			limit = ActivityIntro.favoritesMoviesLimitDouble;

		return limit;
	}

    void establishConnection() {
	    billingP.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                }
           }
            @Override
            public void onBillingServiceDisconnected() {
                // Reconnect right away when the billing service drops
                establishConnection();
            }
        });
    }

    void checkSubscription() {
        final BillingClient finalBillingClient = BillingClient.newBuilder(this)
            .enablePendingPurchases()
            .setListener((billingResult, list) -> {
            })
            .build();
        // The client is kept in billingP so that establishConnection can start a connection on it
        // again.
        billingP = finalBillingClient;
        finalBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    // Query the user's subscriptions; any active one hides the ads
                    QueryPurchasesParams queryPurchase = QueryPurchasesParams.newBuilder()
                                                             .setProductType(BillingClient.ProductType.SUBS).build();
                    finalBillingClient.queryPurchasesAsync(queryPurchase,
                        (result2, list2) -> {
                            if (result2.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                // The first purchase in the list supplies subscriptionPurchased,
                                // from its purchase time in milliseconds since the epoch; an empty
                                // list clears bHideAds. A non-OK response leaves both values
                                // unchanged.
                                if (list2.size() > 0) {
                                    bHideAds = true;
                                    subscriptionPurchased = new Date(list2.get(0).getPurchaseTime());
                                } else {
                                    bHideAds = false;
                                }
                            }
                        });
		        }
           }
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }
}
