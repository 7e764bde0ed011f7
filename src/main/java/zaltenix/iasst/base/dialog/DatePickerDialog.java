/*
 * Lets the user pick a date, a time or both in one dialog. The setters store the mode, the start
 * date and the listeners. show inflates a layout holding both pickers, hides the one the mode does
 * not use and seeds both from the same Calendar. On confirm it builds the result from both pickers
 * and keeps it as the next start date.
 */
package zaltenix.iasst.base.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.R;

/**
 * A date, time or date-and-time picker. It opens on the date last set or picked (now when there is
 * none); the clear button reports an emptied value.
 */
public class DatePickerDialog {
    public static final int TYPE_DATE = 1;
    public static final int TYPE_TIME = 2;
    public static final int TYPE_DATE_TIME = 3;

    /**
     * Any value other than TYPE_DATE or TYPE_TIME shows both pickers, as TYPE_DATE_TIME does.
     */
    int type = TYPE_DATE;
    Date date;
    Callback2<Date> dateCallback;
    TaskScheduler clearCallback;

    public void setDialogType(int type) {
        this.type = type;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setOnDateSetListener(Callback2<Date> dateCallback) {
        this.dateCallback = dateCallback;
    }

    public void setOnClearListener(TaskScheduler clearCallback) {
        this.clearCallback = clearCallback;
    }

    public void show() {
        View view = AppContext.activity.getLayoutInflater().inflate(R.layout.dialog_date_picker, null);
        final DatePicker datePicker = (DatePicker) view.findViewById(R.id.dialog_date_picker_date);
        final TimePicker timePicker = (TimePicker) view.findViewById(R.id.dialog_date_picker_time);
        // A hidden picker still holds its seeded value and is read on confirm. So with TYPE_DATE
        // the result keeps the start time's hour and minute, and with TYPE_TIME it keeps the start
        // date.
        datePicker.setVisibility(type == TYPE_TIME ? View.GONE : View.VISIBLE);
        timePicker.setVisibility(type == TYPE_DATE ? View.GONE : View.VISIBLE);

        final Calendar calendar = Calendar.getInstance();
        if (date != null) calendar.setTime(date);
        // Calendar and DatePicker both count months from 0, so the month passes through unchanged.
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

        new AlertDialog.Builder(AppContext.activity)
                .setView(view)
                .setPositiveButton(R.string.base_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Seconds and milliseconds are zeroed. Example: with TYPE_DATE, no start
                        // date and the dialog opened at 14:37:22.500, picking the 5th gives the
                        // 5th at 14:37:00.000.
                        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        date = calendar.getTime();
                        if (dateCallback != null) dateCallback.onResult(date);
                    }
                })
                .setNeutralButton(R.string.dialog_date_clear, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing leaves the stored date as it is, so the next show still opens
                        // on the last value picked or set.
                        if (clearCallback != null) clearCallback.onTick();
                    }
                })
                .setNegativeButton(R.string.base_cancel, null)
                .show();
    }
}
