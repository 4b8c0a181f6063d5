/*
 * Loads the latest videos from the server and shows them in a ListView, in the same way as
 * FragLatestVideosOthers. onCreateView sets the title and starts a LoadMoviesTask, whose
 * background step calls loadMovies and whose UI step attaches the adapter or shows a Retry/Close
 * dialog. The loader reads readLatestVideos and skips the sT and cT fields. It checks hI and iID
 * with has first, so entries lacking them still load.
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

public class FragLatestVideosTrailers extends Fragment {

    /**
     * Static, so every instance shares it and it holds the activity of whichever instance last ran
     * onCreateView; loadMovies reads it on the worker thread.
     */
    private static Activity mActivity;

    private TextView txtTitle;
    private ListView listCharts;


    public FragLatestVideosTrailers() {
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


        listCharts = (ListView) rootView.findViewById(R.id.listCharts);
        txtTitle = (TextView) rootView.findViewById(R.id.listTitle);
        txtTitle.setText(mActivity.getString(R.string.latest_video_title));



        // The task must start after mActivity is assigned, because both loadMovies and the dialog
        // code dereference it.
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

            // A null result means only that the server read returned null; an empty array produces
            // an adapter with zero rows and no dialog.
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
                                // Retry creates a new task, since an AsyncTask object runs at most
                                // once.
                                case DialogInterface.BUTTON_POSITIVE:
                                    // "Retry" button
                                    dialog.dismiss();
                                    // load
                                    LoadMoviesTask lmt = new LoadMoviesTask();
                                    lmt.execute((Object) null);
                                    break;

                                // Close terminates the process rather than just leaving this
                                // screen.
                                case DialogInterface.BUTTON_NEGATIVE:
                                    // "Close" button
                                    dialog.dismiss();
                                    System.exit(0);
                                    break;
                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setMessage(mActivity.getString(R.string.empty_or_no_internet)).setPositiveButton(mActivity.getString(R.string.btn_retry), dialogClickListener).setNegativeButton(mActivity.getString(R.string.btn_close), dialogClickListener).show();

                }


            }


        }
    }







    /**
     * Runs off the UI thread. It returns null only when readLatestVideos returns null; otherwise
     * every entry that parsed becomes a Movie in the adapter.
     */
    private AdapterCharts loadMovies() {

        ArrayList<Movie> movies = new ArrayList<Movie>();

        int language_id = ((App) mActivity.getApplicationContext()).getLanguageID();
        DatabaseHelper ds = ((App) mActivity.getApplicationContext()).getDSObj();

        mysqlData externalServerDB = ((App) mActivity.getApplicationContext()).getExternalServerObj();
        JSONArray jMoviesJSON = externalServerDB.readLatestVideos();
        if (jMoviesJSON == null) {
            return null;
        }


         // favorite movies in local db
        ArrayList<Integer> arrayFavorites = ((App) mActivity.getApplicationContext()).getDSObj().getFavoritesMoviesAsArray();
        // A JSONException from any required field (mID, the title key, gn, y, oT, vC, u, lID)
        // drops just that entry after logging it.
        for (int i=0; i < jMoviesJSON.length(); i++) {

            JSONObject jsonObj = null;
            try {
                jsonObj = jMoviesJSON.getJSONObject(i);
                int movie_id = jsonObj.getInt("mID");
                // The title key is built from the language id, for example "t6" for language 6.
                String movie_name = jsonObj.getString("t" + language_id);
                String genre_ids = jsonObj.getString("gn");
                Movie movie = new Movie(movie_id, movie_name, genre_ids, "", null, false, false, false);

                int movie_has_image = 0;
                // The has check lets entries without hI load with the value 0 instead of being
                // skipped.
                if (jsonObj.has("hI") && jsonObj.get("hI") != JSONObject.NULL ) {
                    movie_has_image = jsonObj.getInt("hI");
                }
                movie.hasImage(movie_has_image);

                boolean movie_has_local_image = false;
                // Local image is true only for an iID above zero; absent, null or non-positive
                // values give false.
                if (jsonObj.has("iID") && jsonObj.get("iID") != JSONObject.NULL) {
                    if (jsonObj.getInt("iID") > 0) {
                        movie_has_local_image = true;
                    }
                }
                movie.hasLocalImage(movie_has_local_image);


                movie.publishYear = jsonObj.getInt("y");
                movie.orgTitle = jsonObj.getString("oT");
                movie.youtube = jsonObj.getString("vC");

                // Absent or null vID leaves videoID untouched.
                if (jsonObj.has("vID")) {
                    if (jsonObj.get("vID") != JSONObject.NULL) {
                        movie.videoID = jsonObj.getInt("vID");
                    }
                }

                movie.hasImage(movie_has_image);
                movie.videoUpdated = jsonObj.getString("u");
                movie.videoLangID = jsonObj.getInt("lID");

                // favorite
                boolean is_favorite = false;
                // Favorites are fetched once per load and matched by movie id.
                if (arrayFavorites.contains(movie.movieID)) {
                    is_favorite = true;
                }

                movie.setFavorite(is_favorite);
                movies.add(movie);
            } catch (JSONException e) {
                Log.e("log_tag", "Error creating movie object " + e.toString());
            }

        }

        // A 1080 px portrait width gives 251; in landscape, a 2340 px width divided by 10.3 gives
        // 227.
        int thumbWidth = (int) (mActivity.getWindowManager().getDefaultDisplay().getWidth() / 4.3);

        if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            thumbWidth = (int) (mActivity.getWindowManager().getDefaultDisplay().getWidth() / 10.3);

        }


        // With width 251 the truncated height is 348.
        int thumbHeight = (int) (thumbWidth * 1.39);


        Activity act = mActivity;
        return new AdapterCharts(act, R.layout.charts_row, ds, movies, thumbWidth, thumbHeight, 1, true, ((App) act.getApplicationContext()).getWatched(), 3);
    }




}
