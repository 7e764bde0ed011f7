/*
 * Pages approval messages for a list screen and runs searches over them. fetchList first walks the
 * pending (workflow) messages and, once they run out, continues into the settled ones, using
 * moreFlag and disposedMoreFlag as the two server cursors. The three search methods page through
 * all, pending or settled messages with a separate cursor, searchMoreFlag. loadLatestMessage,
 * cacheMessage and getCachedMessage keep one summary Notice in LocalStorage under
 * "approvemessagedata". Each list fetch or search first cancels whatever currentRequest holds, and
 * error responses or unreadable replies go to httpHandler with a task that repeats the same call.
 */
package zaltenix.iasst.t1.model.approval;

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

public class ApproveListModel extends BaseListModel<ApproveMessage, T1Response> {
    /**
     * Cursor for the pending list: "" asks for the first page, a server value asks for the next
     * page, and null means the pending list is used up so fetchList reads settled messages
     * instead.
     */
    String moreFlag = "";
    /**
     * Cursor for the settled list: null keeps fetchList from requesting settled messages, and ""
     * starts them from the first page.
     */
    String disposedMoreFlag;
    /**
     * The last request started by fetchList or a search; each of those cancels it before starting
     * its own, so list paging and searches share this one slot.
     */
    Cancelable currentRequest;
    /**
     * Shared by searchAll, searchUndisposed and searchDisposed; each successful search replaces it
     * with the server's moreFlag.
     */
    String searchMoreFlag = "";
    /**
     * The last short page of pending messages, held so it can be delivered in front of the first
     * settled page.
     */
    List<ApproveMessage> pendingItems = new ArrayList<>();
    /**
     * Sent as itemType with fetchList and every search; empty by default.
     */
    String itemType = "";

    public void setItemType(String itemType){
        this.itemType = itemType;
    }

    /**
     * Returns fetchList to the first pending page and stops settled paging; searchMoreFlag and
     * pendingItems are left as they are.
     */
    public void reset() {
        moreFlag = "";
        disposedMoreFlag = null;
    }

    /**
     * Uses the same key that getCachedMessage reads and loadLatestMessage writes.
     */
    public void cacheMessage(Notice notice) {
        LocalStorage.put("approvemessagedata", notice.toJson());
    }

    /**
     * Returns the cached notice when one is stored and parses; with no cache or malformed JSON it
     * returns the default built here.
     */
    public Notice getCachedMessage() {
        Notice defaultNotice = new Notice();
        defaultNotice.title = StringResources.getString(R.string.approve_approve);
        defaultNotice.content = StringResources.getString(R.string.approve_noapprove);
        defaultNotice.imageUrl = "v4_task";
        defaultNotice.index = 0;
        String cache = LocalStorage.get("approvemessagedata");
        if (cache != null) {
            try {
                JSONObject json = new JSONObject(cache);
                Notice notice = new Notice(json);
                return notice;
            } catch (JSONException e) {
                // ignore json format error
            }
        }
        return defaultNotice;
    }

