/*
 * Declares the Retrofit endpoints that ResourceRepository uses to fetch resources, icons, mandator
 * configuration and media from one backend. The newer routes put apiKey and locale into the path.
 * The Resource.action routes pick an action with a fixed query flag and pass every other value as
 * a query parameter. Each method returns an unexecuted Call that the caller runs. The factory
 * wires in a Gson converter built from GsonModel.RESOURCE.
 */
package at.torvaria.viaclaudiaaugustaapp.repository

import at.torvaria.baselibrary.dao.model.Medium
import at.torvaria.baselibrary.dao.model.icon.Icon
import at.torvaria.baselibrary.dao.model.mandator.Mandator
import at.torvaria.baselibrary.dao.model.resource.Resource
import at.torvaria.baselibrary.dao.util.GsonFactory
import at.torvaria.baselibrary.dao.util.GsonModel
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface ResourceApiService {
    /**
     * mode is a path segment, and the repository passes "full" for it explicitly.
     */
    @GET("api/resource/search/{apiKey}/{locale}/{mode}")
    fun loadResourceByBeaconId(
        @Path("apiKey") apiKey: String,
        @Path("locale") language: String,
        @Path("mode") mode: String = "full",
        @Query("query.beaconId") beaconId: String
    ): Call<List<Resource>>

    @GET("api/icon/{apiKey}/{locale}/maps")
    fun loadIcons(
        @Path("apiKey") apiKey: String,
        @Path("locale") language: String = DEFAULT_LANG
    ): Call<List<Icon>>

    /**
     * Retrofit repeats a List query once per element, so ids 3 and 9 become resIds[]=3&resIds[]=9.
     * The overload below takes a single id under resourceId and still returns a list.
     */
    @GET("frontend/resource/json/Resource.action?LoadResourcesByIds=action")
    fun loadResoucesById(
        @Query("apiKey") apiKey: String,
        @Query("resIds[]") resourceId: List<Long>,
        @Query("search.encodePolylines") encodePolylines: Boolean = true,
        @Query("search.language") language: String
    ): Call<List<Resource>>

    @GET("frontend/resource/json/Resource.action?LoadResource=action")
    fun loadResoucesById(
        @Query("apiKey") apiKey: String,
        @Query("resourceId") resourceId: Long,
        @Query("search.encodePolylines") encodePolylines: Boolean = true,
        @Query("search.language") language: String
    ): Call<List<Resource>>

    /**
     * Returns the resources linked to resourceId. encodePolylines defaults to true when Kotlin
     * callers leave it out.
     */
    @GET("frontend/resource/json/Resource.action?LoadLinkedResources=action")
    fun loadLinkedResources(
        @Query("apiKey") apiKey: String,
        @Query("resourceId") resourceId: Long,
        @Query("search.encodePolylines") encodePolylines: Boolean = true,
        @Query("search.language") language: String
    ): Call<List<Resource>>

    @GET("frontend/mandator/json/Mandator.action?LoadMandatorConfig=action")
    fun loadMandatorConfig(
        @Query("apiKey") apiKey: String,
        @Query("search.language") language: String
    ): Call<Mandator>

    /**
     * The map is keyed by resource id as a string, which is how addImageToResource in the
     * repository finds each resource's media.
     */
    @GET("frontend/resource/json/Resource.action?GetMediumsByResourceIds=action")
    fun loadMediumsByResourceId(
        @Query("apiKey") apiKey: String,
        @Query("resIds[]") resourceId: List<Long>,
        @Query("search.language") language: String
    ): Call<Map<String, List<Medium>>>

    /**
     * Each category id becomes its own search.categories[] parameter.
     */
    @GET("frontend/resource/json/Resource.action?LoadResourcesByCategory=action")
    fun loadResouceByCategories(
        @Query("apiKey") apiKey: String,
        @Query("search.categories[]") categoryIds: List<Long>,
        @Query("search.encodePolylines") encodePolylines: Boolean = true,
        @Query("search.language") language: String
    ): Call<List<Resource>>

    // export_name aktuelle
    @GET("frontend/resource/json/Resource.action?LoadResourcesByObjectType=action")
    fun loadResouceByObjectType(
        @Query("apiKey") apiKey: String,
        @Query("foreignId") exportName: String,
        @Query("search.encodePolylines") encodePolylines: Boolean = true,
        @Query("search.language") language: String
    ): Call<List<Resource>>

    /**
     * Uses the same builder as ObjectTypeApiService except for the Gson model. The base URL must
     * end in a slash, or Retrofit rejects it.
     */
    companion object Factory {
        fun create(httpClient: OkHttpClient, baseUrl: String): ResourceApiService =
            Retrofit.Builder()
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create(GsonFactory.create(GsonModel.RESOURCE)))
                .baseUrl(baseUrl)
                .build()
                .create(ResourceApiService::class.java)
    }
}
