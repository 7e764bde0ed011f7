/*
 * Title cell for a scanned item whose loadView inflates no page itself but hands the item's name
 * and code, plus the caller's callback, to ModuleLauncher.initAndCreate.
 */
package zaltenix.iasst.t1.items;

import zaltenix.iasst.base.contract.ViewRenderer;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.t1.billing.ModuleLauncher;
import zaltenix.iasst.t1.model.items.ScanItem;
import zaltenix.iasst.t1.view.Item.T1SignView;

/**
 * 扫码物品Cell, 点击打开模块
 */
public class ItemDetailCell extends TitleCell<ScanItem, T1SignView> implements ViewRenderer {

    public ItemDetailCell(ScanItem model){
        super(model);
    }

    @Override
    public void loadView(TaskScheduler callback) {

        ModuleLauncher.initAndCreate(model.name, model.code, callback);
    }
}
