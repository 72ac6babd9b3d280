/*
 * Supplies Kodein with a CacheInfoDao built from the app's database helper and a Gson produced by
 * GsonFactory.
 */
package at.torvaria.viaclaudiaaugustaapp.di

import at.torvaria.baselibrary.dao.CacheInfoDao
import at.torvaria.baselibrary.dao.util.GsonFactory
import at.torvaria.baselibrary.dao.util.GsonModel
import at.torvaria.viaclaudiaaugustaapp.dao.util.DatabaseHelper

import com.github.salomonbrys.kodein.bindings.NoArgBindingKodein
import com.github.salomonbrys.kodein.instance
import com.google.gson.Gson

import org.jetbrains.anko.db.ManagedSQLiteOpenHelper

internal object CacheInfoDaoCreator : ((NoArgBindingKodein) -> CacheInfoDao) {
    override fun invoke(kodein: NoArgBindingKodein): CacheInfoDao {
        // Bound as DatabaseHelper; CacheInfoDao only needs the base helper type
        val db: ManagedSQLiteOpenHelper = kodein.instance<DatabaseHelper>()
        // A fresh Gson is built on each invoke rather than fetched from Kodein; this DAO uses the
        // DEFAULT model, whereas the other DAO creators pass CONFIG or RESOURCE.
        val gson: Gson = GsonFactory.create(GsonModel.DEFAULT)
        return CacheInfoDao(db, gson)
    }
}