    /**
     * Builds one Notice from the newest message, passes it to callback, then caches it. A pending
     * message is preferred, and the settled list is asked only when the pending query reports
     * total 0 and no items; if that is empty too, the cache is cleared and callback is never
     * called. Any exception on the way is dropped, which also leaves callback uncalled.
     */
    public void loadLatestMessage(final Callback2<Record> callback) {
        final Notice notice = new Notice();
        // Shared by both branches below; each caller puts the unread count into itemJson under
        // "total" before calling it.
        final Callback2<JSONObject> onSuccess = new Callback2<JSONObject>() {
            @Override
            public void onResult(@NonNull JSONObject itemJson) {
                try {
                    ApproveMessage model = new ApproveMessage(itemJson);

                    notice.content = model.content;
                    notice.title = model.title;
                    notice.imageUrl = "v4_task";
                    notice.unReadCount = itemJson.getInt("total");
                    notice.index = 0;
                    if (model.sendDate != null) {
                        // sendDate has to match this pattern, otherwise parse throws, the catch
                        // below drops it and neither the callback nor the cache write runs.
                        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                        notice.date = dateFormat.parse(model.sendDate);
                    }
                    notice.id = model.id;
                    // The callback runs before caching, so an exception thrown from it also skips
                    // the cache write.
                    callback.onResult(notice);
                    LocalStorage.put("approvemessagedata", notice.toJson());
                } catch (Exception e) {
                }
            }
        };
        final RequestParams params = new RequestParams();
        // Only the newest message is needed, so this asks for one item from the first page.
        params.put("pageSize", "1");
        params.put("moreFlag", "");
        T1ItemsApi.getWorkflowMessage(params, new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull T1Response response) {
                try {
                    JSONArray jsonArray = response.jsonArray;
                    int unReadCount = response.json.getInt("total");
                    if (unReadCount == 0 && jsonArray.length() == 0) {
                        // nothing pending: fall back to the latest settled message
                        LocalStorage.put("approvemessagedata", null);
                        // Reuses the same params, so the settled query also asks for one item from
                        // the first page.
                        T1ItemsApi.getSettledMessages(params, new Callback2<T1Response>() {
                            @Override
                            public void onResult(@NonNull T1Response response) {
                                try {
                                    JSONArray jsonArray = response.jsonArray;
                                    int unReadCount = response.json.getInt("total");
                                    if (unReadCount == 0 && jsonArray.length() == 0) {
                                        LocalStorage.put("approvemessagedata", null);
                                    } else {
                                        JSONObject itemJson = jsonArray.getJSONObject(0);
                                        // A settled message counts as nothing unread.
                                        itemJson.put("total", 0);
                                        onSuccess.onResult(itemJson);
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }, null, null);
                        return;
                    }
                    JSONObject itemJson = jsonArray.getJSONObject(0);
                    // Pending branch: a reported total of 3 is stored as 4.
                    itemJson.put("total", unReadCount + 1);
                    onSuccess.onResult(itemJson);
                } catch (Exception e) {
                }
            }
        }, null, null);
    }

    /**
     * Loads the next page. While moreFlag is non-null it asks for pending messages, and a page
     * with total 0 and fewer than pageSize items ends that phase and recurses at once to fetch the
     * first settled page, which callback receives with the held pending items in front. After
     * that, each call fetches the next settled page. The returned Cancelable is the request this
     * call started.
     */
    @Override
    public Cancelable fetchList(final Callback2<List<ApproveMessage>> callback) {
        // Cancels whatever request is held, whether a list fetch or a search started it.
        if (null != currentRequest) {
            currentRequest.cancel();
        }

        // onResult hands a failed response to httpHandler with a task that re-runs fetchList with
        // the same callback, and onTick runs the GetNewList timeout callback. When httpHandler is
        // null, an error does nothing.
        Callback2<T1Response> onError = new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull final T1Response response) {
                if (httpHandler != null) {
                    httpHandler.sendRequest("GetNewList", response, new TaskScheduler() {
                        @Override
                        public void onTick() {
                            fetchList(callback);
                        }
                    });
                }
            }

            @Override
            public void onTick() {
                GetTimeoutCallback("GetNewList", null).onTick();
            }
        };

        RequestParams params = new RequestParams();
        // This one params object gets more entries from whichever branch below runs.
        params.put("itemType", itemType);

