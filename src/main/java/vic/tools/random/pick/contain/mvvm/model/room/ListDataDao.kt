package vic.tools.random.pick.contain.mvvm.model.room

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update

@Dao
interface ListDataDao {
    /**
     * Rows with the newest updateTime come first.
     */
    @Query("SELECT * FROM list_data ORDER BY updateTime DESC")
    fun getAll(): List<ListData>

    /**
     * Null when no row has this title as its key name.
     */
    @Query("SELECT * FROM list_data WHERE keyName = :title")
    fun findByTitle(title: String): ListData?

    /**
     * Null when no row has this key name.
     */
    @Query("SELECT * FROM list_data WHERE keyName = :keyName")
    fun findByKeyName(keyName: String): ListData?

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(listData: ListData): Long

    @Delete
    fun delete(listData: ListData): Int

    @Query("DELETE FROM list_data")
    fun deleteAll()

    /**
     * Deletes every row and inserts [lists] in one transaction, so a failed insert keeps the old rows.
     */
    @Transaction
    fun replaceAll(lists: List<ListData>) {
        deleteAll()
        for (data in lists) {
            insert(data)
        }
    }

    /**
     * With IGNORE, a constraint conflict leaves the row unchanged and the count returned is 0.
     */
    @Update(onConflict = OnConflictStrategy.IGNORE)
    fun update(listData: ListData): Int
}
