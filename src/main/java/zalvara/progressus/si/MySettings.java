/*
 * Holds user filter and display settings on top of City, which supplies the city ID and name. The
 * constructor sets every field to a default first: zero for ints, empty strings, false for flags,
 * 99 for moviesSort and "0" for both genre strings. It then applies the regionID, distance and
 * regionName arguments.
 */
package zalvara.progressus.si;

public class MySettings extends City {
	public int langID, distance, timeFrom, timeTo, moviesSort, moviesType, imdbRating, openAir;
	public String regionName, lat, lon, genres, genresID;
	public Boolean onlyNew, onlyNewVod, skipWatched, onlyFavCinemas, onlyFavMovies, onlyFreeCinemas, onlyActiveCinemas, onlyMyStations, tvPastGuide;
	public int tvMovieType, tvLangID, tvYearFrom, tvYearTo, moviesSortGrade;
	
	public MySettings(int cityID, String name, int regionID, String regionName, int distance) {
		super(cityID, name);
		this.langID=0;
		// This zero is overwritten by the distance argument further down, so the final value is
		// always the argument.
		this.distance=0;
		this.regionName="";
		this.lat="";
		this.lon="";
		this.timeFrom=0;
		this.timeTo=0;
		this.moviesSort=99;
		this.moviesSortGrade=0;

		this.moviesType=0;
		this.imdbRating=0;
		
		this.tvMovieType=0;
		this.tvLangID=0;
		this.tvYearFrom=0;
		this.tvYearTo=0;
		this.openAir=0;
		
		this.genres="0";
		this.genresID="0";
		this.onlyNew=false;
		this.onlyNewVod=false;
		this.skipWatched=false;
		this.onlyFavCinemas=false;
		this.onlyFavMovies=false;
		this.onlyFreeCinemas=false;
		this.onlyActiveCinemas=false;
		this.onlyMyStations=false;
		this.tvPastGuide=false;
		
		// regionID is not declared in this class, so it comes from City.
		this.regionID=regionID;
		this.distance=distance;
		this.regionName=regionName;
	}

}
