/*
 * Groups three permission name strings, each scoped to this app's package, as constants in a
 * nested permission class.
 */
package com.dradarex.weiche;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.dradarex.weiche.permission.C2D_MESSAGE";
        public static final String MESSAGE = "com.dradarex.weiche.push.permission.MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.dradarex.weiche.permission.MIPUSH_RECEIVE";
    }
}
