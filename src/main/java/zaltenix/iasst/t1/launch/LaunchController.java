/*
 * Chooses and opens the app's index page at startup. When offline it reuses the index id cached by
 * an earlier online launch; when online it asks SiteController for the site's index id and caches
 * it. A non-empty id opens an RNController index, whose data load falls back to an ErrorController
 * page with a retry. Otherwise, or when the site lookup fails, the native IndexController page
 * opens and ErrorReporter logs why. isTest decides whether a login runs before data loads, and
 * callback fires from the chosen page's view-launch callback.
 */
package zaltenix.iasst.t1.launch;

import android.util.Log;

import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.base.base.ToastUtil;
import zaltenix.iasst.base.device.NetworkReceiver;
import zaltenix.iasst.common.LocalDataStore;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.react.RNController;
import zaltenix.iasst.receiver.ErrorReporter;
import zaltenix.iasst.t1.login.T1LoginController;
import zaltenix.iasst.t1.site.SiteController;
import zaltenix.iasst.t1.view.Index.T1ErrorView;

public class LaunchController {

    /**
     * Holds the custom index's data-load step so the error page's retry can run it again; each
     * launchCustomIndex call assigns it anew.
     */
    TaskScheduler viewCallback = null;

    private SiteController siteController;
    public LaunchController(){
        siteController = new SiteController();
    }
    public void launch(final Boolean isTest, final TaskScheduler callback){
        Log.i("js", "T1LaunchController Launch isTest="+isTest);
        // Network type 0 is treated as offline here, as the log line says.
        if(NetworkReceiver.currentNetworkType() == 0){
            Log.i("js", "T1LaunchController Launch offline");
            //无网络，看indexMid是否存在，存在就加载，不存在就调用旧首页
            String indexMid = LocalDataStore.get("ide_indexMID");
            // Offline launches always pass isTest as false, so no login check runs without a
            // network. A missing or empty cached id falls back to the native index.
            if(indexMid != null && !indexMid.isEmpty()){
                launchCustomIndex(false, indexMid, callback);
            }
            else{
                launchIndexView(false, callback);
                ErrorReporter.reportLog("进入旧版页面","离线且无首页","T1LaunchController.java line36");
            }
        }
        else{
            Log.i("js", "T1LaunchController Launch siteCtler init");
            siteController.init(new TaskScheduler() {
                @Override
                public void onTick() {
                    String indexMid = siteController.getIndexMid();
                    Log.i("js", "T1LaunchController Launch siteCtler init scb, indexMID=" + indexMid);
                    // A non-empty id is saved under ide_indexMID before launching; the offline
                    // branch reads this value on a later start.
                    if(!indexMid.isEmpty()){
                        LocalDataStore.put("ide_indexMID", indexMid);
                        launchCustomIndex(isTest, indexMid, callback);
                    }
                    else {
                        launchIndexView(isTest, callback);
                        ErrorReporter.reportLog("进入旧版页面","无首页","T1LaunchController.java line51");
                    }
                }
            }, new TaskScheduler() {
                // A failed site lookup also opens the native index, with isTest kept as given.
                @Override
                public void onTick() {
                    Log.i("js", "T1LaunchController Launch siteCtler init ecb");
                    //加载旧版
                    launchIndexView(isTest, callback);
                    ErrorReporter.reportLog("进入旧版页面","siteCtler.Init错误回调","T1LaunchController.java line59");
                }
            });
        }
    }

    /**
     * callback runs once rnController.launch reports its view, not after the data load, so callers
     * resume before data arrives.
     */
    private void launchCustomIndex(final Boolean isTest, final String indexMid, final TaskScheduler callback){
        Log.i("js", "T1LaunchController LaunchCustomIndexView isTest="+isTest);
        final RNController rnController = new RNController(indexMid);
        rnController.launch(new TaskScheduler() {
            @Override
            public void onTick() {
                Log.i("js", "T1LaunchController LaunchCustomIndexView ShowView cb");
                viewCallback = new TaskScheduler() {
                    @Override
                    public void onTick() {
                        Log.i("js", "T1LaunchController LaunchCustomIndexView GetData");
                        rnController.loadData(new TaskScheduler() {
                            @Override
                            public void onTick() {
                                Log.i("js", "T1LaunchController LaunchCustomIndexView GetData scb");
                                rnController.setData();
                                // After a successful retry the error page is still the current
                                // activity, so it is closed to show the loaded index.
                                if(AppContext.activity instanceof T1ErrorView) ((T1ErrorView) AppContext.activity).goBack();
                            }
                        }, new TaskScheduler() {
                            @Override
                            public void onTick() {
                                Log.i("js", "T1LaunchController LaunchCustomIndexView GetData ecb");
                                // When a failure happens while the error page is already current,
                                // no second error page is stacked; the toast and the report still
                                // fire on every failure. The page's retry runs viewCallback again.
                                if(!(AppContext.activity instanceof T1ErrorView)) {
                                    new ErrorController(new TaskScheduler() {
                                        @Override
                                        public void onTick() {
                                            viewCallback.onTick();
                                        }
                                    }).loadView(null);
                                }

                                ToastUtil.showToast("下载更新包失败，请重新下载");
                                ErrorReporter.reportLog("进入旧版页面","RNController GetData错误回调","T1LaunchController.java line89");
                            }
                        });
                    }
                };
                // In test mode data loads only after a successful login. The other two login
                // callbacks only log, so on those paths the custom index gets no data.
                if(isTest){
                    Log.i("js", "T1LaunchController LaunchCustomIndexView TestToken");
                    T1LoginController.instance.startLogin(new TaskScheduler() {
                        @Override
                        public void onTick() {
                            Log.i("js", "T1LaunchController LaunchCustomIndexView TestToken scb");
                            viewCallback.onTick();
                        }
                    }, new TaskScheduler() {
                        @Override
                        public void onTick() {
                            Log.i("js", "T1LaunchController LaunchCustomIndexView TestToken ecb");
                        }
                    }, new TaskScheduler() {
                        @Override
                        public void onTick() {
                            Log.i("js", "T1LaunchController LaunchCustomIndexView TestToken tocb");
                        }
                    });
                }
                else{
                    Log.i("js", "T1LaunchController LaunchCustomIndexView not TestToken");
                    viewCallback.onTick();
                }
                if(callback != null)
                    callback.onTick();
            }
        });
    }
    private void launchIndexView(Boolean isTest, final TaskScheduler callback){
        Log.i("js", "T1LaunchController LaunchIndexView isTest="+isTest);
        // 释放 (an index controller built but never opened has no view)
        if(IndexController.instance != null && IndexController.instance.view != null) IndexController.instance.view.finishSilently();
        // Any earlier index page's view is finished before a new controller becomes
        // IndexController.instance.
        final IndexController indexController = createIndexController();
        indexController.loadView(new TaskScheduler() {
            @Override
            public void onTick() {
                // In test mode checkToken loads data only after a login; otherwise onTokenValid
                // loads it at once.
                if(isTest)
                    indexController.checkToken();
                else
                    indexController.onTokenValid();

                if(callback != null)
                    callback.onTick();
            }
        });
    }

    /**
     * StaticLaunchController overrides this factory to swap in StaticIndexController.
     */
    protected IndexController createIndexController(){
        return new IndexController();
    }
}
