/*
 * Shifts dates by whole minutes and formats them with a pattern.
 */
package la.yuyu.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    public static Date afterNMinute(Date date, int n) {
        // The long literal keeps the product out of int range limits: 40,000 minutes would
        // overflow int but not long.
        return new Date(date.getTime() + n * 60000L);
    }

    public static String dateToString(Date date, String pattern) {
        // Locale.US keeps digits and month names independent of the device locale; a new formatter
        // is built per call.
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }
}
