package zalvara.progressus.si;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MovieTest extends AppTestBase {

    @Before
    public void freshProcess() {
        MainActivity.active_fragment = 0;
    }

    /** The texts under textId in every row of a list or grid. */
    static List<String> texts(AbsListView list, int textId) {
        List<String> out = new ArrayList<>();
        ListAdapter a = list == null ? null : list.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            TextView t = a.getView(i, null, list).findViewById(textId);
            if (t != null) out.add(t.getText().toString());
        }
        return out;
    }

    /** The movies of the movie list's selected page, from its list or its grid. */
    static List<String> movieList(MainActivity main) {
        View frag = main.getSupportFragmentManager().findFragmentById(R.id.fragMovies).getView();
        ViewPager pager = frag.findViewById(R.id.listPager);
        if (pager.getAdapter() == null || pager.getAdapter().getCount() == 0) return new ArrayList<>();
        View page = ((ListViewAdapter) pager.getAdapter()).getView(pager.getCurrentItem());
        AbsListView list = page.findViewById(R.id.listGuide), grid = page.findViewById(R.id.listGrid);
        return list.getVisibility() == View.VISIBLE ? texts(list, R.id.movieName) : texts(grid, R.id.txtTitle);
    }

    private static void open(int menuItem) {
        MainActivity.leftNavigationView.getMenu().performIdentifierAction(menuItem, 0);
        idle();
    }

    @Test
    public void movieListsOfTheDrawer() {
        MainActivity main = home();
        open(R.id.movies_list);
        waitFor("today's movies as a grid", () -> movieList(main).contains("Sternenfall") && movieList(main).contains("Familienfest"));
        assertTrue(!movieList(main).contains("Gipfelstürmer"));
        shadowOf(main).clickMenuItem(R.id.viewType);
        waitFor("the same as a list", () -> app().getMoviesListType() == 0 && movieList(main).contains("Sternenfall"));

        app().getDSObj().AddFavoriteMovie(8, false, true);
        open(R.id.movies_fav);
        waitFor("the followed movie", () -> movieList(main).equals(List.of("Der letzte Sommer")));

        open(R.id.movies_new);
        waitFor("the complete list", () -> movieList(main).size() == 14 && movieList(main).contains("Operation Morgenrot"));

        app().getDSObj().addReminder("r1", "Zoo Palast", "Sternenfall", "2030-01-02 20:00", "2030-01-02 19:00", "02.01.2030", 2, 11);
        open(R.id.menu_reminders);
        waitFor("the reminder", () -> movieList(main).equals(List.of("Sternenfall")));

        Movie graded = new Movie(6, "Familienfest", "", "", null, false, false, false);
        app().getDSObj().AddMovieGrade(graded, 7.5f, "");
        open(R.id.menu_grades);
        waitFor("the graded movie", () -> movieList(main).equals(List.of("Familienfest")));
    }

    private static ActivityMovie movieScreen(int movieID) {
        ActivityIntro.actMovie.setParams(movieID, 0, "", "");
        ActivityIntro.actMovie.hasSchedule = false;
        ActivityIntro.actMovie.clearData = true;
        ActivityMovie movie = launch(ActivityMovie.class, new Intent(app(), ActivityMovie.class));
        waitFor("the movie's tabs", () -> movie.movieTabFrag.hasAddedTabs);
        return movie;
    }

    @Test
    public void movieScreenWithItsTabsFollowWatchedGradeCalendarAndGallery() {
        home();
        ActivityMovie movie = movieScreen(2);
        assertEquals("Sternenfall", ((TextView) movie.findViewById(R.id.txtTitle)).getText().toString());
        TabHost tabs = movie.movieTabFrag.mTabHost;
        assertEquals("info, program, reviews, videos", 4, tabs.getTabWidget().getTabCount());

        movie.findViewById(R.id.dropFavorite).performClick();
        assertTrue(app().getDSObj().isMovieInFavorite(2));
        movie.findViewById(R.id.dropWatched).performClick();
        assertTrue(app().getWatched().contains(2));

        movie.findViewById(R.id.layGrade).performClick();
        android.app.Dialog grade = ShadowDialog.getLatestDialog();
        ((android.widget.RatingBar) grade.findViewById(R.id.myBar)).setRating(8);
        ((TextView) grade.findViewById(R.id.txtValue)).setText("Großes Kino");
        grade.findViewById(R.id.btnSettingsSave).performClick();
        assertEquals(8f, app().getDSObj().getMovieGrade(2).grade, 0.01);
        assertEquals("Großes Kino", app().getDSObj().getMovieGrade(2).personalNote);

        movie.findViewById(R.id.imgTop).performClick();
        Intent gallery = shadowOf(movie).getNextStartedActivity();
        assertEquals("m2_1,m2_2,m2_3", gallery.getStringExtra("images"));
        ActivityMovieGallery scenes = launch(ActivityMovieGallery.class, gallery);
        ViewPager pages = (ViewPager) ((ViewGroup) scenes.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(3, pages.getAdapter().getCount());

        tabs.setCurrentTabByTag("idReviews");
        idle();
        ViewGroup reviews = movie.findViewById(R.id.tableReviews);
        waitFor("the reviews", () -> reviews.getChildCount() > 0);
        tabs.setCurrentTabByTag("idVideos");
        idle();
        ViewGroup videos = movie.findViewById(R.id.videosParent);
        waitFor("the videos", () -> videos.getChildCount() > 0);

        // a movie still to come offers its start for the calendar
        ActivityMovie upcoming = movieScreen(11);
        View premiere = upcoming.findViewById(R.id.pCalendar);
        assertTrue("offered in the floating menu", premiere.getVisibility() != View.GONE);
        premiere.performClick();
        Intent calendar = shadowOf(upcoming).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, calendar.getAction());
        assertTrue(calendar.getStringExtra("title").endsWith(" - Operation Morgenrot"));
    }
}
