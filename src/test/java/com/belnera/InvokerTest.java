/*
 * Robolectric tests of Invoker's requests named by strings. They cover the getSysInfo map, logEvt
 * passing event maps to FlurryAgent, and listener objects: the one given to addPlugLoadListener
 * lands in PluginHelper. The local Listener class implements no interface, yet
 * responseObjectListener delivers code, message and data to its onResult, as the last assertion
 * shows.
 */
package com.belnera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.bradetro.vp.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class InvokerTest {
    private static HashMap<String, Object> params(String key, Object value) {
        HashMap<String, Object> params = new HashMap<>();
        params.put(key, value);
        return params;
    }

    @Test
    public void sysInfoNamesAppClassesAndIcons() {
        Map<?, ?> info = (Map<?, ?>) Invoker.requestSync("getSysInfo", new HashMap<>());
        // The channel is what App.getChannel reads from R.string.channel in this build.
        assertEquals("default", info.get("channel"));
        assertEquals("VP", info.get("appName"));
        assertEquals(LauncherActivity.class.getName(), info.get("launcherActivityClsName"));
        assertEquals(VPAActivity.class.getName(), info.get("vpActivityClsName"));
        assertEquals(VPAService.class.getName(), info.get("vpServiceClsName"));
        assertNotNull(info.get("appIcon"));
        // The icon id comes from com.noe.vp's R, not com.bradetro.vp's.
        assertEquals(com.noe.vp.R.mipmap.ic_vsafe, info.get("vSafeIconId"));
    }

    @Test
    public void logEvtLogsOnlyMapParams() {
        HashMap<String, Object> params = params("eventParams", params("from", "plugin"));
        // A map under eventParams is logged and a plain string is not. A single FlurryAgent log
        // line across both calls shows the second was dropped; both calls return null.
        assertNull(Invoker.requestSync("logEvt", params));
        params.put("eventParams", "from plugin");
        assertNull(Invoker.requestSync("logEvt", params));
        assertEquals(1, ShadowLog.getLogsForTag("FlurryAgent").size());
    }

    @Test
    public void requestAndResponseReachPluginAndTopActivity() {
        class Listener {
            Object[] result;

            public void onResult(int code, String msg, Object data) {
                result = new Object[]{code, msg, data};
            }
        }
        Listener listener = new Listener();
        Invoker.request("addPlugLoadListener", new HashMap<>(), listener);
        assertSame(listener, PluginHelper.extPluginListener);
        // Asks to load a library that doesn't exist; the test asserts nothing for it beyond the
        // call returning.
        Invoker.request("loadSo", params("soName", "no_such_lib"), listener);
        // setup creates, starts and resumes VPAActivity, so it becomes App.topAct before the
        // permission request.
        VPAActivity top = Robolectric.buildActivity(VPAActivity.class).setup().get();
        Invoker.request("requestPermission", params("permissions", Manifest.permission.CAMERA), listener);
        // The requested permission shows up on the activity built just above.
        assertEquals(Manifest.permission.CAMERA, shadowOf(top).getLastRequestedPermission().requestedPermissions[0]);
        Invoker.responseObjectListener(1, "ok", "data", listener);
        // The result reaches the listener passed in directly, not through PluginHelper.
        assertArrayEquals(new Object[]{1, "ok", "data"}, listener.result);
    }
}
