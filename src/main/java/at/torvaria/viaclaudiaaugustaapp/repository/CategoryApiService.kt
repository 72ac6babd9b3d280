/*
 * Declares the Retrofit endpoint that loads resource categories for a language, and a factory that
 * builds it from a caller-supplied OkHttp client and base URL. It follows the bookmark service's
 * setup but configures Gson with GsonModel.DEFAULT, and returns an unexecuted Call.
 */
package at.torvaria.viaclaudiaaugustaapp.repository

import at.torvaria.baselibrary.dao.Category
import at.torvaria.baselibrary.dao.util.GsonFactory
import at.torvaria.baselibrary.dao.util.GsonModel
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

interface CategoryApiService {
    /**
     * Retrofit appends apiKey and search.language after the fixed LoadResourceCategories query in
     * this path.
     */
    @GET("frontend/category/json/Category.action?LoadResourceCategories=action")
    fun loadCategories(
        @Query("apiKey") apiKey: String,
        @Query("search.language") language: String
    ): Call<List<Category>>


    companion object Factory {
        // The baseUrl needs a trailing slash, or Retrofit throws while building.
        fun create(httpClient: OkHttpClient, baseUrl: String): CategoryApiService {
            val retrofit = Retrofit.Builder()
                .client(httpClient)
                .addConverterFactory(
                    GsonConverterFactory.create(GsonFactory.create(GsonModel.DEFAULT))
                )
                .baseUrl(baseUrl)
                .build()

            return retrofit.create(CategoryApiService::class.java)
        }
    }
}
