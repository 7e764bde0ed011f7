/*
 * Opens a notice's detail screen from the intent's "json" extra during onCreate. The JSON's user
 * id, server address and token are copied into shared static fields. The msgId query value of its
 * data.url goes to a new NoticeListPresenter's openDetail, together with this view. A JSON error
 * sends an "OpenBill" request whose callback retries openNotice with the same string.
 */
package zaltenix.iasst.t1.server.view;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.t1.net.ApiClient;
import zaltenix.iasst.t1.net.LocalStorage;
import zaltenix.iasst.t1.presenter.notice.NoticeListPresenter;

public class T1NoticeDetailView extends zaltenix.iasst.t1.view.Notice.T1NoticeDetailView {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // AppContext is set before the parent's onCreate runs, not after it.
        AppContext.init(this,this);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String data = intent.getStringExtra("json");
        if(data!=null){
            openNotice(data);
        }
    }
    void openNotice(final String json){
        try {
            showLoading();
            JSONObject request = new JSONObject(json);
            LocalStorage.prefix =request.getString("uid");
            ApiClient.baseUrl =request.getString("t1url");
            ApiClient.token =request.getString("t1token");
            String url=request.getJSONObject("data").getString("url");
            String msg_id = "";
            // read msgId from the url's query string
            String[] urlParts = url.split("\\?");
            // Example: "x?msgId=42" yields msg_id "42". With no '?' the id stays empty and
            // openDetail receives an empty id.
            String[] params = urlParts.length > 1 ? urlParts[1].split("&") : new String[0];
            for (String param:params){
                if(param.contains("msgId=")){
                    msg_id =param.replace("msgId=","");
                }
            }
            NoticeListPresenter listPresenter=new NoticeListPresenter(this);
            listPresenter.openDetail(msg_id,this);
        } catch (JSONException e) {
            e.printStackTrace();
            sendRequest("OpenBill",null, new TaskScheduler() {
                @Override
                public void onTick() {
                    openNotice(json);
                }
            });
        }
    }
}
