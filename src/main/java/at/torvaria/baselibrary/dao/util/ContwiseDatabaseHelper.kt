package at.torvaria.baselibrary.dao.util

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import at.torvaria.baselibrary.dao.BaseConfigurationDao
import at.torvaria.baselibrary.dao.CacheAllocationInfoDao
import at.torvaria.baselibrary.dao.CacheInfoDao
import at.torvaria.baselibrary.dao.model.image.BFImage

import org.jetbrains.anko.db.BLOB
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
 * Database helper class
 *
 * @param ctx Android device context
 * @param name database name
 * @param version database version
 */
open class ContwiseDatabaseHelper(ctx: Context, name : String = "MyDatabase", version: Int = 1) : ManagedSQLiteOpenHelper(ctx, name, null, version) {

    // Called when the database is created for the first time.
    // This is where the creation of tables and the initial population of the tables should happen.
    override fun onCreate(db: SQLiteDatabase) {
        createTables(db)
    }

    // Called when the database needs to be upgraded. The implementation
    // should use this method to drop tables, add tables, or do anything else it
    // needs to upgrade to the new schema version.
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Any version change drops all four tables and recreates them empty, so cached,
        // configuration and image rows are lost rather than migrated.
        dropTables(db)
        createTables(db)
    }

    private fun dropTables(db: SQLiteDatabase) {
        // The true flag adds IF EXISTS, so a table that was never created does not make the
        // upgrade fail.
        db.dropTable(CacheAllocationInfoDao.TABLE, true)
        db.dropTable(CacheInfoDao.TABLE, true)
        db.dropTable(BaseConfigurationDao.TABLE, true)
        db.dropTable(BFImage.TABLE, true)
    }

    /**
     * Each table is created with IF NOT EXISTS, so existing tables and their rows are left as they
     * are. The allocation table has no primary key, so duplicate rows are allowed there.
     */
    private fun createTables(db: SQLiteDatabase) {
        /*
         * Cache allocation info table
         */

        db.createTable(
                CacheAllocationInfoDao.TABLE, true,
                CacheAllocationInfoDao.COLUMN_CACHE_ID to INTEGER + NOT_NULL,
                CacheAllocationInfoDao.COLUMN_KEY to INTEGER + NOT_NULL
        )

        /*
         * Cache info table
         */

        db.createTable(
                CacheInfoDao.TABLE, true,
                CacheInfoDao.COLUMN_KEY to TEXT + PRIMARY_KEY + UNIQUE + NOT_NULL,
                CacheInfoDao.COLUMN_TIMESTAMP to REAL + NOT_NULL,
                CacheInfoDao.COLUMN_ADDITIONAL_JSON to TEXT
        )

        /*
         * Base configuration table (App config table)
         */

        db.createTable(
                BaseConfigurationDao.TABLE, true,
                CacheInfoDao.COLUMN_KEY to TEXT + PRIMARY_KEY + UNIQUE + NOT_NULL,
                CacheInfoDao.COLUMN_ADDITIONAL_JSON to TEXT
        )

        /*
         * Image table of BFImageDao; an image saved without id gets the next row id
         */

        db.createTable(
                BFImage.TABLE, true,
                BFImage.COLUMN_ID to INTEGER + PRIMARY_KEY,
                BFImage.COLUMN_IMAGE to BLOB
        )
    }

}
