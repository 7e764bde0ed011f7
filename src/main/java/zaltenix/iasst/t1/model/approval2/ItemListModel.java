/*
 * Lists the items of one template type and runs a few account checks, each through ApiClient with
 * callback objects. fetchList and loadList both send the template name and the flag value. flag
 * starts at "0", advances to the flag returned by each successful response, and goes back to "0"
 * through resetFlag. Filters come from filterJson or innerJson, merged through filterString with
 * any condition set by setFilterField. Response rows become BaseFormModel objects through
 * ModelFactory.createCachedModel. Parse errors and error results go to httpHandler with a task
 * that repeats the same call, and network failures go to the base class timeout callback for
 * "GetNewList".
 */
package zaltenix.iasst.t1.model.approval2;

import android.support.annotation.NonNull;
import android.util.Log;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.base.contract.RequestListener;
import zaltenix.iasst.base.model.BaseListModel;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.Cancelable;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;
import zaltenix.iasst.t1.model.dialog.BaseFormModel;
import zaltenix.iasst.t1.model.loaders.ModelFactory;
import zaltenix.iasst.t1.model.login.LoginModel;
import zaltenix.iasst.t1.net.ApiClient;
import zaltenix.iasst.t1.net.T1Response;

public class ItemListModel extends BaseListModel<BaseFormModel, T1Response> {
    protected JSONObject filterJson;
    protected String simpleSearch;
    protected JSONObject innerJson;

    protected FormModel model;
    /**
     * Sent as the "flage" parameter. It starts at "0", is replaced by each successful response's
     * flag in fetchList and loadList, and returns to "0" through resetFlag.
     */
    protected String flag = "0";

    public ItemListModel(FormModel model, RequestListener httpHandler) {
        super();
        this.model = model;
        this.httpHandler = httpHandler;
    }

