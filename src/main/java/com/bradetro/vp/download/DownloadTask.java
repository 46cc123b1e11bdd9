/*
 * Download job set up builder-style: md5 and setListener return this, and start queues download on
 * a shared cached pool. On that thread the body is streamed to the file and the listener hears
 * onStart, onProgress for each chunk, then onFail or onSuccess. The MD5 check runs only after the
 * file is closed.
 */
package com.bradetro.vp.download;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads url to path on the shared executor. When an md5 is given and the file's differs, the
 * file is deleted and the download fails.
 */
public class DownloadTask {
    /**
     * A cached pool makes threads as needed and reuses idle ones, so downloads run at the same
     * time; getExecutorService lets callers queue other work on it.
     */
    private static final ExecutorService executorService = Executors.newCachedThreadPool();

    private final String url;
    private final String path;
    private String md5;
    private DownloadListener listener;

    public DownloadTask(String url, String path) {
        this.url = url;
        this.path = path;
    }

    public static ExecutorService getExecutorService() {
        return executorService;
    }

    public DownloadTask md5(String md5) {
        this.md5 = md5;
        return this;
    }

    public DownloadTask setListener(DownloadListener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        executorService.execute(this::download);
    }

    private void download() {
        // setListener must be called before start, because every callback here is made without a
        // null check.
        listener.onStart();
        File file = new File(path);
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // -1 when the server sends no Content-Length, so every onProgress call may then get
            // total -1.
            long total = conn.getContentLengthLong();
            long downloaded = 0;
            // FileOutputStream truncates any file already at path; when an IOException is thrown,
            // the partial file is left on disk.
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    downloaded += n;
                    listener.onProgress(downloaded, total);
                }
            }
        } catch (IOException e) {
            // Error codes: -1 for any I/O failure, with the exception text; -2 for a digest
            // mismatch.
            listener.onFail(-1, e.toString());
            return;
        }
        // A null or empty md5 skips the check. An unreadable file gives null from md5File, which
        // never equals, so it counts as a mismatch.
        if (!TextUtils.isEmpty(md5) && !md5.equalsIgnoreCase(Md5Util.md5File(file))) {
            file.delete();
            listener.onFail(-2, "md5 mismatch");
            return;
        }
        listener.onSuccess();
    }
}
