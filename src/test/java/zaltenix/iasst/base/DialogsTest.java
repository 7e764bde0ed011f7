/*
 * Drives the date-and-time picker through both of its outcomes. A confirmed date and time goes to
 * the date listener, and clearing goes to the clear listener. Each outcome is recorded as a string
 * in the order it arrives.
 */
package zaltenix.iasst.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.base.dialog.DatePickerDialog;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.R;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /** Clicks a button of the latest alert dialog; the click reaches its listener through the main looper. */
    static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void datePickerReportsDateTimeOrClear() throws Exception {
        // The picker is shown without an activity being passed in, so the app-wide activity and
        // context are set first.
        AppContext.activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContext.context = AppContext.activity;
        final List<String> calls = new ArrayList<>();
        // The same format parses the start value and prints the reported one, so both use the same
        // time zone and the round trip compares exactly.
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        DatePickerDialog picker = new DatePickerDialog();
        picker.setDialogType(DatePickerDialog.TYPE_DATE_TIME);
        // The start value 2020-01-01 08:00 is overwritten below, so the reported date proves the
        // dialog's own pickers were read.
        picker.setDate(format.parse("2020-01-01 08:00"));
        picker.setOnDateSetListener(new Callback2<Date>() {
            @Override
            public void onResult(Date date) {
                calls.add(format.format(date));
            }
        });
        picker.setOnClearListener(new TaskScheduler() {
            @Override
            public void onTick() {
                calls.add("clear");
            }
        });
        picker.show();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) dialog.findViewById(R.id.dialog_date_picker_date)).updateDate(2024, 2, 9);
        TimePicker time = (TimePicker) dialog.findViewById(R.id.dialog_date_picker_time);
        time.setCurrentHour(14);
        time.setCurrentMinute(5);
        // The confirm button combines the date 2024-03-09 and the time 14:05 into one Date,
        // reported as "2024-03-09 14:05".
        click(DialogInterface.BUTTON_POSITIVE);
        // The same picker is shown again; the neutral button calls the clear listener and does not
        // report a date.
        picker.show();
        click(DialogInterface.BUTTON_NEUTRAL);

        assertEquals("[2024-03-09 14:05, clear]", calls.toString());
    }
}
