/*
 * Wraps a platform Dialog that shows one caller-supplied view without a title. The dialog is built
 * on the first show from contentView and then reused, so setView after that show no longer changes
 * the view. The size is applied again after every show.
 */
package zaltenix.iasst.base.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.common.Callback2;

/**
 * A centred dialog holding a custom view, built on the first show and reused afterwards. A width
 * or height left at 0 keeps the window's own size.
 */
public class PopupDialog {
    /**
     * Window sizes in pixels; 0 or less leaves that dimension alone.
     */
    int width;
    int height;
    View contentView;
    Callback2<PopupDialog> shownCallback;
    Dialog dialog;

    public PopupDialog setWidth(int width) {
        this.width = width;
        return this;
    }

    public PopupDialog setHeight(int height) {
        this.height = height;
        return this;
    }

    public PopupDialog setView(View contentView, Callback2<PopupDialog> shownCallback) {
        this.contentView = contentView;
        this.shownCallback = shownCallback;
        return this;
    }

    public void show() {
        if (dialog == null) {
            dialog = new Dialog(AppContext.activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(contentView);
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface d) {
                    // The field is read as the dialog appears, so this runs on every show with the
                    // latest callback.
                    if (shownCallback != null) shownCallback.onResult(PopupDialog.this);
                }
            });
        }
        dialog.show();
        // Applied after each show, so a size changed between shows takes effect on the next one.
        // Example: width 600 and height 0 give a window 600 pixels wide at its default height.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        if (width > 0) params.width = width;
        if (height > 0) params.height = height;
        dialog.getWindow().setAttributes(params);
    }

    public void dismiss() {
        // Does nothing before the first show, when there is no dialog yet.
        if (dialog != null) dialog.dismiss();
    }
}
