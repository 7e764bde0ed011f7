/*
 * Holder for a location field whose CreateLocationCell receives this holder, so the cell can call
 * pickLocation. A choice from the dialog re-binds the model through setModel so the view
 * refreshes, then fires the change listener if one was installed.
 */
package zaltenix.iasst.t1.field.factory;

import android.support.annotation.NonNull;

import zaltenix.iasst.base.device.location.LocationInfo;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.t1.billing.BaseFormPresenter;
import zaltenix.iasst.t1.view.T1Module.create.CellView;
import zaltenix.iasst.t1.view.T1Module.create.CreateLocationCell;
import zaltenix.iasst.t1.view.T1Module.create.LocationListDialog;

public class DeviceHolder extends ComponentHolder {
    @Override
    public CellView createView() {
        return newView();
    }

    public DeviceHolder(BaseFormPresenter controller) {
        super(controller);
    }

    public CreateLocationCell newView() {
        return new CreateLocationCell(this);
    }

    LocationListDialog locationDialog;

    // The dialog is created once; the chosen text is written back into the model
    public void pickLocation(LocationInfo location) {
        if(locationDialog==null){
            locationDialog=new LocationListDialog(new Callback2<String>() {
                @Override
                public void onResult(@NonNull String s) {
                    // model must already be set when a choice arrives.
                    DeviceHolder.this.model.text=s;
                    setModel(DeviceHolder.this.model);
                    // Set only by bindView for changeEvent fields, where a tick posts a bill.
                    if(DeviceHolder.this.view.listener!=null){
                        DeviceHolder.this.view.listener.onTick();
                    }
                }
            });
        }
        locationDialog.show(location);
    }
}
