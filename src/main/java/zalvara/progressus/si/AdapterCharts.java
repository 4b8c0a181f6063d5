/*
 * Binds a list of Movie records to list rows, picking the row layout and the fields to fill from
 * the displayType given at construction. getView handles a placeholder record first. Otherwise it
 * inflates or reuses a row and caches its child views in a ViewHolder kept as the row's tag. It
 * then fills the shared parts (image, title with a favourite or watched icon, subtitle lines), and
 * a switch on displayType fills the parts specific to each mode. Row clicks set the static
 * ActivityIntro.actMovie parameters before starting a movie screen, while video clicks record the
 * video through DatabaseHelper and open a YouTube watch URL.
 */
package zalvara.progressus.si;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;

import java.util.ArrayList;

/**
 * Keeps no selection or filter state; every row is rebuilt from its Movie on each getView call.
 */
public class AdapterCharts extends ArrayAdapter<Movie> {


    /**
     * The same ArrayList object handed to the ArrayAdapter superclass, so edits made through
     * addMovies and clearMovies change the data the superclass counts and returns.
     */
    private ArrayList<Movie> arrayMovies;
    private LayoutInflater layoutInflater;
    private Activity activity;
    /**
     * imgWidth and imgHeight are written into every row image's layout params; the four drawable
     * ids are picked by theme in the constructor.
     */
    private int imgWidth, imgHeight, displayType, videoRow, movieFav, movieFavWatched, movieWatched;
    private DatabaseHelper ds;
    private boolean bSpaceBottomBanner;
    /**
     * Movie ids marked as watched; null is allowed and means no movie gets a watched icon.
     */
    private ArrayList<Integer> watched;
    private int progressStyle = R.drawable.progress_review;
    /**
     * listType 0 makes a row click open ActivityMovieShort with a schedule; any other value opens
     * ActivityMovie without one.
     */
    private int themeID = 0, listType = 0;

