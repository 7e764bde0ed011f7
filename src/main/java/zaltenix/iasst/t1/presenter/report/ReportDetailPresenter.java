/*
 * Report detail screen controller; once the base view has loaded, it tells the view to load the
 * report's title and URL.
 */
package zaltenix.iasst.t1.presenter.report;

import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.t1.ui.BaseController;
import zaltenix.iasst.t1.model.report.Report;
import zaltenix.iasst.t1.view.Report.T1ReportDetailView;

/**
 * 报表详情控制器
 */

public class ReportDetailPresenter extends BaseController<Report,T1ReportDetailView> {

    public ReportDetailPresenter(Report report){
        model = report;
        viewClass = T1ReportDetailView.class;
    }

    @Override
    public void loadView(TaskScheduler onLoaded)
    {
        // The report loads inside the base callback, so the view exists before loadReport runs.
        super.loadView(new TaskScheduler() {
            @Override
            public void onTick() {
                view.loadReport(model.title,model.url);
            }
        });
    }
}
