/*
 * Read-only image list cell that always reports itself disabled and overrides openPreview with an
 * empty body, so no preview opens.
 */
package zaltenix.iasst.t1.view.T1Module.create.preview;

import zaltenix.iasst.t1.billing.BaseFormPresenter;
import zaltenix.iasst.t1.view.T1Module.T1PreviewView;
import zaltenix.iasst.t1.view.T1Module.create.ImageListCell;

public class PreviewImageListCell extends ImageListCell {
    public PreviewImageListCell(BaseFormPresenter presenter) {
        super(presenter);
    }

    @Override
    public Boolean isEnabled() {
        return false;
    }

    /**
     * Empty, so the inherited preview behaviour is switched off for this cell.
     */
    @Override
    protected void openPreview(T1PreviewView v) {
    }

}
