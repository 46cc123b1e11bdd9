/*
 * Runner rather than check: it asserts nothing and drives the real launch, against the folder
 * named by -Dserve when given, echoing logs, started activities and any update dialog to standard
 * output.
 */
package com.bradetro.vp;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

import servers.FolderServer;

/**
 * Starts the app under Robolectric (README): mvn test -Dtest=Start [-Dserve=FOLDER]. Prints the
 * log, the activities started and the update dialog, whose upgrade button it presses.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @BeforeClass
    public static void serve() throws Exception {
        // Every Log call now prints to stdout as it happens.
        ShadowLog.stream = System.out;
        if (System.getProperty("serve") != null) {
            FolderServer.serve(new File(System.getProperty("serve")));
        }
    }

    @Test
    public void start() throws Exception {
        // setup runs create, start and resume; creating the activity calls checkAppUpdate.
        Robolectric.buildActivity(LauncherActivity.class).setup();
        // Null after 10 seconds if no dialog appears, for example when no newer version is
        // offered.
        AlertDialog dialog = Stand.await(ShadowAlertDialog::getLatestAlertDialog);
        // Each call removes one intent from the queue, so this prints every started activity once.
        for (Intent i; (i = shadowOf(App.instance).getNextStartedActivity()) != null; ) {
            System.out.println("started: " + i + " " + i.getExtras());
        }
        if (dialog != null) {
            System.out.println("dialog: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // idle runs what the click posted to the main looper before the next started activity
            // is read.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("upgrade started: " + shadowOf(App.instance).getNextStartedActivity());
        }
    }
}
