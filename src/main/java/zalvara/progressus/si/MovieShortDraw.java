/*
 * Fills one already-inflated list row with a movie's data for a cinema: the name with a favorite
 * or watched icon, IMDb rating and genres, an optional date separator, a poster, and a flowing set
 * of showtime labels. The constructor stores the row, movie, cinema and date and splits the date
 * into day, month and year parts. The padding, drawable and watched setters only store values that
 * prepareView reads, so they take effect only when called before it. prepareView finds the row's
 * children by ID, fills them, attaches click handlers and returns the same view. Past showtimes
 * get the old background and grey text, while future ones carry a SelectedMovie tag and open the
 * ticket screen when tapped.
 */
package zalvara.progressus.si;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class MovieShortDraw {
	private boolean								useSingleClick = true;
	private Activity							activity;
	private View								myView;
	private Movie								myMovie;
	private Cinema								myCinema;
	private String								currentDate;
	private String[]							separatedDate;
	/**
	 * -1 means no left padding was requested, so prepareView leaves the main row's padding
	 * untouched.
	 */
	private int									paddingLeft = -1;
	/**
	 * Child padding defaults to 0 and, unlike paddingLeft, is always applied to the sub row.
	 */
	private int									paddingChildLeft = 0;
	private int									paddingChildTop = 0;
	private int									paddingChildRight = 0;
	private int									paddingChildBottom = 0;
	/**
	 * Combined with the favorite lookup in prepareView to choose the icon next to the name.
	 */
	private boolean								isWatched = false;	
	private DatabaseHelper						ds;
	
	/**
	 * Drawable resource IDs given through setDrawables; they stay 0 until it is called.
	 */
	private int									videoRow;
	private int									playTimeBack;
	private int									playTimeOldBack;
	
	private int									movieFav;
	private int									movieFavWatched;
	private int									movieWatched;
	/**
	 * Poster width and height in pixels, written straight into the ImageView's layout params.
	 */
	private int									nWidth, nHeight;
	
	/**
	 * Set to null by the constructor; when non-null, prepareView attaches it to the main, sub and
	 * data rows.
	 */
	private View.OnTouchListener				touchListener;
	
	/**
	 * The date is expected as day.month.year, optionally preceded by text and ", ", which is
	 * dropped from the day part.
	 */
	public MovieShortDraw(Activity activity, View vi, DatabaseHelper ds, Cinema cinema, Movie movie, String date, int imW, int imH) {
		this.activity = activity;
		myView = vi;
		myMovie = movie;
		myCinema = cinema;
		currentDate = date;
		this.ds = ds;		
		this.touchListener = null;
		nWidth = imW;
		nHeight = imH;
		
		/* Without a date the play date of the movie is used for parsing; the field stays empty */
		if(date.length() == 0) date = movie.sPlayDate;
		// If both the given date and the movie's play date are empty, separatedDate stays null and
		// showtimes keep the Calendar's current instant.
		if(date.length() > 0) {
			separatedDate = date.split("\\.");
			if(separatedDate[0].contains(", ")) {
				separatedDate[0] = separatedDate[0].split(", ")[1];
			}
		}
	}
	public void setLeftPadding(int pixel) {
		// Converts dp to pixels with rounding, e.g. 10 at density 1.5 gives 10*1.5+0.5 = 15.5,
		// truncated to 15.
		final float scale = activity.getResources().getDisplayMetrics().density;
		paddingLeft = (int) (pixel * scale + 0.5f);
	}
	public void setChildPadding(int pl, int pt, int pr, int pb) {
		final float scale = activity.getResources().getDisplayMetrics().density;
		// Same dp-to-pixel rounding, applied to each side separately.
		paddingChildLeft = (int) (pl * scale + 0.5f);
		paddingChildTop = (int) (pt * scale + 0.5f);
		paddingChildRight = (int) (pr * scale + 0.5f);
		paddingChildBottom = (int) (pb * scale + 0.5f);
		
	}
	public void setDrawables(int videoRow, int classic, int ticketTimeBack, int ticketOldTimeBack, int movieFav, int movieFavWatched, int movieWatched) {
		this.videoRow = videoRow;
		this.playTimeBack = ticketTimeBack;
		this.playTimeOldBack = ticketOldTimeBack;
		this.movieFav = movieFav;
		this.movieFavWatched = movieFavWatched;
		this.movieWatched = movieWatched;
	}	
	public void setWatched(boolean watched) {
		this.isWatched = watched;
	}
	public View prepareView() {
		
		/* Main row Layout */
		RelativeLayout rlMainRow = (RelativeLayout)myView.findViewById(R.id.childRowMain);
		if(paddingLeft > -1) rlMainRow.setPadding(paddingLeft, 0, 0, 0);
		if(touchListener != null) rlMainRow.setOnTouchListener(touchListener);

		/* Sub row layout */
		LinearLayout llSubRow = (LinearLayout)myView.findViewById(R.id.childRowSub);
		llSubRow.setPadding(paddingChildLeft, paddingChildTop, paddingChildRight, paddingChildBottom);
		if(touchListener != null) {
			llSubRow.setOnTouchListener(touchListener);
			LinearLayout llDataRow = (LinearLayout)myView.findViewById(R.id.childData);
			llDataRow.setOnTouchListener(touchListener);
		}
		/* Datum za menjavo filma */
		LinearLayout llTableRowSeparator = (LinearLayout)myView.findViewById(R.id.tableRowSeparator);
		// The separator is shown only for a row without its own date whose movie has separator
		// text; otherwise its visibility is left as it is.
		if(currentDate.length() == 0) {
			if(myMovie.sSeparatorLine.length() > 0) {
				llTableRowSeparator.setVisibility(View.VISIBLE);
				TextView tvDateSeparator = (TextView)myView.findViewById(R.id.dateSeparator);
				tvDateSeparator.setText(myMovie.sSeparatorLine);
			}
		}
		TextView tv = (TextView)myView.findViewById(R.id.movieName);			
		tv.setText(Html.fromHtml(myMovie.name));			
		// Only a positive movieID gets the row background, the tap handler and the status icon;
		// other rows just hide the arrow.
		if(myMovie.movieID > 0) {
			rlMainRow.setBackgroundDrawable(activity.getResources().getDrawable(videoRow));
			
			rlMainRow.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
			        Intent showMovie = new Intent(activity, ActivityMovieShort.class);
			        // REORDER_TO_FRONT brings an existing movie screen forward instead of stacking
			        // a new one.
			        showMovie.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			        // Details go through the static ActivityIntro.actMovie object in addition to
			        // the movieID extra.
			        ActivityIntro.actMovie.setParams(myMovie.movieID, myCinema.cinemaID, myCinema.name, myCinema.address+", "+myCinema.city);
			        ActivityIntro.actMovie.hasLocalImage = myMovie.localImage;
			        ActivityIntro.actMovie.hasImage = (myMovie.hasImage == 1) ? true : false;
			        
			        showMovie.putExtra("movieID", myMovie.movieID);
			        activity.startActivity(showMovie);
			    }

			});
			
			/* Ikona poleg imena filma  */
			int iconResource = 0;
			// Fav only gives movieFav, watched only gives movieWatched, both give movieFavWatched,
			// and neither leaves 0.
			boolean isFav = ds.isMovieInFavorite(myMovie.movieID);
			if(isFav && !isWatched) {
				iconResource = movieFav;
			} else if(!isFav && isWatched) {
				iconResource = movieWatched;
			} else if(isFav && isWatched) {
				iconResource = this.movieFavWatched;				
			}
						
			// With no icon the right drawable is cleared explicitly rather than left as it was.
			if(iconResource > 0) {				
				tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconResource, 0);				
			} else {
				tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
		} else {
			ImageView img = (ImageView)myView.findViewById(R.id.imgArrow);
			if(img != null) img.setVisibility(View.GONE);
		}
		
		/* New this week */
		TextView tvNewThisWeek = (TextView)myView.findViewById(R.id.newThisWeek);
		if(tvNewThisWeek != null) {
			// Hidden first and then shown only for movies flagged as new this week.
			tvNewThisWeek.setVisibility(View.GONE);
			if(myMovie.newThisWeek) tvNewThisWeek.setVisibility(View.VISIBLE); 
		}
		
		tv = (TextView)myView.findViewById(R.id.movieGenre);
		tv.setVisibility(View.VISIBLE);
		String genre = "";
		// E.g. rating "7.5" and genres "Drama" give "Imdb:7.5 | Drama"; genres alone give "Drama";
		// neither gives empty text.
		if(myMovie.rating.length() > 0) genre = "Imdb:"+myMovie.rating;
		if(myMovie.genres.length() > 0) {
			if(genre.length() > 0) genre += " | ";
			genre += myMovie.genres;
		}
		tv.setText(Html.fromHtml(genre));

		/* Predvajalni casi */
		if(myMovie.playTimes != null) {
			if(myMovie.playTimes.length() > 0) {
				
				// Read once before the loop, so every showtime is compared against the same
				// instant.
				long currentTimeInMS = System.currentTimeMillis();
				// Values above 2 are the large and extra-large size classes, which get slightly
				// more label padding.
				int screenSize = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
				
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            	lp.setMargins(0, 0, 4, 4);
            	
            	// All labels go into one inflated row's FlowLayout, which is added to
            	// tablePlayTimes once after the loop.
            	LinearLayout llRow = (LinearLayout)View.inflate(activity, R.layout.child_cinema_schedule_row_all, null);
            	FlowLayout flPlayTimes = (FlowLayout)llRow.findViewById(R.id.flow_layout);
            	
            	LinearLayout llTablePlayTimes = (LinearLayout)myView.findViewById(R.id.tablePlayTimes);
				
				for(int j = 0; j < myMovie.playTimes.length(); j++) {
					try {
						JSONObject playTime = myMovie.playTimes.getJSONObject(j);
						// The Calendar starts at now and is moved to the show's date and time only
						// when the date has exactly three parts.
						Calendar c = Calendar.getInstance();
	                    c.setTimeZone(TimeZone.getDefault());
	                    String hour = playTime.getString("p");
	                    String[] splitTime = hour.split(":");	                    
	                    
	                    if(separatedDate != null) {	                    	
	                    	if(separatedDate.length == 3) {	                    		
	                    		// Parts are day, month, year; month is reduced by one because
	                    		// Calendar months start at 0, and "p" is hours:minutes.
	                    		int year = Integer.parseInt(separatedDate[2]); 
	                    		int month = Integer.parseInt(separatedDate[1])-1;
	                    		int day = Integer.parseInt(separatedDate[0]);
	                    		int hourD = Integer.parseInt(splitTime[0]);
	                    		int minD = Integer.parseInt(splitTime[1]);
	                    		              
	                    		c.set(year, month, day, hourD, minD, 0);
	                    	}
	                    }
	                    long playTimeInMS = c.getTimeInMillis();
	                    
	                    // Each of the 3d, ov and om flags adds its label when above 0, e.g. 3d=1
	                    // and om=1 give "3D, OmU"; a missing key throws JSONException, which skips
	                    // this showtime.
	                    int hasFeature = playTime.getInt("3d");
	                    String features = "";
	                    if(hasFeature > 0) features = "3D";
	                    hasFeature = playTime.getInt("ov");
	                    if(hasFeature > 0) {
	                    	if(features.length() == 0) features = "OV";
	                    	else features += ", OV";
	                    }
						hasFeature = playTime.getInt("om");
	                    if(hasFeature > 0) {
	                    	if(features.length() == 0) features = "OmU";
	                    	else features += ", OmU";
	                    }
	                    
	                    // The label is the time followed by the bold feature list, rendered as
	                    // HTML.
	                    hour = playTime.getString("p");
	                    if(features.length() > 0) {
	                    	hour += " <b>"+features+"</b>";
	                    }
	                    
						TextView timeButton = new TextView(activity);
						timeButton.setText(Html.fromHtml(hour));	
						float textSize = 13f;
						timeButton.setTextSize(textSize);
						
						/* Showcase */
						if(activity != null) {
							// The tutorial bubble is shown at most once: both the static flag and
							// the stored preference are cleared before it targets this label.
							if(ActivityIntro.showcaseShow && ((App)activity.getApplicationContext()).showShowcase()) {
								ActivityIntro.showcaseShow = false;
								SharedPreferences.Editor e = ((App)activity.getApplicationContext()).getCookieCommon().edit();
								e.putBoolean("showCaseShow", false);
								e.commit();
								String showcaseText = activity.getString(R.string.showcase_text_no_buy);
								// Uses alternative text when a package named com.whatsapp is
								// installed.
								if(Utils.appInstalledOrNot(activity, "com.whatsapp")) showcaseText = activity.getString(R.string.showcase_text_no_buy_whatsapp);
								new ShowcaseView.Builder(activity).setTarget(new ViewTarget(timeButton))
									.setContentTitle(activity.getString(R.string.showcase_title))
									.setStyle(R.style.CustomShowcaseTheme)
									.setContentText(showcaseText)
					    		    .build();
							}
						}
						
						// These paddings are raw pixels, not converted from dp like the setters'
						// values.
						timeButton.setPadding(7, 7, 7, 7);
						if(screenSize > 2) timeButton.setPadding(8, 8, 8, 8);
						timeButton.setGravity(Gravity.CENTER);
						
						/* Nastavi button Background */
						timeButton.setBackgroundDrawable(activity.getResources().getDrawable(this.playTimeBack));
						String textColor = "ffffff";
						int ticketsLeft = 0;
						// A show already started gets the old background and grey text, and no tag
						// or click handler.
						if(playTimeInMS < currentTimeInMS) {
							timeButton.setBackgroundDrawable(activity.getResources().getDrawable(this.playTimeOldBack));
							textColor = "898888";
						} else {
							 // Remaining seats are read only when online buying is on ("ba" equals
							 // 1); otherwise ticketsLeft stays 0 and no buy icon is shown.
							 int buyonline = playTime.getInt("ba");
							 if(buyonline == 1) {				
								 ticketsLeft = playTime.getInt("si");							
							 }
							 SelectedMovie sm = new SelectedMovie(myCinema.name, myCinema.address, currentDate, myMovie.name+" <b>"+features+"</b>", playTime.getString("p"), ticketsLeft);
							 sm.timeInMs = playTimeInMS;
							 sm.timeH = Integer.parseInt(splitTime[0]);
							 sm.timeM = Integer.parseInt(splitTime[1]);
							 sm.cinemaID = myCinema.cinemaID;
							 sm.movieID = myMovie.movieID;
							 // Rows without their own date fall back to the movie's play date for
							 // the ticket.
							 if(currentDate.length() == 0) sm.date = myMovie.sPlayDate;
							 timeButton.setTag(sm);
							 timeButton.setOnClickListener(new View.OnClickListener() {                			
								 @Override
								 public void onClick(View view) {
									 // The ticket screen receives the selection through the static
									 // ActivityMovieTicket.selectedMovie field, set before
									 // starting it.
									 SelectedMovie selectedMovie = (SelectedMovie)view.getTag();
									 
									 if(selectedMovie != null) {
										Intent showMovieTicket = new Intent(activity, ActivityMovieTicket.class);
										ActivityMovieTicket.selectedMovie = selectedMovie;		        			
										activity.startActivity(showMovieTicket);
									 }
								 }	 			                	 			                	 
							 });
						}						
						// The row is tagged with the negated movie ID, and only when at least one
						// showtime exists.
						myView.setTag((myMovie.movieID*-1));
						timeButton.setTextColor(Color.parseColor("#"+textColor));
						if(ticketsLeft > 0) {
							timeButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.buy16, 0);								
							timeButton.setCompoundDrawablePadding(5);							
						}
						flPlayTimes.addView(timeButton);
						// A padded empty view spaces the labels, added between them but not after
						// the last.
						if(j < myMovie.playTimes.length()-1) {
			         		final TextView emptyView = new TextView(activity);
			         		emptyView.setPadding(4, 2, 4, 2);
			         		flPlayTimes.addView(emptyView);
						}		                    			                    			      
	                } catch(JSONException e) {
	                	e.printStackTrace();
	                }                    			
				}
				llTablePlayTimes.addView(llRow);
			}			
        } 
		ImageView logo = (ImageView)myView.findViewById(R.id.image);		
		// Poster size comes from the constructor's imW and imH.
		logo.getLayoutParams().width = nWidth;
		logo.getLayoutParams().height = nHeight;
				
		if(myMovie.hasImage == 1) {
			String imgPath = "images/movies/"+myMovie.movieID;
			// Local images come from a language-specific folder under the same base path.
			if(myMovie.localImage) {
				imgPath = "images/movies/"+ActivityIntro.languageImageFolderID+"/"+myMovie.movieID;
			}
			logo.setTag("http://www.movies.example/"+imgPath+".jpg");
			((App)activity.getApplicationContext()).getImgLoader().displayImage("http://www.movies.example/"+imgPath+".jpg", logo);					
		} else {
			// INVISIBLE keeps the poster's space so the row layout does not shift.
			logo.setVisibility(View.INVISIBLE);
		}

		return myView;
	}
	
}
