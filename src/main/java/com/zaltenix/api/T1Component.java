/*
 * Opens library screens for the host: list and create views, scan, sign-in, reports, and approval
 * and notice lists. Most calls build a fresh presenter or loader and start it. List and create
 * views first drop any cached template whose stored timestamp differs from the caller's. The app
 * list controller is kept between calls, so InitAppList must run before either sync method does
 * anything.
 */
package com.zaltenix.api;

import android.support.annotation.NonNull;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.zaltenix.api.bridge.AppListSync;

import zaltenix.iasst.base.base.ToastUtil;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;
import zaltenix.iasst.t1.model.App.T1AppModel;
import zaltenix.iasst.t1.model.report.Report;
import zaltenix.iasst.t1.model.items.SignLocation;
import zaltenix.iasst.t1.net.LocalStorage;
import zaltenix.iasst.t1.presenter.approve.ApproveListPresenter;
import zaltenix.iasst.t1.items.ItemListLoader;
import zaltenix.iasst.t1.items.SignController;
import zaltenix.iasst.t1.items.SignListController;
import zaltenix.iasst.t1.presenter.notice.NoticeListPresenter;
import zaltenix.iasst.t1.billing.DialogHelper;
import zaltenix.iasst.t1.presenter.report.ReportDetailPresenter;
import zaltenix.iasst.t1.presenter.report.ReportListPresenter;
import zaltenix.iasst.t1.ui.ScanService;

public class T1Component {
    private static T1Component current;
    /**
     * Set only by InitAppList; until then it is null, which makes both sync methods no-ops.
     */
    AppListSync appListCtler;

    protected T1Component() {}

    public static T1Component GetInstance() {
        if(current == null)
            current = new T1Component();
        return current;
    }

    /**
     *  打开T1ListView
     */
    public void ShowListView(String viewName,String templateName) {
        // An empty timestamp clears the cached template whenever a stored "ts" exists and is
        // non-empty.
        this.ShowListView(viewName,templateName,"");
    }
    public void ShowListView(String viewName,String templateName,String timeStamp) {
        // The list cache is keyed by template name, while ShowCreateView keys it by view name.
        CheckTimestamp(templateName ,timeStamp);
        DialogHelper.runList(viewName,templateName);
    }

    /**
     *  打开T1CrateView
     */
    public void ShowCreateView(String viewName) {
        this.ShowCreateView(viewName,"");
    }
    public void ShowCreateView(String viewName,String timeStamp) {
        CheckTimestamp(viewName ,timeStamp);
        DialogHelper.runCreate(viewName);
    }

    /**
     * 更新LocalStorage
     */
    public static void CheckTimestamp(String key,String timestamp){
        // Example: key "order", stored {"ts":"5"}, timestamp "6" sets "template_order" to null;
        // the timestamp entry itself is not updated here. A missing entry, a missing "ts" field or
        // unparsable JSON leaves the cache as it is. timestamp must be non-null.
        String obsoleteTemplate =  LocalStorage.get("template_"+key+"_timestamp");
        if(obsoleteTemplate != null){
            try {
                JSONObject jsonObject = new JSONObject(obsoleteTemplate);
                if(jsonObject.has("ts")){
                    String ts = jsonObject.getString("ts");
                    if(!timestamp.equals(ts)){//时间戳不同时清除模板缓存
                        LocalStorage.put("template_"+key,null);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void InitAppList(IT1AppList list){
        // Replaces any earlier controller along with its list callback.
        appListCtler = new AppListSync(list);
    }

    public void SyncLocalAppList() {
        if(appListCtler != null)
            appListCtler.fetchItems();
    }

    public void SyncNewAppList() {
        if(appListCtler != null)
            appListCtler.restart();
    }

    public void ShowApproveList() {
        // A new presenter is made on each call and nothing here keeps it; the notice and report
        // lists work the same way.
        ApproveListPresenter presenter = new ApproveListPresenter();
        presenter.refresh();
    }

    public void ShowNoticeList() {
        NoticeListPresenter presenter = new NoticeListPresenter();
        presenter.refresh();
    }


    /**
     * 打开扫一扫页面
     */
    public void ShowScanView(final IT1Scan scanObserver) {
        // Maps ScanService's three outcomes: the result string goes to onSuccess, the first task
        // to onCancel and the second to onFail. A null observer simply ignores all three.
        ScanService.authenticate(new Callback2<String>() {
            @Override
            public void onResult(@NonNull String result) {
                if(scanObserver != null)
                    scanObserver.onSuccess(result);
            }
        }, new TaskScheduler() {
            @Override
            public void onTick() {
                if(scanObserver != null)
                    scanObserver.onCancel();
            }
        }, new TaskScheduler() {
            @Override
            public void onTick() {
                if(scanObserver != null)
                    scanObserver.onFail();
            }
        });
    }

    /**
     * 弹出扫描创建界面
     *
     * @param templateName 模板名。
     */
    public void ShowScanCreateView(String templateName) {
        // Loads the items of the named template; the loader is not retained.
        ItemListLoader itemListLoader = new ItemListLoader();
        itemListLoader.loadItems(templateName);
    }

    /**
     * 签到
     */
    public void ShowSignView() {
        // T1Map.isInit is set by T1Map.Init, which T1Client.Start calls; without it only a toast
        // appears.
        if(!T1Map.isInit) {
            ToastUtil.showToast(StringResources.getString(R.string.msg_map_fail));
        }else{
            final SignController controller = new SignController();
            controller.loadView(new TaskScheduler() {
                @Override
                public void onTick() {
                    // Locations are loaded only after the sign view exists, because
                    // SignListController is given controller.view.
                    new SignListController(controller.view).loadItems(new Callback2<List<SignLocation>>() {
                        @Override
                        public void onResult(@NonNull List<SignLocation> result) {
                            // Only the first location is used, and it gets the view as its HTTP
                            // handler; an empty list leaves the model unchanged.
                            if(result.size() > 0){
                                controller.model = result.get(0);
                                ((SignLocation) controller.model).httpHandler = controller.view;
                            }
                        }
                    });
                }
            });
        }
    }

    public void ShowReportView(T1AppModel appModel){
        try {
            // Built from the app model's data; a JSONException is printed and no report is shown.
            Report report = new Report(appModel.data);
            ReportDetailPresenter reportPresenter = new ReportDetailPresenter(report);
            // No completion task is passed.
            reportPresenter.loadView(null);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void ShowReportList(){
        ReportListPresenter presenter = new ReportListPresenter();
        presenter.refresh();
    }
}
