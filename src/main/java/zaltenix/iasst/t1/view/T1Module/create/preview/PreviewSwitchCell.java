/*
 * Read-only switch cell that keeps the parent's behaviour but always reports disabled.
 */
package zaltenix.iasst.t1.view.T1Module.create.preview;

import zaltenix.iasst.t1.view.T1Module.create.SwitchCell;

/**
 * @see zaltenix.iasst.t1.view.T1Module.create.SwitchCell
 */

public class PreviewSwitchCell extends SwitchCell {

    @Override
    public Boolean isEnabled() {
        return false;
    }
}
