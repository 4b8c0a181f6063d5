/*
 * Robolectric tests that drive several app screens and widgets and check what they end up showing
 * or sending: the TV guide's paging and filters, the streaming list by month, the settings, the
 * contact form, the subscription screen, the old-app hand-over, both home-screen widgets and the
 * grade upload. Most tests open a screen, act on its views, then poll with waitFor until list
 * adapters, views, toasts, started intents or requests recorded by server reach the expected
 * state. Adapter rows are read through the stations and titles helpers, which skip rows that are
 * not Movie objects.
 */
package zalvara.progressus.si;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TabHost;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OtherTest extends AppTestBase {

    /**
     * Both fields are static, so they outlive a single test; resetting them keeps a value set by
     * one test (streamingListByMonthAndProvider sets the auto-load flag to true) from steering the
     * start of the next.
     */
    @Before
    public void freshProcess() {
        MainActivity.active_fragment = 0;
        ActivityIntro.bAutoLoadFragmentOnStart = false;
    }

    /** The tags of the station pictures of the loaded rows. */
    static List<String> stations(AbsListView list) {
        List<String> out = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        // A null adapter gives an empty list, so waitFor conditions can poll this before the guide
        // is filled.
        for (int i = 0; a != null && i < a.getCount(); i++) {
            Object item = a.getItem(i);
            // Rows that are not Movie objects, or movies without a station, are skipped;
            // duplicates are kept, so the size counts loaded airings, not distinct stations.
            if (item instanceof Movie && ((Movie) item).station != null) out.add(((Movie) item).station.image);
        }
        return out;
    }

    @Test
    public void tvGuidePagedWithOwnStationsAndPastAirings() {
        MainActivity main = home();
        main.findViewById(R.id.btnHomeTv).performClick();
        idle();
        View tv = main.getSupportFragmentManager().findFragmentById(R.id.fragMoviesTV).getView();
        AbsListView list = tv.findViewById(R.id.listGuide);
        // Waits for the first airings before switching tabs, so the tab change below acts on a
        // filled guide.
        waitFor("today's airings", () -> stations(list).size() > 0);
        TabHost days = tv.findViewById(R.id.tabDates);
        // Tab 0 holds all days; its first page has exactly 20 rows.
        days.setCurrentTab(0);
        waitFor("the first page of all days", () -> stations(list).size() == 20);
        waitFor("the next page", () -> {
            // Selecting the last row on every poll scrolls to the end, which loads the next page;
            // two pages of 20 give 40.
            list.setSelection(list.getAdapter().getCount() - 1);
            return stations(list).size() == 40;
        });

        // without a watched movie the guide still pages on past the shortened first page
        int watched = ((Movie) list.getAdapter().getItem(0)).movieID;
        // Marks the first row's movie as watched in the data store, so the watched filter toggled
        // next has something to hide.
        app().getDSObj().AddWatchedMovie(watched);
        tap(tv.findViewById(R.id.qWatched));
        waitFor("more than the first page", () -> {
            list.setSelection(list.getAdapter().getCount() - 1);
            return stations(list).size() > 20;
        });
        // Every row that is a Movie must differ from the watched one; rows of other types pass
        // without a check.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            assertTrue(!(list.getAdapter().getItem(i) instanceof Movie) || ((Movie) list.getAdapter().getItem(i)).movieID != watched);
        // A second tap turns the filter off again, and the guide drops back to a full first page
        // of 20.
        tap(tv.findViewById(R.id.qWatched));
        waitFor("the full first page again", () -> stations(list).size() == 20);

        // past airings: the guide then starts days back
        String threeDaysAgo = java.time.LocalDate.now().minusDays(3).format(java.time.format.DateTimeFormatter.ofPattern("dd.MM.yyyy"));
        tap(tv.findViewById(R.id.qPast));
        waitFor("the past airings", () -> list.getAdapter().getCount() > 0 && list.getAdapter().getItem(0) instanceof Movie
                && threeDaysAgo.equals(((Movie) list.getAdapter().getItem(0)).station.playDate));

        // own stations: the first time, the switch asks which ones; all but the first are unticked
        tap(tv.findViewById(R.id.qNew));
        android.app.AlertDialog pick = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // Clicks rows 1 through 9 of the picker's list; row 0 is left as it is.
        for (int row = 1; row < 10; row++) pick.getListView().performItemClick(null, row, row);
        pick.dismiss();
        java.util.Set<String> mine = new java.util.HashSet<>();
        // getMyStations is a comma-separated list of station IDs; each is mapped to its station
        // picture so it can be compared with stations(list).
        for (String id : app().getDSObj().getMyStations().split(",")) mine.add(app().getDSObj().getStation(Integer.parseInt(id)).image);
        assertTrue(mine.size() < 10);
        // The size check keeps containsAll from passing on an empty guide; every loaded row must
        // come from one of the chosen stations.
        waitFor("only my stations", () -> stations(list).size() > 0 && mine.containsAll(stations(list)));
    }

    @Test
    public void streamingListByMonthAndProvider() {
        // Stored with commit so it is in place before home() starts; together with the auto-load
        // flag it makes the app open the streaming page, which sets active_fragment to 5.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("autoOpenHome", "13").commit();
        ActivityIntro.bAutoLoadFragmentOnStart = true;
        MainActivity main = home();
        waitFor("the streaming page", () -> MainActivity.active_fragment == 5);
        View vod = main.getSupportFragmentManager().findFragmentById(R.id.fragVod).getView();
        AbsListView list = vod.findViewById(R.id.listGuide);
        waitFor("this month's titles", () -> list.getAdapter() != null && titles(list).size() == 3);
        // This month's three titles include Rennfahrer but not Nordlicht.
        assertTrue(titles(list).contains("Nordlicht") == false && titles(list).contains("Rennfahrer"));
        TabHost months = vod.findViewById(R.id.tabDates);
        // The tab after the current one is next month, whose titles include Sternenfall.
        months.setCurrentTab(months.getCurrentTab() + 1);
        waitFor("next month's titles", () -> titles(list).contains("Sternenfall"));
    }

    static List<String> titles(AbsListView list) {
        List<String> out = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        // As in stations, a null adapter gives an empty list and rows that are not Movie objects
        // are skipped.
        for (int i = 0; a != null && i < a.getCount(); i++)
            if (a.getItem(i) instanceof Movie) out.add(((Movie) a.getItem(i)).name);
        return out;
    }

    @Test
    public void settingsAreOfferedAndTakeEffect() {
        ActivitySettings settings = launch(ActivitySettings.class, new Intent(app(), ActivitySettings.class));
        PreferenceFragment prefs = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.fragSettings);
        // The key is passed as the message, so a failure names the missing preference.
        for (String key : new String[]{"appTheme", "autoOpenHome", "autoCloseFilter", "chkLocation", "chkNew", "chkLastViews",
                "chkTop10", "chkNewVideo", "chkNewReviews", "chkTV", "chkNewVod"})
            assertNotNull(key, prefs.findPreference(key));
        ListPreference theme = (ListPreference) prefs.findPreference("appTheme");
        // ListPreference.setValue does not call the change listener, so it is called here
        // directly; the checks below expect both the listener's effects and the stored value.
        theme.getOnPreferenceChangeListener().onPreferenceChange(theme, "1");
        theme.setValue("1");
        // Value "1" is expected to select the gray theme and to show entry 1 of appThemes as the
        // summary.
        assertEquals(R.style.AppThemeGray, Utils.getThemeDrawable(settings));
        assertEquals(settings.getResources().getStringArray(R.array.appThemes)[1], theme.getSummary());

        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(app());
        // Committed synchronously before home() so the new main screen reads false and hides the
        // top-10 list.
        shared.edit().putBoolean("chkTop10", false).commit();
        MainActivity main = home();
        assertEquals(View.GONE, main.findViewById(R.id.listTopMovies).getVisibility());
    }

    @Test
    public void contactFormReachesTheServerAndAnEmptyMailIsRefused() {
        ActivityContact contact = launch(ActivityContact.class, new Intent(app(), ActivityContact.class));
        // With the fields still empty, submitting only shows the feed_error_mail toast.
        contact.findViewById(R.id.submitMail).performClick();
        assertEquals(contact.getString(R.string.feed_error_mail), ShadowToast.getTextOfLatestToast());
        ((TextView) contact.findViewById(R.id.submitEName)).setText("Eva Leser");
        ((TextView) contact.findViewById(R.id.submitEMail)).setText("eva@example.org");
        ((TextView) contact.findViewById(R.id.submitSubject)).setText("Bitte mehr Open-Air-Kinos");
        contact.findViewById(R.id.submitMail).performClick();
        waitFor("the message", () -> !server.received("contactUs").isEmpty());
        // The subject field arrives on the server under the key "note".
        Map<String, String> sent = server.received("contactUs").get(0);
        assertEquals("eva@example.org", sent.get("email"));
        assertEquals("Eva Leser", sent.get("name"));
        assertEquals("Bitte mehr Open-Air-Kinos", sent.get("note"));
        // A cleared subject field marks the end of a successful send.
        waitFor("the thanks", () -> ((TextView) contact.findViewById(R.id.submitSubject)).getText().length() == 0);
    }

    @Test
    public void subscriptionStaysUnpaidWithoutPlayBilling() {
        ActivitySubscription screen = launch(ActivitySubscription.class, new Intent(app(), ActivitySubscription.class));
        // Gives the billing setup twenty idle rounds to finish; with no product details, the
        // manage button stays invisible and nothing counts as bought.
        for (int i = 0; i < 20; i++) idle();
        assertEquals("nothing to buy without product details", View.INVISIBLE, screen.findViewById(R.id.manageSub).getVisibility());
        assertFalse(app().canHideAds());
        assertEquals(null, app().subscriptionPurchased);
    }

    @Test
    public void oldAppHandOverNeedsTheOldApp() {
        ActivityOld old = launch(ActivityOld.class, new Intent(app(), ActivityOld.class));
        // The export is expected to fail with old_error, the toast the screen shows when the old
        // app is not on the device.
        old.findViewById(R.id.submitExport).performClick();
        assertEquals(old.getString(R.string.old_error), ShadowToast.getTextOfLatestToast());
        old.findViewById(R.id.submitGP).performClick();
        // The store button starts an activity whose data URI names the old app's package.
        Intent store = shadowOf(old).getNextStartedActivity();
        assertNotNull(store);
        assertTrue(store.getDataString().contains("zalvara.progressus.old"));
    }

    private static View row(RemoteViewsService.RemoteViewsFactory factory, int position) {
        RemoteViews views = factory.getViewAt(position);
        // Applying the RemoteViews inflates a real view, so findViewById can read the row's text.
        return views.apply(app(), new FrameLayout(app()));
    }

    @Test
    public void favouriteCinemasWidgetFillsItsListAndOpensTheCinema() {
        home();
        app().getDSObj().addCinemaFavorite(11);
        app().getDSObj().addCinemaFavorite(12);
        // The shadow registers a widget ID for the provider; onUpdate is then called by hand.
        int id = shadowOf(AppWidgetManager.getInstance(app())).createWidget(WidgetFavorites.class, R.layout.widget_favorites);
        new WidgetFavorites().onUpdate(app(), AppWidgetManager.getInstance(app()), new int[]{id});
        // arrayPosition stays -1 until the widget's data for this ID is ready.
        waitFor("the widget's cinemas", () -> WidgetFavorites.arrayPosition(app(), id) > -1);
        Intent bind = new Intent(app(), WidgetServiceFav.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(WidgetServiceFav.class).create().get().onGetViewFactory(bind);
        // onCreate is called before getCount, in the order the system uses for a factory.
        factory.onCreate();
        // The two favourites added above, cinemas 11 and 12, give two rows.
        assertEquals(2, factory.getCount());
        assertEquals("Zoo Palast", ((TextView) row(factory, 0).findViewById(R.id.cinemaName)).getText().toString());

        // A click broadcast carrying cinema 11 must start ActivityIntro with that same ID.
        new WidgetFavorites().onReceive(app(), new Intent(WidgetFavorites.CLICK_ACTION).putExtra("cinemaID", 11));
        Intent start = shadowOf(app()).getNextStartedActivity();
        assertEquals(ActivityIntro.class.getName(), start.getComponent().getClassName());
        assertEquals(11, start.getIntExtra("cinemaID", 0));
    }

    @Test
    public void newMoviesWidgetFillsItsListAndOpensTheMovie() {
        home();
        int id = shadowOf(AppWidgetManager.getInstance(app())).createWidget(WidgetNew.class, R.layout.widget_new);
        new WidgetNew().onUpdate(app(), AppWidgetManager.getInstance(app()), new int[]{id});
        waitFor("the widget's movies", () -> WidgetNew.arrayPosition(app(), id) > -1);
        Intent bind = new Intent(app(), WidgetServiceNew.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(WidgetServiceNew.class).create().get().onGetViewFactory(bind);
        factory.onCreate();
        assertTrue(factory.getCount() > 0);
        assertEquals("Sternenfall", ((TextView) row(factory, 0).findViewById(R.id.movieName)).getText().toString());

        new WidgetNew().onReceive(app(), new Intent(WidgetNew.CLICK_ACTION).putExtra("movieID", 8));
        Intent start = shadowOf(app()).getNextStartedActivity();
        assertEquals(8, start.getIntExtra("movieID", 0));
        // The openWidgetMovie extra of 1 marks a start that comes from the widget.
        assertEquals(1, start.getIntExtra("openWidgetMovie", 0));
    }

    @Test
    public void gradesAreUploadedOnceOnResume() throws Exception {
        Movie graded = new Movie(6, "Familienfest", "", "", null, false, false, false);
        // Grade 7.5 for movie 6 is stored locally before the main screen first resumes.
        app().getDSObj().AddMovieGrade(graded, 7.5f, "");
        home();
        waitFor("the grades", () -> server.received("storeGrades").size() == 1);
        // Parameter "g" holds a JSON array; each entry carries the movie ID under "i" and the
        // grade under "g", both as strings.
        JSONArray grades = new JSONArray(server.received("storeGrades").get(0).get("g"));
        assertEquals("6", grades.getJSONObject(0).getString("i"));
        assertEquals("7.5", grades.getJSONObject(0).getString("g"));
        // A second resume with twenty idle rounds must not send the same grade again, so the
        // request count stays at 1.
        home();
        for (int i = 0; i < 20; i++) idle();
        assertEquals(1, server.received("storeGrades").size());
    }
}
