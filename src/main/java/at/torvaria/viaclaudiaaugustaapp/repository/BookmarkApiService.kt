/*
 * Declares the Retrofit endpoint that fetches bookmarks for a hash link, and a factory that builds
 * its implementation from a caller-supplied OkHttp client and base URL. Responses are parsed by a
 * Gson instance configured with GsonModel.BOOKMARK, and each call returns an unexecuted Call for
 * the caller to run.
 */
package at.torvaria.viaclaudiaaugustaapp.repository

import at.torvaria.baselibrary.dao.model.Bookmark
import at.torvaria.baselibrary.dao.util.GsonFactory
import at.torvaria.baselibrary.dao.util.GsonModel
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

interface BookmarkApiService {
    @GET("api/BookmarkEdit.action?LoadBookmark=action")
    fun loadBookmarks(
        @Query("apiKey") apiKey: String,
        @Query("editObject.hashLink") hashLink: String,
        @Query("encodePolylines") encodePolylines: Boolean = true,
        @Query("locale") language: String
    ): Call<List<Bookmark>>


    companion object Factory {
        // Retrofit rejects a baseUrl without a trailing slash, and the relative path above
        // resolves against it.
        fun create(httpClient: OkHttpClient, baseUrl: String): BookmarkApiService {
            val retrofit = Retrofit.Builder()
                .client(httpClient)
                .addConverterFactory(
                    GsonConverterFactory.create(
                        GsonFactory.create(
                            GsonModel.BOOKMARK
                        )
                    )
                )
                .baseUrl(baseUrl)
                .build()

            return retrofit.create(BookmarkApiService::class.java)
        }
    }
}
