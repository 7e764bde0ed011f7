/*
 * Picker cell for a combined date and time, shown as yyyy-MM-dd HH:mm. Each pick is also split
 * into separate date and time strings on its DateTimeValue model.
 */
package zaltenix.iasst.t1.view.T1Module.create;

import android.support.annotation.NonNull;

import java.text.SimpleDateFormat;
import java.util.Date;

import zaltenix.iasst.base.dialog.DatePickerDialog;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.t1.model.value.DateTimeValue;

public class DateTimeCell extends PickerCell<DateTimeValue>
{
    @Override
    int getDialogType() {
        return DatePickerDialog.TYPE_DATE_TIME;
    }

    /**
     * Writes into model, so setModel must have run before the user picks; a pick at 14:30 stores
     * time as 14:30.
     */
    @Override protected Callback2<Date> getDateListener() {
        return new Callback2<Date>() {
            @Override public void onResult(@NonNull Date date) {
                model.date = new SimpleDateFormat("yyyy-MM-dd").format(date.getTime());
                model.time = new SimpleDateFormat("HH:mm").format(date.getTime());
            }
        };
    }

    @Override
    SimpleDateFormat createFormat()
    {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm");
    }
}
