/*
 * Read-only single-choice cell that always reports itself disabled.
 */
package zaltenix.iasst.t1.view.T1Module.create.preview;

import zaltenix.iasst.t1.view.T1Module.create.SingleChoiceCell;

public class PreviewSingleChoiceCell extends SingleChoiceCell {

    @Override
    public Boolean isEnabled() {
        return false;
    }
}
