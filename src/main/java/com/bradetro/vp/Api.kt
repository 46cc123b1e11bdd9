/*
 * Builds the list of endpoints that launch data is requested from: two fixed hosts sharing one
 * query string, then backup URLs and proxy front-end URLs read as JSON arrays from the app's files
 * directory. Every entry gets a local_plugin_ver parameter taken from a stored number. The files
 * are reread on every call, so a list written later takes effect at the next fetch.
 */
package com.bradetro.vp

import android.content.Context
import android.util.Base64
import android.util.Log
import org.json.JSONArray
import java.io.File

object Api {
    private const val TAG = "Api"

    /**
     * Built once, when the object is first used, from App.instance's lang and channel.
     * App.instance must therefore exist by then, and a later change to either value is not picked
     * up.
     */
    val APIQuery = "/api?c=lc&app_id=APP_ID&vc=6000002&lang=${App.instance.lang}&channel=${App.instance.channel}"

    val API = "https://na.primary.example$APIQuery"
    val API2 = "https://na.secondary.example$APIQuery"

    /**
     * Any failure falls back to 0, the same as a missing file. This includes text that toInt
     * rejects, such as a trailing newline.
     */
    private fun getLocalPVer(): Int {
        try {
            val context: Context = App.instance.applicationContext
            val path = context.filesDir.absolutePath + "/local_p_ver.txt"
            Log.e(TAG, path)
            val f = File(path)
            if (f.exists()) {
                val v = f.readText().toInt()
                Log.e(TAG, "$v")
                return v
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return 0
    }

    fun getAllApiList(): List<String> {
        val localVer = getLocalPVer()
        val list = arrayListOf<String>()

        //standard api
        list.add(appendReqParams(Api.API, localVer))
        list.add(appendReqParams(Api.API2, localVer))

        //backup api
        getBackUpUrls()?.forEach {
            list.add(appendReqParams(it, localVer))
        }

        //b64 proxy frontend
        getProxyB64()?.forEach {
            list.add(appendReqParams(it, localVer))
        }
        return list
    }

    private fun appendReqParams(url: String, localPluginVer: Int): String {
        return if (url.contains("?")) {
            "$url&local_plugin_ver=${localPluginVer}"
        } else {
            "$url?local_plugin_ver=${localPluginVer}"
        }
    }

    /**
     * Entries not starting with http are skipped. A parse error partway through keeps the entries
     * added before it, and the result is never null, though it may be empty.
     */
    private fun getBackUpUrls(): List<String>? {
        val app = App.instance
        val list = arrayListOf<String>()
        try {
            val context: Context = app.applicationContext
            val path = context.filesDir.absolutePath + "/backapi.urllist"
            val f = File(path)
            if (f.exists()) {
                val jaryBak = JSONArray(f.readText())
                (0 until jaryBak.length()).forEach { i ->
                    val url = jaryBak.getString(i)
                    if (url.startsWith("http")) {
                        list.add(url)
                    }
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, e.toString())
        }

        return list
    }

    private fun getProxyB64(): List<String>? {
        val app = App.instance

        val list = arrayListOf<String>()
        try {
            val context: Context = app.applicationContext
            val path = context.filesDir.absolutePath + "/proxy_b64.urllist"
            val f = File(path)
            if (f.exists()) {
                val jaryProxy = JSONArray(f.readText())
                (0 until jaryProxy.length()).forEach { i ->
                    val url = jaryProxy.getString(i)
                    if (url.startsWith("http")) {
                        // Proxy entries carry the primary API URL, without local_plugin_ver,
                        // encoded URL-safe and unwrapped so the value holds no +, / or line break.
                        val b64u = Base64.encodeToString(Api.API.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP)
                        if (url.contains("?")) {
                            list.add("$url&u=${b64u}")
                        } else {
                            list.add("$url?u=${b64u}")
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, e.toString())
        }

        return list
    }

}
