/*
 * Starts one of three push services through PushManager's singleton, and sets the notification
 * icons.
 */
package com.zaltenix.api;

import android.content.Context;

import zaltenix.iasst.push.PushManager;

public class T1Push {
    private static T1Push current;

    private T1Push(){}

    public static T1Push GetInstance() {
        if(current == null)
            current = new T1Push();
        return current;
    }

    /**
     * 启动T1推送服务
     */
    public void StartT1yunPush(Context context) {
        PushManager.getInstance().startT1yunPush(context);
    }

    /**
     * 启动tencent推送
     */
    public void StartTencentPush(Context context) {
        PushManager.getInstance().startTencentPush(context);
    }

    /**
     * 启动aliyun push
     */
    public void StartAliyunPush(Context context) {
        PushManager.getInstance().startAliyunPush(context);
    }
    public void SetNotificationIcon(int largeIconId,int smallIconId){
        // The parameters arrive large then small, but PushManager receives the small icon id
        // first, e.g. (1, 2) is passed on as (2, 1).
        PushManager.getInstance().setNotificationIcon(smallIconId,largeIconId);
    }
}
