/*
 * Shows cinemas in one of several modes chosen by fragListType: a list for the saved city, for a
 * GPS position, for favorites or for open-air cinemas, or the city's cinemas as markers on a map.
 * The host activity calls setListType and then reloadData. In map mode, reloadData shows the map
 * and onMapReady starts LoadScheduleMapTask. In GPS mode, it starts location updates, and
 * reloadGPS starts LoadScheduleGPSTask once it receives a position. Every other mode runs
 * LoadScheduleTask. The tasks read server data through the App object, filter entries by the
 * search text and the saved open-air, free and active settings, and on the UI thread put an
 * AdapterCinemas into the list or markers on the map. These entry points share
 * isLoadingInProgress, the scroll position, the search text and the static mActivity, so
 * onCreateView must run before them.
 */
package zalvara.progressus.si;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the map callback: getMapAsync in onCreateView and in reloadData both deliver the
 * map to onMapReady, which only loads markers while the fragment is in map mode.
 */
public class FragCinemasList extends Fragment implements OnMapReadyCallback {
    // Map
    private MapView map;
    /**
     * Set by onMapReady and null until the map is delivered. showMapTypeSelectorDialog does
     * nothing before then. prepareMap depends on it being set, which holds because it is only
     * reached through the map task that onMapReady starts.
     */
    private GoogleMap mMap;

    // cinemas LIST
    private ListView listView;
    private int fragListType = 0;        // 0-Cinemas / 1-GPS / 2-Map / 3-Favorites / 4-Open air
    /**
     * Raised in the constructors of the list and GPS loading tasks and cleared at the end of their
     * onPostExecute. reloadGPS ignores new positions while it is true, so one position drives one
     * load at a time.
     */
    public boolean isLoadingInProgress = false;
    /**
     * Row holding the free and active switches; setListType shows it only in open-air mode (type
     * 4).
     */
    private LinearLayout fastFilter;
    private SwitchCompat switchFree, switchActive;

    // AD
    private AdView banner;

    /**
     * Message shown when a load returns no cinemas and no filter is active, or when the favorites
     * are empty.
     */
    private TextView emptyList;
    /**
     * Shown instead of the empty message when a filter is active; a click resets the open-air,
     * free and active settings and reloads.
     */
    private LinearLayout emptyBtnList;
    private FrameLayout listFrame;
    /**
     * Last position accepted by reloadGPS. The GPS task sends it to the server, and a row tap
     * copies it to ActivityIntro when GPS search is on.
     */
    public double gps_lat = 0;
    public double gps_lon = 0;

    // Utils
    private int lastPosition = 0;
    private String searchValue = "";
    /**
     * The index order matches the Google Maps type constants minus one (normal 1, satellite 2,
     * terrain 3, hybrid 4), which showMapTypeSelectorDialog uses to preselect the current type.
     * The same 0 to 3 index is what gets saved under "cinemasMapType".
     */
    private static final CharSequence[] MAP_TYPE_ITEMS = {"Road Map", "Satellite", "Terrain", "Hybrid"};
    /**
     * Maps each marker added in prepareMap to its cinema id as text, so a tap on its info window
     * can open that cinema.
     */
    private HashMap<Marker, String> myMarkers;
    /**
     * Recreated on every GPS-mode reload and reused by onRequestPermissionsResult to start updates
     * once permission is granted.
     */
    private GpsListener mlocListener;
    private LocationManager mlocManager;
    private RelativeLayout loadingPanel, filterPanel;
    /**
     * Static and reassigned in every onCreateView, so each instance uses the activity of the most
     * recently created view. The loading tasks keep their own copy passed in at construction.
     */
    private static Activity mActivity;
    /**
     * Thumb, track and text colors for the open-air switches, chosen in onCreateView from the
     * theme and applied by setSwitchColors.
     */
    private int colorOn; private int colorOff; private int colorOnTrack; private int colorTrackOff; private int textOff;
    /**
     * Top panel labels: filterLoc shows the city or GPS place plus the search radius, and
     * filterType shows the open-air filter text.
     */
    private TextView filterLoc;
    private TextView filterType;

    /**
     * Hides the banner first and shows it again only when ads are not disabled and the screen is
     * not in landscape. Nothing happens when no banner was bound, which is the case when
     * onCreateView found the app ad-free.
     */
    public void setupBanner()
    {
        if (banner == null) {
            return;
        }

        banner.setVisibility(View.GONE);

        // Is Ad Free?
        if (((App) mActivity.getApplicationContext()).canHideAds() == true) {
            return;
        }

        // In landscape the banner stays hidden and no ad request is made.
        if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            banner.setVisibility(View.VISIBLE);

            // Child directed in Mobile Ads
            RequestConfiguration requestConfiguration = MobileAds.getRequestConfiguration()
                    .toBuilder()
                    .setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
                    .build();
            // The child-directed tag is set on the global request configuration before the ad
            // request is built, so the request below carries it.
            MobileAds.setRequestConfiguration(requestConfiguration);

            // Initialization completion is ignored; the ad request below is made right away.
            MobileAds.initialize(mActivity, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });

