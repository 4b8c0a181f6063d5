/*
 * Supplies the rows of a home-screen list widget for one widget instance, each row showing a
 * movie's name, its genres with the year, a poster and a click fill-in that carries the movie ID.
 * The constructor reads the widget ID from the intent, asks WidgetNew.arrayPosition for that
 * widget's slot, and copies the movie list held in that slot of the App's movie lists. getViewAt
 * then renders rows from that copy. onDataSetChanged copies the same slot again, so the slot
 * chosen at construction stays fixed for the whole life of the factory.
 */
package zalvara.progressus.si;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ListProviderNew implements RemoteViewsService.RemoteViewsFactory{

    private Context context = null;

    private int appWidgetId;
    /**
     * -1 means no slot; the shared lists are only read when it is above -1.
     */
    private int arrayIndex = -1;
    /**
     * Holds a shallow ArrayList.clone copy, so changes to the App's list show only after
     * onDataSetChanged copies it again, while the Movie objects themselves are shared.
     */
    private ArrayList<Movie> listItemList = new ArrayList<Movie>();

    ImageLoader imageLoader;

    public ListProviderNew(Context context, Intent intent) {
        this.context = context;
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

        imageLoader = ((App) context.getApplicationContext()).getImgLoader();

        populateListItem();
    }

    private void populateListItem() {

        arrayIndex = WidgetNew.arrayPosition(context, appWidgetId);

        // A slot of -1 or a null entry gives zero rows instead of an exception.
        if(arrayIndex > -1 && ((App) context.getApplicationContext()).getMoviesList().get(arrayIndex) != null)
            listItemList = (ArrayList<Movie>) ((ArrayList) ((App) context.getApplicationContext()).getMoviesList().get(arrayIndex)).clone();
        else
            listItemList = new ArrayList<Movie>();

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
        final Movie movie;
        final RemoteViews remoteView = new RemoteViews(
                context.getPackageName(), R.layout.widget_new_list_row);

        // A position past the end of the copy yields the bare row layout, with no text, image or
        // click intent.
        if(listItemList != null && listItemList.size() > position) {

            movie = listItemList.get(position);

            remoteView.setTextViewText(R.id.movieName, Html.fromHtml(movie.name));

            String strInfo = movie.genres;

            // A year of 0 or less is left out; genres "Drama" with a positive year Y give "Drama,
            // Y", and empty genres give just "Y".
            if(movie.publishYear > 0) {
                if(strInfo.length() > 0)
                    strInfo += ", " + Integer.toString(movie.publishYear);
                else
                    strInfo = Integer.toString(movie.publishYear);
            }

            remoteView.setTextViewText(R.id.movieGenre, strInfo);

            String path = "http://www.gremovkino.si/";

            // Only a hasImage of exactly 1 loads the movie's own image, and any other value uses
            // the gray placeholder; local images add the ActivityIntro.languageImageFolderID
            // subfolder before the movie ID.
            if(movie.hasImage == 1) {
                if(movie.localImage)
                    path += "images/movies/" + ActivityIntro.languageImageFolderID + "/" + movie.movieID;
                else
                    path += "images/movies/" + movie.movieID;

                path += ".jpg";
            } else {
                path += "images/no_image_gray.jpg";
            }

            // Fetches the loader again if the constructor got null from the App.
            if(imageLoader == null)
                imageLoader = ((App) context.getApplicationContext()).getImgLoader();

            // loadImageSync blocks the calling thread until the bitmap is fetched and decoded.
            Bitmap bMap = imageLoader.loadImageSync(path);
            remoteView.setImageViewBitmap(R.id.image, bMap);

            Intent i=new Intent();
            i.putExtra("movieID", movie.movieID);
            // The fill-in is merged into the widget's click template, so tapping the row delivers
            // this movie's ID under "movieID".
            remoteView.setOnClickFillInIntent(R.id.childRowSub, i);
        }

        return remoteView;
    }


    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the host show its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // IDs are positions, so an item's ID changes when rows before it are added or removed.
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
        // arrayIndex is not looked up again here, and if the slot is now null the previous copy is
        // kept rather than cleared.
        if(arrayIndex > -1 && ((App) context.getApplicationContext()).getMoviesList().get(arrayIndex) != null)
            listItemList = (ArrayList<Movie>) ((ArrayList) ((App) context.getApplicationContext()).getMoviesList().get(arrayIndex)).clone();
    }

    @Override
    public void onDestroy() {
    }

}
