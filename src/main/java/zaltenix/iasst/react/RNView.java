/*
 * Activity that hosts a React Native root view running the JS bundle at
 * ReactBundleLoader.bundlePath. onCreate makes this activity the current one in AppContext, builds
 * the ReactInstanceManager with the app's packages, and hands itself to whoever launched it
 * through the static callbacks map; the React app starts only when startApp is called. Lifecycle
 * events, back presses, activity results and permission results are passed on to the
 * ReactInstanceManager. Each resume after the first run checks for a newer bundle and, if one is
 * found, offers a relaunch.
 */
package zaltenix.iasst.react;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;

import com.beefe.picker.PickerViewPackage;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.modules.core.PermissionListener;
import com.facebook.react.shell.MainReactPackage;
import com.horcrux.svg.SvgPackage;
import com.imagepicker.ImagePickerPackage;
import com.imagepicker.permissions.OnImagePickerPermissionsCallback;
import com.zaltenix.api.T1Client;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.lovebing.reactnative.baidumap.BaiduMapPackage;

import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.base.base.BaseActivity;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.react.Exceptions.ExceptionsPackage;
import zaltenix.iasst.react.splashscreen.SplashScreen;
import zaltenix.iasst.react.splashscreen.SplashScreenPackage;

public class RNView  extends BaseActivity implements DefaultHardwareBackBtnHandler, OnImagePickerPermissionsCallback {
    private ReactRootView rootView;
    private ReactInstanceManager reactInstanceManager;
    private PermissionListener permissionListener;
    /**
     * startReactApplication starts the component registered under this name in the JS bundle, so
     * it must match that registration.
     */
    private final String appName = "T1SDK";

