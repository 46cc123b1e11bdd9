/*
 * Owns one temporary folder, served by FolderServer for the whole JVM. put writes a body at
 * HOST/PATH and starts the server on its first call; remove deletes the file, so that URL then
 * gives 404. await and awaitLog poll while running the main looper, so callbacks that worker
 * threads post there get to run.
 */
package com.bradetro.vp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.function.Supplier;

import servers.FolderServer;

/** The tests' folder for the stand-in servers, and waits that run the main looper. */
class Stand {
    /**
     * Each constant is a host folder followed by a path; the part before the first '/' must match
     * the URL's host.
     */
    static final String LAUNCH = "na.primary.example/api";
    static final String RELEASE = "api.releases.example/apps";
    static final String APK = "dl.example/app.apk";
    private static File folder;

    static synchronized void put(String hostPath, String body) throws Exception {
        // Synchronized, so the server, certificate and proxy settings are made once per JVM; later
        // calls only write files.
        if (folder == null) {
            folder = Files.createTempDirectory("servers").toFile();
            // every host before serving: the certificate names the folders there at the start
            for (String host : new String[]{LAUNCH, RELEASE, APK}) {
                new File(folder, host).getParentFile().mkdirs();
            }
            // FolderServer also sets the JVM-wide HTTPS proxy and socket factory, so every later
            // HTTPS request in this JVM reaches it.
            FolderServer.serve(folder);
        }
        Files.write(new File(folder, hostPath).toPath(), body.getBytes());
    }

    static void remove(String hostPath) {
        new File(folder, hostPath).delete();
    }

    /** Runs the main looper until found gives a value, for up to 10 seconds; else null. */
    static <T> T await(Supplier<T> found) throws InterruptedException {
        T value = null;
        // 100 tries at 100 ms each make up the limit; the loop ends early once found gives
        // non-null.
        for (int i = 0; i < 100 && value == null; i++) {
            Thread.sleep(100);
            // Runs tasks already posted to the paused main looper, such as results handed over
            // from download threads.
            shadowOf(Looper.getMainLooper()).runToEndOfTasks();
            value = found.get();
        }
        return value;
    }

    static Object awaitLog(String tag, String start) throws InterruptedException {
        // Gives the first log entry under the tag whose message starts with start, or null if none
        // appears in time.
        return await(() -> ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.startsWith(start)).findAny().orElse(null));
    }
}
