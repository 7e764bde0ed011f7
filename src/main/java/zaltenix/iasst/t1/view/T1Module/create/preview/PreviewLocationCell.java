/*
 * Read-only location cell that hands its device holder to the parent unchanged and always reports
 * itself disabled.
 */
package zaltenix.iasst.t1.view.T1Module.create.preview;

import zaltenix.iasst.t1.field.factory.DeviceHolder;
import zaltenix.iasst.t1.view.T1Module.create.CreateLocationCell;

public class PreviewLocationCell extends CreateLocationCell {

    public PreviewLocationCell(DeviceHolder deviceHolder) {
        super(deviceHolder);
    }

    @Override
    public Boolean isEnabled() {
        return false;
    }
}
