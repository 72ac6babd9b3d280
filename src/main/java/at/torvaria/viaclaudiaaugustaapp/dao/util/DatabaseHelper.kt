/*
 * Defines the app's SQLite schema of four tables: cache allocation entries, cache info, base
 * configuration, and resources held as JSON keyed by id. One helper per process is handed out
 * through the companion's synchronized accessor. A fresh database gets all tables created, while
 * any version change drops all four and recreates them, so cached rows never survive an upgrade.
 */
package at.torvaria.viaclaudiaaugustaapp.dao.util

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import at.torvaria.baselibrary.dao.BaseConfigurationDao
import at.torvaria.baselibrary.dao.CacheAllocationInfoDao
import at.torvaria.baselibrary.dao.CacheInfoDao
import at.torvaria.baselibrary.dao.model.resource.Resource
import org.jetbrains.anko.db.INTEGER
import org.jetbrains.anko.db.ManagedSQLiteOpenHelper
import org.jetbrains.anko.db.NOT_NULL
import org.jetbrains.anko.db.PRIMARY_KEY
import org.jetbrains.anko.db.REAL
import org.jetbrains.anko.db.TEXT
import org.jetbrains.anko.db.UNIQUE
import org.jetbrains.anko.db.createTable
import org.jetbrains.anko.db.dropTable

/**
 * Helper for the sqlite database.
 */
open class DatabaseHelper(ctx: Context, name: String = "MyDatabase", version: Int = 1)
    : ManagedSQLiteOpenHelper(ctx, name, null, version) {

    companion object {
        private var instance: DatabaseHelper? = null

        /**
         * Returns the shared instance, created with the application context on first use.
         */
        @Synchronized
        fun getInstance(ctx: Context): DatabaseHelper {
            // Synchronization keeps concurrent first calls from building two helpers, and the
            // application context is used so no shorter-lived context is retained.
            if (instance == null) {
                instance = DatabaseHelper(ctx.applicationContext)
            }
            return instance!!
        }
    }

    override fun onCreate(db: SQLiteDatabase) {
        this.createTables(db)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Dropping first matters because createTables passes ifNotExists as true, so an existing
        // table with an old layout would otherwise be kept unchanged.
        this.dropTables(db)
        this.createTables(db)
    }

    private fun dropTables(db: SQLiteDatabase) {
        db.dropTable(CacheAllocationInfoDao.TABLE, true)
        db.dropTable(CacheInfoDao.TABLE, true)
        db.dropTable(BaseConfigurationDao.TABLE, true)
        db.dropTable(Resource.TABLE, true)
    }

    private fun createTables(db: SQLiteDatabase) {
        db.createTable(CacheAllocationInfoDao.TABLE, true,
                CacheAllocationInfoDao.COLUMN_CACHE_ID to INTEGER + NOT_NULL,
                CacheAllocationInfoDao.COLUMN_KEY to INTEGER + NOT_NULL)
        db.createTable(CacheInfoDao.TABLE, true,
                CacheInfoDao.COLUMN_KEY to TEXT + PRIMARY_KEY + UNIQUE + NOT_NULL,
                CacheInfoDao.COLUMN_TIMESTAMP to REAL + NOT_NULL,
                CacheInfoDao.COLUMN_ADDITIONAL_JSON to TEXT)
        // The configuration table reuses the cache info key and JSON column names.
        db.createTable(BaseConfigurationDao.TABLE, true,
                CacheInfoDao.COLUMN_KEY to TEXT + PRIMARY_KEY + UNIQUE + NOT_NULL,
                CacheInfoDao.COLUMN_ADDITIONAL_JSON to TEXT)
        // Because the resource id is the primary key, a replace with an existing id overwrites
        // that row instead of adding a duplicate.
        db.createTable(Resource.TABLE, true,
                Resource.COLUMN_ID to INTEGER + PRIMARY_KEY + UNIQUE + NOT_NULL,
                Resource.COLUMN_JSON to TEXT + NOT_NULL)
    }
}
