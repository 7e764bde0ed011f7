/*
 * Supplies the report list screen and acts as a home-list data source: it returns the cached
 * report right away, fetches a fresh one from the server on request, and restarts the list after a
 * reload.
 */
package zaltenix.iasst.t1.presenter.report;

import zaltenix.iasst.base.contract.DataSource;
import zaltenix.iasst.base.contract.Record;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.t1.ui.PresenterBase;
import zaltenix.iasst.t1.model.report.Report;
import zaltenix.iasst.t1.model.report.ReportRepository;
import zaltenix.iasst.t1.view.Report.T1ReportListView;

/**
 * 报表列表控制器
 */

public class ReportListPresenter extends PresenterBase<ReportRepository,T1ReportListView,Report> implements DataSource {

    public ReportListPresenter(){
        model =new ReportRepository();
        viewClass = T1ReportListView.class;
    }

    @Override
    public void syncViews() {
        ((T1ReportListView)view).SyncList(items);
    }

    //从缓存中加载报表
    @Override
    public Record getRecord()
    {
        // Synchronous read from the repository's cache, used by the home list's synchronous load.
        return model.loadCachedReport();
    }

    //fetch report list from server
    @Override
    public void loadRecords(final Callback2<Record> callback)
    {
        // The caller's callback goes straight to the repository, so this presenter keeps no copy
        // of the fetched report.
        model.fetchReport(callback);
    }

    //刷新列表
    @Override
    public void refresh(){

        // restart runs only after the load finishes, so the list is rebuilt from the newly loaded
        // reports.
        loadWithCallback(new TaskScheduler() {
            @Override
            public void onTick() {
                restart();
            }
        });
    }
}
