/*
 * Holds a movie's grade with a personal note and saved date as strings; movieID starts at 0 but
 * the constructor always overwrites it.
 */
package zalvara.progressus.si;

public class Grade {
    public Integer movieID =0;
    public float grade;
    public String personalNote;
    public String savedDate;

    public Grade(Integer id, float grade, String personalNote, String savedDate) {
        this.movieID = id;
        this.grade = grade;
        this.personalNote=personalNote;
        this.savedDate = savedDate;
    }
}
