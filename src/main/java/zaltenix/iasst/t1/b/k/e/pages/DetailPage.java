/*
 * A PlainListPage that passes every model value it is given on to a ListHolder.
 */
package zaltenix.iasst.t1.b.k.e.pages;

import zaltenix.iasst.t1.model.value.TextValue;
import zaltenix.iasst.t1.billing.BaseFormPresenter;
import zaltenix.iasst.t1.field.factory.ListHolder;

public class DetailPage extends PlainListPage  {

    ListHolder listener;

    public DetailPage(BaseFormPresenter parent,ListHolder listener) {
        super(parent);
        this.listener = listener;
    }

    @Override
    public void setModel(TextValue textValue) {
        super.setModel(textValue);
        // Runs only after super.setModel returns, with this page as the sender; a null listener
        // throws here.
        listener.notifyChild(this,textValue);
    }

}
