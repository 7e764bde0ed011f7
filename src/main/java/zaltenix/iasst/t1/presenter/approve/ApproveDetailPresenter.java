/*
 * Shows one approval message and lets the user approve or reject it. initView binds the detail
 * header, passing a retry action that reruns initView, then fills a load-more list with one
 * ApproveInfoCell per approval record. approve and reject share one shape: they refuse while the
 * model is still processing and forward the remark to the model. Success goes to onSuccess, and
 * both failure paths go to onFinish.
 */
package zaltenix.iasst.t1.presenter.approve;

import android.support.annotation.NonNull;

import zaltenix.iasst.base.adapter.LoadMoreListAdapter;
import zaltenix.iasst.base.base.ToastUtil;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;
import zaltenix.iasst.t1.ui.BaseController;
import zaltenix.iasst.t1.model.approval.ApproveMessage;
import zaltenix.iasst.t1.model.approval.ApproveRecord;
import zaltenix.iasst.t1.net.T1Response;
import zaltenix.iasst.t1.view.Approve.T1ApproveDetailView;

public class ApproveDetailPresenter extends BaseController<ApproveMessage, T1ApproveDetailView> {

    /**
     * Rebuilt on each initView call, so a retry replaces the previous adapter and its cells.
     */
    LoadMoreListAdapter adapter;

    public ApproveDetailPresenter(ApproveMessage model) {
        this.model = model;
        viewClass=T1ApproveDetailView.class;
    }

    @Override
    public void initView() {
        view.showContent();
        // The scheduler handed over reruns this whole method, which rebuilds the record list as
        // well as the header.
        T1ApproveDetailView.bindDetail(view.rootView, this, new TaskScheduler() {
            @Override
            public void onTick() {
                initView();
            }
        });

        adapter = new LoadMoreListAdapter();
        adapter.attach(view.listView);

        for (ApproveRecord record : model.approveRecords) {
            ApproveInfoCell cell = new ApproveInfoCell(record);

            adapter.addItem(cell);
        }

        adapter.refresh();
        adapter.fitHeight();
    }

    public void approve(String remark, final TaskScheduler onSuccess, final TaskScheduler onFinish) {
        // Guards against a second submission: while a request runs, another tap only shows a toast
        // and calls neither callback.
        if (model.processing) {
            ToastUtil.showToast(StringResources.getString(R.string.msg_processing));
            return;
        }

        model.approve(remark, new TaskScheduler() {
            @Override
            public void onTick() {
                // onSuccess may be null. onFinish is called without a check on both failure paths,
                // so callers must supply it.
                if (onSuccess != null) {
                    onSuccess.onTick();
                }
            }
        }, new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull T1Response data) {
                // A server failure with a non-empty tag shows that tag; with an empty tag nothing
                // is shown. onFinish runs either way.
                if (data.tag.length() > 0) {
                    ToastUtil.showToast(data.tag);
                }
                onFinish.onTick();
            }

            @Override
            public void onTick() {
                // The failure path with no response also ends in onFinish.
                onFinish.onTick();
            }
        });
    }

    public void reject(String remark, final TaskScheduler onSuccess, final TaskScheduler onFinish) {
        // Same guard and callback routing as approve, using the model's reject call.
        if (model.processing) {
            ToastUtil.showToast(StringResources.getString(R.string.msg_processing));
            return;
        }
        model.reject(remark, new TaskScheduler() {
            @Override
            public void onTick() {
                if (onSuccess != null) {
                    onSuccess.onTick();
                }
            }
        }, new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull T1Response data) {
                if (data.tag.length() > 0) {
                    ToastUtil.showToast(data.tag);
                }
                onFinish.onTick();
            }

            @Override
            public void onTick() {
                onFinish.onTick();
            }
        });
    }
}
