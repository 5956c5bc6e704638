package ca.brinera.mobile.store

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * Internal cache database for storing structured data.
 */
@Database(entities = [CacheData::class], version = 1)
abstract class DefaultDatabase : RoomDatabase() {

    abstract fun cacheDao(): CacheDao

    companion object {

        /**
         * Shared by all callers, so a single Room instance backs the cache.
         */
        @Volatile
        private var instance: DefaultDatabase? = null

        fun getDatabase(context: Context): DefaultDatabase? {
            if (instance == null) {
                synchronized(DefaultDatabase::class.java) {
                    if (instance == null) instance = Room.databaseBuilder(context.applicationContext, DefaultDatabase::class.java, "database.db").build()
                }
            }
            return instance
        }

        /**
         * Only drops the reference. The next getDatabase call builds a new instance.
         */
        fun clearInstance() {
            instance = null
        }

        /**
         * Closes the shared database and drops the reference, so the next getDatabase call opens
         * a new one.
         */
        fun close() {
            synchronized(DefaultDatabase::class.java) {
                instance?.close()
                instance = null
            }
        }

    }

}
