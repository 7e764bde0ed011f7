/*
 * A confirm-or-cancel prompt. The setters store the message and listeners, and each call to show
 * builds a new AlertDialog from them on the current activity.
 */
package zaltenix.iasst.base.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.R;

/**
 * A message with confirm and cancel buttons; confirm gets an empty value list.
 */
public class ConfirmDialog {
    String message;
    Callback2<List<Object>> confirmCallback;
    TaskScheduler cancelCallback;

    public void setMessage(String message) {
        this.message = message;
    }

    public void setListeners(Callback2<List<Object>> confirmCallback, TaskScheduler cancelCallback) {
        this.confirmCallback = confirmCallback;
        this.cancelCallback = cancelCallback;
    }

    public void show() {
        // AppContext.activity must be a live activity; because the dialog is built anew on each
        // call, changes made between shows are picked up.
        new AlertDialog.Builder(AppContext.activity)
                .setMessage(message)
                .setPositiveButton(R.string.base_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The fields are read at click time, so listeners set after show still
                        // take effect; each click passes a fresh empty list.
                        if (confirmCallback != null) confirmCallback.onResult(new ArrayList<Object>());
                    }
                })
                .setNegativeButton(R.string.base_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (cancelCallback != null) cancelCallback.onTick();
                    }
                })
                .show();
    }
}
