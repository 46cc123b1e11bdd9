/*
 * Fetches a URL's body as a UTF-8 string in one blocking call.
 */
package com.bradetro.vp;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Utils {
    /**
     * Blocking GET: returns the body, or null on any failure or a status other than 200.
     */
    public static String getData(String url) {
        try {
            // No timeouts are set, so this waits as long as the connection defaults allow; on
            // Android it must not run on the main thread.
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                // read returns -1 at end of stream; the loop also stops on 0, which a blocking
                // read gives only for an empty buffer.
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                return out.toString("UTF-8");
            }
        } catch (Exception e) {
            // Any exception, such as a malformed URL or a refused connection, is logged with the
            // URL and becomes null.
            Log.e("Utils", url + ": " + e);
            return null;
        }
    }
}
