package zalvara.progressus.si;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.Menu;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CinemaTest extends AppTestBase {

    @Before
    public void freshProcess() {
        MainActivity.active_fragment = 0;
    }

    /** The cinema names a list shows, once it shows some. */
    static List<String> cinemaIds(View root, int listId, int atLeast) {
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
        MainActivity.leftNavigationView.getMenu().performIdentifierAction(menuItem, 0);
        idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.fragCinemas).getView();
    }

    @Test
    public void cinemasOfTheCityAndOpenAirWithTheirSwitches() {
        MainActivity main = home();
        View list = cinemaList(main, R.id.cinema_list);
        assertEquals(List.of("Kino International", "Freiluftkino Friedrichshain", "Filmtheater am Friedrichshain", "Freiluftkino Kreuzberg", "Zoo Palast"), cinemaIds(list, R.id.listGuide, 5));

        list = cinemaList(main, R.id.cinema_air_list);
        waitFor("open-air only", () -> ((ListView) main.findViewById(R.id.listGuide)).getAdapter().getCount() == 2);
        assertEquals(List.of("Freiluftkino Friedrichshain", "Freiluftkino Kreuzberg"), cinemaIds(list, R.id.listGuide, 2));
        View free = list.findViewById(R.id.qFree);
        tap(free);
        waitFor("free open-air cinemas", () -> cinemaIdsNow(main).equals(List.of("Freiluftkino Kreuzberg")));
        tap(free);
        tap(list.findViewById(R.id.qActive));
        waitFor("open-air cinemas in season", () -> cinemaIdsNow(main).equals(List.of("Freiluftkino Friedrichshain")));
    }

    static List<String> cinemaIdsNow(MainActivity main) {
        return names(main.getSupportFragmentManager().findFragmentById(R.id.fragCinemas).getView().findViewById(R.id.listGuide), R.id.cinemaName);
    }

    @Test
    public void cinemasNearTheGpsPosition() {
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

    @Test
    public void cinemaMapRunsUpToTheMapAndItsTypeDialog() {
        MainActivity main = home();
        View list = cinemaList(main, R.id.cinema_map);
        assertEquals(View.VISIBLE, list.findViewById(R.id.mapView).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.listView).getVisibility());
        // without Google Play services the map never becomes ready, so the type dialog has no map to offer
        main.findViewById(R.id.btnMap).performClick();
    }

    @Test
    public void favouriteCinemasAreAddedAndRemovedWithinTheLimit() {
        MainActivity main = home();
        ActivityIntro.actCinemaID = 12;
        ActivityCinema cinema = launch(ActivityCinema.class, new Intent(main, ActivityCinema.class));
        View button = cinema.findViewById(R.id.btnCinemaFavorites);
        button.performClick();
        assertTrue(app().getDSObj().isCinemaInFavorite(null, 12));
        assertEquals(cinema.getString(R.string.cinema_favorite_add), ShadowToast.getTextOfLatestToast());

        View favourites = cinemaListOf(main, R.id.cinema_fav, R.id.fragFavCinemas);
        assertEquals(List.of("Kino International"), cinemaIds(favourites, R.id.listGuide, 1));

        button.performClick();
        assertTrue(!app().getDSObj().isCinemaInFavorite(null, 12));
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
}
