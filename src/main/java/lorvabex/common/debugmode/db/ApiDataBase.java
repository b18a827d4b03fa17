/*
 * Builds the API-log database once per process and hands the same instance to every caller.
 */
package lorvabex.common.debugmode.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

/** The local log of API calls that the screens write. */
@Database(entities = {ApiDataModel.class}, version = 1, exportSchema = false)
public abstract class ApiDataBase extends RoomDatabase {
    private static ApiDataBase sInstance;

    public abstract ApiDao apiDao();

    public static synchronized ApiDataBase getInstance(Context context) {
        if (sInstance == null) {
            // Synchronized and lazily built; the application context keeps the singleton from
            // holding an activity.
            sInstance = Room.databaseBuilder(context.getApplicationContext(), ApiDataBase.class, "api_data.db").build();
        }
        return sInstance;
    }
}
