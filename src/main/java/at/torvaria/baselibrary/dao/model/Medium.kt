/*
 * Describes a media file by id, name, file name, base URL and type. It is parcelable and mapped to
 * JSON through MediumJsonAdapter, with Image as the default type.
 */
package at.torvaria.baselibrary.dao.model

import android.net.Uri
import android.os.Parcelable
import com.google.gson.annotations.JsonAdapter
import kotlinx.android.parcel.Parcelize

/**
 *  Json Mapping:
 *
 *  {
 *      "id" : Long,
 *      "file" : String
 *      "baseUrl" : String,
 *      "type" : String
 *      name : String,
 *  }
 */
@Parcelize
@JsonAdapter(MediumJsonAdapter::class)
data class Medium(
    val id:Long,
    val name:String,
    val file:String,
    val baseUrl:String,
    val type:MediumType = MediumType.Image
) : Parcelable {

    /**
     * Has no backing field, so it is worked out on each read and not written to the parcel.
     */
    val fullUri : Uri?
        get() {
            return try {
                // Appends file as a path segment to the parsed base URL, so a base ending in
                // /media and file a.jpg give .../media/a.jpg. A RuntimeException gives null.
                Uri.parse(baseUrl).buildUpon().appendPath(file).build()
            } catch (e : RuntimeException) {
                null
            }
        }
}
