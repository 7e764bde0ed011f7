/*
 * Bridges offline item saving between the library and the host. Save posts the item JSON through
 * ApiClient.create and runs one of two caller tasks depending on which callback fires. The two
 * notify methods forward post data to the observer registered by AddObserver, each on a new
 * thread, so the observer runs off the caller's thread. ResetData reloads the create presenter if
 * one has been assigned.
 */
package com.zaltenix.api;

import android.support.annotation.NonNull;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import com.zaltenix.api.bridge.CreateItemPresenter;

import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.t1.net.ApiClient;
import zaltenix.iasst.t1.net.T1Response;

public class T1Offline {
    private IT1Offline observer;
    public boolean isOffline = false;
    public CreateItemPresenter createCtler;
    public static T1Offline current;

    private T1Offline() {
    }

    public static T1Offline GetInstance() {
        if(current == null)
            current = new T1Offline();
        return current;
    }

    public void AddObserver(IT1Offline obsereve){
        this.observer = obsereve;
    }

    public void Save(JSONObject jsonData, final Runnable runnable1, final Runnable runnable2){
        RequestParams params = new RequestParams();
        // The whole object is sent as dataString, and itemType is also sent on its own.
        params.put("dataString", jsonData.toString());
        try {
            // A missing itemType prints the exception, and the request is still sent without that
            // field.
            params.put("itemType", jsonData.getString("itemType"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The first two callbacks, including the second one's onTick, all run runnable1; only the
        // third runs runnable2. Either runnable may be null.
        ApiClient.create(params, new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull T1Response result) {
                if(runnable1 != null){
                    runnable1.run();
                }
            }
        }, new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull T1Response result) {
                if(runnable1 != null){
                    runnable1.run();
                }
            }

            @Override
            public void onTick() {
                if(runnable1 != null){
                    runnable1.run();
                }
            }
        }, new TaskScheduler() {
            @Override
            public void onTick() {
                if(runnable2 != null){
                    runnable2.run();
                }
            }
        });
    }

    public void ResetData(){
        // createCtler is a public field not assigned in this class; while it is null this does
        // nothing.
        if(createCtler != null)
            createCtler.reload();
    }

    public void offlineSaveWithData(final JSONObject postDataObj) {
        // A new thread is started per call; with no observer the thread ends at once.
        new  Thread(new Runnable(){
            public void run(){
                if(observer !=null)
                    observer.offlineSaveWithData(postDataObj);
            }
        }).start();

    }
    public void failSaveWithData(final JSONObject postDataObj) {
        new  Thread(new Runnable(){
            public void run(){
                if(observer !=null)
                    observer.failSaveWithData(postDataObj);
            }
        }).start();
    }
}
