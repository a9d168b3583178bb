/*
 * Holds the app's custom permission name for receiving MiPush messages.
 */
package la.yuyu;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE = "la.yuyu.permission.MIPUSH_RECEIVE";
    }
}
