/*
 * Loads lookup rows for one form field, page by page. fetchList chains three asynchronous steps:
 * loadBill fetches and caches the field's template, queryFormData works out an extra condition
 * from the open form, and queryLookup sends the page request and passes that page on. The fields
 * flag and items carry paging state between calls, while filterString and currentItem shape the
 * search filter. buildFilter may need billType, which only a template load sets. queryItem and
 * queryItemByFilter are separate one-shot queries that leave this state alone.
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

import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.common.Cancelable;
import zaltenix.iasst.base.model.BaseListModel;
import zaltenix.iasst.t1.net.ApiClient;
import zaltenix.iasst.t1.net.T1Response;
import zaltenix.iasst.t1.billing.LookupController;
import zaltenix.iasst.t1.billing.BaseFormPresenter;
import zaltenix.iasst.t1.b.k.entry.EntryPresenter;
import zaltenix.iasst.t1.model.value.TextValue;

public class LookupListModel extends BaseListModel<LookupItem2, T1Response> {

    LookupController owner;
    public List<LookupItem2> items;
    /**
     * The returned handle is always null, so a caller cannot cancel through it. Results arrive
     * only through the callback, after the three steps below finish in order.
     */
    @Override
    public Cancelable fetchList(final Callback2<List<LookupItem2>> callback) {
        loadBill(item,new TaskScheduler(){
            @Override
            public void onTick() {
                queryFormData(item,new Callback2<String>(){
                    @Override
                    public void onResult(@NonNull String data) {
                        RequestParams params = new RequestParams();
                        params.put("pageSize", ApiClient.pageSize);
                        params.put("itemType", item.baseType);
                        // flag is the cursor left by the previous page, "0" for the first page,
                        // and it is sent under the key "flage".
                        params.put("flage",flag);
                        // buildFilter reads billType in its fallback branch, so the search text is
                        // added only once a template load has set billType. Until then it is left
                        // out.
                        if(filterString!=null&&billType!=null)
                            params.put("filterString", buildFilter(filterString));
                        // An empty string means there is no extra condition. Otherwise the whole
                        // string is sent as innerCondition, and if it parses as JSON with a
                        // boolean skipAuth, that value is copied too. For example,
                        // {"skipAuth":true} adds skipAuth=true, while a non-JSON string is sent
                        // without it.
                        if(!data.equals("")){
                            params.put("innerCondition", data);
                            try {
                                JSONObject js = new JSONObject(data);
                                params.put("skipAuth",js.getBoolean("skipAuth"));
                            }catch (JSONException e) {
                            }
                        }
                        queryLookup(params,callback);
                    }
                });

            }
        });
        return null;
    }

    FormField item;
    public LookupListModel(LookupController owner, FormField item)
    {
        this.owner = owner;
        this.item = item;
    }

    String billType;
    public BillLayout layout;
    public List<FormField> itemList;
    /**
     * The template is fetched only while billType is null, so later fetches reuse the cached
     * billType, layout and itemList. The callback is ticked on success, on error and on timeout,
     * so the fetchList chain goes on even when the template could not be read.
     */
    private void loadBill(FormField formField, final TaskScheduler callback) {
        if(billType==null) {
            ApiClient.getTemplate(formField.baseType, new Callback2<T1Response>() {
                @Override
                public void onResult(T1Response data) {
                    try {
                        // billType is set before the layout is parsed. If a later key is missing,
                        // billType stays set while layout or itemList stays null, and later calls
                        // no longer fetch the template again.
                        billType = data.rawJson.getString("billType");
                        layout = new BillLayout(data.rawJson.getJSONObject("master").getJSONObject("mobile").getJSONObject("layout"));
                        itemList = new ArrayList<>();
                        BillModel billModel = new BillModel(data.rawJson);
                        // itemList gets every field of every group layout, in order. The loop
                        // variable named layout shadows the field of that name, so the field still
                        // holds the BillLayout.
                        for (FormSection layout : billModel.groupLayouts) {
                            for (FormField item : layout.getFields()) {
                                itemList.add(item);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callback.onTick();
                }
            }, new Callback2<T1Response>() {
                @Override
                public void onTick() {
                    callback.onTick();
                }

                @Override
                public void onResult(@NonNull T1Response data) {
                    callback.onTick();
                }
            }, new TaskScheduler() {
                @Override
                public void onTick() {
                    callback.onTick();
                }
            });
        }
        else
            callback.onTick();
    }

    /**
     * Every shown path answers with a string. It is "" when there is no presenter, the server
     * action's reply when the field has a filter event, and otherwise the field's filter scheme
     * filled in from the form.
     */
    private void queryFormData(FormField item,Callback2<String> callback) {
        if(owner.presenter==null)
        {
            callback.onResult("");
            return;
        }
        if(item.filterEventEnable)
        {
            RequestParams params = new RequestParams();
            params.put("itemType",owner.presenter.getItemType());
            params.put("actionId",item.filterEventId);
            params.put("basItemType", item.baseType);

            // Only an EntryPresenter sends its template name as ownerDetail; any other presenter
            // sends an empty string.
            if(owner.presenter instanceof EntryPresenter)
            {
                params.put("ownerDetail", owner.presenter.info.templateName);
            }
            else {
                params.put("ownerDetail","");
            }
            String data = "";
            // The current form is sent wrapped as {"form": ...}. If building that JSON fails,
            // postString is left out, but the request still goes out.
            try {
                JSONObject json = new JSONObject();
                json.put("form",owner.presenter.buildSaveJson());
                data = json.toString();
                params.put("postString", data);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // A reply without json, an error or a timeout all become "", which fetchList treats as
            // no inner condition.
            ApiClient.luAction(params, new Callback2<T1Response>(){
                @Override
                public void onResult(@NonNull T1Response data) {
                    if(data.json!=null) {
                        callback.onResult(data.json.toString());
                    }
                    else{
                        callback.onResult("");
                    }
                }
            }, new Callback2<T1Response>() {
                @Override
                public void onTick() {
                    callback.onResult("");
                }

                @Override
                public void onResult(@NonNull T1Response data) {
                    callback.onResult("");
                }
            }, new TaskScheduler() {
                @Override
                public void onTick() {
                    callback.onResult("");
                }
            });
        }
        else {
            callback.onResult(resolveFormValues(item.filterScheme, owner.presenter));
        }
    }


    private void queryLookup(final RequestParams params, final Callback2<List<LookupItem2>> callback) {
        // retry sends this same params object again, with the same callback. It is handed to the
        // error and timeout callbacks built for QueryLookupPage, and nothing here counts the
        // attempts.
        final TaskScheduler retry = new TaskScheduler(){
            @Override
            public void onTick() {
                queryLookup(params,callback);
            }
        };
        ApiClient.queryLookupPage(params, new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull T1Response data) {
                // flag "0" means the first page, so the collected items start over
                if(flag.equals("0"))
                    items = new ArrayList<>();
                // The server's flag is kept so that the next fetchList asks for the following
                // page.
                flag = data.flag;
                List<LookupItem2>list = new ArrayList<>();
                // list holds just this page and goes to the callback, while items keeps every row
                // since the last first-page reply. For example, two pages of 20 rows give the
                // callback 20 each time but leave 40 in items. Rows that are not JSON objects are
                // skipped.
                for(int i = 0; i < data.jsonArray.length(); i++){
                    try {
                        LookupItem2 item = new LookupItem2(data.jsonArray.getJSONObject(i));
                        list.add(item);
                        items.add(item);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if(callback!=null)
                    callback.onResult(list);
            }
        },GetErrorCallback("QueryLookupPage",retry),GetTimeoutCallback("QueryLookupPage",retry));
    }

    /**
     * This paging cursor is shared by fetchList and queryLookup. "0" asks for the first page, and
     * a reply to it clears items; resetFlag restores "0" so the next fetch starts over.
     */
    public String flag = "0";
    public void resetFlag(){
        flag = "0";
    }

    public String filterString;
    public void clearFilter() {
        filterString=null;
    }


    /**
     * When it is set and has a name, buildFilter searches only that property instead of the
     * defaults for billType.
     */
    public FormField currentItem;
    /**
     * Builds an "or" filter in which each condition checks that a property contains query. Without
     * a currentItem name, billType picks the properties. For query "ab" and billType "Basic", the
     * result holds ItemName contains "ab" and ItemCode contains "ab". "Bill" checks only BillNo,
     * and any other type leaves the list empty.
     */
    public String buildFilter(String query) {
        JSONObject searchFilter = new JSONObject();
        JSONArray conditions = new JSONArray();
        JSONObject filterOne = new JSONObject();
        JSONObject filterTwo = new JSONObject();
        try {
            searchFilter.put("logic", "or");
            // conditions is attached before it is filled. The conditions put in later still show
            // in the output, because searchFilter holds that same array.
            searchFilter.put("condition", conditions);
            if(currentItem!=null &&currentItem.name!=null){
                filterOne.put("property",currentItem.name);
                filterOne.put("operators", "contain");
                filterOne.put("valueType", "string");
                filterOne.put("value", query);
                conditions.put(filterOne);
            }
            else {
                if (billType.equals("Basic")) {
                    filterOne.put("property", "ItemName");
                    filterOne.put("operators", "contain");
                    filterOne.put("valueType", "string");
                    filterOne.put("value", query);
                    conditions.put(filterOne);
                    filterTwo.put("property", "ItemCode");
                    filterTwo.put("operators", "contain");
                    filterTwo.put("valueType", "string");
                    filterTwo.put("value", query);
                    conditions.put(filterTwo);
                } else if (billType.equals("Bill")) {
                    filterOne.put("property","BillNo");
                    filterOne.put("operators", "contain");
                    filterOne.put("valueType", "string");
                    filterOne.put("value", query);
                    conditions.put(filterOne);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return searchFilter.toString();
    }

    public void queryItem(FormField item, final Callback2<JSONObject> callback) {
        RequestParams params = new RequestParams();
        params.put("itemType",item.baseType);
        // The callback runs only when the reply carries json. No error callback is passed, so on a
        // failure the caller hears nothing.
        ApiClient.getSanConfig(params, new Callback2<T1Response>() {
            @Override
            public void onResult(T1Response data) {
                if(callback != null&&data.json != null){
                    callback.onResult(data.json);
                }
            }
        },null);
    }

    /**
     * Hands the first matching row to callback. task is the one fallback: it runs for an empty
     * result, an unreadable first row, an error reply and, as the timeout argument, a timeout.
     */
    public void queryItemByFilter(final FormField item, String filterString, final Callback2<JSONObject> callback, final TaskScheduler task) {
        RequestParams params = new RequestParams();
        params.put("itemType",item.baseType);
        params.put("filterString",filterString);
        ApiClient.query(params, new Callback2<T1Response>() {
            @Override
            public void onResult(T1Response data) {
                if(data.jsonArray != null&&data.jsonArray.length() > 0){
                    try {
                        if(callback != null)
                            callback.onResult(data.jsonArray.getJSONObject(0));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.i("Error", "T1LookupListModel Query json error: " + e.getMessage());
                        if(task != null)
                            task.onTick();
                    }
                }
                else {
                    if(task != null){
                        task.onTick();
                    }
                }
            }
        }, new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull T1Response data) {
                if(task != null){
                    task.onTick();
                }
            }

            @Override
            public void onTick() {
                if(task != null){
                    task.onTick();
                }
            }
        }, task);
    }

    /**
     * The value and text from the form's holders are set on the scheme's own FieldValue objects,
     * and then scheme.json is serialized. The result is "" if the scheme or its JSON is null.
     */
    private String resolveFormValues(FormData scheme, BaseFormPresenter parent){
        if(scheme!=null &&scheme.json!=null)
        {
            for (FieldValue f : scheme.fields) {
                // A field with a non-empty srcField needs a holder in parent's fieldsAdapter. A
                // JSON error on one field is printed, and the loop goes on.
                if(f.dynamic && f.srcField.length()>0) {
                    TextValue t = parent.fieldsAdapter.getHolder(f.srcField).model;
                    try {
                        f.setValue(t.value, t.text);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return scheme.json.toString();
        }
        else
            return "";
    }
}
