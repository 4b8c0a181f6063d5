/*
 * Builds form-encoded POST requests to the app's server scripts and static data files, and turns
 * each reply into a JSONArray. Every public method fills a string map with request fields, often
 * taking filters from a MySettings object, and passes it with a relative path to
 * readDataFromServer. That method adds ActivityIntro.sUrlPrefix, posts the map encoded by
 * getPostDataString, retries once after an exception, and parses the joined response lines. Script
 * paths include the phpFolder given to the constructor, while the .data file paths come from
 * static fields on ActivityIntro. Each call blocks until the request ends or times out, which can
 * take tens of seconds when the retry runs.
 */
package zalvara.progressus.si;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Apart from the script folder the class keeps no state, so each request opens, uses and
 * disconnects its own connection.
 */
public class mysqlData {
	
	public mysqlData(String phpFolder) {
		this.phpFolder = phpFolder;
	}
	
	/**
	 * Concatenated directly between the fixed path and the script name with no separator added, so
	 * a value such as "v2/" gives …/android/v2/getHomeNew.php, and an empty value puts the script
	 * straight under android/.
	 */
	private String phpFolder;
	
	/**
	 * Joins the map into an application/x-www-form-urlencoded body, encoding every key and value
	 * as UTF-8, so {"search":"a b"} becomes search=a+b.
	 */
	@SuppressWarnings("rawtypes")
	private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException{
		StringBuilder result = new StringBuilder();
        boolean first = true;
        // Pairs come out in HashMap iteration order, not insertion order; the server reads them by
        // name, so the order does not matter.
        for(Map.Entry entry : params.entrySet()){
            // The flag puts an ampersand before every pair except the first, so two entries give
            // k1=v1&k2=v2 with no leading or trailing separator.
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode((String)entry.getKey(), "UTF-8"));
            result.append("=");
            // A null value throws NullPointerException here; inside readDataFromServer that
            // failure is caught, the retry fails the same way, and the caller gets an empty array.
            result.append(URLEncoder.encode(entry.getValue().toString(), "UTF-8"));
        }

