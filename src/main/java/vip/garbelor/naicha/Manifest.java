/*
 * Exposes the app's C2D_MESSAGE permission name as a compile-time string constant.
 */
package vip.garbelor.naicha;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="vip.garbelor.naicha.permission.C2D_MESSAGE";
    }
}
