/*
 * Hands out preview cells for a SelectHolder: newView and createView both go through
 * createPreview, so every call builds a new PreviewImageListCell instead of reusing one.
 */
package zaltenix.iasst.t1.b.k.e.pages;

import zaltenix.iasst.t1.billing.BaseFormPresenter;
import zaltenix.iasst.t1.field.factory.SelectHolder;
import zaltenix.iasst.t1.view.T1Module.create.CellView;
import zaltenix.iasst.t1.view.T1Module.create.ImageListCell;
import zaltenix.iasst.t1.view.T1Module.create.preview.PreviewImageListCell;

public class SortPage extends SelectHolder {

    @Override
    public ImageListCell newView() {
        return createPreview();
    }

    @Override
    public CellView createView() {
        return createPreview();
    }

    public SortPage(BaseFormPresenter parent) {
        super(parent);
    }

    public PreviewImageListCell createPreview(){
        // controller is the field inherited from SelectHolder, read at each call rather than at
        // construction.
        return new PreviewImageListCell(controller);
    }
}
