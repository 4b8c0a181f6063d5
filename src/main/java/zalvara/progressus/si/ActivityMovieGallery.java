/*
 * Shows a movie's scenes as a full-screen gallery that is swiped page by page. onCreate splits the
 * "images" extra into scene names. The adapter builds each page only when the pager asks for it:
 * an ImageView whose picture the app's image loader fetches from ActivityIntro.largeScenesPath
 * plus the name plus ".jpg". Pages leave the container again when the pager drops them.
 */
package zalvara.progressus.si;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Scene gallery of a movie: one swipeable page for each scene named in the "images" extra
 * (a comma list of scene names under ActivityIntro.largeScenesPath).
 */
public class ActivityMovieGallery extends AppCompatActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme has to be set before super.onCreate, so the window and views are built with
		// it.
		setTheme(Utils.getThemeDrawable(this));
		super.onCreate(savedInstanceState);

		// Each comma makes one more page: "a,b" gives two. Without the extra, getStringExtra
		// returns null and the split throws.
		final String[] scenes = getIntent().getStringExtra("images").split(",");
		final App app = (App) getApplicationContext();

		ViewPager pager = new ViewPager(this);
		pager.setPageTransformer(true, new ZoomOutPageTransformer());
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return scenes.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// The object that instantiateItem returns is the page view itself, so identity is
				// the whole test.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView scene = new ImageView(ActivityMovieGallery.this);
				scene.setScaleType(ImageView.ScaleType.FIT_CENTER);
				String url = ActivityIntro.largeScenesPath + scenes[position] + ".jpg";
				scene.setTag(url);
				app.getImgLoader().displayImage(url, scene);
				container.addView(scene);
				return scene;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		setContentView(pager);
	}
}
