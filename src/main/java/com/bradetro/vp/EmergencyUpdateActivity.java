/*
 * Screen that shows a tip and an upgrade button, both taken from intent extras. show() packs the
 * extras and onCreate reads them back, building the layout in code with no XML resource.
 */
package com.bradetro.vp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class EmergencyUpdateActivity extends Activity {
    private static final String EXTRA_URL = "updateUrl";
    private static final String EXTRA_TIP = "tip";

    /** NEW_TASK: it is called with the App context. */
    public static void show(Context context, String updateUrl, String tip) {
        // Without NEW_TASK, starting an activity from a non-activity context such as the
        // Application fails on Android.
        context.startActivity(new Intent(context, EmergencyUpdateActivity.class)
                .putExtra(EXTRA_URL, updateUrl)
                .putExtra(EXTRA_TIP, tip)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.update_tip);
        TextView tip = new TextView(this);
        // A missing tip extra gives null, which shows as empty text.
        tip.setText(getIntent().getStringExtra(EXTRA_TIP));
        Button upgrade = new Button(this);
        upgrade.setText(R.string.upgrade);
        // The URL is read from the intent on each click; EmergencyUpdateTest expects the click to
        // start a chooser for it.
        upgrade.setOnClickListener(v -> ApkUtils.openInBrowser(this, getIntent().getStringExtra(EXTRA_URL)));
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The tip goes first and the button second; the tests find them as children 0 and 1.
        layout.addView(tip);
        layout.addView(upgrade);
        setContentView(layout);
    }
}