        // As the class sets the flags, exactly one of moreFlag and disposedMoreFlag is non-null,
        // so only one of these two branches runs per call.
        if (moreFlag != null) {
            params.put("pageSize", T1ItemsApi.pageSize);
            params.put("moreFlag", moreFlag);
            currentRequest = T1ItemsApi.getWorkflowMessage(params, new Callback2<T1Response>() {
                @Override
                public void onResult(@NonNull T1Response response) {
                    try {
                        List<ApproveMessage> items = new ArrayList<>();
                        JSONArray items_json = response.jsonArray;
                        for (int i = 0; i < items_json.length(); i++) {
                            JSONObject json = items_json.getJSONObject(i);
                            ApproveMessage item = new ApproveMessage(json);
                            items.add(item);
                        }
                        int total = response.json.getInt("total");
                        // With pageSize "20", a page with total 0 and 7 items switches to settled
                        // paging, while total 0 and 20 items stays in pending mode, stores
                        // moreFlag and delivers the page.
                        if (total == 0 && items_json.length() < Integer.parseInt(T1ItemsApi.pageSize)) {
                            // pending list exhausted: continue with the settled messages
                            moreFlag = null;
                            disposedMoreFlag = "";
                            // These items are not delivered now; the settled branch of the
                            // recursive call puts its page after them.
                            pendingItems = items;
                            // With moreFlag null and disposedMoreFlag "", the recursive call runs
                            // only the settled branch.
                            fetchList(callback);
                        } else {
                            if (callback != null) {
                                callback.onResult(items);
                            }
                            // The next cursor is stored only after the caller has received the
                            // page.
                            moreFlag = response.json.getString("moreFlag");
                        }
                    } catch (JSONException e) {
                        // An unreadable reply is handled like an error response: httpHandler gets
                        // it along with a retry of fetchList.
                        if (httpHandler != null) {
                            httpHandler.sendRequest("GetNewList", response, new TaskScheduler() {
                                @Override
                                public void onTick() {
                                    fetchList(callback);
                                }
                            });
                        }
                    }
                }
            }, onError, GetTimeoutCallback("GetNewList", null));
        }

        if (disposedMoreFlag != null) {
            // pageSize is put only by the pending branch, so this request carries itemType and
            // moreFlag.
            params.put("moreFlag", disposedMoreFlag);
            currentRequest = T1ItemsApi.getSettledMessages(params, new Callback2<T1Response>() {
                @Override
                public void onResult(@NonNull T1Response response) {
                    try {
                        JSONArray items_json = response.jsonArray;
                        disposedMoreFlag = response.json.getString("moreFlag");

                        for (int i = 0; i < items_json.length(); i++) {
                            JSONObject json = items_json.getJSONObject(i);
                            ApproveMessage item = new ApproveMessage(json);
                            // These are appended after any pending items held from the switch, so
                            // the first settled delivery starts with those; on later pages the
                            // list holds only settled items.
                            pendingItems.add(item);
                        }
                        if (callback != null) {
                            callback.onResult(pendingItems);
                        }
                        // Emptied after delivery so that later settled pages carry no pending
                        // items.
                        pendingItems.clear();
                    } catch (JSONException e) {
                        if (httpHandler != null) {
                            httpHandler.sendRequest("GetNewList", response, new TaskScheduler() {
                                @Override
                                public void onTick() {
                                    fetchList(callback);
                                }
                            });
                        }
                    }
                }
            }, onError, GetTimeoutCallback("GetNewList", null));
        }

