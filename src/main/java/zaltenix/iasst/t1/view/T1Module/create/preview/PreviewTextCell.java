/*
 * Read-only text cell that keeps the parent's behaviour but always reports disabled.
 */
package zaltenix.iasst.t1.view.T1Module.create.preview;

import zaltenix.iasst.t1.view.T1Module.create.TextCell;

/**
 * @see zaltenix.iasst.t1.view.T1Module.create.TextCell
 */

public class PreviewTextCell extends TextCell {

    @Override
    public Boolean isEnabled() {
        return false;
    }
}
