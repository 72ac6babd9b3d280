/*
 * Supplies Kodein with a ContwiseConfigurationDao, combining the DatabaseHelper binding with a
 * Gson made for configuration data.
 */
package at.torvaria.viaclaudiaaugustaapp.di

import at.torvaria.baselibrary.dao.util.GsonFactory
import at.torvaria.baselibrary.dao.util.GsonModel
import at.torvaria.viaclaudiaaugustaapp.dao.ContwiseConfigurationDao
import at.torvaria.viaclaudiaaugustaapp.dao.util.DatabaseHelper

import com.github.salomonbrys.kodein.bindings.NoArgBindingKodein
import com.github.salomonbrys.kodein.instance
import com.google.gson.Gson

internal object ContwiseConfigurationDaoCreator : ((NoArgBindingKodein) -> ContwiseConfigurationDao) {
    override fun invoke(kodein: NoArgBindingKodein): ContwiseConfigurationDao {
        val db: DatabaseHelper = kodein.instance()
        // GsonModel.CONFIG selects the Gson setup for this DAO; a new instance is created per
        // invoke, not shared through Kodein.
        val gson: Gson = GsonFactory.create(GsonModel.CONFIG)
        return ContwiseConfigurationDao(db, gson)
    }
}
