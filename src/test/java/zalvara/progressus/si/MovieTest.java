/*
 * Robolectric tests of the movie features: the drawer's movie lists, the movie screen with its
 * tabs and actions, schedules by day in the movie screen and the short screen, the showing
 * screen's ticket, calendar and reminder, re-arming reminders after a reboot, top charts, paged
 * search and the latest reviews and videos. The static helpers read rows through each adapter's
 * getView, so they see every row whether or not it is laid out. Several helpers are
 * package-visible and return an empty list or -1 while data is missing, so the waits can keep
 * polling them. Screens for a movie take their parameters from the static ActivityIntro.actMovie,
 * which is set before each launch. Failed requests are produced by pointing
 * ActivityIntro.sUrlPrefix at a down server and then back.
 */
package zalvara.progressus.si;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MovieTest extends AppTestBase {

    @Before
    public void freshProcess() {
        // Puts fragment index 0, home, back as the active fragment, since the static value
        // outlives the previous test.
        MainActivity.active_fragment = 0;
    }

    /** The texts under textId in every row of a list or grid. */
    static List<String> texts(AbsListView list, int textId) {
        // A null list or a missing adapter gives an empty list. Rows without a textId view are
        // skipped.
        List<String> out = new ArrayList<>();
        ListAdapter a = list == null ? null : list.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            // Each row is built fresh with a null convertView, independent of the views on screen.
            TextView t = a.getView(i, null, list).findViewById(textId);
            if (t != null) out.add(t.getText().toString());
        }
        return out;
    }

    /** The movies of the movie list's selected page, from its list or its grid. */
    static List<String> movieList(MainActivity main) {
        // The movie fragment's pager holds one page per day. Only the selected page is read.
        View frag = main.getSupportFragmentManager().findFragmentById(R.id.fragMovies).getView();
        ViewPager pager = frag.findViewById(R.id.listPager);
        // An empty list while no pages exist lets waitFor poll during loading.
        if (pager.getAdapter() == null || pager.getAdapter().getCount() == 0) return new ArrayList<>();
        View page = ((ListViewAdapter) pager.getAdapter()).getView(pager.getCurrentItem());
        AbsListView list = page.findViewById(R.id.listGuide), grid = page.findViewById(R.id.listGrid);
        // The page holds both a list and a grid. The visible one decides which view is read, and
        // each uses its own title view (movieName or txtTitle).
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
        // The default view type shows the day as a grid. A movie that is not playing today must be
        // missing.
        waitFor("today's movies as a grid", () -> movieList(main).contains("Sternenfall") && movieList(main).contains("Familienfest"));
        assertTrue(!movieList(main).contains("Gipfelstürmer"));
        // The viewType item switches to the list, stored as list type 0; the same movie must then
        // show in the list.
        shadowOf(main).clickMenuItem(R.id.viewType);
        waitFor("the same as a list", () -> app().getMoviesListType() == 0 && movieList(main).contains("Sternenfall"));

        // Following movie 8 makes it the only entry of the favourite movies, shown as "Der letzte
        // Sommer".
        app().getDSObj().AddFavoriteMovie(8, false, true);
        open(R.id.movies_fav);
        waitFor("the followed movie", () -> movieList(main).equals(List.of("Der letzte Sommer")));

        open(R.id.movies_new);
        // every movie in the program of the country's cinemas, the upcoming ones too, none from elsewhere
        waitFor("the complete list", () -> movieList(main).size() == 13 && movieList(main).contains("Operation Morgenrot"));
        assertFalse(movieList(main).contains("Geister der Nacht"));
        // shown again, the list's day choice still ends with the one complete-list entry
        open(R.id.movies_new);
        // The loading panel must be gone before counting, so the 13 comes from the new load and
        // not from the earlier one.
        View loading = main.getSupportFragmentManager().findFragmentById(R.id.fragMovies).getView().findViewById(R.id.loadingPanel);
        waitFor("the complete list again", () -> loading.getVisibility() == View.GONE && movieList(main).size() == 13);
        android.widget.Adapter days = ((android.widget.Spinner) main.findViewById(R.id.spinnerDate)).getAdapter();
        int complete = 0;
        // Counts the entries whose text is "Komplete liste". Showing the list a second time must
        // not add a second one.
        for (int i = 0; i < days.getCount(); i++) if (days.getItem(i).toString().equals("Komplete liste")) complete++;
        assertEquals(1, complete);

        // A reminder for movie 2 at cinema 11 makes that movie the only entry of the reminders
        // list.
        app().getDSObj().addReminder("r1", "Zoo Palast", "Sternenfall", "2030-01-02 20:00", "2030-01-02 19:00", "02.01.2030", 2, 11);
        open(R.id.menu_reminders);
        waitFor("the reminder", () -> movieList(main).equals(List.of("Sternenfall")));

        // Grade 7.5 is stored for movie 6, so the graded list shows just that movie.
        Movie graded = new Movie(6, "Familienfest", "", "", null, false, false, false);
        app().getDSObj().AddMovieGrade(graded, 7.5f, "");
        open(R.id.menu_grades);
        waitFor("the graded movie", () -> movieList(main).equals(List.of("Familienfest")));
        // the grades' own sort order: by grade, lowest first
        android.widget.Spinner sort = main.findViewById(R.id.spinnerSort);
        sort.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Position 2 of the sort spinner is sort_rate_up, but it is stored as the value 3, so
        // spinner position and stored sort value differ by one.
        sort.setSelection(2);
        idle();
        assertEquals(main.getString(R.string.sort_rate_up), sort.getSelectedItem().toString());
        assertEquals(3, app().getMySettings(5).moviesSortGrade);
    }

    /**
     * The activity is launched with a plain intent, so the movie ID and flags are set on the
     * static ActivityIntro.actMovie first. The returned screen has already added its tabs.
     */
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
        // The movie screen shows four tabs: info, program, reviews and videos.
        assertEquals("info, program, reviews, videos", 4, tabs.getTabWidget().getTabCount());
        assertTrue(((TextView) movie.findViewById(R.id.txtImdb)).getText().toString().contains("8.1"));
        assertTrue(((TextView) movie.findViewById(R.id.txtCast)).getText().toString().contains("Ada Moreno"));
        assertTrue(((TextView) movie.findViewById(R.id.txtNominations)).getText().toString().contains("Saturn Award"));

        // Following the movie and marking it watched each store the movie ID; the two stores are
        // checked separately.
        movie.findViewById(R.id.dropFavorite).performClick();
        assertTrue(app().getDSObj().isMovieInFavorite(2));
        movie.findViewById(R.id.dropWatched).performClick();
        assertTrue(app().getWatched().contains(2));

        movie.findViewById(R.id.layGrade).performClick();
        // The grade dialog is the latest dialog; the rating bar's value and the note are saved
        // together by btnSettingsSave.
        android.app.Dialog grade = ShadowDialog.getLatestDialog();
        ((android.widget.RatingBar) grade.findViewById(R.id.myBar)).setRating(8);
        ((TextView) grade.findViewById(R.id.txtValue)).setText("Großes Kino");
        grade.findViewById(R.id.btnSettingsSave).performClick();
        assertEquals(8f, app().getDSObj().getMovieGrade(2).grade, 0.01);
        assertEquals("Großes Kino", app().getDSObj().getMovieGrade(2).personalNote);

        tabs.setCurrentTabByTag("idReviews");
        idle();
        ViewGroup reviews = movie.findViewById(R.id.tableReviews);
        waitFor("the reviews", () -> reviews.getChildCount() > 0);
        // an English review's link that no installed app can open is not started
        ViewGroup english = movie.findViewById(R.id.tableReviewsEn);
        waitFor("the English reviews", () -> english.getChildCount() > 0);
        View textReview = null;
        // Picks the last English review whose title does not start with the video_by text, that
        // is, a text review.
        for (int i = 0; i < english.getChildCount(); i++)
            if (!((TextView) english.getChildAt(i).findViewById(R.id.txtReviewTitle)).getText().toString().startsWith(movie.getString(R.string.video_by)))
                textReview = english.getChildAt(i);
        // With checkActivities on, Robolectric throws when a started intent resolves to no
        // activity. The click passes only if the link is not started. The check is turned off
        // again right after.
        shadowOf(app()).checkActivities(true);
        textReview.performClick();
        shadowOf(app()).checkActivities(false);
        tabs.setCurrentTabByTag("idVideos");
        idle();
        ViewGroup videos = movie.findViewById(R.id.videosParent);
        waitFor("the videos", () -> videos.getChildCount() > 0);

        tabs.setCurrentTabByTag("idInfo");
        idle();
        // The top image opens the gallery, handing over the scene images as one comma-separated
        // extra. Its three names give three pages.
        movie.findViewById(R.id.imgTop).performClick();
        Intent gallery = shadowOf(movie).getNextStartedActivity();
        assertEquals("m2_1,m2_2,m2_3", gallery.getStringExtra("images"));
        ActivityMovieGallery scenes = launch(ActivityMovieGallery.class, gallery);
        // The gallery's pager is the first child of the content view.
        ViewPager pages = (ViewPager) ((ViewGroup) scenes.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(3, pages.getAdapter().getCount());

        // a movie that airs on TV shows its next airings
        ActivityMovie onTv = movieScreen(3);
        waitFor("the TV airings", () -> onTv.findViewById(R.id.layTV).getVisibility() == View.VISIBLE);
        assertTrue(((android.widget.Spinner) onTv.findViewById(R.id.spinnerTV)).getCount() > 0);

        // a movie still to come offers its start for the calendar
        ActivityMovie upcoming = movieScreen(11);
        View premiere = upcoming.findViewById(R.id.pCalendar);
        // Only GONE counts as not offered, since the floating menu may keep its items hidden until
        // it opens.
        assertTrue("offered in the floating menu", premiere.getVisibility() != View.GONE);
        premiere.performClick();
        Intent calendar = shadowOf(upcoming).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, calendar.getAction());
        // The calendar title ends with " - " and the movie's name.
        assertTrue(calendar.getStringExtra("title").endsWith(" - Operation Morgenrot"));

        // an English video review shows though the movie has no English text review
        ActivityMovie videoOnly = movieScreen(8);
        videoOnly.movieTabFrag.mTabHost.setCurrentTabByTag("idReviews");
        idle();
        ViewGroup englishVideo = videoOnly.findViewById(R.id.tableReviewsEn);
        // Exactly one English entry is expected, the video review.
        waitFor("the English video review", () -> englishVideo.getChildCount() == 1);
    }

    /** The cinemas of a schedule pager's selected day. */
    static List<String> cinemasOfDay(View root) {
        ViewPager pager = root.findViewById(R.id.listPager);
        // No pager, no adapter or no pages yet all give an empty list, so callers can poll.
        if (pager == null || pager.getAdapter() == null || pager.getAdapter().getCount() == 0) return new ArrayList<>();
        return texts(((ListViewAdapter) pager.getAdapter()).getView(pager.getCurrentItem()).findViewById(R.id.listGuide), R.id.cinemaName);
    }

    /** How many play times the first cinema of the selected day shows. */
    static int timesOfFirstCinema(View root) {
        // -1 means the data is not there yet (no pages or no cinemas), which is kept apart from a
        // cinema with zero times.
        ViewPager pager = root.findViewById(R.id.listPager);
        if (pager.getAdapter() == null || pager.getAdapter().getCount() == 0) return -1;
        AbsListView list = ((ListViewAdapter) pager.getAdapter()).getView(pager.getCurrentItem()).findViewById(R.id.listGuide);
        if (list.getAdapter() == null || list.getAdapter().getCount() == 0) return -1;
        ViewGroup times = list.getAdapter().getView(0, null, list).findViewById(R.id.flow_layout);
        int n = 0;
        // Empty child views are not counted; only time views with text count as play times.
        for (int i = 0; times != null && i < times.getChildCount(); i++)
            if (((TextView) times.getChildAt(i)).getText().length() > 0) n++;
        return n;
    }

    private static void lastDay(View root) {
        TabHost days = root.findViewById(R.id.tabDates);
        // Selects the last date tab, then idles so that day's schedule request starts.
        days.setCurrentTab(days.getTabWidget().getTabCount() - 1);
        idle();
    }

    /** A bookable play time of the schedule: a time view that carries its showing. */
    static View playTime(View root) {
        // Only the first cinema of the selected day is searched. Its first time view that carries
        // a SelectedMovie tag is returned, or null while none does.
        ViewPager pager = root.findViewById(R.id.listPager);
        AbsListView list = ((ListViewAdapter) pager.getAdapter()).getView(pager.getCurrentItem()).findViewById(R.id.listGuide);
        if (list.getAdapter() == null || list.getAdapter().getCount() == 0) return null;
        View row = list.getAdapter().getView(0, null, list);
        ViewGroup times = row.findViewById(R.id.flow_layout);
        for (int i = 0; times != null && i < times.getChildCount(); i++)
            if (times.getChildAt(i).getTag() instanceof SelectedMovie) return times.getChildAt(i);
        return null;
    }

    @Test
    public void movieScheduleByDayInTheMovieScreenAndTheShortScreen() {
        home();
        ActivityMovie movie = movieScreen(2);
        movie.movieTabFrag.mTabHost.setCurrentTabByTag("idSchedule");
        idle();
        View schedule = movie.movieTabFrag.getChildFragmentManager().findFragmentByTag("idSchedule").getView();
        waitFor("the cinemas of the day", () -> cinemasOfDay(schedule).size() > 0);
        lastDay(schedule);
        waitFor("the cinemas of the last day", () -> cinemasOfDay(schedule).toString().contains("Zoo Palast"));
        // On the last day, the first cinema shows four play times.
        assertEquals(4, timesOfFirstCinema(schedule));

        // the drawer's version filter: only the original version is left
        android.widget.Spinner version = movie.findViewById(R.id.spinnerType);
        version.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Position 4 of the version spinner leaves only the original version. The first cinema
        // then shows a single time.
        version.setSelection(4);
        waitFor("the OV showing", () -> timesOfFirstCinema(schedule) == 1);
        // Sets movie type 0 again, so the version filter no longer limits the later steps.
        app().getDSObj().setMyMovieType(5, 0);
        // the distance bar, dragged to 20 km and back to its lowest step, keeps 1 km
        android.widget.SeekBar distance = movie.findViewById(R.id.seekBarDistance);
        // Moving to 8 and back to 0 before the listener runs checks the lowest step: it stores 1
        // km, not 0.
        distance.setProgress(8);
        distance.setProgress(0);
        shadowOf(distance).getOnSeekBarChangeListener().onStopTrackingTouch(distance);
        assertEquals(1, app().getMySettings(5).distance);
        // The check at the end expects distance 10, so the settings are set back after the bar
        // left them at 1.
        settle(5, 2007, 10);

        // The short screen is for movie 2 at cinema 11 and has a schedule, so it shows times by
        // day.
        ActivityIntro.actMovie.setParams(2, 11, "Zoo Palast", "Hardenbergstraße 29a, Berlin");
        ActivityIntro.actMovie.hasSchedule = true;
        ActivityMovieShort brief = launch(ActivityMovieShort.class, new Intent(app(), ActivityMovieShort.class).putExtra("movieID", 2));
        // The short screen's fragment is read through a static field, not through the fragment
        // manager.
        View frag = ActivityMovieShort.movieShortFrag.getView();
        waitFor("the title and the cinemas", () -> ((TextView) frag.findViewById(R.id.movieTitle)).getText().toString().equals("Sternenfall")
                && cinemasOfDay(frag).size() > 0);
        lastDay(frag);
        waitFor("the last day", () -> cinemasOfDay(frag).toString().contains("Zoo Palast"));
        // a touch on the distance thumb that does not move it changes nothing
        android.widget.SeekBar touched = brief.findViewById(R.id.seekBarDistance);
        // Start and stop with no progress change must leave the stored distance at 10.
        shadowOf(touched).getOnSeekBarChangeListener().onStartTrackingTouch(touched);
        shadowOf(touched).getOnSeekBarChangeListener().onStopTrackingTouch(touched);
        assertEquals(10, app().getMySettings(5).distance);
    }

    @Test
    public void showingScreenBuysSetsAReminderThatFiresAndOpensTheMovie() throws Exception {
        home();
        ActivityIntro.actMovie.setParams(2, 11, "Zoo Palast", "Hardenbergstraße 29a, Berlin");
        ActivityIntro.actMovie.hasSchedule = true;
        ActivityMovieShort brief = launch(ActivityMovieShort.class, new Intent(app(), ActivityMovieShort.class).putExtra("movieID", 2));
        View frag = ActivityMovieShort.movieShortFrag.getView();
        waitFor("the schedule", () -> cinemasOfDay(frag).size() > 0);
        // a day whose schedule does not come offers a retry, which asks for it again
        ActivityIntro.sUrlPrefix = serverDown();
        lastDay(frag);
        waitFor("the retry", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The working prefix is restored before the retry is clicked, so the repeated request
        // succeeds.
        ActivityIntro.sUrlPrefix = server.prefix();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("a bookable time", () -> playTime(frag) != null);
        // Clicking a time that carries its showing starts the ticket screen; its intent is
        // launched directly.
        playTime(frag).performClick();
        Intent ticketIntent = shadowOf(brief).getNextStartedActivity();
        ActivityMovieTicket ticket = launch(ActivityMovieTicket.class, ticketIntent);
        View buy = ticket.findViewById(R.id.rowTicket);
        waitFor("the ticket link", () -> buy.getVisibility() == View.VISIBLE);
        // No messaging app is installed, so that share row stays hidden.
        assertEquals("no WhatsApp installed", View.GONE, ticket.findViewById(R.id.rowWhatsApp).getVisibility());
        // a browser is installed
        android.content.ComponentName browser = new android.content.ComponentName("org.example.browser", "org.example.browser.Browser");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(browser);
        android.content.IntentFilter web = new android.content.IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(browser, web);
        buy.performClick();
        Intent shop = shadowOf(ticket).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        // The shop link is a VIEW intent whose address starts with the ticket page for movie 2.
        assertTrue(shop.getDataString().startsWith("https://www.kino11.example/tickets?movie=2"));
        // the calendar entry names the showing in plain text
        ticket.findViewById(R.id.rowCalendar).performClick();
        String title = shadowOf(ticket).getNextStartedActivity().getStringExtra("title");
        // The title must hold the movie name with no '<', so no markup is carried into the
        // calendar entry.
        assertTrue(title, title.contains("Sternenfall") && !title.contains("<"));

        // the reminder: its row opens the pickers, which hand over date and time
        View remind = ticket.findViewById(R.id.rowNotification);
        assertEquals(View.VISIBLE, remind.getVisibility());
        remind.performClick();
        Calendar when = Calendar.getInstance();
        when.add(Calendar.DATE, 1);
        // The picker callbacks are called directly with tomorrow's date. Calendar.MONTH is
        // zero-based, as the date picker's month is.
        ticket.onDateSet(null, when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        // 9:30 tomorrow is in the future, so setting the time schedules an alarm.
        ticket.onTimeSet(null, 9, 30, 0);
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertNotNull(alarm);
        // The reminder is also sent to the server; the wait passes once an addMovieRating request
        // has arrived.
        waitFor("the reminder stored at the server", () -> !server.received("addMovieRating").isEmpty());

        // the alarm fires: the receiver hands over to the service, which posts the notification
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        new MyReceiver().onReceive(app(), fired);
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(MyAlarmService.class.getName(), service.getComponent().getClassName());
        // The service is created and started with flags 0 and start ID 1; it posts the
        // notification.
        Robolectric.buildService(MyAlarmService.class, service).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        // Exactly one notification is posted.
        assertEquals(1, posted.size());
        // the reminder is used up: the same alarm again starts nothing
        new MyReceiver().onReceive(app(), fired);
        // A second firing starts no service, because the reminder was used when it fired the first
        // time.
        assertEquals(null, shadowOf(app()).getNextStartedService());

        // a tap, with the app not running, starts it on that movie
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        // The movie ID is cleared first, so the later check shows it was set by the tap.
        ActivityIntro.actMovie.setParams(0, 0, "", "");
        MainActivity main = launch(MainActivity.class, tap);
        Intent opened = shadowOf(main).getNextStartedActivity();
        // Other started activities are skipped until the movie screen's start; running out of
        // intents ends with null.
        while (opened != null && !opened.getComponent().getClassName().equals(ActivityMovie.class.getName()))
            opened = shadowOf(main).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(2, ActivityIntro.actMovie.movieID);
    }

    @Test
    public void rebootReArmsEveryActiveReminder() {
        home();
        // A time one day ahead in the reminders' format "yyyy-MM-dd HH:mm", in the default time
        // zone, keeps both reminders active.
        String soon = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(System.currentTimeMillis() + 86400000L));
        long first = app().getDSObj().addReminder("a", "Zoo Palast", "Sternenfall", soon, soon, "", 2, 11);
        long second = app().getDSObj().addReminder("b", "Kino International", "Der letzte Sommer", soon, soon, "", 8, 12);
        // The boot broadcast is handed straight to the receiver.
        new SystemRebooted().onReceive(app(), new Intent("android.intent.action.BOOT_COMPLETED"));
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        List<ShadowAlarmManager.ScheduledAlarm> armed = shadowOf(alarms).getScheduledAlarms();
        assertEquals(2, armed.size());
        List<String> ids = new ArrayList<>();
        // Each armed alarm carries its reminder's ID as a string extra. Both IDs returned by
        // addReminder must be among them.
        for (ShadowAlarmManager.ScheduledAlarm a : armed) ids.add(shadowOf(a.operation).getSavedIntent().getStringExtra("reminderID"));
        assertTrue(ids.contains(first + "") && ids.contains(second + ""));
    }

    @Test
    public void topChartsOfTheThreeCountries() {
        home();
        ActivityTopCharts charts = launch(ActivityTopCharts.class, new Intent(app(), ActivityTopCharts.class));
        FragTopCharts tabs = (FragTopCharts) charts.getSupportFragmentManager().findFragmentById(R.id.fragTopCharts);
        // Tab "id1" holds the own country's chart and is the first one shown.
        AbsListView own = tabs.getChildFragmentManager().findFragmentByTag("id1").getView().findViewById(R.id.listCharts);
        // A chart is full once it has ten rows.
        waitFor("the German chart", () -> texts(own, R.id.movieName).size() == 10);
        assertEquals("Sternenfall", texts(own, R.id.movieName).get(0));
        assertTrue(((TextView) tabs.getChildFragmentManager().findFragmentByTag("id1").getView().findViewById(R.id.listDate))
                .getText().toString().startsWith("(Aktualisiert: "));
        // The fragment's view is the TabHost itself, so its tabs are switched through it.
        TabHost host = (TabHost) tabs.getView();
        host.setCurrentTabByTag("id2");
        idle();
        AbsListView usa = tabs.getChildFragmentManager().findFragmentByTag("id2").getView().findViewById(R.id.listCharts);
        waitFor("the US chart", () -> texts(usa, R.id.movieName).size() == 10);
        assertEquals("Operation Morgenrot", texts(usa, R.id.movieName).get(1));
    }

    @Test
    public void searchMoviesPagedTenAtATime() throws Exception {
        home();
        ActivitySearch search = launch(ActivitySearch.class, new Intent(app(), ActivitySearch.class));
        FragSearchTab tabs = (FragSearchTab) search.getSupportFragmentManager().findFragmentById(R.id.fragSearch);
        View page = tabs.getChildFragmentManager().findFragmentByTag("idSearchM").getView();
        ((TextView) page.findViewById(R.id.mySearch)).setText("er");
        page.findViewById(R.id.searchCinema).performClick();
        AbsListView results = page.findViewById(R.id.listView);
        // The first page holds ten results.
        waitFor("the first page", () -> results.getAdapter() != null && results.getAdapter().getCount() == 10);
        // the next page does not come: retry asks for that page again
        ActivityIntro.sUrlPrefix = serverDown();
        // Each poll selects the last row again, which asks for the next page, until the failed
        // request brings up the retry dialog.
        waitFor("the retry", () -> {
            results.setSelection(results.getAdapter().getCount() - 1);
            return ShadowAlertDialog.getLatestAlertDialog() != null;
        });
        ActivityIntro.sUrlPrefix = server.prefix();
        // The positive button is the retry; it repeats the request for the same page.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // The count grows from 10 to 11 once the retried page arrives.
        waitFor("the second page", () -> results.getAdapter().getCount() == 11);
    }

    @Test
    public void latestReviewsVideoReviewsTrailersAndOtherVideos() {
        MainActivity main = home();
        open(R.id.movies_reviews);
        AbsListView reviews = main.getSupportFragmentManager().findFragmentById(R.id.fragReviews).getView().findViewById(R.id.listCharts);
        // Six latest reviews are expected.
        waitFor("the latest reviews", () -> texts(reviews, R.id.movieName).size() == 6);
        // the review without a grade shows no grade bar, also in a row that showed one before
        int ungraded = texts(reviews, R.id.movieName).indexOf("Das Geheimnis von Hallstatt");
        // Row 0 is built fresh and shows its grade bar.
        View row = reviews.getAdapter().getView(0, null, reviews);
        assertEquals(View.VISIBLE, row.findViewById(R.id.progressGrade).getVisibility());
        // Passing the graded row back as convertView checks that a reused row hides the bar for
        // the review without a grade.
        row = reviews.getAdapter().getView(ungraded, row, reviews);
        assertEquals(View.GONE, row.findViewById(R.id.progressGrade).getVisibility());

        ActivityLastVideoReviews videoReviews = launch(ActivityLastVideoReviews.class, new Intent(app(), ActivityLastVideoReviews.class));
        AbsListView vr = videoReviews.findViewById(R.id.listCharts);
        // Six video reviews are expected.
        waitFor("the video reviews", () -> texts(vr, R.id.movieName).size() == 6);

        ActivityLastVideos videos = launch(ActivityLastVideos.class, new Intent(app(), ActivityLastVideos.class));
        FragLatestVideos tabs = (FragLatestVideos) videos.getSupportFragmentManager().findFragmentById(R.id.fragLatestVideos);
        // Tab "id1" holds the trailers and tab "id2" the other videos; each only needs to be
        // non-empty.
        AbsListView trailers = tabs.getChildFragmentManager().findFragmentByTag("id1").getView().findViewById(R.id.listCharts);
        waitFor("the trailers", () -> texts(trailers, R.id.movieName).size() > 0);
        ((TabHost) tabs.getView()).setCurrentTabByTag("id2");
        // Idling after the tab switch lets the second tab build its fragment before it is looked
        // up.
        idle();
        AbsListView others = tabs.getChildFragmentManager().findFragmentByTag("id2").getView().findViewById(R.id.listCharts);
        waitFor("the other videos", () -> texts(others, R.id.movieName).size() > 0);
    }
}
