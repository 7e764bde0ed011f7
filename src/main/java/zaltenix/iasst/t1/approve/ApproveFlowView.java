/*
 * Extends the approval form view with a section that lists the approval history. initView must run
 * before buildFields, because addFlowList uses the flowView created in initView. addFlowList adds
 * a full-size list to the new section and asks the loader for the records. It turns each record
 * into a row and shows or hides the bottom view depending on the last record.
 */
package zaltenix.iasst.t1.approve;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.List;

import zaltenix.iasst.base.adapter.LoadMoreListAdapter;
import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;
import zaltenix.iasst.t1.billing.ApprovalRecordFactory;
import zaltenix.iasst.t1.billing.form.ApproveViewBase;
import zaltenix.iasst.t1.model.approval2.ApprovalRecord;
import zaltenix.iasst.t1.model.approval2.FormModel;
import zaltenix.iasst.t1.model.dialog.BaseFormModel;
import zaltenix.iasst.t1.model.i.approve.ApproveInfoLoader;

public class ApproveFlowView extends ApproveViewBase {

    /**
     * Created in initView from the inherited info, formData and view. It stays null until initView
     * runs.
     */
    ApproveInfoLoader flowView;

    public ApproveFlowView(FormModel model, BaseFormModel headerModel) {
        super(model, headerModel);
    }

    @Override
    public void initView() {
        super.initView();
        flowView = new ApproveInfoLoader(info, formData, view);
    }

    @Override
    public void buildFields() {
        super.buildFields();
        LinearLayout flow = view.addSection(StringResources.getString(R.string.wf_submitflow), info.header.tabPages.size());
        addFlowList(flow);
    }

    private void addFlowList(LinearLayout flowSection) {
        ListView flowList = new ListView(AppContext.context);
        // A null divider removes the separator lines between approval rows.
        flowList.setDivider(null);
        flowList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        flowSection.addView(flowList);

        final LoadMoreListAdapter adapter = new LoadMoreListAdapter();
        adapter.attach(flowList);
        // Rows are added only when the loader hands over the record list, not when the list is
        // created.
        flowView.load(new Callback2<List<ApprovalRecord>>() {
            @Override
            public void onResult(@NonNull List<ApprovalRecord> records) {
                // no records yet, or the last step was a rejection
                Boolean isNewOrRejected = records.isEmpty() || records.get(records.size() - 1).operation.equals("reject");
                // Editing is offered only for a new or rejected form, and only to a user who may
                // create records of the template.
                Boolean showGroup = isNewOrRejected && info.loaderCache.canCreate(info.templateName);

                // Example: if the last record's operation is "approve", isNewOrRejected is false,
                // so bottomView is GONE whatever canCreate returns. If it is "reject" and the user
                // can create records of the template, bottomView is VISIBLE.
                view.bottomView.setVisibility(showGroup ? View.VISIBLE : View.GONE);
                for (ApprovalRecord r : records) {
                    ApprovalRecordFactory renderer = new ApprovalRecordFactory(r);
                    adapter.addItem(renderer);
                }
                adapter.refresh();
                // Runs after refresh, so the rows just added are in the adapter when the list is
                // sized.
                adapter.fitHeight();
            }
        });
    }


}
