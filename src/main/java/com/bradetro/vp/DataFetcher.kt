/*
 * Starts one task per URL on DownloadTask's shared executor, each calling Utils.getData, and
 * routes each outcome into a FetchResultListener. setUrls runs first because failures are counted
 * against the list size. An empty list starts no tasks, so neither callback ever fires.
 */
package com.bradetro.vp

import com.bradetro.vp.download.DownloadTask

/**
 * Send request to given urls, return only one result.
 */
object DataFetcher {


    private const val TAG = "DataFetcher"

    fun fetchUrls(urls: List<String>, listener: FetchResultListener) {
        listener.setUrls(urls)

        for (url in urls) {
            DownloadTask.getExecutorService().execute {
                val res = Utils.getData(url)

                if (res != null) {
                    listener.reportResult(res, url)
                } else {
                    listener.reportFail(url)
                }
            }
        }
    }

    abstract class FetchResultListener {
        // only the first result is reported
        @Volatile
        private var isResultReported = false

        @Volatile
        private var mFailCount = 0

        private lateinit var mUrlList: List<String>

        fun setUrls(list: List<String>) {
            mUrlList = list
        }

        @Synchronized
        fun reportResult(data: String, url: String) {
            if (!isResultReported) {
                onSuccess(data, url)
            }
            isResultReported = true
        }

        @Synchronized
        fun reportFail(url: String) {
            // With 3 URLs, if 2 fail and 1 succeeds, the count stops at 2 and onFail never runs.
            // If all 3 fail, onFail fires once, at the third failure.
            mFailCount++
            if (mFailCount == mUrlList.size) {
                onFail(-1, "request fail")
            }
        }

        abstract fun onSuccess(data: String, url: String)

        abstract fun onFail(code: Int, msg: String)
    }
}
