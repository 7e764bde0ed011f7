/*
 * Posts a bill action to the server and applies the reply to the open form. postBill marks the
 * controller busy, shows the module view's indicator, gathers post values through appendPostValues
 * and sends them with the DataRequest built by createHandler. A successful reply goes to
 * onPostResponse, which parses it with parseResponse and then either closes, or applies the form
 * data, shows any dialog and runs any follow-up actions. Subclasses replace createHandler,
 * appendPostValues, parseResponse and applyData. Each exit path shown clears busy and hides the
 * indicator.
 */
package zaltenix.iasst.t1.event.post;

import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.base.base.ToastUtil;
import zaltenix.iasst.base.list.BaseActivity;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;
import zaltenix.iasst.t1.billing.BaseFormPresenter;
import zaltenix.iasst.t1.billing.ButtonDialogUtil;
import zaltenix.iasst.t1.billing.DialogController;
import zaltenix.iasst.t1.billing.DialogHelper;
import zaltenix.iasst.t1.model.approval2.BillActions;
import zaltenix.iasst.t1.model.approval2.FormModel;
import zaltenix.iasst.t1.model.approval2.ItemSummary;
import zaltenix.iasst.t1.model.dialog.FormData;
import zaltenix.iasst.t1.model.request.DataRequest;
import zaltenix.iasst.t1.net.T1Response;
import zaltenix.iasst.t1.presenter.applist.AppListPresenter;
import zaltenix.iasst.t1.view.T1Module.T1CollapsibleListView;

public class BillEventController {
    /**
     * Set true when a post starts and false on the append failure, success, failure and timeout
     * paths, so it reads true only while a post is in flight.
     */
    public boolean busy = false;
    protected BaseFormPresenter presenter;
    protected T1CollapsibleListView moduleView;
    protected DataRequest requestHandler;
    /**
     * Last successfully parsed reply; stays null until a reply with rawJson parses, and keeps its
     * old value when parsing throws.
     */
    protected FormData response;
    protected FormModel item;

    public BillEventController(BaseFormPresenter presenter, FormModel formItem, T1CollapsibleListView view) {
        this.presenter = presenter;
        moduleView = view;
        // createHandler runs inside this constructor, before any subclass constructor body, so
        // overrides must not read subclass fields; item is also still unset at this point.
        requestHandler = createHandler();
        requestHandler.httpHandler = view;
        item = formItem;
    }

    public DataRequest createHandler() {
        return new DataRequest();
    }

