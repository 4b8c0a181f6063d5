/*
 * Holds a genre ID and name; toString returns the name, so list widgets that display objects show
 * it.
 */
package zalvara.progressus.si;

public class Genre {
    public Integer genreID;
    public String name;

    public Genre(Integer id, String name) {
        this.genreID = id;
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
