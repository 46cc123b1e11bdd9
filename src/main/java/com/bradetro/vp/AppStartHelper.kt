/*
 * Fetches launch configuration once, caches it and hands the result to every listener waiting for
 * it, then uses it to decide on an app update. getLaunchData either answers from the cache or
 * queues the listener and starts a single fetch through DataFetcher across all Api URLs.
 * checkAppUpdate reads the update fields from that data, and startDownLoadApp compares them with
 * the build's version code and reuses or downloads update_app.apk. showUpdateTip then shows a
 * dialog on the main thread.
 */
package com.bradetro.vp

import android.app.AlertDialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.bradetro.vp.download.DownloadListener
import com.bradetro.vp.download.DownloadTask
import com.bradetro.vp.download.Md5Util
import org.json.JSONObject
import java.io.File
import java.util.concurrent.CopyOnWriteArraySet

object AppStartHelper {
    private const val TAG = "AppStartHelper"

    interface LaunchDataListener {
        fun onSuccess(json: JSONObject, url: String)
        fun onFail(code: Int, msg: String)
    }

    /**
     * Cached only after a response with code 0. Failures leave it null, so the next getLaunchData
     * request fetches again.
     */
    private var mLaunchData: JSONObject? = null
    private var mLaunchDataUrl: String? = null
    /**
     * CopyOnWriteArraySet lets the callbacks remove listeners while looping over them, and a
     * listener instance already waiting is not added twice.
     */
    private val listeners = CopyOnWriteArraySet<LaunchDataListener>()

    @Synchronized
    fun getLaunchData(listener: LaunchDataListener) {
        val data = mLaunchData
        val url = mLaunchDataUrl
        if (data != null && url != null) {
            listener.onSuccess(data, url)
            return
        }
        listeners.add(listener)
        // While a fetch is in flight, later callers only join the listener set and are served by
        // that same fetch.
        if (!launcherDataGetting) {
            doGetLaunchData()
        }
    }

    @Volatile
    private var launcherDataGetting = false

    private fun doGetLaunchData() {
        launcherDataGetting = true
        val urls = Api.getAllApiList()
        DataFetcher.fetchUrls(urls, object : DataFetcher.FetchResultListener() {
            override fun onSuccess(data: String, url: String) {
                launcherDataGetting = false
                // Each listener is removed before it is notified, so it is called at most once per
                // fetch. The body is parsed per listener and is expected to look like
                // {"code":0,"data":{...}}. A nonzero code goes to onFail with the server's msg,
                // and bad JSON goes to onFail as -1 with the raw body.
                for (listener in listeners) {
                    listeners.remove(listener)
                    try {
                        val json = JSONObject(data)
                        val code = json.getInt("code")
                        val rsp = json.getJSONObject("data")
                        if (code == 0) {
                            mLaunchData = rsp
                            mLaunchDataUrl = url

                            listener.onSuccess(rsp, url)
                        } else {
                            val msg = json.optString("msg")
                            listener.onFail(code, msg)
                        }
                    } catch (ex: Exception) {
                        listener.onFail(-1, "json err:$data")
                    }
                }
            }

            // Reached only when every URL failed; each waiting listener receives the code and
            // message from DataFetcher.
            override fun onFail(code: Int, msg: String) {
                launcherDataGetting = false
                for (listener in listeners) {
                    listeners.remove(listener)
                    listener.onFail(code, msg)
                }
            }
        })
    }

    /**
     * latestUrl and latestVer are required, and a missing one is only logged. latestMd5 and tip
     * default to empty, and mustUpdateVer defaults to 0, which means the update is not forced.
     */
    fun checkAppUpdate(context: Context) {
        getLaunchData(object : AppStartHelper.LaunchDataListener {

            override fun onSuccess(json: JSONObject, url: String) {
                Log.e(TAG, "getLaunchDataSuccess:$url,$json")
                try {
                    val latestUrl = json.getString("latestUrl")
                    val latestMd5 = json.optString("latestMd5")
                    val updateTip = json.optString("tip")
                    val latestVer = json.getLong("latestVer")
                    val mustUpdateVer = json.optLong("mustUpdateVer")
                    startDownLoadApp(latestUrl, latestMd5, updateTip, latestVer, mustUpdateVer)
                } catch (e: Throwable) {
                    Log.e(TAG,"$e")
                }
            }

            override fun onFail(code: Int, msg: String) {
                Log.e(TAG, "chkUpdate fail:$code,$msg")
            }

        })
    }


    /**
     * Compares against the build's version code 6000002. vc 6000002 returns at once, vc 6000003
     * with mustUpdateVc 6000002 is forced, and the default mustUpdateVc of 0 is not forced.
     */
    fun startDownLoadApp(url: String, md5: String, tip: String, vc: Long, mustUpdateVc: Long) {
        if (6000002L >= vc) {
            Log.e(TAG, "no need Update..")
            return
        }

        val force = 6000002L <= mustUpdateVc

        //download
        val context: Context = App.instance.applicationContext
        val path = context.filesDir.absolutePath + "/update_app.apk"
        val file = File(path)

        // A saved copy whose md5 matches the expected one is reused without downloading. Otherwise
        // it is deleted before the download writes to the same path.
        if (file.exists()) {
            Log.e(TAG, "local file existed")
            if (md5.equals(Md5Util.md5File(file), ignoreCase = true)) { // file exists and md5 is the same
                Log.e(TAG, "local file existed md5 same ")

                Handler(Looper.getMainLooper()).postDelayed({ showUpdateTip(tip, force, file, url) }, 1000)

                return
            } else {
                file.delete()
            }
        }

        DownloadTask(url, path)
                .md5(md5)
                .setListener(object : DownloadListener {

                    override fun onStart() {
                    }

                    override fun onProgress(downloaded: Long, total: Long) {
                    }

                    override fun onSuccess() {
                        MLog.e(TAG, "app down success,${file.exists()}${Md5Util.md5File(file)},${md5}")

                        showUpdateTip(tip, force, file, url)
                    }

                    override fun onFail(errCode: Int, errMsg: String) {
                        MLog.e(TAG, "app down fail: $errCode,$errMsg")
                    }

                    override fun onCancel() {

                    }
                })
                .start()

    }

    /**
     * Posts to the main thread. If no top activity is available, the tip is dropped, and it
     * reappears only at a later update check.
     */
    internal fun showUpdateTip(tip: String, mustUpdate: Boolean, file: File, originUrl: String) {

        Handler(Looper.getMainLooper()).post {
            val topActivity = App.topAct?.get() ?: return@post

            try {
                val builder = AlertDialog.Builder(topActivity)
                builder.setTitle(topActivity.getText(R.string.update_tip))
                builder.setMessage(tip)
                // Back presses and outside taps cannot dismiss the dialog, so when the update is
                // forced the upgrade button is the only way out.
                builder.setCancelable(false)

                builder.setPositiveButton(App.instance.getText(R.string.upgrade)) { dialog, which ->
                    ApkUtils.install(App.instance, file, originUrl)
                }

                if (!mustUpdate) {
                    builder.setNegativeButton(App.instance.getText(R.string.cancel)) { dialog, which ->
                        //user cancel ,do nothing

                    }
                }

                builder.show()
            } catch (c: Throwable) {
                Log.e(TAG, "$c")
            }
        }
    }

}
