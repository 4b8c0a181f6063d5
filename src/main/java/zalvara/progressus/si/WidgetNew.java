/*
 * Drives a home-screen widget that lists new movies for the current language, keeping one cached
 * list per widget instance. The application object holds three parallel lists (movie lists, widget
 * IDs and refresh times), and arrayPosition maps a widget ID to their shared index. onUpdate
 * renders from that cache when an entry exists; otherwise it starts LoadGuide, which fetches JSON
 * off the main thread, writes the cache and then rebuilds the views. The refresh button's
 * broadcast restarts LoadGuide, and row clicks open the app's launch activity with the chosen
 * movie ID.
 */
package zalvara.progressus.si;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WidgetNew extends AppWidgetProvider {

    /**
     * Custom broadcast actions that come back to this provider's onReceive: CLICK_ACTION for list
     * rows and DATA_FETCHED for the refresh button.
     */
    public static final String CLICK_ACTION = "zalvara.progressus.si.WidgetNew.CLICK";
    public static final String DATA_FETCHED = "zalvara.progressus.si.DATA_NEW_FETCHED";


    /**
     * Linear search of the cached widget IDs; the index it returns is valid for all three parallel
     * lists in App. For IDs [7, 12], widget 12 gives 1 and widget 9 gives -1.
     */
    public static int arrayPosition(Context context, int appWidgetId) {
        int id = 0;
        for (Integer i: ((App) context.getApplicationContext()).getMoviesListIDs()) {
            if (appWidgetId == i) {
                return id;
            }
            id++;
        }

        return -1;
    }

    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        RemoteViews remoteView;
        final int n = appWidgetIds.length;

        Log.v("log_tag", "WidgetNEW onUpdate id="+appWidgetIds[0]);

        for (int i = 0; i < n; i++) {
        	int arrPos = arrayPosition(context, appWidgetIds[i]);
        	// The cache is used only when the widget already has a slot with a non-null list;
        	// otherwise the data is fetched first and the views are built in
        	// LoadGuide.onPostExecute.
        	if (arrPos >= 0 && ((App) context.getApplicationContext()).getMoviesList().get(arrPos) != null) {
                Log.v("log_tag", "WP updateWidgetListView id="+appWidgetIds[0]);
            	remoteView = updateWidgetListView(context, appWidgetIds[i]);
            	appWidgetManager.updateAppWidget(appWidgetIds[i], remoteView);
        	} else {
                Log.v("log_tag", "WP BeforeLoadtaks id="+appWidgetIds[0]);
        		new LoadGuide(context, appWidgetIds[i]).execute((Object) null);
        	}
        }
    }
    
    private RemoteViews updateWidgetListView(Context context, int appWidgetId) {

        Log.v("log_tag", "WP updateWidgetListView id="+appWidgetId);

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_new);
        
        Intent svcIntent = new Intent(context, WidgetServiceNew.class);
        svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Encoding the intent as its own data URI makes the intents of different widget IDs
        // unequal, so the system does not treat the adapters or pending intents of two widgets as
        // the same one.
        svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));

        remoteViews.setRemoteAdapter(R.id.listViewNew, svcIntent);

        remoteViews.setEmptyView(R.id.listViewNew, R.id.empty_new_view);

        int arrPos = arrayPosition(context, appWidgetId);
        // The title and refresh time are set only when the widget has a cache slot; before the
        // first load the layout's default text stays.
        if (arrPos > -1)
        	remoteViews.setTextViewText(R.id.guideWTitle, Html.fromHtml("<b>"+((App) context.getApplicationContext()).getString(R.string.widget_new_movies)+"</b> <small>("+((App) context.getApplicationContext()).getString(R.string.refreshed)+" "+ ((App) context.getApplicationContext()).getMoviesListDate().get(arrPos)+")<small>"));
        
        Intent updateIntent = new Intent(context, WidgetNew.class);
        updateIntent.setAction(DATA_FETCHED);
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        updateIntent.setData(Uri.parse(updateIntent.toUri(Intent.URI_INTENT_SCHEME)));
        // Tapping the refresh button sends DATA_FETCHED back to this provider, which reloads the
        // list for this widget ID.
        final PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(context, 0, updateIntent, 0);
        remoteViews.setOnClickPendingIntent(R.id.refreshGuide,  refreshPendingIntent);
        
        Intent clickIntent = new Intent(context, WidgetNew.class);
        clickIntent.setAction(WidgetNew.CLICK_ACTION);
        clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        clickIntent.setData(Uri.parse(clickIntent.toUri(Intent.URI_INTENT_SCHEME)));

        PendingIntent clickPI = PendingIntent
                .getBroadcast(context, 0, clickIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        // Rows of a collection widget use this template: a fill-in intent from a clicked row is
        // merged into it, so extras such as movieID can arrive with CLICK_ACTION.
        remoteViews.setPendingIntentTemplate(R.id.listViewNew, clickPI);

        return remoteViews;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass dispatches the standard widget broadcasts such as updates; only the two
        // custom actions are handled below.
        super.onReceive(context, intent);
        Log.v("log_tag", "WidgetNew onReceive "+intent.getAction());
        
        if (intent.getAction().equals(DATA_FETCHED)) {
			int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			Log.v("log_tag", "WP onReceive DATA_FETCHED "+appWidgetId);
            new LoadGuide(context, appWidgetId).execute((Object) null);
        }
        if (intent.getAction().equals(WidgetNew.CLICK_ACTION)) {
            Log.v("log_tag", "Clicked WidgetProviderTV");

            try {
    	        // Opens the app through its launch intent; a missing launch intent is turned into
    	        // NameNotFoundException so both failure paths end in the same log line.
    	        Intent myIntent = context.getPackageManager().getLaunchIntentForPackage("zalvara.progressus.si");
    	        if (myIntent != null) {
    	            myIntent.putExtra("openWidgetMovie", 1);
    	            // movieID is 0 when the clicked row supplied none.
    	            myIntent.putExtra("movieID", intent.getIntExtra("movieID", 0));
    	            context.startActivity(myIntent);
    	        } else {
    	            throw new PackageManager.NameNotFoundException();
    	        }
                
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("log_tag", "Error onReceive WidgetNew " + e.toString());
            }
    	}
    }
    
    /**
     * Fetches the new-movies list for one widget in the background and then refreshes that widget;
     * an AsyncTask runs only once, so a new instance is created for every load.
     */
    private class LoadGuide extends AsyncTask<Object, Object, Object> {
    	private Context m_ctx;
        private int m_appID;

        public LoadGuide(Context ctx, int appWidgetId){
        	super();
        	m_ctx = ctx;
            m_appID = appWidgetId;
        }

    	@Override
        protected Object doInBackground(Object... params) {

            Log.v("log_tag", "LoadMovies");

    		// Runs on a worker thread; a null result leaves the cache untouched, and the widget is
    		// still rebuilt from whatever it already held.
    		JSONArray jArray = ((App) m_ctx.getApplicationContext()).getExternalServerObj().readWidgetNew(((App) m_ctx.getApplicationContext()).getLanguageID());
            ArrayList<Movie> listMovies = new ArrayList<Movie>();
            Movie m;
            if (jArray!=null) {
            	Log.v("log_tag", "LoadMovies count="+jArray.length());
        	    for (int i=0; i < jArray.length(); i++) {
        	        // Each entry is parsed on its own: a missing mID or gN throws JSONException,
        	        // which logs and skips only that movie.
        	        try {
        	            JSONObject oneObject = jArray.getJSONObject(i);
        	            String title = "";
        	            if (oneObject.has("t") && oneObject.get("t") != JSONObject.NULL) title = oneObject.getString("t");
        	            m = new Movie(oneObject.getInt("mID"), title, oneObject.getString("gN"), "", null, false, false, false);

        	            // Optional fields are read only when present and non-null; iID and y count
        	            // only when positive, and hI falls back to 0.
        	            boolean lImg = (oneObject.has("iID") && oneObject.get("iID") != JSONObject.NULL && oneObject.getInt("iID")>0 ? true : false);
        	            m.hasLocalImage(lImg);
        	            
        	            int imgVers = (oneObject.has("hI") && oneObject.get("hI") != JSONObject.NULL ? oneObject.getInt("hI") : 0);
        	            m.hasImage(imgVers);

        	            if (oneObject.has("y") && oneObject.get("y") != JSONObject.NULL && oneObject.getInt("y")>0) 
        	                m.publishYear = oneObject.getInt("y");
        	            
        	            if (oneObject.has("gN") && oneObject.get("gN") != JSONObject.NULL) 
        	            	m.genres = oneObject.getString("gN");
        	            
        	            listMovies.add(m);
        	        } catch (JSONException e) {
        	            Log.e("log_tag", "Error creating movie object "+e.toString());
        	        }
        	    }
        	    
                // Refresh time such as 5.3. 14:07, stored beside the list and shown in the widget
                // title.
                CharSequence currentTime = DateFormat.format("d.M. k:mm", new Date());
                int arrPosID = arrayPosition(m_ctx, m_appID);
                // A new widget appends to all three lists together and a known one replaces at the
                // same index, keeping the lists aligned so one index from arrayPosition fits each
                // of them.
                if (arrPosID < 0) {
                	((App) (m_ctx.getApplicationContext())).getMoviesList().add(listMovies);
                	((App) (m_ctx.getApplicationContext())).getMoviesListIDs().add(m_appID);
                	((App) (m_ctx.getApplicationContext())).getMoviesListDate().add(currentTime.toString());
                } else {
                	((App) (m_ctx.getApplicationContext())).getMoviesList().set(arrPosID, listMovies);
                	((App) (m_ctx.getApplicationContext())).getMoviesListIDs().set(arrPosID, m_appID);
                	((App) (m_ctx.getApplicationContext())).getMoviesListDate().set(arrPosID, currentTime.toString());
                }
            }
            
        	return 0;
        }
        
        @Override
        protected void onPostExecute(Object o){
            // Runs on the main thread after the fetch; rebuilding the views attaches the adapter,
            // and notifying every WidgetNew instance makes their list adapters request fresh data.
            RemoteViews remoteViews = updateWidgetListView(m_ctx, m_appID);
    		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(m_ctx);
    		appWidgetManager.updateAppWidget(m_appID, remoteViews);
    		appWidgetManager.notifyAppWidgetViewDataChanged(
    			      appWidgetManager.getAppWidgetIds(new ComponentName(m_ctx, WidgetNew.class)), R.id.listViewNew);
        }
    }
}
