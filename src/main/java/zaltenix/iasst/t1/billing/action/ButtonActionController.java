/*
 * Drives the bottom bar and the header button of an item list screen. execute adds up to three
 * kinds of controls, each gated by cached template permissions or header data: a create button on
 * the host that opens a new create presenter bound to the list, a delete button that acts on the
 * selected ids, and one button per header list action. A list action first checks the selection.
 * It then either posts the selection through approve or unapprove, opens a dialog panel, or
 * submits it as a list event whose response may carry a dialog and follow-up bill actions.
 */
package zaltenix.iasst.t1.billing.action;

import android.support.annotation.NonNull;
import android.view.View;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import zaltenix.iasst.base.base.ToastUtil;
import zaltenix.iasst.base.list.BaseActivity;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;
import zaltenix.iasst.t1.billing.BaseFormPresenter;
import zaltenix.iasst.t1.billing.ButtonDialogUtil;
import zaltenix.iasst.t1.billing.CreateController;
import zaltenix.iasst.t1.billing.DialogController;
import zaltenix.iasst.t1.billing.DialogHelper;
import zaltenix.iasst.t1.billing.ListController;
import zaltenix.iasst.t1.billing.PresenterFactory;
import zaltenix.iasst.t1.edit.FlowStep;
import zaltenix.iasst.t1.event.post.BillEventController;
import zaltenix.iasst.t1.model.approval2.ActionItem;
import zaltenix.iasst.t1.model.approval2.BillActions;
import zaltenix.iasst.t1.model.approval2.FormModel;
import zaltenix.iasst.t1.model.approval2.MessageDialog;
import zaltenix.iasst.t1.model.lookup.action.ItemActionModel;
import zaltenix.iasst.t1.net.T1Response;
import zaltenix.iasst.t1.view.T1Module.EmbeddedBottomBar;

/**
 * Built with the no-argument base constructor, so the base controller field stays null.
 * fetchSource is overridden to do nothing, which leaves items null, so the base filter allows
 * every item.
 */
public class ButtonActionController extends AbstractActionController {
    /**
     * Held so runCreate can reinstall the create button after execute; it stays null when the
     * template forbids creating, which makes runCreate a no-op.
     */
    TaskScheduler createAction;

    ItemActionModel service;
    ListController listController;


    public ButtonActionController(ListController listController, FormModel model, BaseActivity host) {
        this.listController = listController;
        this.model = model;
        this.host = host;

        this.listView = new EmbeddedBottomBar(host);
        this.service = new ItemActionModel(model);
        this.service.httpHandler = host;
    }

