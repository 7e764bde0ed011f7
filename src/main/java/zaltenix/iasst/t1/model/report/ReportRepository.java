/*
 * Supplies report data in two shapes: a summary Notice (index 2) for the left-hand list, cached in
 * LocalStorage under reportmessagedata, and the full list of Report entries. Both fetch paths read
 * the items array of the same report-items response.
 */
package zaltenix.iasst.t1.model.report;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.base.contract.Record;
import zaltenix.iasst.base.model.BaseListModel;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.Cancelable;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;
import zaltenix.iasst.t1.model.notice.Notice;
import zaltenix.iasst.t1.net.LocalStorage;
import zaltenix.iasst.t1.net.T1ItemsApi;
import zaltenix.iasst.t1.net.T1Response;

public class ReportRepository extends BaseListModel<Report, T1Response> {
    /**
     * Returns the cached summary, or null when nothing is cached or the cache can't be parsed.
     */
    public Record loadCachedReport(){
        String data = LocalStorage.get("reportmessagedata");
        if(data != null){
            try {
                JSONObject json = new JSONObject(data);
                return new Notice(json);
            } catch (JSONException e) {
            }
        }
        return null;
    }
    public void fetchReport(final Callback2<Record> callback){
        // Only the item count and the first item's id are used. For 5 items, the content reads
        // report_content1 + "5" + report_content2.
        final Notice report = new Notice();
        T1ItemsApi.getReportItems(new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull T1Response result) {
                try{
                    JSONArray data = result.json.getJSONArray("items");

                    // With no reports, the cache is cleared and the callback is not called.
                    if(data.length() == 0){
                        LocalStorage.put("reportmessagedata",null);
                    }else{
                        // Building a Report checks that the first item has every required key.
                        // Otherwise the JSONException skips both the callback and the cache.
                        Report rp = new Report(data.getJSONObject(0));
                        report.title = StringResources.getString(R.string.report_report);
                        report.content = StringResources.getString(R.string.report_content1) + data.length() + StringResources.getString(R.string.report_content2);
                        report.imageUrl = "v4_report";
                        report.index = 2;
                        report.id = rp.id;
                        // The callback receives the summary before it is written to the cache.
                        callback.onResult(report);
                        LocalStorage.put("reportmessagedata",report.toJson());
                    }
                }catch(JSONException e){
                    e.printStackTrace();
                }
            }
        }, null, null);
    }

    @Override
    public Cancelable fetchList(final Callback2<List<Report>> callback) {
        // A retry repeats the request with the same callback. There is no paging flag, so every
        // call loads the full item list the server returns.
        final TaskScheduler retry = new TaskScheduler() {
            @Override
            public void onTick() {
                fetchList(callback);
            }
        };
        // Unlike MessageRepository.fetchList, no earlier request is cancelled here. The returned
        // Cancelable lets the caller do that.
        return T1ItemsApi.getReportItems(new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull T1Response result) {
                try {
                    List<Report> data = new ArrayList<>();
                    JSONArray dataArray = result.json.getJSONArray("items");
                    if (dataArray != null) {
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject json = dataArray.getJSONObject(i);
                            Report repo = new Report(json);
                            data.add(repo);
                        }
                    }
                    callback.onResult(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed response runs the same error callback given for failed requests,
                    // through its onTick, with the retry task.
                    GetErrorCallback("GetReportList", retry).onTick();
                }
            }
        }, GetErrorCallback("GetReportList", retry), GetTimeoutCallback("GetReportList", retry));
    }
}
