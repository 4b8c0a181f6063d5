/*
 * Top charts screen: it applies the user's theme, hosts a toolbar with a navigation drawer, and
 * reports a screen view to analytics when a tracker is available. Picking a drawer item stores its
 * id in ActivityIntro.menuCinemaSelected and goes back to MainActivity, reusing an existing
 * instance rather than stacking a new one. The menu key toggles the drawer, and back closes an
 * open drawer before leaving the screen.
 */
package zalvara.progressus.si;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.navigation.NavigationView;

public class ActivityTopCharts extends AppCompatActivity {
    /**
     * Public and static so code outside the activity can reach the drawer's view; null until
     * onCreate assigns it.
     */
    public static NavigationView leftNavigationView;
    public FragMovieTab movieTabFrag;
    DrawerLayout drawer;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ViewGroup container = (ViewGroup) getWindow().getDecorView();

        // Runs after onCreate has set the content, so the font is applied to every view under the
        // decor view.
        FontUtils.setRobotoFont(this, container);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The hardware menu key opens the drawer when closed and closes it when open, and the
        // event is consumed either way.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (drawer.isDrawerOpen(Gravity.START)) {
                drawer.closeDrawer(Gravity.LEFT);
            } else {
                drawer.openDrawer(Gravity.LEFT);
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate so the layout inflates with it.
        setTheme(Utils.getThemeDrawable(this));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_top_charts);
        setTitle(getString(R.string.title_top));
        Tracker tracker = ((App) this.getApplicationContext()).getDefaultTracker();


        if (tracker != null) {
            // The screen name reported is "ActivityMovie", not this class's name.
            tracker.setScreenName("ActivityMovie");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawer = findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // Makes the toolbar's drawer icon match the drawer's current open or closed state.
        toggle.syncState();

        leftNavigationView = findViewById(R.id.nav_view);
        leftNavigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                int menuId = menuItem.getItemId();
                // The chosen menu id is passed through this static field rather than as an intent
                // extra.
                ActivityIntro.menuCinemaSelected = menuId;

                Intent intent = new Intent(ActivityTopCharts.this, MainActivity.class);
                // CLEAR_TOP with SINGLE_TOP finishes the activities above an existing MainActivity
                // and reuses that instance instead of creating a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                return true;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first; only a second back press leaves the screen.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }
}
