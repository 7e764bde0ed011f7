/*
 * Lets the user pick a filter value from a date picker. The result is a TextValue whose value and
 * text are the same formatted string. Subclasses change the format by overriding createFormat and
 * the picker mode by overriding getFormatType. loadOptions rebuilds the formatter on every call,
 * but it creates the picker and its listeners only once.
 */
package zaltenix.iasst.t1.sort.filter;

import android.support.annotation.NonNull;

import java.text.SimpleDateFormat;
import java.util.Date;

import zaltenix.iasst.base.dialog.DatePickerDialog;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.t1.model.approval2.FormField;
import zaltenix.iasst.t1.model.value.TextValue;

public class DateTimeFilter extends SearchFilter {

    DatePickerDialog picker;
    /**
     * Set only in loadOptions, so toOption works only after loadOptions has run.
     */
    SimpleDateFormat formatter;

    public DateTimeFilter(FormField model) {
        super(model);
    }

    SimpleDateFormat createFormat() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm");
    }

    int getFormatType() {
        return DatePickerDialog.TYPE_DATE_TIME;
    }

    TextValue toOption(Date sel) {
        TextValue result;
        // A null date comes from the clear listener and gives empty value and text.
        if (sel == null) {
            result = new TextValue("", "");
        } else {
            String d = formatter.format(sel.getTime());
            result = new TextValue(d, d);
        }
        return result;
    }

    @Override
    public void loadOptions(final Callback2<TextValue> callback) {
        formatter = createFormat();
        // The listeners capture the callback from the first call. Later calls show the same
        // picker, and picks still go to that first callback.
        if (picker == null) {
            picker = new DatePickerDialog();
            picker.setDialogType(getFormatType());
            picker.setOnClearListener(new TaskScheduler() {
                @Override
                public void onTick() {
                    if (callback != null) callback.onResult(toOption(null));
                }
            });
            picker.setOnDateSetListener(new Callback2<Date>() {
                @Override
                public void onResult(@NonNull Date date) {
                    if (callback != null) callback.onResult(toOption(date));
                }
            });
        }
        picker.show();
    }
}
