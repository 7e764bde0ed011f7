/*
 * Adds an approval step on top of the base form save. confirmSubmit opens a confirm dialog. The
 * first listener shows the busy view and posts the record's id set for approval. The other
 * listener runs only the base save. If the post fails, errors or times out, the fallback runs the
 * base save and hides the busy view. If it succeeds, the busy view is hidden and the model is
 * reported as submitted.
 */
package zaltenix.iasst.t1.approve;

import android.support.annotation.NonNull;
import android.view.View;

import com.loopj.android.http.RequestParams;

import java.util.List;

import zaltenix.iasst.base.base.ToastUtil;
import zaltenix.iasst.base.model.BaseModel;
import zaltenix.iasst.base.dialog.ConfirmDialog;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;
import zaltenix.iasst.t1.billing.form.ApproveBase;
import zaltenix.iasst.t1.model.approval2.FormModel;
import zaltenix.iasst.t1.net.T1Response;

public class ApproveAction extends ApproveBase {

    public ApproveAction(FormModel model) {
        super(model);
    }

    @Override
    protected void confirmSubmit() {
        ConfirmDialog confirm = new ConfirmDialog();
        confirm.setMessage(StringResources.getString(R.string.wf_submitapprove));
        // The first listener starts the approval post. The second listener skips approval and goes
        // straight to the base save.
        confirm.setListeners(new Callback2<List<Object>>() {
                        @Override
                        public void onResult(@NonNull List<Object> values) {
                            // The busy view is shown while the request runs. On any failure, the
                            // fallback ends the save as a plain create and hides it again.
                            view.onItemChecked(View.VISIBLE);
                            submitApproval(new TaskScheduler() {
                                @Override
                                public void onTick() {
                                    submitBase();
                                    view.onItemChecked(View.GONE);
                                }
                            });
                        }
                    }, new TaskScheduler() {
                        @Override
                        public void onTick() {
                            submitBase();
                        }
                    }
        );
        confirm.show();
    }

    /**
     * Calls the superclass confirmSubmit. The callbacks need this route because a plain
     * confirmSubmit() call from them would dispatch to the override and open this dialog again.
     */
    void submitBase() {
        super.confirmSubmit();
    }

    /**
     * Sends the saved record's id set for approval. The callback runs only on failure, error or
     * timeout. Success instead hides the busy view and reports the model as submitted.
     */
    public void submitApproval(final TaskScheduler callback) {
        ToastUtil.showToast(StringResources.getString(R.string.msg_wf_processing));
        RequestParams pp = new RequestParams();
        // The id set comes from the inherited getIdSet, so the record must already have ids when
        // this runs.
        pp.put("idSet", getIdSet());
        // postWithItemType takes three handlers. The first is for success. The second is for
        // failure: onResult runs for an error response and onTick runs when no response is
        // available. The third is for timeout.
        formData.postWithItemType(pp, new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull T1Response result) {
                // On success, a non-empty server tag is shown as a toast. An empty tag shows
                // nothing.
                if (result.tag.length() > 0) {
                    ToastUtil.showToast(result.tag);
                }
                view.onItemChecked(View.GONE);
                onSubmitted((BaseModel) model);
            }
        }, new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull T1Response result) {
                // An error response shows the server's tag when it has one. If the tag is empty,
                // the generic failure text is shown instead.
                if (result.tag.length() > 0) {
                    ToastUtil.showToast(result.tag);
                } else {
                    ToastUtil.showToast(StringResources.getString(R.string.msg_wf_processfail));
                }
                // A null callback is allowed. In that case only the toast is shown.
                if (callback != null) callback.onTick();
            }

            @Override
            public void onTick() {
                ToastUtil.showToast(StringResources.getString(R.string.msg_wf_processfail));
                if (callback != null) callback.onTick();
            }
        }, new TaskScheduler() {
            @Override
            public void onTick() {
                ToastUtil.showToast(StringResources.getString(R.string.msg_wf_processtimeout));
                if (callback != null) callback.onTick();
            }
        });
    }
}
