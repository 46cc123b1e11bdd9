/*
 * Entry activity that sets no content view and only passes itself to AppStartHelper.checkAppUpdate
 * when created.
 */
package com.bradetro.vp;

import android.app.Activity;
import android.os.Bundle;

public class LauncherActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppStartHelper.INSTANCE.checkAppUpdate(this);
    }
}
