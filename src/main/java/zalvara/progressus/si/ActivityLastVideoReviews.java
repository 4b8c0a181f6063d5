/*
 * Shows the latest video reviews fragment between two drawers. Choosing an item in the left drawer
 * stores its ID in ActivityIntro.menuCinemaSelected and brings MainActivity back to the front. The
 * right drawer is built from the video sites cursor as one checkbox per site. Toggling a checkbox
 * saves that site's state in the data store and makes the fragment reload. The menu key toggles
 * the left drawer, the options item opens the right one, and the back key first closes an open
 * left drawer.
 */
package zalvara.progressus.si;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.navigation.NavigationView;

public class ActivityLastVideoReviews extends AppCompatActivity {
	private Fragment fragVideos;
	/**
	 * The drawer views are exposed through static fields and are reassigned on each onCreate.
	 */
	public static NavigationView leftNavigationView;
	public static NavigationView rightNavigationView;
	DrawerLayout drawer;

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// The font is applied after creation, when the whole view tree including the drawers
		// exists.
		FontUtils.setRobotoFont(this, (ViewGroup)getWindow().getDecorView());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyUp (int keyCode, KeyEvent event) {
		// The hardware menu key toggles the left drawer and consumes the event.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (drawer.isDrawerOpen(GravityCompat.START))
				drawer.closeDrawer(Gravity.LEFT);
			else
				drawer.openDrawer(Gravity.LEFT);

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
		
		setTheme(Utils.getThemeDrawable(this));
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.act_last_video_reviews);
		setTitle(getString(R.string.main_menu_rev_video));

		Tracker t = ((App)getApplicationContext()).getDefaultTracker();
		if (t != null) {
			// Set screen name.
			t.setScreenName("LastVideosReviews");
			// Send a screen view.
			t.send(new HitBuilders.ScreenViewBuilder().build());
		}

		Toolbar mToolbar = findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);

		drawer = (DrawerLayout)findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer,
			mToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		// The toggle links the toolbar's drawer icon to the drawer, and syncState matches the icon
		// to the drawer's current state.
		drawer.setDrawerListener(toggle);
		toggle.syncState();

		fragVideos = getSupportFragmentManager().findFragmentById(R.id.fragLastVideos);
		findViewById(R.id.linearLayout1).setVisibility(View.GONE);

		leftNavigationView = (NavigationView)findViewById(R.id.nav_view);
		leftNavigationView.setNavigationItemSelectedListener(
		new NavigationView.OnNavigationItemSelectedListener() {
			@Override
			public boolean onNavigationItemSelected(MenuItem item) {
				// The chosen ID is kept in a static field before the intent is started, so it is
				// already set when MainActivity runs.
				ActivityIntro.menuCinemaSelected = item.getItemId();

				Intent i = new Intent(ActivityLastVideoReviews.this, MainActivity.class);
				// CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity in the task and
				// removes the activities above it, including this one.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(i);

				return true;
			}
		});

		rightNavigationView = (NavigationView)findViewById(R.id.nav_right_view);
		LinearLayout laySites = (LinearLayout)rightNavigationView.findViewById(R.id.laySites);

		// The loop starts reading at the cursor's current position without moving it first, and
		// stops after the last row.
		Cursor c = ((App)getApplicationContext()).getDSObj().getVideoSites();
		if (c != null) {
			// Top margin of 15 pixels, used for the first checkbox and for every checkbox whose
			// language matches the row before it.
			LinearLayout.LayoutParams layOuter = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layOuter.setMargins(0, 15, 0, 0);
			CheckBox subtitle;

			LinearLayout.LayoutParams layInner = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layInner.setMargins(0, 45, 0, 0);

			// -1 marks that no row has been read yet, so the first checkbox gets the smaller
			// margin.
			int prevLang = -1;
			while (!c.isAfterLast()) {
				String siteName = c.getString(c.getColumnIndex("siteName"));

				// langID 4 gets " (DE)" and 0 gets " (ENG)"; other languages get no suffix.
				if (c.getInt(c.getColumnIndex("langID")) == 4)
					siteName += " (DE)";
				else if (c.getInt(c.getColumnIndex("langID")) == 0)
					siteName += " (ENG)";

				subtitle = new CheckBox(getApplicationContext());
				subtitle.setText(siteName);
	            subtitle.setTextColor(getResources().getColor(R.color.dark_gray));
				// The site ID kept in the tag is what the change listener later reads back.
				subtitle.setTag(Integer.valueOf(c.getInt(c.getColumnIndex("siteID"))));
	            // The initial state is set before the listener is attached, so building the list
	            // does not write to the store or reload the fragment.
	            subtitle.setChecked(c.getInt(c.getColumnIndex("isActive")) == 1);

	            // a larger top margin separates groups of sites with a different language
	            if (prevLang == -1 || prevLang == c.getInt(c.getColumnIndex("langID")))
	            	subtitle.setLayoutParams(layOuter);
	            else
	            	subtitle.setLayoutParams(layInner);

				// setButtonTintList exists only from API 21, so older devices keep the default
				// checkbox colour.
				if (Build.VERSION.SDK_INT >= 21)
					subtitle.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.cinema)));

				subtitle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						int id = (Integer)buttonView.getTag();

						// Only positive site IDs are stored. The reload assumes the fragment in
						// fragLastVideos is a FragLatestVideoReviews.
						if (id > 0) {
							((App)getApplicationContext()).getDSObj().setVideoSiteState(id, isChecked);
							((FragLatestVideoReviews)fragVideos).reloadData();
						}
					}
				});

				laySites.addView(subtitle);

				// Updated only after the margin was chosen, so the next row is compared with this
				// one.
				prevLang = c.getInt(c.getColumnIndex("langID"));
				c.moveToNext();
			}

			// The cursor is closed once every row has become a checkbox.
			c.close();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_video_reviews, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for every item, including ones other than action_openRight.
		if (item.getItemId() == R.id.action_openRight)
			drawer.openDrawer(GravityCompat.END);

		return true;
	}

	@Override
	public void onBackPressed() {
		// Only the left drawer is checked; with just the right drawer open, back goes to the
		// default behaviour.
		if (drawer.isDrawerOpen(GravityCompat.START))
			drawer.closeDrawer(GravityCompat.START);
		else
			super.onBackPressed();
	}
}
