/*
 * Builds one row per cinema for a single movie's schedule on one day: the cinema name with city
 * and distance, followed by show-time chips laid out in a FlowLayout from the cinema's play-time
 * JSON. The constructor turns a dash-separated year-month-day date into a day.month.year display
 * string and keeps its parts for computing each show's time in milliseconds. setDrawables must run
 * before rows are drawn, because the chip backgrounds and the favorite icon come from the IDs it
 * stores. Tapping a cinema opens ActivityCinema; tapping a current show hands a SelectedMovie to
 * ActivityMovieTicket through a static field.
 */
package zalvara.progressus.si;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdapterMovieScheduleAll extends BaseAdapter implements View.OnLongClickListener {

	private Activity activity;
	private ArrayList<Cinema> cinemas;
	private LayoutInflater inflater;

	private int movieID;
	private String movieName;
	private String sDate;
	/**
	 * Holds day, month and year in that order; it stays null when the date is not exactly three
	 * dash-separated parts, and show times then use the current moment.
	 */
	private String[] separatedDate;
	private int playTimeBack;
	private int playTimeOldBack;		

	public boolean hasSchedule = false;
	
	private int favCinema;

	public AdapterMovieScheduleAll(Activity activity, ArrayList<Cinema> cinemas, int movieID, String movieName, String date) {
		this.activity = activity;
		this.cinemas = cinemas;

		this.movieID = movieID;
		this.movieName = movieName;
		this.sDate = date;

		// sDate must not be null; an empty date, or one that doesn't split into three parts, is
		// kept exactly as given.
		if (this.sDate.length() > 0) {
			String[] split = this.sDate.split("-");
			if (split.length == 3) {
				this.sDate = split[2] + "." + split[1] + "." + split[0];

				this.separatedDate = new String[3];
				this.separatedDate[0] = split[2];
				this.separatedDate[1] = split[1];
				this.separatedDate[2] = split[0];
			}
		}

		inflater = LayoutInflater.from(this.activity);
	}
	
	/**
	 * Until this is called all three IDs are 0, and getDrawable(0) in getView throws
	 * Resources.NotFoundException.
	 */
	public void setDrawables(int tPlayTimeBack, int tPlayTimeOldBack, int favCinema){
		this.playTimeBack = tPlayTimeBack;
		this.playTimeOldBack = tPlayTimeOldBack;
		this.favCinema = favCinema;
	}

	@Override
	public int getCount() {
		return this.cinemas.size();
	}

	@Override
	public Object getItem(int groupPosition) {
		return null;
	}

	@Override
	public long getItemId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {

		View viewOut = inflater.inflate(R.layout.groupcinema_all, null);

		final Cinema cinemaObj = this.cinemas.get(i);
		LinearLayout front = (LinearLayout) viewOut.findViewById(R.id.cinemaLayout);

		front.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(activity, ActivityCinema.class);
				// The cinema ID is passed both through the static ActivityIntro.actCinemaID and as
				// the "cinemaID" intent extra.
				ActivityIntro.actCinemaID = cinemaObj.cinemaID;
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.putExtra("cinemaID", cinemaObj.cinemaID);			
				
				activity.startActivity(intent);
			}
		});

		TextView cinemaName = (TextView) viewOut.findViewById(R.id.cinemaName);
		cinemaName.setOnTouchListener(new View.OnTouchListener() {

			// marks that a cinema was selected; the touch is not consumed
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ActivityIntro.isSelectedCinema = true;
				return false;
			}
		});

		String cinemaString = cinemaObj.name + ", <small>" + cinemaObj.city;

		// The distance is appended only when it is non-null and doesn't contain the text "null",
		// giving markup such as "Name, <small>City [distance]</small>".
		if (cinemaObj.distance != null && !cinemaObj.distance.contains("null"))
			cinemaString += " [" + cinemaObj.distance + "]";

		cinemaString += "</small>";

		if (cinemaObj.isfavorite)
			cinemaName.setCompoundDrawablesWithIntrinsicBounds(this.favCinema, 0, 0, 0);
		else
			cinemaName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

		cinemaName.setText(Html.fromHtml(cinemaString));

		final JSONArray timesArray = cinemaObj.getPlayTimes();
		// Chips are built only when play times exist; otherwise the row shows just the cinema
		// name.
		if (timesArray != null && timesArray.length() > 0) {		
			
			LinearLayout playTimeLayout = (LinearLayout) View.inflate(this.activity, R.layout.child_cinema_schedule_row_all, null);
			// Screens larger than normal get 8-pixel chip padding instead of 6.
			final int size = this.activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
			
			FlowLayout flowLayout = (FlowLayout) playTimeLayout.findViewById(R.id.flow_layout);

			for (int j = 0; j < timesArray.length(); j++) {
				try {
					final JSONObject time = timesArray.getJSONObject(j);
					
					String extraInfo = "";
					
					// The extra tags are joined in a fixed order: 3D, OV, OmU, then language. For
					// example, 3d=1, om=1, li "EN", ls "DE" gives "3D, OmU, EN|DE".
					if (time.getInt("3d")>0)
						extraInfo = "3D";
					if (time.getInt("ov")>0){
						if (extraInfo.length()==0)
							extraInfo = "OV";
						else extraInfo += ", OV";
					} 
					if (time.getInt("om")>0){
						if (extraInfo.length()==0)
							extraInfo = "OmU";
						else extraInfo += ", OmU";
					}	
						
					// A JSON null language is skipped; a subtitle is added after "|" only when it
					// is non-null and not blank after trimming.
					if (time.get("li")!= JSONObject.NULL){
						String lang = time.getString("li");
						if (time.get("ls")!= JSONObject.NULL){
							String sub = time.getString("ls").trim();
							if (sub.length()>0)
								lang += "|"+sub;
						}	
						
						if (lang.length()>0){
							if (extraInfo.length()==0)
								extraInfo = lang;
							else extraInfo += ", "+lang;
						}		
					}		

					// The tags are wrapped in bold so they stand out from the plain time in the
					// chip text.
					if (extraInfo.length() > 0)
						extraInfo = " <b>" + extraInfo + "</b>";

					String t = time.getString("pt") + extraInfo;
					TextView txtTime = new TextView(this.activity);
					txtTime.setText(Html.fromHtml(t));
					txtTime.setTextSize(13);
					txtTime.setPadding(6, 6, 6, 6);
					
					if(size>Configuration.SCREENLAYOUT_SIZE_NORMAL)
						txtTime.setPadding(8, 8, 8, 8);
					txtTime.setGravity(Gravity.CENTER);					

					txtTime.setBackgroundDrawable(this.activity.getResources().getDrawable(this.playTimeBack));
					String txtColor = "ffffff";
					int buy = 0;					

					/* movie is archival */
					if (time.getInt("t") == 0) {
						txtTime.setBackgroundDrawable(this.activity.getResources().getDrawable(this.playTimeOldBack));
						txtColor = "898888";
					} else {
						// Only current shows can carry a buy ID, taken from "si" when "ba" is 1;
						// archival shows keep buy at 0.
						if (time.getInt("ba") == 1) {
							/* movie projection ID */
							buy = time.getInt("si");
						}
					}

					txtTime.setTextColor(Color.parseColor("#" + txtColor));

					Calendar calendar = Calendar.getInstance();
					calendar.setTimeZone(TimeZone.getDefault());

					String[] timeItem = time.getString("pt").split(":");
					// Calendar months are zero-based, hence the -1. The time "pt" must be "HH:mm".
					// Without a separated date the calendar keeps the current time.
					if (this.separatedDate != null) calendar.set(Integer.parseInt(this.separatedDate[2]), Integer.parseInt(this.separatedDate[1]) - 1, Integer.parseInt(this.separatedDate[0]),
							Integer.parseInt(timeItem[0]), Integer.parseInt(timeItem[1]), 0);

					// When separatedDate is null this is the current time, not the show time.
					final long timeInMs = calendar.getTimeInMillis();

					// Shows with a buy ID get a cart icon to the right of the time.
					if (buy > 0) {
						txtTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.buy16, 0);
						txtTime.setCompoundDrawablePadding(5);
					}

					// Only current shows (t == 1) are clickable; the SelectedMovie travels as the
					// view's tag, and its title includes the HTML extra tags.
					if (time.getInt("t") == 1) {
						final SelectedMovie selectedMovie = new SelectedMovie(cinemaObj.name, cinemaObj.city, this.sDate, this.movieName + extraInfo, time.getString("pt"),
								buy);
						selectedMovie.timeInMs = timeInMs;
						selectedMovie.timeH = Integer.parseInt(timeItem[0]);
						selectedMovie.timeM = Integer.parseInt(timeItem[1]);
						selectedMovie.cinemaID = cinemaObj.cinemaID;
						selectedMovie.movieID = this.movieID;

						txtTime.setTag(selectedMovie);
						txtTime.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								SelectedMovie selectedMovie = (SelectedMovie) v.getTag();

								if (selectedMovie != null) {
									Intent intent = new Intent(activity, ActivityMovieTicket.class);
									ActivityMovieTicket.selectedMovie = selectedMovie;
									activity.startActivity(intent);		
								}
							}
						});
					}

					flowLayout.addView(txtTime);

					// An empty padded TextView is placed between chips as spacing, never after the
					// last one.
					if (j < timesArray.length() - 1) {
						TextView divider = new TextView(this.activity);
						divider.setPadding(4, 2, 4, 2);
						flowLayout.addView(divider);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			front.addView(playTimeLayout);
		}

		
		FontUtils.setRobotoFont(this.activity, (ViewGroup) viewOut);

		return viewOut;
	}

	@Override
	public boolean onLongClick(View v) {
		// Returning false leaves long presses unconsumed.
		return false;
	}

}
