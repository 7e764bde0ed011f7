/*
 * Loads messages from the server for a one-line summary Notice with an unread count, a paged
 * message list, a paged search, and single-message details. The summary is cached in LocalStorage,
 * and the newest shown id is kept in lastReadId so that saveLastReadId can record it as the read
 * mark. Later fetchNotice calls count unread messages against that mark. fetchList and search each
 * keep their own paging flag, which the server returns with every page. They share pendingRequest,
 * so a new list or search request cancels the one still in flight.
 */
package zaltenix.iasst.t1.model.message;

import android.support.annotation.NonNull;

import com.loopj.android.http.RequestParams;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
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

/**
 * 消息接口
 */
public class MessageRepository extends BaseListModel<Message, T1Response> {
    /**
     * 加载更多标志，由接口返回，下次查询根据标志分页。
     */
    String moreFlag = "0";
    /**
     * Shared by fetchList and search, so starting either one cancels whichever request of the two
     * is still pending.
     */
    Cancelable pendingRequest;

    /**
     * 重置加载更多标识
     */
    public void resetMoreFlag() {
        moreFlag = "0";
    }


    /**
     * 本地缓存的最新消息的id。
     */
    String lastReadId;
    /**
     * 将显示的最新一条消息的id保存到本地，作为已读标记。
     */
    public void saveLastReadId(){
        // Nothing is saved until loadNotice or fetchNotice has set lastReadId.
        if(lastReadId != null)LocalStorage.put("ReadedMessageID", lastReadId);
    }
    /**
     * 将消息概要保存到本地。
     */
    public void saveNotice(Notice message){
        LocalStorage.put("noticemessagedata",message.toJson());
    }
    /**
     * 读取本地缓存的最新消息，没有时返回默认内容。
     * */
    public Notice loadNotice() {
        // These defaults are returned when no cache exists, and also when the cached JSON can't be
        // parsed, since the catch keeps them silently.
        Notice message = new Notice();
        message.title = StringResources.getString(R.string.notice_notice);
        message.content = StringResources.getString(R.string.notice_nonotice);
        message.imageUrl = "v4_msg";
        message.index = 1;
        String data = LocalStorage.get("noticemessagedata");
        if(data != null){
            try{
                JSONObject json = new JSONObject(data);
                message = new Notice(json);
                // The cached id becomes the read mark that saveLastReadId will store.
                lastReadId = message.id;
            }catch(JSONException e){
            }
        }
        return message;
    }

    /**
     * 查询最新信息及未读条数。
     * */
    public void fetchNotice(final Callback2<Record> callback){
        // Always requests the first page of up to 50 messages and ignores moreFlag, so the summary
        // and unread count come from that page only.
        final Notice message = new Notice();
        RequestParams params = new RequestParams();
        params.put("pageSize", "50");
        params.put("origin", "0");
        params.put("moreFlag", "0");
        T1ItemsApi.queryMessages(params, new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull T1Response result) {
                try {
                    JSONArray data = result.jsonArray;
                    if(data.length() == 0){
                        // An empty list clears the cached summary, and the callback is not called.
                        LocalStorage.put("noticemessagedata",null);
                    }else{
                        Message msg = new Message(data.getJSONObject(0));
                        message.content = msg.content;
                        message.title = msg.head;
                        message.imageUrl = "v4_msg";
                        message.index = 1;
                        if(msg.sendDate != null){
                            DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            // sendDate is parsed with seconds, while Notice.toJson keeps only
                            // minutes, so the cached date loses its seconds. A date in another
                            // format throws into the catch below, so nothing is delivered or
                            // cached.
                            message.date = format.parse(msg.sendDate);
                        }
                        message.id = msg.id;
                        lastReadId = msg.id;
                        // Item 0 is treated as the newest message. The unread count is the
                        // position of the stored read id: if that id sits at index 3, three newer
                        // messages count as unread. If the id isn't on the page, or none is
                        // stored, the whole page counts as unread.
                        String id = LocalStorage.get("ReadedMessageID");
                        if(id != null){
                            message.unReadCount = data.length();
                            for(int i = 0, length = data.length(); i < length; i++) {
                                JSONObject buttonJson = data.getJSONObject(i);
                                Message m = new Message(buttonJson);
                                if(m.id.equals(id)){
                                    message.unReadCount = i;
                                    break;
                                }
                            }
                        }else{
                            message.unReadCount = data.length();
                        }
                        // The callback runs before the summary is cached, and any exception it
                        // throws skips the cache write.
                        callback.onResult(message);
                        LocalStorage.put("noticemessagedata",message.toJson());
                    }
                }     catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, null, null);
    }

