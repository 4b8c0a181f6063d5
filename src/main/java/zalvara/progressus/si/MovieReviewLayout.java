/*
 * Builds one review row from a JSON object, choosing a video or text layout by whether key "v" is
 * present and non-null, and a compact or extended set of fields by extendedView. Compact rows read
 * the title from "sN", a grade out of 10 from "rG" and a link from "rU". Extended rows read "s"
 * with an optional "r", a grade out of 100 from "g" and a link from "u". Video rows in either mode
 * shade themselves once watched, and on a tap they record the view before opening a watch page.
 */
package zalvara.progressus.si;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class MovieReviewLayout extends LinearLayout {

    public MovieReviewLayout(final Context context, final JSONObject obj, boolean extendedView, int progressBarStyle) {
        super(context, null);

        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        boolean isVideoReview = false;
        View v;

        try {
            if(obj.has("v") && obj.get("v") != JSONObject.NULL) {
                isVideoReview = true;
                // Inflating with this as root attaches the layout to this view and returns this
                // view, so v, and any click listener set on it, covers the whole row.
                v = vi.inflate(R.layout.movie_video_review_row, this);
            } else
                v = vi.inflate(R.layout.movie_review_row, this);

            if(!extendedView) {

                TextView txtReviewTitle = (TextView) v.findViewById(R.id.txtReviewTitle);
                // getString throws JSONException when "sN" is missing, which skips the rest of the
                // setup.
                txtReviewTitle.setText(Html.fromHtml(obj.getString("sN")));

                TextView txtReviewDate = (TextView) v.findViewById(R.id.txtReviewDate);
                if(obj.has("rD") && obj.get("rD") != JSONObject.NULL)
                    txtReviewDate.setText(obj.getString("rD"));

                // A grade of 0 or below leaves the bar hidden; rG 7 sets progress 7 of max 10 and
                // the label " 7 / 10 ".
                if(obj.has("rG") && obj.getInt("rG") > 0) {
                    MyProgressBar grade = (MyProgressBar) v.findViewById(R.id.reviewGrade);
                    // progressBarStyle is a drawable resource ID applied as the bar's progress
                    // drawable.
                    grade.setProgressDrawable(getResources().getDrawable(progressBarStyle));
                    grade.setVisibility(View.VISIBLE);
                    grade.setMax(10);
                    grade.setProgress(obj.getInt("rG"));
                    grade.setText(" " + obj.getInt("rG") + " / 10 ");
                }

                if(!isVideoReview) {
                    final String clickUrl = obj.getString("rU");
                    //set Listeners
                    v.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openLink(context, clickUrl);
                        }
                    });
                } else {
                    final String clickUrl = obj.getString("vC");
                    final int videoID = obj.getInt("vID");

                    // A video already recorded as watched gets the light gray background, and the
                    // click handler below adds new views through addWatchedVideo.
                    if(((App) context.getApplicationContext()).getDSObj().isVideoWatched(null, videoID))
                        v.findViewById(R.id.mainLayout).setBackgroundColor(getResources().getColor(R.color.white_light_gray));

                    v.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((App) context.getApplicationContext()).getDSObj().addWatchedVideo(videoID);
                            // The "vC" value becomes the v query parameter of the watch page
                            // address.
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + clickUrl)));

                        }
                    });
                }
            } else {

                String rating;
                if(!isVideoReview)
                    rating = obj.getString("s") + (obj.has("r") && obj.get("r") != JSONObject.NULL ? " - " + obj.get("r") : "");
                else
                    rating = obj.getString("sN");

                TextView txtReviewTitle = (TextView) v.findViewById(R.id.txtReviewTitle);
                txtReviewTitle.setText(Html.fromHtml(rating));

                if(obj.has("rD") && obj.get("rD") != JSONObject.NULL) {
                    TextView txtReviewDate = (TextView) v.findViewById(R.id.txtReviewDate);
                    txtReviewDate.setText(obj.getString("rD"));
                }

                // g 75 shows progress 75 of 100 and the label " 75 / 100 "; a value of 0 or less
                // keeps the bar hidden.
                if(obj.has("g") && obj.getInt("g") > 0) {
                    MyProgressBar grade = (MyProgressBar) v.findViewById(R.id.reviewGrade);
                    grade.setProgressDrawable(getResources().getDrawable(progressBarStyle));
                    grade.setVisibility(View.VISIBLE);
                    grade.setMax(100);
                    grade.setProgress(obj.getInt("g"));
                    grade.setText(" " + obj.getInt("g") + " / 100 ");
                }

                if(!isVideoReview) {
                    // Extended text rows take their link from "u" rather than "rU".
                    final String clickUrl = obj.getString("u");
                    //set Listeners
                    v.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openLink(context, clickUrl);
                        }
                    });
                } else {
                    final String clickUrl = obj.getString("vC");
                    final int videoID = obj.getInt("vID");

                    if(((App) context.getApplicationContext()).getDSObj().isVideoWatched(null, videoID))
                        v.findViewById(R.id.mainLayout).setBackgroundColor(getResources().getColor(R.color.white_light_gray));

                    v.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((App) context.getApplicationContext()).getDSObj().addWatchedVideo(videoID);
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + clickUrl)));

                        }
                    });
                }
            }

        } catch (JSONException e) {
            // A missing or mistyped key ends setup here with only a log entry, leaving the fields
            // filled so far and possibly no click listener.
            Log.e("log_tag", "MovieReviewLayout: " + e.toString());
        }
    }

    /** Opens a review's link in a browser, with http:// when it has no scheme. */
    private static void openLink(Context context, String clickUrl) {
        String url = clickUrl;
        if (!url.startsWith("http://") && !url.startsWith("https://"))
            url = "http://" + url;
        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // When no installed app can handle the intent, the tap does nothing rather than throwing
        // ActivityNotFoundException.
        if (webIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(webIntent);
        }
    }
}
