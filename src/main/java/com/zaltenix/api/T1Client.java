/*
 * Drives startup. Start initializes the map SDK and fills in the company directory URL when none
 * was set. It then fetches the device number and reloads login; once the reload finishes, it may
 * check for updates and then closes the launching activity. A lazily created singleton holds the
 * instance. The protected constructor and CreateLoginController let T1StaticClient substitute its
 * own login controller.
 */
package com.zaltenix.api;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;

import com.zaltenix.api.bridge.LoginPresenter;

import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.base.base.PermissionManager;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.LocalDataStore;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.UpdateManager;
import zaltenix.iasst.t1.net.T1InfoApi;
import zaltenix.iasst.t1.login.T1LoginController;

public class T1Client {
    /**
     * Shared by GetInstance; T1StaticClient keeps a separate instance, so GetInstance here never
     * returns a T1StaticClient.
     */
    private static T1Client current;

    /**
     * Company directory host of debug and release builds; the start or a test may point them
     * elsewhere.
     */
    public static String debugInfoUrl = "http://192.168.0.13", releaseInfoUrl = "https://api.service.example";

    protected T1Client() {}

    public static T1Client GetInstance() {
        if(current == null)
            current = new T1Client();
        return current;
    }

    /**
     * 项目启动入口
     */
    public void Start(final Activity activity) {
        // Sets T1Map.isInit, which T1Component.ShowSignView requires before it opens the sign
        // view.
        T1Map.GetInstance().Init(AppContext.context);
        final TaskScheduler loginTask = new TaskScheduler() {
            @Override
            public void onTick() {
                // Uses the overridable factory, so T1StaticClient swaps in its own login
                // controller; one made by T1Login.Init is kept, with its IT1Login callbacks.
                T1LoginController loginCtrl = T1LoginController.instance instanceof LoginPresenter ? T1LoginController.instance : CreateLoginController();
                loginCtrl.reload(new TaskScheduler() {
                    @Override
                    public void onTick() {
                       // Updates are checked only outside debug and only after
                       // T1Update.GetInstance has created its instance; the activity is finished
                       // either way, after the reload completes.
                       if(!AppContext.debugEnabled && T1Update.current!=null){
                            UpdateManager.checkUpdate();
                        }
                        activity.finish();
                    }
                });
            }
        };
        // A domain set earlier by T1Login.Init is kept.
        if(T1InfoApi.baseUrl.length() == 0)
            T1InfoApi.baseUrl = AppContext.debugEnabled ? debugInfoUrl : releaseInfoUrl;
        // loginTask runs once a device number arrives, and is also handed over as the second
        // argument.
        AppContext.fetchDeviceNumber(new Callback2<String>() {
            @Override
            public void onResult(@NonNull String result) {
                loginTask.onTick();
            }
        }, loginTask);
    }

    protected T1LoginController CreateLoginController(){
        return new T1LoginController();
    }

    /**
     * <h3>登录图标</h3>
     */
    public void SetLoginIcon(int imageId) {
        // The id is stored as a decimal string, e.g. 42 becomes "42".
        LocalDataStore.put("loginIconId", String.valueOf(imageId));
    }

    /**
     * 动态权限结果回调
     */
    public void PermissionResultCallback(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked, so {GRANTED, DENIED} is reported as granted; an empty
        // array counts as denied.
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){//有权限
            PermissionManager.onPermissionGranted(requestCode);
        }else{//没有权限
            PermissionManager.onPermissionDenied(requestCode);
        }
    }
}
