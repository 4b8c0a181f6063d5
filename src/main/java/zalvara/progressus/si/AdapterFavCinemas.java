/*
 * Shows each favorite cinema as a row with its name and city, reading from the same list that is
 * passed to the ArrayAdapter superclass.
 */
package zalvara.progressus.si;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class AdapterFavCinemas extends ArrayAdapter<Cinema> {
	private Activity activity;
	private ArrayList<Cinema> arrayCinemas;

	public AdapterFavCinemas(Activity activity, ArrayList<Cinema> arrayCinemas) {
		super(activity, R.layout.fav_cinema_row, arrayCinemas);

		this.activity = activity;
		this.arrayCinemas = arrayCinemas;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call and convertView is ignored.
		View rowView = inflater.inflate(R.layout.fav_cinema_row, null);

		// The position indexes arrayCinemas directly; because the superclass counts this same
		// list, row count and content stay in step.
		final Cinema cinemaObj = arrayCinemas.get(position);

		TextView favCinemaName = (TextView) rowView.findViewById(R.id.cinemaName);
		TextView favCinemaCity = (TextView) rowView.findViewById(R.id.cinemaCity);
		favCinemaName.setText(cinemaObj.name);
		favCinemaCity.setText(cinemaObj.city);

		return rowView;
	}
}
