/*
 * Builds OkHttp clients whose read and write timeouts share one value in seconds and whose traffic
 * is written through this object's shared logger.
 */
package at.torvaria.baselibrary.dao.util

import java.util.concurrent.TimeUnit

import mu.KLogger
import mu.KotlinLogging

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

/**
 * OkHttp HttpClient factory
 */
object HttpClientFactory {
    val logger: KLogger = KotlinLogging.logger {}

    /**
     * Generate OkHttp HttpClient
     *
     * @param timeout Timeout setting for read and write
     */
    fun create(timeout: Long = 30L): OkHttpClient {
        logger.info("afsdf", "asdfasdf")
        // Level BODY logs headers plus full request and response bodies, each line passed to the
        // logger at info level.
        val interceptor = HttpLoggingInterceptor { message: String ->
            logger.info { message }
        }.apply { level = HttpLoggingInterceptor.Level.BODY }
        // With the default 30, reads and writes each time out after 30 seconds; the connect
        // timeout is left at OkHttp's default.
        return OkHttpClient.Builder()
                .readTimeout(timeout, TimeUnit.SECONDS)
                .writeTimeout(timeout, TimeUnit.SECONDS)
                .addInterceptor(interceptor)
                .build()
    }
}
