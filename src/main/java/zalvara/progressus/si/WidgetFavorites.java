/*
 * Home screen widget provider that shows the user's favorite cinemas as a list. Each widget's
 * cinema list is cached in three index-aligned lists on App (cinemas, widget IDs, refresh times),
 * which arrayPosition searches. onUpdate renders widgets that already have a cache entry and
 * starts LoadGuide for the rest. LoadGuide fetches the favorites in the background, adds or
 * replaces the cache entry, then redraws the widget and tells the list its data changed. onReceive
 * handles the refresh button by starting LoadGuide again, and a list item click by launching the
 * app with the clicked cinema ID.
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

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class WidgetFavorites extends AppWidgetProvider
{
    /**
     * Action of the refresh button broadcast; onReceive answers it by reloading that widget's
     * favorites.
     */
    public static final String DATA_FETCHED = "zalvara.progressus.si.DATA_FAV_FETCHED";
    /**
     * Action of the list item click template; onReceive answers it by launching the app.
     */
    public static final String CLICK_ACTION = "zalvara.progressus.si.WidgetTV.CLICK";

    /**
     * Linear search of App's widget ID list, returning the index of id or -1 when it is absent;
     * with IDs [12, 40], id 40 gives 1 and id 7 gives -1. The index is valid for the cinema and
     * date lists too, because LoadGuide adds and sets all three at the same position.
     */
    public static int arrayPosition(Context ctx, int id)
    {
        int pos = 0;

        for (Integer i : ((App)ctx.getApplicationContext()).getCinemasListIDs())
        {
            if (id == i.intValue())
                return pos;
            else pos++;
        }

        return -1;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        final int N = appWidgetIds.length;

        Log.v("log_tag", "WidgetTV onUpdate id=" + appWidgetIds[0]);

        for (int i = 0; i < N; i++)
        {
            int pos = arrayPosition(context, appWidgetIds[i]);
            RemoteViews widget;

            // The && stops early, so the cinema list is read only when pos is valid; widgets
            // without a cached list are drawn later in LoadGuide.onPostExecute.
            if (pos >= 0 && ((App)context.getApplicationContext()).getCinemasList().get(pos) != null)
            {
                Log.v("log_tag", "WP updateWidgetListView id=" + appWidgetIds[0]);
                widget = updateWidgetListView(context, appWidgetIds[i]);

                appWidgetManager.updateAppWidget(appWidgetIds[i], widget);
            }
            else
            {
                Log.v("log_tag", "WP BeforeLoadtaks id=" + appWidgetIds[0]);
                new LoadGuide(context, appWidgetIds[i]).execute(new Object[]{null});
            }
        }
    }

    /**
     * Builds the widget's RemoteViews from the current cache. Here it reads only the date list;
     * the list rows come through the WidgetServiceFav adapter.
     */
    private RemoteViews updateWidgetListView(Context context, int appWidgetId)
    {
        Log.v("log_tag", "WP updateWidgetListView id=" + appWidgetId);
        // which layout to show on widget
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_favorites);

        // RemoteViews Service needed to provide adapter for ListView
        Intent svcIntent = new Intent(context, WidgetServiceFav.class);
        // passing app widget id to that RemoteViews Service
        svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // setting a unique Uri to the intent
        svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));
        // setting adapter to listview of the widget
        remoteViews.setRemoteAdapter(R.id.listViewFavorites, svcIntent);
        // setting an empty view in case of no data
        remoteViews.setEmptyView(R.id.listViewFavorites, R.id.empty_fav_view);

        int pos = arrayPosition(context, appWidgetId);


        // The title with the refresh time is set only when a cache entry exists; otherwise the
        // layout's own title text stays.
        if (pos > -1)
        {
            remoteViews.setTextViewText(R.id.guideWTitle, Html.fromHtml("<b>" + ((App)context.getApplicationContext()).getString(R.string.tab_favorites) + "</b> <small>(" + ((App)context.getApplicationContext()).getString(R.string.refreshed) + " " + ((App)context.getApplicationContext()).getCinemaListDate().get(pos) + ")<small>"));
        }

        Intent intent = new Intent(context, WidgetFavorites.class);
        // Set the action for the intent.
        intent.setAction(DATA_FETCHED);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Making the intent's own URI its data keeps intents that differ only by widget ID
        // distinct, since extras are ignored when PendingIntents are matched.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

        remoteViews.setOnClickPendingIntent(R.id.refreshGuide, pendingIntent);

         /* setting up on click listener. Without this, the listview will not be clickable and nothing
        * would happen upon clicking the list item*/
        Intent clickIntent = new Intent(context, WidgetFavorites.class);
        clickIntent.setAction(CLICK_ACTION);
        clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        clickIntent.setData(Uri.parse(clickIntent.toUri(Intent.URI_INTENT_SCHEME)));
        // FLAG_UPDATE_CURRENT refreshes the template in place. When an item is clicked, its
        // fill-in completes this intent, and onReceive reads a cinemaID extra from the result.
        PendingIntent clickPI = PendingIntent.getBroadcast(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setPendingIntentTemplate(R.id.listViewFavorites, clickPI);

        return remoteViews;
    }

    @Override
    public void onReceive(final Context context, Intent intent)
    {
        // The base call still sends standard widget broadcasts, such as updates, to onUpdate
        // before the custom actions are checked.
        super.onReceive(context, intent);

        Log.v("log_tag", "WidgetTV onReceive " + intent.getAction());

        if (intent.getAction().equals(DATA_FETCHED))
        {
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);

            Log.v("log_tag", "WP onReceive DATA_FETCHED " + appWidgetId);
            new LoadGuide(context, appWidgetId).execute(new Object[]{null});
        }
        else if (intent.getAction().equals(CLICK_ACTION))
        {

            Intent intentStart;

            Log.v("log_tag", "Clicked WidgetProviderTV");

            try
            {
                // A null launch intent is turned into NameNotFoundException, so it ends in the log
                // message below.
                intentStart = context.getPackageManager().getLaunchIntentForPackage("zalvara.progressus.si");

                if (intentStart == null)
                {
                    //if not installed
                    throw new PackageManager.NameNotFoundException();
                }
                // cinemaID is 0 when the click broadcast carries none.
                intentStart.putExtra("openWidgetCinema", 1);
                intentStart.putExtra("cinemaID", intent.getIntExtra("cinemaID", 0));
                context.startActivity(intentStart);
            }
            catch (PackageManager.NameNotFoundException e)
            {
                Log.e("log_tag", "Error onReceive WidgetFavorites " + e.toString());
            }
        }
    }

    /**
     * Loads one widget's favorites off the main thread: doInBackground writes the App cache, and
     * onPostExecute, on the main thread, redraws that widget.
     */
    private class LoadGuide extends AsyncTask<Object, Object, Object>
    {
        private Context m_ctx;
        private int m_appID;

        public LoadGuide(Context ctx, int appID)
        {
            super();
            m_ctx = ctx;
            m_appID = appID;
        }

        @Override
        protected Object doInBackground(Object... args0)
        {
            Log.v("log_tag", "LoadCinemas");

            // A null server response leaves the cache untouched, but onPostExecute still redraws.
            String favIDS = ((App)m_ctx.getApplicationContext()).getDSObj().getFavoritesAsString();
            JSONArray jsonArr = ((App)m_ctx.getApplicationContext()).getExternalServerObj().readFavoriteCinemas(favIDS);

            ArrayList<Cinema> cins = new ArrayList<Cinema>();

            if (jsonArr != null)
            {
                Log.v("log_tag", "LoadCinemas count=" + jsonArr.length());

                for (int i = 0; i < jsonArr.length(); i++)
                {
                    try
                    {
                        // An object missing a required field throws and is skipped by the catch,
                        // so one bad entry drops only that cinema.
                        JSONObject jsonObj = jsonArr.getJSONObject(i);

                        String addrStr = jsonObj.getString("a");

                        if (jsonObj.getString("z").length() > 0)
                            addrStr += ", " + jsonObj.getString("z") + " " + jsonObj.getString("c");

                        double distance = 0;

                        // Distance stays 0 unless d is present, not JSON null and above -1; it is
                        // then rounded half up to two decimals, so 3.14159 becomes 3.14 and 0.125
                        // becomes 0.13.
                        if (jsonObj.has("d") && jsonObj.get("d") != JSONObject.NULL && jsonObj.getDouble("d") > -1)
                        {
                            double dNumber = jsonObj.getDouble("d");
                            BigDecimal bd = new BigDecimal(dNumber);

                            bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
                            distance = bd.doubleValue();
                        }

                        Cinema cin = new Cinema(jsonObj.getInt("cID"), jsonObj.getString("cN"), addrStr, jsonObj.getString("c"), distance, true);

                        // Open-air times are set only when o is positive, with the literal string
                        // "null" replaced by an empty string.
                        if (jsonObj.getInt("o") > 0)
                            cin.setOpenAir((!"null".equals(jsonObj.getString("of")) ? jsonObj.getString("of") : ""), (!"null".equals(jsonObj.getString("ot")) ? jsonObj.getString("ot") : ""));

                        cins.add(cin);
                    }
                    catch (Exception e)
                    {
                        Log.e("log_tag", "Error creating cinema object " + e.toString());
                    }
                }

                CharSequence date  = DateFormat.format("d.M. k:mm", new Date());
                int pos = arrayPosition(m_ctx, m_appID);

                // A new widget appends to all three lists together, while a known one replaces its
                // entries at the same index, keeping the lists aligned.
                if (pos < 0)
                {
                    ((App)m_ctx.getApplicationContext()).getCinemasList().add(cins);
                    ((App)m_ctx.getApplicationContext()).getCinemasListIDs().add(Integer.valueOf(m_appID));
                    ((App)m_ctx.getApplicationContext()).getCinemaListDate().add(date.toString());
                }
                else
                {
                    ((App) m_ctx.getApplicationContext()).getCinemasList().set(pos, cins);
                    ((App)m_ctx.getApplicationContext()).getCinemasListIDs().set(pos, m_appID);
                    ((App)m_ctx.getApplicationContext()).getCinemaListDate().set(pos, date.toString());
                }
            }

            return 0;
        }

        @Override
        protected void onPostExecute(Object result)
        {
            RemoteViews widget = updateWidgetListView(m_ctx, m_appID);

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(m_ctx);
            appWidgetManager.updateAppWidget(m_appID, widget);
            // Notifies every instance of this provider, not only m_appID, so each widget's list
            // adapter reloads its rows.
            appWidgetManager.notifyAppWidgetViewDataChanged(
                    appWidgetManager.getAppWidgetIds(new ComponentName(m_ctx, WidgetFavorites.class)), R.id.listViewFavorites);
        }
    }
}
