/*
 * Tests AppStartHelper's launch-data fetch and the update flow it drives. The fetched data is kept
 * for the process, and error answers map to codes and messages. A newer version is downloaded,
 * MD5-checked and offered in a dialog whose upgrade button starts the package installer. Older
 * versions and bad digests give no dialog. Bodies come from the local server through Stand, and
 * the cached fields are cleared by reflection before each test.
 */
package com.bradetro.vp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * The digest the served body "apk" must match for a download to be kept; a different value
     * such as "bad" makes the download fail.
     */
    private static final String APK_MD5 = "44b7d352026ef7177875a6cb619d638f";
    private final App app = App.instance;
    /**
     * Where AppStartHelper keeps the downloaded APK; the FileProvider URI asserted below names
     * this file.
     */
    private final File updateFile = new File(app.getFilesDir(), "update_app.apk");

    /** AppStartHelper keeps its launch data for the process, and the sandbox keeps it between tests. */
    @Before
    public void forgetLaunchData() throws Exception {
        for (String name : new String[]{"mLaunchData", "mLaunchDataUrl"}) {
            // The fields are static, so set(null, null) works; renaming either field in
            // AppStartHelper makes this throw NoSuchFieldException.
            Field field = AppStartHelper.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    private static String launchData() throws Exception {
        // The listener may be called on another thread, so a future carries the answer back; get
        // throws TimeoutException after 10 seconds instead of hanging.
        CompletableFuture<String> result = new CompletableFuture<>();
        AppStartHelper.INSTANCE.getLaunchData(new AppStartHelper.LaunchDataListener() {
            public void onSuccess(JSONObject json, String url) {
                // Success gives "URL JSON" and failure "CODE MSG", so one string comparison covers
                // both outcomes.
                result.complete(url + " " + json);
            }

            public void onFail(int code, String msg) {
                result.complete(code + " " + msg);
            }
        });
        return result.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void launchDataIsFetchedOnceAndKept() throws Exception {
        Stand.put(Stand.LAUNCH, "{\"code\":0,\"data\":{\"latestVer\":1}}");
        // Success reports the first API URL and only the data object, not the code wrapper.
        String expected = Api.INSTANCE.getAllApiList().get(0) + " {\"latestVer\":1}";
        assertEquals(expected, launchData());
        Stand.remove(Stand.LAUNCH);
        // The body is gone, so a fresh request would fail; the same answer shows the first result
        // was kept.
        assertEquals(expected, launchData());
    }

    @Test
    public void launchDataFailsOnErrorCodeBadJsonOrNoAnswer() throws Exception {
        Stand.put(Stand.LAUNCH, "{\"code\":3,\"msg\":\"closed\",\"data\":{}}");
        // A non-zero code is passed on with the server's msg: code 3 and "closed" give "3 closed".
        assertEquals("3 closed", launchData());
        Stand.put(Stand.LAUNCH, "busy");
        // A body that isn't JSON gives code -1 and "json err:" followed by the body.
        assertEquals("-1 json err:busy", launchData());
        Stand.remove(Stand.LAUNCH);
        // With nothing served, the fetch fails with -1 and "request fail".
        assertEquals("-1 request fail", launchData());
    }

    @Test
    public void launcherDownloadsNewerAppAndUpgradeInstallsIt() throws Exception {
        Stand.put(Stand.APK, "apk");
        // latestUrl uses https because the local server has no cleartext HTTP; 6000003 counts as
        // newer, as in EmergencyUpdateTest.
        Stand.put(Stand.LAUNCH, "{\"code\":0,\"data\":{\"latestVer\":6000003,\"latestUrl\":\"https://" + Stand.APK
                + "\",\"latestMd5\":\"" + APK_MD5 + "\",\"tip\":\"New\"}}");
        // Starting the launcher runs the whole chain: launch data, download, MD5 check, then the
        // dialog.
        Robolectric.buildActivity(LauncherActivity.class).setup();
        AlertDialog dialog = Stand.await(ShadowAlertDialog::getLatestAlertDialog);
        assertEquals("New", shadowOf(dialog).getMessage().toString());
        // In this path the negative button is visible; the last test shows a case where it is
        // hidden.
        assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(app).getNextStartedActivity();
        // The installer gets a content URI from the FileProvider, with read permission granted,
        // rather than a file path.
        assertEquals("content://com.noe.vp.fileprovider/files/update_app.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void updateSkipsOldVersionAndBadMd5AndReusesVerifiedFile() throws Exception {
        Stand.put(Stand.APK, "apk");
        // Gives App.topAct a resumed activity before the update calls below.
        Robolectric.buildActivity(VPAActivity.class).setup();
        // 6000002 isn't newer, so nothing is downloaded and no file appears.
        AppStartHelper.INSTANCE.startDownLoadApp("https://" + Stand.APK, APK_MD5, "old", 6000002, 0);
        assertFalse(updateFile.exists());
        AppStartHelper.INSTANCE.startDownLoadApp("https://" + Stand.APK, "bad", "bad", 6000003, 0);
        // The newer version downloads, fails the MD5 check and is logged; DownloadTask deletes the
        // file, so none remains and no dialog shows.
        assertNotNull(Stand.awaitLog("AppStartHelper", "app down fail"));
        assertFalse(updateFile.exists());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A file already at the update path whose MD5 matches is used without downloading: this
        // URL has no file and is plain http, yet a dialog appears.
        Files.write(updateFile.toPath(), "apk".getBytes());
        AppStartHelper.INSTANCE.startDownLoadApp("http://dl.example/gone.apk", APK_MD5, "kept", 6000003, 6000002);
        AlertDialog dialog = Stand.await(ShadowAlertDialog::getLatestAlertDialog);
        assertEquals("kept", shadowOf(dialog).getMessage().toString());
        // Here the negative button is hidden; the only other input that differs from the first
        // download test is the last argument, 6000002 rather than 0.
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void emergencyUpdateIgnoresReleaseNotNewer() throws Exception {
        Stand.put(Stand.RELEASE, "{\"latest_version_code\":6000002}");
        EmeUpdateManager.INSTANCE.init(app);
        // The response is logged once it arrives, so waiting for that log shows the request was
        // made.
        assertNotNull(Stand.awaitLog("EmeUpdateManager", "{\"latest_version_code\":6000002"));
        // Leaves time for anything the response might start before checking that nothing did.
        Thread.sleep(300);
        Stand.remove(Stand.RELEASE);
        // No started activity means a release that isn't newer opens no emergency screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
