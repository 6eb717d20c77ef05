/*
 * Fetches and rotates in-house MasterAd entries. preloadAds starts a background thread that
 * downloads the get_ads JSON from ApiClient.serverUrl. When that JSON parses to at least one ad,
 * the raw text and a load time are stored in PrefsStore. nextMasterAd re-parses the stored text on
 * each call and hands out entries round-robin, persisting the next index under master_ad_index.
 * I/O and JSON failures are logged and turn into null or a shorter list.
 */
package app.ads

import android.content.Context
import android.text.TextUtils

import app.common.Logger
import app.common.PrefsStore
import app.vault.network.ApiClient

import brariria.calculator.photo.vault.app.AppContextHolder

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL

import org.json.JSONException
import org.json.JSONObject

object ImageDownloader {

    /**
     * Every key is read with getString, so a missing field throws JSONException. parseAdList then
     * stops and keeps only the ads parsed before that entry.
     */
    private fun parseMasterAd(jsonObject: JSONObject): MasterAd {
        return MasterAd(
            adId = jsonObject.getString("adId"),
            packageName = jsonObject.getString("packageName"),
            iconUrl = jsonObject.getString("iconUrl"),
            mediaUrl = jsonObject.getString("mediaUrl"),
            title = jsonObject.getString("title"),
            body = jsonObject.getString("body"),
            cta = jsonObject.getString("cta")
        )
    }

    /**
     * String(ByteArray) decodes as UTF-8 in Kotlin.
     */
    private fun downloadText(url: String): String? {
        val data = downloadBytes(url)
        return if (data == null) {
            null
        } else String(data)
    }

    /**
     * The content must be an object holding a masterAdList array. Malformed content yields the ads
     * parsed so far, possibly none, instead of throwing.
     */
    private fun parseAdList(content: String): ArrayList<MasterAd> {
        val adlist = ArrayList<MasterAd>()
        try {
            val jsonObject = JSONObject(content)
            val jsonArray = jsonObject.getJSONArray("masterAdList")
            if (jsonArray.length() > 0) {
                for (i in 0 until jsonArray.length()) {
                    val adObject = jsonArray.getJSONObject(i)
                    adlist.add(parseMasterAd(adObject))
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return adlist
    }

    /**
     * The whole response is read into memory in 8192-byte chunks. The method returns null on a
     * malformed URL or any IOException, which includes HTTP status 400 and up, since inputStream
     * throws for those.
     */
    private fun downloadBytes(url: String): ByteArray? {
        try {
            val url = URL(url)
            val connection = (url.openConnection()) as HttpURLConnection
            connection.setDoInput(true)
            var stream: InputStream? = null

            try {
                stream = connection.inputStream
                val buffer = ByteArrayOutputStream()
                var nRead: Int
                val dataL = ByteArray(8192)

                // The loop ends when read returns -1 at end of stream.
                while ((stream.read(dataL).also { nRead = it }) > 0) {
                    buffer.write(dataL, 0, nRead)
                }
                buffer.flush()
                return buffer.toByteArray()
            } finally {
                if (stream != null) {
                    stream.close()
                }
            }
        } catch (e: MalformedURLException) {
            e.printStackTrace()
            Logger.logWithTag("ImageDownloader.java", e.toString())
        } catch (e: IOException) {
            e.printStackTrace()
            Logger.logWithTag("ImageDownloader.java", e.toString())
        }
        return null
    }

    /**
     * The age check only logs when the last stored load is under 24 hours (86,400,000 ms) old. The
     * download thread starts either way.
     */
    fun preloadAds() {
        val lastLoadTime = PrefsStore.get(
            AppContextHolder.appContext,
            "master_ad_load_time",
            0L
        )
        if (System.currentTimeMillis() - lastLoadTime < 24 * 60 * 60 * 1000) {
            Logger.logWithTag("ImageDownloader.java", "<< 1 day.")
        }
        AdPreloadThread().start()
    }

    /**
     * The stored JSON is parsed again on every call. The result is null when nothing is stored or
     * nothing parses; otherwise it is the ad at the stored index, and the index is advanced.
     */
    fun nextMasterAd(context: Context): MasterAd? {
        val adListStr = PrefsStore.get(context, "master_ad_json", "")
        if (adListStr.isEmpty()) {
            return null
        }
        var nextAdIndex: Int = PrefsStore.get(AppContextHolder.appContext,
            "master_ad_index", 0)

        return if (!TextUtils.isEmpty(adListStr)) {
            val curAdlist = parseAdList(adListStr)
            if (curAdlist.size == 0) {
                null
            } else {
                // The index wraps around at the end of the list, or when the list has shrunk. For
                // example, with 3 ads and a stored index of 3, ad 0 is returned and 1 is stored.
                if (nextAdIndex >= curAdlist.size) {
                    nextAdIndex = 0
                }
                val nextAd: MasterAd = curAdlist.get(nextAdIndex)
                // The stored value is the returned index plus one, not taken modulo the size.
                // Wrapping happens on the next read.
                PrefsStore.put(AppContextHolder.appContext,
                    "master_ad_index" to nextAdIndex+1)
                nextAd
            }
        } else {
            null
        }
    }

    /**
     * The download runs off the calling thread. Its result reaches callers only through
     * PrefsStore, on a later nextMasterAd call.
     */
    private class AdPreloadThread : Thread() {
        override fun run() {
            val adListStr = downloadText(ApiClient.serverUrl + "get_ads")
            Logger.logWithTag("ImageDownloader.java", "content-> $adListStr")
            // A failed download leaves the previously stored list and time untouched.
            if (adListStr == null) {
                return
            }
            val curAdlist = parseAdList(adListStr)
            Logger.logWithTag("ImageDownloader.java", "fancy load + ${curAdlist.size}")
            // Only non-empty results are saved, so an empty or unparsable response keeps the old
            // list. The raw text is stored rather than the parsed ads.
            if (curAdlist.size > 0) {
                PrefsStore.put(AppContextHolder.appContext,
                    "master_ad_json" to adListStr,
                    "master_ad_load_time" to System.currentTimeMillis())
            }
        }
    }
}