        // An empty map yields an empty string, so the static .data reads send a POST with no body.
        return result.toString();
	}
	
	/**
	 * Returns the parsed array on a 200 reply with a JSON array body, an empty array when no body
	 * was read (non-200 status, or both attempts failing), and null when the text read is not a
	 * JSON array. Callers therefore have to handle null as well as an empty array.
	 */
	public JSONArray readDataFromServer(HashMap<String, String> params, String urlname, boolean downloadData) {
        String result = "";
        // sUrlPrefix holds the scheme and any leading host part, and urlname is appended
        // unchanged, so every path passed in is relative to that prefix.
        String feedUrl = ActivityIntro.sUrlPrefix + urlname;
        
    	try{
    		URL url = new URL(feedUrl);
    		HttpURLConnection conn;
    	    // The scheme is judged from the prefix alone; the cast only narrows the type, because
    	    // openConnection on an https URL returns the HTTPS subclass.
    	    if(ActivityIntro.sUrlPrefix.contains("https:")) {
    	    	conn = (HttpsURLConnection) url.openConnection();
    	    } else {
    	    	conn = (HttpURLConnection) url.openConnection();
    	    }
    	    
	    	try{
	    		// The header asks the server to close this connection after the reply, while the
	    		// system property is process-wide and affects every later HttpURLConnection in the
	    		// app.
	    		conn.setRequestProperty("connection", "close");
	    		System.setProperty("http.keepAlive", "true");
	    		// Connect and read each wait up to 10000 ms, and the read limit applies to each
	    		// blocking read, not to the whole body.
	    		conn.setReadTimeout(10000);
	    		conn.setConnectTimeout(10000);
	    		conn.setRequestMethod("POST");
	    		conn.setDoInput(true);
	    		// Output must be enabled before getOutputStream; every request is sent as a POST,
	    		// even when the map is empty.
	    		conn.setDoOutput(true);
				
				// The body is written and the stream closed before getResponseCode, which sends
				// the request and waits for the status line.
				OutputStream os = conn.getOutputStream();
				BufferedWriter writer = new BufferedWriter(
				        new OutputStreamWriter(os, "UTF-8"));
				writer.write(getPostDataString(params));

				writer.flush();
				writer.close();
				os.close();
				
				int responseCode = conn.getResponseCode();
				// A non-200 status, for example 404 or 500, throws nothing, so no retry happens
				// and the result stays empty, which becomes an empty JSONArray below.
				if (responseCode == HttpsURLConnection.HTTP_OK) {
			
					BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
					String line = "";
				    // Lines are joined with their line breaks removed, which JSON parsing
				    // tolerates between tokens.
				    while ((line = reader.readLine()) != null) {
				        result = result + line;
				    }
			
				}
	    		
	    	} catch(Exception e){
	    		// Any exception in the first attempt, such as a connect timeout, a write failure
	    		// or a failed read, leads to exactly one retry after a 500 ms pause.
	    		conn.disconnect();
				Log.e("log_tag", "mysqlData/readDataFromServer/Error read: "+e.toString());
	
				// If the pause is interrupted, the InterruptedException skips the retry and
				// reaches the outer handler, and the method returns an empty array.
				Thread.sleep(500);
				
				// retry once with the same address; lines already read are dropped
				result = "";
				String tmpUrl = feedUrl;
				// Opening the retry connection is outside the retry's own try, so a failure here
				// is logged by the outer handler instead. The retry sends the same encoded map
				// again.
				HttpURLConnection connRetry = (HttpURLConnection) new URL(tmpUrl).openConnection();
				
		    	try{
		    		connRetry.setRequestProperty("connection", "close");
		    		connRetry.setReadTimeout(10000);
		    		connRetry.setConnectTimeout(10000);
		    		connRetry.setRequestMethod("POST");
		    		connRetry.setDoInput(true);
		    		connRetry.setDoOutput(true);
		
					OutputStream os = connRetry.getOutputStream();
					BufferedWriter writer = new BufferedWriter(
					        new OutputStreamWriter(os, "UTF-8"));
					writer.write(getPostDataString(params));

					writer.flush();
					writer.close();
					os.close();
					
					// A non-200 status on the retry clears the result, so the method returns an
					// empty array.
					int responseCode = connRetry.getResponseCode();
					if (responseCode == HttpsURLConnection.HTTP_OK) {
				
						BufferedReader reader = new BufferedReader(new InputStreamReader(connRetry.getInputStream()));
						String line = "";
					    while ((line = reader.readLine()) != null) {
					        result = result + line;
					    }
				
					} else {
						result = "";
					}
		    		
		    	} catch(Exception eAgain){
		    		// A failure partway through reading keeps the lines already joined; that
		    		// fragment usually fails to parse, and the method then returns null.
		    		Log.e("log_tag", "mysqlData/readDataFromServer/Error read2: "+eAgain.toString());
		    	} finally{
					connRetry.disconnect();
		    	}
	    	} finally{
	    		// Runs on both the normal path and the retry path, so the first connection is
	    		// released in every case.
	    		conn.disconnect();
	    	}
    	} catch (Exception e){
    		// Catches failures outside the per-attempt handlers, such as a malformed URL built
    		// from the prefix, and leaves the result empty.
    		Log.e("log_tag", "mysqlData/readDataFromServer/Error exc: "+e.toString());
    	}
    	        
	    try{
	    	// A body that is valid JSON but not an array, for example an object, throws
	    	// JSONException and returns null.
	    	if(result.length() > 0) {
	    		return new JSONArray(result);
	    	} else {
	    		return new JSONArray();
	    	}
		} catch(JSONException e){
			Log.e("log_tag", "mysqlData/readDataFromServer/Error parsing JSON: "+e.toString());
			return null;
		}
	}
	
	/**
	 * The city and distance filters are sent only when filterDist is 1 and settings exist, so with
	 * filterDist 0 the search ignores the saved location. The p and s fields carry pageIndex and
	 * pageSize.
	 */
	public JSONArray readSearchCinemas(int langID, String search, int filterDist, int filterName,
			MySettings mySettings, int pageIndex, int pageSize) {
        HashMap<String, String> data = new HashMap<String,String>();
        data.put("langID", Integer.toString(langID));
        data.put("search", search);
        data.put("filterDist", Integer.toString(filterDist));
        data.put("filterName", Integer.toString(filterName));
        
        // Both conditions must hold; with filterDist 1 and null settings, the request carries
        // filterDist=1 but no city or dist field.
        if(filterDist == 1 && mySettings != null) {
        	data.put("city", Integer.toString(mySettings.cityID));
        	data.put("dist", Integer.toString(mySettings.distance));
        }
        data.put("p", Integer.toString(pageIndex));
        data.put("s", Integer.toString(pageSize));
        
        return readDataFromServer(data, "moviesite.example/android/"+phpFolder+"getSearchCinemas.php", true);
	}
	
	/**
	 * Sends the two indexes under the same p and s keys that the cinema search uses for page
	 * number and page size.
	 */
	public JSONArray readSearchMovies(int langID, String search, int sindex, int mindex) {
        HashMap<String, String> data = new HashMap<String,String>();
        data.put("langID", Integer.toString(langID));
        data.put("search", search);
        data.put("p", Integer.toString(sindex));
        data.put("s", Integer.toString(mindex));
		// dl is the device's default language code in lower case, for example "en"; several other
		// requests send it under the same key.
		data.put("dl", Locale.getDefault().getLanguage().toLowerCase());

        return readDataFromServer(data, "moviesite.example/android/"+phpFolder+"getSearchMovies.php", true);		
	}
	
	/**
	 * Static file reads: the path is a prefix field plus the id plus ".data", so movie 42 reads
	 * movieVideosDataPath + "42.data" with an empty POST body.
	 */
	public JSONArray getMovieVideos(int movieID) {                
        HashMap<String, String> data = new HashMap<String,String>();
        return readDataFromServer(data, ActivityIntro.movieVideosDataPath+""+movieID+".data", true);
	}
	
	public JSONArray readMovieReviews(int movieID) {                
        HashMap<String, String> data = new HashMap<String,String>();
        return readDataFromServer(data, ActivityIntro.reviewsDataPath+""+movieID+".data", true);
	}
	
	/**
	 * Unlike readMovieReviews, this asks a script and passes the id as the m field instead of
	 * putting it in a file name.
	 */
	public JSONArray readMovieVideoReviews(int movieID) {                
        HashMap<String, String> data = new HashMap<String,String>();
        data.put("m", Integer.toString(movieID));
        
        return readDataFromServer(data, "moviesite.example/android/"+phpFolder+"getMovieVideoReviews.php", true);
	}
	
	public JSONArray readMovieReviewsEn(int movieID) {                
        HashMap<String, String> data = new HashMap<String,String>();
        return readDataFromServer(data, ActivityIntro.reviewsEnDataPath+""+movieID+".data", true);
	}
	
	/**
	 * Reads the per-movie schedule-flag file, with no city filter; showMovieSchedule2 asks the
	 * script instead and can narrow the answer by city.
	 */
	public JSONArray showMovieSchedule(int movieID) {
        HashMap<String, String> data = new HashMap<String,String>();
        return readDataFromServer(data, ActivityIntro.movieHasScheduleDataPath+""+movieID+".data", true);
	}
	
	/**
	 * The city is added only when settings exist, and the a field is always "1".
	 */
	public JSONArray showMovieSchedule2(int movieID, MySettings mySettings) {
        HashMap<String, String> data = new HashMap<String,String>();
        data.put("movieID", Integer.toString(movieID));
        if(mySettings != null)
        	data.put("cityID", Integer.toString(mySettings.cityID));
        data.put("a", "1");
        return readDataFromServer(data, "moviesite.example/android/"+phpFolder+"hasMovieSchedule.php", true);
	}

	/**
	 * The language prefix goes between the id and the extension, so movie 42 with prefix "en"
	 * reads previewed-42en.data under movieDataPath.
	 */
	public JSONArray readMoviesPreview(int movieID, String langPrefix) {
        HashMap<String, String> data = new HashMap<String,String>();
        return readDataFromServer(data, ActivityIntro.movieDataPath+"previewed-"+movieID+langPrefix+".data", true);
	}
	
	/**
	 * fvList is sent unchanged as fm, so its format is whatever the script expects.
	 */
	public JSONArray readFavMovies(int langID, String fvList) {
        HashMap<String, String> data = new HashMap<String,String>();
        data.put("langID", Integer.toString(langID));
        data.put("fm", fvList);
        data.put("dl", Locale.getDefault().getLanguage().toLowerCase());

        return readDataFromServer(data, "moviesite.example/android/"+phpFolder+"getMoviesCinemaLongFav.php", true);
	}
	
	public JSONArray getClosestCity(int langID) {
        HashMap<String, String> data = new HashMap<String,String>();
        data.put("langID", Integer.toString(langID));
        
        return readDataFromServer(data, "moviesite.example/android/"+phpFolder+"getClosestCity.php", true);
	}
	
	/**
	 * Builds the full filter set for the list view. readMoviesInCinema sends the same fields to
	 * the grid script, so a filter added to one usually has to be added to the other.
	 */
	public JSONArray readMoviesInCinemaLong(int langID, String cinemaID, String moviesID, MySettings mySettings, String day) {
        HashMap<String, String> data = new HashMap<String,String>();
        data.put("langID", Integer.toString(langID));
        data.put("filterCinemas", cinemaID);
        data.put("filterMovies", moviesID);
        data.put("day", day);
        data.put("dl", Locale.getDefault().getLanguage().toLowerCase());
        if(mySettings != null) {
        	data.put("cityID", Integer.toString(mySettings.cityID));
        	data.put("distance", Integer.toString(mySettings.distance));
	        // Without selected genres, no genreID field is sent, and the script applies no genre
	        // filter.
	        if(mySettings.genresID != null)
	        	data.put("genreID", mySettings.genresID);
	        data.put("schTypeA", Integer.toString(mySettings.moviesType));
	        data.put("startHour", Integer.toString(mySettings.timeFrom));
            data.put("endHour", Integer.toString(mySettings.timeTo));
            // The rating is sent plus one and only for settings 1 through 8, so a setting of 5
            // sends fImdb=6, while 0 or 9 and above sends no rating filter.
            if(mySettings.imdbRating > 0 && mySettings.imdbRating < 9)
            	data.put("fImdb", Integer.toString(mySettings.imdbRating+1));
            data.put("sortA", Integer.toString(mySettings.moviesSort));

            // Swaps codes 1 and 2 between the settings and the server and passes every other value
            // unchanged: 0 stays 0, 1 becomes 2, 2 becomes 1, 3 stays 3. The same swap is repeated
            // in three other methods.
            int openAir = mySettings.openAir;
            if(mySettings.openAir == 1)
            	openAir = 2;
            else if(mySettings.openAir == 2)
            	openAir = 1;
	        data.put("openAir", Integer.toString(openAir));	        
	        
	        // Only a true flag adds newWeek=1; false sends nothing.
	        if(mySettings.onlyNew)
	        	data.put("newWeek", "1");	        
        }
        
        return readDataFromServer(data, "moviesite.example/android/"+phpFolder+"getMoviesCinemaLong_ios3.php", true);
	}
	
	/**
	 * Same fields as readMoviesInCinemaLong, sent to the grid-layout script.
	 */
	public JSONArray readMoviesInCinema(int langID, String cinemaID, String moviesID, MySettings mySettings, String day) {
        HashMap<String, String> data = new HashMap<String,String>();
        data.put("langID", Integer.toString(langID));
        data.put("filterCinemas", cinemaID);
        data.put("filterMovies", moviesID);
        data.put("day", day);
        data.put("dl", Locale.getDefault().getLanguage().toLowerCase());
        if(mySettings != null) {
        	data.put("cityID", Integer.toString(mySettings.cityID));
        	data.put("distance", Integer.toString(mySettings.distance));
	        if(mySettings.genresID != null)
	        	data.put("genreID", mySettings.genresID);
	        data.put("schTypeA", Integer.toString(mySettings.moviesType));
	        data.put("startHour", Integer.toString(mySettings.timeFrom));
            data.put("endHour", Integer.toString(mySettings.timeTo));
            if(mySettings.imdbRating > 0 && mySettings.imdbRating < 9)
            	data.put("fImdb", Integer.toString(mySettings.imdbRating+1));
            data.put("sortA", Integer.toString(mySettings.moviesSort));

            int openAir = mySettings.openAir;
            if(mySettings.openAir == 1)
            	openAir = 2;
            else if(mySettings.openAir == 2)
            	openAir = 1;
	        data.put("openAir", Integer.toString(openAir));
            if(mySettings.onlyNew)
	        	data.put("newWeek", "1");	        
        }
        
        return readDataFromServer(data, "moviesite.example/android/"+phpFolder+"getMoviesCinemaGrid_ios3.php", true);
	}
	
	/**
	 * stationID is sent as filterStations and movieID as srch. today=1 is added only when isNow is
	 * true, and sindex and mindex are sent as the p and s paging fields.
	 */
	public JSONArray readTVGuide(int langID, String movieID, String stationID, MySettings mySettings, String day, boolean isNow, int sindex, int mindex) {
        HashMap<String, String> data = new HashMap<String,String>();
        data.put("langID", Integer.toString(langID));       
        data.put("filterStations", stationID);
        data.put("day", day);
        if(isNow)
        	data.put("today", "1");
        data.put("srch", movieID);
        data.put("dl", Locale.getDefault().getLanguage().toLowerCase());
        if(mySettings != null) {
        	if(mySettings.genresID != null)
        		data.put("genreID", mySettings.genresID);
        	
	        if(mySettings.imdbRating > 0 && mySettings.imdbRating < 9)
	        	data.put("fImdb", Integer.toString(mySettings.imdbRating+1));
	        // Each year bound is converted by Utils.getTVYear only when set above 0, with true for
	        // the lower bound and false for the upper one.
	        if(mySettings.tvYearFrom > 0)
	        	data.put("yFrom", Integer.toString(Utils.getTVYear(mySettings.tvYearFrom, true)));
	        if(mySettings.tvYearTo > 0)
	        	data.put("yTo", Integer.toString(Utils.getTVYear(mySettings.tvYearTo, false)));
	        if(mySettings.tvMovieType != 0)
	        	data.put("mt", Integer.toString(mySettings.tvMovieType));
	        if(mySettings.tvLangID != 0)
	        	data.put("lng", Integer.toString(mySettings.tvLangID));
	        
	        // h7 is always sent when settings exist: 1 when the past guide is enabled, otherwise
	        // 0.
	        data.put("h7", Integer.toString(mySettings.tvPastGuide ? 1:0));
        }
        data.put("p", Integer.toString(sindex));
        data.put("s", Integer.toString(mindex));
        
        return readDataFromServer(data, "moviesite.example/android/"+phpFolder+"getTVGuideLong.php", true);
	}
	
	/**
	 * Uses short keys (lID, gID, fI) for the same values that other requests send as langID,
	 * genreID and fImdb; the keys must match what this script reads.
	 */
	public JSONArray readListVOD(int langID, String filterMovies, MySettings mySettings, int startIndex, int length) {
        HashMap<String, String> data = new HashMap<String,String>();
        data.put("lID", Integer.toString(langID));
        data.put("fm", filterMovies);
        data.put("s", Integer.toString(startIndex));
        data.put("l", Integer.toString(length));
        data.put("dl", Locale.getDefault().getLanguage().toLowerCase());
        if(mySettings != null) {
        	if(mySettings.genresID != null)
        		data.put("gID", mySettings.genresID);
        	
	        if(mySettings.imdbRating > 0 && mySettings.imdbRating < 9)
	        	data.put("fI", Integer.toString(mySettings.imdbRating+1));        
        }

        return readDataFromServer(data, "moviesite.example/android/"+phpFolder+"getVodMoviesList2.php", true);
	}
	
	/**
	 * Location input overrides the saved city: positive latitude and longitude replace c with "0".
	 * A zero or negative coordinate, including any point west of Greenwich or south of the
	 * equator, leaves the saved city filter in place.
	 */
	public JSONArray readMovieScheduleSingle(int langID, int movieID, MySettings mySettings, String day, double lat, double lon) {                
        HashMap<String, String> data = new HashMap<String,String>();
        data.put("l", Integer.toString(langID));
        data.put("m", Integer.toString(movieID));
        if(mySettings != null) {
        	data.put("f", Integer.toString(mySettings.timeFrom));
        	data.put("t", Integer.toString(mySettings.timeTo));
        	data.put("tpdAnd", Integer.toString(mySettings.moviesType));
        	int openAir = mySettings.openAir;
            if(mySettings.openAir == 1)
            	openAir = 2;
            else if(mySettings.openAir == 2)
            	openAir = 1;
            data.put("openAir", Integer.toString(openAir));
        	data.put("c", Integer.toString(mySettings.cityID));
        	data.put("dis", Integer.toString(mySettings.distance));
        }
        // Put replaces the c set from settings above, so with settings cityID 12 and lat 45.8, lon
        // 15.9, the request carries c=0 plus both coordinates.
        if(lat > 0 && lon > 0) {
        	data.put("lat", Double.toString(lat));
        	data.put("lon", Double.toString(lon));
        	data.put("c", "0");
        }
        data.put("d", day);

        return readDataFromServer(data, "moviesite.example/android/"+phpFolder+"getMovieInfoScheduleSingle3.php", true);
	}
	
	public JSONArray getMovieTVGuide(int movieID) {
        HashMap<String, String> data = new HashMap<String,String>();
        data.put("id", Integer.toString(movieID));

        return readDataFromServer(data, "moviesite.example/android/"+phpFolder+"getMovieTV.php", true);
	}
	
	public JSONArray readMovieInfo(int movieID) {
        HashMap<String, String> data = new HashMap<String,String>();
        return readDataFromServer(data, ActivityIntro.movieDataPath+""+movieID+".data", true);
	}
	
	/**
	 * Same time, type, open-air, city and location rules as readMovieScheduleSingle but without a
	 * day, sent to the script that lists all dates.
	 */
	public JSONArray readMovieAllDates(int langID, int movieID, MySettings mySettings, double lat, double lon) {                
        HashMap<String, String> data = new HashMap<String,String>();
        
        data.put("l", Integer.toString(langID));
        data.put("m", Integer.toString(movieID));
        if(mySettings != null) {
        	data.put("f", Integer.toString(mySettings.timeFrom));
        	data.put("t", Integer.toString(mySettings.timeTo));
        	data.put("tpdAnd", Integer.toString(mySettings.moviesType));
        	int openAir = mySettings.openAir;
            if(mySettings.openAir == 1)
            	openAir = 2;
            else if(mySettings.openAir == 2)
            	openAir = 1;
            data.put("openAir", Integer.toString(openAir));
            data.put("c", Integer.toString(mySettings.cityID));
        	data.put("dis", Integer.toString(mySettings.distance));
        }
        if(lat > 0 && lon > 0) {
        	data.put("lat", Double.toString(lat));
        	data.put("lon", Double.toString(lon));
        	data.put("c", "0");
        }

        return readDataFromServer(data, "moviesite.example/android/"+phpFolder+"getMovieInfoScheduleSingleDates4.php", true);
	}
	
	/**
	 * Unlike the list requests, the movie type goes under schType rather than schTypeA, and no
	 * city or distance is sent.
	 */
	public JSONArray readCinemaInfo(int langID, int cinemaID, MySettings mySettings) {
        HashMap<String, String> data = new HashMap<String,String>();
        data.put("langID", Integer.toString(langID));
        data.put("cinemaID", Integer.toString(cinemaID));
        data.put("dl", Locale.getDefault().getLanguage().toLowerCase());
        if(mySettings != null) {
        	data.put("startHour", Integer.toString(mySettings.timeFrom));
            data.put("endHour", Integer.toString(mySettings.timeTo));
            if(mySettings.genresID != null)
            	data.put("genreID", mySettings.genresID);
            data.put("schType", Integer.toString(mySettings.moviesType));
            if(mySettings.onlyNew)
	        	data.put("newWeek", "1");
            if(mySettings.imdbRating > 0 && mySettings.imdbRating < 9)
            	data.put("fImdb", Integer.toString(mySettings.imdbRating+1));
        }
        
        return readDataFromServer(data, "moviesite.example/android/"+phpFolder+"getCinemaInfo_newDroid.php", true);
	}
	
	public JSONArray getCityCoordinates(int cityID) {
        HashMap<String, String> data = new HashMap<String,String>();
        data.put("cityID", Integer.toString(cityID));

        return readDataFromServer(data, "moviesite.example/android/"+phpFolder+"getCityCoordinates.php", true);
	}
	
	/**
	 * Sends coordinates and radius directly, without MySettings, and always adds and=1.
	 */
	public JSONArray readGPS(int langID, int distance, double lat, double lon) {
        HashMap<String, String> data = new HashMap<String,String>();
        data.put("langID", Integer.toString(langID));
        data.put("distance", Integer.toString(distance));
        data.put("lat", Double.toString(lat));
        data.put("lon", Double.toString(lon));
        data.put("and", "1");

        return readDataFromServer(data, "moviesite.example/android/"+phpFolder+"getGPSDataIOS2.php", true);
	}
	
	/**
	 * The path has two levels, containerType then containerID, so type 2 and id 15 read
	 * distanceDataPath + "2/15.data".
	 */
	public JSONArray readCinemas(int langID, int containerID, int containerType) {
        HashMap<String, String> data = new HashMap<String,String>();
        return readDataFromServer(data, ActivityIntro.distanceDataPath+containerType+"/"+containerID+".data", true);
	}
	
	public JSONArray readFavoriteCinemas(String favorites) {
        HashMap<String, String> data = new HashMap<String,String>();
        data.put("favorites", favorites);
        return readDataFromServer(data, "moviesite.example/android/"+phpFolder+"getCinemaFavorites.php", true);
	}

	/**
	 * One chart file per language, for example top-1.data for language 1.
	 */
	public JSONArray readChartMovies(int langID) {
        HashMap<String, String> data = new HashMap<String,String>();
        return readDataFromServer(data, ActivityIntro.movieChartsPath+"top-"+langID+".data", true);
	}
	
	public JSONArray readLatestReviews() {
        HashMap<String, String> data = new HashMap<String,String>();
        return readDataFromServer(data, ActivityIntro.lastVideosDataPath+"reviews.data", true);
	}
	
	public JSONArray readLatestVideosOther() {
        HashMap<String, String> data = new HashMap<String,String>();
        return readDataFromServer(data, ActivityIntro.lastVideosDataPath+"videosOther.data", true);
	}
	
	public JSONArray readNewThisWeek(int langID) {
        HashMap<String, String> data = new HashMap<String,String>();
        data.put("langID", Integer.toString(langID));
        return readDataFromServer(data, "moviesite.example/android/"+phpFolder+"getHomeNew.php", true);
	}
	
	public JSONArray readWidgetNew(int langID) {
        HashMap<String, String> data = new HashMap<String,String>();
        data.put("langID", Integer.toString(langID));
        return readDataFromServer(data, "moviesite.example/android/"+phpFolder+"getWidgetNew.php", true);
	}
	
	/**
	 * The extra string is sent as s unchanged.
	 */
	public JSONArray readVideoRevNew(int langID, String extra) {
        HashMap<String, String> data = new HashMap<String,String>();
        data.put("langID", Integer.toString(langID));
        data.put("s", extra);
        return readDataFromServer(data, "moviesite.example/android/"+phpFolder+"getHomeVideoRev.php", true);
	}
	
	public JSONArray readLatestVideos() {
        HashMap<String, String> data = new HashMap<String,String>();
        return readDataFromServer(data, ActivityIntro.lastVideosDataPath+"videos.data", true);
	}
	
	public JSONArray readLatestVideoReviews(String latestvideos) {
        HashMap<String, String> data = new HashMap<String,String>();
        data.put("s", latestvideos);
        return readDataFromServer(data, "moviesite.example/android/"+phpFolder+"getVideoReviews.php", true);
	}
	
	public JSONArray readTVMovies(String filterStations) {
        HashMap<String, String> data = new HashMap<String,String>();
        data.put("dl", Locale.getDefault().getLanguage().toLowerCase());
        data.put("fs", filterStations);
        
        return readDataFromServer(data, "moviesite.example/android/"+phpFolder+"getTVMovies.php", true);
	}
	
	public JSONArray readVodMovies(String filterMovies) {
        HashMap<String, String> data = new HashMap<String,String>();
        data.put("dl", Locale.getDefault().getLanguage().toLowerCase());
        data.put("fm", filterMovies);
        return readDataFromServer(data, "moviesite.example/android/"+phpFolder+"getVodMovies2.php", true);
	}
	
	public JSONArray getCurrentDate() {
        HashMap<String, String> data = new HashMap<String,String>();
        return readDataFromServer(data, "moviesite.example/android/"+phpFolder+"getCurrentDate.php", true);
	}
	
	public JSONArray readFavorites(int langID, String favorites) {
        HashMap<String, String> data = new HashMap<String,String>();
        data.put("langID", Integer.toString(langID));
        data.put("favorites", favorites);
        return readDataFromServer(data, "moviesite.example/android/"+phpFolder+"getFavorites.php", true);
	}
	
	public JSONArray readTicketUrl(int cinemaID) {
        HashMap<String, String> data = new HashMap<String,String>();
        data.put("stID", Integer.toString(cinemaID));
        return readDataFromServer(data, "moviesite.example/android/"+phpFolder+"getBuyTicketUrl.php", true);
	}
	
	/**
	 * errorType 2; the email has its own field, and the extra field is sent only when settings
	 * exist, formatted as R:3|C:12|D:20 for region 3, city 12, distance 20.
	 */
	public void reportErrorCinema(int langID, MySettings mySettings, int cinemaID, String errorMessage, String emailAddr) {
        HashMap<String, String> data = new HashMap<String,String>();
        data.put("errorType", "2");
        data.put("langID", Integer.toString(langID));
        data.put("cinemaID", Integer.toString(cinemaID));
        data.put("error", errorMessage);
        data.put("email", emailAddr);
        if(mySettings != null) {
        	String strE = "R:"+mySettings.regionID;
        	strE = strE + "|C:"+mySettings.cityID;
        	strE = strE + "|D:"+mySettings.distance;
        	data.put("extra", strE);
        }
        // The parsed reply is discarded, so the caller cannot tell whether the report arrived.
        readDataFromServer(data, "moviesite.example/android/"+phpFolder+"reportError.php", true);
	}
	
	/**
	 * errorType 5; extra is always sent, empty when both settings and email are missing, and a
	 * non-empty email is appended after an HTML break rather than sent in its own field.
	 */
	public void reportErrorCinemaSchedule(int langID, MySettings mySettings, int cinemaID, String errorMessage, String emailAddr) {
        HashMap<String, String> data = new HashMap<String,String>();
        data.put("errorType", "5");
        data.put("langID", Integer.toString(langID));
        data.put("cinemaID", Integer.toString(cinemaID));
        data.put("error", errorMessage);
        String strE = "";
        if(mySettings != null) {
        	strE = "R:"+mySettings.regionID;
        	strE = strE + "|C:"+mySettings.cityID;
        	strE = strE + "|D:"+mySettings.distance;
        }
        // A null address does not equal the empty string, so it is appended as the text "null".
        if(!"".equals(emailAddr)) {
        	strE = strE + "<br>email:"+emailAddr;
        }
        data.put("extra", strE);

        readDataFromServer(data, "moviesite.example/android/"+phpFolder+"reportError.php", true);
	}
	
	/**
	 * Same as the schedule report except errorType 4.
	 */
	public void reportErrorCinemaEmpty(int langID, MySettings mySettings, int cinemaID, String errorMessage, String emailAddr) {
        HashMap<String, String> data = new HashMap<String,String>();
        data.put("errorType", "4");
        data.put("langID", Integer.toString(langID));
        data.put("cinemaID", Integer.toString(cinemaID));
        data.put("error", errorMessage);
        String strE = "";
        if(mySettings != null) {
        	strE = "R:"+mySettings.regionID;
        	strE = strE + "|C:"+mySettings.cityID;
        	strE = strE + "|D:"+mySettings.distance;
        }
        if(!"".equals(emailAddr)) {
        	strE = strE + "<br>email:"+emailAddr;
        }
        data.put("extra", strE);

        readDataFromServer(data, "moviesite.example/android/"+phpFolder+"reportError.php", true);
	}
	
	/**
	 * errorType 3; extra always starts with the movie name and an HTML break, followed by the
	 * region, city and distance when settings exist.
	 */
	public void reportErrorMovie(int langID, MySettings mySettings, int movieID, String movieName, String errorMessage, String emailAddr) {
        HashMap<String, String> data = new HashMap<String,String>();
        data.put("errorType", "3");
        data.put("langID", Integer.toString(langID));
        data.put("movieID", Integer.toString(movieID));
        data.put("error", errorMessage);
        data.put("email", emailAddr);
        String strE = movieName+"<br>";
        if(mySettings != null) {
        	strE = strE + "R:"+mySettings.regionID;
        	strE = strE + "|C:"+mySettings.cityID;
        	strE = strE + "|D:"+mySettings.distance;
        }
        data.put("extra", strE);

        readDataFromServer(data, "moviesite.example/android/"+phpFolder+"reportError.php", true);
	}

	/**
	 * Posts only the movie id as id.
	 */
	public JSONArray storeMovieReminder(int movieID) {
        HashMap<String, String> data = new HashMap<String,String>();

        data.put("id", Integer.toString(movieID));
        return readDataFromServer(data, "moviesite.example/android/"+phpFolder+"addMovieRating.php", true);
	}

	/**
	 * The three fields are posted as given; the reply array is returned to the caller.
	 */
	public JSONArray contactUs(String email, String name, String note) {
        HashMap<String, String> data = new HashMap<String,String>();

        data.put("email", email);
        data.put("name", name);
        data.put("note", note);
        
        return readDataFromServer(data, "moviesite.example/android/"+phpFolder+"contactUs.php", true);
	}
	
	/**
	 * The code string is sent unchanged as g.
	 */
	public JSONArray storeGrades(String code) {
        HashMap<String, String> data = new HashMap<String,String>();        
        data.put("g", code);
        
        return readDataFromServer(data, "moviesite.example/android/"+phpFolder+"storeGrades.php", true);
	}
}
