/*
 * Turns one ApprovalRecord into the ApproveRecord shown by the inherited approval-info cell,
 * copying its fields and mapping the operation code to a localized label.
 */
package zaltenix.iasst.t1.billing;

import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;
import zaltenix.iasst.t1.model.approval.ApproveRecord;
import zaltenix.iasst.t1.model.approval2.ApprovalRecord;
import zaltenix.iasst.t1.presenter.approve.ApproveInfoCell;

//审批记录格式化类
public class ApprovalRecordFactory extends ApproveInfoCell {
    public ApprovalRecordFactory(ApprovalRecord record){
        super();
        this.item = toApproveRecord(record);
    }

    /**
     * Fields are copied one to one, so operationDate becomes sendDate, opinion becomes remark and
     * note becomes imageUrl.
     */
    private ApproveRecord toApproveRecord(ApprovalRecord record){
        ApproveRecord result = new ApproveRecord();
        result.operator = record.operator;
        result.sendDate = record.operationDate;
        result.remark = record.opinion;
        result.imageUrl = record.note;

        // Only the four codes approve, reject, uncheck and submit get a label; a null or other
        // code leaves result.operation at whatever ApproveRecord sets by default.
        if(record.operation!=null){

            if(record.operation.equals("approve"))
                result.operation= StringResources.getString(R.string.approve_apply);
            else if(record.operation.equals("reject"))
                result.operation=StringResources.getString(R.string.approve_reject);
            else if(record.operation.equals("uncheck"))
                result.operation=StringResources.getString(R.string.approve_antiapprove);
            else if(record.operation.equals("submit"))
                result.operation=StringResources.getString(R.string.approve_submit);
        }

        return result;
    }
}
