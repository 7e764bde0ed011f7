/*
 * Holds one form parsed from JSON. Top-level fields become TextValue subclasses in fieldItems, and
 * each sub-table named in config.header.details becomes a row-sorted list of EntryForm in
 * fieldLists. setForm stores the whole response and an optional layout, then hands the "form"
 * object to parseForm, which fills billId, workflowCode, fieldItems and fieldLists in that order.
 * loadForm and callIfLoaded treat a non-null getRawJson() as loaded; otherwise loadForm calls the
 * requestForm hook, which subclasses override to fetch and feed the reply back through setForm.
 */
package zaltenix.iasst.t1.model.dialog;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.base.contract.RequestListener;
import zaltenix.iasst.base.model.BaseModel;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.t1.model.approval2.FormModel;
import zaltenix.iasst.t1.model.approval2.ItemRestriction;
import zaltenix.iasst.t1.model.form.EntryForm;
import zaltenix.iasst.t1.model.value.DateTimeValue;
import zaltenix.iasst.t1.model.value.ItemListValue;
import zaltenix.iasst.t1.model.value.NamedItemsValue;
import zaltenix.iasst.t1.model.value.StatusValue;
import zaltenix.iasst.t1.model.value.TextValue;
import zaltenix.iasst.t1.model.value.YunItemsValue;
import zaltenix.iasst.t1.net.ApiClient;
import zaltenix.iasst.t1.net.T1Response;

public abstract class BaseFormModel extends BaseModel<T1Response> {
    /**
     * One value per top-level form key whose value is a JSON object, except sub-table keys and
     * WorkflowCode; an object-valued Id entry is kept here too.
     */
    public List<TextValue> fieldItems = new ArrayList<TextValue>();
    //子表数据：子表字段名 -> 按行号排序的 EntryForm 列表
    public Map<String, List<EntryForm>> fieldLists = new HashMap<>();
    public String workflowCode = "";
    public String billId;
    public FormModel config;
    private FormLayout layout;

    /**
     * 表单字段数据（"form"对象）
     */
    private JSONObject formData;

    /**
     * 完整原始数据
     */
    private JSONObject rawJson;
    String searchText;

    public BaseFormModel(JSONObject json, FormModel config, RequestListener httpHandler) throws JSONException {
        this.config = config;
        this.httpHandler = httpHandler;
        setForm(json);
    }

    /**
     * rawJson stays null until setForm runs, so loadForm treats this model as not loaded.
     */
    public BaseFormModel(FormModel config, RequestListener httpHandler) {
        this.config = config;
        this.httpHandler = httpHandler;
    }

    public void setForm(JSONObject json) throws JSONException {
        rawJson = json;
        JSONObject rawForm = json.getJSONObject("form");
        parseForm(rawForm);
        // The layout is replaced only when the response has a "layout" key, so an earlier layout
        // survives a response without one.
        if (json.has("layout")) {
            layout = new FormLayout(json.getJSONObject("layout"));
        }
    }

    public void parseForm(JSONObject form) {
        // Stored before parsing, so getFormData returns this object even if a later step throws.
        formData = form;

        //解析非子表字段
        try {
            // billId and workflowCode change only when their keys exist; a WorkflowCode object
            // without "value" gives an empty string.
            if (form.has("Id")) {
                JSONObject jsonId = form.getJSONObject("Id");
                billId = jsonId.getString("value");
            }
            if (form.has("WorkflowCode")) {
                JSONObject jsonWf = form.getJSONObject("WorkflowCode");
                workflowCode = jsonWf.optString("value", "");
            }
            // Cleared before refilling, so repeated calls replace the items instead of appending.
            fieldItems.clear();
            List<String> addFields = new ArrayList<>();
            // Sub-table names, skipped here because parseFieldLists handles them.
            for (ItemRestriction r : config.header.details) {
                addFields.add(r.name);
            }
            Iterator<String> keys = form.keys();
            while (keys.hasNext()) {
                final String key = keys.next();
                if (addFields.contains(key) || key.equals("WorkflowCode")) {
                    continue;
                }
                JSONObject obj = null;
                // Keys whose value is not a JSON object, such as a bare string or number, are
                // skipped silently.
                try {
                    obj = form.getJSONObject(key);
                } catch (JSONException ignore) {
                }
                if (obj != null) {
                    fieldItems.add(createFieldItem(key, obj));
                }
            }
            // Runs after fieldItems is rebuilt, so a missing sub-table throws with the plain
            // fields already replaced.
            parseFieldLists(form);
        } catch (JSONException e) {
            // JSON errors are rethrown unchecked
            throw sneakyThrow(e);
        }
    }


