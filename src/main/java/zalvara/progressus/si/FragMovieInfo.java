/*
 * Shows the detail page for one movie inside a tabbed parent fragment. onCreateView either starts
 * LoadMovieDataTask or, when the parent already has more than one tab, renders straight away from
 * data held in static fields of ActivityMovie. The task fetches the movie data, the stored grade,
 * the schedule flag, the review flags and the TV guide in the background. prepareMovieData then
 * turns the first object of ActivityMovie.jsonMovieData into the header image, title, detail line,
 * trailer, TV, rating, release, cast, award and streaming rows, with getFSKInfo and
 * getLocalReleaseDate supplying parts of that text. After rendering, the task adds the remaining
 * tabs to the parent's tab host. State is shared through static fields of ActivityIntro and
 * ActivityMovie and through casts of the host to ActivityMovie and the parent to FragMovieTab, so
 * the fragment only works inside those two.
 */
package zalvara.progressus.si;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragMovieInfo extends Fragment {
	/**
	 * Id of the shown movie, taken from ActivityIntro.actMovie when the view is created; when it
	 * is below 1, the background task replaces it with the id held by App.
	 */
	private int				movieID;
	/**
	 * Localized title from the key "lt" plus the language id. The click handlers reuse it for the
	 * video history, calendar titles, shop and streaming searches, and grading.
	 */
	private String 			movieName;
	/**
	 * Production year from "pY". It stays 0 until data is rendered, and only positive values enter
	 * the detail line.
	 */
	private int				productionYear = 0;
	private View			rootView;
	private FragMovieTab	parentFrag;
	private LinearLayout	adContainer;
	/**
	 * Written by the background task and read by the tab-adding runnable posted in onPostExecute.
	 * It is true when a schedule is already known or when the server reports "hS" above 0.
	 */
	private boolean			bShowTabSchedule;
	/**
	 * The user's stored grade for this movie; null means no grade yet, which selects the
	 * empty-star text and the dialog's initial prompt. gradeMovie creates or updates it after
	 * saving.
	 */
	private Grade			savedGrade = null;
	/**
	 * Grade row views, kept as fields so the save handler in gradeMovie can update them after the
	 * dialog closes.
	 */
	private TextView 		btnGrade;
	private ImageView 		imgGrade, watched;
	/**
	 * Static, so it outlives a single fragment instance and is shared by all of them. It is
	 * refreshed from getActivity in onCreateView, and also in prepareMovieData and the background
	 * task when it is null.
	 */
	private static Activity mActivity;


	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// The activity must be captured first, because everything below, including the App lookup
		// and the task constructor, dereferences mActivity.
		mActivity = getActivity();
		movieID = ActivityIntro.actMovie.movieID;
		// Persists the chosen movie in the common preferences under "selectedMovie"; ids of 0 or
		// below are not written.
		if (movieID > 0) {
			App appState = ((App) mActivity.getApplicationContext());
			SharedPreferences settings = appState.getCookieCommon();
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("selectedMovie", movieID);
			editor.commit();
		}

		rootView = inflater.inflate(R.layout.frag_movie_info, container, false);
		// The parent must be a FragMovieTab, because its tab host decides below whether data still
		// has to be loaded.
		parentFrag = (FragMovieTab) getParentFragment();

		adContainer	= (LinearLayout) rootView.findViewById(R.id.banner);

		// A single tab means only this info tab exists, so the data has not been fetched yet; the
		// task loads it and then adds the other tabs. With more tabs, the static data is already
		// present and the view is only rebuilt from it.
		if (parentFrag.mTabHost.getTabWidget().getTabCount() == 1) {
			// Lade Daten
			new LoadMovieDataTask().execute((Object) null);
		}
		else
			prepareMovieData();

		// Resets the flag on the shared movie state once this view has been built.
		ActivityIntro.actMovie.clearData = false;

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {

		// Each time the page starts, the host activity's chrome is adjusted: the floating filter
		// is hidden, the right drawer is locked and the drop menu is shown. The search, location
		// and filter menu items are hidden, each null-checked because it may not exist yet.
		if (mActivity != null)
			((ActivityMovie)mActivity).showFloatFilter(false);
		ActivityIntro.actMovie.mActMovie.lockRightDrawer(true);
		ActivityIntro.actMovie.mActMovie.menuDrop.setVisibility(View.VISIBLE);

		if (ActivityIntro.actMovie.mActMovie.searchMenuItem != null) {
			ActivityIntro.actMovie.mActMovie.searchMenuItem.setVisible(false);
			// An expanded search view is also collapsed, not only hidden.
			if (ActivityIntro.actMovie.mActMovie.isSearchActive == true)
				ActivityIntro.actMovie.mActMovie.searchMenuItem.collapseActionView();
		}
		if (ActivityIntro.actMovie.mActMovie.locationItem != null)
			ActivityIntro.actMovie.mActMovie.locationItem.setVisible(false);

		if (ActivityIntro.actMovie.mActMovie.rightFilter != null)
			ActivityIntro.actMovie.mActMovie.rightFilter.setVisible(false);

		super.onStart();
	}


	/**
	 * Builds every part of the page from element 0 of ActivityMovie.jsonMovieData, with the movie
	 * fields under "mI" and the awards under "rew". A JSONException from any required key stops
	 * the rest of the rendering and is only logged, so views set up before that key stay as they
	 * are. Without data, without an activity, or when the fragment is not added, it shows a retry
	 * dialog instead.
	 */
	void prepareMovieData()
	{
		LinearLayout layMovieTop = (LinearLayout) rootView.findViewById(R.id.layoutMovieTop);
		LayoutInflater myInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		try {
			int LanguageID = ((App) mActivity.getApplicationContext()).getLanguageID();
			if (mActivity == null)
				mActivity = getActivity();

			// isAdded guards the getString and getResources calls below, which need an attached
			// fragment.
			if ((mActivity != null) && (ActivityMovie.jsonMovieData != null) && (isAdded()))
			{
				JSONObject json = ActivityMovie.jsonMovieData.getJSONObject(0);
				if (json != null)
				{
					ImageView img = (ImageView) rootView.findViewById(R.id.movieThumb);
					JSONObject jsonMI  		= json.getJSONObject("mI");
					JSONArray jsonRewards	= json.getJSONArray("rew");
					// Both trailer ids are required keys, so a missing "tl" or "tlOV" throws and
					// skips the rest of the page; an empty string only leaves the trailer row
					// hidden.
					final String youTubeID 		= json.getString("tl");
					final String youTubeOV		= json.getString("tlOV");

					// Obere Top-Leiste
					if (jsonMI.has("hSL"))
						if ((jsonMI.getString("hSL").length() > 0) && (!jsonMI.getString("hSL").matches("null")))
						{
							// bestimme Zufallsbild fuer Top-Leiste
							String sImages = "";
							String randomSwipe = "";
							// "hSL" is a comma-separated list of scene image names. One name is
							// picked at random for the header, and the whole list is handed to the
							// gallery on tap.
							String[] swipeImages = jsonMI.getString("hSL").split(",");
							if ((swipeImages != null) && (swipeImages.length > 0)) {
								sImages = jsonMI.getString("hSL");
								int val = swipeImages.length - 1;
								// This equals nextInt(length), so the index can reach every entry;
								// with three names it is 0, 1 or 2.
								int rnd = new Random().nextInt(val - 0 + 1) + 0;
								randomSwipe = "crop_" + swipeImages[rnd];

								// Landscape uses the "crop_m2_" variant of the same image instead
								// of "crop_".
								if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
									randomSwipe = "crop_m2_" + swipeImages[rnd];


								ImageView imgTop = (ImageView) rootView.findViewById(R.id.imgTop);
								imgTop.setVisibility(View.VISIBLE);
								imgTop.setTag(ActivityIntro.largeScenesPath + randomSwipe + ".jpg");
								final String sTmpNames = sImages;
								final App appState = ((App) mActivity.getApplicationContext());
								appState.getImgLoader().displayImage(ActivityIntro.largeScenesPath + randomSwipe + ".jpg", imgTop);
								imgTop.setOnClickListener(new OnClickListener() {
									public void onClick(final View newView) {
										Intent myIntent = new Intent(mActivity, ActivityMovieGallery.class);
										// REORDER_TO_FRONT brings an already running gallery
										// activity forward instead of starting another instance.
										myIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
										myIntent.putExtra("images", sTmpNames);
										startActivity(myIntent);
									}
								});
							}
						}

					String sTitle = "";
					// The original title "ot" is only kept when it differs from the localized one,
					// so the original-title row stays hidden for movies whose titles match.
					if (!jsonMI.getString("lt" + LanguageID).contentEquals(jsonMI.getString("ot")))
						sTitle = jsonMI.getString("ot");

					movieName = jsonMI.getString("lt" + LanguageID);
					// The title is rendered as HTML both in the host toolbar and in the title
					// view, and it is copied into ActivityIntro for other screens.
					ActivityIntro.actMovie.mActMovie.setTitle(Html.fromHtml(movieName));
					ActivityIntro.movieName = movieName;
					ActivityIntro.movieOrgName =  sTitle;
					productionYear = jsonMI.getInt("pY");

					// Zeige Filmlaenge
					String sLength = "";
					// The length key "d" is optional; a value of 0 or less yields no length part.
					if ((jsonMI.has("d")) && (jsonMI.getInt("d") > 0)) {
						sLength = jsonMI.getInt("d") + " ";
						if (isAdded())
							sLength += mActivity.getString(R.string.movie_length2);
					}

					// Wenn Deutsch, dann schaue, ob deutsches Genre vorhanden
					String sKey = "gen";
					String sGenre = "";
					// A German device locale reads "gen"; every other locale reads "genE". A JSON
					// null leaves the genre empty.
					Locale locale = Locale.getDefault();
					if (!locale.getLanguage().toLowerCase().contentEquals("de"))
						sKey = "genE";
					if ((jsonMI.has(sKey)) && (jsonMI.get(sKey) != JSONObject.NULL))
						sGenre = jsonMI.getString(sKey);

					String sFSK = getFSKInfo(LanguageID, jsonMI);

					// Zeige Produktionsjahr und -laenge
					String sDetail = "";
					// The detail line joins year, length, genre and age rating with " | ", placing
					// a separator only after an earlier part. For 2019, length 120, genre Drama
					// and rating text R, it reads "2019 | 120 <unit> | Drama | R", with the unit
					// taken from movie_length2.
					if (productionYear > 0)
						sDetail = Integer.toString(productionYear);
					if (sLength != "") {
						if (sDetail != "")
							sDetail += " | ";
						sDetail += sLength;
					}
					if (sGenre != "") {
						if (sDetail != "")
							sDetail += " | ";
						sDetail += sGenre;
					}
					if (sFSK != "") {
						if (sDetail != "")
							sDetail += " | ";
						sDetail += sFSK;
					}
					TextView txtTitle = (TextView) rootView.findViewById(R.id.txtTitle);
					txtTitle.setText(Html.fromHtml(movieName));
					TextView txtInfo = (TextView) rootView.findViewById(R.id.txtInfo);
					txtInfo.setText(sDetail);


					// speichere Film in die letzten Filme (Latest)
					App appState = ((App) mActivity.getApplicationContext());
					// Every rendered movie is recorded in the local list of recently viewed
					// movies, with both its localized and its original title.
					appState.getDSObj().addLatestMovie(movieID, movieName, jsonMI.getString("ot"), productionYear);

					String imgPath = "images/movies/" + movieID;
					// Movies with a positive "imageID" use the poster under the "4" subfolder; all
					// others use the default poster path.
					if ((jsonMI.has("imageID")) && (jsonMI.get("imageID") != JSONObject.NULL) && (jsonMI.getInt("imageID") > 0))
						imgPath = "images/movies/4/" + movieID;

					boolean isFav = false;
					boolean isWatched = false;
					appState = ((App) mActivity.getApplicationContext());
					// The favorite state is looked up with the shared ActivityIntro id and the
					// watched state with this fragment's movieID; both feed the title icon and the
					// host activity's flags.
					isFav = appState.getDSObj().isMovieInFavorite(ActivityIntro.actMovie.movieID);
					isWatched = appState.getDSObj().isMovieWatched(movieID);
					showMovieState(isFav, isWatched);

					// The "new this week" badge is hidden first and shown only when "wn" plus the
					// language id is positive.
					rootView.findViewById(R.id.newThisWeek).setVisibility(View.GONE);
					// Pruefe, ob neu diese Woche
					if ((jsonMI.has("wn" + LanguageID)) && (jsonMI.get("wn" + LanguageID) != JSONObject.NULL) && (jsonMI.getInt("wn" + LanguageID) > 0))
						rootView.findViewById(R.id.newThisWeek).setVisibility(View.VISIBLE);


					// The tag records the same address that is passed to the image loader.
					img.setTag("http://www.movies.example/" + imgPath + ".jpg");
					appState = ((App) mActivity.getApplicationContext());
					appState.getImgLoader().displayImage("http://www.movies.example/" + imgPath + ".jpg", img);

					final App tmpData = ((App) mActivity.getApplicationContext());
					// Counts the rows shown in the action area: 1 for the trailer, 2 for the
					// middle icon group and 1 for the TV row. The original-language trailer is
					// only added while the count stays below 4.
					int iRowCount	= 0;

					if (youTubeID.length() > 0) {
						RelativeLayout trailer = (RelativeLayout) rootView.findViewById(R.id.layTrailer);
						trailer.setVisibility(View.VISIBLE);
						rootView.findViewById(R.id.lineTrailer).setVisibility(View.VISIBLE);
						// The tag carries the numeric video id for the click handler; 0 means
						// there is none, so recording the watched video is skipped.
						trailer.setTag(0); // saves YouTubeID
						if ((json.has("ytID")) && (json.get("ytID") != JSONObject.NULL) && (json.getInt("ytID") > 0))
							trailer.setTag(json.getInt("ytID"));
						trailer.setOnClickListener(new OnClickListener() {
							public void onClick(final View newView) {
								try {
									// Every tap is added to the recent videos by title and trailer
									// id, while the watched-video list only receives positive
									// numeric ids. The watch page then opens through a view
									// intent.
									App appState = ((App) mActivity.getApplicationContext());
									appState.getDSObj().addLatestVideo(movieName, youTubeID);
									if ((int) newView.getTag() > 0) {
										appState = ((App) mActivity.getApplicationContext());
										appState.getDSObj().addWatchedVideo((int) newView.getTag());
									}
									mActivity.startActivity(new Intent(Intent.ACTION_VIEW,
										Uri.parse("http://www.youtube.com/watch?v=" + youTubeID)));
								} catch (Exception e) { }
								}
							});
						iRowCount++;
					}

					// Kaufen von Amazon
					RelativeLayout btnAmazon = (RelativeLayout) rootView.findViewById(R.id.layAmazon);
					btnAmazon.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							try {
								// Shop search address with the movie name as its keyword, opened
								// through a view intent; a failure is logged.
								String uri = "https://www.amazon.de/gp/search?ie=UTF8&keywords="+movieName+"&tag=AFFILIATE_TAG&index=dvd&linkCode=ur2&camp=1638&creative=6742";
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
								startActivity(intent);
							}
							catch (Exception e) {
								Log.e("log_tag", "Amazon buy: " + e.toString());
								}
						}
					});

					// Grade
					btnGrade = (TextView) rootView.findViewById(R.id.txtGrade);
					imgGrade = (ImageView) rootView.findViewById(R.id.imgGrade);

					RelativeLayout layGrade = (RelativeLayout) rootView.findViewById(R.id.layGrade);
					// Tapping the grade row opens the rating dialog, which writes back into
					// savedGrade, btnGrade and imgGrade.
					layGrade.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							gradeMovie();
						}
					});


					iRowCount++; // Mittlere Icon-Gruppe
					iRowCount++;

					// Set on TV Schedule
					if (ActivityMovie.jsonTV != null) {
						// Zeit den Fernseh-Tag in Spinner Dropdown
						final ArrayList<Station> arrStations = new ArrayList<>();

						int iSelected = 0;
						boolean bFound = false;
						// Builds the station list from the TV guide. Entries whose station lookup
						// gives a stationID of 0 or less are dropped, and the first broadcast
						// later than now becomes the preselected item.
						for (int i = 0; i < ActivityMovie.jsonTV.length(); i++) {
							JSONObject j = ActivityMovie.jsonTV.getJSONObject(i);

							Station s = tmpData.getDSObj().getStation(j.getInt("s"));
							if (s.stationID > 0) {
								s.playTime = j.getString("p");
								s.playDate = j.getString("t");
								try {
									// The broadcast time "t" is parsed in the device time zone. If
									// it cannot be parsed, the station is still listed but gets no
									// new playStamp.
									SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
									Calendar cal = Calendar.getInstance();
									cal.setTimeInMillis(System.currentTimeMillis());
									Date date = formatter.parse(s.playDate);
									cal.setTime(date);
									s.playStamp = cal.getTimeInMillis();
									// Example: guide entries A with an unknown station, B in the
									// past and C in the future give the list [B, C], and C is
									// selected at index 1.
									if ((!bFound) && (s.playStamp > new Date().getTime())) {
										bFound = true;
										// Position in der Spinner-Liste, nicht im JSON-Array
										iSelected = arrStations.size();
									}
								}
								catch(ParseException e) { }
								arrStations.add(s);
							}
						}

						// The TV row only counts and shows when at least one known station
						// remains.
						if (arrStations.size() > 0) {
							iRowCount++;

							rootView.findViewById(R.id.layTV).setVisibility(View.VISIBLE);
							rootView.findViewById(R.id.lineTV).setVisibility(View.VISIBLE);
							final ImageView imgCalendar	= (ImageView) rootView.findViewById(R.id.tvCalendar);
							final Spinner spinnerTV		= (Spinner)   rootView.findViewById(R.id.spinnerTV);
							final AdapterStationSpinner adapter = new AdapterStationSpinner(mActivity, arrStations);
							spinnerTV.setAdapter(adapter);

							spinnerTV.setSelection(iSelected);
							// The calendar icon follows the selected broadcast: it is shown for
							// future times and hidden for past ones.
							spinnerTV.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

								@Override
								public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
									Station selected = (Station) spinnerTV.getSelectedItem();
									if (selected != null) {
										if (selected.playStamp > new Date().getTime())
											imgCalendar.setVisibility(View.VISIBLE);
										else
											imgCalendar.setVisibility(View.GONE);
									}
								}

								@Override
								public void onNothingSelected(AdapterView<?> parent) { }
							});

							// With no future broadcast, the preselected first item lies in the
							// past, so the icon starts hidden.
							if (!bFound)
								imgCalendar.setVisibility(View.GONE);

							// Opens the calendar's insert/edit screen for the selected broadcast,
							// with an alarm, the station name as location, "station - movie" as
							// title and an end time of 0.
							imgCalendar.setOnClickListener(new OnClickListener() {
								public void onClick(final View newView) {
									Station selected = (Station) spinnerTV.getSelectedItem();
									if (selected != null) {
										Intent intent = new Intent(Intent.ACTION_EDIT);
										intent.setType("vnd.android.cursor.item/event");
										intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, selected.playStamp);
										intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false);
										intent.putExtra(CalendarContract.Events.HAS_ALARM, 1);
										intent.putExtra(CalendarContract.Events.EVENT_LOCATION, selected.name);
										intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0);
										intent.putExtra(CalendarContract.Events.TITLE, selected.name + " - " + movieName);
										startActivity(intent);
									} }
								});
							}
						}

					// Example: trailer 1 plus icon group 2 gives 3, so the original-language
					// trailer is shown; adding a TV row gives 4 and leaves it out. Without a main
					// trailer, the count stays at most 3.
					if ((iRowCount < 4) && (youTubeOV.length() > 0)) {
						RelativeLayout trailerOV = (RelativeLayout) rootView.findViewById(R.id.layTrailerOV);
						trailerOV.setVisibility(View.VISIBLE);
						rootView.findViewById(R.id.lineTrailerOV).setVisibility(View.VISIBLE);
						// Same tag scheme as the main trailer, read from "ytOVID".
						trailerOV.setTag(0); // saves YouTubeID
						if ((json.has("ytOVID")) && (json.get("ytOVID") != JSONObject.NULL) && (json.getInt("ytOVID") > 0))
							trailerOV.setTag(json.getInt("ytOVID"));
						trailerOV.setOnClickListener(new OnClickListener() {
							public void onClick(final View newView) {
								try {
									App appState = ((App) mActivity.getApplicationContext());
									appState.getDSObj().addLatestVideo(movieName, youTubeOV);
									if ((int) newView.getTag() > 0) {
										appState = ((App) mActivity.getApplicationContext());
										appState.getDSObj().addWatchedVideo((int) newView.getTag());
										}
									mActivity.startActivity(new Intent(Intent.ACTION_VIEW,
										Uri.parse("http://www.youtube.com/watch?v=" + youTubeOV)));
									} catch (Exception e) { }
								}
							});
						}


					if (isAdded()) {
						// Without a stored grade, the empty-grade text and the empty star are
						// shown.
						if (savedGrade != null) {
							btnGrade.setText("Meine bewertung: " + savedGrade.grade);
							imgGrade.setImageDrawable(getResources().getDrawable(R.drawable.ic_star));
						}
						else {
							btnGrade.setText(mActivity.getString(R.string.movie_grade_empty));
							imgGrade.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_empty));
						}
					}

					// Bewertung von IMDB
					TextView txtImdb = (TextView) rootView.findViewById(R.id.txtImdb);
					// Each external score row is clickable only when its score is positive, and it
					// links to the address given with it; otherwise the row shows a dash.
					if ((jsonMI.has("iG")) && (jsonMI.get("iG") != JSONObject.NULL) && (jsonMI.getDouble("iG") > 0)) {
						final String urlIMDB = jsonMI.getString("imdbUrl");
						if (urlIMDB != "")
							txtImdb.setOnClickListener(new OnClickListener() {
							public void onClick(final View newView) {
								try {
									mActivity.startActivity(new Intent(Intent.ACTION_VIEW,
										Uri.parse(urlIMDB)));
									} catch (Exception e) { }
								}
							});

						// This score is shown as its raw string. The two scores below go through
						// getInt, which drops any fraction, so 81.6 would show as 81 there.
						txtImdb.setText("IMDB: " + jsonMI.getString("iG"));
					}
					else {
						// keine Bewertung
						txtImdb.setText("IMDB: - ");
					}

					// Metascore
					TextView txtMeta = (TextView) rootView.findViewById(R.id.txtMeta);
					if ((jsonMI.has("mG")) && (jsonMI.get("mG") != JSONObject.NULL) && (jsonMI.getDouble("mG") > 0)) {
						final String urlMeta = jsonMI.getString("mL");
						if (urlMeta != "")
							txtMeta.setOnClickListener(new OnClickListener() {
								public void onClick(final View newView) {
									try {
										mActivity.startActivity(new Intent(Intent.ACTION_VIEW,
											Uri.parse(urlMeta)));
										} catch (Exception e) { }
									}
								});

						txtMeta.setText("Meta: " +  jsonMI.getInt("mG"));
					}
					else {
						// keine Bewertung
						txtMeta.setText("Meta: - ");
					}

					// Rotten Tomatoes
					TextView txtRot = (TextView) rootView.findViewById(R.id.txtRotten);
					if ((jsonMI.has("rG")) && (jsonMI.get("rG") != JSONObject.NULL) && (jsonMI.getDouble("rG") > 0)) {
						final String urlRot = jsonMI.getString("rL");
						if (urlRot != "")
							txtRot.setOnClickListener(new OnClickListener() {
								public void onClick(final View newView) {
									try {
										mActivity.startActivity(new Intent(Intent.ACTION_VIEW,
											Uri.parse(urlRot)));
									} catch (Exception e) { }
								}
							});

						txtRot.setText("Rotten: " +  jsonMI.getInt("rG"));
					}
					else {
						// keine Bewertung
						txtRot.setText("Rotten: - ");
					}

					TextView txtRelease;

					// Hole lokale Release-Daten
					String sRDLocal = getLocalReleaseDate(LanguageID, jsonMI);

					// Hole Release Dates fuer alle Laender
					String sRD = "";
					String[] gRDFParts = null;
					// The world release "gR" is used only when it neither starts with "0000" nor
					// is the text "null". Its display form "gRF" is split on dots into day, month
					// and year.
					if ((!jsonMI.getString("gR").startsWith("0000")) && (!jsonMI.getString("gR").matches("null"))) {
						sRD = jsonMI.getString("gRF");
						gRDFParts = sRD.split("\\.");
						if (isAdded())
							sRD += " (" + mActivity.getString(R.string.movie_release) + ")";
					}

					// The local release row and the world release row share layRelease, which
					// becomes visible as soon as either has text.
					if (sRDLocal != "") {
						LinearLayout layRelease 		= (LinearLayout) rootView.findViewById(R.id.layRelease);
						layRelease.setVisibility(View.VISIBLE);
						rootView.findViewById(R.id.movieRD_value).setVisibility(View.VISIBLE);
						txtRelease = (TextView) rootView.findViewById(R.id.movieRD_value);
						txtRelease.setText(Html.fromHtml(sRDLocal));
					}

					if (sRD != "") {
						LinearLayout layRelease 		= (LinearLayout) rootView.findViewById(R.id.layRelease);
						layRelease.setVisibility(View.VISIBLE);
						rootView.findViewById(R.id.movieRD_value2).setVisibility(View.VISIBLE);
						txtRelease = (TextView) rootView.findViewById(R.id.movieRD_value2);
						txtRelease.setText(Html.fromHtml(sRD));

						// wenn Preview ist noch nicht gewesen, dann zeige Calendar-Icon + zur Weltpremiere Button
						final Calendar cal= Calendar.getInstance();
						// Only a three-part date is used. Calendar months count from 0, hence the
						// minus one, and the time is fixed at noon. For example, "24.12.2030"
						// gives year 2030, month index 11, day 24, 12:00.
						if ((gRDFParts != null) && (gRDFParts.length == 3)) {
							cal.set(Integer.parseInt(gRDFParts[2]), Integer.parseInt(gRDFParts[1]) - 1, Integer.parseInt(gRDFParts[0]), 12, 0, 0);
							// The premiere button and calendar icon appear only when the release
							// is more than 86,400,000 ms (24 h) ahead. With the release at noon
							// tomorrow, they show at 11:00 today (25 h ahead) but not at 13:00 (23
							// h ahead).
							if (cal.getTimeInMillis() > Calendar.getInstance().getTimeInMillis() + (1000 * 60 * 60 * 24)) {
								if (mActivity != null) {
									// The host activity keeps the title and the world release time
									// for its premiere button.
									ActivityMovie.movieName = movieName;
									((ActivityMovie) mActivity).releaseDateWorld = cal.getTimeInMillis();
									((ActivityMovie) mActivity).btnWPremiere.setVisibility(View.VISIBLE);
								}
								txtRelease.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.calendar, 0);
								rootView.findViewById(R.id.movieRD_value2).setOnClickListener(new OnClickListener() {
									public void onClick(final View newView) {
										try {
											// All-day calendar event at the release time, with an
											// alarm, an empty location and an end time of 0.
											Intent intent = new Intent(Intent.ACTION_EDIT);
											intent.setType("vnd.android.cursor.item/event");
											intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, cal.getTimeInMillis());
											intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true);
											intent.putExtra(CalendarContract.Events.HAS_ALARM, 1);
											intent.putExtra(CalendarContract.Events.EVENT_LOCATION, "");
											intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0);
											intent.putExtra(CalendarContract.Events.TITLE, getString(R.string.movie_release) + " - " + movieName);
											startActivity(intent);
										} catch (Exception e) { }
									}
								});
							}
						}
					}


					// The original-title row appears only when the original title differs from the
					// localized one.
					if (sTitle != "") {
						rootView.findViewById(R.id.layOrgTitle).setVisibility(View.VISIBLE);
						TextView txtOrgTitle 		= (TextView) rootView.findViewById(R.id.txtOrgTitle);
						txtOrgTitle.setText(sTitle);
						}

					// Director, cast and country are HTML strings, and each row appears only for a
					// non-null, non-empty value. The country is read from the outer object, not
					// from "mI".
					if ((jsonMI.has("dir")) && (jsonMI.get("dir") != JSONObject.NULL) && (jsonMI.getString("dir").length() > 0)) {
						LinearLayout layDirector = (LinearLayout) rootView.findViewById(R.id.layDirector);
						layDirector.setVisibility(View.VISIBLE);
						TextView txtData = (TextView) rootView.findViewById(R.id.txtDirector);
						txtData.setText(Html.fromHtml(jsonMI.getString("dir")));
					}

					if ((jsonMI.has("cast")) && (jsonMI.get("cast") != JSONObject.NULL) && (jsonMI.getString("cast").length() > 0)) {
						rootView.findViewById(R.id.layCast).setVisibility(View.VISIBLE);
						TextView txtData = (TextView) rootView.findViewById(R.id.txtCast);
						txtData.setText(Html.fromHtml(jsonMI.getString("cast")));
					}

					if ((json.has("c")) && (json.get("c") != JSONObject.NULL) && (json.getString("c").length() > 0)) {
						rootView.findViewById(R.id.layCountry).setVisibility(View.VISIBLE);
						TextView txtData = (TextView) rootView.findViewById(R.id.txtCountry);
						txtData.setText(Html.fromHtml(json.getString("c")));
					}


					// Zeige Synopsys bei deutscher Sprache
					if (Locale.getDefault().getLanguage().toLowerCase().contentEquals("de")) {
						// The synopsis "sD" is only shown for a German device locale. Its line
						// breaks become <br /> because HTML rendering collapses plain newlines.
						if ((jsonMI.has("sD")) && (jsonMI.get("sD") != JSONObject.NULL) && (jsonMI.getString("sD").length() > 0)) {
							rootView.findViewById(R.id.layDescription).setVisibility(View.VISIBLE);
							TextView txtData = (TextView) rootView.findViewById(R.id.txtDescription);
							txtData.setText(Html.fromHtml(jsonMI.getString("sD").replace("\n", "<br />")));
						}
					}

					// Rewards and Nominations
					if ((jsonRewards != null) && (jsonRewards.length() > 0)) {
						String sRewards = "";
						String sNoms = "";
						for (int i = 0; i < jsonRewards.length(); i++) {
							JSONObject jsonReward = jsonRewards.getJSONObject(i);

							// Award and category names use keys suffixed with the language id on
							// German devices and with 0 otherwise, for example "n4" versus "n0".
							int iAddLang = 0;
							if (Locale.getDefault().getLanguage().toLowerCase().contentEquals("de"))
								iAddLang = LanguageID;

							String  sName = jsonReward.getString("n" + iAddLang);
							int		iYear = jsonReward.getInt("y");
							JSONArray jsonAwards	= jsonReward.getJSONArray("rL");
							if ((jsonAwards != null) && (jsonAwards.length() > 0)) {
								// Won awards "rL" and nominations "nL" build two separate HTML
								// texts. Each award gets a bold "name year" header, each category
								// starts a new line with a non-breaking space and a right
								// guillemet, and groups are separated by a blank line. A won entry
								// also appends its "nom" text after a comma when that text is
								// present.
								if (sRewards != "")
									sRewards += "<br><br>";
								sRewards += "<b>" + sName + " " + iYear +"</b>";
								for (int j = 0; j < jsonAwards.length(); ++j) {
									JSONObject jsonNomination = jsonAwards.getJSONObject(j);
									sRewards += "<br>&#160;&#187; " + jsonNomination.getString("cN" + iAddLang);
									if (jsonNomination.getString("nom").length() > 0)
										sRewards += ", " + jsonNomination.getString("nom");
								}
							}
							jsonAwards	= jsonReward.getJSONArray("nL");
							if ((jsonAwards != null) && (jsonAwards.length() > 0)) {
								if (sNoms != "")
									sNoms += "<br><br>";
								sNoms += "<b>" + sName + " " + iYear + "</b>";
								for (int j = 0; j < jsonAwards.length(); ++j) {
									JSONObject jsonNomination = jsonAwards.getJSONObject(j);
									sNoms += "<br>&#160;&#187; " + jsonNomination.getString("cN" + iAddLang);
								}
							}
						}

						// Each section appears only when at least one entry was collected.
						if (sRewards != "") {
							rootView.findViewById(R.id.layRewards).setVisibility(View.VISIBLE);
							TextView txtReward = (TextView) rootView.findViewById(R.id.txtRewards);
							txtReward.setText(Html.fromHtml(sRewards));
						}
						if (sNoms != "") {
							rootView.findViewById(R.id.layNominations).setVisibility(View.VISIBLE);
							TextView txtNomination = (TextView) rootView.findViewById(R.id.txtNominations);
							txtNomination.setText(Html.fromHtml(sNoms));
						}
					}


					// zeige Netflix, Amazon oder Disney Link, wenn V1 is in DB
					AdView mAdView = (AdView) rootView.findViewById(R.id.adView);

					// delete all VOD Views
					LinearLayout vodLayout = (LinearLayout) rootView.findViewById(R.id.vodData);
					// The container is cleared first so the streaming links are built afresh for
					// this movie each time the page is rendered.
					vodLayout.removeAllViews();

					// Each positive flag "v1", "v2" or "v3" adds one icon-only streaming link; the
					// icon distinguishes the entries and the text stays empty.
					if ((jsonMI.has("v1")) && (jsonMI.getInt("v1") > 0))
					{
						View v = myInflater.inflate(R.layout.vod_item, null);
						if (v != null)
						{
							((TextView) v.findViewById(R.id.txtVod)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.stream_netflix_g_sm, 0, 0);
							((TextView) v.findViewById(R.id.txtVod)).setText("");

							String url = jsonMI.getString("v1u");
							// Without a stored address, the first link falls back to a search for
							// the URL-encoded movie name; if encoding fails, the empty address is
							// kept.
							if (url.isEmpty())
								try {
									url = "https://www.netflix.com/search/" + URLEncoder.encode(movieName, "UTF-8");
								} catch (Exception e) { }

							final String sUrl = url;
							v.findViewById(R.id.txtVod).setOnClickListener(new OnClickListener() {
								public void onClick(final View newView) {
									Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(sUrl));
									startActivity(browserIntent);
								} });

							vodLayout.addView(v);
						}
					}

					// zeige Netflix, Amazon oder Disney Link, wenn V2 is in DB
					if ((jsonMI.has("v2")) && (jsonMI.getInt("v2") > 0))
					{
						View v = myInflater.inflate(R.layout.vod_item, null);
						((TextView) v.findViewById(R.id.txtVod)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.stream_prime_g_sm, 0, 0);
						((TextView) v.findViewById(R.id.txtVod)).setText("");

						String url = jsonMI.getString("v2u");
						// Scans the path segments from the last one down to index 1 and takes the
						// first segment longer than 5 characters as the product code; index 0 is
						// never checked. For example, in "a/bc/XYZ12345" the segment "XYZ12345"
						// has 8 characters and is taken. Without such a segment, the address is
						// used unchanged.
						String[] urlParts = url.split("/");
						String asin  = "";
						int i = urlParts.length - 1;
						while (i > 0) {
							if (urlParts[i].length() > 5) {
								asin = urlParts[i];
								break;
							}
							i--;
						}
						final String sUrl = (asin != "")
								? url + "?ie=UTF8&tag=AFFILIATE_TAG&camp=1638&linkCode=xm2&creativeASIN=" + asin
								: url;

						v.findViewById(R.id.txtVod).setOnClickListener(new OnClickListener() {
							public void onClick(final View newView) {
								Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(sUrl));
								startActivity(browserIntent);
							} });

						vodLayout.addView(v);
					}

					if ((jsonMI.has("v3")) && (jsonMI.getInt("v3") > 0))
					{
						View v = myInflater.inflate(R.layout.vod_item, null);
						((TextView) v.findViewById(R.id.txtVod)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.stream_disney_g_sm, 0, 0);
						((TextView) v.findViewById(R.id.txtVod)).setText("");
						final String sUrl = jsonMI.getString("v3u");
						v.findViewById(R.id.txtVod).setOnClickListener(new OnClickListener() {
							public void onClick(final View newView) {
								Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(sUrl));
								startActivity(browserIntent);
							} });

						vodLayout.addView(v);
					}

					// Streaming links and the inline banner exclude each other. With any link the
					// banner is hidden; otherwise it is shown and, unless App allows hiding ads,
					// loaded.
					if (vodLayout.getChildCount() > 0) {
						rootView.findViewById(R.id.layVod).setVisibility(View.VISIBLE);
						rootView.findViewById(R.id.adView).setVisibility(View.GONE);
					}
					else {
						rootView.findViewById(R.id.layVod).setVisibility(View.GONE);
						rootView.findViewById(R.id.adView).setVisibility(View.VISIBLE);
						// Baue Ad Mob Banner
						if (mAdView != null) {
							// Requests are marked as child-directed before initialization and
							// before the ad is loaded, so the setting applies to this request.
							if (!((App) mActivity.getApplicationContext()).canHideAds()) {
								// Set TagForChildDirectedTreatment
								RequestConfiguration configuration =
									MobileAds.getRequestConfiguration().toBuilder()
										.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
										.build();
								MobileAds.setRequestConfiguration(configuration);

								MobileAds.initialize(mActivity, new OnInitializationCompleteListener() {
									@Override
									public void onInitializationComplete(InitializationStatus initializationStatus) { }
								});
								AdRequest adRequest = new AdRequest.Builder().build();
								mAdView.loadAd(adRequest);
							}
						}
					}
				}
			}
			else {
				// Without data, the user chooses between retrying, which reruns the whole
				// background load, and closing, which ends the process. No dialog is shown once
				// the activity is finishing.
				if (!mActivity.isFinishing()) {
					DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which){
								case DialogInterface.BUTTON_POSITIVE:
									dialog.dismiss();
									new LoadMovieDataTask().execute((Object) null);
									break;

								case DialogInterface.BUTTON_NEGATIVE:
									dialog.dismiss();
									System.exit(0);
									break;
							}
						}
					};

					AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
					builder.setMessage(mActivity.getString(R.string.empty_or_no_internet)).setPositiveButton(mActivity.getString(R.string.btn_retry), dialogClickListener)
							.setNegativeButton(mActivity.getString(R.string.btn_close), dialogClickListener).show();
				}
			}
		} catch (JSONException e) {
			Log.e("log_tag", "ActivityMovieInfo/loadMovieData: " + e.toString());
		}
		// Reached after the rendered, retry-dialog and JSON-error paths alike.
		layMovieTop.setVisibility(View.VISIBLE);
	}


	/**
	 * Background loader started from onCreateView or from the retry dialog. The constructor reads
	 * App, the language and the settings on the creating thread. doInBackground writes the static
	 * and activity-held data, and onPostExecute renders it and then adds the remaining tabs.
	 */
	private class LoadMovieDataTask extends AsyncTask<Object,Object,Object> {
		private App mData;
		private int LanguageID;
		private MySettings mSett;

		public LoadMovieDataTask(){
			mData 			= (App) mActivity.getApplicationContext();
			LanguageID 		= mData.getLanguageID();
			mSett			= mData.getMySettings(LanguageID);

			// The shared names are reset here and set again by prepareMovieData once the data
			// arrives.
			ActivityIntro.movieName 		= "";
			ActivityIntro.movieOrgName  	= "";
		}

		@Override
		protected void onPreExecute(){
		}

		@Override
		protected Object doInBackground(Object... params){
			try {
				// A missing id falls back to the movie id stored in App.
				if (movieID < 1)
					movieID = ((App) mActivity.getApplicationContext()).getMovieID();

				savedGrade = mData.getDSObj().getMovieGrade(movieID);
				bShowTabSchedule =	ActivityIntro.actMovie.hasSchedule;
				// The server is asked only when the shared state does not already report a
				// schedule; an "hS" above 0 in its first element enables the schedule tab.
				if (!ActivityIntro.actMovie.hasSchedule) {
					JSONArray jsonMScheds = mData.getExternalServerObj().showMovieSchedule2(movieID, mSett);
					if ((jsonMScheds != null)) {
						JSONObject schedObj = jsonMScheds.getJSONObject(0);
						if (schedObj != null)
							if (schedObj.getInt("hS") > 0)
								bShowTabSchedule = true;
					}
				}

				if (mActivity == null)
					mActivity = getActivity();

				if (mActivity != null) {
					// Stored in a static field, which onCreateView relies on when the tabs already
					// exist. A null result makes prepareMovieData show the retry dialog.
					ActivityMovie.jsonMovieData = mData.getExternalServerObj().readMovieInfo(movieID);

					// Has Kritiken?
					((ActivityMovie) mActivity).hasReviews		= false;
					((ActivityMovie) mActivity).hasReviewsEn	= false;
					// The review flags are reset above and then set from "hRv" and "hRE"; they
					// decide whether the reviews tab is added. The TV guide is only fetched when
					// movie data arrived.
					if (ActivityMovie.jsonMovieData != null) {
						((ActivityMovie) mActivity).jsonTV = mData.getExternalServerObj().getMovieTVGuide(movieID);
						JSONObject json = ActivityMovie.jsonMovieData.getJSONObject(0);
						if (json != null) {
							JSONObject jsonMI = json.getJSONObject("mI");
							if ((jsonMI != null) && (jsonMI.getInt("hRv") > 0))
								((ActivityMovie) mActivity).hasReviews = true;
							if ((jsonMI != null) && (jsonMI.getInt("hRE") > 0))
								((ActivityMovie) mActivity).hasReviewsEn = true;
						}
					}
				}
			} catch (JSONException e) {
				Log.e("log_tag", "ActivityMovieInfo/doInBackground: " + e.toString());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Runs on the UI thread after the background step, and renders the page before any tab
			// is added.
			prepareMovieData();

			if ((parentFrag != null) && (parentFrag.mTabHost != null)) {
				// Unless App allows hiding ads, a medium-rectangle banner is created in code,
				// added to the banner container and loaded with child-directed treatment.
				if ((adContainer != null) && (!((App) mActivity.getApplicationContext()).canHideAds())) {
					AdView adView = new AdView(mActivity);
					adView.setAdUnitId(mActivity.getString(R.string.banner_ad_unit_id));
					adContainer.addView(adView);

					// Set TagForChildDirectedTreatment
					RequestConfiguration configuration =
							MobileAds.getRequestConfiguration().toBuilder()
									.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
									.build();
					MobileAds.setRequestConfiguration(configuration);

					MobileAds.initialize(mActivity, new OnInitializationCompleteListener() {
						@Override
						public void onInitializationComplete(InitializationStatus initializationStatus) {
						}
					});

					AdRequest adRequest = new AdRequest.Builder().build();
					adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
					adView.loadAd(adRequest);
				}
				// Adding tabs is posted to the handler's queue instead of being done inline, so it
				// runs after the current callback has returned.
				final Handler handler = new Handler();
				handler.post(new Runnable() {
					@Override
					public void run() {
						// do stuff with UI
						try {
							if ((parentFrag != null) && (parentFrag.mTabHost != null)) {
								// Tabs are added in the order schedule, reviews, videos. Schedule
								// and reviews depend on their flags, while videos is added
								// whenever the tab host exists.
								if (bShowTabSchedule)
									parentFrag.mTabHost.addTab(parentFrag.mTabHost.newTabSpec("idSchedule").setIndicator(mActivity.getString(R.string.tab_programm)), FragMovieSchedule.class, null);
								if (((mActivity != null) && (((ActivityMovie) mActivity).hasReviews)) ||
										(((mActivity != null) && (((ActivityMovie) mActivity).hasReviewsEn))))
									parentFrag.mTabHost.addTab(parentFrag.mTabHost.newTabSpec("idReviews").setIndicator(mActivity.getString(R.string.tab_reviews)), FragMovieReviews.class, null);
								parentFrag.mTabHost.addTab(parentFrag.mTabHost.newTabSpec("idVideos").setIndicator(mActivity.getString(R.string.tab_videos)), FragMovieVideos.class, null);
								Utils.initTabsAppearance(parentFrag.mTabHost, mActivity);
								// Marks the parent as having its full tab set.
								parentFrag.hasAddedTabs = true;
							}
						}
						catch (Exception e) { }
					}
				});
			}
		}
	}


	/**
	 * Chooses the title's left icon from the favorite and watched state and mirrors both flags
	 * into the host activity. Theme 1 uses gray icons and any other theme blue ones. Favorite only
	 * gives the favorite icon, both give the combined icon, watched only gives the watched icon,
	 * and neither gives 0, which removes the icon.
	 */
	public void showMovieState(boolean isFav, boolean isWatched)
	{
		int iImage = 0;

		if (Utils.getTheme(mActivity) != 1) {
			iImage = R.drawable.m_f_blue;
			if (isFav && isWatched)
				iImage = R.drawable.m_f_w_blue;
			if (!isFav && isWatched)
				iImage = R.drawable.m_w_blue;
		}
		else {
			iImage = R.drawable.m_f_gray;
			if (isFav && isWatched)
				iImage = R.drawable.m_f_w_gray;
			if (!isFav && isWatched)
				iImage = R.drawable.m_w_gray;
		}
		// weder Favorit noch gesehen: kein Icon
		if (!isFav && !isWatched)
			iImage = 0;

		if (rootView.findViewById(R.id.txtTitle) != null)
			((TextView) rootView.findViewById(R.id.txtTitle)).setCompoundDrawablesWithIntrinsicBounds(iImage,0,0,0);
		if (mActivity != null) {
			((ActivityMovie) mActivity).isFav = isFav;
			((ActivityMovie) mActivity).isWatched = isWatched;
		}
	}


	/**
	 * Returns the local release date for the language id as HTML with a bold label, or "" when
	 * "lR" plus the id is missing, empty or the text "null"; labels exist for ids 4, 5 and 6. For
	 * a date more than a day ahead, it also sets the host's local release time, shows its premiere
	 * button and turns the first release row into a calendar shortcut. For id 6 it fills two
	 * further release rows from "lRr" and "lRt" itself instead of returning them.
	 */
	public String getLocalReleaseDate(int LanguageID, JSONObject jsonMI)
	{
		// Hole lokale Release-Daten
		String sRDLocal = "";
		try {
			String sRDLocal2 = "";
			if ((jsonMI.has("lR" + LanguageID)) && (jsonMI.getString("lR" + LanguageID).length() > 0) && (!jsonMI.getString("lR" + LanguageID).matches("null")))
				sRDLocal = jsonMI.getString("lR" + LanguageID);
			if (sRDLocal.length() > 0) {
				// The plain date is kept separately because the label is appended before the date
				// is parsed.
				String sRDDate = sRDLocal;
				String sLocal = "";
				if (LanguageID == 4)
					sLocal = mActivity.getString(R.string.movie_release_local4);
				if (LanguageID == 5)
					sLocal = mActivity.getString(R.string.movie_release_local5);
				if (LanguageID == 6)
					sLocal = mActivity.getString(R.string.movie_release_local6);

				sRDLocal += " <b>(" + sLocal + ")</b>";

				Calendar releaseCal = Calendar.getInstance();
				String[] gRDParts = sRDDate.split("\\.");
				if ((gRDParts != null) && (gRDParts.length == 3)) {
					// Uses the same dd.MM.yyyy parsing and noon time as the world release; for
					// example, "05.03.2031" gives 5 March 2031, 12:00.
					releaseCal.set(Integer.parseInt(gRDParts[2]), Integer.parseInt(gRDParts[1]) - 1, Integer.parseInt(gRDParts[0]), 12, 0, 0);
					if (releaseCal.getTimeInMillis() > Calendar.getInstance().getTimeInMillis() + (1000 * 60 * 60 * 24)) {
						if (mActivity != null) {
							ActivityMovie.movieName = movieName;
							((ActivityMovie) mActivity).releaseDateLocal = releaseCal.getTimeInMillis();
							((ActivityMovie) mActivity).btnPremiere.setVisibility(View.VISIBLE);
						}
						((TextView) rootView.findViewById(R.id.movieRD_value)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.calendar, 0);
						rootView.findViewById(R.id.movieRD_value).setOnClickListener(new OnClickListener() {
							public void onClick(final View newView) {
								try {
									Intent intent = new Intent(Intent.ACTION_EDIT);
									intent.setType("vnd.android.cursor.item/event");
									intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, releaseCal.getTimeInMillis());
									intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true);
									intent.putExtra(CalendarContract.Events.HAS_ALARM, 1);
									intent.putExtra(CalendarContract.Events.EVENT_LOCATION, "");
									intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0);
									intent.putExtra(CalendarContract.Events.TITLE, getString(R.string.movie_calendar_premiere) + " - " + movieName);
									startActivity(intent);
								} catch (Exception e) {
								}
							}
						});
					}
				}
			}
			// The two extra rows each get the same more-than-a-day check and calendar shortcut,
			// but they do not touch the premiere button or the host's release time.
			if (LanguageID == 6) {
				sRDLocal2 = "";
				if ((jsonMI.has("lRr")) && (jsonMI.getString("lRr").length() > 0) && (!jsonMI.getString("lRr").matches("null")))
					sRDLocal2 = jsonMI.getString("lRr");
				if (sRDLocal2.length() > 0) {
					rootView.findViewById(R.id.movieRD_value3).setVisibility(View.VISIBLE);
					TextView txtRelease = (TextView) rootView.findViewById(R.id.movieRD_value3);
					txtRelease.setText(Html.fromHtml(sRDLocal2 + " <b>(" + getString(R.string.movie_release_local6r) + ")</b>"));

					// wenn Preview ist noch nicht gewesen, dann zeige Calendar-Icon
					Calendar releaseCal = Calendar.getInstance();
					String[] gRDParts = sRDLocal2.split("\\.");
					if ((gRDParts != null) && (gRDParts.length == 3)) {
						releaseCal.set(Integer.parseInt(gRDParts[2]), Integer.parseInt(gRDParts[1]) - 1, Integer.parseInt(gRDParts[0]), 12, 0, 0);
						if (releaseCal.getTimeInMillis() > Calendar.getInstance().getTimeInMillis() + (1000 * 60 * 60 * 24)) {
							txtRelease.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.calendar, 0);
							rootView.findViewById(R.id.movieRD_value3).setOnClickListener(new OnClickListener() {
								public void onClick(final View newView) {
									try {
										Intent intent = new Intent(Intent.ACTION_EDIT);
										intent.setType("vnd.android.cursor.item/event");
										intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, releaseCal.getTimeInMillis());
										intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true);
										intent.putExtra(CalendarContract.Events.HAS_ALARM, 1);
										intent.putExtra(CalendarContract.Events.EVENT_LOCATION, "");
										intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0);
										intent.putExtra(CalendarContract.Events.TITLE, getString(R.string.movie_calendar_premiere) + " - " + movieName);
										startActivity(intent);
									} catch (Exception e) {
									}
								}
							});
						}
					}
				}
				sRDLocal2 = "";
				if ((jsonMI.has("lRt")) && (jsonMI.getString("lRt").length() > 0) && (!jsonMI.getString("lRt").matches("null")))
					sRDLocal2 = jsonMI.getString("lRt");
				if (sRDLocal2.length() > 0) {
					rootView.findViewById(R.id.movieRD_value4).setVisibility(View.VISIBLE);
					TextView txtRelease = (TextView) rootView.findViewById(R.id.movieRD_value4);
					txtRelease.setText(Html.fromHtml(sRDLocal2 + " <b>(" + mActivity.getString(R.string.movie_release_local6t) + ")</b>"));

					// wenn Preview ist noch nicht gewesen, dann zeige Calendar-Icon
					Calendar releaseCal = Calendar.getInstance();
					String[] gRDParts = sRDLocal2.split("\\.");
					if ((gRDParts != null) && (gRDParts.length == 3)) {
						releaseCal.set(Integer.parseInt(gRDParts[2]), Integer.parseInt(gRDParts[1]) - 1, Integer.parseInt(gRDParts[0]), 12, 0, 0);
						if (releaseCal.getTimeInMillis() > Calendar.getInstance().getTimeInMillis() + (1000 * 60 * 60 * 24)) {
							txtRelease.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.calendar, 0);
							rootView.findViewById(R.id.movieRD_value4).setOnClickListener(new OnClickListener() {
								public void onClick(final View newView) {
									try {
										Intent intent = new Intent(Intent.ACTION_EDIT);
										intent.setType("vnd.android.cursor.item/event");
										intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, releaseCal.getTimeInMillis());
										intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true);
										intent.putExtra(CalendarContract.Events.HAS_ALARM, 1);
										intent.putExtra(CalendarContract.Events.EVENT_LOCATION, "");
										intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0);
										intent.putExtra(CalendarContract.Events.TITLE, getString(R.string.movie_calendar_premiere) + " - " + movieName);
										startActivity(intent);
									} catch (Exception e) {
									}
								}
							});
						}
					}
				}
			}
		} catch (JSONException e) {
			Log.e("log_tag", "ActivityMovieInfo/releaseDates: " + e.toString());
		}
		// The caller shows this value in the first release row.
		return sRDLocal;
	}


	/**
	 * Builds the age-rating text for the detail line. Only language ids 4, 5 and 6 produce text,
	 * and any other id returns "".
	 */
	public String getFSKInfo(int LanguageID, JSONObject jsonMI)
	{
		String sFSK = "";
		switch (LanguageID) {
			case 4: // de
				try {
					int iSortID = -1;
					String sCountry = "";
					String sFSKAll = "";
					// "aF" is either a single number or a comma list with one rating per region.
					if ((jsonMI.has("aF")) && (jsonMI.get("aF") != JSONObject.NULL))
						sFSKAll = jsonMI.getString("aF");

					if (sFSKAll.length() > 0) {
						if (sFSKAll.contains(",")) {
							String[] sFSKList = sFSKAll.split(",");

							MySettings mySett = ((App) mActivity.getApplicationContext()).getMySettings(LanguageID);
							sCountry = mySett.regionName;

							// At least nine entries are needed. Region ids 4 to 12 pick entry
							// regionID - 4, and any other region keeps entry 0. For example,
							// "0,6,12,16,12,6,6,12,16" with region 6 picks entry 2, giving 12; a
							// shorter list leaves the value at -1.
							if ((sFSKList != null) && (sFSKList.length > 8)) {
								iSortID = Integer.parseInt(sFSKList[0]);
								switch (mySett.regionID) {
									case 4:
										iSortID = Integer.parseInt(sFSKList[0]);
										break;

									case 5:
										iSortID = Integer.parseInt(sFSKList[1]);
										break;

									case 6:
										iSortID = Integer.parseInt(sFSKList[2]);
										break;

									case 7:
										iSortID = Integer.parseInt(sFSKList[3]);
										break;

									case 8:
										iSortID = Integer.parseInt(sFSKList[4]);
										break;

									case 9:
										iSortID = Integer.parseInt(sFSKList[5]);
										break;

									case 10:
										iSortID = Integer.parseInt(sFSKList[6]);
										break;

									case 11:
										iSortID = Integer.parseInt(sFSKList[7]);
										break;

									case 12:
										iSortID = Integer.parseInt(sFSKList[8]);
										break;
								}
							}
						} else {
							// A single value applies without a region name.
							iSortID = Integer.parseInt(sFSKAll.toString());
						}
					}
					// -1 yields "-" and 0 uses the all-ages text. Other values combine
					// fsk_other_from, the number and fsk_other_year, followed by the region name
					// in parentheses when one is known.
					String sResult = "-";
					if (iSortID > -1) {
						if (iSortID == 0)
							sResult = getString(R.string.fsk_0);
						else
							sResult = getString(R.string.fsk_other_from) + " " + iSortID + " " + getString(R.string.fsk_other_year);
						if (sCountry != "")
							sResult += " (" + sCountry + ")";
					}
					sFSK = sResult;
				} catch (JSONException e) {
					Log.e("log_tag", "ActivityMovieInfo/FSK: " + e.toString());
				}
			break;

			case 5: // sk
				try {
					int iAgeGroup = -1;
					if ((jsonMI.has("fsk")) && (jsonMI.get("fsk") != JSONObject.NULL))
						iAgeGroup = jsonMI.getInt("fsk");

					// Only the ages 0, 6, 12, 16 and 18 produce text; any other value, or a
					// missing key, leaves the text empty.
					switch (iAgeGroup) {
						case 0:
							sFSK = getString(R.string.fsk_0);
							break;
						case 6:
							sFSK = getString(R.string.fsk_other_from) + " 6";
							break;
						case 12:
							sFSK = getString(R.string.fsk_other_from) + " 12";
							break;
						case 16:
							sFSK = getString(R.string.fsk_other_from) + " 16";
							break;
						case 18:
							sFSK = getString(R.string.fsk_other_from) + " 18";
							break;
					}
				} catch (JSONException e) {
					Log.e("log_tag", "ActivityMovieInfo/FSK: " + e.toString());
				}
			break;

			case 6: // eng
				try {
					String sFSKAll = "";
					if ((jsonMI.has("cF1")) && (jsonMI.get("cF1") != JSONObject.NULL))
						sFSKAll = jsonMI.getString("cF1");

					// When both certificate values exist, they are joined as "A / B"; otherwise
					// whichever exists is used alone.
					if ((jsonMI.has("cF2")) && (jsonMI.get("cF2") != JSONObject.NULL)) {
						if (sFSKAll != "")
							sFSKAll += " / ";
						sFSKAll += jsonMI.getString("cF2");
					}

					sFSK = sFSKAll;
				} catch (JSONException e) {
					Log.e("log_tag", "ActivityMovieInfo/FSK: " + e.toString());
				}
			break;
		}

		return sFSK;
	}


	/**
	 * Opens a rating dialog without a title bar, prefilled with the stored grade and note, and the
	 * rating label updates on every change as "value / 10". Saving stores the grade through a
	 * temporary Movie, updates or creates savedGrade and refreshes the grade row. Closing
	 * dismisses the dialog without storing anything.
	 */
	public void gradeMovie()
	{
		final Dialog dlg = new Dialog(mActivity);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setContentView(R.layout.movie_grade);
		// The dialog spans the full width and wraps its height.
		dlg.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		final RatingBar bar = (RatingBar) dlg.findViewById(R.id.myBar);
		final TextView grade = (TextView) dlg.findViewById(R.id.infoGrade);
		final EditText value = (EditText) dlg.findViewById(R.id.txtValue);

		if (savedGrade != null) {
			grade.setText(getString(R.string.movie_grade) + ": " + savedGrade.grade);
			value.setText(savedGrade.personalNote);
			bar.setRating(savedGrade.grade);
		}
		else
			grade.setText(getString(R.string.rate_from_to));

		bar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float fRating, boolean changedByUser)
			{
				grade.setText(getString(R.string.movie_grade) + ": " + ratingBar.getRating() + " / 10");
			} });

		Button btnSave = (Button) dlg.findViewById(R.id.btnSettingsSave);
		btnSave.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// Only the id, title and production year are filled in; the remaining Movie values
				// are blanks or false.
				Movie tmpMovie = new Movie(movieID, movieName, "", "", null, false, false, false);
				tmpMovie.publishYear = productionYear;

				App appState = ((App) mActivity.getApplicationContext());
				appState.getDSObj().AddMovieGrade(tmpMovie, bar.getRating(), value.getText().toString());

				// savedGrade mirrors what was just stored, so reopening the dialog shows the new
				// values without reloading.
				if (savedGrade == null)
					savedGrade = new Grade(movieID, bar.getRating(), value.getText().toString(), "");
				else {
					savedGrade.grade = bar.getRating();
					savedGrade.personalNote = value.getText().toString();
				}

				btnGrade.setText(getString(R.string.movie_grade) + ": " + savedGrade.grade);
				imgGrade.setImageDrawable(getResources().getDrawable(R.drawable.ic_star));

				dlg.dismiss();
			} });

		Button btnClose = (Button) dlg.findViewById(R.id.btnSettingsClose);
		btnClose.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();
			} });

		dlg.show();
	}
}
