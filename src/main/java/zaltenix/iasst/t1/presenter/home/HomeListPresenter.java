/*
 * Keeps the data sources shown on the home list and pushes each source's record into the index
 * view, either from what each source returns right away or through each source's asynchronous
 * load.
 */
package zaltenix.iasst.t1.presenter.home;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import zaltenix.iasst.base.contract.DataSource;
import zaltenix.iasst.base.contract.Record;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.t1.launch.IndexController;
import zaltenix.iasst.t1.view.Index.IndexView;
import zaltenix.iasst.t1.view.Index.T1IndexView;

public class HomeListPresenter {
    public List<DataSource> items=new ArrayList<DataSource>();

    public IndexView view;

    public HomeListPresenter(IndexView view)
    {
        this.view=view;
    }

    public void addItem(DataSource item)
    {
        items.add(item);
    }

    //同步加载记录
    public void loadCells()
    {
        // A source whose getRecord returns null is skipped, so it adds no row on a synchronous
        // load.
        for(final DataSource item:items) {
            Record model = item.getRecord();
            if(model!=null)
                view.addOrUpdateItem(model, item);
        }
    }

    //异步加载记录
    public void loadCellsAsync()
    {
        // Each source reports back on its own, so rows update in whatever order the callbacks
        // arrive.
        for(final DataSource item:items) {
            item.loadRecords(new Callback2<Record>() {
                @Override
                public void onResult(@NonNull Record model) {
                    view.addOrUpdateItem(model, item);
                }
            });
        }
    }

    //refresh列表信息
    public void refreshList(){
        ((T1IndexView)IndexController.instance.view).homeView.refreshList();
    }
}
