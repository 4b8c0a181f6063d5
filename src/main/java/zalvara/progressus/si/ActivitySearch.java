package zalvara.progressus.si;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Search screen opened from the toolbar: its layout holds FragSearchTab with the movie and cinema
 * search tabs. Screens that only host one fragment under a toolbar reuse it with their own layout.
 */
public class ActivitySearch extends AppCompatActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(Utils.getThemeDrawable(this));
		super.onCreate(savedInstanceState);
		setContentView(layout());

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	/** The layout: a toolbar and the hosted fragment. */
	protected int layout() {
		return R.layout.act_search;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		FontUtils.setRobotoFont(this, (ViewGroup) getWindow().getDecorView());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
