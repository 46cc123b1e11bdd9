/*
 * Asks a separate release endpoint, on a background thread, about a fixed package id. When its
 * latest_version_code exceeds the build's 6000002, it opens EmergencyUpdateActivity with
 * update_url and tip. A null response or bad JSON is caught and logged.
 */
package com.bradetro.vp

import android.content.Context
import android.util.Log
import org.json.JSONObject

object EmeUpdateManager {
    val updateApi = "https://api.releases.example/apps?id="
    val TAG = "EmeUpdateManager"

    fun init(context: Context) {
        Thread {
            val url = updateApi + "com.noe.vp"
            val str = Utils.getData(url)

            try {
                val json = JSONObject(str)
                Log.e(TAG, str!!)

                val latestVer = json.getLong("latest_version_code")
                if (6000002L < latestVer) {
                    val updateUrl = json.getString("update_url")
                    val updateTip = json.optString("tip")
                    EmergencyUpdateActivity.show(context, updateUrl, updateTip)
                }
            } catch (e: Throwable) {
                Log.e(TAG, "host chk update error")
            }
        }.start()


    }

}
