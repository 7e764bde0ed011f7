/*
 * Drives a paged lookup list for one form field. The view's load-more adds the next page, while
 * search and cancel reset paging, clear rows and restart with or without a filter string. Item
 * clicks go straight to the callback given at construction. It also resolves single records by
 * filter, including from a scanned code, and fills each row's three text lines from templates in
 * the model layout.
 */
package zaltenix.iasst.t1.billing;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.base.base.ToastUtil;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;
import zaltenix.iasst.t1.ui.PresenterBase;
import zaltenix.iasst.t1.ui.ScanService;
import zaltenix.iasst.t1.model.approval2.FormField;
import zaltenix.iasst.t1.model.approval2.LookupItem2;
import zaltenix.iasst.t1.model.approval2.LookupListModel;
import zaltenix.iasst.t1.model.approval2.OptionItem;
import zaltenix.iasst.t1.view.T1Module.T1LookupListView;

public class LookupController extends PresenterBase<LookupListModel, T1LookupListView, LookupItem2> {
    Callback2<Integer> callback;
    public BaseFormPresenter presenter;
    FormField field;

    public LookupController(BaseFormPresenter presenter, FormField field, Callback2<Integer> callback) {
        // Unlike ListController, the model is built here from this presenter and the field, before
        // any view is open.
        model = new LookupListModel(this, field);
        this.viewClass = T1LookupListView.class;
        this.presenter = presenter;
        this.field = field;
        this.callback = callback;
    }

    @Override
    public void syncViews() {
        openedView.SyncList(items);
    }

    @Override
    public void onViewReady() {
        super.onViewReady();
        openedView.presenter = this;
        openedView.setTitle(field.title);
        openedView.itemClickListener = callback;
        // Load-more calls reloadList, which calls the base restart directly and so skips the reset
        // and clearing done in the override.
        openedView.loadMoreListener = new TaskScheduler() {
            @Override
            public void onTick() {
                reloadList();
            }
        };
        openedView.cancelListener = new TaskScheduler() {
            @Override
            public void onTick() {
                model.clearFilter();
                restart();
            }
        };
        openedView.searchListener = new Callback2<String>() {
            @Override
            public void onResult(@NonNull String data) {
                model.filterString = data;
                restart();
            }
        };
    }

    public void reloadList() {
        super.restart();
    }

    /**
     * Resets the paging flag and empties the view before the base restart, so results are not
     * mixed with those of an earlier filter. openedView must already be set.
     */
    @Override
    public void restart() {
        model.resetFlag();
        openedView.clearItems();
        super.restart();
    }

    /**
     * Clears the filter and restarts only once loadWithCallback reports back, because restart uses
     * openedView.
     */
    public void refreshAndReload() {
        loadWithCallback(new TaskScheduler() {
            @Override
            public void onTick() {
                model.clearFilter();
                restart();
            }
        });
    }

    /**
     * Returns the model's own list, so changes made by the caller reach the model.
     */
    public List<LookupItem2> getRecords() {
        return model.items;
    }

    public List<Boolean> getCheckedStates() {
        return openedView.checkedStates;
    }

    public void resetSelection() {
        openedView.adapterHelper.refresh();
    }

    public void fetchRecords(final FormField field, final Callback2<JSONObject> callback) {
        model.queryItem(field, new Callback2<JSONObject>() {
            @Override
            public void onResult(JSONObject data) {
                callback.onResult(data);
            }
        });
    }

