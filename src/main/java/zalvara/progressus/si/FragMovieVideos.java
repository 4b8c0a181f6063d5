/*
 * Shows a movie's videos as a list grouped by video type. onCreateView inflates the layout and
 * starts LoadTask, whose constructor clears the container. Its background step fills the
 * jsonMovieVideos field from the external server object. Its UI step splits that array into runs
 * of equal "tID" and adds a title row per run, then one clickable row per video. onStart hides or
 * locks the host movie activity's filter, drawer, drop menu and toolbar items while this list is
 * shown.
 */
package zalvara.progressus.si;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragMovieVideos extends Fragment {

	/**
	 * Static, so every instance shares it; onCreateView reassigns it, and onStart and LoadTask use
	 * whatever activity it last held.
	 */
	private static Activity mActivity;
	private View rootView;

	private JSONArray jsonMovieVideos;

	private LinearLayout lParent;


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		mActivity = getActivity();
		rootView = inflater.inflate(R.layout.frag_movie_videos, container, false);

		lParent = (LinearLayout) rootView.findViewById(R.id.videosParent);

		// LoadTask's constructor calls lParent.removeAllViews() on this thread, so lParent must be
		// assigned above before the task is created.
		new LoadTask().execute(new Object[]{null});

		return rootView;
	}

	/**
	 * Collapses an active search view before hiding its menu item, so no expanded search stays
	 * open behind the hidden item.
	 */
	@Override
	public void onStart() {
		((ActivityMovie) mActivity).showFloatFilter(false);

		ActivityIntro.actMovie.mActMovie.lockRightDrawer(true);
		ActivityIntro.actMovie.mActMovie.menuDrop.setVisibility(View.GONE);

		if (ActivityIntro.actMovie.mActMovie.searchMenuItem != null) {
			ActivityIntro.actMovie.mActMovie.searchMenuItem.setVisible(false);
			if (ActivityIntro.actMovie.mActMovie.isSearchActive) ActivityIntro.actMovie.mActMovie.searchMenuItem.collapseActionView();
		}

		if (ActivityIntro.actMovie.mActMovie.locationItem != null) ActivityIntro.actMovie.mActMovie.locationItem.setVisible(false);
		if (ActivityIntro.actMovie.mActMovie.rightFilter != null) ActivityIntro.actMovie.mActMovie.rightFilter.setVisible(false);

		super.onStart();
	}

	private class LoadTask extends AsyncTask<Object,Object,Object>	{

		public LoadTask() {
			// Runs on the thread that creates the task, before execute, so rows from an earlier
			// load are cleared before new ones are added.
			lParent.removeAllViews();
		}

		@Override
		protected void onPreExecute()
		{
		}

		@Override
		protected JSONArray doInBackground(Object[] arg0) {
			// loadVideos always returns null; onPostExecute ignores this result and reads
			// jsonMovieVideos instead.
			return loadVideos();
		}

		@Override
		protected void onPostExecute(Object result) {
			try {
				TypedValue a = new TypedValue();
				int primaryColor = mActivity.getResources().getColor(R.color.cinema);
				// Starts from the cinema color and is replaced by the theme's primaryC attribute
				// when the theme resolves it; used to color the "new" label.
				if (mActivity.getTheme().resolveAttribute(R.attr.primaryC, a, true)) primaryColor = a.data;

				ArrayList<Videos> videos = new ArrayList<>();
				JSONArray videosN = new JSONArray();

				// group consecutive videos by type
				int currTID = 0;
				// Only adjacent entries are merged: tIDs [0,0,1,0] give three groups (0 with two
				// videos, 1 with one, 0 with one), so a type can get more than one title row.
				for (int i = 0; i < jsonMovieVideos.length(); i++) {
					JSONObject jsonVideo = jsonMovieVideos.getJSONObject(i);
					int tID = jsonVideo.getInt("tID");
					if (tID == 2) //skip reviews
						continue;

					if (tID != currTID) {
						// currTID starts at 0, but videosN is still empty on the first item, so no
						// empty group is added when the first tID differs.
						if (videosN.length() > 0) videos.add(new Videos(currTID, videosN));

						//resetting
						videosN = new JSONArray();
						currTID = tID;
					}

					videosN.put(jsonVideo);
				}
				// Flushes the last run, which the loop never closes itself.
				if (videosN.length() > 0) videos.add(new Videos(currTID, videosN));

				Date currDate = new Date();

				for (int i = 0; i < videos.size(); i++) {
					Videos localVideos = videos.get(i);
					String groupName = "";

					// Type IDs with no case here, such as 4, get a title row with an empty title.
					switch(localVideos.typeID)
					{
						case 0: //trailer
							groupName = mActivity.getString(R.string.video_type_trailer);
							break;
						case 1: //interview
							groupName = mActivity.getString(R.string.video_type_interview);
							break;
						case 2: //review
							groupName = mActivity.getString(R.string.video_type_review);
							break;
						case 3: //others
							groupName = mActivity.getString(R.string.video_type_others);
							break;
						case 5: //behind the scenes
							groupName = mActivity.getString(R.string.video_type_behindscenes);
							break;
					}

					TableRow row = (TableRow) View.inflate(mActivity, R.layout.table_row_title,
							null);
					((TextView) row.findViewById(R.id.groupTitle)).setText(groupName);
					lParent.addView(row);

					for (int j = 0; j < localVideos.jsonVideos.length(); j++) {
						try {
							View videoView = View.inflate(mActivity, R.layout.movie_video_row, null);
							final JSONObject jsonVideo = localVideos.jsonVideos.getJSONObject(j);
							// A positive "sl" value overrides "cl" when choosing the flag image.
							int countryLang = jsonVideo.getInt("cl");
							int semanticLang = jsonVideo.getInt("sl");
							if (semanticLang > 0)
								countryLang = semanticLang;

							String title = jsonVideo.getString("t");
							//replace movieName
							title = title.replace(ActivityIntro.movieName + " - ", "");
							title = title.replace(ActivityIntro.movieOrgName + " - ", "");
							//capitalize
							if (title.length() > 0) title = title.substring(0, 1).toUpperCase() + title.substring(1);
							((TextView) videoView.findViewById(R.id.txtTitle)).setText(title);

							// The length is shown in brackets only when "l" is non-empty.
							if (jsonVideo.getString("l").length() > 0)
								((TextView) videoView.findViewById(R.id.txtPlayLength)).setText("[" + jsonVideo.getString("l") + "]");

							((ImageView) videoView.findViewById(R.id.imgFlag)).setImageDrawable(getVideoLangImage(countryLang));

							String strDate = "";
							boolean isNewVideo = false;
							// A video counts as new until the current time passes its "dd.MM.yyyy"
							// date plus 864,000,000 ms (ten days, within int range). A date of
							// 01.03.yyyy stays "new" until 11.03 at midnight, after which the date
							// itself is shown.
							if (jsonVideo.has("d") && jsonVideo.get("d") != JSONObject.NULL && jsonVideo.getString("d").length() > 0) {
								Date videoDate = new SimpleDateFormat("dd.MM.yyyy").parse(jsonVideo.getString("d"));
								Date videoDatePlus10 = new Date(videoDate.getTime() + 10*24*60*60*1000);
								if (currDate.after(videoDatePlus10)) {
									strDate = jsonVideo.getString("d"); //old video
								} else {
									strDate = getString(R.string.movie_new); //new video
									isNewVideo = true;
								}
							}
							
							if (isNewVideo)
								((TextView)videoView.findViewById(R.id.txtDate)).setTextColor(primaryColor);
							
							((TextView)videoView.findViewById(R.id.txtDate)).setText(strDate);

							// Records the title and "co" code as the latest video, and the "i" id
							// as watched when present, then opens the YouTube watch URL for "co"
							// with ACTION_VIEW.
							videoView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									try {
										((App) mActivity.getApplicationContext()).getDSObj().addLatestVideo(
												jsonVideo.getString("t"),
												jsonVideo.getString("co"));

										if (jsonVideo.has("i") && jsonVideo.get("i") != JSONObject.NULL)
											((App) mActivity.getApplicationContext()).getDSObj().addWatchedVideo(
												jsonVideo.getInt("i"));

										String url = "http://www.youtube.com/watch?v=" + jsonVideo.getString("co");
										Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
										mActivity.startActivity(i);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}});

							// Watched rows get a light gray background, and a "new" label on them
							// is replaced by the plain date in dark gray.
							if (jsonVideo.has("i") && jsonVideo.get("i") != JSONObject.NULL && (((App) mActivity.getApplicationContext()).getDSObj().isVideoWatched(null, jsonVideo.getInt("i")))) {
								((LinearLayout)videoView.findViewById(R.id.videoRow)).setBackgroundColor(getResources().getColor(R.color.white_light_gray));
								if (isNewVideo) {
									((TextView)videoView.findViewById(R.id.txtDate)).setTextColor(mActivity.getResources().getColor(R.color.dark_gray));
									((TextView)videoView.findViewById(R.id.txtDate)).setText(jsonVideo.getString("d"));
								}
							}

							lParent.addView(videoView);
						} catch (JSONException e) {
							Log.e("log_tag", "MovieVideosLayout: " + e.toString());
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				}

			} catch (Exception e) {
				Log.e("log_tag", "MovieVideos-LoadTask: " + e.toString());
			}
		}
	}

	/**
	 * Maps a language code to its flag drawable; any code without a case falls back to
	 * movie_lang_1.
	 */
	public Drawable getVideoLangImage(int countryLang){
		Drawable langImg;
		switch(countryLang) {
			case 1:
				langImg = getResources().getDrawable(R.drawable.movie_lang_1);
				break;
			case 2:
				langImg = getResources().getDrawable(R.drawable.movie_lang_2);
				break;
			case 3:
				langImg = getResources().getDrawable(R.drawable.movie_lang_3);
				break;
			case 4:
				langImg = getResources().getDrawable(R.drawable.movie_lang_4);
				break;
			case 5:
				langImg = getResources().getDrawable(R.drawable.movie_lang_5);
				break;
			case 6:
				langImg = getResources().getDrawable(R.drawable.movie_lang_6);
				break;
			case 7:
				langImg = getResources().getDrawable(R.drawable.movie_lang_7);
				break;
			case 8:
				langImg = getResources().getDrawable(R.drawable.movie_lang_8);
				break;
			case 9:
				langImg = getResources().getDrawable(R.drawable.movie_lang_9);
				break;
			case 10:
				langImg = getResources().getDrawable(R.drawable.movie_lang_10);
				break;
			case 16:
				langImg = getResources().getDrawable(R.drawable.movie_lang_16);
				break;
			case 18:
				langImg = getResources().getDrawable(R.drawable.movie_lang_18);
				break;
			case 25:
				langImg = getResources().getDrawable(R.drawable.movie_lang_25);
				break;
			case 26:
				langImg = getResources().getDrawable(R.drawable.movie_lang_26);
				break;
			default:
				langImg = getResources().getDrawable(R.drawable.movie_lang_1);

		}

		return langImg;
	}

	// fills jsonMovieVideos; the result is read from the field, not the return value
	private JSONArray loadVideos() {
		// Takes the movie ID from the movie activity, falling back to the application's stored ID
		// when it is 0.
		int movieID = ActivityIntro.actMovie.movieID;
		if (movieID == 0) movieID = ((App) mActivity.getApplicationContext()).getMovieID();

		// Fetched only while the field is null, so if the view is recreated, the same fragment
		// instance reuses its first result instead of querying again.
		if (jsonMovieVideos == null)
			jsonMovieVideos = ((App) mActivity.getApplicationContext()).getExternalServerObj().getMovieVideos(movieID);

		return null;
	}
}
