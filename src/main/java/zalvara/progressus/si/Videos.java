/*
 * Holds a type number together with a JSON array of videos.
 */
package zalvara.progressus.si;

import org.json.JSONArray;

public class Videos
{
    public Integer typeID;
    public JSONArray jsonVideos;

    public Videos(Integer type, JSONArray json)
    {
        typeID = 0;
        typeID = type;
        jsonVideos = json;
    }
}
