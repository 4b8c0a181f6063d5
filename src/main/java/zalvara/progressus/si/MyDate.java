/*
 * Holds a date choice with two names and three date strings; toString returns only name, so list
 * widgets that render items with toString display that.
 */
package zalvara.progressus.si;

public class MyDate {

    public String name;
    public String date;
    public String dateSql;
    public String dateTmp;
    public String name2;

    public MyDate(String name, String date, String dateSql, String dateTmp, String name2) {
    	this.name=name;
    	this.date=date;
    	this.dateSql=dateSql;
    	this.dateTmp=dateTmp;
    	this.name2=name2;
    }
    
    @Override
    public String toString() {
           return name;
    }

}
