/*
 * Background service that runs the "OfflineTask" headless JavaScript task from the bundle file at
 * ReactBundleLoader.bundlePath, with no activity on screen. getTaskConfig decides whether a task
 * starts at all, and does so only when that file exists. The JS runtime comes from a React
 * instance manager the service builds on first request, with a fixed package list and developer
 * support off, and keeps until onDestroy destroys it. A new ReactNativeHost wrapper is made on
 * each getReactNativeHost call, but each wrapper hands back the same stored manager.
 */
package zaltenix.iasst.react.service;

import android.content.Intent;
import android.util.Log;

import com.beefe.picker.PickerViewPackage;
import com.facebook.react.HeadlessJsTaskService;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.jstasks.HeadlessJsTaskConfig;
import com.facebook.react.shell.MainReactPackage;
import com.imagepicker.ImagePickerPackage;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;

import zaltenix.iasst.react.T1Package;
import zaltenix.iasst.react.Exceptions.ExceptionsPackage;
import zaltenix.iasst.react.ReactBundleLoader;
import zaltenix.iasst.react.splashscreen.SplashScreenPackage;

public class OfflineTaskService extends HeadlessJsTaskService {
    /**
     * Owned by this service: built lazily in getReactInstanceManager and destroyed in onDestroy.
     */
    private ReactInstanceManager mTaskInstanceManager;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("js","OfflineTaskService onCreate");
    }
    @Override
    public void onDestroy() {

        super.onDestroy();
        // The manager exists only if a task asked for one, so it may still be null here.
        if (mTaskInstanceManager != null) {
            mTaskInstanceManager.destroy();
            // Cleared so that a later lookup builds a fresh manager instead of returning a
            // destroyed one.
            mTaskInstanceManager = null;
        }
        Log.i("js","OfflineTaskService onDestroy");
    }
    @Nullable
    @Override
    protected HeadlessJsTaskConfig getTaskConfig(Intent intent) {
        // Checked on every task start, so a bundle that appears later will be picked up by the
        // next intent.
        File js_bundle = new File(ReactBundleLoader.bundlePath);
        HeadlessJsTaskConfig config=null;
        if(js_bundle.exists()) {
            // The key must match the name the JavaScript registers for its headless task; no data
            // is passed, the task may run for up to 5000 ms, and false means it is not allowed
            // while the app is in the foreground.
            config = new HeadlessJsTaskConfig(
                    "OfflineTask",
                    null,
                    5000,
                    false
            );
        }
        else
        {
            Log.i("js","OfflineTaskService Bundle File not exist");
        }
        // Returning null means HeadlessJsTaskService starts no task for this intent.
        return config;
    }



    @Override
    protected ReactNativeHost getReactNativeHost() {
        return  new ReactNativeHost(getApplication()) {
            @Override
            public boolean getUseDeveloperSupport() {
                return false;
            }

            @Override
            protected List<ReactPackage> getPackages() {
                // The default getReactInstanceManager is the place that would read this list; it
                // is overridden below and supplies its own packages.
                return null;
            }

            @Override
            public ReactInstanceManager getReactInstanceManager() {
                // The manager is built once per service and kept until destroy. Developer support
                // is off, so JS comes only from the bundle file, never from a packager.
                // BEFORE_RESUME is used because there is no activity to resume.
                if (mTaskInstanceManager == null) {
                    mTaskInstanceManager = ReactInstanceManager.builder()
                        .setApplication(getApplication())
                        .setJSMainModulePath("index")
                        .setUseDeveloperSupport(false)
                        .setJSBundleFile(ReactBundleLoader.bundlePath)
                        .addPackages(
                                Arrays.<ReactPackage>asList(
                                        new MainReactPackage(),
                                        new T1Package(),
                                        new PickerViewPackage(),
                                        new ImagePickerPackage(),
                                        new ExceptionsPackage(),
                                        new SplashScreenPackage()))
                        .setInitialLifecycleState(LifecycleState.BEFORE_RESUME)
                        .build();
                }
                // Every ReactNativeHost wrapper returned by getReactNativeHost ends up here and
                // shares this single instance.
                return mTaskInstanceManager;
            }
        };
    }
}
