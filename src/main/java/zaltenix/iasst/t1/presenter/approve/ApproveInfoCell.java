/*
 * Renders one approval record as a list row, with the remark as content, the operator as title and
 * the send date at the bottom. A status icon is added too: row 0 always gets the task icon, and
 * other rows pick an icon from the record's operation string.
 */
package zaltenix.iasst.t1.presenter.approve;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import zaltenix.iasst.base.adapter.ItemPosition;
import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.base.util.ImageUtil;
import zaltenix.iasst.base.contract.ViewRenderer;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.t1.model.approval.ApproveRecord;

public class ApproveInfoCell implements ViewRenderer {

    public ApproveRecord item;

    /**
     * Leaves item null. bindItem dereferences item, so it must be set before the cell is bound.
     */
    public ApproveInfoCell() {
    }

    public ApproveInfoCell(ApproveRecord item) {
        this.item = item;
    }

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public View getItemView() {
        return AppContext.inflateView(R.layout.cell_t1_approveinfo);
    }

    @Override
    public int getItemHeight(ItemPosition pos) {
        return 0;
    }

    @Override
    public void bindItem(View view, ItemPosition pos) {
        ((TextView) view.findViewById(R.id.cell_t1_approveinfo_content)).setText(item.remark);
        ((TextView) view.findViewById(R.id.cell_t1_approveinfo_title)).setText(item.operator);
        ((TextView) view.findViewById(R.id.cell_t1_approveinfo_bottom)).setText(item.sendDate);

        ImageView userImage = (ImageView) view.findViewById(R.id.cell_t1_approveinfo_userimage);
        userImage.setVisibility(View.VISIBLE);

        // The first record is drawn with the task icon whatever its operation. For example, index
        // 0 with an operation that matches the green icon still shows v4_task_s.
        if (pos.index == 0) {
            ImageUtil.displayCachedImage(userImage, "drawable://" + R.drawable.v4_task_s);
        } else {
            // Each of three fixed operation strings maps to its own icon, and any other value
            // falls back to the task icon. equals is called on operation, so it must be non-null.
            if (item.operation.equals("同意")) {
                ImageUtil.displayCachedImage(userImage, "drawable://" + R.drawable.v4_true_green);
            } else if (item.operation.equals("驳回")) {
                ImageUtil.displayCachedImage(userImage, "drawable://" + R.drawable.v4_false_icon);
            } else if (item.operation.equals("反审核")) {
                ImageUtil.displayCachedImage(userImage, "drawable://" + R.drawable.v4_antitask);
            } else {
                ImageUtil.displayCachedImage(userImage, "drawable://" + R.drawable.v4_task_s);
            }
        }
    }
}
