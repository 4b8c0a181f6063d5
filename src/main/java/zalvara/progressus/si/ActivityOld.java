/*
 * Offers two buttons: one opens the store page of the other package, first through the market
 * scheme and then through the web store. The other starts that package's launcher activity with
 * this app's stored lists attached as JSON string extras, together with an import flag and the
 * current language id. A toast shows if the package has no launch intent.
 */
package zalvara.progressus.si;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.json.JSONArray;

/**
 * Links to the separate package "zalvara.progressus.old" and hands this app's stored data to it.
 */
public class ActivityOld extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that the inflated layout uses it.
        setTheme(Utils.getThemeDrawable(this));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_old);
        setTitle(getString(R.string.title_old));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button btnSubmit = (Button) findViewById(R.id.submitGP);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The market URI opens the store app, and if no activity handles it the web
                    // page is opened instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=zalvara.progressus.old")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=zalvara.progressus.old")));
                }
            }
        });

        final Button btnSubmitExport = (Button) findViewById(R.id.submitExport);
        btnSubmitExport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null when the package is not installed or has no launcher activity, and then
                // only the toast is shown.
                Intent intent = getPackageManager().getLaunchIntentForPackage("zalvara.progressus.old");
                if (intent != null) {
                    try {

                        // Four of the lists are wrapped in new JSONArray objects, while settings
                        // and grades are taken as returned, so only those two are null-checked
                        // below.
                        JSONArray jArrayCinemas = new JSONArray(((App) getApplicationContext()).getDSObj().getFavoritesAsArray());
                        JSONArray jArrayMovies = new JSONArray(((App) getApplicationContext()).getDSObj().getFavoritesMoviesAsArray());
                        JSONArray jArraySettings = ((App) getApplicationContext()).getDSObj().exportSettings();
                        JSONArray jArrayGrades = ((App) getApplicationContext()).getDSObj().exportGrades();
                        JSONArray jArrayWatched = new JSONArray(((App) getApplicationContext()).getDSObj().getWatchedAsArray());
                        JSONArray jArrayViewed = new JSONArray(((App) getApplicationContext()).getDSObj().getViewedVideosAsArray());
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        // The receiving package gets the string "1" here as its cue to import the
                        // attached data.
                        intent.putExtra("StartImport", "1");
                        // Each list is attached only when it has entries, so a missing extra means
                        // that there is nothing to import.
                        if (jArrayCinemas.length() > 0) {
                            intent.putExtra("jsonArrayCinemas", jArrayCinemas.toString());
                        }
                        if (jArrayMovies.length() > 0) {
                            intent.putExtra("jsonArrayMovies", jArrayMovies.toString());
                        }
                        if (jArraySettings != null && jArraySettings.length() > 0) {
                            intent.putExtra("jsonArraySettings", jArraySettings.toString());
                        }
                        if (jArrayGrades != null && jArrayGrades.length() > 0) {
                            intent.putExtra("jsonArrayGrades", jArrayGrades.toString());
                        }
                        if (jArrayWatched.length() > 0) {
                            intent.putExtra("jsonArrayWatched", jArrayWatched.toString());
                        }
                        if (jArrayViewed.length() > 0) {
                            intent.putExtra("jsonArrayViewed", jArrayViewed.toString());
                        }
                        intent.putExtra("currentCountry1", ((App) getApplicationContext()).getLanguageID());

                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(ActivityOld.this, getString(R.string.old_error), Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
