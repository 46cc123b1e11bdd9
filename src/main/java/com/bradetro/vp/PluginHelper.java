/*
 * One global slot with no locking; the last write wins.
 */
package com.bradetro.vp;

public class PluginHelper {
    /** Set by the plugin through Invoker's "addPlugLoadListener". */
    public static Object extPluginListener;
}