        return currentRequest;
    }

    // used in search all
    public void searchAll(final String filter, final Callback2<List<ApproveMessage>> callback) {
        // Asks for the next page of all messages matching filter, continuing from searchMoreFlag.
        // That cursor is kept across calls and shared with the other two searches, so a search
        // starts from its first page only after clearSearchMoreFlag. Unlike the other two
        // searches, this one sends no pageSize.
        if (currentRequest != null) {
            currentRequest.cancel();
        }
        Callback2<T1Response> onError = new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull final T1Response response) {
                // The retry repeats the search with the same filter and callback, using whatever
                // searchMoreFlag holds at that time.
                httpHandler.sendRequest("SearchAll", response, new TaskScheduler() {
                    @Override
                    public void onTick() {
                        searchAll(filter, callback);
                    }
                });
            }

            @Override
            public void onTick() {
                // Timeouts here use the GetNewList key, the same as the list fetch.
                GetTimeoutCallback("GetNewList", null).onTick();
            }
        };

        RequestParams params = new RequestParams();
        params.put("filter", filter);
        params.put("moreFlag", searchMoreFlag);
        params.put("itemType", itemType);

        currentRequest = T1ItemsApi.getAllMessages(params, new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull T1Response response) {
                try {
                    List<ApproveMessage> items = new ArrayList<>();
                    JSONArray items_json = response.jsonArray;
                    for (int i = 0; i < items_json.length(); i++) {
                        JSONObject json = items_json.getJSONObject(i);
                        ApproveMessage item = new ApproveMessage(json);
                        items.add(item);
                    }
                    callback.onResult(items);
                    // The cursor moves on only after callback has received the page.
                    searchMoreFlag = response.json.getString("moreFlag");
                } catch (JSONException e) {
                    httpHandler.sendRequest("SearchAll", response, new TaskScheduler() {
                        @Override
                        public void onTick() {
                            searchAll(filter, callback);
                        }
                    });
                }
            }
        }, onError, GetTimeoutCallback("GetNewList", null));
    }

    // used in search Undisposed
    public void searchUndisposed(final String filter, final Callback2<List<ApproveMessage>> callback) {
        // Pages the same way as searchAll, but over the pending (workflow) messages and with
        // pageSize sent.
        if (currentRequest != null) {
            currentRequest.cancel();
        }
        Callback2<T1Response> onError = new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull final T1Response response) {
                httpHandler.sendRequest("SearchUndisposed", response, new TaskScheduler() {
                    @Override
                    public void onTick() {
                        searchUndisposed(filter, callback);
                    }
                });
            }

            @Override
            public void onTick() {
                GetTimeoutCallback("GetNewList", null).onTick();
            }
        };

        RequestParams params = new RequestParams();
        params.put("filter", filter);
        params.put("pageSize", T1ItemsApi.pageSize);
        params.put("moreFlag", searchMoreFlag);
        params.put("itemType", itemType);

        // This is the same endpoint as the pending branch of fetchList, with filter added.
        currentRequest = T1ItemsApi.getWorkflowMessage(params, new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull T1Response response) {
                try {
                    List<ApproveMessage> items = new ArrayList<>();
                    JSONArray items_json = response.jsonArray;

                    for (int i = 0; i < items_json.length(); i++) {
                        JSONObject json = items_json.getJSONObject(i);
                        ApproveMessage item = new ApproveMessage(json);
                        items.add(item);
                    }
                    callback.onResult(items);
                    searchMoreFlag = response.json.getString("moreFlag");
                } catch (JSONException e) {
                    httpHandler.sendRequest("SearchUndisposed", response, new TaskScheduler() {
                        @Override
                        public void onTick() {
                            searchUndisposed(filter, callback);
                        }
                    });
                }
            }
        }, onError, GetTimeoutCallback("GetNewList", null));
    }

    // used in search Disposed
    public void searchDisposed(final String filter, final Callback2<List<ApproveMessage>> callback) {
        // Pages the same way as searchAll, but over settled messages and with pageSize sent.
        if (currentRequest != null) {
            currentRequest.cancel();
        }
        Callback2<T1Response> onError = new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull final T1Response response) {
                httpHandler.sendRequest("SearchDisposed", response, new TaskScheduler() {
                    @Override
                    public void onTick() {
                        searchDisposed(filter, callback);
                    }
                });
            }

            @Override
            public void onTick() {
                GetTimeoutCallback("GetNewList", null).onTick();
            }
        };

        RequestParams params = new RequestParams();
        params.put("filter", filter);
        params.put("pageSize", T1ItemsApi.pageSize);
        params.put("moreFlag", searchMoreFlag);
        params.put("itemType", itemType);

        currentRequest = T1ItemsApi.getSettledMessages(params, new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull T1Response response) {
                try {
                    List<ApproveMessage> items = new ArrayList<>();
                    JSONArray items_json = response.jsonArray;

                    for (int i = 0; i < items_json.length(); i++) {
                        JSONObject json = items_json.getJSONObject(i);
                        ApproveMessage item = new ApproveMessage(json);
                        items.add(item);
                    }
                    callback.onResult(items);
                    searchMoreFlag = response.json.getString("moreFlag");
                } catch (JSONException e) {
                    httpHandler.sendRequest("SearchDisposed", response, new TaskScheduler() {
                        @Override
                        public void onTick() {
                            searchDisposed(filter, callback);
                        }
                    });
                }
            }
        }, onError, GetTimeoutCallback("GetNewList", null));
    }

    /**
     * Sends every kind of search back to its first page; reset does not touch this cursor.
     */
    public void clearSearchMoreFlag() {
        searchMoreFlag = "";
    }
}
