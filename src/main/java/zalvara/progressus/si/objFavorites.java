package zalvara.progressus.si;

import java.util.ArrayList;

public class objFavorites {
	public String favorites;
	public ArrayList<Integer> listFavorites;

	public objFavorites(String str, ArrayList<Integer> lFav) {
        // Both arguments are kept by reference, not copied, and not checked.
        this.favorites=str;
        this.listFavorites=lFav;
    }
}
