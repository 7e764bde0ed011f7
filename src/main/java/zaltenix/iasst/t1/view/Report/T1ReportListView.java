/*
 * Shows reports as a single, non-paged list. SyncList wraps each Report in a
 * ReportDetailPresenter, keeps it in reportItems and adds one adapter row for it. bindItem fills
 * each cell's text and image from that presenter's model, and a click opens the presenter's view.
 */
package zaltenix.iasst.t1.view.Report;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.base.adapter.ItemPosition;
import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.base.util.ImageUtil;
import zaltenix.iasst.base.contract.ViewRenderer;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.t1.ui.SimpleListView;
import zaltenix.iasst.t1.presenter.report.ReportDetailPresenter;
import zaltenix.iasst.receiver.StringResources;
import zaltenix.iasst.t1.model.report.Report;

public class T1ReportListView extends SimpleListView<Report> implements ViewRenderer{


    @Override
    public void onViewReady() {
        super.onViewReady();
        setupViews();
    }

    public void setupViews(){
        setTitle(StringResources.getString(R.string.report_report));
        adapterHelper.attach(listView);
    }

    @Override
    public void SyncList(List<Report> result) {

        if(result != null){

            // No-result shows only when both the new result and the current list are empty.
            if(result.size() == 0 && adapterHelper.items.size() == 0){
                showNoResult();
            }
            else{

                showContent();

                for (Report data : result) {
                    ReportDetailPresenter item = new ReportDetailPresenter(data);
                    if(reportItems == null)
                        reportItems = new ArrayList<>();
                    reportItems.add(item);
                    // One adapter row is added per report, so the adapter position equals the
                    // report's index in reportItems.
                    adapterHelper.addItem(this);
                }

                adapterHelper.setItemClickListener(new Callback2<Integer>() {
                    @Override
                    public void onResult(@NonNull Integer data) {
                        // The report view is opened with no completion callback.
                        reportItems.get(data).loadView(null);
                    }
                });
                adapterHelper.refresh();
            }
        }
    }

    @Override
    public void setModel(Report data){
        // The argument is ignored; the call only rebinds the visible cells.
        adapterHelper.refresh();
    }

    @Override
    public int getViewType() {
        return adapterHelper.items.size();
    }

    @Override
    public View getItemView() {
        return AppContext.inflateView(R.layout.cell_report);
    }

    /**
     * Parallel to the adapter rows and null until SyncList first adds a report, so bindItem
     * depends on SyncList having run.
     */
    List<ReportDetailPresenter> reportItems;

    @Override
    public void bindItem(View cellView, ItemPosition position) {
        ReportDetailPresenter item = reportItems.get(position.index);
        ((TextView)cellView.findViewById(R.id.cell_report_text)).setText(item.model.title);
        // The image is loaded from the model's imageUrl through ImageUtil.
        ImageUtil.displayImage(((ImageView)cellView.findViewById(R.id.cell_report_image)), item.model.imageUrl);
    }
}
