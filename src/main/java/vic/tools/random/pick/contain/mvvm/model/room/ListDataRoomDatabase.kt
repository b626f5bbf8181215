/*
 * Declares the Room database that holds ListData rows. getDatabase hands out one shared instance,
 * using double-checked locking so that concurrent first calls build it only once.
 */
package vic.tools.random.pick.contain.mvvm.model.room

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [ListData::class],version = 1,exportSchema = false)
abstract class ListDataRoomDatabase: RoomDatabase(){
    abstract fun getListDataDao(): ListDataDao
    companion object DatabaseProvider
    {
        @Volatile
        private var INSTANCE: ListDataRoomDatabase? = null
        fun getDatabase(context: Context): ListDataRoomDatabase
        {
            // The volatile field is read once, and an instance that is already built is returned
            // without taking the lock.
            val currInstance = INSTANCE
            currInstance?.let {
                return currInstance
            }
            synchronized(this)
            {
                // Another thread may have built it while this one waited for the lock.
                INSTANCE?.let { return it }
                // Passing the application context means the singleton does not keep a caller's
                // activity alive.
                val instance
                        = Room.databaseBuilder(context.applicationContext,
                    ListDataRoomDatabase::class.java,
                    "list_data_database")
                    .build()
                INSTANCE = instance
                return instance
            }
        }
    }
}
