/*
 * Binds Movie items to the charts_row layout for a paging list view; the item list itself lives in
 * PagingBaseAdapter. setData must run before getView, because it supplies the activity, image
 * sizes, watched IDs and theme drawables. getView resets every visibility, padding and drawable on
 * each call, so a recycled row never keeps the previous movie's state. Tapping a row configures
 * the shared ActivityIntro.actMovie object and then starts ActivityMovie.
 */
package zalvara.progressus.si;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.paging.listview.PagingBaseAdapter;

import java.util.ArrayList;

public class PagingMoviesAdapter extends PagingBaseAdapter<Object> {

    private Activity activity;
    private int imgWidth, imgHeight, imgWatchedWidth, imgWatchedHeight, videoRow, movieFav, movieFavWatched, movieWatched;
    private int themeID=0;
    private ArrayList<Integer> watched;

    public PagingMoviesAdapter() {
        super();
    }

    public void setData(Activity activity, int imgWidth, int imgHeight, boolean bSpaceBottomBanner, ArrayList<Integer> watched) {
        this.activity = activity;
        this.imgWidth=imgWidth;
        this.imgHeight=imgHeight;
        this.bSpaceBottomBanner=bSpaceBottomBanner;
        // For imgWidth 160, the watched width is 160/1.6 = 100 and the height is 100/1.25 = 80.
        this.imgWatchedWidth=(int)((double)imgWidth/1.6);
        this.imgWatchedHeight=(int)((double)imgWatchedWidth/1.25);
        this.watched=watched;
        
        this.themeID=Utils.getTheme(activity);

    	// Blue drawables are the default, and theme 1 swaps all four to gray.
    	this.videoRow=R.drawable.video_row_blue;
        this.movieFav=R.drawable.m_f_blue;
        this.movieFavWatched=R.drawable.m_f_w_blue;
        this.movieWatched=R.drawable.m_w_blue;
        if (themeID==1) {
        	this.videoRow=R.drawable.video_row_gray;
            this.movieFav=R.drawable.m_f_gray;
            this.movieFavWatched=R.drawable.m_f_w_gray;
            this.movieWatched=R.drawable.m_w_gray;        	
        }
    }