    /**
     * A scanned code is read through ScanService, and an empty result does nothing. By default the
     * whole code is matched against ItemCode. If the first "α" is at index 4, the code must start
     * with prefix and be at least prefix length + 1 + length long. The length characters after the
     * prefix and one separator are then matched against secondaryField. Example: prefix "ABCD",
     * length 3 and scan "ABCDαXYZ9" pass the check (9 ≥ 8), so "XYZ" is looked up. A shorter scan
     * or a different prefix shows the QR error toast.
     */
    public void scanAndLookup(final FormField field, final String secondaryField, final String prefix, final int length, final Callback2<LookupItem2> callback) {
        ScanService.authenticate(new Callback2<String>() {
            @Override
            public void onResult(@NonNull String data) {
                if(data.length() > 0) {
                    String fieldName = "ItemCode";
                    String code = data;
                    if(code.indexOf("α") == 4) {
                        fieldName = secondaryField;
                        if(code.length() < prefix.length() + 1 + length || !code.substring(0, prefix.length()).equals(prefix)) {
                            ToastUtil.showToast(StringResources.getString(R.string.msg_scan_qrerr));
                            return;
                        }
                        code = code.substring(prefix.length() + 1, prefix.length() + 1 + length);
                    }
                    lookupByItem(field, fieldName, code, callback);
                }
            }
        }, null, null);
    }

    /**
     * Builds an "or" filter with a single condition, fieldName equal to itemCode compared as a
     * string. The returned object is wrapped in a LookupItem2 for the callback.
     */
    public void lookupByItem(final FormField field, final String fieldName, final String itemCode, final Callback2<LookupItem2> callback) {
        JSONObject jfilter = new JSONObject();
        JSONArray jconditions = new JSONArray();
        JSONObject jcondition = new JSONObject();
        try {
            jfilter.put("logic", "or");
            jcondition.put("property", fieldName);
            jcondition.put("operators", "doubleEqual");
            jcondition.put("valueType", "string");
            jcondition.put("value", itemCode);
            jconditions.put(jcondition);
            jfilter.put("condition", jconditions);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        queryRecords(field, jfilter.toString(), new Callback2<JSONObject>() {
            @Override
            public void onResult(@NonNull JSONObject data) {
                callback.onResult(new LookupItem2(data));
            }
        });
    }

    /**
     * When the query fails only the no-result toast appears, and callback is not called.
     */
    public void queryRecords(FormField field, String filter, final Callback2<JSONObject> callback) {
        model.queryItemByFilter(field, filter, new Callback2<JSONObject>() {
            @Override
            public void onResult(@NonNull JSONObject data) {
                callback.onResult(data);
            }
        }, new TaskScheduler() {
            @Override
            public void onTick() {
                ToastUtil.showToast(StringResources.getString(R.string.msg_lookup_noresult));
            }
        });
    }

    public String formatPrimary(LookupItem2 item) {
        return formatTemplate(item, model.layout.headFormat, model.layout.headFields);
    }

    public String formatSecondary(LookupItem2 item) {
        return formatTemplate(item,  model.layout.contentFormat, model.layout.contentFields);
    }

    public String formatTertiary(LookupItem2 item) {
        return formatTemplate(item,  model.layout.footerFormat, model.layout.footerFields);
    }

    /**
     * Replaces each placeholder {i} with the display text of fields[i] in item, or with an empty
     * string when the item lacks that field. String.replace swaps every occurrence. Example: "{0}
     * - {1}" with fields code and name gives "A1 - Bolt". Placeholders beyond the field count stay
     * as written.
     */
    private String formatTemplate(LookupItem2 item, String template, List<String> fields) {
        for(int i = 0; i < fields.size(); i++) {
            OptionItem fieldItem = item.getSubObject(fields.get(i));
            String value = "";
            if(fieldItem != null) {
                value = fieldItem.text;
            }
            template = template.replace("{" + i + "}", value);
        }
        return template;
    }

    /**
     * Returns the titles of model.itemList in order, or an empty list while the model has no item
     * list.
     */
    public List<String> getFieldNames() {
        List<String> list = new ArrayList<>();
        if(model.itemList != null) {
            for (FormField field : model.itemList) {
                list.add(field.title);
            }
        }
        return list;
    }

    /**
     * index must lie within model.itemList. Nothing happens while that list is null.
     */
    public void selectRow(int index) {
        if(model.itemList != null) {
            model.currentItem = model.itemList.get(index);
        }
    }
}
