/*
 * Picker cell that opens the date-only dialog and both shows and parses the chosen value with the
 * pattern yyyy-MM-dd.
 */
package zaltenix.iasst.t1.view.T1Module.create;

import java.text.SimpleDateFormat;

import zaltenix.iasst.base.dialog.DatePickerDialog;
import zaltenix.iasst.t1.model.value.TextValue;

public class DateCell extends PickerCell<TextValue>
{
    @Override
    int getDialogType() {
        return DatePickerDialog.TYPE_DATE;
    }

    @Override
    SimpleDateFormat createFormat()
    {
        return new SimpleDateFormat("yyyy-MM-dd");
    }
}
