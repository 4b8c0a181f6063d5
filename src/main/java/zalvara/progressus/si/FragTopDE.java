/*
 * Shows one regional movie chart as a list, with the region chosen from the app language.
 * onCreateView picks the chart ID, finds the views and starts LoadMoviesTask. Its background step
 * calls loadMovies, which reads the chart as JSON from the external server, builds Movie objects
 * flagged against the local favorites and fills sTitle and sTitleDate. onPostExecute then, on the
 * UI thread, installs the adapter and header texts, or offers retry or close when no chart came
 * back.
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
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragTopDE extends Fragment {

    private        ListView listCharts;
    private Activity mActivity;
    private RelativeLayout loadingPanel;
    /**
     * Server chart number, fixed in onCreateView before the first task starts.
     */
    private int chartID;
    private TextView txtTitle, txtDate;
    /**
     * Written by loadMovies on the worker thread and only read later in onPostExecute, after
     * loading has finished.
     */
    private String sTitle = "", sTitleDate = "";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater vi, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        View v = vi.inflate(R.layout.charts_list, container, false);

        // Language 4 maps to chart 3, language 6 to chart 5, and every other language keeps chart
        // 4; for example, language 5 loads chart 4.
        chartID = 4;
        switch (((App)getActivity().getApplicationContext()).getLanguageID()) {
            case 4: chartID = 3; break;
            case 6: chartID = 5; break;
        }

        listCharts = (ListView) v.findViewById(R.id.listCharts);
        loadingPanel = (RelativeLayout) v.findViewById(R.id.loadingPanel);
        txtTitle = (TextView) v.findViewById(R.id.listTitle);
        txtDate = (TextView) v.findViewById(R.id.listDate);
        // The views are looked up first because the task's callbacks use loadingPanel, listCharts
        // and both text views.
        new LoadMoviesTask(mActivity).execute((Object) null);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Runs on the AsyncTask worker thread. Returns null only when readChartMovies gives null; an
     * empty array still yields an adapter over an empty list, so no dialog appears and the header
     * stays blank.
     */
    private AdapterCharts loadMovies() {

        ArrayList<Movie> movies = new ArrayList<Movie>();
        mysqlData ds = ((App)mActivity.getApplicationContext()).getExternalServerObj();
        int iLangID = ((App)mActivity.getApplicationContext()).getLanguageID();
        JSONArray jsonChart = ds.readChartMovies(chartID);

        if(jsonChart != null) {
            int length = jsonChart.length(), iID;
            DatabaseHelper sqliteDB = ((App) mActivity.getApplicationContext()).getDSObj();
            ArrayList<Integer> favMovies = sqliteDB.getFavoritesMoviesAsArray();
            Movie movie;
            JSONObject jObjMovie;

            for (int i = 0; i < length; i++) {
                // A JSONException drops only the current entry: if it is thrown before movies.add,
                // that movie is lost and the loop goes on with the next one.
                try {
                    jObjMovie = jsonChart.getJSONObject(i);
                    // The title field name carries the language ID, so language 5 reads "t5".
                    movie = new Movie(jObjMovie.getInt("mID"),
                            jObjMovie.getString("t"+iLangID), jObjMovie.getString("gN"),
                            "", null, false, false, false);
                    // A JSON null in "hI" counts as 0, but a missing key still throws and skips
                    // the entry; "iID" counts as a local image only when it is above 0.
                    movie.hasImage(jObjMovie.get("hI") != JSONObject.NULL ? jObjMovie.getInt("hI") : 0);
                    movie.hasLocalImage((jObjMovie.get("iID") != JSONObject.NULL) && (jObjMovie.getInt("iID") > 0));
                    movie.publishYear = jObjMovie.getInt("y");
                    movie.orgTitle = jObjMovie.getString("oT");
                    movie.setFavorite(favMovies.contains(movie.movieID));
                    movies.add(movie);

                    // The first entry sets the header. Languages 4, 5 and 6 get their regional
                    // title, and any other language keeps sTitle as it was, initially empty. The
                    // update date comes from that entry's "u" field.
                    if (i == 0) {
                        switch (iLangID) {
                            case 4: sTitle = mActivity.getString(R.string.charts_at); break;
                            case 5: sTitle = mActivity.getString(R.string.charts_de); break;
                            case 6: sTitle = mActivity.getString(R.string.charts_ch); break;
                        }
                        sTitleDate = "(" + mActivity.getString(R.string.charts_updated) + ": "
                                + jObjMovie.getString("u") + ")";
                    }

                } catch (JSONException e) {
                    Log.e("log_tag", "Error creating movie object " + e.toString());
                }
            }

            iID = mActivity.getWindowManager().getDefaultDisplay().getWidth();
            // The compound division truncates back to int: a 1080-pixel-wide portrait screen gives
            // 1080/4.3 = 251.16, so 251. In landscape a 2340-pixel width gives 2340/10.3 = 227.18,
            // so 227.
            iID /= 4.3;
            if(mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                iID = (int) (mActivity.getWindowManager().getDefaultDisplay().getWidth()/10.3);
            // The second size is 1.39 times the first and is truncated: 251 becomes 348.
            return new AdapterCharts(mActivity, R.layout.charts_row, sqliteDB, movies,
                    iID, (int) (iID*1.39), 0,
                    true, ((App) mActivity.getApplicationContext()).getWatched(), 7);
        } else
            return null;
    }

    private class LoadMoviesTask extends AsyncTask<Object, Object, Object> {
        public LoadMoviesTask(Activity a) {
            // Overwrites the fragment's mActivity, so a retry task works with whatever activity it
            // is given.
            mActivity = a;
        }

        @Override
        protected AdapterCharts doInBackground(Object... arrayLists) {
            return loadMovies();
        }

        @Override
        protected void onPreExecute() {
            if(loadingPanel != null) loadingPanel.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Object adapter) {

            // A null adapter means the server returned no chart at all.
            if(adapter != null) {
                listCharts.setVisibility(AbsListView.VISIBLE);
                listCharts.setAdapter((BaseAdapter) adapter);
                txtTitle.setText(sTitle);
                txtDate.setText(sTitleDate);
            }
            else {
                listCharts.setVisibility(AbsListView.GONE);
                // No dialog is built once the activity is finishing; the list simply stays hidden.
                if(!mActivity.isFinishing()) {
                    DialogInterface.OnClickListener dialogClickListener =
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch(which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            dialog.dismiss();
                                            // Retry starts a new task, because an AsyncTask
                                            // instance can execute only once.
                                            new LoadMoviesTask(mActivity).execute((Object) null);
                                            break;
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            dialog.dismiss();
                                            // Close ends the whole process, not just this screen.
                                            System.exit(0);
                                            break;
                                    }
                                }
                            };

                    new AlertDialog.Builder(mActivity)
                            .setMessage(mActivity.getString(R.string.empty_or_no_internet))
                            .setPositiveButton(mActivity.getString(R.string.btn_retry), dialogClickListener)
                            .setNegativeButton(mActivity.getString(R.string.btn_close), dialogClickListener)
                            .show();
                }
            }
            // The loading panel is hidden after either outcome.
            if(loadingPanel != null) loadingPanel.setVisibility(View.GONE);
        }
    }
}
