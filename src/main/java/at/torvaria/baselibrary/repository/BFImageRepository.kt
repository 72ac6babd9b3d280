/*
 * Wraps each image DAO operation in a local-storage strategy. Every public method gets the shared
 * Storehouse instance and opens a LocalStorageSession with its context and shOverseer, a null task
 * and a fresh AutoLogInfo. It then attaches a handler whose loadFromDao makes the DAO call, and
 * returns the built strategy. The DAO work lives only inside loadFromDao, so it runs when that
 * suspend handler is invoked, not in the method body. Each handler turns a DaoEmptyException into
 * a SUCCESS response, so callers get an empty or echoed list instead of an error; other exceptions
 * are not caught here.
 */
package at.torvaria.baselibrary.repository

import at.torvaria.baselibrary.dao.BFImageDao
import at.torvaria.baselibrary.dao.DaoEmptyException
import at.torvaria.baselibrary.dao.model.image.BFImage
import at.torvaria.baselibrary.storehouse.Storehouse
import at.torvaria.baselibrary.storehouse.StorhouseAdapter
import at.torvaria.baselibrary.storehouse.StrategyHandler
import at.torvaria.baselibrary.storehouse.logger.AutoLogInfo
import at.torvaria.baselibrary.storehouse.logger.LoggableInfo
import at.torvaria.baselibrary.storehouse.model.LoadingStatus
import at.torvaria.baselibrary.storehouse.model.LocalStorageResponse
import at.torvaria.baselibrary.storehouse.session.LocalStorageSession
import at.torvaria.baselibrary.storehouse.strategy.LocalStorageStrategy
import at.torvaria.baselibrary.storehouse.task.Task

class BFImageRepository(val imageDao: BFImageDao) {

    /**
     * The result is whatever list of ints the DAO's saveOrUpdate returns for the given images.
     */
    fun saveOrUpdateBFImage(images: List<BFImage>): LocalStorageStrategy<List<Int>> {
        val instance = Storehouse.getInstance()
        // No Task is supplied, so the session receives null here, as it does in every method of
        // this class.
        val task: Task<List<Int>>? = null
        val info: LoggableInfo = AutoLogInfo()
        return LocalStorageSession<List<Int>>(instance.context, task, info, instance.shOverseer)
                .assembling(object : StrategyHandler.LocalStorage<List<Int>> {
                    override suspend fun loadFromDao(adapter: StorhouseAdapter<List<Int>>): LocalStorageResponse<List<Int>>? {
                        return try {
                            LocalStorageResponse(imageDao.saveOrUpdate(images), loadingStatus = LoadingStatus.SUCCESS)
                        } catch (e: DaoEmptyException) {
                            // An empty DAO counts as success with no ids, not as a failure.
                            LocalStorageResponse(emptyList<Int>(), loadingStatus = LoadingStatus.SUCCESS)
                        }
                    }
                })
                .build()
    }

    /**
     * Looks up images for the given ids; on DaoEmptyException the caller gets an empty list marked
     * SUCCESS, so an empty list covers both no match and an empty store.
     */
    fun findBFImagesByIds(ids: List<Int>): LocalStorageStrategy<List<BFImage>> {
        val instance = Storehouse.getInstance()
        val task: Task<List<BFImage>>? = null
        val info: LoggableInfo = AutoLogInfo()
        return LocalStorageSession<List<BFImage>>(instance.context, task, info, instance.shOverseer)
                .assembling(object : StrategyHandler.LocalStorage<List<BFImage>> {
                    override suspend fun loadFromDao(adapter: StorhouseAdapter<List<BFImage>>): LocalStorageResponse<List<BFImage>>? {
                        return try {
                            LocalStorageResponse(imageDao.findByIds(ids = ids), loadingStatus = LoadingStatus.SUCCESS)
                        } catch (e: DaoEmptyException) {
                            LocalStorageResponse(emptyList<BFImage>(), loadingStatus = LoadingStatus.SUCCESS)
                        }
                    }
                })
                .build()
    }

    /**
     * Returns every image that the DAO's findAll yields, or an empty list when it throws
     * DaoEmptyException.
     */
    fun findAllBFImages(): LocalStorageStrategy<List<BFImage>> {
        val instance = Storehouse.getInstance()
        val task: Task<List<BFImage>>? = null
        val info: LoggableInfo = AutoLogInfo()
        return LocalStorageSession<List<BFImage>>(instance.context, task, info, instance.shOverseer)
                .assembling(object : StrategyHandler.LocalStorage<List<BFImage>> {
                    override suspend fun loadFromDao(adapter: StorhouseAdapter<List<BFImage>>): LocalStorageResponse<List<BFImage>>? {
                        return try {
                            LocalStorageResponse(imageDao.findAll(), loadingStatus = LoadingStatus.SUCCESS)
                        } catch (e: DaoEmptyException) {
                            LocalStorageResponse(emptyList<BFImage>(), loadingStatus = LoadingStatus.SUCCESS)
                        }
                    }
                })
                .build()
    }

    /**
     * Deletes one id at a time in list order; for ids [3, 7] it calls delete(3) then delete(7) and
     * responds with [3, 7].
     */
    fun deleteBFImage(ids: List<Int>): LocalStorageStrategy<List<Int>> {
        val instance = Storehouse.getInstance()
        val task: Task<List<Int>>? = null
        val info: LoggableInfo = AutoLogInfo()
        return LocalStorageSession<List<Int>>(instance.context, task, info, instance.shOverseer)
                .assembling(object : StrategyHandler.LocalStorage<List<Int>> {
                    override suspend fun loadFromDao(adapter: StorhouseAdapter<List<Int>>): LocalStorageResponse<List<Int>>? {
                        return try {
                            ids.forEach { imageDao.delete(it) }
                            LocalStorageResponse(ids, loadingStatus = LoadingStatus.SUCCESS)
                        } catch (e: DaoEmptyException) {
                            // The response echoes the requested ids whether the loop completes or
                            // a DaoEmptyException ends it early; in that case, ids after the one
                            // that threw were not passed to delete.
                            LocalStorageResponse(ids, loadingStatus = LoadingStatus.SUCCESS)
                        }
                    }
                })
                .build()
    }


}
