/*
 * Read-only lookup list cell that passes the presenter to its parent and always reports itself
 * disabled.
 */
package zaltenix.iasst.t1.view.T1Module.create.preview;

import zaltenix.iasst.t1.billing.BaseFormPresenter;
import zaltenix.iasst.t1.view.T1Module.create.LookupListCell;

public class PreviewLookupListCell extends LookupListCell {
    public PreviewLookupListCell(BaseFormPresenter presenter) {
        super(presenter);
    }

    @Override
    public Boolean isEnabled() {
        return false;
    }
}