    @Override
    public void execute() {
        if (model.loaderCache.canCreate(model.templateName)) {    // create allowed
            createAction = new TaskScheduler() {
                @Override
                public void onTick() {
                    host.setRightImage(R.drawable.v4_t1i_add, new TaskScheduler() {
                        @Override
                        public void onTick() {
                            // The create request goes through DialogHelper with an empty result
                            // callback. Only the scheduler passed after it continues the flow,
                            // checking relate permission before the presenter is built.
                            DialogHelper.runAction(model.templateName, "Create", new Callback2<String>() {
                                @Override
                                public void onResult(@NonNull String data) {
                                }
                            }, new TaskScheduler() {
                                @Override
                                public void onTick() {
                                    listController.checkRelatePermission(new TaskScheduler() {
                                        @Override
                                        public void onTick() {
                                            final BaseFormPresenter presenter = createController(model);
                                            // The presenter is registered with the list before its
                                            // view loads. The list's info and value pair are
                                            // applied only in the loadView completion, and refresh
                                            // runs after them.
                                            listController.registerView(presenter);

                                            presenter.loadView(new TaskScheduler() {
                                                @Override
                                                public void onTick() {
                                                    // Any presenter that is not a FlowStep is cast to
                                                    // CreateController, the base of every other create
                                                    // presenter createController returns.
                                                    if (presenter instanceof FlowStep) {
                                                        ((FlowStep) presenter).handleResponse(listController.info, listController.valuePair);
                                                    } else {
                                                        ((CreateController) presenter).setInfo(listController.info, listController.valuePair);
                                                    }

                                                    presenter.refresh();
                                                }
                                            });
                                        }
                                    });
                                }
                            });
                        }
                    });
                }
            };

            runCreate();
        }

        if (model.loaderCache.canDelete(model.templateName)) {    // delete allowed
            runWithView(new TaskScheduler() {
                @Override
                public void onTick() {
                    // An empty string means nothing is selected; several selected ids are
                    // separated by commas, as the single-select check in handleButton relies on.
                    String selected = listController.getSearchText();
                    if (selected.length() == 0) {
                        ToastUtil.showToast(StringResources.getString(R.string.msg_button_choosedelete));
                    } else {
                        ToastUtil.showToast(StringResources.getString(R.string.msg_button_handlingdelete));
                        service.deleteItem(selected, new Callback2<T1Response>() {
                            @Override
                            public void onResult(@NonNull T1Response data) {
                                // The reply tag is shown only when present, while ensureNotEmpty
                                // on the list runs after every reply.
                                if (!data.tag.isEmpty())
                                    ToastUtil.showToast(data.tag);
                                listController.ensureNotEmpty();
                            }
                        });
                    }
                }
            });
        }

        // Header list actions are added last; loadItems adds them only on the first execute.
        loadItems(new Callback2<ActionItem>() {
            @Override
            public void onResult(@NonNull ActionItem data) {
                handleButton(data);
            }
        });
    }

    public void runCreate() {
        // Does nothing until execute has set createAction, and nothing when the template forbids
        // creating.
        if (createAction != null) createAction.onTick();
    }

    private void runWithView(TaskScheduler job) {
        listView.showDeleteButton(job);
    }

    @Override
    protected void fetchSource() { }

    @Override
    protected List<ActionItem> getItems() {
        List<ActionItem> items = new ArrayList<>();

        // Drops the item with the first fixed id when the template forbids creating; every other
        // header list button is kept, in order.
        for (ActionItem temp : model.header.listButtons) {
            if ("30D774CF-096F-4272-8C85-74B4F6E1E256".equals(temp.id) && !model.loaderCache.canCreate(model.templateName))
                continue;

            items.add(temp);
        }
        return items;
    }

    private void handleButton(final ActionItem item) {
        String selected = listController.getSearchText();
        RequestParams params = new RequestParams();
        // mustSelect or singleSelect needs a non-empty selection, and singleSelect also rejects
        // several ids: "a,b" is refused while "a" passes. Items with neither flag run even when
        // nothing is selected.
        if (item.mustSelect || item.singleSelect) {
            if (selected.length() == 0) {
                ToastUtil.showToast(StringResources.getString(R.string.msg_button_choosedata));
                return;
            }
            if (item.singleSelect && selected.length() > 0 && selected.contains(",")) {
                ToastUtil.showToast(StringResources.getString(R.string.msg_button_chooseone));
                return;
            }

            // The two fixed ids are checked only for items that need a selection. The selection
            // goes out as idSet through approve (first id) or unapprove (second id), and the list
            // restarts when the reply arrives.
            if (item.id != null && item.id.equals("30D774CF-096F-4272-8C85-74B4F6E1E256")) {
                params.put("idSet", selected);
                final TaskScheduler done = new TaskScheduler() {
                    @Override
                    public void onTick() {
                        listController.restart();
                    }
                };
                postSelection(params, done);
                return;
            }

            if (item.id != null && item.id.equals("42B8F11E-32E0-40B3-A8B7-1E40AEC1839F")) {
                params.put("idSet", selected);
                final TaskScheduler done = new TaskScheduler() {
                    @Override
                    public void onTick() {
                        listController.restart();
                    }
                };
                postSelectionAlt(params, done);
                return;
            }
        }

        // On the generic path the selection is sent as idString. A dialog item hands the selection
        // to ButtonDialogUtil instead, so params is not used there.
        params.put("idString", selected);

        if (item.dialog) {
            ButtonDialogUtil.launchPanel(listController, item, selected);
        } else {
            params.put("actionId", item.id);
            postEvent(params);
        }
    }

