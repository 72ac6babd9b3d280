/*
 * Reads text, HTML and images from the app's bundled assets through the held Context, and keeps
 * one process-wide instance in the companion object. readFile is the shared reader that the HTML
 * and JSON helpers build their paths on. The readers return null on failure instead of throwing,
 * except the localized HTML lookup, which returns an empty string. initialize must run before
 * singleton(), which otherwise throws.
 */
package at.torvaria.baselibrary.service

import android.content.Context
import android.graphics.drawable.Drawable

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.Locale

class FileManager(var ctx: Context) {

    fun loadHtmlFile(file: String): String? {
        return readFile("html/$file.html")
    }

    /**
     * For name "help" on a device whose language is "de", tries html/help_de.html, then
     * html/help_en.html, and returns "" when neither opens.
     */
    fun getHtmlFileForLocale(name: String): String? {
        val locale = Locale.getDefault()
        var path = "html/${name}_${locale.language}.html"
        // falls back to the English file when no file exists for the current language
        val stream = try {
            ctx.assets.open(path)
        } catch (e: Exception) {
            path = "html/${name}_en.html"
            try {
                ctx.assets.open(path)
            } catch (e: Exception) {
                return ""
            }
        }
        // The opened stream only proves the file exists; it is closed here and readFile reopens
        // the chosen path.
        try {
            stream?.close()
        } catch (e: Exception) {
        }
        return readFile(path)
    }

    fun loadImage(fileName: String): Drawable? {
        try {
            // use closes the stream even if decoding fails; an IOException, such as a missing
            // asset, yields null.
            return ctx.assets.open(fileName).use { Drawable.createFromStream(it, null) }
        } catch (e: IOException) {


        }
        return null
    }

    private inline fun <reified T> readJsonFile(path: String, gson: Gson = Gson()): T? {
        val jsonString = readFile("$path.json")

        if (jsonString != null) {
            return try {
                // A path "config" reads config.json; malformed JSON gives null instead of an
                // exception.
                gson.fromJson(jsonString, T::class.java)
            } catch (e: JsonSyntaxException) {
                null
            }
        }

        return null
    }

    fun readFile(path: String): String? {
        val assetManager = ctx.assets
        var inputStream: BufferedReader? = null
        var s: String? = null

        try {
            inputStream = BufferedReader(InputStreamReader(assetManager.open(path)))
            val sb = StringBuilder()

            var line = inputStream.readLine()
            // readLine drops line terminators and nothing adds them back, so "a\nb" becomes "ab".
            while (line != null) {
                sb.append(line)
                line = inputStream.readLine()
            }
            s = sb.toString()
        } catch (e: Exception) {

        } finally {
            if (inputStream != null)
                inputStream.close()
        }
        return s
    }

    companion object {
        var singleton: FileManager? = null

        fun singleton(): FileManager {
            if (singleton == null) {
                throw IllegalStateException("Must Initialize Fabric before using singleton()")
            }
            return singleton!!
        }

        /**
         * Replaces any earlier instance; later singleton() calls return this one.
         */
        fun initialize(context: Context) {
            singleton = FileManager(context)
        }
    }
}
