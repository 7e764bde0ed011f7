/*
 * Check-style child holder that, after binding a value, forwards it to its ListHolder parent; the
 * parent updates its cell only if this holder is in its children list.
 */
package zaltenix.iasst.t1.field.factory;

import zaltenix.iasst.t1.billing.BaseFormPresenter;
import zaltenix.iasst.t1.model.value.TextValue;

public class ListItemHolder extends CheckFactory {
    ListHolder parent;
    public ListItemHolder(BaseFormPresenter controller, ListHolder parent) {
        super(controller);
        this.parent=parent;
    }

    @Override
    public void setModel(TextValue b) {
        super.setModel(b);
        parent.notifyChild(this,b);
    }
}
