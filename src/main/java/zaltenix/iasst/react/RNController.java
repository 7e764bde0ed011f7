/*
 * Drives one React Native page. launch starts an RNView activity and gets the instance back
 * through RNView's static callback registry, loadData fetches the JS bundle and then the language
 * bundle, and setData builds the initial props and starts the React app inside that view. setData
 * needs both earlier steps: rnView is set only once launch's callback has fired, and
 * languageBundle stays an empty string until loadData succeeds.
 */
package zaltenix.iasst.react;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import java.util.UUID;

import org.json.JSONException;

import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.LocalDataStore;
import zaltenix.iasst.common.SafeJsonObject;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.t1.net.ApiClient;

public class RNController {
    /**
     * Sent to JS as "pageID" so the bundle knows which page to show.
     */
    private String pageId = "";
    /**
     * Filled by the loadData success path; empty until then.
     */
    private String languageBundle = "";
    /**
     * Set only from the launch callback, when RNView.onCreate hands over the new activity.
     */
    private RNView rnView;

    public RNController(String pageId) {
        this.pageId = pageId;
    }

    public void launch(final TaskScheduler callback) {
        Intent intent = new Intent(AppContext.context, RNView.class);
        // A fresh UUID keys the static registry, so two launches in a row never collide on the
        // same entry.
        final String callbackId = UUID.randomUUID().toString();
        intent.putExtra("callbackid", callbackId);
        // Registered before startActivity, so the entry exists by the time RNView.onCreate looks
        // it up.
        RNView.registerCallback(callbackId, new Callback2<RNView>() {
            @Override
            public void onResult(@NonNull RNView view) {
                rnView = view;
                if (callback != null) callback.onTick();
            }
        });
        AppContext.activity.startActivity(intent);
    }

    public void loadData(final TaskScheduler callback, final TaskScheduler errorCallback) {
        // getBundle takes a success, an error and a third callback; the third one is null here,
        // while RNView.onResume uses it to learn that a newer bundle was found.
        ReactBundleLoader.getBundle(new TaskScheduler() {
            public void onTick() {
                Log.i("js", "RNController GetData React.GetBundle scb");
                // The language bundle is fetched only after the JS bundle succeeded; no error path
                // is wired for this second fetch.
                ReactBundleLoader.getLanguageBundle(new Callback2<String>() {
                    @Override
                    public void onResult(@NonNull String p1) {
                        Log.i("js", "RNController GetData React.GetLanguageBundle cb");
                        languageBundle = p1;

                        if (callback != null) {
                            callback.onTick();
                        }
                    }
                });
            }
        },
                new TaskScheduler() {
                    public void onTick() {
                        Log.i("js", "RNController GetData React.GetBundle ecb");
                        if (errorCallback != null) {
                            errorCallback.onTick();
                        }
                    }
                },
                null);
    }

    /**
     * Builds the props JSON and passes it to the view as the "initData" string in a Bundle.
     */
    public void setData() {
        SafeJsonObject initData = new SafeJsonObject();
        try {
            initData.put("pageID", pageId);
            initData.put("languageBundle", languageBundle);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String strInitData = buildInitData(initData).toString();
        Log.i("js", "RNController SetData initData: " + strInitData);
        Bundle bundle = new Bundle();
        bundle.putString("initData", strInitData);
        // startApp posts the start to the UI thread, so this can be called from a loader callback.
        rnView.startApp(bundle);
    }

    /**
     * Adds serverUrl, the debug and test-user flags under systemInfo, and the stored "logindata"
     * string parsed as JSON. If a step throws JSONException, the keys put before it remain and
     * initData is still returned.
     */
    private SafeJsonObject buildInitData(SafeJsonObject initData) {
        try {
            SafeJsonObject systemInfo = new SafeJsonObject();
            systemInfo.put("isDebug", AppContext.debugEnabled);
            systemInfo.put("isTestUser", AppContext.isTestUser);

            initData.put("serverUrl", ApiClient.baseUrl);
            initData.put("systemInfo", systemInfo);

            initData.put("loginData", new SafeJsonObject(LocalDataStore.get("logindata")));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return initData;
    }
}
