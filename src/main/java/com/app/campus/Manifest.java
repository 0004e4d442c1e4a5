/*
 * Exposes a single permission name string as a compile-time constant.
 */
package com.app.campus;

public final class Manifest {
    public static final class permission {
        public static final String campus="getui.permission.GetuiService.com.app.campus";
    }
}
