/*
 * Sets up the library when the host starts. Init starts the log service and crash capture
 * depending on AppContext's debug and log flags, then initializes AppContext and the React bundle
 * loader. InitNetwork stores the server URL and token in static fields of ApiClient, so it has to
 * run before any request that reads them.
 */
package com.zaltenix.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.react.ReactBundleLoader;
import zaltenix.iasst.receiver.CrashHandler;
import zaltenix.iasst.receiver.LogService;
import zaltenix.iasst.t1.net.ApiClient;

public class T1API {
    /**
     * 初始化T1Service 对外代理
     */
    public static  void Init(Activity context, Application application){
        Context appContext =  application.getApplicationContext();
        //启动日志服务
        if(!AppContext.debugEnabled && AppContext.logEnabled){
            Intent intent = new Intent(appContext, LogService.class);
            appContext.startService(intent);
        }

        if(!AppContext.debugEnabled){
        /* 初始化 crash日志捕获 */
            CrashHandler crashHandler = CrashHandler.getInstance();
            // 注册crashHandler
            crashHandler.install();
        }


        //T1初始化开始
        AppContext.init(context, appContext);
        //初始化reactnative
        ReactBundleLoader.init(application);

    }

    /**
     * 初始化Network
     */
    public static void InitNetwork(String baseUrl,String token){
        ApiClient.baseUrl = baseUrl;
        ApiClient.token = token;
    }
}