    private boolean bSpaceBottomBanner=false;
    
    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return items.size();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        // The ID is simply the position, so it changes if items are inserted or removed.
        return position;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	// The cast assumes every item in the list is a Movie.
    	final Movie myMovie = (Movie) getItem(position);
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.charts_row, null);
        }


        int index=this.items.size()-1;
        RelativeLayout relativeLayout = convertView.findViewById(R.id.childRowMain);
        // Only the last row gets 60 px of bottom padding, and only when the banner flag is set.
        // Every other row is set back to 0 because views are recycled.
        if (index==position && bSpaceBottomBanner) relativeLayout.setPadding(0,0,0,60);
        else relativeLayout.setPadding(0,0,0,0);

        LinearLayout llTableRowSeparator = convertView.findViewById(R.id.tableRowSeparator);
        // The separator is hidden first and shown only for a non-empty separator line, so a
        // recycled row does not keep an old one.
        llTableRowSeparator.setVisibility(View.GONE);
        if (myMovie.sSeparatorLine.length()>0) {
        	llTableRowSeparator.setVisibility(View.VISIBLE);
        	TextView dateSeparator = convertView.findViewById(R.id.dateSeparator);
            dateSeparator.setText(myMovie.sSeparatorLine);
        }
        
        ImageView image = convertView.findViewById(R.id.image);
        image.setVisibility(View.VISIBLE);
        image.getLayoutParams().width=imgWidth;
        image.getLayoutParams().height=imgHeight;
        // When hasImage is 1, the path is built from movieID, and localImage inserts the language
        // folder. Otherwise a movieID below 1 hides the image, and any other movie loads a gray
        // placeholder.
        if (myMovie.hasImage==1) {
        	String img="images/movies/"+myMovie.movieID;
        	if (myMovie.localImage==true) img="images/movies/"+ActivityIntro.languageImageFolderID+"/"+myMovie.movieID;
            image.setTag("https://films.example/"+img+".jpg");
            ((App) activity.getApplicationContext()).getImgLoader().displayImage("https://films.example/"+img+".jpg", image);
        	
        } else if (myMovie.movieID<1) image.setVisibility(View.GONE);
        else ((App) activity.getApplicationContext()).getImgLoader().displayImage("https://films.example/images/no_image_gray.jpg", image);

        boolean isWatched=false;
        int drawable=0;
        TextView name = convertView.findViewById(R.id.movieName);
        name.setText(Html.fromHtml("<b>"+myMovie.name+"</b>"));
        name.setTag(myMovie.name);
        // With no watched list, every movie counts as unwatched.
        if (watched!=null) isWatched=watched.contains(myMovie.movieID);
        
        // Favorite plus watched selects the combined icon. When neither applies, drawable stays 0
        // and the right-hand icon is cleared.
        if (myMovie.isFavorite==true && isWatched==false) drawable=this.movieFav;
        else if (myMovie.isFavorite==false && isWatched==true) drawable=this.movieWatched;
        else if (myMovie.isFavorite==true && isWatched==true) drawable=this.movieFavWatched;
        
        if (drawable>0) name.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawable, 0);
        else name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        
        
        TextView orgTitle = convertView.findViewById(R.id.movieOrgTitle);
        TextView category = convertView.findViewById(R.id.movieGenre);
        category.setVisibility(View.VISIBLE);
        category.setText(myMovie.genres);

        
        String orgName="";
        // A year of 2010 with rating "7.5" gives "2010, Imdb:7.5". When both are empty the line is
        // hidden.
        if (myMovie.publishYear>0) orgName=orgName+myMovie.publishYear;
        if (myMovie.rating.length()>0) orgName=orgName+", Imdb:"+myMovie.rating;
        if (orgName.length()>0) {
        	orgTitle.setText(orgName);
        	orgTitle.setVisibility(View.VISIBLE);
        } else orgTitle.setVisibility(View.GONE);

        RelativeLayout movieVideo=convertView.findViewById(R.id.movieVideo);
        // Both views are looked up with null checks and always hidden in this list.
        if (movieVideo!=null) movieVideo.setVisibility(View.GONE);
        ImageView imgPlayBack = convertView.findViewById(R.id.imgPlayBack);
        if (imgPlayBack!=null) imgPlayBack.setVisibility(View.GONE);
        
        TextView txtNewThisWeek = convertView.findViewById(R.id.newThisWeek);
        if (myMovie.newThisWeek) txtNewThisWeek.setVisibility(View.VISIBLE);
        else txtNewThisWeek.setVisibility(View.GONE);

        
        RelativeLayout childRowMain = convertView.findViewById(R.id.childRowMain);
        // A new listener is attached on every bind so it captures this row's movie, not the movie
        // a recycled view showed before.
        if (childRowMain != null) childRowMain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
	            Intent w;
				w =new Intent( activity, ActivityMovie.class);
				w.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TASK);

				// The movie parameters are passed through the static ActivityIntro.actMovie object
				// rather than intent extras, so they must be set before startActivity.
				ActivityIntro.actMovie.setParams(myMovie.movieID, 0, "", "");
				ActivityIntro.actMovie.hasSchedule=false;
				ActivityIntro.actMovie.clearData=true;
				
				activity.startActivity(w);
			}
		});

        // A non-null station shows the TV block with a square station icon half the width of the
        // poster, plus the play date and time.
        if (myMovie.station != null) {
            View tvInfo = convertView.findViewById(R.id.tvInfo);
            tvInfo.setVisibility(View.VISIBLE);

            ImageView imgTV=convertView.findViewById(R.id.imgTV);
            imgTV.setVisibility(View.VISIBLE);
            imgTV.getLayoutParams().width=imgWidth/2;
            imgTV.getLayoutParams().height=imgWidth/2;
            imgTV.setTag(ActivityIntro.tvStationsPath+myMovie.station.image);
            ((App) activity.getApplicationContext()).getImgLoader().displayImage(ActivityIntro.tvStationsPath+myMovie.station.image, imgTV);

            TextView tvTime = convertView.findViewById(R.id.tvTime);
            tvTime.setText(Html.fromHtml("<b>"+myMovie.station.playDate+"</b><br>"+activity.getString(R.string.movie_time_at)+" <b>"+myMovie.station.playTime+"</b>"));
        } else convertView.findViewById(R.id.tvInfo).setVisibility(View.GONE);
        
        // All provider views and the time are hidden first. The loop starts at index 1, and the
        // switch ignores indexes above 3, so only a positive value at index 1, 2 or 3 turns a
        // provider view on.
        if (myMovie.vodArray != null) {
            View vodInfo = convertView.findViewById(R.id.vodInfo);
            vodInfo.setVisibility(View.VISIBLE);
            
            View vodNetflix=convertView.findViewById(R.id.vodNetflix);
            vodNetflix.setVisibility(View.GONE);
            View vodPrime=convertView.findViewById(R.id.vodPrime);
            vodPrime.setVisibility(View.GONE);
            View vodDisney=convertView.findViewById(R.id.vodDisney);
            vodDisney.setVisibility(View.GONE);
            TextView vodTime=convertView.findViewById(R.id.vodTime);
            vodTime.setVisibility(View.GONE);
            
            // index 1..3 of vodArray: Netflix, Prime, Disney
        	for (int i = 1; i < myMovie.vodArray.length; i++) {
        		if (myMovie.vodArray[i] >0) {
                    switch (i) {
                        case 1:
                            vodNetflix.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            vodPrime.setVisibility(View.VISIBLE);
                            break;
                        case 3:
                            vodDisney.setVisibility(View.VISIBLE);
                            break;
                    }
        		}
            }
        	
           	// An empty sPlayDate leaves the time line hidden.
           	if (!"".equals(myMovie.sPlayDate)) {
           	  	vodTime.setVisibility(View.VISIBLE);
              	vodTime.setText(activity.getString(R.string.time_from_filter)+" "+myMovie.sPlayDate);
                }
        } else convertView.findViewById(R.id.vodInfo).setVisibility(View.GONE);

        // The font is applied to the whole row on every bind.
        FontUtils.setRobotoFont(activity, convertView);
        
        return convertView;
    }
    
    
}
