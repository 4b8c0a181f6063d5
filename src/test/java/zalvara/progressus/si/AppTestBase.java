package zalvara.progressus.si;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Points the app at the stand-in server and drives it the way the main thread would. */
public abstract class AppTestBase {
    protected StubServer server;
    private static ActivityController<?> shown;

    @Before
    public void pointAtStubServer() throws Exception {
        shown = null;
        server = StubServer.start();
        ActivityIntro.sUrlPrefix = server.prefix();
        // the device is online: its active network reaches the internet
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), online);
        // pictures come from hosts outside this machine: the loader gets none of them here
        if (!ImageLoader.getInstance().isInited())
            ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(app())
                    .imageDownloader((uri, extra) -> { throw new java.io.IOException("no network for " + uri); }).build());
    }

    protected static App app() {
        return (App) RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; i < 800; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (i % 20 == 19) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    private static com.sun.net.httpserver.HttpServer down;

    /** An address whose server is down: it answers every call with an error page, not with data. */
    protected static synchronized String serverDown() throws java.io.IOException {
        if (down == null) {
            down = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0);
            down.createContext("/", ex -> {
                byte[] page = "<html><body>Service unavailable</body></html>".getBytes(java.nio.charset.StandardCharsets.UTF_8);
                ex.sendResponseHeaders(200, page.length);
                ex.getResponseBody().write(page);
                ex.close();
            });
            down.start();
        }
        return "http://127.0.0.1:" + down.getAddress().getPort() + "/";
    }

    /** The next activity the app started, after waiting for it. */
    protected static Intent nextStarted(Class<? extends Activity> type) {
        Application a = RuntimeEnvironment.getApplication();
        Intent[] found = new Intent[1];
        waitFor(type.getSimpleName() + " to start", () -> {
            Intent i;
            while ((i = shadowOf(a).getNextStartedActivity()) != null)
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                    found[0] = i;
                    return true;
                }
            return false;
        });
        return found[0];
    }

    /** Runs code that ends the process with System.exit, which here throws instead; returns the exit status. */
    protected static int exitStatusOf(Runnable action) {
        SecurityManager before = System.getSecurityManager();
        int[] status = {-1};
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit " + code);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            action.run();
        } catch (SecurityException e) {
            // the process would have ended here
        } finally {
            System.setSecurityManager(before);
        }
        return status[0];
    }

    /** Chooses the country and city the way the country and city dialogs store them. */
    protected static void settle(int country, int cityID, int distance) {
        app().getCookieCommon().edit().putInt("currentCountry1", country).commit();
        ActivityIntro.languageID = country;
        MySettings s = app().getMySettings(country);
        s.cityID = cityID;
        s.name = app().getDSObj().getCityName(cityID);
        s.distance = distance;
        app().getDSObj().updateMySetting(country, s);
    }

    /** The home screen in Berlin (10 km), as after the first start. */
    protected static MainActivity home() {
        app().getDSObj().saveCities(app().getDSObj().addCities(5));
        ActivityIntro.xmlCitiesLoaded = true;
        settle(5, 2007, 10);
        return launch(MainActivity.class, new Intent(app(), MainActivity.class));
    }

    /** A finger's tap: the view is pressed while it is clicked. */
    protected static void tap(View view) {
        view.setPressed(true);
        view.performClick();
        view.setPressed(false);
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a screen over the one shown, which is paused and then stopped, as on a device. */
    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<?> under = shown;
        if (under != null) under.pause();
        shown = Robolectric.buildActivity(type, intent).setup();
        if (under != null) under.stop();
        return type.cast(shown.get());
    }
}
