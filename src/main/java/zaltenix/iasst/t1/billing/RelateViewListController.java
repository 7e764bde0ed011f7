/*
 * Loads the related views configured for an owner type and lets the user open one of them against
 * a field of the current form. getRelateView must have completed before showRelateViews, which
 * reads the loaded list. With several entries a picker chooses one, and with a single entry it
 * opens directly. Opening looks up the related view's otherField in the form model and passes it
 * to ModuleLauncher.
 */
package zaltenix.iasst.t1.billing;

import android.support.annotation.NonNull;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import zaltenix.iasst.base.dialog.OptionPickerDialog;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.t1.model.approval2.RelateView;
import zaltenix.iasst.t1.model.approval2.RelateViewList;
import zaltenix.iasst.t1.model.dialog.BaseFormModel;
import zaltenix.iasst.t1.model.value.TextValue;

public class RelateViewListController {
    RelateViewList relateViews;
    BaseFormModel fieldModel;

    public RelateViewListController(String ownerType, boolean addMode, BaseFormModel fieldModel) {
        relateViews = new RelateViewList(ownerType, addMode);
        this.fieldModel = fieldModel;
    }

    public void getRelateView(TaskScheduler done) {
        // done is handed to the list as its completion; the second scheduler only logs when no
        // related view exists.
        relateViews.load(done,  new TaskScheduler() {
            @Override
            public void onTick() {
                Log.i("js", "T1RelateViewListController GetRelateView no relate view");
            }
        });
    }

    public void showRelateViews() {
        if (relateViews.relates.size() > 1) {
            List<String> names = new ArrayList<String>();
            for (RelateView relate : relateViews.relates) {
                names.add(relate.title);
            }

            final OptionPickerDialog listDso = new OptionPickerDialog();
            listDso.setItems(names, new Callback2<Integer>() {
                @Override
                public void onResult(@NonNull Integer data) {
                    showRelateView(relateViews.relates.get(data));
                }
            });
            listDso.show();
        } else {
            // Expects at least one loaded entry here.
            showRelateView(relateViews.relates.get(0));
        }
    }

    private void showRelateView(RelateView relate) {
        TextValue fieldItem = this.fieldModel.getFieldItem(relate.otherField);
        // Without a matching field in the form there is nothing to link to, so the launch is
        // skipped after logging.
        if (fieldItem == null) {
            Log.i("Error", "T1RelateViewListController ShowRelateView error fieldDataModel is null");
            return;
        }

        ModuleLauncher.initAndSyncNew(relate.title, relate.itemType, relate, fieldItem);
    }
}
