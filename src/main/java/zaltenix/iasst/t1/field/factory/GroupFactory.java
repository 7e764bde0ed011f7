/*
 * Container holder for a column of fields. The builders fill its children list, and createView
 * returns a CompositeCell built around this holder.
 */
package zaltenix.iasst.t1.field.factory;

import java.util.ArrayList;
import java.util.List;

import zaltenix.iasst.t1.billing.BaseFormPresenter;
import zaltenix.iasst.t1.view.T1Module.create.CellView;
import zaltenix.iasst.t1.view.T1Module.create.CompositeCell;

public class GroupFactory extends ComponentHolder {
    /**
     * Filled by the builders' createHolder; addHolder registers these children individually by
     * state name instead of registering the group.
     */
    public List<ComponentHolder> children = new ArrayList<>();

    @Override
    public CellView createView() {
        return buildGroup();
    }

    public GroupFactory(BaseFormPresenter presenter) {
        super(presenter);
    }

    public CompositeCell buildGroup() {
        return new CompositeCell(this);
    }

}
