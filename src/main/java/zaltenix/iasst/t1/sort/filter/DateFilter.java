/*
 * Date-only variant of the picker filter. It formats a pick as yyyy-MM-dd and opens the picker in
 * date mode.
 */
package zaltenix.iasst.t1.sort.filter;

import java.text.SimpleDateFormat;

import zaltenix.iasst.base.dialog.DatePickerDialog;
import zaltenix.iasst.t1.model.approval2.FormField;

public class DateFilter extends DateTimeFilter {

    public DateFilter(FormField model) {
        super(model);
    }

    @Override
    SimpleDateFormat createFormat() {
        return new SimpleDateFormat("yyyy-MM-dd");
    }

    @Override
    int getFormatType() {
        return DatePickerDialog.TYPE_DATE;
    }

}
