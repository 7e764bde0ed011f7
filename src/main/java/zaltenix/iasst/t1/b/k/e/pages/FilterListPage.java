/*
 * Hands out preview cells for a DateHolder: newView and createView both go through createPreview,
 * so every call builds a new PreviewImageCell instead of reusing one.
 */
package zaltenix.iasst.t1.b.k.e.pages;

import zaltenix.iasst.t1.billing.BaseFormPresenter;
import zaltenix.iasst.t1.field.factory.DateHolder;
import zaltenix.iasst.t1.view.T1Module.create.CellView;
import zaltenix.iasst.t1.view.T1Module.create.CreateImageCell;
import zaltenix.iasst.t1.view.T1Module.create.preview.PreviewImageCell;

public class FilterListPage extends DateHolder{

    @Override
    public CreateImageCell newView() {
        return createPreview();
    }

    @Override
    public CellView createView() {
        return createPreview();
    }

    public FilterListPage(BaseFormPresenter parent) {
        super(parent);
    }

    public PreviewImageCell createPreview(){
        // controller is the field inherited from DateHolder, read at each call rather than at
        // construction.
        return new PreviewImageCell(controller);
    }
}
