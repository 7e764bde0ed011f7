/*
 * Holds one approval message parsed from server JSON, together with its approval history and an
 * item type id read from the action URL of its first button. approve and reject send the message
 * id and a text to the server and set processing while the call is open. On a good reply they
 * parse the reply back into this same object. On an error reply or an unreadable one they leave a
 * retryAction that repeats the same call with the same arguments, while timeouts clear it.
 */
package zaltenix.iasst.t1.model.approval;

import android.support.annotation.NonNull;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.base.model.BaseModel;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.t1.net.ApiClient;
import zaltenix.iasst.t1.net.T1ItemsApi;
import zaltenix.iasst.t1.net.T1Response;

public class ApproveMessage extends BaseModel {
    public String sender;
    public String sendDate;
    public String title;
    public String content;
    public String imageUrl;
    public boolean done;
    public String id;
    /**
     * After an error reply or an unreadable reply, this holds a repeat of the last approve or
     * reject; it is null after success or a timeout.
     */
    public TaskScheduler retryAction;
    /**
     * True from the moment approve or reject sends until any of its callbacks runs.
     */
    public boolean processing = false;
    public List<ApproveRecord> approveRecords = new ArrayList<>();
    public String itemTypeId;

    public ApproveMessage(JSONObject json) throws JSONException {
        parse(json);
    }

    /**
     * Every key read here must be present, otherwise JSONException is thrown and the fields
     * already assigned keep their new values.
     */
    void parse(JSONObject json) throws JSONException {
        sender = json.getString("Sender");
        sendDate = json.getString("SendDate");
        title = json.getString("Title");
        content = json.getString("Content");
        done = json.getBoolean("Done");
        id = json.getString("Id");
        imageUrl = ApiClient.baseUrl + json.getString("Image");
        // Cleared first because parse also runs on approve and reject replies, and without this
        // the old records would stay in front of the new ones.
        approveRecords.clear();
        JSONArray _approveRecords = json.getJSONArray("ApproveInfo");
        for (int i = 0; i < _approveRecords.length(); i++) {
            JSONObject approveRecord_json = _approveRecords.getJSONObject(i);
            ApproveRecord approveRecord = new ApproveRecord(approveRecord_json);
            approveRecords.add(approveRecord);
        }
        // itemTypeId is the first query parameter of the first button's action URL
        JSONArray buttons = json.getJSONArray("Buttons");
        String actionUrl = buttons.getJSONObject(0).getString("actionUrl");
        String[] actionParts= actionUrl.split("[?]");
        // For example "/do?itemTypeId=7&msgId=2" gives "7". An empty Buttons array throws
        // JSONException, while a URL without '?' throws ArrayIndexOutOfBoundsException, which the
        // JSONException handlers do not catch.
        itemTypeId = actionParts[1].split("&")[0].replace("itemTypeId=","");
    }

    public void approve(final String text, final TaskScheduler onSuccess, final Callback2<T1Response> onFail) {
        RequestParams params = new RequestParams();
        params.put("msgID", id);
        params.put("txt", text);
        // Every callback path below sets this back to false.
        processing = true;
        T1ItemsApi.approve(params, new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull T1Response response) {
                processing = false;
                try {
                    // The reply is read as a full message and overwrites the fields of this
                    // object.
                    parse(response.rawJson);
                } catch (JSONException e) {
                    retryAction = new TaskScheduler() {
                        @Override
                        public void onTick() {
                            approve(text, onSuccess, onFail);
                        }
                    };
                    if (onFail != null) {
                        // A parse failure is reported through onTick, not onResult, so onFail
                        // receives no response here.
                        onFail.onTick();
                    }
                    return;
                }
                retryAction = null;
                // Set here as well as by parse, so an approved message reads done even when the
                // Done value in the reply is false.
                done = true;
                if (onSuccess != null) {
                    onSuccess.onTick();
                }
            }
        }, new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull T1Response response) {
                processing = false;
                // An error reply leaves a retry behind and passes the response on to onFail.
                retryAction = new TaskScheduler() {
                    @Override
                    public void onTick() {
                        approve(text, onSuccess, onFail);
                    }
                };
                if (onFail != null) {
                    onFail.onResult(response);
                }
            }

            @Override
            public void onTick() {
                // This onTick and the TaskScheduler passed last both clear state and run the
                // Approve timeout callback, and neither keeps a retry.
                processing = false;
                retryAction = null;
                GetTimeoutCallback("Approve", null).onTick();
            }
        }, new TaskScheduler() {
            @Override
            public void onTick() {
                processing = false;
                retryAction = null;
                GetTimeoutCallback("Approve", null).onTick();
            }
        });
    }

    /**
     * Follows the same flow as approve but with the Reject timeout key; done is not forced here,
     * so it reflects only the Done value of the parsed reply.
     */
    public void reject(final String text, final TaskScheduler onSuccess, final Callback2<T1Response> onFail) {
        RequestParams params = new RequestParams();
        params.put("msgID", id);
        params.put("txt", text);
        processing = true;
        T1ItemsApi.reject(params, new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull T1Response response) {
                processing = false;
                try {
                    parse(response.rawJson);
                } catch (JSONException e) {
                    retryAction = new TaskScheduler() {
                        @Override
                        public void onTick() {
                            reject(text, onSuccess, onFail);
                        }
                    };
                    if (onFail != null) {
                        onFail.onTick();
                    }
                    return;
                }
                retryAction = null;
                if (onSuccess != null) {
                    onSuccess.onTick();
                }
            }
        }, new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull T1Response response) {
                processing = false;
                retryAction = new TaskScheduler() {
                    @Override
                    public void onTick() {
                        reject(text, onSuccess, onFail);
                    }
                };
                if (onFail != null) {
                    onFail.onResult(response);
                }
            }

            @Override
            public void onTick() {
                processing = false;
                retryAction = null;
                GetTimeoutCallback("Reject", null).onTick();
            }
        }, new TaskScheduler() {
            @Override
            public void onTick() {
                processing = false;
                retryAction = null;
                GetTimeoutCallback("Reject", null).onTick();
            }
        });
    }
}
