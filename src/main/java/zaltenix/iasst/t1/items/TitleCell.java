/*
 * Base cell controller that renders a link item as a single title row. It has one view type (0),
 * inflates cell_index_title, and binds the model's title into it. Subclasses choose the page view
 * type V.
 */
package zaltenix.iasst.t1.items;

import android.view.View;
import android.widget.TextView;

import zaltenix.iasst.base.adapter.ItemPosition;
import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.base.contract.ViewRenderer;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.t1.ui.BaseConsumerView;
import zaltenix.iasst.t1.ui.BaseController;
import zaltenix.iasst.t1.model.items.LinkItem;

public class TitleCell<M extends LinkItem, V extends BaseConsumerView>
        extends BaseController<M, V> implements ViewRenderer {


    public TitleCell(M model){
        this.model = model;
    }

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public View getItemView() {
        return AppContext.inflateView(R.layout.cell_index_title);
    }

    @Override
    public void bindItem(View itemView, ItemPosition position) {
        // The model must be non-null when a row is bound.
        TextView titleView = itemView.findViewById(R.id.cell_index_title_title);
        titleView.setText(model.title);
    }
}
