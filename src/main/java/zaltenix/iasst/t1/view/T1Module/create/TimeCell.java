/*
 * Picker cell that opens the time-only dialog and shows the value as HH:mm, so a pick of 9:05 PM
 * reads 21:05.
 */
package zaltenix.iasst.t1.view.T1Module.create;

import java.text.SimpleDateFormat;

import zaltenix.iasst.base.dialog.DatePickerDialog;
import zaltenix.iasst.t1.model.value.TextValue;

public class TimeCell extends PickerCell<TextValue>
{
    @Override
    int getDialogType() {
        return DatePickerDialog.TYPE_TIME;
    }
    @Override
    SimpleDateFormat createFormat()
    {
        return new SimpleDateFormat("HH:mm");
    }
}
