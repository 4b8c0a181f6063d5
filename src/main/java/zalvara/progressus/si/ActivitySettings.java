/*
 * Settings screen that loads its preference list into a fragment and reacts to edits: a theme
 * choice restarts the screen in the new theme, a start-page choice updates its summary text, and
 * eight checkboxes are guarded so at least one stays ticked. The activity's onCreate fills the
 * static string arrays and mActivity, which the nested fragment's listeners read later, so those
 * listeners rely on the activity having been created first. The fragment binds each checkbox to
 * the static fields, and the shared chkListener asks testAllOtherUnselected whether a change may
 * go through. Accepted changes raise static flags on ActivityIntro so the start page reloads.
 */
package zalvara.progressus.si;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class ActivitySettings extends AppCompatActivity {
    /**
     * Static so the nested fragment and the static testAllOtherUnselected can both reach the
     * checkboxes; they stay null until MyPreferenceFragment.onCreate binds them.
     */
    private static CheckBoxPreference chkTop10, chkTV, chkNewVod, chkLoc, chkNew, chkLastViews, chkNewVideo, chkNewVideoRev;
    /**
     * Start-page labels indexed by position in the array, which does not always equal the stored
     * value; the autoOpen listener holds the mapping.
     */
    private static String[] autoStartOptions;
    /**
     * Theme labels indexed directly by the stored theme number, so value "1" shows themes[1].
     */
    private static String[] themes;
    /**
     * Most recently created settings activity; the fragment uses it to restart with a new theme
     * and as the context for the error toast.
     */
    private static AppCompatActivity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView so the layout inflates
        // with it.
        setTheme(Utils.getThemeDrawable(this));

        super.onCreate(savedInstanceState);

        // Loaded into statics here because the fragment's listeners read these copies, not the
        // resources.
        autoStartOptions = getResources().getStringArray(R.array.autoOpenArray);
        themes = getResources().getStringArray(R.array.appThemes);
        mActivity = this;
        setContentView(R.layout.act_settings);
        setTitle(getString(R.string.main_menu_sett));
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The toolbar's up arrow just finishes, returning to whatever screen opened settings.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    // Returns false when every checkbox other than the given one is unchecked, so the last one can't be turned off
    public static boolean testAllOtherUnselected(int chkIndex) {
        // While the fragment has not bound every checkbox, no check is possible, so the change is
        // allowed.
        if (chkNew == null || chkLoc == null || chkLastViews == null || chkNewVideo == null || chkTop10 == null || chkNewVideoRev == null || chkTV == null || chkNewVod == null) {
            return true;
        }

        // Each case tests the seven boxes other than the one being changed. The listener runs
        // before the new value is stored, so while at least one box stays ticked, false means the
        // changed box is the only ticked one and is about to be cleared. Example: only chkTV is
        // ticked and the user unticks it; case 8 finds the other seven all unchecked and returns
        // false.
        switch (chkIndex) {
            case 0:
                return !(!chkNew.isChecked() && !chkLastViews.isChecked() && !chkNewVideo.isChecked() && !chkNewVideoRev.isChecked() && !chkTop10.isChecked() && !chkTV.isChecked() && !chkNewVod.isChecked());
            case 1:
                return !(!chkLoc.isChecked() && !chkLastViews.isChecked() && !chkNewVideo.isChecked() && !chkNewVideoRev.isChecked() && !chkTop10.isChecked() && !chkTV.isChecked() && !chkNewVod.isChecked());
            case 2:
                return !(!chkNew.isChecked() && !chkLoc.isChecked() && !chkNewVideo.isChecked() && !chkNewVideoRev.isChecked() && !chkTop10.isChecked() && !chkTV.isChecked() && !chkNewVod.isChecked());
            case 3:
                return !(!chkNew.isChecked() && !chkLastViews.isChecked() && !chkLoc.isChecked() && !chkNewVideoRev.isChecked() && !chkTop10.isChecked() && !chkTV.isChecked() && !chkNewVod.isChecked());
            case 4:
                return !(!chkNew.isChecked() && !chkLastViews.isChecked() && !chkNewVideo.isChecked() && !chkLoc.isChecked() && !chkNewVideoRev.isChecked() && !chkTV.isChecked() && !chkNewVod.isChecked());
            case 7:
                return !(!chkNew.isChecked() && !chkLastViews.isChecked() && !chkLoc.isChecked() && !chkNewVideo.isChecked() && !chkTop10.isChecked() && !chkTV.isChecked() && !chkNewVod.isChecked());
            case 8:
                return !(!chkNew.isChecked() && !chkLastViews.isChecked() && !chkNewVideo.isChecked() && !chkNewVideoRev.isChecked() && !chkLoc.isChecked() && !chkTop10.isChecked() && !chkNewVod.isChecked());
            case 9:
                return !(!chkNew.isChecked() && !chkLastViews.isChecked() && !chkNewVideo.isChecked() && !chkNewVideoRev.isChecked() && !chkLoc.isChecked() && !chkTop10.isChecked() && !chkTV.isChecked());
            // Indices 5, 6 and any other value skip the check and allow the change.
            default:
                return true;
        }
    }


    /**
     * Builds the screen from R.xml.settings_activity and attaches change listeners; a listener
     * returning true lets the new value be saved, and only chkListener can return false.
     */
    public static class MyPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.settings_activity);

            ListPreference appTheme = (ListPreference) findPreference("appTheme");
            // The summary shows the current entry on open; later changes set it in the listener
            // because the new value is not stored until the listener returns true.
            appTheme.setSummary(appTheme.getEntry());
            appTheme.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    // The new value is the theme number as a string, parsed and used directly as
                    // an index into themes.
                    preference.setSummary(themes[new Integer(o.toString())]);
                    int themeId;
                    // Only "1" selects the gray theme; every other value falls back to AppTheme.
                    switch (o.toString()) {
                        case "1":
                            themeId = R.style.AppThemeGray;
                            break;
                        default:
                            themeId = R.style.AppTheme;
                    }
                    // Restarts only when the chosen theme differs from the one Utils reports for
                    // the activity, so picking the current theme again does nothing. The
                    // activity's own intent is relaunched with FLAG_ACTIVITY_CLEAR_TOP so the
                    // settings screen is rebuilt and its onCreate applies the theme, and the start
                    // page is flagged to reload its theme too.
                    if (themeId != Utils.getThemeDrawable(getActivity())) {
                        ActivityIntro.reloadStartPageTheme = true;
                        mActivity.setTheme(themeId);
                        Intent intent = mActivity.getIntent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }

                    return true;
                }
            });

            ListPreference autoOpen = (ListPreference) findPreference("autoOpenHome");
            autoOpen.setSummary(autoOpen.getEntry());
            autoOpen.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    // Any exception in the lookup is swallowed; the summary keeps its old text and
                    // the change is still accepted.
                    try {
                        // Stored values do not line up with array positions: "0" to "7" use the
                        // same index, then "13" shows autoStartOptions[8], "8" shows [9], "9"
                        // [10], "10" [11], "11" [12], "14" [13] and "12" [14]. A value not listed
                        // leaves the summary unchanged.
                        switch (o.toString()) {
                            case "0":
                                preference.setSummary(autoStartOptions[0]);
                                break;
                            case "1":
                                preference.setSummary(autoStartOptions[1]);
                                break;
                            case "2":
                                preference.setSummary(autoStartOptions[2]);
                                break;
                            case "3":
                                preference.setSummary(autoStartOptions[3]);
                                break;
                            case "4":
                                preference.setSummary(autoStartOptions[4]);
                                break;
                            case "5":
                                preference.setSummary(autoStartOptions[5]);
                                break;
                            case "6":
                                preference.setSummary(autoStartOptions[6]);
                                break;
                            case "7":
                                preference.setSummary(autoStartOptions[7]);
                                break;
                            case "13":
                                preference.setSummary(autoStartOptions[8]);
                                break;
                            case "8":
                                preference.setSummary(autoStartOptions[9]);
                                break;
                            case "9":
                                preference.setSummary(autoStartOptions[10]);
                                break;
                            case "10":
                                preference.setSummary(autoStartOptions[11]);
                                break;
                            case "11":
                                preference.setSummary(autoStartOptions[12]);
                                break;
                            case "14":
                                preference.setSummary(autoStartOptions[13]);
                                break;
                            case "12":
                                preference.setSummary(autoStartOptions[14]);
                        }
                    } catch (Exception e) {
                    }
                    return true;
                }
            });

            // Binding these static fields is what makes testAllOtherUnselected start enforcing its
            // rule; each key must match one in settings_activity.
            chkLoc = (CheckBoxPreference) findPreference("chkLocation");
            chkLoc.setOnPreferenceChangeListener(chkListener);

            chkTV = (CheckBoxPreference) findPreference("chkTV");
            chkTV.setOnPreferenceChangeListener(chkListener);

            chkNewVod = (CheckBoxPreference) findPreference("chkNewVod");
            chkNewVod.setOnPreferenceChangeListener(chkListener);

            chkNew = (CheckBoxPreference) findPreference("chkNew");
            chkNew.setOnPreferenceChangeListener(chkListener);

            chkLastViews = (CheckBoxPreference) findPreference("chkLastViews");
            chkLastViews.setOnPreferenceChangeListener(chkListener);

            chkNewVideo = (CheckBoxPreference) findPreference("chkNewVideo");
            chkNewVideo.setOnPreferenceChangeListener(chkListener);

            chkNewVideoRev = (CheckBoxPreference) findPreference("chkNewReviews");
            chkNewVideoRev.setOnPreferenceChangeListener(chkListener);

            chkTop10 = (CheckBoxPreference) findPreference("chkTop10");
            chkTop10.setOnPreferenceChangeListener(chkListener);

        }

        /**
         * One listener for all eight checkboxes: it maps the preference key to the index
         * testAllOtherUnselected expects, and its return value decides whether the click is kept.
         */
        private Preference.OnPreferenceChangeListener chkListener = new Preference.OnPreferenceChangeListener() {
            @Override
            // 0-location, 1-new, 2-last views, 3-new video, 4-top10, 7-new reviews, 8-TV, 9-VOD
            public boolean onPreferenceChange(Preference preference, Object o) {
                boolean isValid = false;
                // A key not listed here leaves isValid false, so that change is rejected with the
                // toast.
                switch (preference.getKey()) {
                    case "chkLocation":
                        isValid = testAllOtherUnselected(0);
                        break;
                    case "chkNew":
                        isValid = testAllOtherUnselected(1);
                        break;
                    case "chkLastViews":
                        isValid = testAllOtherUnselected(2);
                        break;
                    case "chkNewVideo":
                        isValid = testAllOtherUnselected(3);
                        break;
                    case "chkTop10":
                        isValid = testAllOtherUnselected(4);
                        break;
                    case "chkNewReviews":
                        isValid = testAllOtherUnselected(7);
                        break;
                    case "chkTV":
                        isValid = testAllOtherUnselected(8);
                        break;
                    case "chkNewVod":
                        isValid = testAllOtherUnselected(9);
                        break;
                }

                // With mActivity null there is no context for a toast, so the reload flag is set,
                // though the value returned is still isValid.
                if (isValid || mActivity == null) {
                    ActivityIntro.reloadStartpage = true;
                } else {
                    Toast.makeText(mActivity, getString(R.string.settings_error), Toast.LENGTH_LONG).show();
                }

                // Returning false makes the checkbox keep its previous state.
                return isValid;
            }
        };
    }
}
