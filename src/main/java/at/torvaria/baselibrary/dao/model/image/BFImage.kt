/*
 * Parcelable record of raw image bytes with an id that defaults to -1, plus its storage table and
 * column names.
 */
package at.torvaria.baselibrary.dao.model.image

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
class BFImage(
    var id: Int = -1,
    var image: ByteArray
) : Parcelable {
    companion object {
        val TABLE = "image"
        val COLUMN_ID = "id"
        val COLUMN_IMAGE = "image"
    }
}
