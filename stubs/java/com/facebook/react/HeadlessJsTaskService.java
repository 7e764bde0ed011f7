// Stand-in for React Native's HeadlessJsTaskService: a Service that asks for its task on start and
// creates the React context for it; no JavaScript runs here, so the task ends at its timeout.
package com.facebook.react;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.jstasks.HeadlessJsTaskConfig;

public abstract class HeadlessJsTaskService extends Service {
    private static PowerManager.WakeLock wakeLock;
    private HeadlessJsTaskConfig runningTask;
    private ReactContext taskReactContext;

    protected abstract HeadlessJsTaskConfig getTaskConfig(Intent intent);

    protected abstract ReactNativeHost getReactNativeHost();

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        HeadlessJsTaskConfig config = getTaskConfig(intent);
        if (config == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        runningTask = config;
        ReactInstanceManager manager = getReactNativeHost().getReactInstanceManager();
        manager.createReactContextIfNeeded();
        taskReactContext = manager.getCurrentReactContext();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                runningTask = null;
                stopSelf(startId);
            }
        }, config.getTimeout());
        // React Native takes a wake lock when a task starts and answers START_REDELIVER_INTENT;
        // this stub does neither.
        return START_NOT_STICKY;
    }

    /** The task started last, or null when none is running. */
    public HeadlessJsTaskConfig getRunningTask() {
        return runningTask;
    }

    public ReactContext getTaskReactContext() {
        return taskReactContext;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
    }

    /** Keeps the CPU awake until a headless service ends. */
    public static synchronized void acquireWakeLockNow(Context context) {
        if (wakeLock == null || !wakeLock.isHeld()) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, HeadlessJsTaskService.class.getName());
            wakeLock.setReferenceCounted(false);
            wakeLock.acquire();
        }
    }
}
