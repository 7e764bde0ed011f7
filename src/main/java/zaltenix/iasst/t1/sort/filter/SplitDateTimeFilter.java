/*
 * Works like the parent filter but returns a DateTimeValue. Beside the combined string in the
 * parent format, it holds separate date and time parts. Clearing the picker sets all four strings
 * to empty.
 */
package zaltenix.iasst.t1.sort.filter;

import java.text.SimpleDateFormat;
import java.util.Date;

import zaltenix.iasst.t1.model.approval2.FormField;
import zaltenix.iasst.t1.model.value.DateTimeValue;
import zaltenix.iasst.t1.model.value.TextValue;

public class SplitDateTimeFilter extends DateTimeFilter {
    public SplitDateTimeFilter(FormField model) {
        super(model);
    }

    @Override
    TextValue toOption(Date sel) {
        DateTimeValue option;
        if (sel == null) {
            option = new DateTimeValue("", "");
            option.date = option.time = "";
        } else {
            String d = formatter.format(sel.getTime());
            option = new DateTimeValue(d, d);
            // The date and time parts use fixed yyyy-MM-dd and HH:mm patterns, whatever
            // createFormat returns. Only the combined value and text follow formatter.
            option.date = new SimpleDateFormat("yyyy-MM-dd").format(sel.getTime());
            option.time = new SimpleDateFormat("HH:mm").format(sel.getTime());
        }
        return option;
    }
}
