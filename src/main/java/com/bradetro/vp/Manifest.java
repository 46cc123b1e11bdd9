package com.bradetro.vp;

/**
 * Wrapper class for a list of permissions
 */
public final class Manifest {
    /**
     * The group name sits under com.noe.vp, not this package.
     */
    public static final class permission_group {
        public static final String andpermission = "com.noe.vp.andpermission";
    }
}
