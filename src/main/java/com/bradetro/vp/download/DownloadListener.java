/*
 * Callbacks that a DownloadTask makes on its worker thread, not on the main thread.
 */
package com.bradetro.vp.download;

public interface DownloadListener {
    void onStart();

    void onProgress(long downloaded, long total);

    void onSuccess();

    void onFail(int errCode, String errMsg);

    void onCancel();
}