    @Override
    public Cancelable fetchList(final Callback2<List<Message>> callback) {
        // Cancels any list or search request still pending before starting this one.
        if (pendingRequest != null) pendingRequest.cancel();
        // A retry re-runs fetchList with the same callback. Because moreFlag changes only after a
        // page is parsed, a retry asks for the same page.
        final TaskScheduler retry = new TaskScheduler() {
            @Override
            public void onTick() {
                fetchList(callback);
            }
        };
        // Failed requests go to httpHandler under the GetNewList key with the retry task. onTick
        // reports a timeout through the base class's timeout callback.
        Callback2<T1Response> error = new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull T1Response result) {
                httpHandler.sendRequest("GetNewList", result, retry);
            }

            @Override
            public void onTick() {
                GetTimeoutCallback("GetNewList", null).onTick();
            }
        };
        RequestParams params = new RequestParams();
        params.put("moreFlag", moreFlag);
        params.put("origin", "0");
        params.put("pageSize", T1ItemsApi.pageSize);
        pendingRequest = T1ItemsApi.queryMessages(params, new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull T1Response result) {
                try {
                    List<Message> data = new ArrayList<>();
                    JSONArray dataArray = result.jsonArray;
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject json = dataArray.getJSONObject(i);
                        Message message = new Message(json);
                        data.add(message);
                    }
                    if (callback != null) callback.onResult(data);
                    // moreFlag is updated only after the page reaches the callback, so the next
                    // call asks for the following page. resetMoreFlag starts over from the first
                    // page.
                    moreFlag = result.json.getString("moreFlag");
                } catch (JSONException e) {
                    // A response whose items can't be parsed is passed to httpHandler with the
                    // retry task, so it is handled like a failed request.
                    if(httpHandler != null) httpHandler.sendRequest("GetNewList", result, retry);
                }
            }
        }, error, GetTimeoutCallback("GetNewList", null));
        return pendingRequest;
    }

    /**
     * 获取消息详情
     * @param id 消息的唯一标识
     * @param callback 回调
     */
    public void getById(final String id, final Callback2<Message> callback) {
        // A retry requests the same id again with the same callback.
        final TaskScheduler retry = new TaskScheduler() {
            @Override
            public void onTick() {
                getById(id, callback);
            }
        };
        RequestParams params = new RequestParams();
        params.put("id", id);
        T1ItemsApi.getMessage(params, new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull T1Response result) {
                try {
                    // Details are read from the response's top-level raw JSON rather than from a
                    // list, so id, head, sendDate and content must sit at that level.
                    Message message = new Message(result.rawJson);
                    callback.onResult(message);
                } catch (JSONException e) {
                    httpHandler.sendRequest("GetByID", result, retry);
                }
            }
        }, GetErrorCallback("GetByID", retry), GetErrorCallback("GetByID", retry));
    }

    /**
     * Paging flag for search, kept apart from moreFlag so searching doesn't move list paging.
     * search never resets it, so a new search text needs resetSearchMoreFlag to start at the first
     * page.
     */
    String searchMoreFlag = "0";

    /**
     * 重置查询标志
     */
    public void resetSearchMoreFlag() {
        searchMoreFlag = "0";
    }

    /**
     * Same flow as fetchList with searchText added to the query. Each failure builds a new retry
     * task that repeats the same text and callback.
     */
    public void search(final String searchText, final Callback2<List<Message>> callback) {
        if (pendingRequest != null) pendingRequest.cancel();
        Callback2<T1Response> error = new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull T1Response result) {
                httpHandler.sendRequest("Search", result, new TaskScheduler() {
                    @Override
                    public void onTick() {
                        search(searchText, callback);
                    }
                });
            }

            @Override
            public void onTick() {
                GetTimeoutCallback("GetNewList", null).onTick();
            }
        };
        RequestParams params = new RequestParams();
        params.put("searchText", searchText);
        params.put("moreFlag", searchMoreFlag);
        params.put("origin", "0");
        params.put("pageSize", T1ItemsApi.pageSize);
        pendingRequest = T1ItemsApi.queryMessages(params, new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull T1Response result) {
                try {
                    List<Message> data = new ArrayList<>();
                    JSONArray dataArray = result.jsonArray;
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject json = dataArray.getJSONObject(i);
                        Message message = new Message(json);
                        data.add(message);
                    }
                    if (callback != null) callback.onResult(data);
                    // searchMoreFlag advances after each delivered page, as moreFlag does in
                    // fetchList.
                    searchMoreFlag = result.json.getString("moreFlag");
                } catch (JSONException e) {
                    if(httpHandler != null) httpHandler.sendRequest("Search", result, new TaskScheduler() {
                        @Override
                        public void onTick() {
                            search(searchText, callback);
                        }
                    });
                }
            }
        }, error, GetTimeoutCallback("GetNewList", null));
    }

}
