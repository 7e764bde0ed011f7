/*
 * Native home page controller. On start it builds the app list, home card list and banner
 * presenters, keeps them in public static fields, and clears unsaved images on a background
 * thread. Data that needs a login is loaded by onTokenValid, which is called either directly or
 * after checkToken gets a successful login. The constructor publishes itself as
 * IndexController.instance, which LaunchController reads to close an older page's view.
 */
package zaltenix.iasst.t1.launch;

import android.util.Log;

import zaltenix.iasst.base.async.BackgroundTask;
import zaltenix.iasst.base.model.BaseModel;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.t1.ui.BaseController;
import zaltenix.iasst.t1.presenter.home.HomeListPresenter;
import zaltenix.iasst.t1.presenter.notice.NoticeListPresenter;
import zaltenix.iasst.t1.presenter.report.ReportListPresenter;
import zaltenix.iasst.t1.billing.ImageManager;
import zaltenix.iasst.t1.index.IndexPresenter;
import zaltenix.iasst.t1.items.SignListController;
import zaltenix.iasst.t1.login.T1LoginController;
import zaltenix.iasst.t1.presenter.applist.AppListPresenter;
import zaltenix.iasst.t1.presenter.approve.ApproveListPresenter;
import zaltenix.iasst.t1.view.Index.T1IndexView;

public class IndexController extends BaseController<BaseModel, T1IndexView>  {
    public static IndexPresenter cardManager;
    public static AppListPresenter dataManager;
    public static HomeListPresenter sectionManager;
    public boolean tokenValid = false;
    public boolean tokenChecking = false;
    public static IndexController instance;

    @Override
    public void onStart() {
        // 服务初始化
        initManagers();

        runStartupTasks();
    }

    public IndexController(){
        instance = this;
        viewClass = T1IndexView.class;
    }
    /**
     * The view must already be bound, because each presenter is built around one of its sub-views.
     * The three card presenters are added before loadCells runs.
     */
    public void initManagers(){
        // 加载基础服务列表
        dataManager = new AppListPresenter(view.appView);
        dataManager.fetchItems();

        // 加载记录卡片列表
        sectionManager = new HomeListPresenter(view.homeView);
        sectionManager.addItem(new ApproveListPresenter());
        sectionManager.addItem(new NoticeListPresenter());
        sectionManager.addItem(new ReportListPresenter());
        sectionManager.loadCells();

        // 加载头部Banner
        cardManager = new IndexPresenter(view.adBanner);
        cardManager.refresh();
    }
    public void checkToken(){
        // A valid token or a check already in flight makes this call a no-op, so repeated calls
        // start at most one login at a time.
        if(tokenValid || tokenChecking) return;

        tokenChecking = true;
        Log.i("js", "T1IndexController TestToken");
        T1LoginController.instance.startLogin(new TaskScheduler() {
            @Override
            public void onTick() {
                Log.i("js", "T1IndexController TestToken scb");
                tokenChecking = false;
                tokenValid = true;
                // Only the success callback sets tokenValid and loads data. The other two
                // callbacks clear both flags, so a later checkToken can try again.
                onTokenValid();
            }
        }, new TaskScheduler() {
            @Override
            public void onTick() {
                Log.i("js", "T1IndexController TestToken ecb");
                tokenChecking = false;
                tokenValid = false;
            }
        }, new TaskScheduler() {
            @Override
            public void onTick() {
                Log.i("js", "T1IndexController TestToken tocb");
                tokenChecking = false;
                tokenValid = false;
            }
        });
    }
    /**
     * Uses the presenters stored by initManagers, so it must run after onStart. It also restarts a
     * fresh SignListController, and it shows the org picker once settings are fetched.
     */
    public void onTokenValid(){
        // 加载基础服务列表
        dataManager.restart();

        // 加载记录卡片列表
        sectionManager.loadCellsAsync();

        new SignListController().restart();

        //获取设置
        T1LoginController.instance.fetchSettings(new TaskScheduler() {
            @Override
            public void onTick() {
                view.meView.showOrgPicker();
            }
        });
    }

    /**
     * The cleanup runs on a background thread.
     */
    private void runStartupTasks(){
        new BackgroundTask(){
            @Override
            public void runCallback() {
                ImageManager.deleteUnsavedImages();
            }
        }.execute();
    }
}
