/*
 * Row of the api_data table, filled through its constructor; Room maps each public field to a
 * column.
 */
package lorvabex.common.debugmode.db;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** One logged API call: its URL, request, response, the screen and the endpoint. */
@Entity(tableName = "api_data")
public class ApiDataModel {
    /**
     * Left at 0 by the constructor, which Room treats as unset and replaces with a generated id on
     * insert.
     */
    @PrimaryKey(autoGenerate = true)
    public int id;
    public String url;
    public String request;
    public String response;
    public String screen;
    public String dateTime;
    public String endPoint;

    public ApiDataModel(String url, String request, String response, String screen, String dateTime, String endPoint) {
        this.url = url;
        this.request = request;
        this.response = response;
        this.screen = screen;
        this.dateTime = dateTime;
        this.endPoint = endPoint;
    }
}
