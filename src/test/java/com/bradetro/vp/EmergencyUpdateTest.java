/*
 * Checks the emergency update that App starts: a release with a higher version code makes App
 * start EmergencyUpdateActivity with the tip, and its button opens the release URL. The release
 * must be served in @BeforeClass, because App is created before each test method runs.
 */
package com.bradetro.vp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** App's start asks the release API, served before App is created. */
@RunWith(RobolectricTestRunner.class)
public class EmergencyUpdateTest {
    @BeforeClass
    public static void serveNewerRelease() throws Exception {
        // 6000003 is above the 6000002 that UpdateTest shows to be ignored, so this release counts
        // as newer.
        Stand.put(Stand.RELEASE, "{\"latest_version_code\":6000003,\"update_url\":\"http://x.example/new\",\"tip\":\"Urgent\"}");
    }

    @AfterClass
    public static void removeRelease() {
        // Removed so other classes in the same run don't get this release when their App starts;
        // the server keeps running.
        Stand.remove(Stand.RELEASE);
    }

    @Test
    public void appStartShowsNewerReleaseAndUpgradeOpensIt() throws Exception {
        // The release request finishes off the main thread, so the test polls until App has
        // started an activity.
        Intent started = Stand.await(() -> shadowOf(App.instance).getNextStartedActivity());
        // The captured intent is fed into a real activity so its extras and views can be checked.
        EmergencyUpdateActivity activity = Robolectric.buildActivity(EmergencyUpdateActivity.class, started).setup().get();
        assertEquals(activity.getText(R.string.update_tip), activity.getTitle());
        ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Urgent", ((TextView) layout.getChildAt(0)).getText().toString());
        // Child 1 is the upgrade button, added after the tip in onCreate.
        layout.getChildAt(1).performClick();
        Intent chooser = shadowOf(App.instance).getNextStartedActivity();
        assertEquals("http://x.example/new", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
    }
}
