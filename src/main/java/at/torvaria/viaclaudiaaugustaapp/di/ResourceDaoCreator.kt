/*
 * Supplies Kodein with a ResourceDao built from the DatabaseHelper binding and a Gson set up for
 * resource data.
 */
package at.torvaria.viaclaudiaaugustaapp.di

import at.torvaria.baselibrary.dao.util.GsonFactory
import at.torvaria.baselibrary.dao.util.GsonModel
import at.torvaria.viaclaudiaaugustaapp.dao.ResourceDao
import at.torvaria.viaclaudiaaugustaapp.dao.util.DatabaseHelper

import com.github.salomonbrys.kodein.bindings.NoArgBindingKodein
import com.github.salomonbrys.kodein.instance
import com.google.gson.Gson

internal object ResourceDaoCreator : ((NoArgBindingKodein) -> ResourceDao) {
    override fun invoke(kodein: NoArgBindingKodein): ResourceDao {
        val db: DatabaseHelper = kodein.instance()
        // GsonModel.RESOURCE selects the Gson setup for this DAO; a new instance is created per
        // invoke, not shared through Kodein.
        val gson: Gson = GsonFactory.create(GsonModel.RESOURCE)
        return ResourceDao(db, gson)
    }
}
