/*
 * Tracks which cached rows belong to a key. saveAllocationInfo records key-to-cache-id pairs in
 * the allocation table. findAllocationObjects reads those ids back, queries the caller's own table
 * (tableName, idColumn) for the matching rows and hands the cursor to a caller-supplied mapper.
 * Entries are removed only by key, through deleteAllocationInfo.
 */
package at.torvaria.baselibrary.dao

import android.database.Cursor
import org.jetbrains.anko.db.ManagedSQLiteOpenHelper
import org.jetbrains.anko.db.delete
import org.jetbrains.anko.db.insert
import org.jetbrains.anko.db.select

open class CacheAllocationInfoDao(
    val database: ManagedSQLiteOpenHelper,
    val tableName: String,
    val idColumn: String
) {

    companion object {
        var TABLE = "cache_allocation_info"
            private set
        var COLUMN_CACHE_ID = "cache_id"
            private set
        var COLUMN_KEY = "key"
            private set
    }

    fun deleteAllocationInfo(key: String) {
        database.use {
            delete(
                TABLE,
                "$COLUMN_KEY = {key}",
                "key" to key
            )
        }
    }

    fun saveAllocationInfo(key: String, id: Long) {
        database.use {
            insert(
                TABLE,
                COLUMN_KEY to key,
                COLUMN_CACHE_ID to id
            )
        }
    }

    /**
     * Collects every cache id stored for the key, in cursor order; an unknown key gives an empty
     * list.
     */
    fun findAllocationId(key: String): List<Int> {
        val ids = arrayListOf<Int>()
        database.use {
            select(TABLE, COLUMN_CACHE_ID)
                    .whereArgs("$COLUMN_KEY = {key}", "key" to key)
                    .exec {
                        while (moveToNext()) {
                            ids.add(getInt(0))
                        }
                    }
        }
        return ids
    }

    /**
     * Returns null without touching tableName when the key has no ids. Otherwise ids 3 and 7
     * become "idColumn IN (3, 7)", and whatever f builds from the cursor is returned.
     */
    fun <T> findAllocationObjects(key: String, columns: Array<String>, f: (Cursor) -> T): T? {
        val list = findAllocationId(key)
        if (list.isEmpty())
            return null

        return database.use {
            select(tableName, *columns)
                    .whereArgs("$idColumn IN (${list.joinToString(", ")})")
                    .exec(f)
        }
    }
}
