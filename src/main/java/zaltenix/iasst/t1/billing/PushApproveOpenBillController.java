/*
 * Opens a bill like its parent presenter, but binds the display presenter to a view supplied by
 * the caller instead of loading one, then refreshes it and ticks done. When loading fails, the
 * view is asked to send a GetBillData request, and that request's completion re-runs open with the
 * same done. So done is ticked only by a pass that reaches the display or finds no presenter.
 */
package zaltenix.iasst.t1.billing;

import android.support.annotation.NonNull;
import android.util.Log;

import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.t1.model.approval2.FormModel;
import zaltenix.iasst.t1.model.dialog.CachedFormModel;
import zaltenix.iasst.t1.view.T1Module.T1DisplayView;

public class PushApproveOpenBillController extends ModuleFormPresenter
{
	T1DisplayView displayView;

	public PushApproveOpenBillController(FormModel model, String itemType,
			String recordID, T1DisplayView displayView) {
		super(model, itemType, recordID);
		this.displayView = displayView;
	}

	@Override
	public void open(final TaskScheduler done) {
		loader.load(new Callback2<CachedFormModel>() {
			@Override
			public void onResult(@NonNull CachedFormModel data) {
				displayController = PresenterFactory.createDisplay(model, data);

				if (displayController == null) {
					Log.i("Error", "T1PushApproveOpenBillController OpenBill display ctler is null");
					if (done != null) done.onTick();
					return;
				}

				// There is no loadView call here: the view is attached and initialised directly,
				// so onBillOpened, refresh and done all run synchronously in this callback.
				displayController.view = displayView;
				displayController.initView();
				displayController.formData.httpHandler = displayView;

				onBillOpened();

				displayController.refresh();

				if (done != null) done.onTick();
			}
		}, new TaskScheduler() {
			@Override
			public void onTick() {
				// loading failed: let the view offer a retry
				displayView.sendRequest("GetBillData", null, new TaskScheduler() {
					@Override
					public void onTick() {
						open(done);
					}
				});
			}
		});
	}
}
