/*
 * Supplies rows for a favorites list widget, each showing a cinema's name, its address and its
 * open-air status, plus a click fill-in carrying the cinema ID. Construction resolves this
 * widget's slot through WidgetFavorites.arrayPosition and copies the cinema list stored in that
 * slot of the App's cinema lists. getViewAt renders from that copy, and onDataSetChanged copies
 * the same slot again.
 */
package zalvara.progressus.si;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.ArrayList;

public class ListProviderTV implements RemoteViewsService.RemoteViewsFactory{

    private Context context = null;

    private int appWidgetId;
    /**
     * Stays -1 when no slot is found, which keeps the row count at zero.
     */
    private int arrayIndex = -1;
    /**
     * A shallow copy; the Cinema objects are shared with the App's list.
     */
    private ArrayList<Cinema> listItemList = new ArrayList<Cinema>();

    public ListProviderTV(Context context, Intent intent) {
        this.context = context;
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

        populateListItem();
    }

    private void populateListItem() {

        arrayIndex = WidgetFavorites.arrayPosition(context, appWidgetId);

        // A missing slot or a null entry gives an empty list instead of an exception.
        if(arrayIndex > -1 && ((App) context.getApplicationContext()).getCinemasList().get(arrayIndex) != null)
            listItemList = (ArrayList<Cinema>) ((ArrayList) ((App) context.getApplicationContext()).getCinemasList().get(arrayIndex)).clone();
        else
            listItemList = new ArrayList<Cinema>();

    }

    @Override
    public int getCount() {
        return listItemList.size();
    }

    /*
     *Similar to getView of Adapter where instead of View
     *we return RemoteViews
     *
     */
    @Override
    public RemoteViews getViewAt(int position) {
        final Cinema cinema;
        final RemoteViews remoteView = new RemoteViews(
                context.getPackageName(), R.layout.widget_fav_list_row);

        // Out-of-range positions return the bare row layout.
        if(listItemList != null && listItemList.size() > position) {

            cinema = listItemList.get(position);

            remoteView.setTextViewText(R.id.cinemaName, cinema.getName());

            remoteView.setTextViewText(R.id.cinemaAdress, cinema.getAddress());

            // There are three outcomes: an open-air cinema with a usable start date shows bold
            // "Open Air" plus a from/to range built from string resources, an open-air cinema
            // without one shows only the bold label, and any other cinema gets empty text.
            if(cinema.isOpenAir){
                // A start date beginning with "00." counts as no date and falls back to the bare
                // label.
                if(cinema.airFromDate.length() > 0 && cinema.airFromDate.length() > 0 && !cinema.airFromDate.startsWith("00.")) {
                    remoteView.setTextViewText(R.id.cinemaOpen, Html.fromHtml("<b>Open Air</b> " + context.getString(R.string.time_from_filter) + " " +
                            cinema.airFromDate + " " + context.getString(R.string.open_air_opened_to) + " " + cinema.airToDate));
                } else
                    remoteView.setTextViewText(R.id.cinemaOpen, Html.fromHtml("<b>Open Air</b>"));
            }
            else
                remoteView.setTextViewText(R.id.cinemaOpen, Html.fromHtml(""));

            Intent i=new Intent();
            i.putExtra("cinemaID", cinema.cinemaID);
            // The fill-in is bound to the row's parent layout, so tapping anywhere in the row
            // sends "cinemaID" through the widget's click template.
            remoteView.setOnClickFillInIntent(R.id.parentLayout, i);
        }

        return remoteView;
    }


    @Override
    public RemoteViews getLoadingView() {
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item ID.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public void onCreate() {
    }

    /*
     *Called when notifyDataSetChanged()
     *is triggered on the remote adapter.
     *
     *This allows a RemoteViewsFactory to
     *respond to data changes by updating
     *any internal references.
     *
     *Note: expensive tasks can be safely performed
     *synchronously within this method, and a
     *loading view will be displayed on the remote
     *adapter in the meantime.
     */
    @Override
    public void onDataSetChanged() {
        // Keeps the old copy when the slot is -1 or its entry is now null.
        if(arrayIndex > -1 && ((App) context.getApplicationContext()).getCinemasList().get(arrayIndex) != null)
            listItemList = (ArrayList<Cinema>) ((ArrayList) ((App) context.getApplicationContext()).getCinemasList().get(arrayIndex)).clone();
    }

    @Override
    public void onDestroy() {
    }

}
