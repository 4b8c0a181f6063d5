/*
 * Robolectric tests of the main screen. They cover the first city import and its city dialog,
 * choosing a city, a distance or a favourite city (a favourite from another country switches
 * country and schedules a restart), the toolbar's country spinner, the home strips, both
 * navigation drawers and the toolbar search. ActivityIntro.xmlCitiesLoaded and
 * MainActivity.active_fragment are static and outlive a single activity, so every test resets them
 * before it runs. Dialogs are found through ShadowDialog's latest dialog, which is reset wherever
 * a later wait must see a newly opened one.
 */
package zalvara.progressus.si;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTestBase {

    /**
     * Puts the static state back to a first start: cities not yet imported, and fragment index 0
     * (home, as the drawer table below maps it) active.
     */
    @Before
    public void freshProcess() {
        ActivityIntro.xmlCitiesLoaded = false;
        MainActivity.active_fragment = 0;
    }

    /**
     * The latest dialog is only accepted once it holds spinCity and is showing, so a different
     * dialog opened first, such as the import's progress, does not end the wait.
     */
    private static Dialog cityDialog() {
        waitFor("the city dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.spinCity) != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Picks the first entry whose text equals item. It then idles the main looper so the spinner's
     * posted selection callback runs before the next step. An entry that is not offered fails the
     * test at once.
     */
    private static void select(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++)
            if (spinner.getItemAtPosition(i).toString().equals(item)) {
                spinner.setSelection(i);
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        throw new AssertionError(item + " not offered");
    }

    /**
     * Only the common preferences' currentCountry1 is set to 4; the intro screen has to import the
     * cities itself and then start the main screen.
     */
    @Test
    public void cityImportTakesTheClosestCityAndOpensTheCityDialogOnce() {
        app().getCookieCommon().edit().putInt("currentCountry1", 4).commit();
        launch(ActivityIntro.class, new Intent(app(), ActivityIntro.class));
        launch(MainActivity.class, nextStarted(MainActivity.class));
        Dialog dialog = cityDialog();
        // After the import, country 4 holds 165 cities; the closest one, ID 1001, is saved in the
        // settings and preselected as "Wien".
        assertEquals(165, app().getDSObj().getCitiesCount(4));
        assertEquals(1001, (int) app().getMySettings(4).cityID);
        assertEquals("Wien", ((Spinner) dialog.findViewById(R.id.spinCity)).getSelectedItem().toString());
        dialog.findViewById(R.id.btnSettingsSave).performClick();
        assertFalse(dialog.isShowing());

        // the next start finds every city stored and the city saved
        ActivityIntro.xmlCitiesLoaded = false;
        // Without the reset, the first start's dialog would still be the latest one and the check
        // below could not tell a new dialog from the old one.
        ShadowDialog.reset();
        launch(ActivityIntro.class, new Intent(app(), ActivityIntro.class));
        launch(MainActivity.class, nextStarted(MainActivity.class));
        // Twenty idle rounds let any posted work finish, so a dialog opened late would still be
        // caught.
        for (int i = 0; i < 20; i++) idle();
        assertEquals("neither the import's progress nor the city dialog", null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void cityDialogSavesTheCityAndAFavouriteOfAnotherCountrySwitchesCountry() {
        // Both countries' cities are stored, because the dialog lists country 4 and the favourite
        // picked later belongs to country 5.
        app().getDSObj().saveCities(app().getDSObj().addCities(5));
        app().getDSObj().saveCities(app().getDSObj().addCities(4));
        // Marks the cities as loaded, so no import runs and no progress dialog comes up.
        ActivityIntro.xmlCitiesLoaded = true;
        settle(4, 1001, 10);
        MainActivity main = launch(MainActivity.class, new Intent(app(), MainActivity.class));

        main.findViewById(R.id.btnLoc).performClick();
        Dialog dialog = cityDialog();
        // The region is changed twice before the final city, so each city pick has to come from
        // the list of the region that is currently selected.
        select(dialog.findViewById(R.id.spinRegion), "Tirol");
        select(dialog.findViewById(R.id.spinCity), "Innsbruck");
        select(dialog.findViewById(R.id.spinRegion), "Steiermark");
        select(dialog.findViewById(R.id.spinCity), "Graz");
        select(dialog.findViewById(R.id.spinDistance), "20");
        dialog.findViewById(R.id.btnSettingsSave).performClick();
        assertEquals(1011, (int) app().getMySettings(4).cityID);
        assertEquals(20, app().getMySettings(4).distance);
        // The location line joins the saved city and distance as "Graz + 20km".
        assertEquals("Graz + 20km", ((TextView) main.findViewById(R.id.txtLoc)).getText().toString());

        // City 2007 belongs to country 5, as the settings check below shows. As a favourite it
        // makes the favourites row visible.
        app().getDSObj().addCityFavorite(2007);
        ShadowDialog.reset();
        main.findViewById(R.id.btnLoc).performClick();
        Dialog again = cityDialog();
        Spinner favourites = again.findViewById(R.id.spinFavCities);
        assertEquals(View.VISIBLE, again.findViewById(R.id.layFavorites).getVisibility());
        select(favourites, "DE - Berlin");
        // Saving a favourite from another country ends the process with exit status 2. Before that
        // it has switched the language ID to 5 and saved city 2007 for that country, and a restart
        // alarm must be scheduled.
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
        // started as the launcher starts it, in a new task
        MainActivity main = launch(MainActivity.class, new Intent(app(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        Spinner countries = main.findViewById(R.id.spinLang);
        // Country 5 is shown as "DE" in the toolbar spinner.
        assertEquals("DE", countries.getSelectedItem());
        // A down event is dispatched before the selection, so the change comes as it would after a
        // real touch.
        countries.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(2, exitStatusOf(() -> {
            // Position 2 stands for country 6; choosing it exits with status 2.
            countries.setSelection(2);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }));
        assertEquals(6, app().getLanguageID());
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        // The restart's pending intent must carry FLAG_IMMUTABLE alone, so the start intent's
        // FLAG_ACTIVITY_NEW_TASK is not passed on to it.
        assertEquals("the restart's own flags, not the start intent's", android.app.PendingIntent.FLAG_IMMUTABLE,
                shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getFlags());
    }

    @Test
    public void homeShowsItsStripsAndRecentlyViewed() {
        app().getDSObj().saveCities(app().getDSObj().addCities(5));
        ActivityIntro.xmlCitiesLoaded = true;
        settle(5, 2007, 10);
        // One recently viewed cinema and one recently viewed movie are stored before the launch,
        // so the recently viewed rows have content.
        app().getDSObj().addLatestCinema(11, "Zoo Palast", "Berlin", false);
        app().getDSObj().addLatestMovie(2, "Sternenfall", "Starfall", 2026);
        MainActivity main = launch(MainActivity.class, new Intent(app(), MainActivity.class));

        // All three strips fill asynchronously, so the test waits until each has at least one
        // child.
        waitFor("the home strips", () -> ((LinearLayout) main.findViewById(R.id.listTopMovies)).getChildCount() > 0
                && ((LinearLayout) main.findViewById(R.id.listLatestVideos)).getChildCount() > 0
                && ((LinearLayout) main.findViewById(R.id.listLatestVideoReviews)).getChildCount() > 0);
        // a movie starts today, so the week's new movies show on any day, Thursday too
        com.daimajia.slider.library.SliderLayout slider = main.findViewById(R.id.slider);
        // While the slider has no slides, getCurrentSlider throws ArithmeticException; the wait
        // counts that as "not ready yet".
        waitFor("the new movies", () -> {
            try {
                return slider.getCurrentSlider() != null;
            } catch (ArithmeticException noSlides) {
                return false;
            }
        });
        assertEquals("Berlin + 10km", ((TextView) main.findViewById(R.id.txtLoc)).getText().toString());
        LinearLayout cinemas = main.findViewById(R.id.listLastCinemas);
        // Exactly one row is expected, the single cinema stored above.
        assertEquals(1, cinemas.getChildCount());
        assertEquals("Zoo Palast", ((TextView) cinemas.getChildAt(0).findViewById(R.id.txtCinema)).getText().toString());
        assertTrue(((LinearLayout) main.findViewById(R.id.bannerMovie)).getChildCount() > 0);
    }

    /**
     * Fails on the first ERROR entry under the tag "log_tag" whose message starts with prefix;
     * warnings and other tags are ignored.
     */
    private static void noErrorLogged(String prefix) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("log_tag"))
            if (item.type == Log.ERROR && item.msg.startsWith(prefix)) throw new AssertionError(item.msg);
    }

    @Test
    public void everyLeftDrawerItemOpensItsSection() {
        MainActivity main = home();
        Menu menu = MainActivity.leftNavigationView.getMenu();
        // Each pair is a menu item and the active_fragment index it must set. The index also
        // selects the fragment container in FRAGMENT_IDS; for example cinema_fav gives 4, which is
        // fragFavCinemas. menuHome comes last, so the loop ends back on home.
        int[][] fragments = {{R.id.cinema_list, 1}, {R.id.cinema_air_list, 1}, {R.id.cinema_gps, 1}, {R.id.cinema_map, 1},
                {R.id.movies_list, 2}, {R.id.cinema_fav, 4}, {R.id.movies_fav, 2}, {R.id.movies_new, 2}, {R.id.menu_grades, 2},
                {R.id.movies_reviews, 3}, {R.id.menu_reminders, 2}, {R.id.menuHome, 0}};
        for (int[] item : fragments) {
            menu.performIdentifierAction(item[0], 0);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // The menu item's resource entry name is the failure message, so a failure names the
            // drawer item.
            assertEquals(main.getResources().getResourceEntryName(item[0]), item[1], MainActivity.active_fragment);
            assertTrue(main.getSupportFragmentManager().findFragmentById(FRAGMENT_IDS[item[1]]).isVisible());
        }
        // These items start another activity instead of showing a fragment; each is paired with
        // the activity class it must start.
        Object[][] screens = {{R.id.movies_top, ActivityTopCharts.class}, {R.id.menu_contact, ActivityContact.class},
                {R.id.menu_settings, ActivitySettings.class}, {R.id.movies_video, ActivityLastVideos.class},
                {R.id.movies_video_reviews, ActivityLastVideoReviews.class}, {R.id.menu_old, ActivityOld.class},
                {R.id.menubuy, ActivitySubscription.class}};
        for (Object[] item : screens) {
            menu.performIdentifierAction((Integer) item[0], 0);
            // getNextStartedActivity takes the intent off the queue, so each item is checked
            // against its own start.
            assertEquals(((Class<?>) item[1]).getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // A drawer item that hits an error in openMenuItem may only log it, so the log is checked
        // as well.
        noErrorLogged("openMenuItem");
    }

    /**
     * The order matches the active_fragment indices: 0 home, 1 cinemas, 2 movies, 3 reviews, 4
     * favourite cinemas.
     */
    private static final int[] FRAGMENT_IDS = {R.id.fragHome, R.id.fragCinemas, R.id.fragMovies, R.id.fragReviews, R.id.fragFavCinemas};

    @Test
    public void rightDrawerHoldsTheFiltersOfTheShownListAndTheButtonRemovesThem() {
        MainActivity main = home();
        Menu menu = MainActivity.leftNavigationView.getMenu();
        menu.performIdentifierAction(R.id.cinema_list, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View filters = main.findViewById(R.id.nav_right_view);
        // The cinema list has no time filter, so that block is hidden.
        assertEquals(View.GONE, filters.findViewById(R.id.layoutTime).getVisibility());
        // the distance bar's right end is the table's last step
        SeekBar distance = filters.findViewById(R.id.seekBarDistance);
        assertEquals(View.VISIBLE, distance.getVisibility());
        distance.setProgress(distance.getMax());
        // setProgress does not call onStopTrackingTouch, so the listener is called by hand. The
        // bar's highest step stores 80 km.
        shadowOf(distance).getOnSeekBarChangeListener().onStopTrackingTouch(distance);
        assertEquals(80, app().getMySettings(5).distance);

        // With "only new" turned on, a filter is active, so the remove button must show.
        app().getDSObj().setMyOnlyNew(5, true);
        menu.performIdentifierAction(R.id.movies_list, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, filters.findViewById(R.id.layoutTime).getVisibility());
        assertEquals(View.VISIBLE, filters.findViewById(R.id.spinnerGenres).getVisibility());
        View remove = main.findViewById(R.id.btnRemoveFilter);
        assertEquals(View.VISIBLE, remove.getVisibility());
        remove.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // One click clears onlyNew and hides the button again.
        assertFalse(app().getMySettings(5).onlyNew);
        assertEquals(View.GONE, remove.getVisibility());

        // the graded movies hide the cinema type, which the cinema list shows again
        menu.performIdentifierAction(R.id.menu_grades, 0);
        menu.performIdentifierAction(R.id.cinema_list, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, filters.findViewById(R.id.spinnerCinemasType).getVisibility());
    }

    @Test
    public void toolbarSearchOpensTheMovieAndCinemaSearch() {
        MainActivity main = home();
        shadowOf(main).clickMenuItem(R.id.detailSearch);
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivitySearch.class.getName(), search.getComponent().getClassName());
        // The search screen is started from the intent the toolbar produced, not from a new one.
        ActivitySearch screen = launch(ActivitySearch.class, search);
        FragSearchTab tabs = (FragSearchTab) screen.getSupportFragmentManager().findFragmentById(R.id.fragSearch);
        // The search has two tabs, and the movie tab's fragment is found under the tag
        // "idSearchM".
        assertEquals(2, tabs.mTabHost.getTabWidget().getTabCount());
        assertNotNull(tabs.getChildFragmentManager().findFragmentByTag("idSearchM"));
    }
}
