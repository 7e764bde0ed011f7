package zaltenix.iasst.base.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.List;

import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.common.Callback2;

/**
 * A single-choice list on the current activity; the picked index goes to the callback. The list is
 * read when the dialog is shown, so labels added to it later still appear.
 */
public class OptionPickerDialog {
    String title;
    String closeButton;
    List<String> items;
    Callback2<Integer> callback;

    public OptionPickerDialog setItems(List<String> items, Callback2<Integer> callback) {
        this.items = items;
        this.callback = callback;
        return this;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCloseButton(String text) {
        closeButton = text;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(AppContext.activity);
        // With a null title the dialog has no title bar.
        if (title != null) builder.setTitle(title);
        if (items != null) {
            // The list is copied at show time, so changes made while the dialog is open don't
            // appear.
            builder.setItems(items.toArray(new String[items.size()]), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which is the position in items as they were when the dialog was shown.
                    if (callback != null) callback.onResult(which);
                }
            });
        }
        // Without a close button, only back or an outside touch closes the list, and the callback
        // isn't called.
        if (closeButton != null) builder.setNegativeButton(closeButton, null);
        builder.show();
    }
}
