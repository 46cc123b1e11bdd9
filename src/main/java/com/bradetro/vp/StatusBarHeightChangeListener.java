/*
 * Callback that receives the new status bar height when it changes.
 */
package com.bradetro.vp;

public interface StatusBarHeightChangeListener {
    void onStatusBarHeightChange(int height);
}
