/*
 * Hands out preview cells for a PhotoHolder: newView and createView both go through createPreview,
 * so every call builds a new PreviewLookupListCell instead of reusing one.
 */
package zaltenix.iasst.t1.b.k.e.pages;

import zaltenix.iasst.t1.billing.BaseFormPresenter;
import zaltenix.iasst.t1.field.factory.PhotoHolder;
import zaltenix.iasst.t1.view.T1Module.create.CellView;
import zaltenix.iasst.t1.view.T1Module.create.LookupListCell;
import zaltenix.iasst.t1.view.T1Module.create.preview.PreviewLookupListCell;

public class GroupPage extends PhotoHolder {

    @Override
    public LookupListCell newView() {
        return createPreview();
    }

    @Override
    public CellView createView() {
        return createPreview();
    }

    public GroupPage(BaseFormPresenter parent) {
        super(parent);
    }

    public PreviewLookupListCell createPreview(){
        // controller is the field inherited from PhotoHolder, read at each call rather than at
        // construction.
        return new PreviewLookupListCell(controller);
    }
}
