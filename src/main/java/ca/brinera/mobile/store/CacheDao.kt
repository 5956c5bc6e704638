/*
 * Room access to the cache table.
 */
package ca.brinera.mobile.store

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/**
 * Data access object for cache entries.
 */
@Dao
interface CacheDao {

    /**
     * key is backquoted since KEY is an SQL keyword; inserts replace any row with the same key.
     */
    @Query("SELECT * FROM cache WHERE `key` = :key")
    fun findByKey(key: String): CacheData?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(data: CacheData)

    @Query("DELETE FROM cache")
    fun deleteAll()

}