    private void postSelection(RequestParams params, final TaskScheduler done) {
        ToastUtil.showToast(StringResources.getString(R.string.msg_processing));
        service.approve(params, new Callback2<T1Response>() {
            @Override
            public void onResult(T1Response data) {
                if (data.tag.length() > 0)
                    ToastUtil.showToast(data.tag);
                // done runs after every reply, whether or not the tag is empty.
                if (done != null) done.onTick();
            }
        });
    }

    private void postSelectionAlt(RequestParams params, final TaskScheduler done) {
        ToastUtil.showToast(StringResources.getString(R.string.msg_processing));
        service.unapprove(params, new Callback2<T1Response>() {
            @Override
            public void onResult(T1Response data) {
                if (data.tag.length() > 0)
                    ToastUtil.showToast(data.tag);
                if (done != null) done.onTick();
            }
        });
    }

    public Boolean canExecute() {
        return listView.hasFreeSlot();
    }

    /**
     * Protected, so a subclass can return a different presenter; execute casts any result that is
     * not a FlowStep to CreateController.
     */
    protected BaseFormPresenter createController(FormModel model) {
        return PresenterFactory.createController(model);
    }

    public void postEvent(RequestParams params) {
        ToastUtil.showToast(StringResources.getString(R.string.msg_event_processing));

        // The list highlight is turned on before the request and turned off in each of the three
        // handlers, so every outcome clears it.
        listController.highlightItem(View.VISIBLE);
        service.submitRequest(
                params,
                new Callback2<T1Response>() {
                    @Override
                    public void onResult(T1Response result) {
                        listController.highlightItem(View.GONE);
                        if (result.tag.length() > 0)
                            ToastUtil.showToast(result.tag);

                        try {
                            if (result.rawJson != null) {
                                // dialogData is shown only when it yields a dialog with a title,
                                // and actionData runs whether or not a dialog was shown. A
                                // JSONException in either stops the rest and is only printed.
                                if (result.rawJson.has("dialogData") && !result.rawJson.isNull("dialogData"))
                                {
                                    MessageDialog dialog = new MessageDialog(result.rawJson.getJSONObject("dialogData"));
                                    if (dialog.title != null) {
                                        new DialogController(dialog).show();
                                    }
                                }
                                if (result.rawJson.has("actionData") && !result.rawJson.isNull("actionData"))
                                    BillEventController.runActions(new BillActions(result.rawJson.getJSONObject("actionData")));
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                    }
                },
                new Callback2<T1Response>() {
                    @Override
                    public void onResult(T1Response result) {
                        // The second handler toasts the reply tag, or the generic event-failure
                        // text when the tag is empty.
                        listController.highlightItem(View.GONE);
                        if (result.tag.length() > 0)
                            ToastUtil.showToast(result.tag);
                        else
                            ToastUtil.showToast(StringResources.getString(R.string.msg_event_fail));
                    }

                    @Override
                    public void onTick() {
                        // This onTick and the third scheduler both clear the highlight and, when
                        // the service has an HTTP handler, cancel the pending PostListEvent
                        // request.
                        listController.highlightItem(View.GONE);
                        if (service.httpHandler != null)
                            service.httpHandler.cancelRequest("PostListEvent", null, null);
                    }
                },
                new TaskScheduler() {
                    @Override
                    public void onTick() {
                        listController.highlightItem(View.GONE);
                        if (service.httpHandler != null)
                            service.httpHandler.cancelRequest("PostListEvent", null, null);
                    }
                }
        );
    }
}
