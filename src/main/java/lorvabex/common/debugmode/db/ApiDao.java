/*
 * Room access to the API log: insert one record, or read every record in id order.
 */
package lorvabex.common.debugmode.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface ApiDao {
    @Insert
    void insertApiData(ApiDataModel apiDataModel);

    @Query("SELECT * FROM api_data ORDER BY id")
    List<ApiDataModel> getAllApiData();
}
