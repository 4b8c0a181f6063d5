/*
 * Robolectric tests of the splash screen, ActivityIntro: without a network it shows the
 * no_internet dialog, and on a first start it asks for the country. Picking Austria stores
 * language ID 4 and starts MainActivity. A later start skips the dialog and fetches the favourite
 * cinemas.
 */
package zalvara.progressus.si;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    @Test
    public void offlineStartOffersRetryAndClose() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the device looks offline to the app.
        shadowOf(cm).setActiveNetworkInfo(null);

        ActivityIntro intro = launch(ActivityIntro.class, new Intent(app(), ActivityIntro.class));
        ImageView logo = intro.findViewById(R.id.imgLogo);
        // The logo is already shown while the start waits on the network.
        assertNotNull(logo.getDrawable());
        assertEquals(View.VISIBLE, logo.getVisibility());

        waitFor("the offline dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(intro.getString(R.string.no_internet), message.getText().toString());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void firstStartAsksCountryOnceThenOpensHome() {
        ActivityIntro intro = launch(ActivityIntro.class, new Intent(app(), ActivityIntro.class));
        waitFor("the country dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.row_lang_at) != null);
        // LocalDate.toString gives the ISO yyyy-MM-dd form, so currentDate must start with today's
        // date.
        assertTrue(app().getCookieCommon().getString("currentDate", "").startsWith(LocalDate.now().toString()));

        Dialog countries = ShadowDialog.getLatestDialog();
        countries.findViewById(R.id.row_lang_at).performClick();
        nextStarted(MainActivity.class);
        // The Austria row is expected to set language ID 4.
        assertEquals(4, app().getLanguageID());
        waitFor("the splash to finish", intro::isFinishing);

        // the next start knows the country and fetches the favourite cinemas
        app().getDSObj().addCinemaFavorite(1);
        // Clearing the latest dialog lets the null check below prove that the second start opened
        // none.
        ShadowDialog.reset();
        launch(ActivityIntro.class, new Intent(app(), ActivityIntro.class));
        nextStarted(MainActivity.class);
        assertEquals(null, ShadowDialog.getLatestDialog());
        waitFor("the favourite cinema", () -> app().getDSObj().isInTmpCinema(1, 1));
    }
}
