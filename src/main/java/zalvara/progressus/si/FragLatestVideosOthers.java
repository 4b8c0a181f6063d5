/*
 * Loads a list of the latest "other" videos from the server and shows it in a ListView.
 * onCreateView inflates the chart list, sets its title and starts a LoadMoviesTask. The task's
 * doInBackground calls loadMovies, which reads a JSON array through the App's external server
 * object and turns each entry into a Movie, marking favorites from the local database. It then
 * sizes thumbnails from the screen width and wraps everything in an AdapterCharts. onPostExecute
 * either attaches that adapter or hides the list and offers Retry or Close.
 */
package zalvara.progressus.si;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragLatestVideosOthers extends Fragment {

    /**
     * Set in onCreateView before the task starts; loadMovies reads it from the worker thread, so
     * the task must not start earlier.
     */
    private Activity mActivity;
    private String sTitle = "";
    private String sTitleDate = "";

    private TextView txtTitle;
    private ListView listCharts;
    private int chartID;


    public FragLatestVideosOthers() {
        // Empty constructor required for fragment subclasses
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }


    // Called to have the fragment instantiate its user interface view
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mActivity = getActivity();
        View rootView = inflater.inflate(R.layout.charts_list, container, false);


        // Language 4 gives 3, language 6 gives 5, and any other language keeps 4.
        chartID = 4;
        int lngID = ((App) getActivity().getApplicationContext()).getLanguageID();
        switch (lngID) {
            case 4:
                chartID = 3;
                break;
            case 6:
                chartID = 5;
                break;
            default:
                break;
        }


        listCharts = (ListView) rootView.findViewById(R.id.listCharts);
        txtTitle = (TextView) rootView.findViewById(R.id.listTitle);
        txtTitle.setText(mActivity.getString(R.string.latest_video_other));



        // Loading happens off the UI thread; the adapter built by loadMovies reaches the list only
        // through onPostExecute.
        LoadMoviesTask lmt = new LoadMoviesTask();
        lmt.execute((Object) null);




        return rootView;
    }





    @Override
    public void onResume() {
        super.onResume();
    }




    private class LoadMoviesTask extends AsyncTask<Object, Object, Object> {

        public LoadMoviesTask() {

        }


        @Override
        protected void onPreExecute() {
        }


        @Override
        protected AdapterCharts doInBackground(Object... filter) {
            return loadMovies();
        }


        // show the loaded list, or offer a retry when nothing was loaded
        @Override
        protected void onPostExecute(Object result) {

            // Null comes back only when the server read returned null; an empty array still yields
            // an adapter with no rows, so no dialog appears in that case.
            BaseAdapter movieAdapter = (BaseAdapter) result;
            if (movieAdapter != null) {

                listCharts.setVisibility(View.VISIBLE);
                listCharts.setAdapter(movieAdapter);

            } else {

                listCharts.setVisibility(View.GONE);


                // alert dialog
                if (!mActivity.isFinishing()) {

                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                // Retry builds a fresh task because an AsyncTask instance can only
                                // be executed once.
                                case DialogInterface.BUTTON_POSITIVE:
                                    // "Retry" button
                                    dialog.dismiss();
                                    // load
                                    LoadMoviesTask lmt = new LoadMoviesTask();
                                    lmt.execute((Object) null);
                                    break;

                                // Close ends the whole process, not just this screen.
                                case DialogInterface.BUTTON_NEGATIVE:
                                    // "Close" button
                                    dialog.dismiss();
                                    System.exit(0);
                                    break;
                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    // Both buttons share one listener, and the which argument tells them apart.
                    builder.setMessage(mActivity.getString(R.string.empty_or_no_internet)).setPositiveButton(mActivity.getString(R.string.btn_retry), dialogClickListener).setNegativeButton(mActivity.getString(R.string.btn_close), dialogClickListener).show();

                }


            }


        }
    }



    /**
     * Runs on the background thread. It returns null only if readLatestVideosOther returns null,
     * and otherwise returns an adapter holding every entry that parsed.
     */
    private AdapterCharts loadMovies() {

        ArrayList<Movie> movies = new ArrayList<Movie>();

        int language_id = ((App) mActivity.getApplicationContext()).getLanguageID();
        DatabaseHelper ds = ((App) mActivity.getApplicationContext()).getDSObj();

        mysqlData externalServerDB = ((App) mActivity.getApplicationContext()).getExternalServerObj();
        JSONArray jMoviesJSON = externalServerDB.readLatestVideosOther();
        if (jMoviesJSON == null) {
            return null;
        }


        // favorite movies in local db
        ArrayList<Integer> arrayFavorites = ((App) mActivity.getApplicationContext()).getDSObj().getFavoritesMoviesAsArray();
        // Each entry is parsed in its own try, so a bad entry is logged and left out while the
        // rest still load; the movie is added only as the last step.
        for (int i=0; i < jMoviesJSON.length(); i++) {

            JSONObject jsonObj = null;
            try {
                jsonObj = jMoviesJSON.getJSONObject(i);
                int movie_id = jsonObj.getInt("mID");

                // The name key is "t" followed by the language id, so language 4 reads "t4".
                String movie_name = jsonObj.getString("t" + language_id);
                String genre_ids = jsonObj.getString("gn");
                Movie movie = new Movie(movie_id, movie_name, genre_ids, "", null, false, false, false);

                int movie_has_image = 0;
                // get throws for a missing key, so an entry without hI is skipped; a JSON null
                // leaves the value at 0.
                if (jsonObj.get("hI") != JSONObject.NULL) {
                    movie_has_image = jsonObj.getInt("hI");
                }
                movie.hasImage(movie_has_image);

                boolean movie_has_local_image = false;
                // Only an iID above zero counts as a local image; null, zero or negative give
                // false, and a missing key skips the entry.
                if (jsonObj.get("iID") != JSONObject.NULL) {
                    if (jsonObj.getInt("iID") > 0) {
                        movie_has_local_image = true;
                    }
                }
                movie.hasLocalImage(movie_has_local_image);

                movie.publishYear = jsonObj.getInt("y");
                movie.orgTitle = jsonObj.getString("oT");
                movie.youtube = jsonObj.getString("vC");

                // vID is optional: when it is absent or null, videoID keeps whatever value the
                // Movie constructor gave it.
                if (jsonObj.has("vID")) {
                    if (jsonObj.get("vID") != JSONObject.NULL) {
                        movie.videoID = jsonObj.getInt("vID");
                    }
                }

                // Below, every "name - " and "orgTitle - " is removed from sT wherever it occurs;
                // with name Alien and sT "Alien - Teaser" the result is "Teaser".
                movie.videoUpdated = jsonObj.getString("u");
                movie.videoLangID = jsonObj.getInt("lID");

                // video title without the movie name prefix
                movie.rewardInfo = jsonObj.getString("sT").replace(movie.name + " - ", "").replace(movie.orgTitle + " - ", "");
                movie.rewardType = jsonObj.getInt("cT");

                // favorite
                boolean is_favorite = false;
                // The favorites list is read once before the loop and then checked by movie id for
                // each entry.
                if (arrayFavorites.contains(movie.movieID)) {
                    is_favorite = true;
                }

                movie.setFavorite(is_favorite);
                movies.add(movie);
            } catch (JSONException e) {
                Log.e("log_tag", "Error creating movie object " + e.toString());
            }

        }

        // In portrait a 1080 px wide screen gives 1080 / 4.3 = 251; in landscape a 2340 px width
        // gives 2340 / 10.3 = 227.
        int thumbWidth = (int) (mActivity.getWindowManager().getDefaultDisplay().getWidth() / 4.3);

        if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            thumbWidth = (int) (mActivity.getWindowManager().getDefaultDisplay().getWidth() / 10.3);

        }

        // Height follows the width and is truncated, so a width of 251 gives 348.
        int thumbHeight = (int) (thumbWidth * 1.39);

        Activity act = mActivity;
        ArrayList<Integer> arrayWatches = ((App) act.getApplicationContext()).getWatched();
        // The watched ids come from the App at build time, so later changes show only after a
        // reload.
        return new AdapterCharts(act, R.layout.charts_row, ds, movies, thumbWidth, thumbHeight, 6, true, arrayWatches, 3);
    }


}
