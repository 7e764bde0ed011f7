/*
 * Time-only variant of the picker filter. It formats a pick as HH:mm and opens the picker in time
 * mode.
 */
package zaltenix.iasst.t1.sort.filter;

import java.text.SimpleDateFormat;

import zaltenix.iasst.base.dialog.DatePickerDialog;
import zaltenix.iasst.t1.model.approval2.FormField;

public class TimeFilter extends DateTimeFilter {
    public TimeFilter(FormField model) {
        super(model);
    }

    @Override
    SimpleDateFormat createFormat() {
        return new SimpleDateFormat("HH:mm");
    }

    @Override
    int getFormatType() {
        return DatePickerDialog.TYPE_TIME;
    }
}
