/*
 * Keeps the app's local SQLite data through SQLiteOpenHelper. onCreate builds the full schema and
 * seeds reference data. onUpgrade adds any missing tables and columns, rebuilds the scratch tmp*
 * tables, and reseeds lookup data. Most accessors first call prepareDB(), which keeps one writable
 * connection in dbLite that every method shares. Some reminder, grade, video-site and
 * station-state methods use dbLite directly, so open() or prepareDB() must have run before them.
 * Per-language preferences live in mySettings rows keyed by langID. Favorites, watched items,
 * recents and grades are small ID tables. City lists go from XML assets into the cities field and
 * then into the table through saveCities.
 */
package zalvara.progressus.si;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "android-200.db";
	/**
	 * SQLiteOpenHelper compares this number with the version stored in the database file. Raising
	 * it makes the next getWritableDatabase call run onUpgrade on existing installs, and every
	 * reseed step in onUpgrade then runs again.
	 */
	private static final int DATABASE_VERSION = 117;
	/**
	 * The shared connection for almost every query in the class. It is null until open() or
	 * prepareDB() runs. After close() it stays closed until prepareDB reopens it; methods that
	 * skip prepareDB use whatever state it is in.
	 */
	private SQLiteDatabase dbLite;
	/**
	 * Result list for addCities. Each call replaces it with a new list, and the anonymous SAX
	 * listeners append to it, so it must be a field rather than a local the inner classes could
	 * not reassign.
	 */
	private ArrayList<City> cities;
	private Context context;

	/**
	 * Tag names expected in the city XML assets: a root "tables" element, one "table" element per
	 * city record, and "column" children whose first attribute names the field that the column's
	 * text fills.
	 */
	static final String RSS = "tables";
	static final String ITEM = "table";
	static final String TITLE = "column";
	/**
	 * Static scratch value shared between the column start listener, which stores the first
	 * attribute's value, and the column text listener, which reads it to decide which City field
	 * to fill. Because it is static, all instances share it, so concurrent parses would interfere.
	 */
	static String currentAttr = "";
	/**
	 * Incremented once for each city accepted by addCities and not reset anywhere in this class,
	 * so across several parses it holds a running total rather than a per-file count.
	 */
	static int count = 0;
	
	/**
	 * Passes the fixed file name and version to the framework. The context is kept because the
	 * seeding methods read assets and localized strings through it.
	 */
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	/**
	 * getWritableDatabase opens or creates the file. On first use it runs onCreate or onUpgrade
	 * before returning, so the first open() after install or after a version bump does all the
	 * schema work.
	 */
	public void open() throws SQLException {
		dbLite = this.getWritableDatabase();
	}

	/**
	 * Reopens only when there is no connection or it has been closed. Repeated calls are therefore
	 * cheap, and any method that calls this first works even after close().
	 */
	public void prepareDB() throws SQLException {
		if(dbLite==null || !dbLite.isOpen()){
			dbLite = this.getWritableDatabase();
		}
	}
	
	/**
	 * Closes only the cached connection. It requires open() or prepareDB() to have run at least
	 * once; while dbLite is still null this call throws NullPointerException.
	 */
	@Override
	public void close() {
		dbLite.close();
	}

	/**
	 * Upgrade order matters. Obsolete tables and three lookup tables are dropped first. Every
	 * persistent table is then created only if missing, so user data survives. The tmp tables are
	 * rebuilt, missing columns are added one by one, and empty lookup tables are reseeded. One
	 * catch covers the whole sequence, so the first failure skips every later step and is only
	 * logged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			// Because region, genres and scheduleTypes are dropped here and recreated empty below,
			// the row-count checks later in this method always find them empty and reseed them
			// with the current built-in lists.
			db.execSQL("DROP TABLE if exists lastSearchUpdate");
			db.execSQL("DROP TABLE if exists searchCinemas");
			db.execSQL("DROP TABLE if exists searchMovies");
			db.execSQL("DROP TABLE if exists genres");
			db.execSQL("DROP TABLE if exists region");
			db.execSQL("DROP TABLE if exists scheduleTypes");

			// "if not exists" leaves tables that an older install already has untouched, with
			// their rows. Only installs that lack a table get it in the shape defined here.
			db.execSQL("CREATE TABLE if not exists stations (stationID int(11), isActive int(11), stationName varchar(128), stationImage varchar(128), PRIMARY KEY (stationID));");
			db.execSQL("CREATE TABLE if not exists cities (cityID int(11), langID int(11), cityName varchar(128), regionID int(11), PRIMARY KEY (cityID));");
			db.execSQL("CREATE TABLE if not exists favorites (cinemaID int(11), PRIMARY KEY (cinemaID));");
			db.execSQL("CREATE TABLE if not exists favoriteCities (cityID int(11), PRIMARY KEY (cityID));");
			db.execSQL("CREATE TABLE if not exists favoriteMovies (movieID int(11), hasLocalImg tinyint(1), hasImage tinyint(1), PRIMARY KEY (movieID));");
			db.execSQL("CREATE TABLE if not exists lastMovies (movieID int(11), movieName varchar(256), orgTitle varchar(256), releaseYear int(11), PRIMARY KEY (movieID));");
			// Here the key of lastCinemas is cinemaID, while onCreate gives the table a separate
			// id key column. Since this statement only runs when the table is missing, an upgraded
			// install keeps whichever shape it already had.
			db.execSQL("CREATE TABLE if not exists lastCinemas (cinemaID int(11), cinemaName varchar(256), city varchar(256), isOpenAir tinyint(1), PRIMARY KEY (cinemaID));");
			db.execSQL("CREATE TABLE if not exists lastVideos (videoName varchar(256), videoCode varchar(30), PRIMARY KEY (videoCode));");
			db.execSQL("CREATE TABLE if not exists region (regionID int(11), regionName varchar(256), langID int(11), PRIMARY KEY (regionID));");
			db.execSQL("CREATE TABLE if not exists mySettings (settID int(11), cityID int(11), regionID int(11), langID int(11), distance int(11), nRes1 int(11), nRes2 int(11), sRes1 varchar(256), sRes2 varchar(256), sLat varchar(20), sLon varchar(20), PRIMARY KEY (settID));");
			db.execSQL("CREATE TABLE if not exists reward_categories (rewardCatID int(11), rewardID int(11), catID int(11), catName varchar(256), sortOrder int(11), PRIMARY KEY (rewardCatID));");
			db.execSQL("CREATE TABLE if not exists movie_grades (movieID int(11), title varchar(256), year int(11), genre int(11), grade FLOAT, notes varchar(256), entered DATETIME, PRIMARY KEY (movieID));");
			db.execSQL("CREATE TABLE if not exists lastVersionCheck (checkID int(11), checkdate DATETIME, PRIMARY KEY (checkID));");
			db.execSQL("CREATE TABLE if not exists scheduleTypes (typeID int(11), typeName varchar(256), PRIMARY KEY (typeID));");
			db.execSQL("CREATE TABLE if not exists reviewSites (siteID int(11), isActive tinyint(1), siteName varchar(256), officialUrl varchar(256), langID int(11), PRIMARY KEY (siteID));");
			db.execSQL("CREATE TABLE if not exists genres (genreID int(11), orderID int(11), genreName varchar(256), genreNameEn varchar(256), PRIMARY KEY (genreID));");
			db.execSQL("CREATE TABLE if not exists videoViews (videoID int(11), PRIMARY KEY (videoID));");
			db.execSQL("CREATE TABLE if not exists watched (movieID int(11), PRIMARY KEY (movieID));");
			// The AUTOINCREMENT integer key lets addReminder read back the new row's id through
			// last_insert_rowid and return it as the reminder's id.
			db.execSQL("CREATE TABLE if not exists reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, uniqueID varchar(255), cinema varchar(255), movie varchar(255), remindDate DATETIME,                                       playTime DATETIME, niceDate varchar(255), movieID int(11), cinemaID int(11), timeH int(11), timeM int(11));");
			db.execSQL("CREATE TABLE if not exists vodTypes(vodID int(11), isActive int(11), vodName varchar(128), vodImage varchar(128), PRIMARY KEY (vodID));");
			// Index on uniqueID for the lookups by uniqueID in isReminderSet and
			// deleteReminder(String).
			db.execSQL("CREATE INDEX if not exists myIndexName1 on reminders(uniqueID);");
			
			// The tmp tables hold only cached result lists. They are dropped and created without
			// "if not exists", so their columns always match the definitions below, and any cached
			// rows are discarded on every upgrade.
			db.execSQL("DROP TABLE if exists tmpRewards");
			db.execSQL("DROP TABLE if exists tmpMoviesCinema");
			db.execSQL("DROP TABLE if exists tmpMoviesMostViewed");
			db.execSQL("DROP TABLE if exists tmpMoviesPreview");
			db.execSQL("DROP TABLE if exists tmpCinemas");

			db.execSQL("CREATE TABLE tmpRewards (rewardID int(11), rewardName varchar(255), desc TEXT, PRIMARY KEY (rewardID));");
			db.execSQL("CREATE TABLE tmpMoviesCinema     (movieID int(11), hasLocalImg tinyint(1), hasImage tinyint(1), PRIMARY KEY (movieID));");
			db.execSQL("CREATE TABLE tmpMoviesMostViewed (movieID int(11), hasLocalImg tinyint(1), hasImage tinyint(1), title varchar(256), year int(11), genres varchar(256), PRIMARY KEY (movieID));");
			db.execSQL("CREATE TABLE tmpMoviesPreview    (movieID int(11), hasLocalImg tinyint(1), hasImage tinyint(1), releaseDate varchar(20), title varchar(256), year int(11), genres varchar(256), PRIMARY KEY (movieID));");
			db.execSQL("CREATE TABLE tmpCinemas (tmpID int(11), cinemaID int(11), isFavorite tinyint(1), cinemaName varchar(255) DEFAULT NULL, cinemaAdress varchar(255) DEFAULT NULL, cinemaCity varchar(255) DEFAULT NULL, sLat varchar(20), sLon varchar(20), isOpenAir tinyint(1), openFrom varchar(20), openTo varchar(20), PRIMARY KEY (tmpID));");

			// SQLite rejects ADD COLUMN for a name that already exists. Each ALTER is guarded by a
			// column check, so the same upgrade can run on installs that are at different stages.
			if(!existsColumnInTable(db,"movie_grades", "stored")){
				db.execSQL("ALTER TABLE movie_grades ADD COLUMN stored tinyint(1) DEFAULT 0");
			}

			if(!existsColumnInTable(db,"mySettings", "genres")){
				db.execSQL("ALTER TABLE mySettings ADD COLUMN genres VARCHAR(256)");
			}
			
			if(!existsColumnInTable(db,"mySettings", "genresID")){
				db.execSQL("ALTER TABLE mySettings ADD COLUMN genresID VARCHAR(256)");
			}
			
			if(!existsColumnInTable(db,"mySettings", "skipWatched")){
				db.execSQL("ALTER TABLE mySettings ADD COLUMN skipWatched int(11)");
			}

			if(!existsColumnInTable(db,"mySettings", "movieTypeD")){
				db.execSQL("ALTER TABLE mySettings ADD COLUMN movieTypeD int(11)");
			}
			
			if(!existsColumnInTable(db,"mySettings", "movieType")){
				db.execSQL("ALTER TABLE mySettings ADD COLUMN movieType int(11)");
			}

			if(!existsColumnInTable(db,"mySettings", "newInCinema")){
				db.execSQL("ALTER TABLE mySettings ADD COLUMN newInCinema int(11)");
			}
			
			if(!existsColumnInTable(db,"mySettings", "newVod")){
				db.execSQL("ALTER TABLE mySettings ADD COLUMN newVod int(11)");
			}
			
			if(!existsColumnInTable(db,"mySettings", "favCinemas")){
				db.execSQL("ALTER TABLE mySettings ADD COLUMN favCinemas int(11)");
			}
			
			if(!existsColumnInTable(db,"mySettings", "favMovies")){
				db.execSQL("ALTER TABLE mySettings ADD COLUMN favMovies int(11)");
			}

			if(!existsColumnInTable(db,"mySettings", "openAirOnly")){
				db.execSQL("ALTER TABLE mySettings ADD COLUMN openAirOnly int(11)");
			}

			if(!existsColumnInTable(db,"mySettings", "onlyFree")){
				db.execSQL("ALTER TABLE mySettings ADD COLUMN onlyFree int(11)");
			}
			
			if(!existsColumnInTable(db,"mySettings", "onlyActive")){
				db.execSQL("ALTER TABLE mySettings ADD COLUMN onlyActive int(11)");
			}

			if(!existsColumnInTable(db,"mySettings", "imdbFilter")){
				db.execSQL("ALTER TABLE mySettings ADD COLUMN imdbFilter int(11)");
			}
			
			// Only nTimeFrom is checked; nTimeTo is assumed present whenever nTimeFrom is, since
			// the two are always added together in this block.
			if(!existsColumnInTable(db,"mySettings", "nTimeFrom")){
				db.execSQL("ALTER TABLE mySettings ADD COLUMN nTimeFrom int(11)");
				db.execSQL("ALTER TABLE mySettings ADD COLUMN nTimeTo int(11)");
			}
			
			if(!existsColumnInTable(db,"mySettings", "sorting")){
				db.execSQL("ALTER TABLE mySettings ADD COLUMN sorting int(11)");
			}

			if(!existsColumnInTable(db,"mySettings", "sortingGrade")){
				db.execSQL("ALTER TABLE mySettings ADD COLUMN sortingGrade int(11)");
			}
			
			// As with the time range, tvMovieType alone decides whether all five TV columns are
			// added. They are created as a group and never added one at a time here.
			if(!existsColumnInTable(db,"mySettings", "tvMovieType")){
				db.execSQL("ALTER TABLE mySettings ADD COLUMN tvMovieType int(11)");
				db.execSQL("ALTER TABLE mySettings ADD COLUMN tvLang int(11)");
				db.execSQL("ALTER TABLE mySettings ADD COLUMN tvYearFrom int(11)");
				db.execSQL("ALTER TABLE mySettings ADD COLUMN tvYearTo int(11)");
				db.execSQL("ALTER TABLE mySettings ADD COLUMN tvMyStations int(11)");
			}

			if(!existsColumnInTable(db,"mySettings", "tvPastGuide")){
				db.execSQL("ALTER TABLE mySettings ADD COLUMN tvPastGuide int(11)");
			}
			
			if(!existsColumnInTable(db,"lastCinemas", "city")){
				db.execSQL("ALTER TABLE lastCinemas ADD COLUMN city varchar(256)");
			}

			// When genreNameEn is newly added, old genre rows lack the English name. Clearing them
			// makes the empty-table check further down reseed all genres with both names.
			if(!existsColumnInTable(db,"genres", "genreNameEn")){
				db.execSQL("ALTER TABLE genres ADD COLUMN genreNameEn varchar(256)");
				db.execSQL("DELETE FROM genres");
			}

			if(!existsColumnInTable(db,"lastCinemas", "isOpenAir")){
				db.execSQL("ALTER TABLE lastCinemas ADD COLUMN isOpenAir tinyint(1) DEFAULT 0");
			}

			// Reseed pattern used below: query all rows, and call the matching add method only
			// when the table is empty. This keeps any rows already there, such as user-edited
			// settings.
			Cursor cr = db.rawQuery("SELECT * FROM region",  null);
			if(cr == null || cr.getCount() < 1){
				addRegions(db);
				cr.close();
			} else cr.close();
			
			cr = db.rawQuery("SELECT * FROM mySettings",  null);
			if(cr == null || cr.getCount() < 1){
				addSettings(db);
				cr.close();
			} else cr.close();
			
			cr = db.rawQuery("SELECT * FROM lastVersionCheck",  null);
			if(cr == null || cr.getCount() < 1){
				cr.close();
			} else cr.close();
			
			cr = db.rawQuery("SELECT * FROM genres",  null);
			if(cr == null || cr.getCount() < 1){
				addGenres(db);
				cr.close();
			} else cr.close();
			
			cr = db.rawQuery("SELECT * FROM scheduleTypes",  null);
			if(cr == null || cr.getCount() < 1){
				addScheduleTypes(db);
				cr.close();
			} else cr.close();
			
			// These three run on every upgrade. addStations and addVideoSites insert only IDs that
			// are not yet stored, so user toggles on existing rows survive. addVod deletes and
			// reinserts its rows, so every VOD entry becomes active again.
			addStations(db);
			addVideoSites(db);
			addVod(db);
				
		} catch (Exception exception) {
			// The exception is swallowed, so SQLiteOpenHelper still records the new version. A
			// half-finished upgrade is not retried on the next open unless the version number is
			// raised again.
			Log.e("log_tag", "DatabaseHelper onUpgrade: " + exception.toString());
		}

	}
	
	/**
	 * Runs once for a brand-new database file. It creates every table with all the columns that
	 * onUpgrade would otherwise add through ALTER, then seeds the lookup tables and the default
	 * settings rows.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			db.execSQL("CREATE TABLE stations (stationID int(11), isActive int(11), stationName varchar(128), stationImage varchar(128), PRIMARY KEY (stationID));");
			db.execSQL("CREATE TABLE cities (cityID int(11), langID int(11), cityName varchar(128), regionID int(11), PRIMARY KEY (cityID));");
			db.execSQL("CREATE TABLE favorites (cinemaID int(11), PRIMARY KEY (cinemaID));");
			db.execSQL("CREATE TABLE favoriteCities (cityID int(11), PRIMARY KEY (cityID));");
			db.execSQL("CREATE TABLE favoriteMovies (movieID int(11), hasLocalImg tinyint(1), hasImage tinyint(1), PRIMARY KEY (movieID));");
			db.execSQL("CREATE TABLE lastMovies (movieID int(11), movieName varchar(256), orgTitle varchar(256), releaseYear int(11), PRIMARY KEY (movieID));");
			// id has type int(11), not INTEGER, so it is not an alias for rowid. addLatestCinema
			// never sets it, so each row's id stays NULL. The recents methods identify and order
			// rows by the implicit rowid instead.
			db.execSQL("CREATE TABLE lastCinemas (id int(11), cinemaID int(11), cinemaName varchar(256), city varchar(256), isOpenAir tinyint(1) DEFAULT 0, PRIMARY KEY (id));");
			db.execSQL("CREATE TABLE lastVideos (videoName varchar(256), videoCode varchar(30), PRIMARY KEY (videoCode));");
			db.execSQL("CREATE TABLE region (regionID int(11), regionName varchar(256), langID int(11), PRIMARY KEY (regionID));");
			// All filter and TV columns are declared up front, matching the set that the ALTER
			// chain in onUpgrade builds up for older installs.
			db.execSQL("CREATE TABLE mySettings (settID int(11), cityID int(11), regionID int(11), langID int(11), distance int(11), nRes1 int(11), nRes2 int(11), sRes1 varchar(256), sRes2 varchar(256), genres VARCHAR(256), genresID VARCHAR(256),skipWatched int(11), movieTypeD int(11), imdbFilter int(11), movieType int(11), newInCinema int(11), newVod int(11), favMovies int(11), favCinemas int(11), openAirOnly int(11), onlyFree int(11), onlyActive int(11),sLat varchar(20), sLon varchar(20), nTimeFrom int(11), nTimeTo int(11), sorting int(11), sortingGrade int(11), tvMovieType int(11), tvMyStations int(11), tvLang int(11), tvPastGuide int(11), tvYearFrom int(11), tvYearTo int(11), PRIMARY KEY (settID));");
			db.execSQL("CREATE TABLE reward_categories (rewardCatID int(11), rewardID int(11), catID int(11), catName varchar(256), sortOrder int(11), PRIMARY KEY (rewardCatID));");
			db.execSQL("CREATE TABLE movie_grades (movieID int(11), title varchar(256), year int(11), genre int(11), grade FLOAT, notes varchar(256), entered DATETIME, stored tinyint(1) DEFAULT 0, PRIMARY KEY (movieID));");
			db.execSQL("CREATE TABLE lastVersionCheck (checkID int(11), checkdate DATETIME, PRIMARY KEY (checkID));");
			db.execSQL("CREATE TABLE scheduleTypes (typeID int(11), typeName varchar(256), PRIMARY KEY (typeID));");
			db.execSQL("CREATE TABLE videoViews (videoID int(11), PRIMARY KEY (videoID));");
			db.execSQL("CREATE TABLE genres (genreID int(11), orderID int(11), genreName varchar(256), genreNameEn varchar(256), PRIMARY KEY (genreID));");
			db.execSQL("CREATE TABLE watched (movieID int(11), PRIMARY KEY (movieID));");
			db.execSQL("CREATE TABLE reviewSites (siteID int(11), isActive tinyint(1), siteName varchar(256), officialUrl varchar(256), langID int(11), PRIMARY KEY (siteID));");
			db.execSQL("CREATE TABLE vodTypes(vodID int(11), isActive int(11), vodName varchar(128), vodImage varchar(128), PRIMARY KEY (vodID));");

			db.execSQL("CREATE TABLE tmpRewards (rewardID int(11), rewardName varchar(255), desc TEXT, PRIMARY KEY (rewardID));");
			db.execSQL("CREATE TABLE tmpMoviesCinema     (movieID int(11), hasLocalImg tinyint(1), hasImage tinyint(1), PRIMARY KEY (movieID));");
			db.execSQL("CREATE TABLE tmpMoviesMostViewed (movieID int(11), hasLocalImg tinyint(1), hasImage tinyint(1), title varchar(256), year int(11), genres varchar(256), PRIMARY KEY (movieID));");
			db.execSQL("CREATE TABLE tmpMoviesPreview    (movieID int(11), hasLocalImg tinyint(1), hasImage tinyint(1), releaseDate varchar(20), title varchar(256), year int(11), genres varchar(256), PRIMARY KEY (movieID));");
			db.execSQL("CREATE TABLE tmpCinemas (tmpID int(11), cinemaID int(11), isFavorite tinyint(1), cinemaName varchar(255) DEFAULT NULL, cinemaAdress varchar(255) DEFAULT NULL, cinemaCity varchar(255) DEFAULT NULL, sLat varchar(20), sLon varchar(20), isOpenAir tinyint(1), openFrom varchar(20), openTo varchar(20), PRIMARY KEY (tmpID));");
			// Unlike the statements above, this one keeps "if not exists". Its index below is
			// created unconditionally, which would fail if the index already existed, but on a
			// fresh file neither exists.
			db.execSQL("CREATE TABLE if not exists reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, uniqueID varchar(255), cinema varchar(255), movie varchar(255), remindDate DATETIME,                                       playTime DATETIME, niceDate varchar(255), movieID int(11), cinemaID int(11), timeH int(11), timeM int(11));");
			db.execSQL("CREATE INDEX myIndexName1 on reminders(uniqueID);");

			// Seeding runs after all tables exist. addSettings must follow the mySettings creation
			// because it inserts the three per-language rows that every settings setter later
			// updates by langID.
			addRegions(db);
			addSettings(db);
			addGenres(db);
			addScheduleTypes(db);
			addStations(db);
			addVideoSites(db);
			addVod(db);			
			
		} catch (Exception exception) {
			// A failure here is only logged. The framework still records the database as created,
			// so any tables or seed data after the failing statement are missing until an upgrade
			// supplies them.
			Log.e("log_tag", "DatabaseHelper onCreate: " + exception.toString());
		}
	}
	
	/**
	 * Checks for the column through a query that returns no rows but still carries the result's
	 * column names. getColumnIndex gives -1 for an unknown name. Any exception, such as a missing
	 * table, makes it return false, so the caller then tries the ALTER anyway.
	 */
	private boolean existsColumnInTable(SQLiteDatabase inDatabase, String inTable,
	                                    String columnToCheck) {
	   Cursor cursor = null;
	   try {
	      // query no rows, only the columns
	      cursor = inDatabase.rawQuery("SELECT * FROM " + inTable + " LIMIT 0", null);

	      // getColumnIndex gives us the index (0 to ...) of the column - otherwise we get a -1
	      if (cursor.getColumnIndex(columnToCheck) != -1)
	         return true;
	      else
	         return false;

	   } catch (Exception Exp) {
	      // something went wrong. Missing the database? The table?
	      return false;
	   } finally {
	      // The finally block closes the cursor on the true, false and exception paths alike, so
	      // repeated checks in onUpgrade do not leak cursors.
	      if (cursor != null)
	         cursor.close();
	   }
	}
	
	/**
	 * Deletes every settings row, then inserts one row per langID 4, 5 and 6. Columns not put here
	 * stay NULL, so cursor getInt reads them as 0 and the boolean flags in getMySetting come out
	 * false.
	 */
	void addSettings(SQLiteDatabase db){
		db.execSQL("DELETE FROM mySettings");
		ContentValues values = new ContentValues();
		values.put("cityID", 0);
		values.put("regionID", 0);
		values.put("langID", 4); //AT
		values.put("sRes1", "");
		values.put("sRes2", "");
		db.insert("mySettings", null, values);

		ContentValues valuesDe = new ContentValues();
		valuesDe.put("cityID", 0);
		valuesDe.put("regionID", 0);
		valuesDe.put("langID", 5); //DE
		valuesDe.put("sRes1", "");
		valuesDe.put("sRes2", "");
		db.insert("mySettings", null, valuesDe);

		ContentValues valuesCh = new ContentValues();
		valuesCh.put("cityID", 0);
		valuesCh.put("regionID", 0);
		valuesCh.put("langID", 6); //CH
		valuesCh.put("sRes1", "");
		valuesCh.put("sRes2", "");
		db.insert("mySettings", null, valuesCh);
	} 
	
	/**
	 * Writes the location part of the settings into the existing row for langID. It never inserts,
	 * so if no row has that langID nothing changes. It also always blanks sLat and sLon, so saving
	 * these settings discards any coordinates stored by setMyCoordinates.
	 */
	void updateMySetting(int langID, MySettings mySettings){
		ContentValues values = new ContentValues();
	    values.put("cityID", mySettings.cityID);
	    values.put("regionID", mySettings.regionID);
	    values.put("langID", langID);
	    values.put("distance", mySettings.distance);
	    values.put("sRes1", mySettings.name);
	    values.put("sRes2", mySettings.regionName);
	    values.put("openAirOnly", mySettings.openAir);
	    values.put("imdbFilter", mySettings.imdbRating);
	    values.put("sLat", "");
	    values.put("sLon", "");
	    try{
	    	prepareDB();
	    	// update reports the number of changed rows, but that count is ignored. A missing
	    	// langID row and a successful write look the same to the caller.
	    	dbLite.update("mySettings", values, "langID="+langID, null);
	    }catch(Exception exception){
	    	Log.e("log_tag", "DatabaseHelper updateMySetting: " + exception.toString());
	    }
	}
	
	/**
	 * Both bounds are clamped to 0 before saving. Example: from 9 becomes 0 and from 10 is kept;
	 * to 24 becomes 0 and to 23 is kept. Negative values pass through unchanged.
	 */
	void setMyTimeFromTo(int langID, int nTimeFrom, int nTimeTo){
		if (nTimeFrom <= 9) nTimeFrom = 0;
		if (nTimeTo > 23) nTimeTo = 0;
		
		ContentValues values = new ContentValues();
	    values.put("nTimeFrom", nTimeFrom);
	    values.put("nTimeTo", nTimeTo);
	    try{
	    	prepareDB();
	    	dbLite.update("mySettings", values, "langID="+langID, null);
	    }catch(Exception exception){
	    	Log.e("log_tag", "DatabaseHelper setMyTimeFromTo: " + exception.toString());
	    }
	}
	
	/**
	 * Only the upper year value is clamped: 15 becomes 0 while 14 is kept. nYearFrom is written
	 * exactly as given.
	 */
	void setMyYearFromTo(int langID, int nYearFrom, int nYearTo){
		if (nYearTo > 14) nYearTo = 0;
		
		ContentValues values = new ContentValues();
	    values.put("tvYearFrom", nYearFrom);
	    values.put("tvYearTo", nYearTo);
	    try{
	    	prepareDB();

	    	dbLite.update("mySettings", values, "langID="+langID, null);
	    	// Logs the pair just written at error level after each successful update, so the
	    	// message appears even when nothing failed.
	    	Log.e("log_tag", "yearFrom: "+nYearFrom+" to:"+nYearTo);
	    }catch(Exception exception){
	    	Log.e("log_tag", "DatabaseHelper setMyYearFromTo: " + exception.toString());
	    }
	}
	
	/**
	 * Both strings are stored as given, without checking that the names and the ids line up.
	 * Passing null writes SQL NULL; getMySetting then turns a null genresID into an empty string
	 * but leaves genres null.
	 */
	void setMyGenres(int langID, String genres, String genresID){
		ContentValues values = new ContentValues();
	    values.put("genres", genres);
	    values.put("genresID", genresID);
	    try{
	    	prepareDB();
	    	dbLite.update("mySettings", values, "langID="+langID, null);
	    }catch(Exception exception){
	    	Log.e("log_tag", "DatabaseHelper setMyCoordinates: " + exception.toString());
	    }
	}
	
	/**
	 * This and the single-column setters that follow share one shape: build a ContentValues with
	 * one column, ensure the connection with prepareDB, update the row whose langID matches, and
	 * log and swallow any exception. None of them creates a missing row.
	 */
	void setMySorting(int langID, int nSort){
		ContentValues values = new ContentValues();
	    values.put("sorting", nSort);
	    try{
	    	prepareDB();
	    	dbLite.update("mySettings", values, "langID="+langID, null);
	    }catch(Exception exception){
	    	Log.e("log_tag", "DatabaseHelper setMyCoordinates: " + exception.toString());
	    }
	}
	
	void setMySortingGrade(int langID, int nSortGrade){
		ContentValues values = new ContentValues();
	    values.put("sortingGrade", nSortGrade);
	    try{
	    	prepareDB();
	    	dbLite.update("mySettings", values, "langID="+langID, null);
	    }catch(Exception exception){
	    	Log.e("log_tag", "DatabaseHelper setMyCoordinates: " + exception.toString());
	    }
	}
	
	/**
	 * The value goes into movieTypeD, which getMySetting reads back as moviesType. The separate
	 * movieType column is not written by any method in this class.
	 */
	void setMyMovieType(int langID, int nMovieType){
		ContentValues values = new ContentValues();
	    values.put("movieTypeD", nMovieType);
	    try{
	    	prepareDB();
	    	dbLite.update("mySettings", values, "langID="+langID, null);
	    }catch(Exception exception){
	    	Log.e("log_tag", "DatabaseHelper setMyCoordinates: " + exception.toString());
	    }
	}

	/**
	 * openAirOnly is also written by updateMySetting from mySettings.openAir, so whichever call
	 * runs last decides the stored value.
	 */
	void setMyOpenAir(int langID, int nVal){
		ContentValues values = new ContentValues();
	    values.put("openAirOnly", nVal);
	    try{
	    	prepareDB();
	    	dbLite.update("mySettings", values, "langID="+langID, null);
	    }catch(Exception exception){
	    	Log.e("log_tag", "DatabaseHelper setMyCoordinates: " + exception.toString());
	    }
	}
	
	/**
	 * The stored number is one of the ids offered by getAllImdbFilter: 0, or 2 through 9.
	 */
	void setMyImdbRating(int langID, int rating){
		ContentValues values = new ContentValues();
	    values.put("imdbFilter", rating);
	    try{
	    	prepareDB();
	    	dbLite.update("mySettings", values, "langID="+langID, null);
	    }catch(Exception exception){
	    	Log.e("log_tag", "DatabaseHelper setImdbFilter: " + exception.toString());
	    }
	}
	
	/**
	 * Despite its parameter name, the value is stored as the TV movie type and read back by
	 * getMySetting into tvMovieType.
	 */
	void setTVMovieType(int langID, int rating){
		ContentValues values = new ContentValues();
	    values.put("tvMovieType", rating);
	    try{
	    	prepareDB();
	    	dbLite.update("mySettings", values, "langID="+langID, null);
	    }catch(Exception exception){
	    	Log.e("log_tag", "DatabaseHelper setTVMovieType: " + exception.toString());
	    }
	}
	
	void setTVLang(int langID, int rating){
		ContentValues values = new ContentValues();
	    values.put("tvLang", rating);
	    try{
	    	prepareDB();
	    	dbLite.update("mySettings", values, "langID="+langID, null);
	    }catch(Exception exception){
	    	Log.e("log_tag", "DatabaseHelper setTVLang: " + exception.toString());
	    }
	}

	/**
	 * Coordinates are stored as text exactly as given, with no parsing. A later updateMySetting
	 * call for the same langID clears them again.
	 */
	void setMyCoordinates(int langID, String dlat, String dlon){
		ContentValues values = new ContentValues();
	    values.put("sLat", dlat);
	    values.put("sLon", dlon);
	    try{
	    	prepareDB();
	    	dbLite.update("mySettings", values, "langID="+langID, null);
	    }catch(Exception exception){
	    	Log.e("log_tag", "DatabaseHelper setMyCoordinates: " + exception.toString());
	    }
	}
	
	/**
	 * Boolean flags are stored as 1 or 0, and getMySetting reads any value above 0 as true. A null
	 * Boolean fails to unbox before the try block, so that NullPointerException reaches the caller
	 * instead of being logged.
	 */
	void setMyOnlyFavCinemas(int langID, Boolean onlyFavCinemas){
		ContentValues values = new ContentValues();
	    values.put("favCinemas", onlyFavCinemas ? 1 : 0);
	    try{
	    	prepareDB();
	    	dbLite.update("mySettings", values, "langID="+langID, null);
	    }catch(Exception exception){
	    	Log.e("log_tag", "DatabaseHelper setMyOnlyFavCinemas: " + exception.toString());
	    }
	}
	
	void setMyOnlyFavMovies(int langID, Boolean onlyFavMovies){
		ContentValues values = new ContentValues();
	    values.put("favMovies", onlyFavMovies ? 1 : 0);
	    try{
	    	prepareDB();
	    	dbLite.update("mySettings", values, "langID="+langID, null);
	    }catch(Exception exception){
	    	Log.e("log_tag", "DatabaseHelper setMyOnlyFavMovies: " + exception.toString());
	    }
	}
	
	void setMyOnlyNew(int langID, Boolean onlynew){
		ContentValues values = new ContentValues();
	    values.put("newInCinema", onlynew ? 1 : 0);
	    try{
	    	prepareDB();
	    	dbLite.update("mySettings", values, "langID="+langID, null);
	    }catch(Exception exception){
	    	Log.e("log_tag", "DatabaseHelper setMyOnlyNew: " + exception.toString());
	    }
	}
	
	void setMyStations(int langID, Boolean stations){
		ContentValues values = new ContentValues();
	    values.put("tvMyStations", stations ? 1 : 0);
	    try{
	    	prepareDB();
	    	dbLite.update("mySettings", values, "langID="+langID, null);
	    }catch(Exception exception){
	    	Log.e("log_tag", "DatabaseHelper setMyMyStations: " + exception.toString());
	    }
	}
	
	void setMyOnlyFree(int langID, Boolean onlyFree){
		ContentValues values = new ContentValues();
	    values.put("onlyFree", onlyFree ? 1 : 0);
	    try{
	    	prepareDB();
	    	dbLite.update("mySettings", values, "langID="+langID, null);
	    }catch(Exception exception){
	    	Log.e("log_tag", "DatabaseHelper setMyOnlyFree: " + exception.toString());
	    }
	}
	
	void setMyOnlyActive(int langID, Boolean onlyActive){
		ContentValues values = new ContentValues();
	    values.put("onlyActive", onlyActive ? 1 : 0);
	    try{
	    	prepareDB();
	    	dbLite.update("mySettings", values, "langID="+langID, null);
	    }catch(Exception exception){
	    	Log.e("log_tag", "DatabaseHelper setMyOnlyActive: " + exception.toString());
	    }
	}
	
	void setMyOnlyNewVOD(int langID, Boolean onlyNewVOD){
		ContentValues values = new ContentValues();
	    values.put("newVod", onlyNewVOD ? 1 : 0);
	    try{
	    	prepareDB();
	    	dbLite.update("mySettings", values, "langID="+langID, null);
	    }catch(Exception exception){
	    	Log.e("log_tag", "DatabaseHelper setMyOnlyNewVOD: " + exception.toString());
	    }
	}

	void setMySkipWatched(int langID, Boolean skipWatched){
		ContentValues values = new ContentValues();
	    values.put("skipWatched", skipWatched ? 1 : 0);
	    try{
	    	prepareDB();
	    	dbLite.update("mySettings", values, "langID="+langID, null);
	    }catch(Exception exception){
	    	Log.e("log_tag", "DatabaseHelper setMySkipWatched: " + exception.toString());
	    }
	}
	
	void setMyTvPast(int langID, Boolean tvPast){
		ContentValues values = new ContentValues();
	    values.put("tvPastGuide", tvPast ? 1 : 0);
	    try{
	    	prepareDB();
	    	dbLite.update("mySettings", values, "langID="+langID, null);
	    }catch(Exception exception){
	    	Log.e("log_tag", "DatabaseHelper setMyTvPast: " + exception.toString());
	    }
	}
	
	/**
	 * Builds a MySettings from the row for langID. It returns null when no such row exists and
	 * also when any exception occurs. The constructor gets cityID, sRes1, regionID, sRes2 and
	 * distance in that order, which mirrors how updateMySetting stores name and regionName in
	 * sRes1 and sRes2.
	 */
	MySettings getMySetting(int langID){
		MySettings mySettings = null;
		try {
			prepareDB();
			Cursor cursor = dbLite.rawQuery("SELECT * FROM mySettings WHERE langID="+langID,  null);
			if(cursor != null && cursor.moveToFirst()){
				mySettings = new MySettings(cursor.getInt(cursor.getColumnIndex("cityID")), cursor.getString(cursor.getColumnIndex("sRes1")), cursor.getInt(cursor.getColumnIndex("regionID")), cursor.getString(cursor.getColumnIndex("sRes2")), cursor.getInt(cursor.getColumnIndex("distance")));
				mySettings.lat = cursor.getString(cursor.getColumnIndex("sLat"));
				mySettings.lon = cursor.getString(cursor.getColumnIndex("sLon"));
				mySettings.openAir = cursor.getInt(cursor.getColumnIndex("openAirOnly"));
				mySettings.timeFrom = cursor.getInt(cursor.getColumnIndex("nTimeFrom"));
				mySettings.timeTo = cursor.getInt(cursor.getColumnIndex("nTimeTo"));
				mySettings.moviesSort = cursor.getInt(cursor.getColumnIndex("sorting"));
				mySettings.moviesSortGrade = cursor.getInt(cursor.getColumnIndex("sortingGrade"));
				mySettings.moviesType = cursor.getInt(cursor.getColumnIndex("movieTypeD"));
				mySettings.genres = cursor.getString(cursor.getColumnIndex("genres"));
				mySettings.genresID = cursor.getString(cursor.getColumnIndex("genresID"));
				mySettings.imdbRating = cursor.getInt(cursor.getColumnIndex("imdbFilter"));
				mySettings.tvYearFrom = cursor.getInt(cursor.getColumnIndex("tvYearFrom"));
				mySettings.tvYearTo = cursor.getInt(cursor.getColumnIndex("tvYearTo"));
				mySettings.tvMovieType = cursor.getInt(cursor.getColumnIndex("tvMovieType"));
				mySettings.tvLangID = cursor.getInt(cursor.getColumnIndex("tvLang"));

				// Only genresID is turned from null into an empty string, so callers can split or
				// test it without a null check. genres may still be null.
				if(mySettings.genresID == null){
					mySettings.genresID = "";
				}
				
				// Each flag is set only to true, and only when the column exists and holds a
				// positive value. A missing column (getColumnIndex -1), a 0 or a NULL leaves the
				// field as MySettings initialises it.
				if(cursor.getColumnIndex("newInCinema") > -1 && cursor.getInt(cursor.getColumnIndex("newInCinema"))>0){
					mySettings.onlyNew = true;
				}
				
				if(cursor.getColumnIndex("skipWatched") > -1 && cursor.getInt(cursor.getColumnIndex("skipWatched"))>0){
					mySettings.skipWatched = true;
				}
				
				if(cursor.getColumnIndex("favCinemas") > -1 && cursor.getInt(cursor.getColumnIndex("favCinemas"))>0){
					mySettings.onlyFavCinemas = true;
				}
				
				if(cursor.getColumnIndex("favMovies") > -1 && cursor.getInt(cursor.getColumnIndex("favMovies"))>0){
					mySettings.onlyFavMovies = true;
				}
				
				if(cursor.getColumnIndex("newVod") > -1 && cursor.getInt(cursor.getColumnIndex("newVod"))>0){
					mySettings.onlyNewVod = true;
				}
				
				if(cursor.getColumnIndex("onlyFree") > -1 && cursor.getInt(cursor.getColumnIndex("onlyFree"))>0){
					mySettings.onlyFreeCinemas = true;
				}
				
				if(cursor.getColumnIndex("onlyActive") > -1 && cursor.getInt(cursor.getColumnIndex("onlyActive"))>0){
					mySettings.onlyActiveCinemas = true;
				}
				
				if(cursor.getColumnIndex("tvMyStations") > -1 && cursor.getInt(cursor.getColumnIndex("tvMyStations"))>0){
					mySettings.onlyMyStations = true;
				}
				
				if(cursor.getColumnIndex("tvPastGuide") > -1 && cursor.getInt(cursor.getColumnIndex("tvPastGuide"))>0){
					mySettings.tvPastGuide = true;
				}
				
				cursor.close();
			} else if(cursor != null) cursor.close();
		} catch (Exception exception) {
			Log.e("log_tag", "DatabaseHelper getMySetting: " + exception.toString());
			return null;
		}
		return mySettings;
	}
		
	//movie favorites adds/remove
	boolean AddFavoriteMovie(int myID, boolean hasLocalImg, boolean hasImage){
		//ako nepostoji, insertira
		if(!isMovieInFavorite(myID)){
			// The check and the insert are separate statements. The method returns true only when
			// it inserted a row, and false when the movie was already a favorite. The two booleans
			// are stored through ContentValues as 1 or 0.
			prepareDB();
			ContentValues values = new ContentValues();
			values.put("movieID", myID);
			values.put("hasLocalImg", hasLocalImg);
			values.put("hasImage", hasImage);
			dbLite.insert("favoriteMovies", null, values);
			return true;
		}
		return false;
    }

	/**
	 * The parameter is compared with movieID in favoriteMovies. Any count above zero means the
	 * movie is a favorite.
	 */
	boolean isMovieInFavorite(int cinemaID){
		int nCount = 0;
		prepareDB();
		String sQuery = "SELECT * FROM favoriteMovies WHERE movieID="+cinemaID;
		Cursor cursor = dbLite.rawQuery(sQuery,  null);
		if(cursor != null){
			nCount = cursor.getCount();
			cursor.close();
		}

		if(nCount > 0 ){
			return true;
		}
		return false;
	}
	
	/**
	 * Deleting an ID that is not in the table affects no rows and raises no error.
	 */
	void RemoveFavoriteMovie(int myID){
		prepareDB();
		String iQuery = "DELETE FROM favoriteMovies WHERE movieID="+myID;
		dbLite.execSQL(iQuery);
	}
	
	/**
	 * Same check-then-insert pattern as favorites. It returns true only for a newly marked movie,
	 * so a second call for the same ID returns false and leaves one row.
	 */
	boolean AddWatchedMovie(int myID){
		//ako nepostoji, insertira
		if(!isMovieWatched(myID)){
			prepareDB();
			ContentValues values = new ContentValues();
			values.put("movieID", myID);
			dbLite.insert("watched", null, values);
			return true;
		}
		return false;
    }

	/**
	 * The parameter is matched against watched.movieID; a count above zero means the movie is
	 * marked as watched.
	 */
	boolean isMovieWatched(int cinemaID){
		int nCount = 0;
		prepareDB();
		String sQuery = "SELECT * FROM watched WHERE movieID="+cinemaID;
		Cursor cursor = dbLite.rawQuery(sQuery,  null);
		if(cursor != null){
			nCount = cursor.getCount();
			cursor.close();
		}

		if(nCount > 0 ){
			return true;
		}
		return false;
	}
	
	/**
	 * Removes the watched mark. A movie that was never marked causes a delete of zero rows.
	 */
	void RemoveWatchedMovie(int myID){
		prepareDB();
		String iQuery = "DELETE FROM watched WHERE movieID="+myID;
		dbLite.execSQL(iQuery);
	}

	/**
	 * Reads column 0, which is movieID here. An exception during the loop is logged, and whatever
	 * IDs were collected before it are returned.
	 */
	ArrayList<Integer> getWatchedAsArray(){
		ArrayList<Integer> returns = new ArrayList<Integer>();
		try {
			prepareDB();
				
			String iQuery = "SELECT movieID FROM watched";
			Cursor cursor = dbLite.rawQuery(iQuery,  null);
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				returns.add(cursor.getInt(0));
				cursor.moveToNext();
			}
			cursor.close();
		}catch (Exception exception){
			Log.e("log_tag", "DatabaseHelper getWatchedAsArray: "+exception.toString());
		}
		return returns;
	}

	/**
	 * Reads movieID by column name, so it does not depend on column order in favoriteMovies. An
	 * empty table gives an empty list.
	 */
	ArrayList<Integer> getFavoriteMovies(){
		ArrayList<Integer> returns = new ArrayList<Integer>();
		prepareDB();
		String iQuery = "SELECT * FROM favoriteMovies";
		Cursor cursor = dbLite.rawQuery(iQuery,  null);
		cursor.moveToFirst();
		
		if(cursor != null){
			while (!cursor.isAfterLast()) {
				returns.add(cursor.getInt(cursor.getColumnIndex("movieID")));
				cursor.moveToNext();
			}
			cursor.close();
		}

		return returns;
	}
	
	/**
	 * Builds a comma-joined ID list. Example: rows 12 and 40 give "12,40", and an empty table
	 * gives "". The identity check against "" holds only before the first append, so the comma is
	 * skipped only for the first ID.
	 */
	String getFavoriteMoviesAsString(){
		prepareDB();
		Cursor cursor = dbLite.rawQuery("SELECT movieID FROM favoriteMovies",  null);
		String returns = "";
		if(cursor != null){
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				if(returns != "") returns += ",";
				returns += cursor.getString(0);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return returns;
	}

	/**
	 * prepareDB normally leaves the connection open. The isOpen guard makes the method return an
	 * empty list rather than query a closed database.
	 */
	ArrayList<Integer> getFavoritesMoviesAsArray(){
		ArrayList<Integer> returns = new ArrayList<Integer>();
		prepareDB();
		if(dbLite.isOpen()){
			Cursor cursor = dbLite.rawQuery("SELECT movieID FROM favoriteMovies",  null);
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				returns.add(cursor.getInt(0));
				cursor.moveToNext();
			}
			cursor.close();
		}
		return returns;
	}
	
	/**
	 * The row count of favoriteMovies. It is 0 when the table is empty and also when the query
	 * throws, since the exception is logged and the default is returned.
	 */
	public int getFavoriteMoviesCount() {
		int count = 0;
		try {
			prepareDB();
			Cursor cr = dbLite.rawQuery("SELECT * FROM favoriteMovies",  null);
			count = cr.getCount();

			cr.close();
		}catch (Exception exception){
			Log.e("log_tag", "DatabaseHelper getfavoriteMovies: "+exception.toString());
		}
		return count;
	}
	
	/**
	 * Ensures the connection and passes dbLite on, so the existence check and the insert run on
	 * the same connection. A video already recorded is not inserted twice.
	 */
	void addWatchedVideo(int videoID){
		
		prepareDB();
		
		if(!isVideoWatched(dbLite, videoID)){
			ContentValues values = new ContentValues();
			values.put("videoID", videoID);
			dbLite.insert("videoViews", null, values);
    	}
		
	}
	
	/**
	 * Falls back to a readable database when the caller passes null, which lets it be used before
	 * open(). Any positive row count means the video was viewed.
	 */
	boolean isVideoWatched(SQLiteDatabase dbInstance, int videoID){
		if(dbInstance == null){
			dbInstance = getReadableDatabase();
		}
		Cursor cursor = dbInstance.rawQuery("SELECT * FROM videoViews WHERE videoID="+videoID,  null);
		int nCount = 0;
		if(cursor != null){
			nCount = cursor.getCount();
			cursor.close();
		}

		if(nCount > 0 ){
			return true;
		}
		return false;
	}
	
	//cinema favorites adds/remove
	boolean addCinemaFavorite(int cinemaID){
		//ako ne postoji, insert favorite
		boolean addFav = false;

		// The favorite is inserted only when isCinemaInFavorite finds no row for it. The return
		// value tells the caller whether a new favorite was actually added.
		prepareDB();

		if(!isCinemaInFavorite(dbLite, cinemaID)){
			ContentValues values = new ContentValues();
			values.put("cinemaID", cinemaID);
			dbLite.insert("favorites", null, values);
			addFav = true;
    	}

		return addFav;
	}
	
	/**
	 * Takes the connection as a parameter and opens a readable one only when given null.
	 * addCinemaFavorite passes dbLite so the check and the insert share a connection.
	 */
	boolean isCinemaInFavorite(SQLiteDatabase dbInstance, int cinemaID){
		if(dbInstance == null){
			dbInstance = getReadableDatabase();
		}
		Cursor cursor = dbInstance.rawQuery("SELECT * FROM favorites WHERE cinemaID="+cinemaID,  null);
		int nCount = 0;
		if(cursor != null){
			nCount = cursor.getCount();
			cursor.close();
		}

		if(nCount > 0 ){
			return true;
		}
		return false;
	}
	
	/**
	 * Besides the favorites row, this also removes the cached copy that tmpCinemas holds with
	 * isFavorite=1. Cached rows for the same cinema with isFavorite=0 are kept.
	 */
	void removeCinemaFavorite(int cinemaID){
		prepareDB();
		String iQuery = "DELETE FROM favorites WHERE cinemaID="+cinemaID;
		dbLite.execSQL(iQuery);
		
		//remove from tmp
		RemoveTmpCinema(cinemaID);
	}
	
	/**
	 * Empties favorites only. Cached favorite rows in tmpCinemas stay until clearTmpCinemas(1) or
	 * RemoveTmpCinema removes them.
	 */
	void clearFavorites(){
		prepareDB();
		String iQuery = "DELETE FROM favorites";
		dbLite.execSQL(iQuery);
	}
	
	/**
	 * The table has only cinemaID, so column 0 of SELECT * is the ID. Example: favorites 3 and 8
	 * give "3,8".
	 */
	String getFavoritesAsString(){
		prepareDB();
		Cursor cursor = dbLite.rawQuery("SELECT * FROM favorites",  null);
		String returns = "";

		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			if(returns != "") returns += ",";
			returns += cursor.getString(0);
			cursor.moveToNext();
		}
		cursor.close();
		
		return returns;
	}
	
	/**
	 * The number of favorite cinemas, or 0 on error, because the exception is logged and the
	 * initial value is returned.
	 */
	public int getFavoritesCount() {
		int count = 0;
		
		try {
			prepareDB();
			Cursor cr = dbLite.rawQuery("SELECT * FROM favorites",  null);

			if(cr != null){
				count = cr.getCount();
				cr.close();
			}
		} catch (Exception exception) {
			Log.e("log_tag", "DatabaseHelper getFavoritesCount: " + exception.toString());
		}
		return count;
	}
	
	//city favorites adds/remove
	boolean addCityFavorite(int cityID){
		//ako ne postoji, insert favorite
		boolean addFav = false;

		// Same check-then-insert as the cinema favorites, using the shared connection. It returns
		// true only when a new row was written.
		prepareDB();
		if(!isCityInFavorite(dbLite, cityID)){
			ContentValues values = new ContentValues();
			values.put("cityID", cityID);
			dbLite.insert("favoriteCities", null, values);
			addFav = true;
    	}

		return addFav;
	}
	
	/**
	 * Falls back to a readable database for a null argument. Any positive count means the city is
	 * a favorite.
	 */
	boolean isCityInFavorite(SQLiteDatabase dbInstance, int cityID){
		if(dbInstance == null){
			dbInstance = getReadableDatabase();
		}
		Cursor cursor = dbInstance.rawQuery("SELECT * FROM favoriteCities WHERE cityID="+cityID,  null);
		int nCount = 0;
		if(cursor != null){
			nCount = cursor.getCount();
			cursor.close();
		}
		
		if(nCount > 0 ){
			return true;
		}
		return false;
	}
	
	/**
	 * Deletes the favorite city row. It does not touch the cities table.
	 */
	void removeCityFavorite(int cityID){
		prepareDB();
		String iQuery = "DELETE FROM favoriteCities WHERE cityID="+cityID;
		dbLite.execSQL(iQuery);
	}
	
	/**
	 * Removes every favorite city in one statement.
	 */
	void clearCityFavorites(){
		prepareDB();
		String iQuery = "DELETE FROM favoriteCities";
		dbLite.execSQL(iQuery);
	}
	
	/**
	 * Column 0 is cityID, the only column of favoriteCities. Example: cities 101 and 205 give
	 * "101,205".
	 */
	String getCityFavoritesAsString(){
		prepareDB();
		Cursor cursor = dbLite.rawQuery("SELECT * FROM favoriteCities",  null);
		String returns = "";

		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			if(returns != "") returns += ",";
			returns += cursor.getString(0);
			cursor.moveToNext();
		}
		cursor.close();
		
		return returns;
	}
	
	/**
	 * The count of favorite cities, or 0 when the query fails.
	 */
	public int getCityFavoritesCount() {
		int count = 0;
		
		try {
			prepareDB();
			Cursor cr = dbLite.rawQuery("SELECT * FROM favoriteCities",  null);

			if(cr != null){
				count = cr.getCount();
				cr.close();
			}
		} catch (Exception exception) {
			Log.e("log_tag", "DatabaseHelper getCityFavoritesCount: " + exception.toString());
		}
		return count;
	}
	
	/**
	 * Deletes the cities of every language inside a transaction. It is committed only when the
	 * delete succeeds.
	 */
	void clearAllCities(){
		try {
			prepareDB();
			dbLite.beginTransaction();
			String iQuery = "DELETE FROM cities";
			dbLite.execSQL(iQuery);
			dbLite.setTransactionSuccessful();
			dbLite.endTransaction();
		} catch (Exception exception) {
			Log.e("log_tag", "DatabaseHelper clearCities: " + exception.toString());
		}
	}
	
	/**
	 * Deletes only one language's cities. addCities calls it before parsing, so that language has
	 * no cities until saveCities writes the parsed list.
	 */
	void clearCities(int nLangID){
		try {
			prepareDB();
			String iQuery = "DELETE FROM cities WHERE langID="+nLangID;
			dbLite.execSQL(iQuery);
		} catch (Exception exception) {
			Log.e("log_tag", "DatabaseHelper clearCities: " + exception.toString());
		}
	}
	
	/**
	 * A langID of 0 or less returns 0 without touching the database.
	 */
	public int getCitiesCount(int nLangID) {
		int count = 0;
		
		try {
			if(nLangID > 0){
				prepareDB();
				Cursor cr = dbLite.rawQuery("SELECT cityID FROM cities WHERE langID="+nLangID,  null);

				if(cr != null){
					count = cr.getCount();
					cr.close();
				}
			}
		} catch (Exception exception) {
			Log.e("log_tag", "DatabaseHelper getCitiesCount: " + exception.toString());
		}
		return count;
	}
	
	/**
	 * With langID of 0 or less, the list comes back empty without a query. A regionID above 0
	 * narrows the filter. Example: langID 5 with regionID 14 queries "WHERE langID=5 AND
	 * regionID=14", while regionID 0 returns every city of language 5.
	 */
	ArrayList<City> getCities(int langID, int regionID){
		ArrayList<City> returns = new ArrayList<City>();
		
		try {
			if(langID > 0){
				String sQuery = "WHERE langID="+langID;

				if(regionID > 0){
					sQuery = "WHERE langID="+langID+" AND regionID="+regionID;
				}

				prepareDB();
				Cursor cr = dbLite.rawQuery("SELECT cityID, cityName FROM cities "+sQuery,  null);

				cr.moveToFirst();

				while (!cr.isAfterLast()) {
					returns.add(new City(cr.getInt(cr.getColumnIndex("cityID")), cr.getString(cr.getColumnIndex("cityName"))));
					cr.moveToNext();
				}
			}
		} catch (Exception exception) {
			Log.e("log_tag", "DatabaseHelper getCities: " + exception.toString());
		}
		return returns;
	}
	
	/**
	 * Returns the first matching city name, or an empty string when the cityID is not stored.
	 */
	String getCityName(int cityID){
		prepareDB();
		Cursor cr = dbLite.rawQuery("SELECT cityName FROM cities WHERE cityID="+cityID,  null);
		String sCityName = "";
		
		if(cr != null){
			cr.moveToFirst();
			if (!cr.isAfterLast()) {
				sCityName = cr.getString(0);
			}
			cr.close();
		}
		return sCityName;
	}
	
	/**
	 * Returns the region name, or an empty string when the regionID is not stored.
	 */
	String getRegionName(int regionID){
		prepareDB();
		Cursor cr = dbLite.rawQuery("SELECT regionName FROM region WHERE regionID="+regionID,  null);
		String sRegion = "";
		
		if(cr != null){
			cr.moveToFirst();
			if (!cr.isAfterLast()) {
				sRegion = cr.getString(0);
			}
			cr.close();
		}
		return sRegion;
	}
		
	/**
	 * Walks the favorite city IDs, skipping any of 0 or less, and looks each up in cities. A
	 * placeholder City(0,"-") goes in front of the first found city. If a favorite has no row in
	 * cities, reading its columns throws, the loop ends, and the list built so far is returned.
	 */
	ArrayList<City> getFavCities(){
		ArrayList<City> returns = new ArrayList<City>();
		City city;

		try {
			prepareDB();
			Cursor cr = dbLite.rawQuery("SELECT cityID FROM favoriteCities",  null);

			cr.moveToFirst();

			while (!cr.isAfterLast()) {
				int cityID = cr.getInt(cr.getColumnIndex("cityID"));
				// The label prefix comes from the regionID: below 13 gives "AT - ", 13 to 28 gives
				// "DE - ", and 29 or more gives "CH - ". Example: regionID 14 and name X give "DE
				// - X".
				if(cityID > 0){
					Cursor cityCR = dbLite.rawQuery("SELECT * FROM cities WHERE cityID="+cityID,  null);
					if(cityCR != null){
						cityCR.moveToFirst();
						
						//add empty to ui
						if(returns.size() == 0){
							// Because this runs only while the list is empty, the placeholder is
							// added once and always sits at index 0.
							returns.add(new City(0,"-"));
						}

						//add the city at end of the array
						city = new City(cityID, ((cityCR.getInt(cityCR.getColumnIndex("regionID")) < 13)?"AT - ":(cityCR.getInt(cityCR.getColumnIndex("regionID")) < 29)?"DE - ":"CH - ")+cityCR.getString(cityCR.getColumnIndex("cityName")));
						// The regionID is stored on the City as well as being used for the label
						// prefix, so callers can read it without parsing the label.
						city.regionID = cityCR.getInt(cityCR.getColumnIndex("regionID"));

						returns.add(city);

					}
					cityCR.close();
				}
				cr.moveToNext();
			}
		} catch (Exception exception) {
			Log.e("log_tag", "DatabaseHelper getFavCities: " + exception.toString());
		}
		return returns;
	}
	
	/**
	 * Type 1, 2 or 3 clears one cached movie list. Any other value, such as 0, clears all three.
	 */
	void clearTmpMovies(int filterType){
		try {
			prepareDB();
			switch (filterType) {
				case 1:
					dbLite.execSQL("DELETE FROM tmpMoviesCinema");
					break;
				case 2:
					dbLite.execSQL("DELETE FROM tmpMoviesMostViewed");
					break;
				case 3:
					dbLite.execSQL("DELETE FROM tmpMoviesPreview");
					break;

				default:
					dbLite.execSQL("DELETE FROM tmpMoviesCinema");
					dbLite.execSQL("DELETE FROM tmpMoviesMostViewed");
					dbLite.execSQL("DELETE FROM tmpMoviesPreview");
					break;
			}
		} catch (Exception exception) {
			Log.e("log_tag", "DatabaseHelper clearTmpMovies: " + exception.toString());
		}
	}
	
	/**
	 * A negative argument clears every cached cinema. 0 or 1 clears only rows with that isFavorite
	 * value. Example: 1 drops the cached favorites and keeps the cached search results.
	 */
	void clearTmpCinemas(int isFavorite){
		try {
			prepareDB();
			if(isFavorite < 0){
				dbLite.delete("tmpCinemas", null, null);
			}else{
				dbLite.delete("tmpCinemas", "isFavorite="+isFavorite, null);
			}
		} catch (Exception exception) {
			Log.e("log_tag", "DatabaseHelper clearTmpCinemas: " + exception.toString());
		}
	}
	
	/**
	 * Returns cinemaID values in table order. The list is empty when there are no favorites.
	 */
	ArrayList<Integer> getFavoritesAsArray(){
		ArrayList<Integer> returns = new ArrayList<Integer>();
		prepareDB();
		Cursor cursor = dbLite.rawQuery("SELECT cinemaID FROM favorites",  null);
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			returns.add(cursor.getInt(0));
			cursor.moveToNext();
		}
		cursor.close();
		
		return returns;
	}
	
	/**
	 * Returns every recorded videoID, used to mark videos the user has already viewed.
	 */
	ArrayList<Integer> getViewedVideosAsArray(){
		ArrayList<Integer> returns = new ArrayList<Integer>();
		prepareDB();
		Cursor cursor = dbLite.rawQuery("SELECT videoID FROM videoViews",  null);
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			returns.add(cursor.getInt(0));
			cursor.moveToNext();
		}
		cursor.close();
		
		return returns;
	}
	
	/**
	 * Inserts all cinemas in one transaction, which is much faster than committing each row.
	 * isOpenAir, openFrom and openTo are not set, so they stay NULL. Afterwards the caller's list
	 * is emptied, so the caller cannot reuse it.
	 */
	void AddTmpCinemas(ArrayList<Cinema> cinemas){
		if(cinemas != null && cinemas.size() > 0){
			prepareDB();
			dbLite.beginTransaction();

			for (Cinema newCinema : cinemas) {

				ContentValues values = new ContentValues();
				values.put("cinemaID", newCinema.cinemaID);
				values.put("cinemaName", newCinema.name);
				values.put("cinemaAdress", newCinema.address);
				values.put("cinemaCity", newCinema.city);
				values.put("sLat", newCinema.lat);
				values.put("sLon", newCinema.lon);
				values.put("isFavorite", newCinema.isfavorite);
				dbLite.insert("tmpCinemas", null, values);
			}
			dbLite.setTransactionSuccessful();
			dbLite.endTransaction();
			
			// Clearing happens only after a successful commit. A null or empty argument returns at
			// once without opening a transaction.
			cinemas.clear();
		}
	}
	
	/**
	 * Caches one cinema row. The open-air hours are stored only when isOpenAir is true; otherwise
	 * openFrom and openTo stay NULL and isOpenAir is 0.
	 */
	void AddTmpCinema(int cinemaID, String cinemaName, String cinemaAdress, String cinemaCity, String lat, String lon, boolean isFavorite, boolean isOpenAir, String openFrom, String openTo){
		try {
			prepareDB();
			ContentValues values = new ContentValues();
			values.put("cinemaID", cinemaID);
			values.put("cinemaName", cinemaName);
			values.put("cinemaAdress", cinemaAdress);
			values.put("cinemaCity", cinemaCity);
			values.put("sLat", lat);
			values.put("sLon", lon);

			int nIsOpenair = 0;
			if (isOpenAir){
				nIsOpenair = 1;
				values.put("openFrom", openFrom);
				values.put("openTo", openTo);
			}

			values.put("isOpenAir", nIsOpenair);
			values.put("isFavorite", isFavorite?1:0);
			dbLite.insert("tmpCinemas", null, values);

		}catch (Exception exception) {
			Log.e("log_tag", "AddTmpCinema: "+exception.toString());
		}
	}
	
	/**
	 * Removes only the favorite-flagged cached copy. A non-favorite cached row for the same
	 * cinemaID remains.
	 */
	void RemoveTmpCinema(int cinemaID){
		prepareDB();		
		String iQuery = "DELETE FROM tmpCinemas WHERE cinemaID="+cinemaID+" AND isFavorite=1";
		dbLite.execSQL(iQuery);
	}
	
	/**
	 * isFav must be 0 or 1 to match the stored flag. Example: isInTmpCinema(5, 1) is true only
	 * when cinema 5 is cached as a favorite.
	 */
	boolean isInTmpCinema(int cinemaID, int isFav){
		int nCount = 0;
		prepareDB();		
		String sQuery = "SELECT * FROM tmpCinemas WHERE isFavorite="+isFav+" AND cinemaID="+cinemaID;
		Cursor cursor = dbLite.rawQuery(sQuery,  null);
		if(cursor != null){
			nCount = cursor.getCount();
			cursor.close();
		}
		
		if(nCount > 0 ){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * The three count methods below give the sizes of the recents tables that the add-latest
	 * methods compare against ActivityIntro.latestLimit.
	 */
	public int getLatestCinemasCount(){
		int returns = 0;
		prepareDB();
		Cursor cursor = dbLite.rawQuery("SELECT cinemaID FROM lastCinemas",  null);

		if(cursor != null) {
			returns = cursor.getCount();
			cursor.close();
		}
		return returns;
	}

	public int getLatestVideosCount(){
		int returns = 0;
		prepareDB();
		Cursor cursor = dbLite.rawQuery("SELECT videoCode FROM lastVideos",  null);

		if(cursor != null) {
			returns = cursor.getCount();
			cursor.close();
		}
		return returns;
	}

	public int getLatestMoviesCount(){
		int returns = 0;
		prepareDB();
		Cursor cursor = dbLite.rawQuery("SELECT movieID FROM lastMovies",  null);

		if(cursor != null) {
			returns = cursor.getCount();
			cursor.close();
		}
		return returns;
	}

	/**
	 * Returns the recently opened cinemas, newest first. A revisited cinema is deleted and
	 * reinserted by addLatestCinema, so it gets the highest rowid and appears at the top.
	 */
	ArrayList<Cinema> getLatestCinemas(){
		ArrayList<Cinema> returns = new ArrayList<Cinema>();
		Cinema cinema;

		try {
			prepareDB();
			// Sorting by rowid descending relies on rowid growing with each insert. lastCinemas
			// has no INTEGER PRIMARY KEY, so rowid is the implicit one.
			Cursor cr = dbLite.rawQuery("SELECT * FROM lastCinemas ORDER BY rowid DESC",  null);

			cr.moveToFirst();

			while (!cr.isAfterLast()) {
                cinema = new Cinema(cr.getInt(cr.getColumnIndex("cinemaID")), cr.getString(cr.getColumnIndex("cinemaName")), cr.getString(cr.getColumnIndex("city")), "", 0.0, false);
				cinema.isOpenAir = false;
				if(cr.getInt(cr.getColumnIndex("isOpenAir")) == 1){
					cinema.isOpenAir = true;
				}
				returns.add(cinema);
				cr.moveToNext();
			}

			cr.close();
		} catch (Exception exception) {
			Log.e("log_tag", "DatabaseHelper getLatestCinemas: " + exception.toString());
		}
		return returns;
	}

	/**
	 * Returns recent movies newest first, the same way as the cinemas. Only the ID and name are
	 * read; orgTitle and releaseYear are stored but not used here.
	 */
	ArrayList<Movie> getLatestMovies(){
		ArrayList<Movie> returns = new ArrayList<Movie>();
		Movie movie;

		try {
			prepareDB();
			Cursor cr = dbLite.rawQuery("SELECT * FROM lastMovies ORDER BY rowid DESC",  null);

			cr.moveToFirst();

			while (!cr.isAfterLast()) {
                movie = new Movie(cr.getInt(cr.getColumnIndex("movieID")), cr.getString(cr.getColumnIndex("movieName")),  "", "", null, false, false, false);
                returns.add(movie);                
				cr.moveToNext();
			}

			cr.close();
		} catch (Exception exception) {
			Log.e("log_tag", "DatabaseHelper getLatestMovies: " + exception.toString());
		}
		return returns;
	}

	
	/**
	 * Returns the rowid of the stored entry for cinemaID, or 0 when there is none. Rowids assigned
	 * by SQLite start at 1, so 0 safely means "absent". If more than one row matches, the first
	 * row's rowid is returned.
	 */
	int isCinemaInLatest(int cinemaID){
		int nReturn = 0;
		prepareDB();
		Cursor cursor = dbLite.rawQuery("SELECT rowid FROM lastCinemas WHERE cinemaID="+cinemaID,  null);

		if(cursor != null){
			nReturn = cursor.getCount();
			if(nReturn > 0){
				try {
					cursor.moveToFirst();
					nReturn = cursor.getInt(cursor.getColumnIndex("rowid"));

				}catch (Exception exception){
					Log.e("log_tag", "isCinemaInLatest: "+exception.toString());
				}
			}

		}
		cursor.close();
		return nReturn;
	}
	
	/**
	 * Matches with a bound LIKE argument. SQLite LIKE ignores ASCII case, and % or _ inside a code
	 * act as wildcards. It returns the first matching rowid, or 0 when nothing matches.
	 */
	int isVideoInLatest(String videoCode){
		int nReturn = 0;
		prepareDB();
		// String.valueOf turns a null code into the text "null" rather than passing null as the
		// argument.
		Cursor cursor = dbLite.rawQuery("SELECT rowid FROM lastVideos WHERE videoCode like ?",  new String[]{String.valueOf(videoCode)});

		if(cursor != null){
			nReturn = cursor.getCount();
			if(nReturn > 0){
				try {
					cursor.moveToFirst();
					nReturn = cursor.getInt(cursor.getColumnIndex("rowid"));

				}catch (Exception exception){
					Log.e("log_tag", "isVideoInLatest: "+exception.toString());
				}
			}

		}
		cursor.close();
		return nReturn;
	}
	
	int isMovieInLatest(int movieID){
		int nReturn = 0;
		prepareDB();
		Cursor cursor = dbLite.rawQuery("SELECT rowid FROM lastMovies WHERE movieID="+movieID,  null);

		if(cursor != null){
			nReturn = cursor.getCount();
			if(nReturn > 0){
				try {
					cursor.moveToFirst();
					nReturn = cursor.getInt(cursor.getColumnIndex("rowid"));

				}catch (Exception exception){
					Log.e("log_tag", "isMovieInLatest: "+exception.toString());
				}
			}
			cursor.close();
		}
		return nReturn;
	}
	
	/**
	 * Deletes by the rowid that isCinemaInLatest returned, not by cinemaID.
	 */
	void deleteLatestCinemaID(int rowID){
		prepareDB();
		dbLite.execSQL("DELETE FROM lastCinemas WHERE rowid="+rowID);
	}
	
	void deleteLatestVideoID(int videoID){
		prepareDB();
		dbLite.execSQL("DELETE FROM lastVideos WHERE rowid="+videoID);
	}
	

	void deleteLatestMovieID(int rowID){
		prepareDB();
		dbLite.execSQL("DELETE FROM lastMovies WHERE rowid="+rowID);
	}
	
	/**
	 * The subquery picks the smallest rowid, which is the oldest entry, so this trims the list
	 * from its old end.
	 */
	void deleteNextLatestCinema(){
		prepareDB();
		dbLite.execSQL("DELETE FROM lastCinemas WHERE rowid in(SELECT rowid FROM lastCinemas ORDER BY rowid LIMIT 1)");
	}
	
	void deleteNextLatestVideo(){
		prepareDB();
		dbLite.execSQL("DELETE FROM lastVideos WHERE rowid in(SELECT rowid FROM lastVideos ORDER BY rowid LIMIT 1)");
	}

	void deleteNextLatestMovie(){
		prepareDB();
		dbLite.execSQL("DELETE FROM lastMovies WHERE rowid in(SELECT rowid FROM lastMovies ORDER BY rowid LIMIT 1)");
	}
	
	/**
	 * Move-to-front update. An entry already present is deleted, and the reinsert gives it a new
	 * highest rowid. A new entry first drops the oldest row when the count is above
	 * ActivityIntro.latestLimit.
	 */
	void addLatestCinema(int cinemaID, String cinemaName, String city, boolean isOpenAir){
		int nInLatest = isCinemaInLatest(cinemaID);
		// Deleting the old row instead of updating it is what moves a revisited cinema to the top
		// of getLatestCinemas.
		if (nInLatest > 0){
			deleteLatestCinemaID(nInLatest);
		}else{
			// Trimming happens only when the count exceeds the limit, and before the insert.
			// Example with limit L: at L rows nothing is dropped and the insert makes L+1. At L+1
			// one row is dropped and the insert restores L+1, so the list settles at L+1 entries.
			if (getLatestCinemasCount() > ActivityIntro.latestLimit) { deleteNextLatestCinema(); }
		}

		try {
			prepareDB();

			ContentValues values = new ContentValues();
			values.put("cinemaID", cinemaID);
			values.put("cinemaName", cinemaName);
			values.put("city", city);

			// When false, isOpenAir is omitted. Tables built by onCreate then use their DEFAULT 0,
			// while tables created in onUpgrade have no default and store NULL; getLatestCinemas
			// reads either as not open-air.
			if(isOpenAir) {
				values.put("isOpenAir", 1);
			}
			dbLite.insert("lastCinemas", null, values);

		}catch (Exception exception){
			Log.e("log_tag", "addLatestCinema: "+exception.toString());
		}
	}

	/**
	 * Same move-to-front and trimming rules as addLatestCinema, with the video matched by code
	 * through isVideoInLatest.
	 */
	void addLatestVideo(String videoName, String videoCode){
		int nInLatest = isVideoInLatest(videoCode);
		if (nInLatest > 0){
			deleteLatestVideoID(nInLatest);
		}else{
			if (getLatestVideosCount() > ActivityIntro.latestLimit) { deleteNextLatestVideo(); }
		}

		try {
			prepareDB();

			ContentValues values = new ContentValues();
			values.put("videoName", videoName);
			values.put("videoCode", videoCode);
            dbLite.insert("lastVideos", null, values);

        }catch (Exception exception){
			Log.e("log_tag", "addLatestVideos: "+exception.toString());
		}
	}

	/**
	 * Same move-to-front rule for movies. An existing entry is replaced, so the latest name,
	 * orgTitle and releaseYear overwrite the old ones.
	 */
	void addLatestMovie(int movieID, String movieName, String orgTitle, int releaseYear){
		int nInLatest = isMovieInLatest(movieID);
		if (nInLatest > 0){
			deleteLatestMovieID(nInLatest);
		}else{
			if (getLatestMoviesCount() > ActivityIntro.latestLimit) { deleteNextLatestMovie(); }
		}

		try {
			prepareDB();

			ContentValues values = new ContentValues();
			values.put("movieID", movieID);
			values.put("movieName", movieName);
			values.put("orgTitle", orgTitle);
			values.put("releaseYear", releaseYear);
			dbLite.insert("lastMovies", null, values);

		}catch (Exception exception){
			Log.e("log_tag", "addLatestMovie: "+exception.toString());
		}
	}
	
	/**
	 * A langID of 0 or less returns an empty list. Regions come sorted by name, and the Region's
	 * second name is left empty.
	 */
	ArrayList<Region> getLangRegions(int nLangID){
		ArrayList<Region> returns = new ArrayList<Region>();

		try {
			prepareDB();
			if(nLangID > 0 && dbLite != null){
				Cursor cr = dbLite.rawQuery("SELECT * FROM region WHERE langID="+nLangID+" ORDER BY regionName",  null);

				cr.moveToFirst();

				while (!cr.isAfterLast()) {
					returns.add(new Region(cr.getInt(cr.getColumnIndex("regionID")), nLangID, cr.getString(cr.getColumnIndex("regionName")),""));
					cr.moveToNext();
				}
				cr.close();
			}
		} catch (Exception exception) {
			Log.e("log_tag", "DatabaseHelper getLangRegions: " + exception.toString());
		}

		return returns;
	}
	
	/**
	 * Replaces the region table with a built-in list. IDs 4 to 12 belong to langID 4, 13 to 28 to
	 * langID 5, and 29 to 54 to langID 6. saveCities and getFavCities rely on these same ranges.
	 */
	void addRegions(SQLiteDatabase db){
		ArrayList<Region> regions = new ArrayList<Region>();

		regions.add(new Region(4, 4, "Wien", ""));
		regions.add(new Region(5, 4, "Niederösterreich", ""));
		regions.add(new Region(6, 4, "Oberösterreich", ""));
		regions.add(new Region(7, 4, "Salzburg", ""));
		regions.add(new Region(8, 4, "Tirol", ""));
		regions.add(new Region(9, 4, "Vorarlberg", ""));
		regions.add(new Region(10, 4, "Burgenland", ""));
		regions.add(new Region(11, 4, "Steiermark", ""));
		regions.add(new Region(12, 4, "Kärnten", ""));

		regions.add(new Region(13, 5, "Baden-Württemberg", ""));
		regions.add(new Region(14, 5, "Bayern", ""));
		regions.add(new Region(15, 5, "Berlin", ""));
		regions.add(new Region(16, 5, "Brandenburg", ""));
		regions.add(new Region(17, 5, "Bremen", ""));
		regions.add(new Region(18, 5, "Hamburg", ""));
		regions.add(new Region(19, 5, "Hessen", ""));
		regions.add(new Region(20, 5, "Mecklenburg-Vorpommern", ""));
		regions.add(new Region(21, 5, "Niedersachsen", ""));
		regions.add(new Region(22, 5, "Nordrhein-Westfalen", ""));
		regions.add(new Region(23, 5, "Rheinland-Pfalz", ""));
		regions.add(new Region(24, 5, "Saarland", ""));
		regions.add(new Region(25, 5, "Sachsen", ""));
		regions.add(new Region(26, 5, "Sachsen-Anhalt", ""));
		regions.add(new Region(27, 5, "Schleswig-Holstein", ""));
		regions.add(new Region(28, 5, "Thüringen", ""));

		// The Swiss IDs skip 30 and 33, so a city with either regionID is still given langID 6 by
		// saveCities even though no region row exists for it.
		regions.add(new Region(29, 6, "Aargau", ""));
		regions.add(new Region(31, 6, "Appenzell Ausserrhoden", ""));
		regions.add(new Region(32, 6, "Basel", ""));
		regions.add(new Region(34, 6, "Bern", ""));
		regions.add(new Region(35, 6, "Freiburg", ""));
		regions.add(new Region(36, 6, "Geneva", ""));
		regions.add(new Region(37, 6, "Glarus", ""));
		regions.add(new Region(38, 6, "Graubnden", ""));
		regions.add(new Region(39, 6, "Jura", ""));
		regions.add(new Region(40, 6, "Lucerne", ""));
		regions.add(new Region(41, 6, "Neuenburg", ""));
		regions.add(new Region(42, 6, "Nidwalden", ""));
		regions.add(new Region(43, 6, "Obwalden", ""));
		regions.add(new Region(44, 6, "Schaffhausen", ""));
		regions.add(new Region(45, 6, "Schwyz", ""));
		regions.add(new Region(46, 6, "Solothurn", ""));
		regions.add(new Region(47, 6, "St. Gallen", ""));
		regions.add(new Region(48, 6, "Thurgau", ""));
		regions.add(new Region(49, 6, "Tessin", ""));
		regions.add(new Region(50, 6, "Uri", ""));
		regions.add(new Region(51, 6, "Wallis", ""));
		regions.add(new Region(52, 6, "Waadt", ""));
		regions.add(new Region(53, 6, "Zug", ""));
		regions.add(new Region(54, 6, "Zürich", ""));
		
		// The delete runs before the transaction and the inserts inside it. Calling this twice
		// therefore never duplicates rows, and all inserts commit together.
		db.execSQL("DELETE FROM region");
		db.beginTransaction();

		for (Region region : regions) {
			ContentValues values = new ContentValues();
			values.put("regionID", region.regionID);
			values.put("regionName", region.name);
			values.put("langID", region.languageID);

			db.insert("region", null, values);
		}

		db.setTransactionSuccessful();
		db.endTransaction();

		regions.clear();
	}
	
	/**
	 * Region is used here as a plain id and name pair; languageID and name2 are unused. The
	 * combined labels take the localized connector words at seeding time, so they stay in the
	 * language active when the table was seeded.
	 */
	void addScheduleTypes(SQLiteDatabase db){
		ArrayList<Region> types = new ArrayList<Region>();
		types.add(new Region(5, 0, "2D", ""));
		types.add(new Region(1, 0, "3D", ""));
		types.add(new Region(2, 0, "OmU", ""));
		types.add(new Region(3, 0, "OV", ""));
		// Example: with R.string.or resolving to "or", type 7 is stored as "OmU or OV".
		types.add(new Region(7, 0, "OmU "+context.getString(R.string.or)+" OV", ""));
		types.add(new Region(6, 0, "2D "+context.getString(R.string.and)+" OV", ""));
		types.add(new Region(4, 0, "3D "+context.getString(R.string.and)+" OV", ""));
		
		db.execSQL("DELETE FROM scheduleTypes");
		db.beginTransaction();

		for (Region stype : types) {
			ContentValues values = new ContentValues();
			values.put("typeID", stype.regionID);
			values.put("typeName", stype.name);

			db.insert("scheduleTypes", null, values);
		}

		db.setTransactionSuccessful();
		db.endTransaction();

		types.clear();
	}
	
	/**
	 * Region carries the VOD id, display name and image key (in name2). Every call deletes all
	 * rows and reinserts these three with isActive 1, which undoes any user deactivation.
	 */
	void addVod(SQLiteDatabase db){
		ArrayList<Region> vodTypes = new ArrayList<Region>();
		vodTypes.add(new Region(1, 0, "Netflix", "netflix"));
		vodTypes.add(new Region(2, 0, "Prime Video", "prime"));
		vodTypes.add(new Region(3, 0, "Disney", "disney"));

		db.execSQL("DELETE FROM vodTypes");
		db.beginTransaction();

		for (Region vod : vodTypes) {
			ContentValues values = new ContentValues();
			values.put("vodID", vod.regionID);
			values.put("vodName", vod.name);
			values.put("vodImage", vod.name2);
			values.put("isActive", 1);

			db.insert("vodTypes", null, values);
		}

		db.setTransactionSuccessful();
		db.endTransaction();

		vodTypes.clear();
	}
	
	/**
	 * Region's languageID carries the orderID. Example: the first entry stores genreID 2 with
	 * orderID 1, so orderID follows this list's alphabetical order, not the genre IDs.
	 */
	void addGenres(SQLiteDatabase db){
		ArrayList<Region> genres = new ArrayList<Region>();

		genres.add(new Region(2, 1, "Abenteuer", "Adventure"));
		genres.add(new Region(1, 2, "Action", "Action"));
		genres.add(new Region(3, 3, "Animation", "Animation"));
		genres.add(new Region(4, 4, "Biografie", "Biography"));
		genres.add(new Region(7, 5, "Doku", "Documentary"));
		genres.add(new Region(8, 6, "Drama", "Drama"));
		genres.add(new Region(9, 7, "Familien", "Family"));
		genres.add(new Region(10, 8, "Fantasy", "Fantasy"));
		genres.add(new Region(11, 9, "Film noir", "Film noir"));
		genres.add(new Region(12, 10, "Historien", "History"));
		genres.add(new Region(13, 11, "Horror", "Horror"));
		genres.add(new Region(14, 12, "Independ.", "Independ."));
		genres.add(new Region(23, 13, "Kriegsfilm", "War"));
		genres.add(new Region(5, 14, "Komödie", "Comedy"));
		genres.add(new Region(6, 15, "Krimi", "Crime"));
		genres.add(new Region(20, 16, "Kurzfilm", "Short"));
		genres.add(new Region(16, 17, "Musical", "Musical"));
		genres.add(new Region(15, 18, "Musik", "Music"));
		genres.add(new Region(17, 19, "Mystery", "Mystery"));
		genres.add(new Region(18, 20, "Romantik", "Romance"));
		genres.add(new Region(19, 21, "Sci-Fi", "Sci-Fi"));
		genres.add(new Region(21, 22, "Sportfilm", "Sport"));
		genres.add(new Region(22, 23, "Thriller", "Thriller"));
		genres.add(new Region(24, 24, "Western", "Western"));
		
		db.execSQL("DELETE FROM genres");
		db.beginTransaction();

		for (Region genre : genres) {
			ContentValues values = new ContentValues();
			values.put("genreID", genre.regionID);
			values.put("orderID", genre.languageID);
			values.put("genreName", genre.name);
			values.put("genreNameEn", genre.name2);

			db.insert("genres", null, values);
		}

		db.setTransactionSuccessful();
		db.endTransaction();

		genres.clear();
	}

	ArrayList<City> addCities(int langID){
		cities = new ArrayList<City>();

		if(langID > 0){
			try {
				//prvo mora da se briše default cities
				clearCities(langID);

				// Only langID 4, 5 and 6 choose a file. Any other positive value leaves the name
				// empty, so opening the asset throws and an empty list is returned, after
				// clearCities has already removed that language's rows.
				String sCityFile = "";
				switch (langID) {
					case 4: sCityFile = "cities_at.xml"; break;
					case 5: sCityFile = "cities_de.xml"; break;
					case 6: sCityFile = "cities_ch.xml"; break;
				}

				// A single mutable record is reused for every table element. It is final so the
				// anonymous listeners can capture it; its fields change freely.
				final City currentCity = new City(0, "");

				RootElement root = new RootElement(RSS);
				Element channel = root.getChild(ITEM);
				// Fires at the end of each table element and copies the record only if it has a
				// positive cityID, a positive regionID and a non-empty name. It then resets the
				// fields, so a record missing a field cannot inherit values from the one before.
				channel.setEndElementListener(new EndElementListener(){
					public void end() {
						// Example: a record with cityID 10 and name X but no regionID column keeps
						// regionID 0 and is skipped.
						if(currentCity.cityID > 0 && currentCity.regionID > 0 && currentCity.name.length()>0){
							City city = new City(currentCity.cityID, currentCity.name);
							city.regionID = currentCity.regionID;
							cities.add(city); 
							count++;				

						}
						currentCity.cityID = 0;
						currentCity.regionID = 0;
						currentCity.name = "";
					}
				});

				Element item = channel.getChild(TITLE);
				// Routes each column's text by the attribute value stored at its start. Attribute
				// values other than cityID, city and regionID are ignored.
				item.setEndTextElementListener(new EndTextElementListener(){
					public void end(String body) {
						if("cityID".equals(DatabaseHelper.currentAttr)){
							// Integer.valueOf throws on non-numeric text. That aborts the whole
							// parse into the catch below, leaving only the cities collected so
							// far.
							currentCity.cityID = Integer.valueOf(body);
						}else if("city".equals(DatabaseHelper.currentAttr)){
							currentCity.name = body;
						}else if("regionID".equals(DatabaseHelper.currentAttr)){
							currentCity.regionID = Integer.valueOf(body);
						}
					}
				});

				// Start events come before the column's text event, so currentAttr always holds
				// the current column's attribute. Only the first attribute is read, so the field
				// name must be the element's first attribute.
				item.setStartElementListener(new StartElementListener(){
					public void start(Attributes attributes) {
						DatabaseHelper.currentAttr = attributes.getValue(0);
					}

				});

				// Xml.parse drives the listeners synchronously, so cities is complete when this
				// line returns unless an exception stopped it.
				Xml.parse(this.context.getAssets().open(sCityFile), Xml.Encoding.UTF_8, root.getContentHandler());
			} catch (Exception exception) {
				Log.e("log_tag", "DatabaseHelper addCities: " + exception.toString());
			}
		}

		return cities;
	}
	
	/**
	 * Derives each city's langID from its regionID using the same ranges as addRegions. Example:
	 * regionID 20 gives langID 5. A regionID outside 4 to 54 gives 0, and the row is then
	 * invisible to langID-based queries.
	 */
	void saveCities(ArrayList<City> xmlCities){
		if(xmlCities != null && xmlCities.size() > 0){
			try {
				prepareDB();
				dbLite.beginTransaction();
				
				for (City xmlCity : xmlCities) {
					ContentValues values = new ContentValues();
					int nLangID = 0;

					if(xmlCity.regionID >= 4 && xmlCity.regionID <= 12){
						nLangID = 4;
					}else if(xmlCity.regionID >= 13 && xmlCity.regionID <= 28){
						nLangID = 5;
					}else if(xmlCity.regionID >= 29 && xmlCity.regionID <= 54){
						nLangID = 6;
					}

					values.put("cityID", xmlCity.cityID);
					values.put("cityName", xmlCity.name);
					values.put("regionID", xmlCity.regionID);
					values.put("langID", nLangID);
					dbLite.insert("cities", null, values);
				}

				dbLite.setTransactionSuccessful();
				dbLite.endTransaction();

				// The caller's list is cleared only after a successful commit. On an exception it
				// is left intact and the open transaction is not ended here.
				xmlCities.clear();
			}catch (Exception exception) {
				Log.e("log_tag", "DatabaseHelper saveCities: " + exception.toString());
			}
		}
	}
	
	/**
	 * Builds MyReward objects from the tmpRewards cache. Any failure returns the list built so
	 * far.
	 */
	ArrayList<MyReward> getRewards(){
		ArrayList<MyReward> returns = new ArrayList<MyReward>();
		try {
			prepareDB();
			Cursor cr = dbLite.rawQuery("SELECT * FROM tmpRewards",  null);

			cr.moveToFirst();

			while (!cr.isAfterLast()) {
				returns.add(new MyReward(cr.getInt(cr.getColumnIndex("rewardID")), cr.getString(cr.getColumnIndex("rewardName")), cr.getString(cr.getColumnIndex("desc"))));
				cr.moveToNext();
			}
			cr.close();
		} catch (Exception exception) {
			Log.e("log_tag", "DatabaseHelper getRewards: " + exception.toString());
		}

		return returns;
	}
	
	/**
	 * True when tmpRewards already holds this rewardID. AddReward uses it to avoid a second
	 * insert, since the table's primary key would reject a duplicate.
	 */
	boolean isRewardInTable(int rewardID){
		prepareDB();
		Cursor cursor = dbLite.rawQuery("SELECT * FROM tmpRewards WHERE rewardID="+rewardID,  null);
		int nCount = 0;
		
		if(cursor != null){
			nCount = cursor.getCount();
			cursor.close();
		}
		
		if(nCount > 0 ){
			return true;
		}
		
		return false;
	}
	
	/**
	 * Inserts only unseen reward IDs. It returns true for a new reward and false when the ID was
	 * already cached, in which case the name and description are not updated.
	 */
	boolean AddReward(int rewardID, String rewardName, String rewardDesc){
		//ako ne postoji, insert reward
    	if(!isRewardInTable(rewardID)){
			prepareDB();
			ContentValues values = new ContentValues();
			values.put("rewardID", rewardID);			
			values.put("rewardName", rewardName);
			values.put("desc", rewardDesc);
			dbLite.insert("tmpRewards", null, values);
			return true;
    	}
		return false;
	}
	
	void clearTmpRewards(){
		try {
			prepareDB();
			dbLite.delete("tmpRewards", null, null);
		}catch (Exception exception) {
			Log.e("log_tag", "DatabaseHelper clearTmpRewards: " + exception.toString());
		}
	}

	/**
	 * Reads one reward's categories in sortOrder and numbers the labels from 1 in that order.
	 * Example: categories sorted as A then B give "1. A" and "2. B".
	 */
	ArrayList<MyCategory> getCategories(int rewardID){
		ArrayList<MyCategory> returns = new ArrayList<MyCategory>();
		try {
			prepareDB();
			Cursor cr = dbLite.rawQuery("SELECT * FROM reward_categories WHERE rewardID="+rewardID+" ORDER BY sortOrder",  null);

			cr.moveToFirst();

			// The number comes from the position in the sorted result, not from the stored
			// sortOrder, so gaps in sortOrder do not show in the labels.
			int nIndex = 1;
			while (!cr.isAfterLast()) {
				returns.add(new MyCategory(cr.getInt(cr.getColumnIndex("catID")), String.valueOf(nIndex)+". "+cr.getString(cr.getColumnIndex("catName"))));
				cr.moveToNext();
				nIndex++;
			}
			cr.close();
		} catch (Exception exception) {
			Log.e("log_tag", "DatabaseHelper getCategories: " + exception.toString());
		}

		return returns;
	}
	
	/**
	 * The query runs on the connection passed in, not on dbLite. prepareDB only makes sure dbLite
	 * is open as well.
	 */
	boolean isCategoryInTable(SQLiteDatabase dbEntry, int rewardID, int categoryID){
		prepareDB();
		Cursor cursor = dbEntry.rawQuery("SELECT * FROM reward_categories WHERE rewardID="+rewardID + " AND catID="+categoryID,  null);
		int nCount = 0;
		
		if(cursor != null){
			nCount = cursor.getCount();
			cursor.close();
		}
		
		if(nCount > 0 ){
			return true;
		}
		
		return false;
	}
	
	/**
	 * Adds a category only when this reward and catID pair is new. rewardCatID is not set, so it
	 * stays NULL for every inserted row.
	 */
	boolean AddCategory(int rewardID, int catID, String catName, int sortOrder){
		prepareDB();
		if(!isCategoryInTable(dbLite, rewardID, catID)){
	    	ContentValues values = new ContentValues();
			values.put("rewardID", rewardID);
			values.put("catID", catID);
			values.put("catName", catName);
			values.put("sortOrder", sortOrder);
			dbLite.insert("reward_categories", null, values);
			return true;
    	}
    
    	return false;
	}
	
	/**
	 * Empties reward_categories for every reward at once.
	 */
	void clearCategories(){
		try {
			prepareDB();
			dbLite.delete("reward_categories", null, null);
		}catch (Exception exception) {
			Log.e("log_tag", "DatabaseHelper reward_categories: " + exception.toString());
		}
	}
	
	/**
	 * Returns null when the movie has no grade, or when building the Grade throws.
	 */
	Grade getMovieGrade(int movieID){
		Grade grade = null;
		prepareDB();
		Cursor cursor = dbLite.rawQuery("SELECT * FROM movie_grades WHERE movieID="+movieID,  null);

		if(cursor != null){
			if(cursor.getCount() > 0){
				try {
					cursor.moveToFirst();
					grade = new Grade(movieID, cursor.getFloat(cursor.getColumnIndex("grade")), cursor.getString(cursor.getColumnIndex("notes")), cursor.getString(cursor.getColumnIndex("entered")));
				}catch (Exception exception){
					Log.e("log_tag", "getMovieGrade: "+exception.toString());
				}
			}
			cursor.close();
		}
		
		return grade;
	}

	/**
	 * True when at least one grade is stored, whatever its stored flag.
	 */
	boolean hasGradedMovies(){
		int nCount = 0;
		prepareDB();
		Cursor cursor = dbLite.rawQuery("SELECT movieID FROM movie_grades",  null);
		if(cursor != null){
			nCount = cursor.getCount();
			cursor.close();
		}

		if(nCount > 0){
			return true;
		}

		return false;
	}

	/**
	 * Runs on the given connection. AddMovieGrade passes dbLite, so the existence check and the
	 * insert or update that follows use the same connection.
	 */
	boolean gradeExists(SQLiteDatabase dbEntry, int movieID){
		Cursor cursor = dbEntry.rawQuery("SELECT * FROM movie_grades WHERE movieID="+movieID,  null);
		int nCount = 0;
		
		if(cursor != null){
			nCount = cursor.getCount();
			cursor.close();
		}
		
		if(nCount > 0 ){
			return true;
		}
		
		return false;
	}

	/**
	 * Sets stored to 1 for one movie. It does not call prepareDB, so it depends on the connection
	 * that its caller getLastGrades has already prepared.
	 */
	void setGradeTransfered(int movieID){
		ContentValues values = new ContentValues();
		values.put("stored", 1);
		try{
			dbLite.update("movie_grades", values, "movieID="+movieID, null);
		}catch(Exception exception){
			Log.e("log_tag", "DatabaseHelper Update AddMovieGrade status: " + exception.toString());
		}
		values.clear();
	}

	/**
	 * Collects up to 50 grades with stored=0, newest first, as a JSON array string, and marks each
	 * one stored as it goes. A second call therefore returns only grades added or changed since.
	 * With nothing pending the result is "[]".
	 */
	String getLastGrades(){
		String sLastMovies = "";
		try {
			prepareDB();
			Cursor cr = dbLite.rawQuery("SELECT * FROM movie_grades WHERE stored=0 ORDER BY entered DESC LIMIT 50",  null);
			cr.moveToFirst();

			while (!cr.isAfterLast()) {
				if(sLastMovies.length() > 0){
					sLastMovies += ",";
				}
				// Each object holds string values for the grade, movieID and entry time. Example:
				// grade 7.5 for movie 42 gives {"g":"7.5","i":"42","d":"<entered>"} with the
				// stored entered text in place of <entered>.
				sLastMovies += "{\"g\":\""+cr.getFloat(cr.getColumnIndex("grade"))+"\",\"i\":\""+cr.getInt(cr.getColumnIndex("movieID"))+"\",\"d\":\""+cr.getString(cr.getColumnIndex("entered"))+"\"}";
				// Rows are marked as sent while they are read. If the caller fails to deliver the
				// string, those grades are not returned again unless AddMovieGrade resets their
				// flag.
				setGradeTransfered(cr.getInt(cr.getColumnIndex("movieID")));
				cr.moveToNext();
			}
			cr.close();
		} catch (Exception exception) {
			Log.e("log_tag", "getLastGrades: " + exception.toString());
		}
		// The brackets are added outside the try, so even after an exception the result is a
		// complete JSON array of the objects built so far.
		sLastMovies = "["+sLastMovies+"]";

		return sLastMovies;
	}

	/**
	 * Lists every graded movie in the chosen order. Sort 0 or 1 sorts by title, 2 or 3 by grade,
	 * and 4 or 5 by entry time, with odd codes descending. Any other code sorts by entry time
	 * descending.
	 */
	ArrayList<Movie> getMyGradedMovies(Integer sort, Context contextSend){
		ArrayList<Movie> returns = new ArrayList<Movie>();
		try {
			SimpleDateFormat dateFormatFrom = new SimpleDateFormat("yy-M-d h:m");
			DateFormat df = android.text.format.DateFormat.getDateFormat(contextSend);
			String sOrder = "";

			// switch on an Integer unboxes it, so a null sort throws NullPointerException; the
			// catch logs it and an empty list is returned.
			switch (sort) {
				case 0: sOrder = "title"; break;
				case 1: sOrder = "title DESC"; break;
				case 2: sOrder = "grade"; break;
				case 3: sOrder = "grade DESC"; break;
				case 4: sOrder = "entered"; break;
				case 5: sOrder = "entered DESC"; break;
				default: sOrder = "entered DESC"; break;
			}

			prepareDB();
			Cursor cr = dbLite.rawQuery("SELECT * FROM movie_grades ORDER BY "+sOrder,  null);

			cr.moveToFirst();

			while (!cr.isAfterLast()) {
				Movie movie =  new Movie(cr.getInt(cr.getColumnIndex("movieID")), cr.getString(cr.getColumnIndex("title")), "", "",  null, false, false, false);
				// langInfo holds the grade as text, so a float 7.5 becomes "7.5".
				movie.langInfo = cr.getFloat(cr.getColumnIndex("grade"))+"";
				// The stored entry time is parsed with the short pattern and shown in the device's
				// date format with a trailing space. If parsing throws, the loop stops and only
				// the movies built so far are returned.
				movie.langInfoSub = df.format(dateFormatFrom.parse(cr.getString(cr.getColumnIndex("entered"))))+" ";
				movie.publishYear = cr.getInt(cr.getColumnIndex("year"));
				movie.setViewed = isMovieWatched(cr.getInt(cr.getColumnIndex("movieID")));
				movie.hasImage = 1;
				movie.videoID = -999; //local movie

				returns.add(movie);
				cr.moveToNext();
			}
			cr.close();
		} catch (Exception exception) {
			Log.e("log_tag", "getMyGradedMovies: " + exception.toString());
		}

		return returns;
	}

	/**
	 * Records a grade with the current time. A new movie gets a full row including title and year,
	 * and the method returns true. An existing movie only has its grade, notes and time replaced,
	 * and it returns false.
	 */
	boolean AddMovieGrade(Movie movie, float grade, String notice){
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		
    	ContentValues values = new ContentValues();
		values.put("movieID", movie.movieID);			
		values.put("grade", grade);
		values.put("notes", notice);
		values.put("entered", df.format(date));

		// The new row or update always carries the time formatted as yyyy-MM-dd HH:mm:ss.
		// getLastGrades orders by this text, and getMyGradedMovies parses it back.
		prepareDB();
		//ako ne postoji, insert
    	if(!gradeExists(dbLite, movie.movieID)){
			try{
				values.put("year", movie.publishYear);
				values.put("title", movie.name);
				dbLite.insert("movie_grades", null, values);
			}catch(Exception exception){
				Log.e("log_tag", "DatabaseHelper new AddMovieGrade: " + exception.toString());
			}
			return true;
    	}else{
			try{
				values.put("stored", 0);
				dbLite.update("movie_grades", values, "movieID="+movie.movieID, null);
			}catch(Exception exception){
				Log.e("log_tag", "DatabaseHelper Update AddMovieGrade: " + exception.toString());
			}
			values.clear();
    	}
		
		return false;
	}

	/**
	 * Puts an "all genres" entry with id 0 first. A German default locale selects genreName for
	 * both sorting and display; any other locale uses genreNameEn.
	 */
	ArrayList<Genre> getAllGenres(){
		ArrayList<Genre> returns = new ArrayList<Genre>();
		returns.add(new Genre(0, context.getString(R.string.all_genres)));

		prepareDB();
		// Only the language code is compared, so de-AT and de-CH count as German too.
		String sOrderName = (Locale.getDefault().getLanguage().contentEquals("de"))?"genreName":"genreNameEn";

		Cursor cursor = dbLite.rawQuery("SELECT * FROM genres ORDER BY "+sOrderName,  null);
		cursor.moveToFirst();

		if(cursor != null){
			while (!cursor.isAfterLast()) {
				returns.add(new Genre(cursor.getInt(cursor.getColumnIndex("genreID")), cursor.getString(cursor.getColumnIndex(sOrderName))));
		
				cursor.moveToNext();
			}
			cursor.close();
		}

		return returns;
	}

	/**
	 * Same locale rule as getAllGenres, but returns only the label strings, with the "all" label
	 * at index 0, so a list position matches the same position in getAllGenres.
	 */
	List<String> getAllGenresAsStrings(){
		List<String> returns = new ArrayList<String>();
		String sOrderName = (Locale.getDefault().getLanguage().contentEquals("de"))?"genreName":"genreNameEn";
		returns.add(context.getString(R.string.all_genres));

		prepareDB();
		Cursor cursor = dbLite.rawQuery("SELECT * FROM genres ORDER BY "+sOrderName,  null);

		cursor.moveToFirst();

		if(cursor != null){
			while (!cursor.isAfterLast()) {
				returns.add(cursor.getString(cursor.getColumnIndex(sOrderName)));	
				cursor.moveToNext();
			}
			cursor.close();
		}

		return returns;
	}

	/**
	 * sGenres is placed inside IN(...) and compared with orderID, not genreID. Example: "1,2"
	 * selects the first two seeded genres, joined with ", " in name order. An empty string gives
	 * IN () and therefore an empty result.
	 */
	String getAllSelectedGenresAsStrings(String sGenres){
		String sOrderName = (Locale.getDefault().getLanguage().contentEquals("de"))?"genreName":"genreNameEn";

		prepareDB();
		// Because the text is spliced into the SQL, sGenres must already be a comma-separated list
		// of numbers; other text makes the query throw.
		Cursor cursor = dbLite.rawQuery("SELECT "+sOrderName+" FROM genres WHERE orderID in ("+sGenres+") ORDER BY "+sOrderName,  null);
		cursor.moveToFirst();
		String returns = "";

		if(cursor != null){
			while (!cursor.isAfterLast()) {
				if(returns.length()>0){
					returns += ", ";
				}
				returns += cursor.getString(cursor.getColumnIndex(sOrderName));
				cursor.moveToNext();
			}
			cursor.close();
		}

		return returns;
	}

	/**
	 * id 0 stands for all versions. Every stored type follows, with its label prefixed by the
	 * localized "only" word, in table order.
	 */
	ArrayList<Genre> getAllScheduleTypes(){
		ArrayList<Genre> returns = new ArrayList<Genre>();
		returns.add(new Genre(0, context.getString(R.string.all_movie_versions)));

		prepareDB();
		Cursor cursor = dbLite.rawQuery("SELECT * FROM scheduleTypes",  null);
		cursor.moveToFirst();

		if(cursor != null){
			while (!cursor.isAfterLast()) {
				returns.add(new Genre(cursor.getInt(cursor.getColumnIndex("typeID")), context.getString(R.string.only)+" "+cursor.getString(cursor.getColumnIndex("typeName"))));

				cursor.moveToNext();
			}
			cursor.close();
		}

		return returns;
	}

	/**
	 * Rating filter choices: 0 for all, then 2 through 9. No entry has id 1.
	 */
	ArrayList<Genre> getAllImdbFilter(){
		ArrayList<Genre> returns = new ArrayList<Genre>();
		returns.add(new Genre(0, context.getString(R.string.imdb_sort_all)));
		returns.add(new Genre(2, context.getString(R.string.imdb_sort_2)));
		returns.add(new Genre(3, context.getString(R.string.imdb_sort_3)));
		returns.add(new Genre(4, context.getString(R.string.imdb_sort_4)));
		returns.add(new Genre(5, context.getString(R.string.imdb_sort_5)));
		returns.add(new Genre(6, context.getString(R.string.imdb_sort_6)));
		returns.add(new Genre(7, context.getString(R.string.imdb_sort_7)));
		returns.add(new Genre(8, context.getString(R.string.imdb_sort_8)));
		returns.add(new Genre(9, context.getString(R.string.imdb_sort_9)));

		return returns;
	}

	/**
	 * Sort choices for the grades list. The ids run 1 to 5 and then 0 for the last label.
	 */
	ArrayList<Genre> getAllSortGrades(){
		ArrayList<Genre> returns = new ArrayList<Genre>();
		returns.add(new Genre(1, context.getString(R.string.sort_title_up)));
		returns.add(new Genre(2, context.getString(R.string.sort_title_down)));
		returns.add(new Genre(3, context.getString(R.string.sort_rate_up)));
		returns.add(new Genre(4, context.getString(R.string.sort_rate_down)));
		returns.add(new Genre(5, context.getString(R.string.sort_date_up)));
		returns.add(new Genre(0, context.getString(R.string.sort_date_down)));

		return returns;
	}

	/**
	 * Sort choices for movie lists, with ids 0 to 7 in label order.
	 */
	ArrayList<Genre> getAllSortTypes(){
		ArrayList<Genre> returns = new ArrayList<Genre>();
		returns.add(new Genre(0, context.getString(R.string.sort_title_up)));
		returns.add(new Genre(1, context.getString(R.string.sort_title_down)));
		returns.add(new Genre(2, context.getString(R.string.sort_year_up)));
		returns.add(new Genre(3, context.getString(R.string.sort_year_down)));
		returns.add(new Genre(4, context.getString(R.string.sort_imdb_up)));
		returns.add(new Genre(5, context.getString(R.string.sort_imdb_down)));
		returns.add(new Genre(6, context.getString(R.string.sort_startdate_up)));
		returns.add(new Genre(7, context.getString(R.string.sort_startdate_down)));

		return returns;
	}

	/**
	 * Country filter choices. 0 is paired with the all-countries label and listed first; the other
	 * ids are returned exactly as written here.
	 */
	ArrayList<Genre> getFilterLanguages(){
		ArrayList<Genre> returns = new ArrayList<Genre>();
		returns.add(new Genre(0, context.getString(R.string.filter_country_all)));
		returns.add(new Genre(67, context.getString(R.string.filter_country_de)));
		returns.add(new Genre(-1, context.getString(R.string.filter_country_eu)));
		returns.add(new Genre(190, context.getString(R.string.filter_country_us)));
		returns.add(new Genre(189, context.getString(R.string.filter_country_eng)));
		returns.add(new Genre(173, context.getString(R.string.filter_country_ch)));
		returns.add(new Genre(12, context.getString(R.string.filter_country_at)));
		returns.add(new Genre(183, context.getString(R.string.filter_country_tr)));
		returns.add(new Genre(61, context.getString(R.string.filter_country_fr)));
		returns.add(new Genre(91, context.getString(R.string.filter_country_it)));
		returns.add(new Genre(167, context.getString(R.string.filter_country_sp)));

		return returns;
	}

	/**
	 * Movie type choices in display order 0, 2, 3, 4, 1, so the list position differs from the id
	 * for the last four entries.
	 */
	ArrayList<Genre> getFilterMovieTypes(){
		ArrayList<Genre> returns = new ArrayList<Genre>();
		returns.add(new Genre(0, context.getString(R.string.filter_movie_type_0)));
		returns.add(new Genre(2, context.getString(R.string.filter_movie_type_2)));
		returns.add(new Genre(3, context.getString(R.string.filter_movie_type_3)));
		returns.add(new Genre(4, context.getString(R.string.filter_movie_type_4)));
		returns.add(new Genre(1, context.getString(R.string.filter_movie_type_1)));

		return returns;
	}

	/**
	 * Cinema report choices with ids 0 to 2.
	 */
	ArrayList<Genre> getAllCinemasErrors(){
		ArrayList<Genre> returns = new ArrayList<Genre>();
		returns.add(new Genre(0, context.getString(R.string.error_cinema_1)));
		returns.add(new Genre(1, context.getString(R.string.error_cinema_2)));
		returns.add(new Genre(2, context.getString(R.string.error_cinema_3)));

		return returns;
	}
	
	/**
	 * The third movie report choice uses the cinema string error_cinema_3, so both report lists
	 * show the same last label.
	 */
	ArrayList<Genre> getAllMovieErrors(){
		ArrayList<Genre> returns = new ArrayList<Genre>();
		returns.add(new Genre(0, context.getString(R.string.error_movie_1)));
		returns.add(new Genre(1, context.getString(R.string.error_movie_2)));
		returns.add(new Genre(2, context.getString(R.string.error_cinema_3)));

		return returns;
	}

	/**
	 * Returns the stored reminder as a Movie built from movieID, the movie and cinema text, and
	 * niceDate. It returns null for an id of 0 or less, for an unknown id, or on error. It uses
	 * dbLite without prepareDB.
	 */
	Movie getReminderData(int reminderID){
		Movie movie = null;

		try {
			if(reminderID > 0){
				Cursor cursor = dbLite.rawQuery("SELECT * FROM reminders WHERE _id="+reminderID,  null);

				if(cursor != null && cursor.moveToFirst()){
					movie = new Movie(cursor.getInt(cursor.getColumnIndex("movieID")), cursor.getString(cursor.getColumnIndex("movie")), cursor.getString(cursor.getColumnIndex("cinema")), cursor.getString(cursor.getColumnIndex("niceDate")), null, false, false, false);
					cursor.close();
				}
			}
		} catch (Exception exception) {
			Log.e("log_tag", "DatabaseHelper getReminderData: " + exception.toString());
		}

		return movie;
	}

	/**
	 * Returns an open cursor already on its first row, ordered by remindDate as stored text. The
	 * caller owns the cursor and must close it. It returns null on error, and it also needs dbLite
	 * to be open.
	 */
	Cursor getActiveReminders(){
		Cursor cursor;

		try {
			cursor = dbLite.rawQuery("SELECT * FROM reminders ORDER BY remindDate",  null);
			if(cursor != null){
				cursor.moveToFirst();
				return cursor;
			}
		} catch (Exception exception) {
			Log.e("log_tag", "DatabaseHelper getActiveReminders: " + exception.toString());
		}


		return null;
	}

	/**
	 * Inserts one reminder and returns its new _id, or 0 when the insert path throws. The
	 * transaction is committed on both paths, so a failed attempt leaves nothing half-written but
	 * still commits.
	 */
	long addReminder(String uniqueID, String cinema, String movie, String playTime, String remindMe, String niceDate, int movieID, int cinemaID){
		long nRet = 0;

		dbLite.beginTransaction();

		ContentValues values = new ContentValues();
		try {
			values.put("uniqueID", uniqueID);
			values.put("cinema", cinema);
			values.put("movie", movie);
			values.put("remindDate", remindMe);
			values.put("playTime", playTime);
			values.put("niceDate", niceDate);
			values.put("movieID", movieID);
			values.put("cinemaID", cinemaID);
			dbLite.insert("reminders", null, values);

			// last_insert_rowid is per connection, and the query runs inside the same transaction
			// on dbLite, so it returns this insert's _id.
			Cursor cursor = dbLite.rawQuery("SELECT last_insert_rowid()", null);
			cursor.moveToFirst();
			nRet = cursor.getLong(0);

		} catch (Exception exception) {
			Log.e("log_tag", "DatabaseHelper addReminder: " + exception.toString());
		}
		values.clear();

		dbLite.setTransactionSuccessful();
		dbLite.endTransaction();

		return nRet;
	}

	/**
	 * True only when a row with this positive _id exists. A 0 or negative id returns false without
	 * a query.
	 */
	boolean isReminderActive(int reminderID){
		boolean nRet = false;

		try {
			if(reminderID > 0){
				Cursor cursor = dbLite.rawQuery("SELECT uniqueID FROM reminders WHERE _id="+reminderID,  null);

				if(cursor != null){
					nRet = cursor.moveToFirst();
					cursor.close();
				}
			}
		} catch (Exception exception) {
			Log.e("log_tag", "DatabaseHelper isReminderActive: " + exception.toString());
		}


		return nRet;
	}

	/**
	 * Returns the stored remindDate for the first reminder whose uniqueID matches, or an empty
	 * string. Ids of 10 characters or fewer are never looked up, and a null id throws inside the
	 * try, is logged, and gives "".
	 */
	String isReminderSet(String uniqueID){
		String sRet = "";

		try {
			if(uniqueID.length() > 10){
				Cursor cursor = dbLite.rawQuery("SELECT remindDate FROM reminders WHERE uniqueID LIKE ?",  new String[]{uniqueID});

				if(cursor != null && cursor.moveToFirst()){
					sRet = cursor.getString(cursor.getColumnIndex("remindDate"));
					cursor.close();
				}
			}
		} catch (Exception exception) {
			Log.e("log_tag", "DatabaseHelper isReminderActive: " + exception.toString());
		}

		return sRet;
	}

	/**
	 * Deletes every reminder. It uses dbLite without prepareDB, so the connection must already be
	 * open.
	 */
	void deleteAllReminders(){
		try {
			dbLite.execSQL("DELETE FROM reminders");
		} catch (Exception exception) {
			Log.e("log_tag", "DatabaseHelper deleteRemindes: " + exception.toString());
		}
	}

	/**
	 * The int overload deletes one reminder by _id when the id is positive. Zero and negative ids
	 * are ignored.
	 */
	void deleteReminder(int reminderID){
		try {
			if(reminderID > 0){
				dbLite.execSQL("DELETE FROM reminders WHERE _id="+reminderID);
			}
		} catch (Exception exception) {
			Log.e("log_tag", "DatabaseHelper deleteReminder: " + exception.toString());
		}
	}

	/**
	 * The long overload accepts the value that addReminder returns directly. Like the int version,
	 * it ignores 0, which is what addReminder returns on failure.
	 */
	void deleteReminder(long reminderID){
		try {
			if(reminderID > 0){
				dbLite.execSQL("DELETE FROM reminders WHERE _id="+reminderID);
			}
		} catch (Exception exception) {
			Log.e("log_tag", "DatabaseHelper deleteReminder: " + exception.toString());
		}
	}

	/**
	 * Deletes by uniqueID through a bound LIKE argument. Ids of one character or less are ignored,
	 * and a null id throws inside the try and is only logged.
	 */
	void deleteReminder(String uniqueID){
		try {
			if(uniqueID != "0" && uniqueID.length() > 1){
				dbLite.execSQL("DELETE FROM reminders WHERE uniqueID like ?", new Object[]{uniqueID});
			}
		} catch (Exception exception) {
			Log.e("log_tag", "DatabaseHelper deleteReminder: " + exception.toString());
		}
	}

	/**
	 * Exports one JSON object per settings row, with only the location fields. Filter columns such
	 * as genres and sorting are not included. It returns null when the query or cursor handling
	 * fails.
	 */
	JSONArray exportSettings(){
		try {
			JSONArray jsonArray = new JSONArray();
			prepareDB();
			Cursor cr = dbLite.rawQuery("SELECT * FROM mySettings",  null);
			if(cr != null) {
				cr.moveToFirst();
				if (cr != null) {
					while (!cr.isAfterLast()) {
						try {
							JSONObject tmpJson = new JSONObject();
							tmpJson.put("cityID", cr.getInt(cr.getColumnIndex("cityID")));
							tmpJson.put("regionID", cr.getInt(cr.getColumnIndex("regionID")));
							tmpJson.put("langID", cr.getInt(cr.getColumnIndex("langID")));
							tmpJson.put("distance", cr.getInt(cr.getColumnIndex("distance")));
							tmpJson.put("sRes1", cr.getString(cr.getColumnIndex("sRes1")));
							tmpJson.put("sRes2", cr.getString(cr.getColumnIndex("sRes2")));
							tmpJson.put("sLat", cr.getString(cr.getColumnIndex("sLat")));
							tmpJson.put("sLon", cr.getString(cr.getColumnIndex("sLon")));
							jsonArray.put(tmpJson);
							cr.moveToNext();
						}catch (Exception e) {
							Log.e("log_tag", "DatabaseHelper exportSettings: " + e.toString());
						}
					}
				}
			}
			cr.close();

			return jsonArray;
		} catch (Exception e) {
			Log.e("log_tag", "DatabaseHelper exportSettings: " + e.toString());
			return null;
		}
	}

	/**
	 * Exports every grade, including notes and entry time. The grade is read as a double, and the
	 * stored flag is left out, so importing this data cannot tell which grades were already sent.
	 */
	JSONArray exportGrades(){
		try {
			JSONArray jsonArray = new JSONArray();
			prepareDB();
			Cursor cr = dbLite.rawQuery("SELECT * FROM movie_grades",  null);
			if(cr != null) {
				cr.moveToFirst();
				if (cr != null) {
					while (!cr.isAfterLast()) {
						try {
							JSONObject tmpJson = new JSONObject();
							tmpJson.put("movieID", cr.getInt(cr.getColumnIndex("movieID")));
							tmpJson.put("year", cr.getInt(cr.getColumnIndex("year")));
							tmpJson.put("genre", cr.getInt(cr.getColumnIndex("genre")));
							tmpJson.put("grade", cr.getDouble(cr.getColumnIndex("grade")));
							tmpJson.put("title", cr.getString(cr.getColumnIndex("title")));
							tmpJson.put("notes", cr.getString(cr.getColumnIndex("notes")));
							tmpJson.put("entered", cr.getString(cr.getColumnIndex("entered")));
							jsonArray.put(tmpJson);
							cr.moveToNext();
						}catch (Exception e) {
							Log.e("log_tag", "DatabaseHelper exportGrades: " + e.toString());
						}
					}
				}
			}
			cr.close();

			return jsonArray;
		} catch (Exception e) {
			Log.e("log_tag", "DatabaseHelper exportGrades: " + e.toString());
			return null;
		}
	}

	/**
	 * True only when a row exists and its siteID is positive. Errors are logged and read as "not
	 * present".
	 */
	boolean testIfVideoSiteExists(int nID, SQLiteDatabase dbInstance){
		boolean nRet = false;

		try {
			Cursor cursor = dbInstance.rawQuery("SELECT siteID FROM reviewSites WHERE siteID="+nID,  null);

			if(cursor != null){
				if(cursor.moveToFirst() && cursor.getInt(0) > 0){
					nRet = true;
				}
				cursor.close();
			}
		}catch (Exception exception){
			Log.e("log_tag", "DatabaseHelper testIfVideoSiteExists: "+exception.toString());
		}

		return nRet;
	}

	/**
	 * Loads the whole asset into memory, sized by available(), and inserts only the station IDs
	 * not yet stored, each with isActive 1. Existing stations keep their user-set active state. It
	 * expects an object whose "stations" array holds stationID, name and image.
	 */
	void addStations(SQLiteDatabase dbInstance){
		String json = null;
		try {
			InputStream is = context.getAssets().open("tvstations.json");
			// For asset streams, available() gives the remaining length, so one read fills the
			// buffer with the whole file.
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			json = new String(buffer, "UTF-8");
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		// All inserts share one transaction. It is marked successful only when every entry has
		// been handled, and the finally block ends it on both paths, so a malformed entry rolls
		// back every station from this call.
		dbInstance.beginTransaction();
        try {
            JSONObject jsonThumbnailsObject = new JSONObject(json);
            try {
                JSONObject tmpObj;
                // One ContentValues object is reused; each new station overwrites the same four
                // keys, so no value carries over from the previous entry.
                ContentValues values = new ContentValues();
                JSONArray jArray = jsonThumbnailsObject.getJSONArray("stations");

                for (int i=0; i < jArray.length(); i++)
                {
                    tmpObj = jArray.getJSONObject(i);
                    // Checking against the same connection that holds the open transaction makes
                    // the check see rows inserted earlier in this loop.
                    boolean bExists = stationExists(dbInstance, tmpObj.getInt("stationID"));
                    if(!bExists){
						Log.i("log_tag", "newStation: " + tmpObj.getInt("stationID")+" name:"+tmpObj.getString("name"));
						values.put("stationID", tmpObj.getInt("stationID"));
						values.put("isActive", 1);
						values.put("stationName", tmpObj.getString("name"));
						values.put("stationImage", tmpObj.getString("image"));
						dbInstance.insert("stations", null, values);
					}
                }
				// Reached only after the loop finishes without throwing; without this call
				// endTransaction would roll every insert back.
				dbInstance.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
				dbInstance.endTransaction();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
	}

	
	/**
	 * Same pattern as addStations for review sites. It expects an object whose "sites" array holds
	 * rssVideoID, rssName and searchLang, and inserts only unseen IDs with isActive 1. officialUrl
	 * is never set.
	 */
	void addVideoSites(SQLiteDatabase dbInstance){
		String json = null;
		try {
			InputStream is = context.getAssets().open("video_sites.json");
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			json = new String(buffer, "UTF-8");
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		dbInstance.beginTransaction();
        try {
            JSONObject jsonThumbnailsObject = new JSONObject(json);
            try {
                JSONObject tmpObj;
                ContentValues values = new ContentValues();
                JSONArray jArray = jsonThumbnailsObject.getJSONArray("sites");

                for (int i=0; i < jArray.length(); i++)
                {
                    tmpObj = jArray.getJSONObject(i);
					Log.i("log_tag", "siteID: "+tmpObj.getInt("rssVideoID") +" name:"+tmpObj.getString("rssName"));
                    // The site's existence is checked on the connection that holds the open
                    // transaction, so a duplicate ID later in the same file is skipped too.
                    boolean bExists = testIfVideoSiteExists(tmpObj.getInt("rssVideoID"), dbInstance);
                    if(!bExists){
						values.put("siteID", tmpObj.getInt("rssVideoID"));
						values.put("siteName", tmpObj.getString("rssName"));
						values.put("langID", tmpObj.getInt("searchLang"));
						values.put("isActive", 1);
						dbInstance.insert("reviewSites", null, values);
					}
                }
				dbInstance.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
				dbInstance.endTransaction();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
	}

	/**
	 * Returns an open cursor on its first row, sorted by langID descending and then by name. The
	 * caller must close it. It uses dbLite without prepareDB.
	 */
	Cursor getVideoSites(){
		Cursor cursor;

		try {
			cursor = dbLite.rawQuery("SELECT * FROM reviewSites ORDER BY langID DESC, siteName",  null);
			if(cursor != null){
				cursor.moveToFirst();
				return cursor;
			}
		} catch (Exception exception) {
			Log.e("log_tag", "DatabaseHelper getVideoSites: " + exception.toString());
		}


		return null;
	}
	
	/**
	 * Stores the toggle as 1 or 0 for one siteID. It uses dbLite directly, so the connection must
	 * already be open.
	 */
	void setVideoSiteState(int siteID, boolean isActive){
		ContentValues values = new ContentValues();
	    
		if(isActive){
	    	values.put("isActive", 1);
	    }else{
	    	values.put("isActive", 0);
	    }
	    try{
	    	dbLite.update("reviewSites", values, "siteID="+siteID, null);
	    }catch(Exception exception){
	    	Log.e("log_tag", "DatabaseHelper Update setVideoSiteState status: " + exception.toString());
	    }
	    values.clear();
	}

	/**
	 * Joins active site IDs with ", ". Example: sites 3 and 7 active give "3, 7", and no active
	 * sites give "".
	 */
	String getActiveVideoSites(){
		prepareDB();
		Cursor cursor = dbLite.rawQuery("SELECT siteID FROM reviewSites WHERE isActive=1",  null);

		cursor.moveToFirst();
		String returns = "";

		if(cursor != null){
			while (!cursor.isAfterLast()) {
				if(returns.length()>0){
					returns += ", ";
				}
				returns += cursor.getString(cursor.getColumnIndex("siteID"));
				cursor.moveToNext();
			}
			cursor.close();
		}
		
		return returns;
	}

	/**
	 * Builds the same ", "-joined list of active siteID values as getActiveVideoSites; it does not
	 * read siteName.
	 */
	String getVideoSiteNames(){
		prepareDB();
		Cursor cursor = dbLite.rawQuery("SELECT siteID FROM reviewSites WHERE isActive=1",  null);

		cursor.moveToFirst();
		String returns = "";

		if(cursor != null){
			while (!cursor.isAfterLast()) {
				if(returns.length()>0){
					returns += ", ";
				}
				returns += cursor.getString(cursor.getColumnIndex("siteID"));
				cursor.moveToNext();
			}
			cursor.close();
		}

		return returns;
	}
	
	/**
	 * Returns id and name pairs for the active sites in table order.
	 */
	ArrayList<Genre> getAllActiveVideoSites(){
		ArrayList<Genre> returns = new ArrayList<Genre>();
		prepareDB();
		Cursor cursor = dbLite.rawQuery("SELECT siteID, siteName FROM reviewSites WHERE isActive=1",  null);
		cursor.moveToFirst();

		if(cursor != null){
			while (!cursor.isAfterLast()) {
				returns.add(new Genre(cursor.getInt(cursor.getColumnIndex("siteID")), cursor.getString(cursor.getColumnIndex("siteName"))));
				cursor.moveToNext();
			}
			cursor.close();
		}

		return returns;
	}

	/**
	 * Falls back to a readable database for a null argument. addStations passes its own connection
	 * so the check sees its uncommitted inserts.
	 */
	boolean stationExists(SQLiteDatabase dbInstance, int stationId){
		if(dbInstance == null){
			dbInstance = getReadableDatabase();
		}

		Cursor cursor = dbInstance.rawQuery("SELECT * FROM stations WHERE stationID="+stationId,  null);
		int nNum = 0;
		if(cursor != null){
			nNum = cursor.getCount();
			cursor.close();
		}
		return nNum > 0;
	}

	/**
	 * Returns the station's id, name and image, or null when the ID is not stored.
	 */
	Station getStation(int stationID){
		prepareDB();

		Cursor cursor = dbLite.rawQuery("SELECT stationID,  stationName, stationImage FROM stations WHERE stationID="+stationID,  null);
		if(cursor != null){
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				return new Station(cursor.getInt(0), cursor.getString(1), cursor.getString(2));
			}

			cursor.close();
		}
		return null;
	}

	/**
	 * Returns an open cursor on its first row, sorted by station name. The caller must close it,
	 * and it is null on error.
	 */
	Cursor getStations(){
		try {
			prepareDB();
			Cursor cursor = dbLite.rawQuery("SELECT * FROM stations ORDER BY stationName",  null);
			if(cursor != null){
				cursor.moveToFirst();
				return cursor;
			}

		} catch (Exception exception) {
			Log.e("log_tag", "DatabaseHelper stations: " + exception.toString());
		}

		return null;
	}

	/**
	 * ContentValues stores the boolean as 1 or 0, which matches the isActive=1 filter in
	 * getMyStations. It uses dbLite directly.
	 */
	void setStationState(int stationID, boolean isActive){
		ContentValues values = new ContentValues();
		values.put("isActive", isActive);
		try{
			dbLite.update("stations", values, "stationID="+stationID, null);
		}catch(Exception exception){
			Log.e("log_tag", "DatabaseHelper Update stations isActive: " + exception.toString());
		}
		values.clear();
	}

	/**
	 * Comma-joined IDs of active stations. Example: stations 5 and 9 active give "5,9".
	 */
	String getMyStations(){
		prepareDB();
		Cursor cursor = dbLite.rawQuery("SELECT stationID FROM stations where isActive=1",  null);
		String returns = "";

		if(cursor != null){
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				if(returns != "") returns += ",";
				returns += cursor.getString(0);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return returns;
	}

	/**
	 * Returns an open cursor over all VOD types, ordered by vodID and positioned on the first row.
	 * The caller must close it.
	 */
	Cursor getVodTypes(){
		Cursor cursor;

		try {
			prepareDB();
			cursor = dbLite.rawQuery("SELECT * FROM vodTypes ORDER BY vodID",  null);
			if(cursor != null){
				cursor.moveToFirst();
				return cursor;
			}
		} catch (Exception exception) {
			Log.e("log_tag", "DatabaseHelper getVodTypes: " + exception.toString());
		}


		return null;
	}

	/**
	 * Deactivation is allowed only while more than one type is active, so at least one type stays
	 * active. Example: with two active, switching one off succeeds; with one active, the request
	 * is ignored.
	 */
	void setVodState(int vodID, boolean isActive){

		// Activation always goes through. For deactivation, the count is read before the update,
		// so it still includes the row being switched off.
		if(isActive || (!isActive && getActiveVodCount() > 1)) {
			ContentValues values = new ContentValues();
			values.put("isActive", isActive);
			try {
				prepareDB();
				dbLite.update("vodTypes", values, "vodID=" + vodID, null);
			} catch (Exception exception) {
				Log.e("log_tag", "DatabaseHelper Update vodTypes isActive: " + exception.toString());
			}
			values.clear();
		}
	}

	/**
	 * Returns the active VOD ids. When none are active, it falls back to ids 1, 2 and 3, so
	 * callers get a non-empty list unless an exception happens before the fallback.
	 */
	ArrayList<Genre> getActiveVod(){
		ArrayList<Genre> activeVod = new ArrayList<Genre>();

		try {
			prepareDB();
			Cursor cursor = dbLite.rawQuery("SELECT vodID FROM vodTypes where isActive=1",  null);

			if(cursor != null){
				cursor.moveToFirst();

				while (!cursor.isAfterLast()) {
					activeVod.add(new Genre(cursor.getInt(0), ""));
					cursor.moveToNext();
				}
				cursor.close();
			}
			// The fallback lists the three ids that addVod seeds. It does not change the stored
			// isActive values.
			if(activeVod.size() == 0) {
				activeVod.add(new Genre(1, ""));
				activeVod.add(new Genre(2, ""));
				activeVod.add(new Genre(3, ""));
			}
		} catch (Exception exception) {
			Log.e("log_tag", "DatabaseHelper getActiveVod: " + exception.toString());
		}


		return activeVod;
	}

	/**
	 * Returns the number of active VOD types, or 0 on error. setVodState relies on this count.
	 */
	int getActiveVodCount(){
		try {
			prepareDB();
			Cursor cursor = dbLite.rawQuery("SELECT vodID FROM vodTypes where isActive=1",  null);

			if(cursor != null){
				return cursor.getCount();
			}
		} catch (Exception exception) {
			Log.e("log_tag", "DatabaseHelper getActiveVodCount: " + exception.toString());
		}

		return 0;
	}

	/**
	 * Returns an empty string when every type is active, meaning no VOD filter applies. Otherwise
	 * it returns the active names joined with ", ". Example: three types with two active give the
	 * two names joined with ", ".
	 */
	String getActiveVodFilter(){
		String returns = "";
		try{
			prepareDB();
			// The total number of types sets the "all active" threshold. If the active count
			// equals it, the name list is not built.
			int nMaxCount = dbLite.rawQuery("SELECT vodID FROM vodTypes",  null).getCount();
			Cursor cursor = dbLite.rawQuery("SELECT vodName FROM vodTypes where isActive=1",  null);

			// When the active count equals the total, the cursor is not walked and the result
			// stays "".
			if(cursor != null && cursor.getCount()<nMaxCount){
				cursor.moveToFirst();

				while (!cursor.isAfterLast()) {
					if(returns != "") returns += ", ";
					returns += cursor.getString(0);
					cursor.moveToNext();
				}
				cursor.close();
			}

		}catch (Exception e) {
			Log.e("log_tag", "DatabaseHelper getActiveVodFilter: "+e.toString());
		}
		return returns;
	}

}