    public AdapterCharts(Activity activity, int textViewResourceId, DatabaseHelper ds, ArrayList<Movie> items, int imgW, int imgH, int displayType,
                         boolean bSpaceBottomBanner, ArrayList<Integer> watched, int listType
    ) {
        super(activity, textViewResourceId, items);
        this.activity = activity;
        this.arrayMovies = items;
        imgWidth = imgW;
        imgHeight = imgH;
        this.displayType = displayType;
        this.ds = ds;
        this.bSpaceBottomBanner = bSpaceBottomBanner;
        this.watched = watched;
        // Only theme 1 switches the drawables below to the gray set; every other theme keeps the
        // blue defaults.
        this.themeID = Utils.getTheme(activity);
        this.listType = listType;

        videoRow = R.drawable.video_row_blue;
        movieFav = R.drawable.m_f_blue;
        movieFavWatched = R.drawable.m_f_w_blue;
        movieWatched = R.drawable.m_w_blue;

        if (themeID == 1) {
            videoRow = R.drawable.video_row_gray;
            movieFav = R.drawable.m_f_gray;
            movieFavWatched = R.drawable.m_f_w_gray;
            movieWatched = R.drawable.m_w_gray;
        }

        // Fetched once and reused for every normal row; the placeholder row fetches its own
        // inflater.
        layoutInflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The style is read only when a new row is inflated with displayType 2, so rows that already
     * exist keep their old drawable.
     */
    public void setProgressStyle(int style) {
        this.progressStyle = style;
    }

    /**
     * Appends to the shared list; neither this nor clearMovies calls notifyDataSetChanged, so a
     * redraw is left to the caller.
     */
    public void addMovies(ArrayList<Movie> items) {
        this.arrayMovies.addAll(items);
    }

    public void clearMovies() {
        this.arrayMovies.clear();
    }

    /**
     * Returns the given row untouched, which may be null, when the list is null or the position is
     * past its end; for example, size 3 and position 3 fails the second check.
     */
    public View getView(final int position, View row, ViewGroup parent) {

        ViewHolder vh;
        Movie myMovie;

        String s;
        int addViewID;

        if (arrayMovies == null) return row;
        if (position > arrayMovies.size() - 1) return row;

        // Index of the last item, used only to decide which row gets the extra bottom padding.
        final int maxCount = this.arrayMovies.size() - 1;
        myMovie = arrayMovies.get(position);

        // A movieID of -9999 always gets a freshly inflated info layout showing the empty-schedule
        // text, ignoring any recycled row and setting no ViewHolder tag.
        if (myMovie.movieID == -9999) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.group_cinema_info, null);

            TextView tv = (TextView) row.findViewById(R.id.lastInfo);
            tv.setText(activity.getString(R.string.schedule_empty));
            tv.setVisibility(View.VISIBLE);
        } else {

            // A new holder starts with every field null, so each lazy findViewById below runs once
            // per row and is then reused.
            if (row == null) {
                vh = new ViewHolder();
                if (displayType == 7) {
                    row = layoutInflater.inflate(R.layout.reminders_row, null);
                } else {
                    row = layoutInflater.inflate(R.layout.charts_row, null);

                    // The grade bar's drawable is set only here at inflation, not on reuse.
                    if (displayType == 2) {
                        MyProgressBar mpb = (MyProgressBar) row.findViewById(R.id.progressGrade);
                        mpb.setProgressDrawable(activity.getResources().getDrawable(progressStyle));
                    }
                }
            } else {
                // A recycled row without a tag gets a fresh holder, so its child views are looked
                // up again.
                if (row.getTag() != null)
                    vh = (ViewHolder) row.getTag();
                else
                    vh = new ViewHolder();
            }

            if (vh.cm == null) {
                vh.cm = (RelativeLayout) row.findViewById(R.id.childRowMain);
            }

            // Padding is reset to zero for every other row because a recycled row may still carry
            // the 60-pixel padding from being the last item.
            if ((position == maxCount) && (bSpaceBottomBanner)) {
                vh.cm.setPadding(0, 0, 0, 60);
            } else {
                vh.cm.setPadding(0, 0, 0, 0);
            }
            // Replaced on every bind so the handler captures this row's movie and position; ids of
            // 0 or less do nothing on click.
            vh.cm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (myMovie.movieID > 0) {
                        ActivityIntro.lastPosition = position - 2;
                        Intent intent;
                        if (AdapterCharts.this.listType == 0) {
                            intent = new Intent(AdapterCharts.this.activity, ActivityMovieShort.class);
                            ActivityIntro.actMovie.hasSchedule = true;
                        } else {
                            intent = new Intent(AdapterCharts.this.activity, ActivityMovie.class);
                            ActivityIntro.actMovie.hasSchedule = false;
                        }
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        // The target activity is started only after the static actMovie is filled,
                        // so it reads this movie's id and clearData flag.
                        ActivityIntro.actMovie.setParams(myMovie.movieID, 0, "", "");
                        ActivityIntro.actMovie.clearData = true;
                        activity.startActivity(intent);
                    }
                }
            });


            if (vh.sep == null) vh.sep = (LinearLayout) row.findViewById(R.id.tableRowSeparator);
            // Hidden first so a recycled row does not keep a previous item's date header; it is
            // shown again only for a non-empty sSeparatorLine.
            vh.sep.setVisibility(View.GONE);

            if (myMovie.sSeparatorLine.length() > 0) {
                vh.sep.setVisibility(View.VISIBLE);
                TextView tv;
                tv = (TextView) row.findViewById(R.id.dateSeparator);
                tv.setText(myMovie.sSeparatorLine);
            }


            if (vh.myImg == null) {
                vh.myImg = (ImageView) row.findViewById(R.id.image);
            }
            // Made visible again because an earlier binding with a movieID below 1 may have hidden
            // it.
            vh.myImg.setVisibility(View.VISIBLE);

            vh.myImg.getLayoutParams().width = imgWidth;
            vh.myImg.getLayoutParams().height = imgHeight;

            // With hasImage 1 the image path is built from the movie id, and localImage adds the
            // language folder; movieID 42 with folder 3 gives images/movies/3/42. The full URL is
            // also stored as the view's tag.
            if (myMovie.hasImage == 1) {
                s = "images/movies/" + myMovie.movieID;
                if (myMovie.localImage) {
                    s = "images/movies/" + ActivityIntro.languageImageFolderID + "/" + myMovie.movieID;
                }

                vh.myImg.setTag("http://www.cinema-app.example/" + s + ".jpg");
                ((App) activity.getApplicationContext()).getImgLoader().displayImage("http://www.cinema-app.example/" + s + ".jpg", vh.myImg);
            } else {
                // Rows with no image hide the picture when the id is below 1 and otherwise show
                // the shared gray placeholder.
                if (myMovie.movieID < 1) {
                    vh.myImg.setVisibility(View.GONE);
                } else {
                    ((App) activity.getApplicationContext()).getImgLoader().displayImage("http://www.cinema-app.example/images/no_image_gray.jpg", vh.myImg);
                }
            }

            // The three checks are mutually exclusive: favourite only gives movieFav, watched only
            // gives movieWatched, both gives movieFavWatched, and neither leaves 0.
            boolean watchedMovie = false;
            if ((watched != null) && (watched.contains(myMovie.movieID))) {
                watchedMovie = true;
            }
            addViewID = 0;
            if ((myMovie.isFavorite) && (!watchedMovie)) {
                addViewID = movieFav;
            }
            if ((!myMovie.isFavorite) && (watchedMovie)) {
                addViewID = movieWatched;
            }
            if ((myMovie.isFavorite) && (watchedMovie)) {
                addViewID = movieFavWatched;
            }


            if (vh.movieName == null) vh.movieName = (TextView) row.findViewById(R.id.movieName);

            vh.movieName.setText(myMovie.nameHtml);
            // The plain name kept as a tag is read back by the video click handlers as the title
            // passed to addLatestVideo.
            vh.movieName.setTag(myMovie.name);

            // Passing 0 clears the end icon a recycled row may still show.
            if (addViewID > 0) {
                vh.movieName.setCompoundDrawablesWithIntrinsicBounds(0, 0, addViewID, 0);
            } else {
                vh.movieName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }


            // For types 1 and 6 a tap on the image plays the video: it records the title and video
            // key, marks the video watched only when videoID is positive, and opens the watch URL
            // built from myMovie.youtube.
            if ((displayType == 1) || (displayType == 6)) {
                final ViewHolder vh1 = vh;
                vh.myImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ds.addLatestVideo((String) vh1.movieName.getTag(), myMovie.youtube);
                        if (myMovie.videoID > 0) ds.addWatchedVideo(myMovie.videoID);

                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + myMovie.youtube));
                        activity.startActivity(intent);
                    }
                });
            }

            // The reminders layout used by type 7 gets no subtitle lines.
            if (displayType != 7) {
                if (vh.movieOrg == null) vh.movieOrg = (TextView) row.findViewById(R.id.movieOrgTitle);
                if (vh.movieGenre == null) vh.movieGenre = (TextView) row.findViewById(R.id.movieGenre);

                if (myMovie.movieID > 0) {
                    vh.movieGenre.setVisibility(View.VISIBLE);
                    // For type 4 the second line holds year and rating. Year 2014 with rating
                    // "7.5" gives "2014, Imdb:7.5". Year 0 with the same rating gives ",
                    // Imdb:7.5". movieOrg is hidden when the text is empty.
                    switch (displayType) {
                        case 4://new cinema
                            vh.movieGenre.setText(myMovie.genres);

                            s = "";
                            if (myMovie.publishYear > 0) s = myMovie.publishYear + "";
                            if (myMovie.rating.length() > 0) s = s + ", Imdb:" + myMovie.rating;

                            if (s.length() > 0) {
                                vh.movieOrg.setText(s);
                                vh.movieOrg.setVisibility(View.VISIBLE);
                            } else vh.movieOrg.setVisibility(View.GONE);

                            break;

                        // Case 5 puts its bold line in movieOrg and falls into default, whose
                        // reset of movieOrg is skipped for type 5 so this text stays.
                        case 5:
                            vh.movieOrg.setText(Html.fromHtml("<b>Ab " + myMovie.youtube + "</b>"));
                            vh.movieOrg.setVisibility(View.VISIBLE);
                            // falls through to the genre line

                        default:
                            s = "";
                            if (displayType != 5) {
                                vh.movieOrg.setText("");
                                vh.movieOrg.setVisibility(View.GONE);
                                // The original title appears only when it differs from the display
                                // name, compared character by character with contentEquals.
                                if (!myMovie.name.contentEquals(myMovie.orgTitle)) {
                                    vh.movieOrg.setText(Html.fromHtml(myMovie.orgTitle));
                                    vh.movieOrg.setVisibility(View.VISIBLE);
                                }
                            }


                            // Genres and year are joined with a comma only when both exist:
                            // "Drama" and 2014 give "Drama, 2014", empty genres give "2014", and
                            // year 0 leaves just the genres.
                            s = myMovie.genres;
                            if (myMovie.publishYear > 0) {
                                if (s.length() > 0) s += ", ";
                                s += myMovie.publishYear + "";
                            }

                            vh.movieGenre.setText(s);
                            break;
                    }
                } else {
                    // Rows whose id is 0 or less show only a non-empty genre line and always hide
                    // movieOrg.
                    if (myMovie.genres.length() > 0) {
                        vh.movieGenre.setVisibility(View.VISIBLE);
                        vh.movieGenre.setText(myMovie.genres);
                    } else {
                        vh.movieGenre.setVisibility(View.GONE);
                    }
                    vh.movieOrg.setVisibility(View.GONE);
                }
            }

            // Types without a case here, such as 5, get nothing beyond the shared fields.
            switch (displayType) {
                case 7:
                    // A videoID of -999 turns the reminder row into a grade row: the reminder icon
                    // is hidden and langInfo and langInfoSub fill the two text lines.
                    if (myMovie.videoID != -999) {
                        if (vh.swipeLayout == null)
                            vh.swipeLayout = (SwipeLayout) row.findViewById(R.id.swipeRow);

                        // The swipe mode, left drag view and trash handler are set on every bind;
                        // a trash tap calls deleteReminder with this movie's reminderRowID, which
                        // requires the activity to be a MainActivity.
                        vh.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
                        vh.swipeLayout.addDrag(SwipeLayout.DragEdge.Left, row.findViewById(R.id.bottom_wrapper));
                        vh.swipeLayout.findViewById(R.id.trash).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((MainActivity) activity).deleteReminder(myMovie.reminderRowID);
                            }
                        });

                        // These lookups are not cached in the holder, so each bind searches the
                        // row again.
                        TextView tv = (TextView) row.findViewById(R.id.movieCinema);
                        tv.setText(myMovie.directors);

                        tv = (TextView) row.findViewById(R.id.movieTime);
                        tv.setText(myMovie.sPlayDate);

                        tv = (TextView) row.findViewById(R.id.movieTimeRem);
                        tv.setText(myMovie.videoUpdated);
                    } else {
                        ((ImageView) row.findViewById(R.id.reminder_icon)).setVisibility(View.GONE);

                        ((TextView) row.findViewById(R.id.movieTime)).setText(activity.getString(R.string.movie_grade) + ": " + myMovie.langInfo);
                        ((TextView) row.findViewById(R.id.movieTimeRem)).setText(myMovie.langInfoSub);
                    }

                    // childRowMain is the same view as vh.cm, so this handler replaces the one set
                    // earlier; reminder rows always open ActivityMovie without a schedule,
                    // whatever listType is.
                    RelativeLayout rl = (RelativeLayout) row.findViewById(R.id.childRowMain);
                    if (rl != null) {
                        rl.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(activity, ActivityMovie.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                                ActivityIntro.actMovie.setParams(myMovie.movieID, 0, "", "");
                                ActivityIntro.actMovie.hasSchedule = false;
                                ActivityIntro.actMovie.clearData = true;
                                activity.startActivity(intent);
                            }
                        });
                    }
                    break;

                case 0:
                    if (vh.pos == null) vh.pos = (TextView) row.findViewById(R.id.moviePosition);

                    // Shows the 1-based rank, so position 0 reads "1", in a column half as wide as
                    // the image.
                    s = Integer.toString(position + 1);
                    vh.pos.setText(s);
                    vh.pos.getLayoutParams().width = imgWidth / 2;
                    vh.pos.setVisibility(View.VISIBLE);
                    break;

                // Cases 1 and 8 share the video block; 8 labels it as a video review and 1 as a
                // trailer with its upload date.
                case 1:
                case 8:
                    if (vh.imagePlayBack == null)
                        vh.imagePlayBack = (ImageView) row.findViewById(R.id.imgPlayBack);
                    if (vh.imagePlayBack != null) vh.imagePlayBack.setVisibility(View.GONE);

                    if (vh.rlVideo == null)
                        vh.rlVideo = (RelativeLayout) row.findViewById(R.id.movieVideo);
                    if (vh.rlVideo != null) vh.rlVideo.setVisibility(View.GONE);
                    vh.rlVideo.setVisibility(View.VISIBLE);
                    vh.imagePlayBack.setVisibility(View.VISIBLE);
                    if (vh.fldUrl == null)
                        vh.fldUrl = (TextView) row.findViewById(R.id.txtVideo);

                    if (displayType != 8) {
                        s = activity.getString(R.string.movie_play_trailer);
                        // A videoLangID below 4 switches to the alternate trailer label.
                        if (myMovie.videoLangID < 4)
                            s = activity.getString(R.string.movie_play_trailer_ov);
                        if (vh.fldUpload == null)
                            vh.fldUpload = (TextView) row.findViewById(R.id.movieVideoUpload);
                        vh.fldUpload.setText(myMovie.videoUpdated);
                        vh.fldUpload.setVisibility(View.VISIBLE);

                    } else {
                        s = activity.getString(R.string.movie_play_video_review);
                        if (vh.reviewName == null) {
                            vh.reviewName = (TextView) row.findViewById(R.id.reviewName);
                        }
                        // For type 8 the reviewer line and date come from langInfo and
                        // langInfoSub.
                        vh.reviewName.setText(myMovie.langInfo);
                        vh.reviewName.setVisibility(View.VISIBLE);
                        if (vh.reviewDate == null) {
                            vh.reviewDate = (TextView) row.findViewById(R.id.reviewDate);
                        }
                        vh.reviewDate.setText(myMovie.langInfoSub);
                        vh.reviewDate.setVisibility(View.VISIBLE);
                    }
                    vh.fldUrl.setText(s);
                    vh.fldUrl.setVisibility(View.VISIBLE);

                    final ViewHolder vh1 = vh;
                    // Same play action as the image tap: record the title and video, then open the
                    // watch URL.
                    vh.rlVideo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ds.addLatestVideo((String) vh1.movieName.getTag(), myMovie.youtube);
                            if (myMovie.videoID > 0) ds.addWatchedVideo(myMovie.videoID);

                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + myMovie.youtube));
                            activity.startActivity(intent);
                        }
                    });

                    break;

                case 2:
                    if (vh.reviewName == null) vh.reviewName = (TextView) row.findViewById(R.id.reviewName);
                    // For critic rows the youtube field is shown after the site label, and
                    // videoUpdated is shown as the review date.
                    vh.reviewName.setText(activity.getString(R.string.criticts_site) + " " + myMovie.youtube);
                    vh.reviewName.setVisibility(View.VISIBLE);

                    if (vh.reviewDate == null) vh.reviewDate = (TextView) row.findViewById(R.id.reviewDate);
                    vh.reviewDate.setText(myMovie.videoUpdated);
                    vh.reviewDate.setVisibility(View.VISIBLE);

                    // The grade is drawn on a 0 to 10 bar: a videoLangID of 7 fills 7 of 10 and
                    // reads "7 / 10"; 0 or less hides the bar if it was already looked up.
                    if (myMovie.videoLangID > 0) {
                        if (vh.expBar == null)
                            vh.expBar = (MyProgressBar) row.findViewById(R.id.progressGrade);
                        vh.expBar.setVisibility(View.VISIBLE);
                        vh.expBar.setMax(10);
                        vh.expBar.setProgress(myMovie.videoLangID);
                        vh.expBar.setText(myMovie.videoLangID + " / 10");
                    } else if (vh.expBar != null) vh.expBar.setVisibility(View.GONE);
                    break;

                case 3:
                    // A rewardType of 1 gets the winner background; every other row gets the
                    // theme's video row background, which also clears a winner background left on
                    // a recycled row.
                    if (myMovie.rewardType == 1) {
                        vh.cm.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.movie_row_reward_winner));
                    } else {
                        vh.cm.setBackgroundDrawable(activity.getResources().getDrawable(videoRow));
                    }
                    if (vh.directors == null)
                        vh.directors = (TextView) row.findViewById(R.id.movieDirector);
                    vh.directors.setText(Html.fromHtml(activity.getString(R.string.movie_director) + myMovie.directors));
                    vh.directors.setVisibility(View.VISIBLE);

                    if (vh.nominie == null) vh.nominie = (TextView) row.findViewById(R.id.rewardNominie);
                    // The nominee line is shown as HTML only when rewardInfo is non-empty,
                    // otherwise hidden.
                    if (myMovie.rewardInfo.length() > 0) {
                        vh.nominie.setText(Html.fromHtml(myMovie.rewardInfo));
                        vh.nominie.setVisibility(View.VISIBLE);
                    } else vh.nominie.setVisibility(View.GONE);
                    break;

                case 4:
                    if (vh.newName == null) vh.newName = (TextView) row.findViewById(R.id.newThisWeek);

                    // The new-this-week label follows the flag on every bind, so recycled rows do
                    // not keep it.
                    if (myMovie.newThisWeek) {
                        vh.newName.setVisibility(View.VISIBLE);
                    } else {
                        vh.newName.setVisibility(View.GONE);
                    }
                    break;

                // Type 6 uses the same video block as type 1, but its label is rewardInfo, with
                // the alternate video string appended after " - " when videoLangID is below 4.
                case 6:
                    if (vh.imagePlayBack == null)
                        vh.imagePlayBack = (ImageView) row.findViewById(R.id.imgPlayBack);
                    if (vh.imagePlayBack != null) vh.imagePlayBack.setVisibility(View.GONE);

                    if (vh.rlVideo == null)
                        vh.rlVideo = (RelativeLayout) row.findViewById(R.id.movieVideo);
                    if (vh.rlVideo != null) vh.rlVideo.setVisibility(View.GONE);
                    vh.rlVideo.setVisibility(View.VISIBLE);
                    vh.imagePlayBack.setVisibility(View.VISIBLE);
                    // fldUrlO and fldUploadO are separate holder fields that point at the same
                    // txtVideo and movieVideoUpload views as fldUrl and fldUpload.
                    if (vh.fldUrlO == null)
                        vh.fldUrlO = (TextView) row.findViewById(R.id.txtVideo);

                    s = myMovie.rewardInfo;

                    if (myMovie.videoLangID < 4)
                        s = myMovie.rewardInfo + " - " + activity.getString(R.string.movie_play_video_ov);
                    vh.fldUrlO.setText(Html.fromHtml(s));
                    vh.fldUrlO.setVisibility(View.VISIBLE);

                    if (vh.fldUploadO == null)
                        vh.fldUploadO = (TextView) row.findViewById(R.id.movieVideoUpload);
                    vh.fldUploadO.setText(myMovie.videoUpdated);
                    vh.fldUploadO.setVisibility(View.VISIBLE);

                    final ViewHolder vh2 = vh;
                    vh.rlVideo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ds.addLatestVideo((String) vh2.movieName.getTag(), myMovie.youtube);
                            if (myMovie.videoID > 0) ds.addWatchedVideo(myMovie.videoID);

                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + myMovie.youtube));
                            activity.startActivity(intent);
                        }
                    });
                    break;
            }
            // Stored after all lookups so the next reuse of this row finds every cached view.
            row.setTag(vh);

        }
		// Runs for both the placeholder row and normal rows, and casts the row to ViewGroup, so
		// each inflated layout must have a ViewGroup root.
		FontUtils.setRobotoFont(activity, (ViewGroup) row);

        return row;
    }

    /**
     * Per-row cache of child views; each field stays null until the code first needs that view,
     * and then it is kept for later binds.
     */
    static class ViewHolder {
        ImageView myImg, imagePlayBack;
        TextView movieName, movieOrg, pos, movieGenre, directors, nominie, newName, mn, reviewName, reviewDate;
        TextView fldUrl, fldUpload, fldUrlO, fldUploadO;
        RelativeLayout cm, rlVideo;
        LinearLayout sep;
        MyProgressBar expBar;
        SwipeLayout swipeLayout;
        RelativeLayout childRowMain;
    }
}