    /**
     * The first matching test wins: an object with date or time is always a DateTimeValue, and one
     * holding items, addIdSet and name becomes ItemListValue because that test precedes the
     * NamedItemsValue one. Objects matching none become a plain TextValue.
     */
    private TextValue createFieldItem(String key, JSONObject obj) throws JSONException {
        if (obj.has("date") || obj.has("time")) {
            return new DateTimeValue(key, obj);
        } else if (obj.has("isYun")) {
            return new YunItemsValue(key, obj);
        } else if (obj.has("state")) {
            return new StatusValue(key, obj);
        } else if (obj.has("items") && obj.has("addIdSet")) {
            return new ItemListValue(key, obj);
        } else if (obj.has("items") && obj.has("name")) {
            return new NamedItemsValue(key, obj);
        }
        return new TextValue(key, obj);
    }

    /**
     * Each sub-table in config.header.details must exist in the form with an object under "value",
     * or getJSONObject throws; since fieldLists is cleared first, a failure leaves it partly
     * filled. Every object-valued entry of "value" becomes one EntryForm, whatever its key.
     */
    protected void parseFieldLists(JSONObject form) throws JSONException {
        //子表
        fieldLists.clear();
        for (ItemRestriction r : config.header.details) {
            JSONObject jo = form.getJSONObject(r.name);
            List<EntryForm> entries = new ArrayList<>();
            JSONObject value = jo.getJSONObject("value");
            Iterator<String> keyIterator = value.keys();
            while (keyIterator.hasNext()) {
                final String key = keyIterator.next();
                JSONObject joValue = null;
                try {
                    joValue = value.getJSONObject(key);
                } catch (JSONException ignore) {
                }
                if (joValue != null) {
                    EntryForm entryForm = new EntryForm(joValue, config, httpHandler);
                    entries.add(entryForm);
                }
            }
            // Orders rows by ascending getRowNum(), so rows numbered 3, 1, 2 come out as 1, 2, 3
            // whatever the JSON key order.
            Collections.sort(entries, new Comparator() {
                public int compare(Object o1, Object o2) {
                    return compareEntries((EntryForm) o1, (EntryForm) o2);
                }

                public int compareEntries(EntryForm o1, EntryForm o2) {
                    return o1.getRowNum() < o2.getRowNum() ? -1 : 1;
                }
            });
            fieldLists.put(r.name, entries);
        }
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public JSONObject getRawJson() {
        return rawJson;
    }

    public JSONObject getFormData() {
        return formData;
    }

    public FormLayout getLayout() {
        return layout;
    }

    //region 异步获取数据
    public void callIfLoaded(final TaskScheduler task) {
        // Ticks the task only when loaded; otherwise nothing happens here.
        if (getRawJson() != null) {
            //仍使用缓存的Schema
            if (task != null) {
                task.onTick();
            }
        }
    }

    /**
     * Unloaded, value is sent wrapped as {"form": value}, so {"A":{"value":1}} becomes the string
     * {"form":{"A":{"value":1}}}, and a null value sends an empty string. The retry task re-enters
     * loadForm with the same arguments, and while getRawJson() is still null that issues a new
     * request.
     */
    public void loadForm(final JSONObject value, final TaskScheduler callback) {
        if (getRawJson() != null) {
            //仍使用缓存的Schema
            if (callback != null) {
                callback.onTick();
            }
        } else {
            final TaskScheduler retry = new TaskScheduler() {
                @Override
                public void onTick() {
                    loadForm(value, callback);
                }
            };

            if (value != null) {
                JSONObject form = new JSONObject();
                try {
                    form.put("form", value);
                } catch (JSONException ignore) {
                }

                requestForm(callback, retry, form.toString());
            } else {
                requestForm(callback, retry, "");
            }
        }
    }

    /**
     * Hook with no body here; the subclasses shown override it to fetch, call setForm and hand
     * onFailure to their error callbacks.
     */
    protected void requestForm(TaskScheduler onSuccess, TaskScheduler onFailure, String dataStr) {

    }
    //endregion

    public TextValue getFieldItem(String itemType) {
        // Linear scan returning the first item whose label equals the argument, or null when none
        // does.
        TextValue fieldItem = null;
        for (TextValue item : fieldItems) {
            if (item.label.equals(itemType)) {
                fieldItem = item;
                break;
            }
        }
        return fieldItem;
    }

    public void postWithItemType(RequestParams params, Callback2<T1Response> onSuccess,
                                 Callback2<T1Response> onError, TaskScheduler onTimeout) {
        // Writes itemTypeId into the caller's params object before submitting.
        params.put("itemTypeId", config.header.id);
        ApiClient.multiSubmit(params, onSuccess, onError, onTimeout);
    }

    public List<String> getHideFields() {
        // Null when no layout was parsed or the layout had no hideFields array.
        return layout != null ? layout.getHideFields() : null;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
