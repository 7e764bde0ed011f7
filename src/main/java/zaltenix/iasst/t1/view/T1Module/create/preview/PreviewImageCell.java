/*
 * Read-only image cell that always reports itself disabled and replaces the inherited initPreview
 * with an empty body, so no preview is set up.
 */
package zaltenix.iasst.t1.view.T1Module.create.preview;

import zaltenix.iasst.t1.billing.BaseFormPresenter;
import zaltenix.iasst.t1.view.T1Module.T1PreviewView;
import zaltenix.iasst.t1.view.T1Module.create.CreateImageCell;

public class PreviewImageCell extends CreateImageCell {

    public PreviewImageCell(BaseFormPresenter presenter) {
        super(presenter);
    }

    @Override
    public Boolean isEnabled() {
        return false;
    }

    /**
     * Left empty, so nothing is done to the given preview view.
     */
    @Override
    protected void initPreview(final T1PreviewView v) {

    }


}
