/*
 * Declares a Retrofit endpoint that fetches the object types for an API key and a language, plus a
 * factory that builds it on a given OkHttp client with a Gson converter from GsonFactory set up by
 * GsonModel.DEFAULT.
 */
package at.torvaria.viaclaudiaaugustaapp.repository

import at.torvaria.baselibrary.dao.model.ObjectType
import at.torvaria.baselibrary.dao.util.GsonFactory
import at.torvaria.baselibrary.dao.util.GsonModel
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

interface ObjectTypeApiService {

    /**
     * The action flag is a fixed query parameter, and Retrofit appends apiKey and search.language
     * after it.
     */
    @GET("frontend/objecttype/json/ObjectType.action?LoadObjectTypes=action")
    fun loadObjectTypes(
        @Query("apiKey") apiKey: String,
        @Query("search.language") language: String
    ): Call<List<ObjectType>>

    companion object Factory {
        fun create(httpClient: OkHttpClient, baseUrl: String): ObjectTypeApiService =
            Retrofit.Builder()
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create(GsonFactory.create(GsonModel.DEFAULT)))
                .baseUrl(baseUrl)
                .build()
                .create(ObjectTypeApiService::class.java)
    }
}
