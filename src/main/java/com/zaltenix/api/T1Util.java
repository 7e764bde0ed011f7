/*
 * Small helpers for hosts: toasts on the UI thread, JSON parsing and printing, and image loading
 * through ImageUtil with or without its cache.
 */
package com.zaltenix.api;

import android.widget.ImageView;

import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.base.base.ToastUtil;
import zaltenix.iasst.base.util.ImageUtil;

public class T1Util {
    /**
     * 显示ToastMessage
     */
    public static void ShowMessage(final String message) {
        // With no current activity the message is dropped. Otherwise the toast is posted to that
        // activity's UI thread, so any thread may call this.
        if(AppContext.activity != null)
            AppContext.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast(message);
                }
            });
    }

    /**
     * 将json字符串转为json对象
     */
    public static JSONObject ToJson(String jsonString) throws JSONException {
        // Malformed text throws JSONException to the caller.
        return new JSONObject(jsonString);
    }

    /**
     * 将json对象转为json字符串
     */
    public static String ToString(JSONObject jsonObject) {
        return jsonObject.toString();
    }

    /**
     * 根据图片的url路径显示到相应的控件上,不进行图片压缩
     */
    public static void LoadImage(String url,ImageView target) {
        ImageUtil.displayImage(target,url);
    }

    /**
     * 根据图片的url路径显示到相应的控件上,进行图片压缩
     */
    public static void LoadImageWithCache(String url,ImageView target) {
        ImageUtil.displayCachedImage(target,url);
    }

}
