/*
 * Builds one list row per cinema from a shared list, filling in the name, address, distance,
 * open-air dates and price. The constructor records each cinema's index in mIdMap and sets
 * hasSchedule when the list has entries. It also picks themed drawables, which getView then uses
 * for the row background and the favorite marker. addCinemas and clearCinemas change the same list
 * that getCount and getView read.
 */
package zalvara.progressus.si;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class AdapterCinemas extends BaseAdapter {
//for listview
	HashMap<Cinema, Integer> mIdMap = new HashMap<Cinema, Integer>();
	private Activity activity;
	private ArrayList<Cinema> cinemas;
	
	private int videoRow;
	private int cinemaFav;
	private int themeID = 0;
	
	/**
	 * True only when the constructor got a non-null, non-empty list; later adds or clears leave it
	 * unchanged.
	 */
	public boolean hasSchedule = false;

	public AdapterCinemas(Activity activity, ArrayList<Cinema> cinemas, MySettings osebneNastavitve, int themeId) {
		this.activity = activity;
		this.cinemas = cinemas;
		
		// A null list is accepted: getCount then reports 0, and getView returns a bare inflated
		// row.
		if (cinemas != null){
			for (int i = 0; i < cinemas.size(); ++i) {
				mIdMap.put(cinemas.get(i), i);
			}	
			
			if (this.cinemas.size()>0)
			hasSchedule = true;
		}		
		// Theme 1 switches to the gray drawables; any other value keeps the blue defaults set just
		// below.
		themeID = Utils.getTheme(this.activity);		
		
		this.videoRow = R.drawable.video_row_blue;
		this.cinemaFav = R.drawable.m_f_blue;
		
		if (themeID == 1) {	
			this.videoRow = R.drawable.video_row_gray;
			this.cinemaFav = R.drawable.m_f_gray;
		}	
	
	}

	// add the cinemas to the array
	public void addCinemas(ArrayList<Cinema> cinemas) {
		// When the adapter was built with a null list, the new cinemas are dropped because there
		// is no list to append them to.
		if (this.cinemas != null)
			for (Cinema cinema : cinemas)
				this.cinemas.add(cinema);
	}

	// analagous to clear()
	public void clearCinemas() {
		if (cinemas != null)
			cinemas.clear();
	}

	@Override
	public int getCount() {
		if (cinemas != null)
			return cinemas.size();
		else
			return 0;
	}

	public Object getGroup(int i) {
		return null;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	/**
	 * The row ID is just the position, so a cinema's ID changes if cinemas are added ahead of it
	 * or cleared.
	 */
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh row is inflated on each call and the recycled view is ignored, so no state from
		// an earlier row carries over.
		View cView = inflater.inflate(R.layout.group_cinema, null);

		if (cinemas != null) {
			final Cinema cinemaObj = cinemas.get(i);
			if (cinemaObj != null) {
				TextView cinemaName = (TextView) cView.findViewById(R.id.cinemaName);
				TextView cinemaAdress = (TextView) cView.findViewById(R.id.cinemaAdress);
				TextView cinemaDistance = (TextView) cView.findViewById(R.id.cinemaDistance);
				TextView cinemaOpen = (TextView) cView.findViewById(R.id.cinemaOpen);
				TextView cinemaPrice = (TextView) cView.findViewById(R.id.cinemaPrice);
				
				RelativeLayout front = (RelativeLayout) cView.findViewById(R.id.cinemaLayout);
				// The inner layout here and the whole row further down are both tagged with
				// cinemaID, so the cinema can be read from either view.
				front.setTag(cinemaObj.cinemaID);

				// Cinemas with no schedule get a flat gray color; the others get the themed row
				// drawable chosen in the constructor.
				if (!cinemaObj.hasSchedule)
					front.setBackgroundColor(activity.getResources().getColor(R.color.white_gray_t));
				else
					front.setBackgroundDrawable(activity.getResources().getDrawable(this.videoRow));
								
				
				if (cinemaObj.isfavorite)
					cinemaName.setCompoundDrawablesWithIntrinsicBounds(0, 0, this.cinemaFav, 0);
				else
					cinemaName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					
				if (cinemaName != null) {
					cinemaName.setText(cinemaObj.getName());
					cinemaAdress.setText(cinemaObj.getAddress());
				}	
				
				if (cinemaDistance != null){
					// The distance text is always set, but the view is hidden when distance is
					// null, so no bare label is shown.
					cinemaDistance.setText(activity.getString(R.string.gps_distance)+" "+cinemaObj.getDistance());

					if (cinemaObj.distance == null){					
						cinemaDistance.setVisibility(View.GONE);						
					}	
				}	
				
				// The open-air line starts hidden and is shown only for open-air cinemas; for all
				// other cinemas the price is hidden too.
				cinemaOpen.setVisibility(View.GONE);
				if (cinemaObj.isOpenAir) {
					cinemaOpen.setVisibility(View.VISIBLE);
					// Dates are shown only when both are non-empty; a from-date starting with
					// "00." counts as absent and gives a plain bold "Open Air".
					if (cinemaObj.airFromDate.length() > 0 && cinemaObj.airToDate.length() > 0 && !cinemaObj.airFromDate.startsWith("00.")) {
						cinemaOpen.setText(Html.fromHtml("<b>Open Air</b> " + activity.getString(R.string.time_from_filter) + " " + cinemaObj.airFromDate + " " + activity.getString(R.string.open_air_opened_to) + " " + cinemaObj.airToDate));
					} else
						cinemaOpen.setText(Html.fromHtml("<b>Open Air</b>"));
					// Free entry takes precedence over priceInfo, which is rendered as HTML only
					// when non-empty; with neither, the price view keeps its layout visibility.
					if (cinemaObj.isFreeEntry) {
						cinemaPrice.setVisibility(View.VISIBLE);
						cinemaPrice.setText(activity.getString(R.string.cinema_free));
						cinemaPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
					} else if (!"".equals(cinemaObj.priceInfo)) {
						cinemaPrice.setVisibility(View.VISIBLE);
						cinemaPrice.setText(Html.fromHtml(cinemaObj.priceInfo));
					}
				}else cinemaPrice.setVisibility(View.GONE);
			
				// In landscape the name, address and distance text grow to 18, 14 and 14 dip.
				if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					cinemaName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
					cinemaAdress.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					cinemaDistance.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				}
			}
			
			// The font is applied to the whole tree last, after every text view has been filled.
			cView.setTag(cinemaObj.cinemaID);
			FontUtils.setRobotoFont(activity, (ViewGroup) cView);		
		}				
		return cView;
	}

	public void onGroupCollapsed(int groupPosition) {
	}

	public void onGroupExpanded(int groupPosition) {
	}	
}
