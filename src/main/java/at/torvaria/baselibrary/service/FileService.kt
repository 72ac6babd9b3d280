/*
 * Deprecated asset reader with the same HTML, image and text loading as FileManager but no
 * singleton companion. readFile reads an asset into one string and returns null on any failure.
 * loadHtmlFile, getHtmlFileForLocale and readJsonFile build asset paths and hand them to it.
 */
package at.torvaria.baselibrary.service

import android.content.Context
import android.content.res.AssetManager
import android.graphics.drawable.Drawable

import com.google.gson.Gson

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.Locale

/*
*
* This class is marked as deprecated! please use FileManager instead
* */
@Deprecated(message = "This class is obsolete, please use FileManager instead")
class FileService(var ctx: Context) {

    private var assetManager: AssetManager

    init {
        // The AssetManager is captured once from ctx at construction.
        assetManager = ctx.assets
    }

    fun loadHtmlFile(file: String): String? {
        return readFile("html/$file.html")
    }

    /**
     * Same lookup as FileManager: the language-specific file, then the _en file, then "" when
     * neither exists.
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
        // Only the probe stream is closed here; readFile opens the path again.
        try {
            stream?.close()
        } catch (e: Exception) {
        }
        return readFile(path)
    }

    fun loadImage(fileName: String): Drawable? {
        try {
            return ctx.assets.open(fileName).use { Drawable.createFromStream(it, null) }
        } catch (e: IOException) {


        }
        return null
    }

    /**
     * Unlike FileManager's version, this one is public, takes the target Class explicitly and lets
     * a JsonSyntaxException from Gson propagate; a missing file still returns null.
     */
    inline fun <reified T> readJsonFile(path: String, type: Class<T>, gson: Gson = Gson()): T? {
        val jsonString = readFile("$path.json")

        if (jsonString != null) {
            return gson.fromJson(jsonString, type)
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
            // Lines are appended without separators, so the result has no line breaks.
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
}