    /**
     * Lazily created by registerCallback; each entry is removed when it is used, so a callback
     * runs at most once.
     */
    static Map<String, Callback2<RNView>> callbacks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("js", "RNView onCreate");
        // Sets the global context and activity so that later code, such as T1Module.Back, acts on
        // this screen.
        AppContext.context = this;
        AppContext.activity = this;
        AppContext.activities.add(this);
        // Developer support is off and the bundle is loaded from a file, and the start state is
        // BEFORE_RESUME because onResume itself calls onHostResume.
        reactInstanceManager = ReactInstanceManager.builder()
                .setApplication(getApplication())
                .setJSMainModulePath("index")
                .setUseDeveloperSupport(false)
                .setJSBundleFile(ReactBundleLoader.bundlePath)
                .addPackages(Arrays.asList(
                        new MainReactPackage(),
                        new T1Package(),
                        new PickerViewPackage(),
                        new ImagePickerPackage(),
                        new ExceptionsPackage(),
                        new SplashScreenPackage(),
                        new BaiduMapPackage(this.getApplicationContext()),
                        new SvgPackage()
                ))
                .setInitialLifecycleState(LifecycleState.BEFORE_RESUME)
                .build();
        rootView = new ReactRootView(this);
        this.setContentView(rootView);
        // The overlay permission is requested only in debug builds on API 23 and up, where
        // canDrawOverlays exists; the result comes back through onActivityResult.
        if (AppContext.debugEnabled && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Intent serviceIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(serviceIntent, overlayRequestCode);
            }
        }

        SplashScreen.show(this);

        // If the intent has no callback id or the id is unknown, nothing is handed over and the
        // launcher's rnView is never set.
        String callbackId = this.getIntent().getStringExtra("callbackid");
        if (callbackId != null && callbacks != null) {
            Callback2<RNView> callback = callbacks.get(callbackId);
            if (callback != null) {
                // The entry is removed before it is invoked, so a second onCreate with the same
                // intent finds nothing.
                callbacks.remove(callbackId);
                callback.onResult(this);
            }
        }
    }

    public static void registerCallback(String callbackId, Callback2<RNView> callback) {
        if (callbacks == null) callbacks = new HashMap<>();
        callbacks.put(callbackId, callback);
    }

    /**
     * startReactApplication must run on the UI thread, so callers on any thread go through
     * runOnUiThread.
     */
    public void startApp(final Bundle initData) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rootView.startReactApplication(reactInstanceManager, appName, initData);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("js", "RNView onPause");
        if (reactInstanceManager != null) {
            // The manager is paused with the host so JS timers and events follow the activity's
            // state.
            reactInstanceManager.onHostPause(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("js", "RNView onResume");
        if (reactInstanceManager != null) {
            reactInstanceManager.onHostResume(this, this);
        }

        // The check is skipped while a bundle load is in progress and on the first run. The
        // success and error callbacks do nothing; only the third one, fired when a newer bundle
        // exists, acts.
        if (!ReactBundleLoader.loadingBundle && !ReactBundleLoader.firstRun) {
            final RNView activity = this;
            ReactBundleLoader.getBundle(new TaskScheduler() {
                public void onTick() {
                }
            }, new TaskScheduler() {
                        public void onTick() {
                        }
                    },
                    new TaskScheduler() {
                        public void onTick() {
                            // a newer bundle was found: restart the app to load it
                            AlertDialog.Builder builder = new AlertDialog.Builder((Activity) activity);
                            builder.setMessage("检查到新版本，要重新加载");
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Both the confirm button and cancelling the dialog relaunch
                                    // the app's launch activity with FLAG_ACTIVITY_CLEAR_TOP, so
                                    // the new bundle is loaded either way.
                                    Intent mStartActivity = activity.getApplication().getPackageManager().getLaunchIntentForPackage(activity.getApplication().getPackageName());
                                    mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    activity.getApplication().startActivity(mStartActivity);
                                }
                            });
                            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                public void onCancel(DialogInterface dialog) {
                                    Intent mStartActivity = activity.getApplication().getPackageManager().getLaunchIntentForPackage(activity.getApplication().getPackageName());
                                    mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    activity.getApplication().startActivity(mStartActivity);
                                }
                            });
                            builder.show();
                        }
                    });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("js", "RNView onDestroy");
        if (rootView != null) {
            // The React application is unmounted before the manager is destroyed, and the activity
            // is then taken out of AppContext.activities.
            rootView.unmountReactApplication();
        }
        if (reactInstanceManager != null) {
            reactInstanceManager.onHostDestroy(this);
            reactInstanceManager.destroy();
        }
        AppContext.activities.remove(this);
    }

    /**
     * The hardware back key never closes the activity directly: it goes to JS, which falls back to
     * invokeDefaultOnBackPressed.
     */
    @Override
    public void onBackPressed()
    {
        if (reactInstanceManager != null) reactInstanceManager.onBackPressed();
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        if (reactInstanceManager != null && reactInstanceManager.getCurrentReactContext() != null) {
            // Forwards back to JS as an "AndroidBack" event. getCurrentReactContext is null until
            // the app has started, so the event is sent only once a React context is running.
            reactInstanceManager
                    .getCurrentReactContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("AndroidBack", null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("js", "RNView onActivityResult");
        if (reactInstanceManager != null) {
            // Forwarded so React modules such as the image picker receive results of the
            // activities they started.
            reactInstanceManager.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // For test users the menu key opens the React dev options dialog; otherwise the key is
        // handled as usual.
        if (AppContext.isTestUser && keyCode == KeyEvent.KEYCODE_MENU && reactInstanceManager != null) {
            reactInstanceManager.showDevOptionsDialog();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void setPermissionListener(@NonNull PermissionListener listener) {
        // Only one listener is kept; a new request replaces the previous one.
        permissionListener = listener;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results go to the React listener first, then to the base activity, then to T1Client.
        if (permissionListener != null) {
            permissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        T1Client.GetInstance().PermissionResultCallback(requestCode, permissions, grantResults);
    }


    /**
     * Request code for the overlay permission screen started in onCreate.
     */
    private final int overlayRequestCode = 11;

}
