/*
 * Formats a date with the given SimpleDateFormat pattern, building a new formatter in the default
 * locale on each call.
 */
package zaltenix.iasst.base.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
    public static String formatDate(Date date,String formatterPattern){
        return new SimpleDateFormat(formatterPattern).format(date);
    }
}
