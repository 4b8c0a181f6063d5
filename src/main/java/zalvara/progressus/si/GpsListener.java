/*
 * Passes location events to a FragCinemasList. The first fix that arrives while the fragment is
 * not loading and has both coordinates positive stops further updates and triggers reloadGPS.
 * Provider enable and disable events only update the fragment's GPS status text.
 */
package zalvara.progressus.si;

import android.app.Activity;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

class GpsListener implements LocationListener {
    private Activity activity;
    public FragCinemasList fragment;
    private LocationManager mlocManager;

    public GpsListener(FragCinemasList fragment, Activity activity, LocationManager locationManager) {
        super();
        this.fragment = fragment;
        mlocManager = locationManager;
        this.activity = activity;
    }

    @Override
    public void onLocationChanged(Location loc) {
        if (!fragment.isLoadingInProgress) {
            Double lat = loc.getLatitude();
            Double longt = loc.getLongitude();
            // Fixes with zero or negative latitude or longitude are ignored, and updates keep
            // coming.
            if (lat > 0 && longt > 0) {
                // Updates are removed before the reload, so one registration leads to at most one
                // reloadGPS.
                mlocManager.removeUpdates(this);
                fragment.reloadGPS(lat, longt, true);
            }
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        fragment.setGPSInfo(activity.getString(R.string.gps_disabled));
    }

    @Override
    public void onProviderEnabled(String provider) {
        fragment.setGPSInfo(activity.getString(R.string.gps_loading));
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
