package ca.brinera.mobile.store

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * An entry within the cache database.
 */
@Entity(tableName = "cache")
data class CacheData(@PrimaryKey val key: String,
                     val value: String,
                     val iv: String?,
                     val timestamp: Long)
