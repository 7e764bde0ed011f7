/*
 * Read-only variant of the checkbox cell that keeps the parent's behaviour but always reports
 * itself disabled.
 */
package zaltenix.iasst.t1.view.T1Module.create.preview;

import zaltenix.iasst.t1.view.T1Module.create.CheckBoxCell;

/**
 * @see zaltenix.iasst.t1.view.T1Module.create.CheckBoxCell
 */
public class PreviewCheckBoxCell extends CheckBoxCell {


    @Override
    public Boolean isEnabled() {
        return false;
    }
}
