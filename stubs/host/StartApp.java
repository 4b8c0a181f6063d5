// Start program, not a test: runs the app under Robolectric (the host) against the stand-in server. It
// starts the server, launches ActivityIntro, picks the country (-Dcountry=4, 5 or 6; default 5), lets the
// app import its cities and saves the city it proposes, goes on to the home screen and writes a PNG of
// each screen it reaches under target/screens/. Run: mvn -B test -Dtest=StartApp
package stubhost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;
import zalvara.progressus.si.ActivityIntro;
import zalvara.progressus.si.MainActivity;
import zalvara.progressus.si.R;

/**
 * Each step polls: idle advances the main looper 25 ms and then sleeps as long, so background
 * loads can finish, and waitFor gives up after 400 such rounds; save lays out and draws the window
 * it is given into a numbered PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    private final File screens = new File("target/screens");
    private int shot;

    @Test
    public void start() throws Exception {
        ActivityIntro.sUrlPrefix = StubServer.start().prefix();
        screens.mkdirs();
        // the host device is online: its active network reaches the internet
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), online);

        Activity intro = Robolectric.buildActivity(ActivityIntro.class).setup().get();
        save("splash", intro.getWindow().getDecorView());
        Dialog countries = waitForDialog(R.id.row_lang_de);
        save("country", countries.getWindow().getDecorView());
        int country = Integer.getInteger("country", 5);
        countries.findViewById(country == 4 ? R.id.row_lang_at : country == 6 ? R.id.row_lang_ch : R.id.row_lang_de).performClick();

        Intent home = null;
        for (int i = 0; i < 400 && home == null; i++) {
            idle();
            home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        ShadowDialog.reset();
        Activity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        Dialog city = waitForDialog(R.id.spinCity);
        save("city", city.getWindow().getDecorView());
        city.findViewById(R.id.btnSettingsSave).performClick();

        ViewGroup top = main.findViewById(R.id.listTopMovies);
        waitFor(() -> top.getChildCount() > 0);
        save("home", main.getWindow().getDecorView());
        System.out.println("StartApp: screens written to " + screens.getAbsolutePath());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        try {
            Thread.sleep(25);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) idle();
        if (!condition.getAsBoolean()) throw new IllegalStateException("the app did not get there");
    }

    private static Dialog waitForDialog(int viewId) {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    private void save(String name, View view) throws Exception {
        idle();
        int width = view.getResources().getDisplayMetrics().widthPixels;
        int height = view.getResources().getDisplayMetrics().heightPixels;
        // Only the home shot gets the full screen height; other windows are measured AT_MOST so a
        // dialog keeps its own height, and the bitmap is at least 1 by 1 pixel.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, name.equals("home") ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()), Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(screens, String.format("%02d-%s.png", ++shot, name)))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
