/*
 * Runs one link action on the current bill. It posts the bill's form data with the link id to
 * ApiClient.linkAction and then acts on the reply. The presenter's view must be a
 * T1CollapsibleListView. onItemChecked is called with 0 before the request and with View.GONE on
 * every completion path. The reply can name actions that open a list or another bill through
 * DialogHelper.
 */
package zaltenix.iasst.t1.model.approval2;

import android.support.annotation.NonNull;
import android.view.View;

import com.loopj.android.http.RequestParams;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.base.base.ToastUtil;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;
import zaltenix.iasst.t1.net.ApiClient;
import zaltenix.iasst.t1.net.T1Response;
import zaltenix.iasst.t1.presenter.applist.AppListPresenter;
import zaltenix.iasst.t1.billing.BaseFormPresenter;
import zaltenix.iasst.t1.billing.DialogHelper;
import zaltenix.iasst.t1.view.T1Module.T1CollapsibleListView;

public class LinkEventHandler {
    BaseFormPresenter bill;
    String linkId;

    public LinkEventHandler(BaseFormPresenter bill, String linkId) {
        this.bill = bill;
        this.linkId = linkId;
    }

    public void runEvent() {
        ToastUtil.showToast(StringResources.getString(R.string.msg_link_handlingevent));
        // The cast throws ClassCastException for any other view type, before any request is made.
        final T1CollapsibleListView listView = (T1CollapsibleListView) bill.view;
        listView.onItemChecked(0);
        RequestParams params = new RequestParams();
        params.put("linkId", linkId);
        params.put("status", "view");
        params.put("billId", bill.getFormTitle());
        params.put("itemType", bill.getItemType());
        // If buildRequestJson throws JSONException, postString is still sent, as an empty object.
        JSONObject stringForm = new JSONObject();
        try {
            JSONObject form = bill.buildRequestJson();
            stringForm.put("form", form);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("postString", stringForm);

        ApiClient.linkAction(params, new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull T1Response t) {
                listView.onItemChecked(View.GONE);
                // On success the server tag is also shown, when it is non-empty.
                if (t.tag.length() > 0) {
                    ToastUtil.showToast(t.tag);
                }
                if (t.rawJson != null) {
                    try {
                        // rawJson.action.actions must be an object keyed by action name; e.g.
                        // {"openBill":{"ItemType":"exp","BillId":"42"}} calls
                        // DialogHelper.runShow("exp", "42"). Keys other than openList and openBill
                        // are ignored, and a missing ItemType or BillId becomes "". A
                        // JSONException stops the loop, but actions already run stay done.
                        JSONObject jobj = t.rawJson.getJSONObject("action").getJSONObject("actions");
                        Iterator<String> iterator = jobj.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            JSONObject value = jobj.getJSONObject(key);
                            String itemType = "";
                            if (value.has("ItemType"))
                                itemType = value.getString("ItemType");
                            String billType = "";
                            if (value.has("BillId"))
                                billType = value.getString("BillId");
                            if (key.equals("openList")) {
                                String title = AppListPresenter.findTitle(itemType);
                                // Uses the item type as the list title when
                                // AppListPresenter.findTitle returns null.
                                if (title == null) title = itemType;
                                DialogHelper.runList(title, itemType);
                            }
                            if (key.equals("openBill")) {
                                DialogHelper.runShow(itemType, billType);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull T1Response t) {
                listView.onItemChecked(View.GONE);
                // An error result shows the server tag when present, else msg_link_eventfail; the
                // final scheduler shows msg_link_eventtimeout instead.
                if (t.tag.length() > 0) {
                    ToastUtil.showToast(t.tag);
                } else {
                    ToastUtil.showToast(StringResources.getString(R.string.msg_link_eventfail));
                }
            }

            @Override
            public void onTick() {
                listView.onItemChecked(View.GONE);
                ToastUtil.showToast(StringResources.getString(R.string.msg_link_eventfail));
            }
        }, new TaskScheduler() {
            @Override
            public void onTick() {
                listView.onItemChecked(View.GONE);
                ToastUtil.showToast(StringResources.getString(R.string.msg_link_eventtimeout));
            }
        });
    }
}
