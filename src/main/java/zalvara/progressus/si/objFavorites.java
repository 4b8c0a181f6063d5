/*
 * Holds a favourites string together with a list of integers, both kept exactly as passed.
 */
package zalvara.progressus.si;

import java.util.ArrayList;

public class objFavorites {
	public String favorites;
	public ArrayList<Integer> listFavorites;

	public objFavorites(String favorites, ArrayList<Integer> listFavorites) {
        this.favorites=favorites;
        this.listFavorites=listFavorites;
    }
}
