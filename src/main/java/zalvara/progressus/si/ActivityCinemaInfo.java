/*
 * Shows the details of the cinema held in the static cinemaInfo field, both as text rows and as a
 * marker on an embedded map. The text rows and click handlers are filled in onResume, and the map
 * is filled in onMapReady once getMapAsync delivers it. Each lifecycle override forwards its call
 * to the MapView, because the view does not follow the activity lifecycle by itself. cinemaInfo
 * must be assigned before the activity resumes; while it is null only the toolbar is set up and
 * the map stays at its default view.
 */
package zalvara.progressus.si;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;

public class ActivityCinemaInfo extends AppCompatActivity implements OnMapReadyCallback {
	/**
	 * The cinema shown on this screen, read by onResume, onMapReady and the click listeners at the
	 * moment they run.
	 */
	public static Cinema cinemaInfo;

	private MapView map;

	@Override
	public void onCreate(Bundle savedInstanceState) {

    	setTheme(Utils.getThemeDrawable(this));
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_cinema_info);
		map = (MapView) findViewById(R.id.mapView);
		// The MapView must receive onCreate with the same bundle before getMapAsync is called;
		// that bundle carries what onSaveInstanceState stored for the map.
		map.onCreate(savedInstanceState);

		map.getMapAsync(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		map.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		map.onResume();

		// The toolbar and every row are set up in onResume, so they are applied again each time
		// the activity returns to the foreground; setOnClickListener replaces the earlier
		// listener, so listeners do not pile up.
		Toolbar mToolbar = findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

		// Without a cinema the rows keep their layout defaults.
		if (cinemaInfo == null)
			return;

		setTitle(cinemaInfo.name);

		ImageView imgCinema = (ImageView)findViewById(R.id.imgCinema);
		// The tag is set to the same URL that the loader is given, and the image view is shown
		// only when an image name exists.
		if (cinemaInfo.image.length() > 0) {
            imgCinema.setVisibility(View.VISIBLE);
            imgCinema.setTag("http://www.movies.example/images/cinemas/" + cinemaInfo.image);
            ((App) getApplicationContext()).getImgLoader().displayImage("http://www.movies.example/images/cinemas/" + cinemaInfo.image, imgCinema);
       }

		if (cinemaInfo.isOpenAir) {
			((LinearLayout)findViewById(R.id.openAir)).setVisibility(View.VISIBLE);

			// "-" is shown when the from date has no dot or contains "00". The full range is shown
			// when the to date has a dot, and otherwise only the start. For example, from "1.6."
			// and to "" gives the from label followed by "1.6." in bold.
			if (!cinemaInfo.airFromDate.contains(".") || cinemaInfo.airFromDate.contains("00")) {
				((TextView)findViewById(R.id.lblOpenAir)).setText(Html.fromHtml("-"));
			} else if (cinemaInfo.airToDate.contains(".")) {
				((TextView)findViewById(R.id.lblOpenAir)).setText(
                        Html.fromHtml(getString(R.string.time_from_filter) + " <b>" + cinemaInfo.airFromDate + "</b> " + getString(R.string.time_to_filter) + " <b>" + cinemaInfo.airToDate + "</b>")
                );
			} else {
				((TextView)findViewById(R.id.lblOpenAir)).setText(
                        Html.fromHtml(getString(R.string.time_from_filter) + " <b>" + cinemaInfo.airFromDate + "</b>")
                );
			}
		}

		RelativeLayout layAddress = (RelativeLayout)findViewById(R.id.address);

		((TextView)findViewById(R.id.lblAddress)).setText(cinemaInfo.address);

		// Builds a search query for a map app. For example, "Main St 5, Town" first becomes "Main
		// St 5+Town" and then "Main+St+5+Town".
		String mLocation = cinemaInfo.address.replace(", ", "+").replace(" ", "+");
		// With geo:0,0?q= the handling app searches for the address text instead of using
		// coordinates.
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + mLocation));
		// The arrow and the tap action are added only when some installed app can handle the
		// intent, so startActivity is never reached without a handler.
		if (intent.resolveActivity(getPackageManager()) != null) {
			((ImageView)findViewById(R.id.imgArrow)).setVisibility(View.VISIBLE);

			layAddress.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(intent);
				}
			});
		}

		// The price and the extra info are HTML and are rendered with Html.fromHtml.
		if (cinemaInfo.price.length() > 0) {
			((LinearLayout)findViewById(R.id.layPrice)).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.lblPrice)).setText(Html.fromHtml(cinemaInfo.price));
		}

		if (cinemaInfo.infoExtra.length() > 0) {
			((LinearLayout)findViewById(R.id.layInfo)).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.lblInfo)).setText(Html.fromHtml(cinemaInfo.infoExtra));
		}

		if (cinemaInfo.nrSeats > 0) {
			((LinearLayout)findViewById(R.id.laySeats)).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.lblSeats)).setText(String.valueOf(cinemaInfo.nrSeats));
		}

		if (cinemaInfo.email.length() > 0) {
			RelativeLayout layMail = (RelativeLayout)findViewById(R.id.layMail);
			layMail.setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.lblEmail)).setText(cinemaInfo.email);
			layMail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
					emailIntent.setType("plain/text");
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{cinemaInfo.email});
					// The chooser lets the user pick the sending app, with the cinema address
					// pre-filled as the recipient.
					startActivity(Intent.createChooser(emailIntent, ""));
				}
			});
		}

		if (cinemaInfo.phone.length() > 0) {
			RelativeLayout layPhone = (RelativeLayout)findViewById(R.id.phone);
			layPhone.setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.lblPhone)).setText(cinemaInfo.phone);

			// On devices without GSM telephony the number is still shown but the row does not
			// respond to taps.
			if (getPackageManager().hasSystemFeature(android.content.pm.PackageManager.FEATURE_TELEPHONY_GSM)) {
				layPhone.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String uri = "tel:" + cinemaInfo.phone.trim();
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				});
			}
		}

		if (cinemaInfo.url.length() > 0) {
			RelativeLayout layWeb = (RelativeLayout)findViewById(R.id.web);
			layWeb.setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.lblWeb)).setText(cinemaInfo.url);
			layWeb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The stored URL is parsed as it is; no scheme is added.
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(cinemaInfo.url));
					startActivity(i);
				}
			});
		}
	}

	@Override
	public void onPause() {
		// The map is paused before super, the reverse of the order used in onResume.
		map.onPause();
		super.onPause();
	}

	@Override
	public void onStop() {
		map.onStop();
		super.onStop();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		map.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Guards against map being unset, for example when destruction happens before
		// setContentView ran.
		if (map != null)
			map.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (map != null)
			map.onLowMemory();
	}

	@Override
	public void onMapReady(com.google.android.gms.maps.GoogleMap googleMap) {
		// If either value is null, the map keeps its default camera and has no marker.
		if (googleMap == null || cinemaInfo == null)
			return;

		googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		// Centres the map on the cinema at zoom level 15, which is about street scale.
		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(cinemaInfo.lat, cinemaInfo.lon), 15));

		// Clearing first means a repeated callback leaves a single marker.
		googleMap.clear();
		Marker marker = googleMap.addMarker(new MarkerOptions().position(new LatLng(cinemaInfo.lat, cinemaInfo.lon)));
		HashMap<Marker, String> hashMapMarker = new HashMap<Marker, String>();
		hashMapMarker.put(marker, Integer.toString(cinemaInfo.cinemaID));

		map.onResume();
	}
}