    public void postBill(final String actionId) {
        busy = true;
        ToastUtil.showToast(StringResources.getString(R.string.msg_event_processing));
        // VISIBLE shows the in-progress indicator; each completion path below passes GONE to hide
        // it again.
        moduleView.onItemChecked(View.VISIBLE);
        RequestParams params = new RequestParams();
        params.put("actionId", actionId);
        try {
            // If the values cannot be built, nothing is sent and the busy state and indicator are
            // reset here, because no callback will ever fire.
            params = appendPostValues(params);
        } catch (JSONException e) {
            e.printStackTrace();
            busy = false;
            moduleView.onItemChecked(View.GONE);
            Log.i("Error", "T1EventController PostBillEvent GetPostValues json throws " + e.toString());
            return;
        }

        // The first callback handles a reply, the second a failure, and the scheduler a timeout;
        // each one ends the busy state.
        requestHandler.send(params, new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull T1Response t1Response) {
                onPostResponse(t1Response);
            }
        }, new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull T1Response t1Response) {
                busy = false;
                moduleView.onItemChecked(View.GONE);
                // A non-empty tag is the server's own message and takes the place of the generic
                // failure text.
                if (t1Response.tag.length() > 0) {
                    ToastUtil.showToast(t1Response.tag);
                } else {
                    ToastUtil.showToast(StringResources.getString(R.string.msg_event_fail));
                }
            }

            @Override
            public void onTick() {
                busy = false;
                moduleView.onItemChecked(View.GONE);
                ToastUtil.showToast(StringResources.getString(R.string.msg_event_fail));
            }
        }, new TaskScheduler() {
            // Timeout path: same reset as a failure but with the timeout message.
            @Override
            public void onTick() {
                busy = false;
                moduleView.onItemChecked(View.GONE);
                ToastUtil.showToast(StringResources.getString(R.string.msg_event_timeout));
            }
        });
    }

    /**
     * Base values taken from the presenter: status from getLoaderTitle, itemType, and the form's
     * save JSON as dataString. Subclasses either add to these or replace them entirely.
     */
    public RequestParams appendPostValues(RequestParams params) throws JSONException {
        params.put("status", presenter.getLoaderTitle());
        params.put("itemType", presenter.getItemType());
        params.put("dataString", presenter.buildSaveJson());
        return params;
    }

    protected void onPostResponse(T1Response t1Response) {
        busy = false;
        moduleView.onItemChecked(View.GONE);
        // The tag is shown even on success, before the body is parsed.
        if (t1Response.tag.length() > 0) {
            ToastUtil.showToast(t1Response.tag);
        }
        // A reply with no rawJson ends after the toast: response is not updated and no actions
        // run.
        if (t1Response.rawJson != null) {
            try {
                response = parseResponse(t1Response.rawJson);
                // A close action wins over everything else: no data is applied, no dialog is shown
                // and no actions run.
                if (response.action != null && response.action.hasClose()) {
                    BaseActivity.showDefault();
                } else {
                    applyData(response.getFormData());
                    // A dialog is shown only when it carries a title.
                    if (response.dialog != null && response.dialog.title != null) {
                        new DialogController(response.dialog).show();
                    }
                    if (response.action != null) {
                        // Actions run last, after the form data and any dialog, so they act on the
                        // updated form.
                        runActions(response.action);
                    }
                }
            } catch (JSONException e) {
                // A parse failure is only logged; response keeps its previous value and the form
                // is left unchanged.
                e.printStackTrace();
            }
        }
    }

    /**
     * Hook for the reply type; the FormData is built from the JSON together with the current item
     * and module view.
     */
    protected FormData parseResponse(JSONObject json) throws JSONException {
        return new FormData(json, item, moduleView);
    }

    protected void applyData(JSONObject json) {
        presenter.applyJson(json);
    }

    /**
     * Dispatches each summary by its name; names other than openBill, openDialog and openList are
     * skipped. A null action list does nothing.
     */
    public static void runActions(BillActions actions) {
        if (actions.actions != null) {
            for (ItemSummary summary : actions.actions) {
                switch (summary.name) {
                    case "openBill":
                        if (summary.status != null) {
                            // For openBill the status chooses the dialog: TView shows, TCreate
                            // creates and TUpdate updates. Any other status does nothing, and a
                            // missing status defaults to show.
                            if (summary.status.equals("TView")) {
                                DialogHelper.runShow(summary.itemType, summary.billId);
                            } else if (summary.status.equals("TCreate")) {
                                DialogHelper.runCreate(summary.itemType);
                            } else if (summary.status.equals("TUpdate")) {
                                DialogHelper.runUpdate(summary.itemType, summary.billId);
                            }
                        } else {
                            DialogHelper.runShow(summary.itemType, summary.billId);
                        }
                        break;
                    case "openDialog": {
                        // The display title comes from the app list; when none is found the raw
                        // itemType is used as the title.
                        String itemName = AppListPresenter.findTitle(summary.itemType);
                        if (itemName == null) {
                            itemName = summary.itemType;
                        }
                        // The cache id comes from the enclosing BillActions, not from the summary,
                        // so every openDialog in one reply shares it.
                        ButtonDialogUtil.launchNamedDialog(summary.itemType, itemName, actions.userDataCacheId);
                    }
                    break;
                    case "openList": {
                        String itemName = AppListPresenter.findTitle(summary.itemType);
                        if (itemName == null) {
                            itemName = summary.itemType;
                        }
                        DialogHelper.runList(itemName, summary.itemType);
                    }
                    break;
                }
            }
        }
    }
}
