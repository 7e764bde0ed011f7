/*
 * React Native native module that JS sees as "T1". Each @ReactMethod hands off to the T1Component
 * singleton, ModuleLauncher, ButtonDialogUtil, the login controller or HttpHelper. Results reach
 * JS only through the Callback arguments: the scanned code, or an HTTP outcome tagged as its first
 * argument.
 */
package zaltenix.iasst.react;

import android.support.annotation.NonNull;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.zaltenix.api.IT1Scan;
import com.zaltenix.api.T1Component;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.base.base.ToastUtil;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.HttpHelper;
import zaltenix.iasst.common.ResponseData;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;
import zaltenix.iasst.t1.billing.ButtonDialogUtil;
import zaltenix.iasst.t1.billing.ModuleLauncher;
import zaltenix.iasst.t1.login.T1LoginController;
import zaltenix.iasst.t1.net.T1Response;

public class T1Module extends ReactContextBaseJavaModule {
    private T1Component t1Component;

    public T1Module(ReactApplicationContext reactContext) {
        super(reactContext);
        // The singleton is taken once, when the module is built, and reused by every Show call.
        t1Component = T1Component.GetInstance();
    }

    @Override
    public String getName() {
        // JS reaches this module through NativeModules.T1.
        return "T1";
    }

    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        // No constants are exported; the map is always empty.
        return constants;
    }

    @ReactMethod
    public void Log(String msg) {
        android.util.Log.i("react", msg);
    }

    @ReactMethod
    public void Back() {
        // Finishes the current activity, removes it, and makes the last activity still in the list
        // the current activity and context. If the list is empty after removal, both globals keep
        // pointing at the finished activity.
        AppContext.activity.finish();
        AppContext.activities.remove(AppContext.activity);
        if (AppContext.activities.size() > 0) {
            AppContext.activity = AppContext.activities.get(AppContext.activities.size() - 1);
            AppContext.context = AppContext.activity;
        }
    }

    @ReactMethod
    public void Logout() {
        // A logout from JS only asks the login controller to reload the account.
        T1LoginController.instance.reloadAccount();
    }

    @ReactMethod
    public void ShowMessage(String msg) {
        ToastUtil.showToast(msg);
    }

    @ReactMethod
    public void ShowListView(String tempId, String options) {
        t1Component.ShowListView(tempId, options);
    }

    @ReactMethod
    public void ShowCreateView(String tempId) {
        t1Component.ShowCreateView(tempId);
    }

    @ReactMethod
    public void ShowDisplayView(String guid, String extraInfo) {
        // Opening a display view is done through initSilently with the same guid and extraInfo.
        ModuleLauncher.initSilently(guid, extraInfo);
    }

    @ReactMethod
    public void ShowEditView(String guid, String extraInfo) {
        ModuleLauncher.startForm(guid, extraInfo);
    }

    @ReactMethod
    public void ShowButtonDialog(String guid, String buttons) {
        // The guid is passed as both the first and second argument.
        ButtonDialogUtil.launchNamedDialog(guid, guid, buttons);
    }

    @ReactMethod
    public void ShowApproveList() {
        t1Component.ShowApproveList();
    }

    @ReactMethod
    public void ShowNoticeList() {
        t1Component.ShowNoticeList();
    }

    @ReactMethod
    public void ShowReportList() {
        t1Component.ShowReportList();
    }

    @ReactMethod
    public void ShowSignView() {
        t1Component.ShowSignView();
    }

    @ReactMethod
    public void ShowScanView(final Callback callback) {
        // The JS callback is invoked only on success, with the scanned code; a cancel does nothing
        // and a failure only shows a toast.
        t1Component.ShowScanView(new IT1Scan() {
            public void onSuccess(String code) {
                if (callback != null) callback.invoke(code);
            }

            public void onCancel() {

            }

            public void onFail() {
                ToastUtil.showToast(StringResources.getString(R.string.msg_scan_err));
            }
        });
    }

    @ReactMethod
    public void HttpPost(String url, String json, final Callback callback) {
        // A React Native Callback can be invoked only once per call from JS, so each request
        // should end in exactly one path. Success sends "scb" with the response JSON, the error
        // handler sends "ecb" with or without JSON, and the TaskScheduler sends "tcb".
        HttpHelper.postJson(url, json, new Callback2<ResponseData>() {
            @Override
            public void onResult(@NonNull ResponseData p1) {
                callback.invoke("scb", p1.json.toString());
            }
        }, new Callback2<ResponseData>() {
            @Override
            public void onTick() {
                callback.invoke("ecb");
            }

            @Override
            public void onResult(@NonNull ResponseData p1) {
                callback.invoke("ecb", p1.json.toString());
            }
        }, new TaskScheduler() {
            @Override
            public void onTick() {
                callback.invoke("tcb");
            }
        }, new T1Response(), new Callback2<TaskScheduler>() {
            @Override
            public void onResult(@NonNull TaskScheduler p1) {
                // Runs the given task straight away instead of deferring it.
                p1.onTick();
            }
        });
    }
}
