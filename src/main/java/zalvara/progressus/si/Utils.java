/*
 * Collects helpers used across the app: reading intent extras with fallbacks, building lists of
 * days and months as MyDate entries, turning filter settings into label text, converting date
 * strings between formats, and small UI and device checks. Most methods are static, and the
 * day-name methods and getNextDays, which calls one of them, resolve localized strings through the
 * Activity given to the constructor. getNextDays puts an "all days" entry with an empty SQL date
 * first, and getActiveDateIndex finds that entry when asked with an empty date. Dates shown to
 * users are dd.MM.yyyy and niceDateToSql turns them into yyyy-MM-dd.
 */
package zalvara.progressus.si;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.fragment.app.FragmentTabHost;

import com.github.amlcurran.showcaseview.ShowcaseDrawer;

import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
	
	/**
	 * Used only by the instance methods that look up string resources, so it must be non-null
	 * before they are called.
	 */
	private Activity activity;
	
	public Utils(Activity activity) {
		
		this.activity = activity;
		
	}
	
	public static String getIntentStringValue(String name, Intent intent) {
		
		String result = "";
		
		try {
			// A null intent or a missing extras bundle throws here and leaves the empty-string
			// default; a bundle that lacks the key returns null instead.
			result = intent.getExtras().getString(name);
		} catch (NullPointerException e) { }
		
		return result;
		
	}
	
	public static Integer getIntentIntValue(String name, Intent intent) {
		
		Integer result = 0;
		
		try {
			// Same fallback as above, but a missing key yields the bundle's own default of 0.
			result = intent.getExtras().getInt(name);
		} catch (NullPointerException e) { }
		
		return result;
		
	}
	
	public static void CopyStream(InputStream in, OutputStream out) {
		
	    try {
	    	
	        // Copies in 1024-byte chunks until read reports end of stream with -1; any exception
	        // ends the copy quietly and neither stream is closed here, so the caller owns both.
	        byte[] buffer = new byte[1024];
	        
	        while (true) {
	        	
	            int count = in.read(buffer, 0, buffer.length);
	            
	            if (count == -1)
	                break;
	            
	            out.write(buffer, 0, count);
	        }
	        
	    } catch (Exception ex)
		{ }
	    
	}
	

	/**
	 * True when a tab's title is not its date's short name, as after a reload that brought as many
	 * dates but other days. The tabs must be as many as the dates.
	 */
	public static boolean tabsDifferFromDates(TabWidget tabs, ArrayList<MyDate> dates) {
		for (int i = 0; i < dates.size(); i++) {
			TextView title = (TextView) tabs.getChildTabViewAt(i).findViewById(android.R.id.title);
			// A tab with no title view counts as differing, which makes the caller rebuild the
			// tabs.
			if (title == null || !title.getText().toString().equals(dates.get(i).name2)) return true;
		}
		return false;
	}

	public static int getActiveDateIndex(String date, ArrayList<MyDate> dates) {
		
		int ret = -1;
		
		for(int i = 0; i < dates.size(); i++) {
			
			MyDate current = dates.get(i);
			
			// A non-empty date is matched as a substring of each entry's SQL date, so a partial
			// string picks the first entry that contains it; the result is -1 when nothing
			// matches.
			if (date.length() > 0) {
				
				if (current.dateSql.contains(date)) {
					
					ret = i;
					
					break;
					
				}
				
			} else {
				
				// An empty date selects the first entry with an empty SQL date, which in the list
				// from getNextDays is the leading "all days" entry at index 0.
				if (current.dateSql.equals("")) {
					
					ret = i;
					
					break;
					
				}
				
			}
			
		}
		
	    return ret;
		
	}
	
	public String getDateDayOfWeek(String date, boolean long_date) {
		
		String day = "";
		
		// Expects exactly dd.MM.yyyy: fewer than three parts makes nextToken throw, and non-digit
		// parts make parseInt throw.
		StringTokenizer st = new StringTokenizer(date, ".");
		
		//dd.MM.yyyy
		
		String day2 = st.nextToken();
		String month = st.nextToken();
		String year = st.nextToken();
		
		Calendar c = Calendar.getInstance();  
		// Calendar months count from 0, hence the minus one; only the date changes, the current
		// time of day stays.
		c.set(Integer.parseInt(year), Integer.parseInt(month)-1, Integer.parseInt(day2));
		
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, which the cases below follow.
		int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
		
		if(long_date) {
		
			switch(dayOfWeek) {
			
				case 1: 
					day = activity.getString(R.string.day_sunday); 
					break; 
				case 2: 
					day = activity.getString(R.string.day_monday); 
					break; 
				case 3: 
					day = activity.getString(R.string.day_tuesday); 
					break; 
				case 4: 
					day =activity.getString(R.string.day_wednesday); 
					break; 
				case 5: 
					day = activity.getString(R.string.day_thursday); 
					break; 
				case 6: 
					day = activity.getString(R.string.day_friday); 
					break; 
				case 7: 
					day = activity.getString(R.string.day_saturday); 
					break;
					
			} 
			
		} else {
			
			switch(dayOfWeek) {
			
				case 1: 
					day = activity.getString(R.string.day_sunday_sh); 
					break; 
				case 2: 
					day = activity.getString(R.string.day_monday_sh); 
					break; 
				case 3: 
					day = activity.getString(R.string.day_tuesday_sh); 
					break; 
				case 4: 
					day =activity.getString(R.string.day_wednesday_sh); 
					break; 
				case 5: 
					day = activity.getString(R.string.day_thursday_sh); 
					break; 
				case 6: 
					day = activity.getString(R.string.day_friday_sh); 
					break; 
				case 7: 
					day = activity.getString(R.string.day_saturday_sh); 
					break;
					
			} 
			
		}
		
		return day;
		
	}
	
	public String getDateDayOfWeek(int dayOfWeek) {
		
		String day = "";
		
		// Takes a Calendar DAY_OF_WEEK value and returns the short name; any value outside 1 to 7
		// gives an empty string.
		switch(dayOfWeek) {
		
			case 1: 
				day = activity.getString(R.string.day_sunday_sh);
				break; 
			case 2: 
				day = activity.getString(R.string.day_monday_sh);
				break; 
			case 3: 
				day = activity.getString(R.string.day_tuesday_sh);
				break; 
			case 4: 
				day = activity.getString(R.string.day_wednesday_sh);
				break; 
			case 5: 
				day = activity.getString(R.string.day_thursday_sh);
				break; 
			case 6: 
				day = activity.getString(R.string.day_friday_sh);
				break; 
			case 7: 
				day = activity.getString(R.string.day_saturday_sh);
				break;
				
		} 
		
		return day;
		
	}
	
	/**
	 * Starts monthCount months back and yields monthCount + 2 entries, e.g. 3 gives five months,
	 * from three months ago through next month.
	 */
	public ArrayList<MyDate> getVodMonths(int monthCount, Activity activity) {
		
		ArrayList<MyDate> ret = new ArrayList<MyDate>();
		
		Calendar calendar = Calendar.getInstance();
		
		calendar.add(Calendar.MONTH, -monthCount);
		
		SimpleDateFormat dateFormatNice = new SimpleDateFormat("MMM\nyyyy");
		// The pattern "M" is not zero-padded, so the month digit is a single character for the
		// first nine months.
		SimpleDateFormat dateFormatMMM = new SimpleDateFormat("M");
		SimpleDateFormat dateFormatYEAR = new SimpleDateFormat("yyyy");
		
		for(int i = 0; i < (monthCount + 2); i++) {
		
			String niceMonth = dateFormatNice.format(calendar.getTime());
			String monthDigit = dateFormatMMM.format(calendar.getTime());
			
			String yearDigit = dateFormatYEAR.format(calendar.getTime());
			
			// Only the label, month and year are filled in; the SQL date stays empty.
			ret.add(new MyDate(niceMonth, monthDigit, "", yearDigit, ""));
			
			calendar.add(Calendar.MONTH, 1);
			
		}
		
		return ret;
		
	}
	
	public ArrayList<MyDate> getNextDays(int dayCount, Activity activity) {
		
		ArrayList<MyDate> ret = new ArrayList<MyDate>();
		
		Calendar calendar = Calendar.getInstance();
		
		SimpleDateFormat ddMMdot = new SimpleDateFormat("dd.MM.");
		SimpleDateFormat ddMMyyyyDot = new SimpleDateFormat("dd.MM.yyyy");
		SimpleDateFormat y_M_d = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat dM = new SimpleDateFormat(" - dd.MM");
		SimpleDateFormat dMDay = new SimpleDateFormat("dd.MM\nEEE");
		
		// Leading entry with an empty SQL date that stands for every day, so the result holds
		// dayCount + 1 entries.
		ret.add(new MyDate(activity.getString(R.string.filter_all_days), "", "", "", activity.getString(R.string.filter_all)));
		
		for(int i = 0; i < dayCount; i++) {
		
			String dateDdMMdYdot = ddMMyyyyDot.format(calendar.getTime());
			String dateDdMMdot = ddMMdot.format(calendar.getTime());
			
			String dateSql = y_M_d.format(calendar.getTime());
			// Uses this.activity for the day name, not the activity parameter.
			String dateDayName = getDateDayOfWeek(calendar.get(Calendar.DAY_OF_WEEK));
			
			String dateLongText = dateDayName + dM.format(calendar.getTime());
			
			String tabTitle = dMDay.format(calendar.getTime());
			
			// Arguments in order: full dd.MM.yyyy date, dd.MM. date, yyyy-MM-dd SQL date, day name
			// with " - dd.MM", and the two-line tab title.
			ret.add(new MyDate(dateDdMMdYdot, dateDdMMdot, dateSql, dateLongText, tabTitle));
			
			// Adding to DAY_OF_YEAR carries over into the next month and year.
			calendar.add(Calendar.DAY_OF_YEAR, 1);
			
		}
		
		return ret;
		
	}
	
	public static int getTheme(Activity activity) {
		
		try {
			
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
			
			// The theme is stored as a string; a value that does not parse falls back to 0, the
			// default theme.
			return Integer.parseInt(prefs.getString("appTheme", "0"));
			
		} catch (NumberFormatException ex) {
			
			return 0;
			
		}
		
	}
	
	public static int getThemeDrawable(Activity activity) {
		
		int drawableID = R.style.AppTheme;
		
		try {
			
			// Theme 1 selects the gray style and every other value keeps the default style
			// resource.
			if(getTheme(activity) == 1)
				drawableID = R.style.AppThemeGray;
			
		} catch (Exception ex) {
			
		}
		
		return drawableID;
		
	}
	
	public static String capitalize(String line)
	{
	   if(line == null || line.isEmpty())
		   return line;
	   
	   // Only the first character is upper-cased, using the default locale; the rest is left as
	   // is.
	   return line.substring(0,1).toUpperCase() + line.substring(1);
	}
	
	public static String getTimeFilter(int timeFrom, int timeTo, String previewText, Activity activity) {
		
		String ret = previewText;
		
		// Zero or less means no bound, so with both unset the preview text is returned unchanged.
		if(timeFrom > 0 || timeTo > 0) {
			
			String prefix = "";
			
			if(timeFrom > 0)
				prefix = activity.getString(R.string.time_from_filter) + " " + timeFrom + "h ";
			
			// An unset upper bound shows as 24h, so timeFrom 18 with timeTo 0 gives the
			// from-label, " 18h ", the to-label and " 24h".
			if(timeTo > 0)
				ret = prefix + activity.getString(R.string.time_to_filter) + " " + timeTo + "h";
			else
				ret = prefix + activity.getString(R.string.time_to_filter) + " 24h";
			
		}
		
		return ret;
		
	}
	
	public static String getYearFilter(int yearFrom, int yearTo, String previewText, Activity activity) {
		
		String ret = previewText;
		
		// The preview text stays when there is no lower bound and the upper bound is unset or 15,
		// which counts as open-ended.
		if(!(yearFrom <= 0 && (yearTo <= 0 || yearTo >= 15))) {
			
			String prefix = "";
			
			if(yearFrom > 0)
				prefix = activity.getString(R.string.time_from_filter) + " " + getTVYear(yearFrom, true) + " ";
			
			// With no usable upper bound only the prefix is shown, so yearFrom 10 with yearTo 0
			// gives the from-label followed by " 2000 ".
			if(yearTo > 0 && yearTo < 15)
				ret = prefix + activity.getString(R.string.time_to_filter) + " " + getTVYear(yearTo, true);
			else
				ret = prefix;
			
		}
		
		return ret;
		
	}
	
	public static int getTVYear(int id, boolean asInt) {
		
		int ret = 0;
		
		// Maps a filter id to a starting year; ids outside 1 to 15 give 0.
		switch (id) {
	    
	    case 15:
	    	
	    	// For id 15, asInt true gives the current year and false gives the year before it.
	    	if(!asInt)
	    		ret = Calendar.getInstance().get(Calendar.YEAR) - 1;
	    	else
	    		ret = Calendar.getInstance().get(Calendar.YEAR);
	    	break;
	    case 14:
	    	ret = 2018;
	    	 break;
	    case 13:
	    	ret = 2015;
	    	break;
	    case 12:
	    	ret = 2010;
	    	break;
	    case 11:
	    	ret = 2005;
	    	break;
	    case 10:
	    	ret = 2000;
	    	break;
	    case 9:
	    	ret = 1990;
	    	break;
	    case 8:
	    	ret = 1980;
	    	break;
	    case 7:
	    	ret = 1970;
	    	break;
	    case 6:
	    	ret = 1960;
	    	break;
	    case 5:
	    	ret = 1950;
	    	break;
	    case 4:
	    	ret = 1940;
	    	break;
	    case 3:
	    	ret = 1930;
	    	break;
	    case 2:
	    	ret = 1920;
	    	break;
	    case 1:
	    	ret = 1910;
	    	break;
	}
		
		return ret;
		
	}
	
	public static String getLocDistanceText(String locName, int maxDistance) {
		
		String ret = locName;
		
		// A positive distance is appended, so ("X", 10) gives "X +10 km"; zero or less leaves the
		// name alone.
		if(maxDistance > 0)
			ret += " +" + maxDistance + " km";
		
		return ret;
		
	}
	
	public static String getCinemaOpenAirFilter(Activity activity, int openAirFilter) {
		
		String ret = activity.getString(R.string.filterCinema_allCinemas);
		
		// Codes 0, 1 and 2 follow the order of getCinemaTypes; any other code keeps the
		// all-cinemas text.
		switch (openAirFilter) {
	    
	    case 0:
	    	ret = activity.getString(R.string.filterCinema_allCinemas);
	    	 break;
	    case 1:
	    	ret = activity.getString(R.string.filterCinema_excludeOpenAir);
	    	break;
	    case 2:
	    	ret = activity.getString(R.string.filterCinema_onlyOpenAir);
	    	break;
	}
		
		return ret;
		
	}
	
	public static String getTVDateDay(Activity activity, int day, String date) {
		
		// The day is an offset from today: 0 and 1 get their own words and any other value shows
		// the given date.
		switch(day) {
		
		case 0:
			
			return activity.getString(R.string.today);
			
		case 1:
			
			return activity.getString(R.string.tomorrow);
			
		default:
			
			return date;
			
		}
		
	}
	
	public static boolean containsIgnoreCase(String str, String searchStr)     {

		// Both strings are lower-cased in the default locale; a null argument throws.
		return str.toLowerCase().contains(searchStr.toLowerCase());
	}
	
	public static String niceDateToSql(String niceDate) {
		
		//31.12.2017
		niceDate = niceDate.trim();
		
		// String.split drops trailing empty parts, so "dd.MM." has only two parts and yields an
		// empty string.
		String split[] = niceDate.split("\\.");
		
		if(split.length == 3)
			return split[2] + "-" + split[1] + "-" + split[0];
		else
			return "";
		
	}
	
	public static String niceDateNoYear(String niceDate) {
		
		//31.12.2017
		niceDate = niceDate.trim();
		
		// Produces the same dd.MM. form that getNextDays uses for its second field.
		String split[] = niceDate.split("\\.");
		
		if(split.length == 3)
			return split[0] + "." + split[1] + ".";
		else
			return "";
		
	}
	
	public static String getReminderUniqueID(SelectedMovie sm) {

		// Dots are removed, and when a day name precedes a comma only the part after the first
		// comma is kept, so "Day, dd.MM.yyyy" becomes "ddMMyyyy".
		String dateX = sm.date.replace(".", "");

		if(dateX.contains(","))
			dateX = dateX.split(",")[1].trim();

		// Only cinema and movie ids are separated by a dash; date, hour and minute are joined
		// directly.
		return sm.cinemaID + "-" + sm.movieID + dateX + sm.timeH + sm.timeM;

	}
	
	public static boolean isTablet(Context context)
	{ 
		
		boolean ret = false;
		
	    try
	    {
	        DisplayMetrics dm = context.getResources().getDisplayMetrics();
	        // Pixels divided by dots per inch give the size in inches along each axis.
	        float screenWidth  = dm.widthPixels / dm.xdpi;
	        float screenHeight = dm.heightPixels / dm.ydpi;
	        // Diagonal in inches, e.g. 1080 by 1920 pixels at 420 dpi is about 2.57 by 4.57, or
	        // 5.24, which is below the 6-inch limit.
	        double size = Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2));
	        
	        if(size >= 6)
	        	ret = true;
	        
	    }
	    catch(Throwable t)
	    {

	    }
	    
	    return ret;
	    
	}
	
	public static boolean isDateTommorow(long dateInMilliseconds) {
		
		Calendar c = Calendar.getInstance();
		Calendar c2 = Calendar.getInstance();
		c2.setTimeInMillis(dateInMilliseconds);
		// Moves today forward one day and compares year, month and day only, in the default time
		// zone, so the time of day in the given millis does not matter.
		c.add(Calendar.DATE, 1);
		
		boolean sameYear = c.get(Calendar.YEAR) == c2.get(Calendar.YEAR);
		boolean sameMonth = c.get(Calendar.MONTH) == c2.get(Calendar.MONTH);
		boolean sameDay = c.get(Calendar.DAY_OF_MONTH) == c2.get(Calendar.DAY_OF_MONTH);
		
		if (sameYear && sameMonth && sameDay) 
		    return true;
		
		return false;
		
	}
	
	public static boolean appInstalledOrNot(Activity activity, String uri) {
		
	    PackageManager pm = activity.getPackageManager();
	    
	    boolean app_installed = true;
	    
	    try {
	    	
	        // The argument is a package name; the lookup throws when the package is not installed.
	        pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
	        
	    }
	    catch (PackageManager.NameNotFoundException e) {
	    	
	        app_installed = false;
	        
	    }
	    
	    return app_installed ;
	    
	}
	
	public static String[] getCinemaTypes(Activity activity) {
		
		// The order defines the open-air filter codes 0, 1 and 2 used by getCinemaOpenAirFilter.
		return new String[] { activity.getString(R.string.filterCinema_allCinemas), activity.getString(R.string.filterCinema_excludeOpenAir), activity.getString(R.string.filterCinema_onlyOpenAir) };
		
	}
	
	public static String getGPSLocName(String locationName, String prevText) {
		
		// An empty location name keeps the previous text; a null one throws.
		if(locationName.length() == 0)
			return prevText;
		else
			return "GPS: " + locationName;
		
	}
	
	public static void initTabsAppearance(FragmentTabHost mTabHost, Activity activity) {
		
		int color = R.drawable.tab_background_blue;
		
		// Tab background follows the theme setting the same way getThemeDrawable does.
		if(getTheme(activity) == 1)
			color = R.drawable.tab_background_gray;

		// Applies only to tabs that already exist, so it must run after the tabs are added.
		for(int i = 0; i < mTabHost.getTabWidget().getTabCount(); i++)
		{
			mTabHost.getTabWidget().getChildTabViewAt(i).setBackgroundResource(color);

			TextView tv = (TextView) mTabHost.getTabWidget().getChildTabViewAt(i).findViewById(android.R.id.title);

			if(tv != null) {

				tv.setTextColor(Color.parseColor("#ffffff"));
				// A float size is taken in scaled pixels.
				tv.setTextSize(12f);

			}

		}
		
	}
	
	public static int convertDpToPx(Activity activity, int dp){
		
	    // Scales by the logical density, e.g. 10 dp at density 2 (320 dpi) gives 20 px.
	    return Math.round(dp*activity.getResources().getDisplayMetrics().density);
	    
	}
	
	public static boolean testEmail(String email) {
		
		String ePattern = "^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,4}$";
		
	    Pattern p = Pattern.compile(ePattern);
	    java.util.regex.Matcher m = p.matcher(email);
	    
	    // The pattern is anchored at both ends, so find must match the whole string; the last
	    // label must be 2 to 4 letters.
	    return m.find();
	    
	}
	
	public static void setTextAppearance(TextView textView, Context context, int resId ){
		
		// The single-argument setTextAppearance exists from API 23; older devices need the Context
		// overload.
		if(Build.VERSION.SDK_INT<23){
			
			textView.setTextAppearance(context, resId);
			
		} else { 
		
			textView.setTextAppearance(resId);
			
		}
		
	}
	
	/**
	 * Returns the current time in whole seconds since the epoch, so differences count on.
	 */
	public static int getTimeInSeconds() {
		
		return (int) (System.currentTimeMillis() / 1000);
		
	}
	
	/**
	 * Draws nothing; it only reports a fixed 60 by 60 size and a blocked radius of 60, whatever
	 * the resources.
	 */
	static class CustomShowcaseView implements ShowcaseDrawer {

	    private final float width;
	    private final float height;

	    public CustomShowcaseView(Resources resources) {
	        width = 60f;
	        height =  60f;
	    }

	    @Override
	    public void setShowcaseColour(int color) { }

	    @Override
	    public int getShowcaseWidth() {
	        return (int) width;
	    }

	    @Override
	    public int getShowcaseHeight() {
	        return (int) height;
	    }

	    @Override
	    public float getBlockedRadius() {
	        return width;
	    }

	    @Override
	    public void setBackgroundColour(int backgroundColor) { }

	    @Override
	    public void erase(Bitmap bitmapBuffer) { }

	    @Override
	    public void drawShowcase(Bitmap buffer, float x, float y, float scaleMultiplier) { }

	    @Override
	    public void drawToCanvas(Canvas canvas, Bitmap bitmap) { }

	}
	
	public static String handleEscapeCharacter(String input){
		String[] esc = new String[5];
		String[] replaceWith = new String[5];
		    esc[0] = "&gt;";     replaceWith[0] = ">";
		    esc[1] = "&lt;";     replaceWith[1] = "<";
		    // &amp; is replaced after &gt; and &lt;, so "&amp;gt;" ends as "&gt;" rather than ">".
		    esc[2] = "&amp;";    replaceWith[2] = "&";
		    esc[3] = "&quot;";   replaceWith[3] = "\"";
		    esc[4] = "&apos;";   replaceWith[4] = "'";
		// Each replacement runs on the result of the previous one, in array order.
		for (int i = 0; i < esc.length; i++) {
		    input = input.replace(esc[i], replaceWith[i]);
		}
		return input;
	}
	
	public static String getVodFilter(DatabaseHelper databaseHelper, String monthDigit, String yearDigit) {
		
		// Builds a SQL-style condition with one parenthesized clause per active genre, joined by
		// OR; with no active genre the result is "()".
		String filter = "(";
		
		for(Genre g : databaseHelper.getActiveVod()) {
			
			// The string is still the initial literal until the first clause is added, so the
			// separator appears only from the second genre on.
			if(filter != "(")
				filter += ") OR (";
			
			// Genres 1, 2 and 3 each test their own flag column and start-date column against the
			// given year and month.
			switch(g.genreID) {
			
				case 1:
				
					//Netflix Movie Filter
					filter += "netflixDe=1 AND (YEAR(netflixDeStart) = " + yearDigit + " AND MONTH(netflixDeStart) = " + monthDigit + ")";
					break;
					
				case 2:
					
					//PrimeDe Movies Filter
					filter += "primeDe=1 AND (YEAR(primeDeStart) = " + yearDigit + " AND MONTH(primeDeStart) = " + monthDigit + ")";
					break;
				case 3:
					
					//Disney Movies Filter
					filter += "disney=1 AND (YEAR(disneyStart) = " + yearDigit + " AND MONTH(disneyStart) = " + monthDigit + ")";
					break;
					
			}
			
		}
		
		filter += ")";
		
		return filter;
		
	}
	
	public static JSONArray sortJsonArray(JSONArray array) {
		
		try {
		
			List<JSONObject> jsonValues = new ArrayList<JSONObject>();
		    for (int i = 0; i < array.length(); i++) {
		        // Any element that is not an object throws and makes the whole method return null.
		        jsonValues.add(array.getJSONObject(i));
		    }
		    
		    // descending by "rt"
		    Collections.sort( jsonValues, new Comparator<JSONObject>() {

		        @Override
		        public int compare(JSONObject a, JSONObject b) {
		        	
		            try {
		            	
		            	String valA = a.getString("rt");
		            	String valB = b.getString("rt");

		            	// Compares the "rt" values as strings, so "9" sorts before "10"; objects
		            	// without "rt" compare equal.
		            	return valB.compareTo(valA);
		            	
		            } catch (JSONException e) {
		            	
		            	return 0;
		            	
		            }
		        }
		    });
		    
		    return new JSONArray(jsonValues);
		
		} catch (JSONException e) {
			
			return null;
			
		}
		
	}
	
	public static int getDistanceProgress(int distance) {
		
		int progress = -1;
		
		// Maps a distance in km to a step index from 0 to 14, e.g. 8 gives 5; any other distance
		// gives -1.
		switch(distance) {
		
		case 1:
			progress = 0;
			break;
		case 2:
			progress = 1;
			break;
		case 3:
			progress = 2;
			break;
		case 4:
			progress = 3;
			break;
		case 5:
			progress = 4;
			break;
		case 8:
			progress = 5;
			break;
		case 10:
			progress = 6;
			break;
		case 15:
			progress = 7;
			break;
		case 20:
			progress = 8;
			break;
		case 25:
			progress = 9;
			break;
		case 30:
			progress = 10;
			break;
		case 35:
			progress = 11;
			break;
		case 40:
			progress = 12;
			break;
		case 50:
			progress = 13;
			break;
		case 80:
			progress = 14;
			break;

		}
		
		return progress;
		
	}
}
