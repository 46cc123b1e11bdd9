package com.bradetro.vp;

import android.app.Activity;

/** The activity whose class name getSysInfo hands the plugin. */
public class VPAActivity extends Activity {
}
