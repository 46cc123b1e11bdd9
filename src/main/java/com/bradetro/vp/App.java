/*
 * Application that stores itself in the static instance and registers its own lifecycle callbacks,
 * so topAct always holds the activity that resumed last. Other classes read both through the
 * static fields. At creation it also hands itself to EmeUpdateManager.
 */
package com.bradetro.vp;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class App extends Application implements Application.ActivityLifecycleCallbacks {
    /**
     * Set in onCreate and null before that; the tests read it once Robolectric has created the
     * application.
     */
    public static App instance;
    /** The activity on top, kept current on every resume. */
    public static WeakReference<Activity> topAct;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Registered before anything else can start an activity, so topAct tracks every activity
        // from the first resume onward.
        registerActivityLifecycleCallbacks(this);
        EmeUpdateManager.INSTANCE.init(this);
    }

    public String getChannel() {
        return getString(R.string.channel);
    }

    public String getLang() {
        // Only the language code, such as "en"; the country part of the locale is dropped.
        return Locale.getDefault().getLanguage();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // A weak reference does not keep a finished activity alive, so get() may return null;
        // nothing clears it on pause or destroy.
        topAct = new WeakReference<>(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
