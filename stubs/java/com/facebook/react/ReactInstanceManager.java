// Stand-in for React Native's ReactInstanceManager: no JavaScript runs here; creating the React
// context asks every package for its native modules, which are then found by name on the context.
package com.facebook.react;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {
    private final Application application;
    private final boolean useDeveloperSupport;
    private final List<ReactPackage> packages;
    private LifecycleState lifecycleState;
    private Activity currentActivity;
    private ReactContext currentReactContext;
    private DefaultHardwareBackBtnHandler defaultBackButtonImpl;

    ReactInstanceManager(Application application, boolean useDeveloperSupport,
                         List<ReactPackage> packages, LifecycleState initialLifecycleState) {
        this.application = application;
        this.useDeveloperSupport = useDeveloperSupport;
        this.packages = new ArrayList<>(packages);
        this.lifecycleState = initialLifecycleState;
    }

    public static ReactInstanceManagerBuilder builder() {
        return new ReactInstanceManagerBuilder();
    }

    /** Null until a root view or a headless task has started the app. */
    public ReactContext getCurrentReactContext() {
        return currentReactContext;
    }

    void createReactContextIfNeeded() {
        if (currentReactContext == null) createReactContext();
    }

    private void createReactContext() {
        ReactApplicationContext context = new ReactApplicationContext(application);
        for (ReactPackage reactPackage : packages) {
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                context.addNativeModule(module);
            }
        }
        if (lifecycleState == LifecycleState.RESUMED) context.onHostResume(currentActivity);
        currentReactContext = context;
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        currentActivity = activity;
        this.defaultBackButtonImpl = defaultBackButtonImpl;
        lifecycleState = LifecycleState.RESUMED;
        if (currentReactContext != null) currentReactContext.onHostResume(activity);
    }

    public void onHostPause(Activity activity) {
        // Unlike React Native, the activity is not checked and the React context is not told of
        // the pause.
        lifecycleState = LifecycleState.BEFORE_RESUME;
    }

    public void onHostDestroy(Activity activity) {
        if (activity != currentActivity) return;
        currentActivity = null;
        lifecycleState = LifecycleState.BEFORE_CREATE;
        if (currentReactContext != null) currentReactContext.onHostDestroy();
    }

    /** Drops the React context; a later start creates a new one. */
    public void destroy() {
        currentActivity = null;
        currentReactContext = null;
    }

    /** Back goes to JavaScript, whose default (no handler here) is the activity's own back. */
    public void onBackPressed() {
        if (defaultBackButtonImpl != null) defaultBackButtonImpl.invokeDefaultOnBackPressed();
    }

    /** No module here listens for activity results. */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    /** The developer menu exists only with developer support on; its one item reloads the app. */
    public void showDevOptionsDialog() {
        if (!useDeveloperSupport || currentActivity == null) return;
        new AlertDialog.Builder(currentActivity)
                .setItems(new String[]{"Reload"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        createReactContext();
                    }
                })
                .show();
    }
}
