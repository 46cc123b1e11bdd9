/*
 * Tests ApkUtils apart from its FileProvider install: falling back to the market, ignoring an
 * empty browser URL, and reading name, package and icon from an archive.
 */
package com.bradetro.vp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** The installer's own path is in UpdateTest: FileProvider keeps the first test's filesDir. */
@RunWith(RobolectricTestRunner.class)
public class ApkUtilsTest {
    private final App app = App.instance;

    @Test
    public void installFallsBackToMarketAndBrowserIgnoresEmptyUri() {
        // The APK lies in cacheDir, so install starts the market URL instead; the started intent
        // is a chooser that wraps the view intent.
        ApkUtils.install(app, new File(app.getCacheDir(), "outside.apk"), "http://market.example/vp");
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals("http://market.example/vp", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
        ApkUtils.openInBrowser(app, "");
        // An empty URL starts no activity at all.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void apkInfoReadsArchiveElseNull() throws Exception {
        // Relative path, so the test depends on the working directory holding this archive.
        String apk = new File("target/vp.ap_").getAbsolutePath();
        // Name and package are read from the archive's manifest and resources.
        ApkUtils.ApkInfo info = ApkUtils.getApkInfo(app, apk);
        assertEquals("VP", info.appName);
        assertEquals("com.noe.vp", info.packageName);
        assertNotNull(ApkUtils.getApkIcon(app, apk));
        File notApk = new File(app.getFilesDir(), "not.apk");
        Files.write(notApk.toPath(), "text".getBytes());
        // A file that isn't an archive gives a null icon rather than an exception.
        assertNull(ApkUtils.getApkIcon(app, notApk.getPath()));
    }
}
