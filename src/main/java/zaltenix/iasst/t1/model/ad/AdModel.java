/*
 * Caches advertising data in LocalStorage. The constructor reads the stored delay and timestamp
 * into fields. loadAd sends that timestamp with the ad type and stores the timestamp and image
 * data that come back. fetchPhoneDelay stores the server's phoneDelay under the key the
 * constructor reads.
 */
package zaltenix.iasst.t1.model.ad;

import android.support.annotation.NonNull;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;

import zaltenix.iasst.base.model.BaseModel;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.t1.net.ApiClient;
import zaltenix.iasst.t1.net.LocalStorage;
import zaltenix.iasst.t1.net.T1Response;

public class AdModel extends BaseModel {

    public int phoneDelay=0;
    String adTimestamp = "";

    public AdModel() {
        // Both fields keep their defaults when nothing is stored, and keep the values read here
        // even after later fetches update storage.
        String time = LocalStorage.get("adtime");
        if (time !=null)
            phoneDelay = Integer.valueOf(time);

        String timestamp = LocalStorage.get("adtimestamp");
        if (timestamp != null)
            adTimestamp = timestamp;
    }

    /**
     * 获取展示的广告
     */
    public String getAdImage(){
        return LocalStorage.get("adimage");
    }

    public void loadBigAd(){
        loadAd("big");
    }

    public void loadAd(String type){
        RequestParams p = new RequestParams();
        p.put("type",type);
        p.put("timestamp",adTimestamp);
        ApiClient.fetchAdvert(p, new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull T1Response result) {
                try {
                    // A response missing either key throws. If timestamp is missing nothing is
                    // stored; if only data is missing, the new timestamp is kept with the old
                    // image.
                    LocalStorage.put("adtimestamp",result.rawJson.getString("timestamp"));
                    LocalStorage.put("adimage",result.rawJson.getString("data"));
                } catch (JSONException e) {}
            }
        },null,null);
    }

    public void fetchPhoneDelay(){
        ApiClient.fetchDelayTime(new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull T1Response result) {
                try {
                    LocalStorage.put("adtime",String.valueOf(result.rawJson.getInt("phoneDelay")));
                } catch (JSONException e) {}
            }
        },null,null);
    }
}
