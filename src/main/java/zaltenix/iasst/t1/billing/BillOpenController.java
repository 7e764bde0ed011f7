/*
 * Opens a bill by loading its cached form data, building a display presenter for it through
 * PresenterFactory, and loading that presenter's view before refreshing it. The caller's done
 * scheduler is ticked once the view is ready, and also when no presenter could be built, so a
 * waiting caller is released either way. The same done is also handed to the loader as its second
 * argument, and subclasses hook in through onBillOpened.
 */
package zaltenix.iasst.t1.billing;

import android.support.annotation.NonNull;
import android.util.Log;

import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.t1.model.approval2.BillLoader;
import zaltenix.iasst.t1.model.approval2.FormModel;
import zaltenix.iasst.t1.model.dialog.CachedFormModel;

public class BillOpenController
{
    FormModel model;
    BillLoader loader;

    BaseFormPresenter displayController;

    public BillOpenController(FormModel model, String itemType, String recordID) {
        this.model = model;
        loader = new BillLoader(model, itemType, recordID);
    }

    public void open(final TaskScheduler done) {
        loader.load(new Callback2<CachedFormModel>() {
            @Override
            public void onResult(@NonNull CachedFormModel data) {
                // Kept in a field so subclasses and onBillOpened can reach the presenter after
                // this callback returns.
                displayController = PresenterFactory.createDisplay(model, data);

                if (displayController == null) {
                    Log.i("Error", "T1OpenBillController OpenBill display ctler is null");
                    if (done != null) done.onTick();
                    return;
                }

                displayController.loadView(new TaskScheduler() {
                    @Override
                    public void onTick() {
                        onBillOpened();

                        displayController.refresh();

                        if (done != null) done.onTick();
                    }
                });
            }
        }, done);
    }

    /**
     * Empty hook; it runs after the view has loaded and before refresh.
     */
    protected void onBillOpened() { }

    public void loadBill(final Callback2<CachedFormModel> callback) {
        loader.load(callback, null);
    }
}
