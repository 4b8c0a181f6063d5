/*
 * Builds one horizontal row of image tiles for a home screen section, all within its constructor.
 * The constructor inflates R.layout.news_row into itself and sets up the header title and button
 * according to showScrollType. Then, for every Movie in the list, it creates a RelativeLayout tile
 * holding the image, overlays that depend on the type and a name footer, and appends the tile to
 * the newsScroll layout. showScrollType also decides what a tile click does: types 1 and 4 record
 * the video and open it on YouTube, and other types open ActivityMovie. Any exception while
 * building is logged and stops further tiles.
 */
package zalvara.progressus.si;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class VideoLayout extends LinearLayout
{
    /**
     * act must be a MainActivity by the time a header button is clicked, because every button
     * handler casts it. Each movieInfo entry gives one tile in list order, so an empty list yields
     * a row with no tiles.
     */
    public VideoLayout(final Activity act, String strHeader, ArrayList<Movie> movieInfo, final int showScrollType)
    {
        // The view itself is built on the application context, so the getResources() calls below
        // go through it, while child views and the theme lookup use act.
        super(act.getApplicationContext(), null);

        LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflating with this as root attaches the layout to this view and returns this, so view
        // and this are the same object for the findViewById calls.
        View view = inflater.inflate(R.layout.news_row, this);

        try
        {

            RelativeLayout topLayout = (RelativeLayout) view.findViewById(R.id.topScrollPanel);

            // type 2 has no header panel
            if (showScrollType != 2)
            {
                // The panel is only ever made visible here; for type 2 it keeps whatever
                // visibility the layout file gives it.
                topLayout.setVisibility(VISIBLE);

                TextView newsHeader = (TextView) view.findViewById(R.id.newsTitle);
                newsHeader.setText(strHeader);

                TextView btn = (TextView) view.findViewById(R.id.btnGo);
                // Each listed type wires the button to a different MainActivity screen. Other
                // types, such as 3, still show the header, but their button gets no listener.
                switch (showScrollType)
                {
                    case 1:
                        btn.setOnClickListener(new OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                ((MainActivity)act).openLastVideosFragment();
                            }
                        });
                        break;

                    case 4:
                        btn.setOnClickListener(new OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                ((MainActivity)act).openLastVideoReviewsFragment();
                            }
                        });
                        break;

                    case 0:
                        btn.setOnClickListener(new OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                ((MainActivity)act).openTopFragment();
                            }
                        });
                        break;

                    case 6:
                        btn.setOnClickListener(new OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                ((MainActivity)act).openTVGuide();
                            }
                        });
                        break;

                    case 5:
                        btn.setOnClickListener(new OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                ((MainActivity)act).openVodFragment();
                            }
                        });
                        break;
                }
            }

            LinearLayout scrollLayout = (LinearLayout) view.findViewById(R.id.newsScroll);

            // Tile height is the screen width divided by 3.5 in portrait or by 7 in landscape,
            // truncated to int; a 1080-pixel-wide portrait screen gives 308.
            int px = (int)(act.getWindowManager().getDefaultDisplay().getWidth()/3.5);

            if (act.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                px = act.getWindowManager().getDefaultDisplay().getWidth()/7;
            }

            // Width is the height divided by 1.39, so 308 gives 221, and a 1920-wide landscape
            // screen gives height 274 and width 197. This one params object is shared by every
            // image and container, so changing it would resize all tiles at once.
            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams((int)(px / 1.39), px);
            imageParams.rightMargin = 5;

            // Side length in pixels of the square play icon laid over video tiles.
            int playSize = (int)getResources().getDimension(R.dimen.homeImagePlayBack);

            TypedValue typedValue = new TypedValue();
            // Falls back to R.color.cinema when the theme does not resolve homeTabOn; the chosen
            // color is reused for the row background and for every text strip on the tiles.
            int homeTabOnColor = getResources().getColor(R.color.cinema);
            if (act.getTheme().resolveAttribute(R.attr.homeTabOn, typedValue, true))
            {
                homeTabOnColor = typedValue.data;
            }

            scrollLayout.setBackgroundColor(homeTabOnColor);


            for (int i = 0; i < movieInfo.size(); i++)
            {
                final Movie myMovie = movieInfo.get(i);

                // RELATIVE LAYOUT
                RelativeLayout container = new RelativeLayout(act);

                // IMAGE
                ImageView movieImage = new ImageView(act);
                movieImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                movieImage.setPadding(1, 3, 1, 3);

                movieImage.setLayoutParams(imageParams);

                movieImage.setTag(myMovie.movieID);

                // The image path is built from the movie ID, with the ActivityIntro language
                // folder inserted only for movies flagged localImage.
                String imgID = "images/movies/" + myMovie.movieID;

                if (myMovie.localImage == true)
                    imgID = "images/movies/" + ActivityIntro.languageImageFolderID + "/" + myMovie.movieID;

                movieImage.setTag("https://cinema.example/" + imgID + ".jpg");

                ((App)act.getApplicationContext()).getImgLoader().displayImage("https://cinema.example/" + imgID + ".jpg", movieImage);

                // myMovie and showScrollType are captured per tile, so each click acts on the
                // movie of its own tile.
                movieImage.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // types 1 and 4 are video lists, the rest open the movie
                        if (showScrollType == 1 || showScrollType == 4)
                        {
                            try
                            {
                                ((App)act.getApplicationContext()).getDSObj().addLatestVideo(myMovie.name, myMovie.youtube);
                                // The latest-video entry is recorded on every click, the
                                // watched-video entry only when videoID is positive; both happen
                                // before the view intent, so they are kept even if starting it
                                // fails.
                                if (myMovie.videoID > 0)
                                    ((App)act.getApplicationContext()).getDSObj().addWatchedVideo(myMovie.videoID);

                                // Opens the YouTube watch page for the movie's youtube ID through
                                // ACTION_VIEW; if no app handles it, the exception is caught below
                                // and only printed.
                                act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + myMovie.youtube)));

                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                        else
                        {
                            // Movies with an ID of 0 or less do nothing when clicked.
                            if (myMovie.movieID > 0)
                            {
                                Intent createboard = new Intent(act, ActivityMovie.class);
                                createboard.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                                // The target movie and flags are set on the shared
                                // ActivityIntro.actMovie object before ActivityMovie is started;
                                // the intent itself carries no extras.
                                ActivityIntro.actMovie.setParams(myMovie.movieID, 0, "", "");
                                ActivityIntro.actMovie.hasSchedule = false;
                                ActivityIntro.actMovie.clearData = true;

                                act.startActivity(createboard);
                            }
                        }
                    }
                });

                // ADD THEM TO RELATIVE LAYOUT
                container.setLayoutParams(imageParams);

                // The image is added first so that every overlay added afterwards draws on top of
                // it.
                container.addView(movieImage);

                // Video tiles, types 1 and 4, get a gray play icon centred over the image.
                if (showScrollType == 1 || showScrollType == 4)
                {
                    ImageView playImg = new ImageView(act);
                    playImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    playImg.setImageResource(R.drawable.yt_play);

                    playImg.setColorFilter(getResources().getColor(R.color.gray));

                    RelativeLayout.LayoutParams playParams = new RelativeLayout.LayoutParams(playSize, playSize);
                    playParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    playParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    playImg.setLayoutParams(playParams);

                    container.addView(playImg);

                    // Type 1 adds a translucent badge in the top-right corner, using the drawable
                    // the app returns for the video's videoLangID.
                    if (showScrollType == 1)
                    {
                        ImageView langImage = new ImageView(act);
                        langImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        langImage.setBackground(((App)act.getApplicationContext()).getVideoLangImage(myMovie.videoLangID));
                        langImage.setAlpha(0.7f);

                        RelativeLayout.LayoutParams langImageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        langImageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        langImageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        langImageParams.topMargin = 5;
                        langImageParams.rightMargin = 5;

                        langImage.setLayoutParams(langImageParams);

                        container.addView(langImage);
                    }
                    else if (showScrollType == 4 && !"".equals(myMovie.langInfo))
                    {
                        // Type 4 instead shows langInfo as a one-line strip across the top,
                        // skipped when langInfo is empty; text is 9sp, or 13sp in landscape.
                        TextView header = new TextView(act);
                        header.setText(myMovie.langInfo);
                        header.setTextColor(getResources().getColor(R.color.white_gray));
                        header.setBackgroundColor(homeTabOnColor);
                        header.setTextSize(9);
                        if (act.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                        {
                            header.setTextSize(13);
                        }
                        header.setAlpha(0.65f);
                        header.setMaxLines(1);
                        header.setPadding(5, 3, 5, 3);
                        header.setGravity(Gravity.CENTER_HORIZONTAL);

                        RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        headerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        header.setLayoutParams(headerParams);

                        container.addView(header);
                    }
                }
                else if (showScrollType == 0)
                {
                    // Type 0 tiles show the publish year followed by a period in the top-right
                    // corner.
                    TextView header = new TextView(act);
                    header.setAlpha(0.7f);
                    header.setText(myMovie.publishYear + ".");
                    header.setTextColor(getResources().getColor(R.color.white));
                    header.setBackgroundColor(homeTabOnColor);

                    header.setTextSize(18);

                    RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    headerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    headerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    header.setPadding(15, 0, 15, 0);
                    header.setLayoutParams(headerParams);

                    container.addView(header);
                }

                // Every tile, whatever its type, gets a one-line name footer pinned to the bottom,
                // 10sp in portrait and 14sp in landscape.
                TextView footer = new TextView(act);
                footer.setText(myMovie.name);
                footer.setTextColor(getResources().getColor(R.color.white));
                footer.setBackgroundColor(homeTabOnColor);
                footer.setTextSize(10);
                if (act.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                {
                    footer.setTextSize(14);
                }
                footer.setAlpha(0.7f);
                footer.setMaxLines(1);
                footer.setPadding(3, 3, 3, 3);
                footer.setGravity(Gravity.CENTER_HORIZONTAL);

                  RelativeLayout.LayoutParams footerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                footerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                footer.setLayoutParams(footerParams);

                container.addView(footer);

                scrollLayout.addView(container);
            }
        }
        catch (Exception e)
        {
            // Tiles added before the failure stay in the row; the rest of the list is not built.
            Log.e("log_tag", "MovieNewsLayout: " + e.toString());
        }
    }

}
