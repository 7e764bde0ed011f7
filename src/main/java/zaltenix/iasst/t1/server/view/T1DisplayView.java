/*
 * Opens a bill screen from a JSON string passed in the launching intent's "json" extra, run on
 * each refresh. The JSON gives a user id, a server address and a token, which are copied into
 * static fields on LocalStorage and ApiClient. It also gives a data.url whose msgId and itemTypeId
 * query values go to ModuleLauncher.initAndDisplay, with this view as owner. If parsing fails, an
 * "OpenBill" request is sent, and its callback runs the same parse again.
 */
package zaltenix.iasst.t1.server.view;

import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.t1.net.ApiClient;
import zaltenix.iasst.t1.net.LocalStorage;
import zaltenix.iasst.t1.billing.ModuleLauncher;

public class T1DisplayView extends zaltenix.iasst.t1.view.T1Module.T1DisplayView {
    @Override
    public void init() {
        super.init();
        AppContext.init(this,this);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Sets the right-hand header to an empty label with a null handler.
        setRightText("", (TaskScheduler) null);
        Intent intent = getIntent();
        String data = intent.getStringExtra("json");
        // With no "json" extra, the refresh loads nothing.
        if(data!=null){
            openBill(data,this);
        }
    }
    void openBill(final String json, final T1DisplayView owner){
        try {
            owner.showLoading();
            JSONObject request = new JSONObject(json);
            // These fields are static and shared, so each open overwrites whatever an earlier open
            // set.
            LocalStorage.prefix =request.getString("uid");
            ApiClient.baseUrl =request.getString("t1url");
            ApiClient.token =request.getString("t1token");

            String url=request.getJSONObject("data").getString("url");
            String msg_id = "";
            String item_type_id = "";
            // read msgId and itemTypeId from the url's query string
            String[] query = url.split("\\?");
            // Example: "a?msgId=7&itemTypeId=3" gives msg_id "7" and item_type_id "3". A URL with
            // no '?' leaves both empty, so empty ids reach ModuleLauncher.
            String[] params = query.length > 1 ? query[1].split("&") : new String[0];
            for (String param:params){
               if(param.contains("msgId=")){
                    msg_id =param.replace("msgId=","");
               }
               if(param.contains("itemTypeId=")){
                   item_type_id =param.replace("itemTypeId=","");
               }
            }

            ModuleLauncher.initAndDisplay(item_type_id, msg_id,owner);
        } catch (JSONException e) {
            e.printStackTrace();
            owner.sendRequest("OpenBill",null, new TaskScheduler() {
                @Override
                public void onTick() {
                    openBill(json,owner);
                }
            });
        }
    }

}
