/*
 * Acts as a string-keyed bridge between a plugin and the host app. request handles one-way events:
 * it stores a load listener in PluginHelper, asks the top activity for a permission, or loads a
 * native library. requestSync returns values: a map of host build and component details, or
 * nothing after logging an analytics event through FlurryAgent. responseObjectListener calls back
 * into a listener through reflection. Event names it does not know do nothing, and requestSync
 * then returns null.
 */
package com.belnera;

import android.app.Activity;
import android.util.Log;

import com.bradetro.vp.App;
import com.bradetro.vp.LauncherActivity;
import com.bradetro.vp.PluginHelper;
import com.bradetro.vp.VPAActivity;
import com.bradetro.vp.VPAService;
import com.flurry.android.FlurryAgent;
import com.noe.vp.R;

import java.lang.reflect.Method;
import java.util.HashMap;

public class Invoker {
    /**
     * Read into the "buildId" entry each time getSysInfo runs, so it must be set before that
     * request to be reported.
     */
    public static String BuildID = "defaultBuildID";
    public static boolean ISGOOLE;
    /**
     * Set to true by the first getSysInfo request and never reset in this class.
     */
    public static boolean isPluginReady = false;
    private static final String TAG = "Invoker";

    public static void request(String eventName, HashMap<String,Object>params, Object listener) {
        Log.e(eventName, params + listener.toString());
        switch (eventName){
            case "addPlugLoadListener":
                PluginHelper.extPluginListener=listener;
                break;
            case "requestPermission":
                String permission=(String)params.get("permissions");
                // Both the holder and its referent may be null; with no live activity the request
                // is dropped silently, and request code 0 is always used.
                Activity top = App.topAct == null ? null : App.topAct.get();
                if (top != null) top.requestPermissions(new String[]{permission}, 0);
                break;
            case "loadSo":
                String soName = (String)params.get("soName");
                try {
                    // Takes the bare name, so "foo" loads libfoo.so. Throwable is caught because a
                    // missing library raises UnsatisfiedLinkError, an Error that Exception would
                    // miss.
                    System.loadLibrary(soName);
                }catch (Throwable throwable){
                    throwable.printStackTrace();
                }

                break;
            default:
        }
    }
    public static Object requestSync(String eventName, HashMap<String, Object> params) {
        switch (eventName) {
            case "getSysInfo":
                HashMap<String, Object> sysInfo = new HashMap<String, Object>();
                String channel = App.instance.getChannel();
                // Set before the map is built, so it stays true even if building throws and null
                // is returned.
                isPluginReady = true;
                try {
                    sysInfo.put("channel", channel);
                    // Both version values are fixed literals here rather than read from the
                    // installed package info.
                    sysInfo.put("appVerCode", 6000002);
                    sysInfo.put("appVerName", "6.0.2");
                    sysInfo.put("appName", App.instance.getString(R.string.app_name));
                    sysInfo.put("buildId", BuildID);
                    sysInfo.put("appId", "noe");
                    sysInfo.put("debug", false);
                    sysInfo.put("appIcon", App.instance.getResources().getDrawable(R.mipmap.ic_logo));
                    sysInfo.put("appIconTrans", App.instance.getResources().getDrawable(R.mipmap.ic_logo));
                    sysInfo.put("vSafeIconId", R.mipmap.ic_vsafe);
                    // Component classes are passed as fully qualified name strings, not Class
                    // objects.
                    sysInfo.put("launcherActivityClsName", LauncherActivity.class.getName());
                    sysInfo.put("vpActivityClsName", VPAActivity.class.getName());
                    sysInfo.put("vpServiceClsName", VPAService.class.getName());
                    return sysInfo;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "logEvt":
                try {
                    // Unchecked casts: eventParams must hold String values, and a wrong type
                    // throws ClassCastException, which is printed and ignored.
                    FlurryAgent.logEvent((String) params.get("eventName"), (HashMap<String, String>) params.get("eventParams"));
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            default:
        }
        return null;


    }
    public static void fixGoo(String token) {
        Log.e("g", "ggg.");
    }

    /**
     * Invokes the first method named onResult with (code, msg, data). getDeclaredMethods skips
     * inherited methods, and its order is unspecified, so overloads make the choice unpredictable;
     * a wrong signature fails inside invoke and is only printed.
     */
    public static void responseObjectListener(int code, String msg, Object data, Object listener) {
        Method[] methods = listener.getClass().getDeclaredMethods();

        for (Method method : methods) {
            if (method.getName().equals("onResult")) {
                try {
                    method.invoke(listener, code, msg, data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }
}
