/*
 * Static helpers for the app: running a callback on the UI thread after a delay, turning Base64
 * RSA ciphertext into text with an embedded public key, and asking ActivityManager whether a named
 * service is running or this package is in the foreground. The first decrypt call creates the RSA
 * helper and keeps it in a static field for later calls. If the key fails to parse, the field
 * stays null, so the next call tries again.
 */
package zaltenix.iasst.base;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.base.base.AppContext;

/**
 * 功能 app的帮助类
 */
public class AppHelper{    
	/**
	 * Base64 text of an X.509-encoded RSA public key, which RsaCipher decodes with Base64.NO_WRAP
	 * when decrypt first needs it.
	 */
	static String publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC7rcC1EoXZQ/gGa/Jj4ZaBv0fAT8qvLCuhvnj61WWRXzWd2woxO8flgLJQvuiTtTHl6om8Fz4DoHUylYFKmyo1uCusU0ER0njLqESZIdBscS4Kac7XTK5pGzaFg+iyWMGTYeTjfItjMJzSv6eH6+lYHqTdgXy/FK7Tk1Bebhu79wIDAQAB";

    /**
     * Null until the first decrypt call succeeds in parsing the key; after that every decrypt call
     * reuses it.
     */
    static RsaCipher rsa;

    /**
     * Each call creates a new java.util.Timer, then moves to the UI thread through
     * AppContext.activity, so that activity must be set before the delay ends. Only the task's
     * onTick is called; the task's own schedule method plays no part.
     */
    public static void runDelayed(final TaskScheduler task, long delayMs){
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                AppContext.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        task.onTick();
                    }
                });
            }
        },delayMs);
    }

    /**
     * 功能 解密数据
     */
    public static String decrypt(String cryptData)
    {
        // Stays null when key parsing or decryption fails; those exceptions are only printed, so
        // callers must check for null.
        String ret = null;
        if (rsa == null){
            try {
                rsa = new RsaCipher(publicKey, null, RsaCipher.KeySize.SIZE_1024);
            } catch (RsaCipher.PublicKeyException e) {
                e.printStackTrace();
                return ret;
            } catch (RsaCipher.PrivateKeyException e) {
                e.printStackTrace();
                return ret;
            }
        }

        try {
            // Decrypts with the public key in 128-byte blocks (1024 / 8 for SIZE_1024) and returns
            // the plaintext decoded as UTF-8.
            ret = rsa.transform(cryptData, RsaCipher.CipherMode.PUBKEY_DECRYPT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    public static boolean isServiceRunning(Context context, String serviceName) {
    	boolean isRunning = false;  
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);  
        // Only the first 30 running services reported are checked, and the match needs the
        // service's fully qualified class name exactly.
        List<ActivityManager.RunningServiceInfo> serviceList  = activityManager.getRunningServices(30);  
        if(!(serviceList.size()>0)) {  
            return false;  
        }  
        for(int i=0; i<serviceList.size(); i++) {  
            if(serviceList.get(i).service.getClassName().equals(serviceName)) {  
                isRunning = true;  
                break;  
            }  
        }  
         
        return isRunning;  
	}

    public static boolean isAppInForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getPackageName();
        final int SDK = Build.VERSION.SDK_INT;
        boolean ret = false;
        // API level 21 is Android 5.0; from there the process list is used, and below it the task
        // list.
        if (SDK >= 21) {
            //Android 5.0以上
            List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
            if (processes == null) {
                return ret;
            }
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // 100 is RunningAppProcessInfo.IMPORTANCE_FOREGROUND; the process name must equal
                // the package name exactly, so a process with a suffixed name does not count.
                if (process.importance == 100 && process.processName.equals(packageName)) {
                    ret = true;
                    break;
                }
            }
        } else {
            //Android 5.0以下版本处理
            List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
            if (!taskInfo.isEmpty()) {
                ComponentName topActivity = taskInfo.get(0).topActivity;
                ret = topActivity.getPackageName().equals(packageName);
            }
        }
        return ret;
    }

}
