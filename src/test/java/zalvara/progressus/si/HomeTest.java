package zalvara.progressus.si;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTestBase {

    @Before
    public void freshProcess() {
        ActivityIntro.xmlCitiesLoaded = false;
        MainActivity.active_fragment = 0;
    }

    private static Dialog cityDialog() {
        waitFor("the city dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.spinCity) != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static void select(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++)
            if (spinner.getItemAtPosition(i).toString().equals(item)) {
                spinner.setSelection(i);
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        throw new AssertionError(item + " not offered");
    }

    @Test
    public void cityImportTakesTheClosestCityAndOpensTheCityDialog() {
        app().getCookieCommon().edit().putInt("currentCountry1", 4).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog dialog = cityDialog();
        assertEquals(14, app().getDSObj().getCitiesCount(4));
        assertEquals(1001, (int) app().getMySettings(4).cityID);
        assertEquals("Wien", ((Spinner) dialog.findViewById(R.id.spinCity)).getSelectedItem().toString());
    }

    @Test
    public void cityDialogSavesTheCityAndAFavouriteOfAnotherCountrySwitchesCountry() {
        app().getDSObj().saveCities(app().getDSObj().addCities(5));
        app().getDSObj().saveCities(app().getDSObj().addCities(4));
        ActivityIntro.xmlCitiesLoaded = true;
        settle(4, 1001, 10);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.findViewById(R.id.btnLoc).performClick();
        Dialog dialog = cityDialog();
        select(dialog.findViewById(R.id.spinRegion), "Steiermark");
        select(dialog.findViewById(R.id.spinCity), "Graz");
        select(dialog.findViewById(R.id.spinDistance), "20");
        dialog.findViewById(R.id.btnSettingsSave).performClick();
        assertEquals(1011, (int) app().getMySettings(4).cityID);
        assertEquals(20, app().getMySettings(4).distance);
        assertEquals("Graz + 20km", ((TextView) main.findViewById(R.id.txtLoc)).getText().toString());

        app().getDSObj().addCityFavorite(2007);
        ShadowDialog.reset();
        main.findViewById(R.id.btnLoc).performClick();
        Dialog again = cityDialog();
        Spinner favourites = again.findViewById(R.id.spinFavCities);
        assertEquals(View.VISIBLE, again.findViewById(R.id.layFavorites).getVisibility());
        select(favourites, "DE - Berlin");
        assertEquals(2, exitStatusOf(() -> again.findViewById(R.id.btnSettingsSave).performClick()));
        assertEquals(5, app().getLanguageID());
        assertEquals(2007, (int) app().getMySettings(5).cityID);
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        assertNotNull("the restart is scheduled", shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void toolbarCountrySpinnerRestartsInTheOtherCountry() {
        app().getDSObj().saveCities(app().getDSObj().addCities(5));
        ActivityIntro.xmlCitiesLoaded = true;
        settle(5, 2007, 10);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Spinner countries = main.findViewById(R.id.spinLang);
        assertEquals("DE", countries.getSelectedItem());
        countries.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(2, exitStatusOf(() -> {
            countries.setSelection(2);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }));
        assertEquals(6, app().getLanguageID());
    }

    @Test
    public void homeShowsItsStripsAndRecentlyViewed() {
        app().getDSObj().saveCities(app().getDSObj().addCities(5));
        ActivityIntro.xmlCitiesLoaded = true;
        settle(5, 2007, 10);
        app().getDSObj().addLatestCinema(11, "Zoo Palast", "Berlin", false);
        app().getDSObj().addLatestMovie(2, "Sternenfall", "Starfall", 2026);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        waitFor("the home strips", () -> ((LinearLayout) main.findViewById(R.id.listTopMovies)).getChildCount() > 0
                && ((LinearLayout) main.findViewById(R.id.listLatestVideos)).getChildCount() > 0
                && ((LinearLayout) main.findViewById(R.id.listLatestVideoReviews)).getChildCount() > 0);
        assertEquals("Berlin + 10km", ((TextView) main.findViewById(R.id.txtLoc)).getText().toString());
        LinearLayout cinemas = main.findViewById(R.id.listLastCinemas);
        assertEquals(1, cinemas.getChildCount());
        assertEquals("Zoo Palast", ((TextView) cinemas.getChildAt(0).findViewById(R.id.txtCinema)).getText().toString());
        assertTrue(((LinearLayout) main.findViewById(R.id.bannerMovie)).getChildCount() > 0);
    }
}