            AdRequest adRequest = new AdRequest.Builder().build();
            banner.loadAd(adRequest);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * MapView needs its host to forward lifecycle calls; resume, destroy and low memory are passed
     * on here whenever the map view exists.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (map != null)
            map.onResume();
    }

    /**
     * Binds every view, stores the activity in the static mActivity and installs the listeners. It
     * must run before any reload, filter or map method, because most of them use these views and
     * mActivity directly.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();

        // The layout holds both the list frame and the map view; reloadData later shows one and
        // hides the other.
        View v = inflater.inflate(R.layout.fragment_cinema_list, container, false);

        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = mActivity.getTheme();
        // Dark gray is the fallback when the theme does not define primaryDark; otherwise the
        // theme value replaces it.
        int primaryDark = getResources().getColor(R.color.dark_gray);
        if (theme.resolveAttribute(R.attr.primaryDark, typedValue, true)) {
            primaryDark = typedValue.data;
        }
        // The two branches differ only in the checked track color: theme 1 uses the dark primary
        // color, any other theme a light cinema color.
        if (Utils.getTheme(mActivity) != 1) {
            colorOn = getResources().getColor(R.color.white);
            colorOff = primaryDark;
            colorOnTrack = getResources().getColor(R.color.cinema_light);
            colorTrackOff = getResources().getColor(R.color.white);
            textOff = primaryDark;
        } else {
            colorOn = getResources().getColor(R.color.white);
            colorOff = primaryDark;
            colorOnTrack = primaryDark;
            colorTrackOff = getResources().getColor(R.color.white);
            textOff = primaryDark;
        }

        // cinemas List
        listView = (ListView) v.findViewById(R.id.listGuide);
        emptyList = (TextView) v.findViewById(R.id.emptyList);
        emptyBtnList = (LinearLayout) v.findViewById(R.id.emptyButton);
        // Sets the open-air choice to 0 and turns off only-free and only-active for the current
        // language. It then refreshes the filter drawer for the current list type and reloads with
        // an empty search, which also drops the saved scroll position.
        emptyBtnList.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DatabaseHelper ds = ((App) mActivity.getApplicationContext()).getDSObj();
                int languageID = ((App) mActivity.getApplicationContext()).getLanguageID();

                // Reset Filter
                ds.setMyOpenAir(languageID, 0);
                ds.setMyOnlyFree(languageID, false);
                ds.setMyOnlyActive(languageID, false);
                ((MainActivity) mActivity).prepareFilter(fragListType, null, -1);
                reloadData("");
            }
        });
        fastFilter = (LinearLayout) v.findViewById(R.id.fastFilter);
        fastFilter.setVisibility(View.GONE);

        // Switch buttons
        switchFree = (SwitchCompat) v.findViewById(R.id.qFree);
        // Only user taps are acted on. isPressed is false when setFilterInfo calls setChecked from
        // code, so restoring saved values neither writes them back nor starts another reload.
        switchFree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isPressed()) {
                    setSwitchColors(switchFree);
                    ((App) mActivity.getApplicationContext()).getDSObj().setMyOnlyFree(((App) mActivity.getApplicationContext()).getLanguageID(), isChecked);
                    reloadData("");
                }
            }
        });
        // Same pattern as the free switch, storing the only-active setting before reloading.
        switchActive = (SwitchCompat) v.findViewById(R.id.qActive);
        switchActive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isPressed()) {
                    setSwitchColors(switchActive);
                    ((App) mActivity.getApplicationContext()).getDSObj().setMyOnlyActive(((App) mActivity.getApplicationContext()).getLanguageID(), isChecked);
                    reloadData("");
                }
            }
        });

        // Shown by the loading tasks before they start and hidden when they finish.
        loadingPanel = (RelativeLayout) v.findViewById(R.id.loadingPanel);

        // List Click
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The row tag's hash code is taken as the cinema id, and only positive ids open the
            // detail screen. The first visible row is saved so a later reload with "@1@" can
            // restore the scroll.
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long arg) {
                int cinemaID = v.getTag().hashCode();
                if (cinemaID > 0) {
                    lastPosition = listView.getFirstVisiblePosition();

                    Intent myIntent = new Intent(mActivity, ActivityCinema.class);
                    // The cinema id, and in GPS search the current coordinates, are handed over
                    // through static fields on ActivityIntro; the intent itself carries no extras.
                    ActivityIntro.actCinemaID = cinemaID;
                    if (ActivityIntro.bSearchGPS) {
                        ActivityIntro.gpsLat = gps_lat;
                        ActivityIntro.gpsLon = gps_lon;
                    }
                    startActivity(myIntent);
                }
            }
        });
        // Frame around the list, hidden in map mode.
        listFrame = (FrameLayout) v.findViewById(R.id.listView);

        // Map
        map = (MapView) v.findViewById(R.id.mapView);
        // The map view receives the saved state and asks for the map now; onMapReady ignores this
        // first delivery unless the list type is already 2.
        map.onCreate(savedInstanceState);
        map.getMapAsync(this);
        myMarkers = new HashMap<Marker, String>();

        // Top Filter panel
        filterPanel = (RelativeLayout) v.findViewById(R.id.topGuidePanel);
        // Tapping the filter summary opens the right drawer of the host MainActivity.
        filterPanel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((MainActivity) getActivity()).openRightDrawer(true);
            }
        });
        filterLoc = (TextView) v.findViewById(R.id.locationInfo);
        filterType = (TextView) v.findViewById(R.id.cinemasFilter);

        // Banner
        if (((App) mActivity.getApplicationContext()).canHideAds() == false) {
            // Bound only when ads are shown. Otherwise banner stays null, which makes setupBanner
            // return at once and getFilterPosition fall back to 200.
            banner = (AdView) v.findViewById(R.id.adView);

            // Child directed in Mobile Ads
            RequestConfiguration requestConfiguration = MobileAds.getRequestConfiguration()
                    .toBuilder()
                    .setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
                    .build();
            MobileAds.setRequestConfiguration(requestConfiguration);

            MobileAds.initialize(mActivity, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });

            AdRequest adRequest = new AdRequest.Builder().build();
            banner.loadAd(adRequest);
        }

        return v;
    }

    /**
     * Tints the thumb and track by multiplying them with the on or off color for the checked
     * state, and sets the text color to match. Before Jelly Bean the switch keeps its default
     * look.
     */
    public void setSwitchColors(SwitchCompat sw)
    {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            sw.getThumbDrawable().setColorFilter((sw.isChecked() == true ? colorOn : colorOff), PorterDuff.Mode.MULTIPLY);
            sw.getTrackDrawable().setColorFilter((sw.isChecked() == true ? colorOnTrack : colorTrackOff), PorterDuff.Mode.MULTIPLY);
            sw.setTextColor((sw.isChecked() == true ? colorOn : textOff));
        }
    }

    // Map --------------------------------------------------------------------------------------
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stores the map even outside map mode so later calls can find it. Only in mode 2 does it
        // apply the saved map type, install the info window handler and start the marker load.
        mMap = googleMap;
        if (mMap != null && fragListType == 2)  {

            // Map Type Selector
            final SharedPreferences cookieSettings = ((App)mActivity.getApplicationContext()).getCookieCommon();
            // The saved index 0 to 3 follows the MAP_TYPE_ITEMS order; any other value falls back
            // to the normal road map.
            int mapType = cookieSettings.getInt("cinemasMapType", 0);
            switch (mapType) {
                case 1:
                    mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    break;
                case 2:
                    mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                    break;
                case 3:
                    mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    break;
                default:
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            }

            mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    // Looks up the id stored for this marker in prepareMap and parses it back to a
                    // number before opening the cinema.
                    int cinemaID = Integer.parseInt(myMarkers.get(marker));
                    Intent myIntent = new Intent(mActivity, ActivityCinema.class);
                    ActivityIntro.actCinemaID = cinemaID;
                    mActivity.startActivity(myIntent);
                }
            });

            // Cinemas and city coordinates are fetched in the background; markers are drawn when
            // the task finishes.
            new LoadScheduleMapTask((App)mActivity.getApplicationContext()).execute((Object)null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (map != null)
            map.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (map != null)
            map.onLowMemory();
    }

    /**
     * Offers the four map types with the current one preselected; a choice applies that type and
     * saves its index. Nothing is shown while the map is not ready.
     */
    public void showMapTypeSelectorDialog() {
        String selectedMapType = getString(R.string.gps_map_title);

        // Create the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(selectedMapType);

        if (mMap != null) {
            // Map Type Selector
            int mapType = mMap.getMapType() - 1;
            // The current type minus one gives the list index; for example, satellite (2)
            // preselects index 1.
            builder.setSingleChoiceItems(MAP_TYPE_ITEMS, mapType, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    int newType = 0;
                    final SharedPreferences cookieSettings = ((App) mActivity.getApplicationContext()).getCookieCommon();
                    SharedPreferences.Editor cookieEditor = cookieSettings.edit();
                    // Item 0 falls into the default branch, like any unexpected index, and selects
                    // the normal map, saving 0.
                    switch (item) {
                        case 1:
                            newType = 1;
                            mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                            break;
                        case 2:
                            newType = 2;
                            mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                            break;
                        case 3:
                            newType = 3;
                            mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                            break;
                        default:
                            newType = 0;
                            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    }
                    cookieEditor.putInt("cinemasMapType", newType);
                    // commit writes the preference synchronously, so onMapReady reads the new
                    // value the next time the map opens.
                    cookieEditor.commit();

                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = builder.create();
            // The dialog also closes on an outside touch, leaving the type unchanged.
            alertDialog.setCanceledOnTouchOutside(true);
            alertDialog.show();
        }
    }
    // ---------------------------------------------------------------------------------------------

    public void setVisibilityFilter(int visibility) {
        // Does nothing before the view exists, since filterPanel is only bound in onCreateView.
        if (filterPanel != null) {
            filterPanel.setVisibility(visibility);
        }
    }

    /**
     * Sets the location label directly and requires onCreateView to have bound filterLoc.
     */
    public void setGPSInfo(String loc) { // GPS info
        filterLoc.setText(loc);
    }

    /**
     * Centers the map on the saved coordinates and picks a zoom from the search radius. It then
     * replaces all markers with one for each cinema that has coordinates and empties the passed
     * list. Runs on the UI thread from the map task and needs mMap to be set.
     */
    private void prepareMap(JSONArray citiesArr, ArrayList<Cinema> listCinemas) {
        MySettings mSett = ((App) mActivity.getApplicationContext()).getMySettings(((App) mActivity.getApplicationContext()).getLanguageID());
        int languageID = ((App) mActivity.getApplicationContext()).getLanguageID();
        DatabaseHelper ds = ((App) mActivity.getApplicationContext()).getDSObj();

        if (mSett != null && mSett.lat != null && mSett.lon != null) {
            // When no coordinates are saved yet, the first entry of the city array supplies them,
            // and they are stored so later loads use them directly. A JSON error is logged, and
            // the map is then left unmoved and without markers.
            if (mSett.lat.length() == 0 || mSett.lon.length() == 0) { // set default coordinates of City
                if (citiesArr != null) {
                    try {
                        JSONObject o = citiesArr.getJSONObject(0);
                        mSett.lat = o.getString("lat");
                        mSett.lon = o.getString("lon");
                        ds.setMyCoordinates(languageID, mSett.lat, mSett.lon);
                    } catch (JSONException e) {
                        Log.e("log_tag", "Error ActivityMap onCreate " + e.toString());
                    }
                }
            }

            // Coordinates are parsed as decimal numbers; nothing is drawn while they are still
            // empty after the fallback.
            if (mSett.lat.length() > 0 && mSett.lon.length() > 0) { // set coordinates
                String[] lat_lon = {mSett.lat, mSett.lon};
                double lat = Double.parseDouble(lat_lon[0]);
                double lon = Double.parseDouble(lat_lon[1]);

                // Zoom steps with the radius: 30 km gives 9, 20 to 29 gives 10, 10 to 19 gives 11,
                // below 10 gives 12 and above 30 gives 8. For example, a radius of 25 zooms to 10.
                int zoom = 12;
                if (mSett.distance <= 30) {
                    if (mSett.distance == 30) {
                        zoom = 9;
                    } else if (mSett.distance >= 20) {
                        zoom = 10;
                    } else if (mSett.distance >= 10) {
                        zoom = 11;
                    } else {
                        zoom = 12;
                    }
                } else
                    zoom = 8;

                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), zoom));

                // clear removes every earlier marker before the new ones are added.
                mMap.clear();

                if (listCinemas != null && listCinemas.size() > 0) {

                    for (Cinema cinema : listCinemas) {
                        // Entries whose latitude is not positive get no marker.
                        if (cinema.lat > 0 && cinema.lat > 0) {
                                // Regular and open-air cinemas differ only in their icon and in
                                // the snippet, which for open air can add the opening period.
                                if (!cinema.isOpenAir) {
                                    Marker marker = mMap.addMarker(new MarkerOptions()
                                            .position(new LatLng(cinema.lat, cinema.lon)).title(cinema.name)
                                            .snippet(cinema.address)
                                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.mylocation)));
                                    myMarkers.put(marker, Integer.toString(cinema.cinemaID));
                                } else {
                                    String openAirPeriod = "";
                                    // The period is added only when both dates are present and the
                                    // start does not begin with "00."; localized words are placed
                                    // around the two dates.
                                    if (cinema.airFromDate.length() > 0 && cinema.airToDate.length() > 0 && !cinema.airFromDate.startsWith("00.")) {
                                        openAirPeriod = " (" + getString(R.string.open_air_opened) + " " + cinema.airFromDate + " " + getString(R.string.open_air_opened_to) + " " + cinema.airToDate + ")";
                                    }
                                    Marker marker = mMap.addMarker(new MarkerOptions()
                                            .position(new LatLng(cinema.lat, cinema.lon)).title(cinema.name)
                                            .snippet(cinema.address + openAirPeriod)
                                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.mylocation_air)));
                                    myMarkers.put(marker, Integer.toString(cinema.cinemaID));
                                }
                        }
                    }

                    // The list is emptied after drawing, so callers cannot reuse its contents.
                    listCinemas.clear();
                }
            }
        }
    }

    // reloadGPS-----------------------------------------------------------------------------------
    public void reloadGPS(Double lat, Double lon, boolean clearMap) {
        // Returns when the fragment is detached, since the labels and the filter need the host
        // activity.
        if (getActivity() == null) {
            return;
        }

        // Positions arriving while a load is running are dropped entirely, including their
        // coordinates.
        if (isLoadingInProgress == false) {
            gps_lat = lat;
            gps_lon = lon;

            Geocoder geocoder = new Geocoder((App) mActivity.getApplicationContext(), Locale.getDefault());
            try {
                // Reverse geocoding runs on the calling thread and asks for up to 10 addresses;
                // only the first one is used.
                List<Address> addresses = geocoder.getFromLocation(gps_lat, gps_lon, 10);

                String distanceInfo = "";
                MySettings mSett = ((App) mActivity.getApplicationContext()).getMySettings(((App) mActivity.getApplicationContext()).getLanguageID());
                // The radius is appended in kilometers; for example, a distance of 15 gives " +15
                // km". A zero radius adds nothing.
                if (mSett != null && mSett.distance > 0) {
                    distanceInfo = " +" + mSett.distance + " km";
                }

                boolean parsedAdds = false, foundAdds = false;
                if (addresses != null) {
                    parsedAdds = true;
                }
                if (addresses != null && addresses.size() > 0) {
                    foundAdds = true;
                }
                // With a result, the first address's locality is shown after "GPS: " and passed to
                // the activity's GPS filter and to ActivityIntro. With none, the unknown-city text
                // is shown and ActivityIntro's city is emptied.
                if (parsedAdds & foundAdds) {
                    Address address = addresses.get(0);
                    ActivityIntro.gpsLocCity = address.getLocality();

                    setGPSInfo("GPS: " + address.getLocality() + distanceInfo);
                    ((MainActivity) getActivity()).setGPSFilter(address.getLocality());
                } else {
                    ActivityIntro.gpsLocCity = "";

                    String addr = getString(R.string.gps_unknowncity);
                    setGPSInfo(addr + distanceInfo);
                    ((MainActivity) getActivity()).setGPSFilter(addr);
                }
            } catch (IOException ex) {
                // On a geocoder IO error the labels keep their previous text, but the cinema load
                // below still starts.
                ex.printStackTrace();
            }

            // load data
            new LoadScheduleGPSTask(mActivity, searchValue).execute(mActivity);
        }
    }

    // Reload Data---------------------------------------------------------------------------------
    public void setFilterInfo() {
        // Rebuilds both top labels from the saved settings for the current language. In open-air
        // mode it also moves the switches to the saved values and recolors them.
        MySettings mSett = ((App) mActivity.getApplicationContext()).getMySettings(((App) mActivity.getApplicationContext()).getLanguageID());
        filterLoc.setText("");
        filterType.setText("");

        String distanceInfo = "";
        if (mSett != null && mSett.distance > 0) {
            distanceInfo = " +" + mSett.distance + " km";
        }

        // GPS mode shows the place name held by the activity, other modes show the saved city
        // name, and both are followed by the radius.
        if (fragListType == 1) { // GPS
            filterLoc.setText(((MainActivity) getActivity()).getGPSFilter() + distanceInfo);
        } else {
            filterLoc.setText(mSett.name + distanceInfo);
        }

        // Open-air mode shows a fixed title because its loader ignores the open-air choice; other
        // modes describe the saved choice.
        if (fragListType != 4) { // 4 = OPEN AIR
            filterType.setText(Utils.getCinemaOpenAirFilter(mActivity, mSett.openAir));
        } else {
            filterType.setText(getString(R.string.main_menu_air));

            // Setup switch
            if (switchFree != null) {
                switchFree.setChecked(mSett.onlyFreeCinemas);
                setSwitchColors(switchFree);
            }
            if (switchActive != null) {
                switchActive.setChecked(mSett.onlyActiveCinemas);
                setSwitchColors(switchActive);
            }
        }
    }

    /**
     * Only records the mode and toggles the quick filter row; the data is loaded by a later
     * reloadData call.
     */
    public void setListType(int listType) {
        fragListType = listType;

        if (fastFilter != null) {
            if (listType == 4) {
                fastFilter.setVisibility(View.VISIBLE);
            } else {
                fastFilter.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Refreshes the labels, records the search text and loads by mode. Map mode shows the map and
     * waits for onMapReady, GPS mode starts location updates, and every other mode starts
     * LoadScheduleTask with the search.
     */
    public void reloadData(String searchData) {
        setFilterInfo();

        // "@1@" reloads without a search and keeps the scroll position
        if (searchData.contentEquals("@1@")) {
            searchData = "";
        } else {
            // Any other search text, including the empty one, drops the saved scroll so the new
            // list starts at the top.
            lastPosition = 0;
        }

        searchValue = searchData;

        if (fragListType != 2) {
            map.setVisibility(View.GONE);
            // The old adapter is removed first so stale rows are not shown while the new load
            // runs.
            listView.setAdapter(null);
            listFrame.setVisibility(View.VISIBLE);

            if (fragListType == 1) { // GPS

                // GPS reset
                setGPSInfo(mActivity.getString(R.string.gps_disabled));
                // The label reads as disabled until reloadGPS geocodes a position.
                emptyBtnList.setVisibility(View.GONE);

                mlocManager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
                mlocListener = new GpsListener(this, mActivity, mlocManager);

                // Updates start if either fine or coarse location is already granted. Otherwise
                // only fine location is requested with code 225, and onRequestPermissionsResult
                // starts the updates once it is granted.
                if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 225);
                } else {
                    // A minimum time and distance of zero ask for every GPS fix.
                    mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mlocListener);
                }
            } else { // Favorite / cinema
                // Covers the saved city list (0), favorites (3) and open air (4).
                new LoadScheduleTask(mActivity, searchData).execute(mActivity);
            }
        } else {
            listFrame.setVisibility(View.GONE);
            map.setVisibility(View.VISIBLE);
            // Requesting the map again makes onMapReady run in map mode and reload the markers.
            map.getMapAsync(this);
        }
    }

    public int getFilterPosition() {
        // Returns half the banner height, or 200 when no banner is bound; a banner not yet
        // measured gives 0.
        return (banner != null) ? (banner.getHeight() / 2) : 200;
    }

    // LOADER -------------------------------------------------------------------------------------
    private class LoadScheduleMapTask extends AsyncTask<Object, Object, Object> {
        /**
         * Settings read when the task is created; their city id selects the city coordinates,
         * while the cinema query uses the copy read again in doInBackground.
         */
        private MySettings mSett;
        private int languageID;
        private App mData;
        private MySettings mySett;
        /**
         * City coordinates fetched in doInBackground and handed to prepareMap as the fallback map
         * center.
         */
        private JSONArray cityLoc;

        /**
         * Created on the UI thread from onMapReady; the language and settings are read here,
         * before the background work.
         */
        public LoadScheduleMapTask(App context) {
            mData = context;
            this.languageID = context.getLanguageID();
            mSett = context.getMySettings(languageID);
        }

        /**
         * Runs off the UI thread. Fetches the cinemas within the saved radius, keeps those
         * matching the search text and open-air choice, and attaches coordinates. It always
         * returns a list, which is empty when the settings lack a city or radius or the server
         * returns nothing.
         */
        protected Object doInBackground(Object... args) {
            mySett = ((App) mActivity.getApplicationContext()).getMySettings(((App) mActivity.getApplicationContext()).getLanguageID());

            ArrayList<Cinema> listCinemas = new ArrayList<Cinema>();

            if (mySett.cityID > 0 && mySett != null && mySett.distance > 0) {
                JSONArray cinemasArr = ((App) mActivity.getApplicationContext()).getExternalServerObj().readCinemas(((App) mActivity.getApplicationContext()).getLanguageID(), mySett.cityID, mySett.distance);
                // The stored favorites are read once per load to flag matching cinemas.
                if (cinemasArr != null) {
                    ArrayList<Integer> listFavorites = ((App) mActivity.getApplicationContext()).getDSObj().getFavoritesAsArray();
                    for (int x = 0; x < cinemasArr.length(); x++) {
                        try {
                            JSONObject o = cinemasArr.getJSONObject(x);

                            // The address is extended with the "z" and "c" values when "z" is not
                            // empty.
                            String address = o.getString("a");
                            if (o.getString("z").length() > 0) {
                                address = address + ", " + o.getString("z") + " " + o.getString("c");
                            }

                            double distance = o.getDouble("d");
                            // The distance is rounded half up to two decimals; for example, 1.2371
                            // becomes 1.24.
                            double distanceRounded = new BigDecimal(distance).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

                            // The search is a case-sensitive contains on the name. Open-air choice
                            // 0 keeps everything, 1 keeps entries whose "o" is 0, and 2 keeps
                            // entries whose "o" is above 0. For example, with choice 1 an entry
                            // with "o" 2 is skipped.
                            if ((searchValue == "" || o.getString("cN").contains(searchValue)) && (mySett.openAir == 0 || mySett.openAir == 1 && o.getInt("o") == 0 || mySett.openAir == 2 && o.getInt("o") > 0)) {
                                Cinema cinema = new Cinema(o.getInt("cID"), o.getString("cN"), address, o.getString("c"), distanceRounded, listFavorites.contains(o.getInt("cID")));
                                if (o.getInt("o") > 0) {
                                    cinema.setOpenAir(o.getString("of") != "null" ? o.getString("of"): "", o.getString("ot") != "null" ? o.getString("ot") : "");
                                }
                                cinema.lat = o.getDouble("la");
                                cinema.lon = o.getDouble("lo");
                                listCinemas.add(cinema);
                            }
                        } catch (JSONException e) {
                            // A malformed entry is logged and skipped; the rest of the array is
                            // still read.
                            Log.e("log_tag", "Error creating cinema object " + e.toString());
                        }
                    }
                    listFavorites.clear();
                }
            }

            // City coordinates are fetched even when no cinemas were read, so the map can still be
            // centered.
            cityLoc = mData.getExternalServerObj().getCityCoordinates(mSett.cityID);
            return listCinemas;
        }

        protected void onPreExecute() {

        }

        /**
         * The result is never null here, so prepareMap always runs and redraws the map, even with
         * no cinemas.
         */
        protected void onPostExecute(Object listCinemas) {
            if (listCinemas != null) {
                prepareMap(cityLoc, (ArrayList<Cinema>)listCinemas);
            }
        }
    }

    /**
     * Loads the cinemas around gps_lat and gps_lon within the saved radius into an adapter; a null
     * result leads to the retry or exit dialog.
     */
    private class LoadScheduleGPSTask extends AsyncTask<Object, Object, Object> {
        private MySettings mySett;
        private Activity mActivity;
        private String searchData;

        public LoadScheduleGPSTask(Activity activity, String search) {
            mActivity = activity;
            searchData = search;
            // Set in the constructor, on the calling thread, so reloadGPS sees the load as running
            // before execute is called.
            isLoadingInProgress = true;
        }

        /**
         * Any exception while reading the response, including a missing "cinemas" array, ends the
         * whole load with null rather than skipping one entry.
         */
        protected AdapterCinemas doInBackground(Object... args) {
            mySett = ((App) mActivity.getApplicationContext()).getMySettings(((App) mActivity.getApplicationContext()).getLanguageID());

            if (mySett.cityID > 0 && mySett != null && mySett.distance > 0) {
                ArrayList<Cinema> listCinemas = new ArrayList<Cinema>();

                JSONArray jArr = ((App) mActivity.getApplicationContext()).getExternalServerObj().readGPS(((App) mActivity.getApplicationContext()).getLanguageID(), mySett.distance, gps_lat, gps_lon);
                if (jArr != null) {
                    try {
                        // The cinemas sit in the "cinemas" array of the first object in the
                        // response.
                        JSONArray cinemasArr = jArr.getJSONObject(0).getJSONArray("cinemas");
                        if (cinemasArr != null) {
                            ArrayList<Integer> listFavorites = ((App) mActivity.getApplicationContext()).getDSObj().getFavoritesAsArray();
                            for (int x = 0; x < cinemasArr.length(); x++) {
                                JSONObject o = cinemasArr.getJSONObject(x);

                                String address = o.getString("a");
                                if (o.getString("zip") != "") {
                                    address = address + ", " + o.getString("zip") + " " + o.getString("city");
                                }

                                double distance = o.getDouble("d");
                                double distanceRounded = new BigDecimal(distance).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

                                if ((searchData == "" || o.getString("cN").contains(searchData)) && (mySett.openAir == 0 || mySett.openAir == 1 && o.getInt("o") == 0 || mySett.openAir == 2 && o.getInt("o") > 0)) {
                                    // This response uses "zip" and "city" for the address, and no
                                    // coordinates are copied to the cinema.
                                    Cinema cinema = new Cinema(o.getInt("cID"), o.getString("cN"), address, o.getString("city"), distanceRounded, listFavorites.contains(o.getInt("cID")));
                                    if (o.getInt("o") > 0) {
                                        cinema.setOpenAir(o.getString("of") != "null" ? o.getString("of") : "", o.getString("ot") != "null" ? o.getString("ot") : "");
                                    }
                                    listCinemas.add(cinema);
                                }
                            }
                            listFavorites.clear();

                            // create adapter
                            return new AdapterCinemas(mActivity, listCinemas, mySett, 0);
                        }
                    } catch (Exception e) {
                        Log.e("log_tag", "Error converting result " + e.toString());
                    }
                }
            }

            return null;
        }

        /**
         * Hides both empty-state views and shows the spinner while loading.
         */
        protected void onPreExecute() {
            emptyList.setVisibility(View.GONE);
            emptyBtnList.setVisibility(View.GONE);
            if (loadingPanel != null) {
                loadingPanel.setVisibility(View.VISIBLE);
            }
        }

        /**
         * With a result, it refreshes the GPS filter drawer and shows the list, plus the empty
         * message or reset button when nothing matches. With null, it offers retry or exit unless
         * the activity is finishing. The loading flag and spinner are cleared at the end, except
         * when the fragment has been detached.
         */
        protected void onPostExecute(Object obj) {
            AdapterCinemas adapter = (AdapterCinemas) obj;
            if (adapter != null) {
                if (getActivity() == null) {
                    return;
                }

                ((MainActivity) getActivity()).prepareFilter(1, mySett, -1);

                listView.setAdapter(adapter);
                // With an active filter, the reset button replaces the message so the user can
                // clear the filter in one tap.
                if (adapter.isEmpty()) {
                    emptyList.setText(getString(R.string.empty_data));

                    // Empty cinema list button - Yes/No Filter
                    if (((MainActivity) getActivity()).isFilterActive()) {
                        emptyBtnList.setVisibility(View.VISIBLE);
                    } else {
                        emptyList.setVisibility(View.VISIBLE);
                    }

                }
            } else if (!mActivity.isFinishing()) {
                // Exit message if no internet connection
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                dialog.dismiss();
                                // Retry runs the same search again with the same coordinates in a
                                // new task.
                                new LoadScheduleGPSTask(mActivity, searchData).execute((Object) null);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                dialog.dismiss();
                                // Close ends the whole process, not only this screen.
                                System.exit(0);
                                break;
                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setMessage(mActivity.getString(R.string.empty_or_no_internet)).setPositiveButton(mActivity.getString(R.string.btn_retry), dialogClickListener).setNegativeButton(mActivity.getString(R.string.btn_close), dialogClickListener).show();
            }
            isLoadingInProgress = false;

            if (loadingPanel != null) {
                loadingPanel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loads the saved city list, the favorites or the open-air list, depending on fragListType
     * read in the background, and builds the adapter.
     */
    private class LoadScheduleTask extends AsyncTask<Object, Object, Object> {
        private MySettings mySett;
        private Activity mActivity;
        private String searchData;
        /**
         * Set when the settings lack a city or radius outside favorites mode, so onPostExecute
         * opens the city setup instead of a list.
         */
        private boolean bOpenDialog;

        public LoadScheduleTask(Activity activity, String search) {
            mActivity = activity;
            searchData = search;
            // Raised here, on the calling thread, and cleared at the end of onPostExecute.
            isLoadingInProgress = true;
            bOpenDialog = false;
        }

        /**
         * Runs off the UI thread. Reads fragListType, the search text and the settings, filters
         * the server entries and returns an adapter. It returns null when the settings are
         * incomplete or the server returns nothing.
         */
        protected AdapterCinemas doInBackground(Object... args) {
            mySett = ((App) mActivity.getApplicationContext()).getMySettings(((App) mActivity.getApplicationContext()).getLanguageID());

            if (mySett != null && mySett.cityID > 0 && mySett.distance > 0) {
                ArrayList<Cinema> listCinemas = new ArrayList<Cinema>();

                JSONArray cinemasArr;
                // Favorites are fetched by sending the stored favorites as one string; this path
                // needs no favorites list, since every entry is a favorite.
                if (fragListType == 3) { // Favorite Cinemas from server
                    String newValue = ((App) mActivity.getApplicationContext()).getDSObj().getFavoritesAsString();
                    cinemasArr = ((App) mActivity.getApplicationContext()).getExternalServerObj().readFavoriteCinemas(newValue);
                } else { // Cinema list by selected city
                    cinemasArr = ((App) mActivity.getApplicationContext()).getExternalServerObj().readCinemas(((App) mActivity.getApplicationContext()).getLanguageID(), mySett.cityID, mySett.distance);
                }

                if (cinemasArr != null) {
                    ArrayList<Integer> listFavorites = null;
                    if (fragListType != 3) {
                        listFavorites = ((App) mActivity.getApplicationContext()).getDSObj().getFavoritesAsArray();
                    }

                    // Date Filter
                    Long curDateSeconds = (System.currentTimeMillis() / 1000);

                    // The current time in seconds, taken once before the loop, is the reference
                    // for the active open-air window.
                    for (int x = 0; x < cinemasArr.length(); x++) {
                        try {
                            JSONObject o = cinemasArr.getJSONObject(x);

                            String address = o.getString("a");
                            if (o.getString("z").length() > 0) {
                                address = address + ", " + o.getString("z") + " " + o.getString("c");
                            }

                            double distance = 0, distanceRounded = 0;
                            // A missing or null distance, or one of -1 or less, leaves the
                            // distance at 0.
                            if (o.has("d") && o.get("d") != JSONObject.NULL && o.getDouble("d") > -1) {
                                distance = o.getDouble("d");
                                distanceRounded = new BigDecimal(distance).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                            }

                            // Here the name search ignores case, unlike in the map and GPS
                            // loaders.
                            if (searchData == "" || Utils.containsIgnoreCase(o.getString("cN"), searchData)) {
                                // Open-air mode bypasses the saved open-air choice. Instead it
                                // drops entries whose "o" is not above 0 and, with only-free on,
                                // those whose "f" is not above 0.
                                if (fragListType == 4 ||
                                        (mySett.openAir == 0 || mySett.openAir == 1 && o.getInt("o") == 0 || mySett.openAir == 2 && o.getInt("o") > 0)) {

                                    // Open air - only open-air cinemas, optionally only free ones
                                    if (fragListType == 4 && (o.getInt("o") <= 0 || mySett.onlyFreeCinemas && o.getInt("f") <= 0))
                                        continue;

                                    // Date ....................................................................................................................
                                    if (fragListType == 4 && mySett.onlyActiveCinemas) { // AIR filter only active
                                        boolean bShowCinema = false; // cinemas without readable dates are hidden
                                        if (o.getString("of") != "null") {
                                            try {
                                                // The window runs from three days before the opening
                                                // day to one day after the closing day, or to one
                                                // day after the opening day when no closing day is
                                                // given. The current time must lie inside it, ends
                                                // included.
                                                Calendar c = Calendar.getInstance();
                                                // Only day and month come from the server; the
                                                // current year is appended to form a full date for
                                                // the dd.MM.yyyy pattern.
                                                String dt = o.getString("of") + Calendar.getInstance().get(Calendar.YEAR);

                                                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
                                                Date cinemaOpenAir = sdf.parse(dt);
                                                c.setTime(cinemaOpenAir);
                                                c.add(Calendar.DATE, -3);
                                                // In seconds, the window starts at the opening
                                                // midnight minus 259200. Without a closing day it
                                                // ends at the opening midnight plus 86400, counted
                                                // in calendar days of the default time zone.
                                                Long tmpCinemaOpenSeconds = c.getTime().getTime() / 1000; // cinema open decrement 3 days

                                                c.setTime(cinemaOpenAir);
                                                c.add(Calendar.DATE, 1);
                                                Long tmpCinemaCloseSeconds = c.getTime().getTime() / 1000; // cinema close increment 1 day

                                                // CINEMA CLOSE
                                                if (o.getString("ot") != "null") {
                                                    dt = o.getString("ot") + Calendar.getInstance().get(Calendar.YEAR);
                                                    Date cinemaCloseAir = sdf.parse(dt);

                                                    c.setTime(cinemaCloseAir);
                                                    c.add(Calendar.DATE, 1);
                                                    tmpCinemaCloseSeconds = c.getTime().getTime() / 1000; // cinema close

                                                }

                                                // SHOW CINEMA
                                                if (curDateSeconds >= tmpCinemaOpenSeconds && curDateSeconds <= tmpCinemaCloseSeconds)
                                                    bShowCinema = true;
                                            } catch (Exception e) {
                                                // unreadable dates keep the cinema hidden
                                            }
                                        }

                                        // Cinemas outside the window, or whose dates fail to
                                        // parse, are skipped.
                                        if (bShowCinema == false)
                                            continue;
                                    }
                                    // -------------------------------------------------------------------------------------------------------------

                                    Boolean isFavorite = false;
                                    // Favorites mode marks every entry as a favorite; other modes
                                    // check the id against the stored favorites.
                                    if (fragListType == 3) {
                                        isFavorite = true;
                                    } else {
                                        isFavorite = listFavorites.contains(o.getInt("cID"));
                                    }
                                    Cinema cinema = new Cinema(o.getInt("cID"), o.getString("cN"), address, o.getString("c"), distanceRounded, isFavorite);
                                    if (o.getInt("o") > 0) {
                                        cinema.setOpenAir(o.getString("of") != "null" ? o.getString("of") : "", o.getString("ot") != "null" ? o.getString("ot") : "");

                                        // Open-air entries get either free entry or, failing that,
                                        // a price text when one is given.
                                        if (o.has("f") && o.get("f") != JSONObject.NULL && o.getInt("f") > 0) {
                                            cinema.isFreeEntry = true;
                                        } else if (o.has("p") && o.get("p") != JSONObject.NULL) {
                                            cinema.priceInfo = o.getString("p");
                                        }
                                    }
                                    cinema.hasSchedule = false;
                                    // hasSchedule is true only when "hS" is present, not null and
                                    // above 0.
                                    if (o.has("hS") && o.get("hS") != JSONObject.NULL && o.getInt("hS") > 0) {
                                        cinema.hasSchedule = true;
                                    }
                                    listCinemas.add(cinema);
                                }
                            }
                        } catch (JSONException e) {
                            // A malformed entry is logged and skipped. A JSON error inside the
                            // open-air date block is caught there and only hides that cinema.
                            Log.e("log_tag", "Error creating cinema object " + e.toString());
                        }
                    }

                    if (listFavorites != null) {
                        listFavorites.clear();
                    }

                    // create adapter
                    return new AdapterCinemas(mActivity, listCinemas, mySett, 0);
                }
            } else {
                // Favorites mode with incomplete settings returns null without the city setup, so
                // it ends in the retry dialog.
                if (fragListType != 3) {
                    bOpenDialog = true;
                }
            }

            return null;
        }

        protected void onPreExecute() {
            emptyList.setVisibility(View.GONE);
            emptyBtnList.setVisibility(View.GONE);

            if (loadingPanel != null) {
                loadingPanel.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Either opens the city setup, or refreshes the filter drawer for open air (4) or the city
         * list (0) and shows the adapter with the right empty state and restored scroll. On null
         * it offers retry or exit.
         */
        protected void onPostExecute(Object obj) {
            if (bOpenDialog) {
                ActivityIntro.setupMyCity(mActivity, ((App) mActivity.getApplicationContext()));
            } else {
                if (getActivity() == null) {
                    return;
                }

                // Favorites mode is reported to the drawer as the city list type 0.
                if (fragListType != 4)
                    ((MainActivity) getActivity()).prepareFilter(0, mySett, -1);
                else {
                    ((MainActivity) getActivity()).prepareFilter(4, mySett, -1);
                }

                AdapterCinemas adapter = (AdapterCinemas) obj;
                if (adapter != null) {
                    listView.setAdapter(adapter);
                    // Empty-state views appear only when no search was given; an empty search
                    // result just shows an empty list.
                    if (adapter.isEmpty() && searchData == "") {
                        if (fragListType != 3) {
                            emptyList.setText(getString(R.string.empty_data));

                            // Empty cinema list button - Yes/No Filter
                            if (((MainActivity) getActivity()).isFilterActive()) {
                                emptyBtnList.setVisibility(View.VISIBLE);
                            } else {
                                emptyList.setVisibility(View.VISIBLE);
                            }
                        } else {
                            emptyList.setText(getString(R.string.empty_favorite_cinemas));
                            emptyList.setVisibility(View.VISIBLE);
                        }
                    }

                    // Scroll List
                    if (!adapter.isEmpty()) {
                        // A position saved by a row tap is restored once and then cleared; the
                        // offset comes from the current first row, or 0 when none is laid out.
                        if (lastPosition > 0) {
                            View v = listView.getChildAt(0);
                            int top = (v == null) ? 0 : (v.getTop());
                            listView.setSelectionFromTop(lastPosition, top);
                            lastPosition = 0;
                        }
                    }
                } else if (!mActivity.isFinishing()) {
                    // Exit message if no internet connection
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    dialog.dismiss();
                                    // Retry runs the same mode and search again.
                                    new LoadScheduleTask(mActivity, searchData).execute((Object) null);
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    dialog.dismiss();
                                    // Close ends the whole process.
                                    System.exit(0);
                                    break;
                            }
                        }
                    };
                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setMessage(mActivity.getString(R.string.empty_or_no_internet)).setPositiveButton(mActivity.getString(R.string.btn_retry), dialogClickListener).setNegativeButton(mActivity.getString(R.string.btn_close), dialogClickListener).show();
                }
            }
            // Not reached when the fragment was detached, since that branch returns earlier.
            isLoadingInProgress = false;

            if (loadingPanel != null) {
                loadingPanel.setVisibility(View.GONE);
            }
        }
    }

    // GPS Permission
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Acts only on request 225, sent by reloadData in GPS mode; other codes are ignored.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 225: {
                // The first result must not be denied (denied is -1, granted 0), and fine location
                // is checked again before the stored listener is registered for GPS updates.
                if (grantResults.length > 0 && grantResults[0] > -1
                        && ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // The location manager and listener are the ones created by the reloadData
                    // call that asked for permission.
                    mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mlocListener);
                }
            }
            default:
                break;
        }
    }
}
