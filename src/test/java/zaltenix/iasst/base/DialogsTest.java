package zaltenix.iasst.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.base.dialog.ConfirmDialog;
import zaltenix.iasst.base.dialog.DatePickerDialog;
import zaltenix.iasst.base.dialog.OptionPickerDialog;
import zaltenix.iasst.base.dialog.PopupDialog;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.R;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    final List<Object> calls = new ArrayList<>();

    <T> Callback2<T> record(final String name) {
        return new Callback2<T>() {
            @Override
            public void onResult(T value) {
                calls.add(name + " " + value);
            }

            @Override
            public void onTick() {
                calls.add(name);
            }
        };
    }

    /** Clicks a button of the latest alert dialog; the click reaches its listener through the main looper. */
    static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() {
        AppContext.activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContext.context = AppContext.activity;
    }

    @Test
    public void optionPickerReportsPickedIndex() {
        List<String> labels = new ArrayList<>(Arrays.asList("审批", "驳回"));
        OptionPickerDialog picker = new OptionPickerDialog().setItems(labels, this.<Integer>record("picked"));
        labels.add("转交");
        picker.show();

        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);

        assertEquals("[picked 2]", calls.toString());
    }

    @Test
    public void confirmDialogConfirmsOrCancels() {
        ConfirmDialog confirm = new ConfirmDialog();
        confirm.setMessage("提交审批?");
        confirm.setListeners(this.<List<Object>>record("confirm"), record("cancel"));
        confirm.show();
        click(DialogInterface.BUTTON_POSITIVE);
        confirm.show();
        click(DialogInterface.BUTTON_NEGATIVE);

        assertEquals("[confirm [], cancel]", calls.toString());
    }

    @Test
    public void datePickerReportsDateTimeOrClear() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        DatePickerDialog picker = new DatePickerDialog();
        picker.setDialogType(DatePickerDialog.TYPE_DATE_TIME);
        picker.setDate(format.parse("2020-01-01 08:00"));
        picker.setOnDateSetListener(new Callback2<Date>() {
            @Override
            public void onResult(Date date) {
                calls.add(format.format(date));
            }
        });
        picker.setOnClearListener(record("clear"));
        picker.show();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) dialog.findViewById(R.id.dialog_date_picker_date)).updateDate(2024, 2, 9);
        TimePicker time = (TimePicker) dialog.findViewById(R.id.dialog_date_picker_time);
        time.setCurrentHour(14);
        time.setCurrentMinute(5);
        click(DialogInterface.BUTTON_POSITIVE);
        picker.show();
        click(DialogInterface.BUTTON_NEUTRAL);

        assertEquals("[2024-03-09 14:05, clear]", calls.toString());
    }

    @Test
    public void popupShowsItsViewAndDismisses() {
        TextView content = new TextView(AppContext.activity);
        PopupDialog popup = new PopupDialog().setWidth(300).setView(content, this.<PopupDialog>record("shown"));
        popup.show();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();

        assertTrue(dialog.isShowing());
        assertEquals(1, calls.size());
        assertEquals(300, dialog.getWindow().getAttributes().width);
        popup.dismiss();
        assertFalse(dialog.isShowing());
    }
}
