package la.yuyu.common;

public class Util {

    /**
     * True for null or blank text.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static String MD5(String str) {
        return MD5.getMD5(str);
    }
}