    @Override
    public Cancelable fetchList(final Callback2<List<BaseFormModel>> callback) {
        // Repeats this fetchList with the same callback; httpHandler receives it when a response
        // can't be used.
        final TaskScheduler retry = new TaskScheduler() {
            @Override
            public void onTick() {
                fetchList(callback);
            }
        };
        RequestParams params = new RequestParams();
        params.put("pageSize", ApiClient.pageSize);
        params.put("itemType", model.templateName);
        params.put("flage", flag);
        // With neither filterJson nor advancedFilter set, this is null and no filterString
        // parameter is sent.
        String filters = filterString(filterJson);
        if (filters != null)
            params.put("filterString", filters);
        return ApiClient.queryPage(params, new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull T1Response t) {
                try {
                    List<BaseFormModel> list = new ArrayList<>();
                    for (int i = 0; i < t.jsonArray.length(); i++) {
                        // A JSONException on any row drops the whole page, so nothing reaches the
                        // callback and flag stays unchanged.
                        list.add(ModelFactory.createCachedModel(t.jsonArray.getJSONObject(i), model, httpHandler));
                    }
                    if (callback != null) callback.onResult(list);
                    // flag changes only after callback returns, so a fetch started from inside the
                    // callback still sends the previous flag.
                    flag = t.flag;
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (httpHandler != null)
                        httpHandler.sendRequest("GetNewList", t, retry);
                }
            }
        }, new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull T1Response t) {
                if (httpHandler != null)
                    httpHandler.sendRequest("GetNewList", t, retry);
            }

            @Override
            public void onTick() {
                GetTimeoutCallback("GetNewList", null).onTick();
            }
        }, GetTimeoutCallback("GetNewList", null));
    }

    public void resetFlag() {
        flag = "0";
    }

    public void loadList(final Callback2<List<BaseFormModel>> callback) {
        final TaskScheduler retry = new TaskScheduler() {
            @Override
            public void onTick() {
                loadList(callback);
            }
        };
        RequestParams params = new RequestParams();
        params.put("pageSize", ApiClient.pageSize);
        params.put("itemType", model.templateName);
        params.put("flage", flag);
        // Unlike fetchList, this always sends filterString, built by buildSearchJson from
        // simpleSearch and innerJson, and sends it to queryByFilter; filterJson plays no part
        // here.
        params.put("filterString", buildSearchJson().toString());
        ApiClient.queryByFilter(params, new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull T1Response t) {
                try {
                    List<BaseFormModel> list = new ArrayList<>();
                    for (int i = 0; i < t.jsonArray.length(); i++) {
                        list.add(ModelFactory.createCachedModel(t.jsonArray.getJSONObject(i), model, httpHandler));
                    }
                    if (callback != null) callback.onResult(list);
                    flag = t.flag;
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (httpHandler != null)
                        httpHandler.sendRequest("GetNewList", t, retry);
                }
            }
        }, new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull T1Response t) {
                if (httpHandler != null)
                    httpHandler.sendRequest("GetNewList", t, retry);
            }

            @Override
            public void onTick() {
                GetTimeoutCallback("GetNewList", null).onTick();
            }
        }, GetTimeoutCallback("GetNewList", null));
    }

    /**
     * Produces {"simpleSearch":..., "complexSearch":{}, "innerCondition":{...}}. org.json's put
     * removes a key whose value is null, so a null simpleSearch leaves that key out, and
     * innerCondition is left out when filterString returns null. A JSONException is only logged,
     * and the object built so far is returned.
     */
    private JSONObject buildSearchJson() {
        JSONObject result = new JSONObject();
        try {
            result.put("simpleSearch", simpleSearch);
            result.put("complexSearch", new JSONObject());
            String filters = filterString(innerJson);
            if (filters != null)
                result.put("innerCondition", new JSONObject(filters));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public void setSimpleSearch(String s) {
        simpleSearch = s;
    }

    public void setFilter(JSONObject filter) {
        filterJson = filter;
    }

    /**
     * advancedFilter takes priority. When it is set, json is merged with it through addFilter,
     * even when json is null. Without it, json's text is returned as is, and a null json gives
     * null.
     */
    protected String filterString(JSONObject json) {
        String filters = null;
        if (advancedFilter != null)
            filters = addFilter(json, advancedFilter);
        else if (json != null)
            filters = json.toString();
        return filters;
    }

    /**
     * Adds fi as one more filterItems entry. With no json, a fresh filter object is built around
     * fi as text, with empty sortItems and logic "and". Otherwise json is copied through its
     * string form, so the caller's object never changes, and the parsed fi is appended; e.g.
     * {"filterItems":[A]} with fi B gives {"filterItems":[A,B]}. If fi does not parse, the error
     * is logged and the copy is returned without it.
     */
    protected String addFilter(JSONObject json, String fi) {
        String filters;
        if (json == null) {
            filters = "{\"id\":\"\",\"title\":\"高级搜索\",\"filterItems\":[" + fi + "],\"sortItems\":[],\"sortType\":\"asc\",\"logic\":\"and\",\"innerFilterStr\":\"\",\"relationScheme\":{}}";
        } else {
            try {
                json = new JSONObject(json.toString());
                JSONArray filterItems;
                if (json.has("filterItems")) filterItems = json.getJSONArray("filterItems");
                else filterItems = new JSONArray();
                filterItems.put(new JSONObject(fi));
                json.put("filterItems", filterItems);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.i("Error", "T1ListModel AddFilter json error: " + e.toString());
            }
            filters = json.toString();
        }
        return filters;
    }



    /**
     * Returns the type string of the header's entity field with that name, not a value, and ""
     * when findEntityField finds nothing.
     */
    public String getFieldValue(String fieldName, BillModel header) {
        FormField field = header.findEntityField(fieldName);
        if (field != null)
            return field.type;
        return "";
    }

    private String advancedFilter;
    /**
     * Stores one condition that compares property with operator "doubleEqual". For example,
     * ("dept", "text", "D01", "Sales") gives flds
     * [{"name":"dept","value":{"value":"D01","text":"Sales"},"type":"text",...}]. Once set, it is
     * merged into every later filterString result, and nothing in this class clears it.
     */
    public void setFilterField(String property, String type, String v, String t) {
        advancedFilter = "{\"flds\":[{\"name\":\"" + property + "\",\"value\":{\"value\":\"" + v + "\",\"text\":\"" + t + "\"},\"type\":\"" + type + "\",\"srcField\":null,\"operator\":\"doubleEqual\",\"showLeft\":true,\"showRight\":true}],\"logic\":\"and\"}";
    }

    /**
     * Requests the first page ("flage" "0") without touching flag. Only advancedFilter filters it,
     * because filterJson is not passed. It reports the number of rows in that one response. A null
     * row array, an error result, a network failure and the final scheduler all end in onError.
     */
    public void countItems(final Callback2<Integer> callback, final TaskScheduler onError) {
        RequestParams params = new RequestParams();
        params.put("pageSize", ApiClient.pageSize);
        params.put("itemType", model.templateName);
        params.put("flage", "0");
        String filters = filterString(null);
        if (filters != null)
            params.put("filterString", filters);
        ApiClient.queryPage(params, new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull T1Response t) {
                if (t.jsonArray == null) {
                    if (onError != null) onError.onTick();
                } else {
                    if (callback != null)
                        callback.onResult(t.jsonArray.length());
                }
            }
        }, new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull T1Response t) {
                if (onError != null) onError.onTick();
            }

            @Override
            public void onTick() {
                if (onError != null) onError.onTick();
            }
        }, onError);
    }

    /**
     * Fetches the relation data for the template type and passes it to callback as a FilterNode. A
     * missing rawJson, or a FilterNode constructor that throws JSONException, goes to onError.
     */
    public void loadInfo(final Callback2<FilterNode> callback, final TaskScheduler onError) {
        RequestParams params = new RequestParams();
        params.put("itemType", model.templateName);
        ApiClient.getRelation(params, new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull T1Response t) {
                if (t.rawJson != null) {
                    try {
                        if (callback != null)
                            callback.onResult(new FilterNode(t.rawJson));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (onError != null) onError.onTick();
                    }
                } else {
                    if (onError != null) onError.onTick();
                }
            }
        }, new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull T1Response t) {
                if (onError != null) onError.onTick();
            }

            @Override
            public void onTick() {
                if (onError != null) onError.onTick();
            }
        }, onError);
    }

    /**
     * Encodes t with LoginModel.encryptDes and toHexString and sends the result as "encryptpsw" to
     * ApiClient.checkBillPassword. If encoding throws, msg_list_pwderr is reported and no request
     * is sent.
     */
    public void changePassword(String t, final TaskScheduler onSuccess, final Callback2<String> onMessage) {
        try {
            String pwd = LoginModel.toHexString(LoginModel.encryptDes(t, "ENCRYPTION_KEY_PLACEHOLDER"));
            t = pwd;
        } catch (Exception e) {
            e.printStackTrace();
            if (onMessage != null) onMessage.onResult(StringResources.getString(R.string.msg_list_pwderr));
            return;
        }
        RequestParams params = new RequestParams();
        params.put("encryptpsw", t);
        ApiClient.checkBillPassword(params, new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull T1Response t) {
                if (onSuccess != null) onSuccess.onTick();
            }
        }, new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull T1Response t) {
                // Shows the server's tag when it is non-empty, otherwise the generic password
                // error. verifyCode and sendCode follow the same pattern with their own messages.
                String tag = StringResources.getString(R.string.msg_list_pwderr);
                if (!t.tag.isEmpty()) tag = t.tag;
                if (onMessage != null) onMessage.onResult(tag);
            }

            @Override
            public void onTick() {
                if (onMessage != null) onMessage.onResult(StringResources.getString(R.string.msg_list_pwderr));
            }
        }, new TaskScheduler() {
            @Override
            public void onTick() {
                // The final scheduler reports msg_nonetwork_retry instead of the password error.
                if (onMessage != null) onMessage.onResult(StringResources.getString(R.string.msg_nonetwork_retry));
            }
        });
    }

    /**
     * Sends code to checkVerCode. Success calls onSuccess; every other outcome reports a message
     * through onMessage.
     */
    public void verifyCode(String code, final TaskScheduler onSuccess, final Callback2<String> onMessage) {
        RequestParams params = new RequestParams();
        params.put("code", code);
        ApiClient.checkVerCode(params, new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull T1Response t) {
                if (onSuccess != null) onSuccess.onTick();
            }
        }, new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull T1Response t) {
                String tag = StringResources.getString(R.string.msg_list_codeerr);
                if (!t.tag.isEmpty()) tag = t.tag;
                if (onMessage != null) onMessage.onResult(tag);
            }

            @Override
            public void onTick() {
                if (onMessage != null) onMessage.onResult(StringResources.getString(R.string.msg_list_codeerr));
            }
        }, new TaskScheduler() {
            @Override
            public void onTick() {
                if (onMessage != null) onMessage.onResult(StringResources.getString(R.string.msg_nonetwork_retry));
            }
        });
    }

    /**
     * Sends an empty parameter set to sendVerCode. On error it reports the server tag, or
     * msg_list_codesenderr when the tag is empty.
     */
    public void sendCode(final TaskScheduler onSuccess, final Callback2<String> onMessage) {
        RequestParams params = new RequestParams();
        ApiClient.sendVerCode(params, new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull T1Response t) {
                if (onSuccess != null) onSuccess.onTick();
            }
        }, new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull T1Response t) {
                String tag = StringResources.getString(R.string.msg_list_codesenderr);
                if (!t.tag.isEmpty()) tag = t.tag;
                if (onMessage != null) onMessage.onResult(tag);
            }

            @Override
            public void onTick() {
                if (onMessage != null) onMessage.onResult(StringResources.getString(R.string.msg_list_codesenderr));
            }
        }, new TaskScheduler() {
            @Override
            public void onTick() {
                if (onMessage != null) onMessage.onResult(StringResources.getString(R.string.msg_nonetwork_retry));
            }
        });
    }
}
