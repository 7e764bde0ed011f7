/*
 * Looks up scan items for a barcode through ScanModel and opens one of them. No match shows an
 * empty-data toast, a single match opens directly, and several matches are offered in an option
 * picker. loadItems is the entry point; showItems and openItem run from the query's callback.
 */
package zaltenix.iasst.t1.items;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import zaltenix.iasst.base.base.ToastUtil;
import zaltenix.iasst.base.dialog.OptionPickerDialog;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;
import zaltenix.iasst.t1.billing.ModuleLauncher;
import zaltenix.iasst.t1.model.items.ScanItem;
import zaltenix.iasst.t1.model.items.ScanModel;

public class ItemListLoader {
    ScanModel repository;

    public ItemListLoader(){
        repository = new ScanModel();
    }

    public void loadItems(String barcode){
        repository.queryScanItems(barcode, new Callback2<List<ScanItem>>() {
            @Override
            public void onResult(@NonNull List<ScanItem> scanItems) {
                showItems(scanItems);
            }
        });
    }

    private void showItems(final List<ScanItem> items){
        // A null list gets the same toast as an empty one.
        if(items == null || items.size() == 0){
            ToastUtil.showToast(StringResources.getString(R.string.msg_data_empty));
            return;
        }
        if(items.size() == 1){
            openItem(items.get(0));
            return;
        }
        OptionPickerDialog dialog = new OptionPickerDialog();

        final List<String> titles = new ArrayList<>();
        for(ScanItem item : items){
            titles.add(item.title);
        }
        // The titles list is built in the same order as items, so the picked index maps straight
        // back; picking index 1 of three rows opens items.get(1).
        dialog.setItems(titles, new Callback2<Integer>() {
            @Override
            public void onResult(@NonNull Integer selectedIndex) {
                openItem(items.get(selectedIndex));
            }
        });
        dialog.show();
    }

    private void openItem(ScanItem item){
        // No completion callback is passed here, unlike ItemDetailCell, which forwards its
        // caller's callback.
        ModuleLauncher.initAndCreate(item.name, item.code, null);
    }
}
