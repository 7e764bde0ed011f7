/*
 * Read-only multi-choice cell that passes its list holder straight to the parent and always
 * reports itself disabled.
 */
package zaltenix.iasst.t1.view.T1Module.create.preview;

import zaltenix.iasst.t1.field.factory.ListHolder;
import zaltenix.iasst.t1.view.T1Module.create.MultiChooseCell;

/**
 * @see MultiChooseCell
 */

public class PreviewMultiChooseCell extends MultiChooseCell {
    public PreviewMultiChooseCell(ListHolder listHolder) {
        super(listHolder);
    }

    @Override
    public Boolean isEnabled() {
        return false;
    }
}
