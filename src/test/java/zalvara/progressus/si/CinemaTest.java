/*
 * Checks the cinema features from the user's side under Robolectric. Each test opens the home
 * screen through AppTestBase.home(). It then works drawer items, lists, switches, dialogs and
 * screens, and compares what they show or send with the data served by the server that AppTestBase
 * starts. Loading runs in background tasks, so the checks poll with waitFor, and the helpers read
 * the names that a ListView's adapter renders. Map calls go to RecordedMap, a dynamic proxy that
 * keeps the markers, the map types and the info-window listener, so a test can inspect them and
 * fire the listener.
 */
package zalvara.progressus.si;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.Menu;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zze;
import com.google.android.gms.internal.maps.zzt;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.zzab;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CinemaTest extends AppTestBase {

    @Before
    public void freshProcess() {
        // active_fragment is static and lives on from one test to the next in the same JVM, so it
        // is reset before each test.
        MainActivity.active_fragment = 0;
    }

    /** The cinema names a list shows, once it shows some. */
    static List<String> cinemaIds(View root, int listId, int atLeast) {
        // waitFor fails the test if the adapter doesn't reach atLeast rows in time. The names come
        // back in adapter order.
        ListView list = root.findViewById(listId);
        waitFor("the cinemas", () -> list.getAdapter() != null && list.getAdapter().getCount() >= atLeast);
        return names(list, R.id.cinemaName);
    }

    static List<String> names(ListView list, int textId) {
        List<String> names = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++)
            names.add(((TextView) a.getView(i, null, list).findViewById(textId)).getText().toString());
        return names;
    }

    private static View cinemaList(MainActivity main, int menuItem) {
        // Selects the drawer item the way a tap would. idle then runs the main-looper work this
        // queued, before the fragment's view is looked up.
        MainActivity.leftNavigationView.getMenu().performIdentifierAction(menuItem, 0);
        idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.fragCinemas).getView();
    }

    @Test
    public void cinemasOfTheCityAndOpenAirWithTheirSwitches() {
        MainActivity main = home();
        View list = cinemaList(main, R.id.cinema_list);
        // These are all five cinemas of the chosen city, in the order the list shows them.
        assertEquals(List.of("Kino International", "Freiluftkino Friedrichshain", "Filmtheater am Friedrichshain", "Freiluftkino Kreuzberg", "Zoo Palast"), cinemaIds(list, R.id.listGuide, 5));

        list = cinemaList(main, R.id.cinema_air_list);
        // the list is emptied (no adapter) while the open-air cinemas load
        waitFor("open-air only", () -> cinemaIdsNow(main).size() == 2);
        assertEquals(List.of("Freiluftkino Friedrichshain", "Freiluftkino Kreuzberg"), cinemaIdsNow(main));
        View free = list.findViewById(R.id.qFree);
        // qFree is a switch: the first tap limits the list to free open-air cinemas.
        tap(free);
        waitFor("free open-air cinemas", () -> cinemaIdsNow(main).equals(List.of("Freiluftkino Kreuzberg")));
        // This second tap turns the free filter off again, so the last wait sees only the
        // in-season filter of qActive.
        tap(free);
        tap(list.findViewById(R.id.qActive));
        waitFor("open-air cinemas in season", () -> cinemaIdsNow(main).equals(List.of("Freiluftkino Friedrichshain")));
    }

    static List<String> cinemaIdsNow(MainActivity main) {
        // Doesn't wait and looks the fragment up again on each call, so it can be polled inside
        // waitFor and may return an empty list.
        return names(main.getSupportFragmentManager().findFragmentById(R.id.fragCinemas).getView().findViewById(R.id.listGuide), R.id.cinemaName);
    }

    @Test
    public void cinemasNearTheGpsPosition() {
        // Grants the location permission and turns on the GPS provider of the shadow
        // LocationManager before the screen opens.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivity main = home();
        cinemaList(main, R.id.cinema_gps);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.5130);
        here.setLongitude(13.3900);
        here.setTime(System.currentTimeMillis());
        // the GPS keeps sending fixes until the list has taken one
        waitFor("the cinemas near the position", () -> {
            shadowOf(lm).simulateLocation(here);
            return cinemaIdsNow(main).size() == 5;
        });
        assertEquals("Kino International", cinemaIdsNow(main).get(0));
    }

    /**
     * Does the part Google Play services would: a GoogleMap whose delegate records what the app asks of it,
     * markers included, and keeps the map type it was given.
     */
    static final class RecordedMap implements InvocationHandler {
        /**
         * Holds the options of each addMarker call, in call order.
         */
        final List<MarkerOptions> markers = new ArrayList<>();
        /**
         * Holds the proxy returned for each marker, at the same index as its options, so a title's
         * index finds its marker.
         */
        final List<zzt> markerDelegates = new ArrayList<>();
        final List<Integer> types = new ArrayList<>();
        /**
         * The listener that the app passed to setOnInfoWindowClickListener, kept so the test can
         * call it.
         */
        zzab infoWindowClick;

        /**
         * Every proxy made here shares one handler, so calls on the map, on its markers and on the
         * factories all reach invoke.
         */
        static <T> T of(Class<T> type, InvocationHandler handler) {
            return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler));
        }

        GoogleMap map() {
            // The app's calls on this GoogleMap go to the delegate proxy, which invoke answers by
            // method name.
            return new GoogleMap(of(IGoogleMapDelegate.class, this));
        }

        @Override
        public Object invoke(Object proxy, Method m, Object[] a) {
            switch (m.getName()) {
                case "addMarker":
                    markers.add((MarkerOptions) a[0]);
                    markerDelegates.add(of(zzt.class, this));
                    // Each marker gets a new proxy of its own, so markers stay told apart by
                    // identity.
                    return markerDelegates.get(markerDelegates.size() - 1);
                case "clear":
                    markers.clear();
                    markerDelegates.clear();
                    return null;
                case "setMapType":
                    types.add((Integer) a[0]);
                    return null;
                case "getMapType":
                    // Reports the last type that was set, or MAP_TYPE_NORMAL if none was.
                    return types.isEmpty() ? GoogleMap.MAP_TYPE_NORMAL : types.get(types.size() - 1);
                case "setOnInfoWindowClickListener":
                    infoWindowClick = (zzab) a[0];
                    return null;
                case "zzj": // a marker's hash code and equality
                    // With no arguments the call asks for a hash, answered by identity. With one
                    // argument it compares for identity.
                    return a == null ? System.identityHashCode(proxy) : (Object) (proxy == a[0]);
            }
            // Any other call succeeds with a default: the wrapped arguments, false, 0 or null,
            // according to the return type.
            if (m.getReturnType() == IObjectWrapper.class) return ObjectWrapper.wrap(a);
            return m.getReturnType() == boolean.class ? (Object) false : m.getReturnType() == int.class ? (Object) 0 : null;
        }
    }

    @Test
    public void cinemaMapShowsTheCinemasOpensOneAndKeepsItsType() throws Exception {
        RecordedMap factories = new RecordedMap();
        // Registers proxies with both factories through zza, so the camera updates and marker
        // icons the app asks for have a delegate to answer.
        CameraUpdateFactory.zza(RecordedMap.of(ICameraUpdateFactoryDelegate.class, factories));
        BitmapDescriptorFactory.zza(RecordedMap.of(zze.class, factories));
        MainActivity main = home();
        View list = cinemaList(main, R.id.cinema_map);
        assertEquals(View.VISIBLE, list.findViewById(R.id.mapView).getVisibility());
        FragCinemasList fragment = (FragCinemasList) main.getSupportFragmentManager().findFragmentById(R.id.fragCinemas);
        RecordedMap first = new RecordedMap();
        // Hands the recorded map to the fragment directly, as the map view would once its map is
        // ready.
        fragment.onMapReady(first.map());
        waitFor("the cinema markers", () -> first.markers.size() == 5);
        List<String> titles = new ArrayList<>();
        for (MarkerOptions marker : first.markers) titles.add(marker.getTitle());
        assertEquals(List.of("Kino International", "Freiluftkino Friedrichshain", "Filmtheater am Friedrichshain", "Freiluftkino Kreuzberg", "Zoo Palast"), titles);

        // Calls the kept listener with the marker delegate of that title, as a tap on its info
        // window. The app is expected to open ActivityCinema for cinema 12.
        first.infoWindowClick.zze(first.markerDelegates.get(titles.indexOf("Kino International")));
        nextStarted(ActivityCinema.class);
        assertEquals(12, ActivityIntro.actCinemaID);

        tap(main.findViewById(R.id.btnMap));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Finds the dialog item by its label rather than by its position.
        int satellite = List.of(shadowOf(dialog).getItems()).indexOf("Satellite");
        shadowOf(dialog).clickOnItem(satellite);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, (int) first.types.get(first.types.size() - 1));

        // A second map, as after the map is created again. The fragment must apply the kept
        // satellite type as its only setMapType call and draw the markers again.
        RecordedMap again = new RecordedMap();
        fragment.onMapReady(again.map());
        assertEquals(List.of(GoogleMap.MAP_TYPE_SATELLITE), again.types);
        waitFor("the markers again", () -> again.markers.size() == 5);
    }

    @Test
    public void favouriteCinemasAreAddedAndRemovedWithinTheLimit() {
        MainActivity main = home();
        // actCinemaID is static, and ActivityCinema takes the cinema from it: the intent below
        // carries no extras.
        ActivityIntro.actCinemaID = 12;
        ActivityCinema cinema = launch(ActivityCinema.class, new Intent(main, ActivityCinema.class));
        View button = cinema.findViewById(R.id.btnCinemaFavorites);
        // The same button toggles: this first click adds cinema 12 and shows the
        // cinema_favorite_add toast.
        button.performClick();
        assertTrue(app().getDSObj().isCinemaInFavorite(null, 12));
        assertEquals(cinema.getString(R.string.cinema_favorite_add), ShadowToast.getTextOfLatestToast());

        // The favourites list lives in its own fragment, hence the separate lookup.
        View favourites = cinemaListOf(main, R.id.cinema_fav, R.id.fragFavCinemas);
        assertEquals(List.of("Kino International"), cinemaIds(favourites, R.id.listGuide, 1));

        button.performClick();
        assertTrue(!app().getDSObj().isCinemaInFavorite(null, 12));
        // Adds ids from 100 upward until the count reaches getMaxCinemaFollow, with 1000 as a
        // bound. Adding cinema 12 must then be refused with the limit toast.
        for (int id = 100; id < 1000 && app().getDSObj().getFavoritesCount() < app().getMaxCinemaFollow(); id++) app().getDSObj().addCinemaFavorite(id);
        button.performClick();
        assertTrue(!app().getDSObj().isCinemaInFavorite(null, 12));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(cinema.getString(R.string.cinema_favorite_limit)));
    }

    private static View cinemaListOf(MainActivity main, int menuItem, int fragment) {
        MainActivity.leftNavigationView.getMenu().performIdentifierAction(menuItem, 0);
        idle();
        return main.getSupportFragmentManager().findFragmentById(fragment).getView();
    }

    @Test
    public void searchCinemasByNamePagedWithAndWithoutTheDistanceFilter() throws Exception {
        home();
        ActivitySearch search = launch(ActivitySearch.class, new Intent(app(), ActivitySearch.class));
        FragSearchTab tabs = (FragSearchTab) search.getSupportFragmentManager().findFragmentById(R.id.fragSearch);
        // Switches to the cinema tab by its tag. idle lets the tab's fragment attach before its
        // view is read.
        tabs.mTabHost.setCurrentTabByTag("idSearchK");
        idle();
        View page = tabs.getChildFragmentManager().findFragmentByTag("idSearchK").getView();
        ((TextView) page.findViewById(R.id.mySearch)).setText("kino");
        page.findViewById(R.id.searchCinema).performClick();
        ListView results = page.findViewById(R.id.listView);
        // Three matches with the distance filter on. The checkbox tap below turns the filter off
        // and the results come in pages: 10 rows, then 13 after the next page.
        waitFor("the cinemas near Berlin", () -> results.getAdapter() != null && results.getAdapter().getCount() == 3);

        tap(page.findViewById(R.id.cbFilterLoc));
        waitFor("the first page", () -> results.getAdapter().getCount() == 10);
        // scrolling to the end of the first page brings the next one
        waitFor("the second page", () -> {
            // Selects the last row on each poll, since reaching the end of the list asks for the
            // next page.
            results.setSelection(results.getAdapter().getCount() - 1);
            return results.getAdapter().getCount() == 13;
        });
        assertTrue(names(results, R.id.cinemaName).contains("Kino Kiste"));

        // a search the server does not answer offers retry and close, not an empty result
        ActivityIntro.sUrlPrefix = serverDown();
        page.findViewById(R.id.searchCinema).performClick();
        waitFor("the error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(search.getString(R.string.empty_or_no_internet),
                ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
        // noSearchResult stays hidden: a failed search shows the error dialog, not an empty
        // result.
        assertEquals(View.GONE, page.findViewById(R.id.noSearchResult).getVisibility());
    }

    private static ActivityCinema cinemaScreen(int cinemaID) {
        ActivityIntro.actCinemaID = cinemaID;
        ActivityCinema cinema = launch(ActivityCinema.class, new Intent(app(), ActivityCinema.class));
        // Returns only once the selected day's list has rows.
        waitFor("the program", () -> shown(cinema).size() > 0);
        return cinema;
    }

    /** The movies of the day whose tab is selected. */
    static List<String> shown(ActivityCinema cinema) {
        androidx.viewpager.widget.ViewPager pager = cinema.findViewById(R.id.listPager);
        // An empty list while the pager has no pages yet, so this can be polled.
        if (pager.getAdapter() == null || pager.getAdapter().getCount() == 0) return new ArrayList<>();
        // Takes the page view at the current position from the adapter, then reads its list.
        return names(((ListViewAdapter) pager.getAdapter()).getView(pager.getCurrentItem()).findViewById(R.id.listGuide), R.id.movieName);
    }

    @Test
    public void cinemaScreenShowsEachDaysProgramFiltersSearchesSwitchesAndShares() throws Exception {
        home();
        ActivityCinema cinema = cinemaScreen(11);
        android.widget.TabHost days = cinema.findViewById(R.id.tabDates);
        // One tab for all days plus one for each of seven program days, so tab 7 is the last day.
        assertEquals("all days and the seven days of the program", 8, days.getTabWidget().getTabCount());
        assertEquals("no favourite movies, no switch for them", View.GONE, cinema.findViewById(R.id.qMovies).getVisibility());
        assertTrue(shown(cinema).contains("Sternenfall"));
        // The wait covers the pager's current item following the tab as well as the list for that
        // day.
        days.setCurrentTab(7);
        waitFor("the last day", () -> ((androidx.viewpager.widget.ViewPager) cinema.findViewById(R.id.listPager)).getCurrentItem() == 7
                && shown(cinema).contains("Sternenfall"));

        // the search within the cinema
        androidx.appcompat.widget.SearchView search = (androidx.appcompat.widget.SearchView) ((androidx.appcompat.widget.Toolbar) cinema.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).getActionView();
        // Passing true submits the query, so the list is filtered by name at once.
        search.setQuery("kleine", true);
        waitFor("the search result", () -> shown(cinema).equals(List.of("Kleine Wunder")));

        // a filter from the drawer: only 3D
        android.widget.Spinner version = cinema.findViewById(R.id.spinnerType);
        version.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        version.setSelection(2);
        waitFor("3D only", () -> shown(cinema).equals(List.of("Sternenfall")));
        // The spinner position is stored as moviesType in the settings of country 5, the country
        // home() chose.
        assertEquals(2, app().getMySettings(5).moviesType);
        assertEquals(View.VISIBLE, cinema.findViewById(R.id.btnRemoveFilter).getVisibility());

        // switching to another favourite cinema, and sharing
        app().getDSObj().addCinemaFavorite(12);
        // Resets the movie type, so the second screen opens without the 3D filter.
        app().getDSObj().setMyMovieType(5, 0);
        ActivityCinema other = cinemaScreen(11);
        shadowOf(other).clickMenuItem(R.id.menu_fav_cinema_list);
        waitFor("the favourites", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        android.app.AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        // Position 0 of the favourites dialog is expected to be cinema 12, the only favourite
        // added.
        choose.getListView().performItemClick(null, 0, 0);
        waitFor("the other cinema", () -> ActivityIntro.actCinemaID == 12 && shown(other).contains("Die Nacht von Lissabon"));
        // all days, then one page and one tab for each of its own days
        int otherDays = 1 + app().getCinemaData(12).getJSONArray("dates").length();
        assertEquals(otherDays, ((android.widget.TabHost) other.findViewById(R.id.tabDates)).getTabWidget().getTabCount());
        assertEquals(otherDays, ((androidx.viewpager.widget.ViewPager) other.findViewById(R.id.listPager)).getAdapter().getCount());

        android.content.pm.PackageInfo whatsApp = new android.content.pm.PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // Installs a package under that name, so the share item can target it. The menu item is
        // expected to start an ACTION_SEND intent for that package.
        shadowOf(app().getPackageManager()).installPackage(whatsApp);
        shadowOf(other).clickMenuItem(R.id.cinemaWhatApp);
        Intent share = shadowOf(other).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp", share.getPackage());
        // The shared text ends with the whats_app_cinema string after a newline.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n" + other.getString(R.string.whats_app_cinema)));
    }

    @Test
    public void cinemaInfoShowsAddressContactAndPrices() {
        home();
        ActivityCinema cinema = cinemaScreen(12);
        shadowOf(cinema).clickMenuItem(R.id.cinemaInfo);
        // Robolectric only records started activities, so the recorded intent is opened with
        // launch to inspect the info screen.
        Intent info = shadowOf(cinema).getNextStartedActivity();
        ActivityCinemaInfo screen = launch(ActivityCinemaInfo.class, info);
        assertTrue(((TextView) screen.findViewById(R.id.lblAddress)).getText().toString().contains("Karl-Marx-Allee 33"));
        assertTrue(((TextView) screen.findViewById(R.id.lblPhone)).getText().toString().contains("+49 30 1234012"));
        assertTrue(((TextView) screen.findViewById(R.id.lblPrice)).getText().toString().contains("11,50"));
    }

    @Test
    public void errorReportsReachTheServerAndAnEmptyDescriptionIsRefused() {
        home();
        Intent report = new Intent(app(), ActivityError.class).putExtra("cinemaID", 12);
        ActivityError screen = launch(ActivityError.class, report);
        android.widget.Spinner type = screen.findViewById(R.id.spinnerError);
        // Error type 1 with an empty description is refused with the feed_error2_subject toast,
        // and nothing is sent.
        type.setSelection(1);
        screen.findViewById(R.id.submitMail).performClick();
        assertEquals(screen.getString(R.string.feed_error2_subject), ShadowToast.getTextOfLatestToast());

        ((TextView) screen.findViewById(R.id.submitEMail)).setText("leser@example.org");
        ((TextView) screen.findViewById(R.id.submitSubject)).setText("Falsche Zeiten am Montag");
        screen.findViewById(R.id.submitMail).performClick();
        // The server records the parameters of each reportError call, and the last one is checked.
        waitFor("the report", () -> !server.received("reportError").isEmpty());
        java.util.Map<String, String> sent = server.received("reportError").get(server.received("reportError").size() - 1);
        // Spinner position 1 is expected to reach the server as error type "5".
        assertEquals("5", sent.get("errorType"));
        assertEquals("12", sent.get("cinemaID"));
        assertEquals("Falsche Zeiten am Montag", sent.get("error"));
        // The email is appended to the extra field after a "<br>".
        assertTrue(sent.get("extra").endsWith("<br>email:leser@example.org"));
    }

    /**
     * The delta of 1.0 allows for the clock ticking over a second between the two reads.
     */
    @Test
    public void aCinemasDataAgesOnTheClock() {
        // the cached cinema data's 900 s are counted on the clock in whole seconds, not on the seconds field of the time
        assertEquals(System.currentTimeMillis() / 1000.0, Utils.getTimeInSeconds(), 1.0);
    }
}
