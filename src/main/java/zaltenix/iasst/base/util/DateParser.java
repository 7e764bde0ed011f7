package zaltenix.iasst.base.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateParser {
    /**
     * Throws ParseException when text does not match pattern.
     */
    public static Date parse(String text, String pattern) throws ParseException {
        // A new format is made per call because SimpleDateFormat isn't thread-safe. It parses in
        // the default locale and time zone.
        return new SimpleDateFormat(pattern).parse(text);
    }
}
