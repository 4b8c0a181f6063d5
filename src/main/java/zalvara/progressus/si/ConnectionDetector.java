/*
 * Reports internet access in two stages: the active network must be connected, and then its
 * capabilities must include internet.
 */
package zalvara.progressus.si;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

public class ConnectionDetector {
 
    private Context _context;
 
    public ConnectionDetector(Context context){
        this._context = context;
    }
 
	public boolean isConnectingToInternet(){
		if (networkConnectivity()) {
			try {
				ConnectivityManager connectivityManager = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkCapabilities nc = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
				// With no active network the capabilities can be null; that exception, like any
				// other thrown in this block, makes the result false.
				return nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
			} catch (Exception e) {
				return false;
			}			
		} 

		return false;
	}
 
    private boolean networkConnectivity(){
    	ConnectivityManager cm = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
 
    	NetworkInfo ni = cm.getActiveNetworkInfo();
 
    	return (ni != null && ni.isConnected());
    }
}
