/*
 * Feeds a spinner with one row per station, showing the station logo through the application-wide
 * image loader and the station name followed by its play time in bold.
 */
package zalvara.progressus.si;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class AdapterStationSpinner extends BaseAdapter {

	private Activity activity;
    private ArrayList<Station> stations;

    public AdapterStationSpinner(Activity act, ArrayList<Station> list) {
        activity = act;
        stations = list;
    }

    public int getCount() {
        return stations.size();
    }

    public Object getItem(int position) {
        return stations.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
    	LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	View row = vi.inflate(R.layout.spinner_image, null);

       	Station station = stations.get(position);
       	final ImageView image = (ImageView) row.findViewById(R.id.imgStation);
       	final TextView nameText = (TextView) row.findViewById(R.id.txtInfo);
       	
     	// The image view is tagged with the same path string that is handed to the loader on the
     	// next line.
     	image.setTag(ActivityIntro.tvStationsPath + station.image);
     	((App) activity.getApplicationContext()).getImgLoader().displayImage(ActivityIntro.tvStationsPath + station.image, image);

     	// Html.fromHtml turns the b tags into styling, so a station "One" with play time "20:00"
     	// shows as "One | 20:00" with only the time in bold.
     	String sInfo = station.name + " | <b>" + station.playTime + "</b>";
     	nameText.setText(Html.fromHtml(sInfo));

        return row;
    }
}
