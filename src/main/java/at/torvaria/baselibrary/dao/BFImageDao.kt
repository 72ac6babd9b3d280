/*
 * Stores BFImage blobs in an SQLite table through Anko's database helper and reads them back piece
 * by piece. saveOrUpdate chooses insert or update for each image by its id. findAll and findByIds
 * first select each row's id and blob length. addBFImage then pulls the blob in substr chunks of
 * at most 4096 bytes and joins them in a byte stream before building the BFImage. Read errors are
 * logged, not thrown.
 */
package at.torvaria.baselibrary.dao

import android.database.Cursor

import at.torvaria.baselibrary.dao.model.image.BFImage

import java.io.ByteArrayOutputStream
import java.io.IOException

import mu.KLogging

import org.jetbrains.anko.db.ManagedSQLiteOpenHelper
import org.jetbrains.anko.db.SqlOrderDirection
import org.jetbrains.anko.db.delete
import org.jetbrains.anko.db.insert
import org.jetbrains.anko.db.select
import org.jetbrains.anko.db.update

class BFImageDao(val database: ManagedSQLiteOpenHelper) {

    companion object : KLogging()

    /**
     * Images with id -1 are inserted and get the new row id written back into them; all others are
     * updated by id. The ids are returned in input order.
     */
    fun saveOrUpdate(bfImages: List<BFImage>): List<Int> {
        val result = ArrayList<Int>()
        bfImages.forEach {
            if (it.id == -1) {
                result.add(save(it))
            } else {
                result.add(update(it))
            }
        }
        return result
    }


    private fun save(bfImage: BFImage): Int {
        database.use {
            // SQLiteDatabase insert returns the new rowid, or -1 on failure, and that value
            // becomes the image id.
            bfImage.id = insert(BFImage.TABLE,
                    BFImage.COLUMN_IMAGE to bfImage.image
            ).toInt()
        }
        return bfImage.id
    }

    private fun update(bfImage: BFImage): Int {
        database.use {
            update(
                    BFImage.TABLE,
                    BFImage.COLUMN_IMAGE to bfImage.image
            ).whereArgs("${BFImage.COLUMN_ID} = {id} ", "id" to bfImage.id).exec()
        }
        return bfImage.id
    }


    fun findAll(): List<BFImage> {
        val bfImages = ArrayList<BFImage>()
        database.use {
            // Selects only the id and the blob length, not the blob itself, so each row is read in
            // chunks afterwards.
            select(BFImage.TABLE, BFImage.COLUMN_ID, "length(${BFImage.COLUMN_IMAGE})")

                    .exec {
                        while (moveToNext()) {
                            addBFImage(this, bfImages)
                        }
                    }
        }
        return bfImages
    }

    // Expects the cursor to hold the image id and the image length; reads the blob in chunks of maxLength bytes
    private fun addBFImage(cursor: Cursor, bfImages: ArrayList<BFImage>) {

        val maxLength = 4096
        try {

            // Column order matches the select in both finders: column 0 is the id and column 1 is
            // the byte length.
            var length = cursor.getInt(1)
            val id = cursor.getInt(0)
            var counter = 0
            var bytes: ByteArray
            val outputStream = ByteArrayOutputStream()
            while (length > 0) {

                // For a 10000-byte blob the chunks are 4096, 4096 and 1808 bytes.
                val x = if (length > maxLength) maxLength else length


                database.use {
                    // substr on a blob is 1-based, so counter 0 starts at byte 1 and counter 1
                    // starts at byte 4097, each chunk being x bytes long.
                    val subDb = select(BFImage.TABLE, "substr(${BFImage.COLUMN_IMAGE}, (" + (counter) + "*" + maxLength + "+1), " + x + " )")
                            .whereArgs("${BFImage.COLUMN_ID} = {id}", "id" to id)


                    subDb.exec {
                        try {

                            moveToFirst()

                            bytes = getBlob(0)
                            outputStream.write(bytes)

                        } catch (iae: ArrayIndexOutOfBoundsException) {
                            logger.warn("blob chunk read exception", iae)
                        } catch (e: IOException) {
                            logger.warn("blob chunk io exception", e)
                        }
                    }
                }

                length -= x
                counter++
            }
            bytes = outputStream.toByteArray()


            try {
                outputStream.flush()
                outputStream.close()
            } catch (e: IOException) {
                logger.warn(" io exception", e)
            }

            val img = BFImage(id, bytes)
            bfImages.add(img)
        } catch (t: Throwable) {
            logger.warn("Error when trying to get bfImage from db!", t)
        }
    }

    fun findByIds(ids: List<Int>): List<BFImage> {
        val dbBfImages = ArrayList<BFImage>()
        // With no ids, returns an empty list without touching the database.
        if (ids.isEmpty()) {
            return dbBfImages
        }
        database.use {
            try {
                select(BFImage.TABLE, BFImage.COLUMN_ID, "length(${BFImage.COLUMN_IMAGE})")
                        .whereSimple(BFImage.COLUMN_ID + " IN ( " + ids.joinToString() + ")")
                        .orderBy(BFImage.COLUMN_ID, SqlOrderDirection.DESC)
                        .exec {
                            while (moveToNext()) {
                                addBFImage(this, dbBfImages)
                            }
                        }
            } catch (t: Throwable) {
                // On failure, the images already added before the error are still returned.
                logger.error("Error when loading protocls by id!", t)
            }
        }
        return dbBfImages
    }

    fun delete(id: Int) {
        database.use {
            // An id with no row matches nothing, so no row is removed and no error is raised.
            delete(BFImage.TABLE, "id = {id}", "id" to id)
        }
    }
}
