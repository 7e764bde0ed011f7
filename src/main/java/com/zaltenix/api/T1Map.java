/*
 * Initializes the Baidu map SDK on each Init call and records it in isInit, which
 * T1Component.ShowSignView checks.
 */
package com.zaltenix.api;

import android.content.Context;

import com.baidu.mapapi.SDKInitializer;

/**
 *
 * <h1>百度Map初始化</H1>
 */
public class T1Map {
    public static T1Map current;
    public static Boolean isInit = false;

    private T1Map(){}

    public static T1Map GetInstance() {
        if(current == null)
            current = new T1Map();
        return current;
    }

    public void Init(Context context){
        SDKInitializer.initialize(context);
        // Set only after initialize returns, so an exception leaves it false.
        isInit = true;
    }
}
