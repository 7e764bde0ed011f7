/*
 * Creating the instance through GetInstance enables T1Client.Start's update check in non-debug
 * builds.
 */
package com.zaltenix.api;

/**
 * <h1>更新包管理</H1>
 */
public class T1Update {
    public static T1Update current;

    private T1Update() {
    }

    public static T1Update GetInstance() {
        if(current == null)
            current = new T1Update();
        return current;
    }
}
