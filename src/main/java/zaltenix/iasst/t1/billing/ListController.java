/*
 * Presents a paged list for one form template and wires the list view's callbacks to an
 * ItemListModel. Search, pull-to-refresh and reload clear the view and reset the paging flag
 * before restarting, while load-more restarts without that reset. Filters come from a parent
 * record, a lookup value or the search dialog, and they take effect through the restart that
 * follows. After onViewReady, finishEdit runs the button actions, reloads, and prompts for a
 * password or code as the form header requires.
 */
package zaltenix.iasst.t1.billing;

import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;

import java.util.List;

import org.json.JSONObject;

import zaltenix.iasst.base.base.ToastUtil;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;
import zaltenix.iasst.t1.billing.action.ButtonActionController;
import zaltenix.iasst.t1.b.k.search.SearchDialogController;
import zaltenix.iasst.t1.ui.PresenterBase;
import zaltenix.iasst.t1.model.approval2.BillModel;
import zaltenix.iasst.t1.model.approval2.FilterNode;
import zaltenix.iasst.t1.model.approval2.FormField;
import zaltenix.iasst.t1.model.approval2.FormModel;
import zaltenix.iasst.t1.model.approval2.ItemListModel;
import zaltenix.iasst.t1.model.approval2.OptionItem;
import zaltenix.iasst.t1.model.approval2.RelateView;
import zaltenix.iasst.t1.model.dialog.BaseFormModel;
import zaltenix.iasst.t1.model.value.TextValue;
import zaltenix.iasst.t1.view.T1Module.T1ListView;

public class ListController extends PresenterBase<ItemListModel, T1ListView, BaseFormModel> {
    protected ButtonActionController actions;
    /**
     * Relation node of this list, set by applyInfo or fetchInfo; checkRelatePermission reads its
     * level and oneToMany.
     */
    public FilterNode info;
    public OptionItem valuePair;
    public FormModel config;
    String listName;

    public ListController(String listName, FormModel config) {
        this.listName = listName;
        this.config = config;
        this.viewClass = T1ListView.class;
    }

    /**
     * The model must be created before super.onViewReady. actions is available only after this
     * method, so finishEdit and stopLoading depend on it having run.
     */
    @Override
    public void onViewReady() {
        model = new ItemListModel(config, openedView);
        super.onViewReady();
        actions = new ButtonActionController(this, config, openedView);
        openedView.pageState = actions;
        openedView.presenter = this;
        openedView.dataModel = config;
        // A wizard configuration makes the view editable, and update rights on the template in the
        // loader cache let items be edited.
        if (config.wizard != null) {
            openedView.editable = true;
        }
        if (config.loaderCache.canUpdate(config.templateName)) {
            openedView.canEditItem = true;
        }
        openedView.setTitle(listName);
        // A simple search clears the view and paging flag, stores the text, then loads through
        // noMoreCallback. That field is assigned further down, which works because this callback
        // only runs later, when a search happens.
        openedView.statusCallback = new Callback2<String>() {
            @Override
            public void onResult(@NonNull String data) {
                openedView.reset();
                model.resetFlag();
                model.setSimpleSearch(data);
                openedView.noMoreCallback.onTick();
            }
        };
        openedView.reloadCallback = new TaskScheduler() {
            @Override
            public void onTick() {
                resetAndReload();
            }
        };
        openedView.setRefreshCallback(new TaskScheduler() {
            @Override
            public void onTick() {
                resetAndReload();
            }
        });
        // Unlike reload, load-more skips reset and resetFlag, so the rows already shown and the
        // paging flag stay as they are.
        openedView.loadMoreCallback = new TaskScheduler() {
            @Override
            public void onTick() {
                restart();
            }
        };
        openedView.noMoreCallback = new TaskScheduler() {
            @Override
            public void onTick() {
                model.loadList(new Callback2<List<BaseFormModel>>() {
                    @Override
                    public void onResult(@NonNull List<BaseFormModel> data) {
                        openedView.SyncList(data);
                    }
                });
            }
        };
    }

    public void registerView(BaseFormPresenter presenter) {
        presenter.addListener(openedView);
    }

    /**
     * Runs the button actions, reloads the list, then shows a password or code prompt if the form
     * header asks for one.
     */
    public void finishEdit() {
        actions.execute();
        restart();
        showStatusMessage(config.header);
    }

    /**
     * Limits this list to rows related to a parent record. For a NewLookup field the pair is taken
     * from the parent's otherKey (value) and display (text) fields, and both must be present. For
     * a Text field the parent's billId is used for both. Example: a Text field "Customer" and
     * billId "B42" give the filter Customer = B42 with text B42.
     */
    public void applyInfo(FilterNode info, BaseFormModel data) {
        openedView.canRelateItem = info.hasChildren();
        this.info = info;
        FormField field = config.header.findEntityField(info.nextField);
        if(field != null) {
            if (field.type.equals("NewLookup")) {
                TextValue value = data.getFieldItem(field.otherKey);
                TextValue text = data.getFieldItem(field.display);
                if (value != null && text != null) {
                    valuePair = new OptionItem(value.value, text.value);
                }
            } else if (field.type.equals("Text")) {
                valuePair = new OptionItem(data.billId, data.billId);
            }
            if (valuePair != null) {
                model.setFilterField(info.nextField, field.type, valuePair.value, valuePair.text);
            }
        }
    }

    public void applyLookupValue(RelateView info, TextValue value) {
        // The field type passed to the filter is read from the form header by the relation's own
        // field name.
        model.setFilterField(info.thisField, model.getFieldValue(info.thisField, config.header), value.value, value.text);
    }

    @Override
    public void syncViews() {
        openedView.SyncList(items);
    }

    public void resetAndReload() {
        openedView.reset();
        model.resetFlag();
        restart();
    }

    public String getSearchText() {
        return openedView.getSelectedKeys();
    }

    /**
     * Drops the rows the user selected and, if the adapter is then empty, shows the no-result
     * state.
     */
    public void ensureNotEmpty() {
        openedView.removeSelected();
        if (openedView.adapterHelper.items.isEmpty()) {
            openedView.showNoResult();
        }
    }

    public void highlightItem(int position) {
        openedView.showEventLoading(position);
    }

    /**
     * The dialog's result is set as the model's filter for the reload it triggers. It is set back
     * to null once resetAndReload returns, so later refreshes do not use it.
     */
    public void addNewItem() {
        final SearchDialogController controller = new SearchDialogController(config);
        controller.onResult = new Callback2<JSONObject>() {
            @Override
            public void onResult(@NonNull JSONObject data) {
                model.setFilter(data);
                resetAndReload();
                model.setFilter((JSONObject)null);
            }
        };
        controller.loadView(null);
    }

    public void stopLoading() {
        actions.runCreate();
    }

    public void hideFooter() {
        openedView.footerView.setVisibility(View.GONE);
    }

    /**
     * Only a node that is not at level 0 and not one-to-many needs a check. That list must be
     * empty, so a count of 0 runs callback and any other count shows a toast. Example: level 2,
     * oneToMany false and a count of 1 give the toast, and callback never runs. A failing count is
     * only logged. With no info, or at level 0, callback runs at once.
     */
    public void checkRelatePermission(final TaskScheduler callback) {
        if(info != null && info.level != 0 && !info.oneToMany) {
            model.countItems(new Callback2<Integer>() {
                @Override
                public void onResult(@NonNull Integer data) {
                    if(data == 0) {
                        callback.onTick();
                    } else {
                        ToastUtil.showToast(StringResources.getString(R.string.msg_list_norelate));
                    }
                }
            }, new TaskScheduler() {
                @Override
                public void onTick() {
                    Log.i("Error", "T1ListController CheckRelateAddPermission GetListCount ecb");
                }
            });
        } else {
            callback.onTick();
        }
    }

    /**
     * The password prompt wins when both it and an SMS option are enabled. With neither enabled,
     * no dialog appears.
     */
    private void showStatusMessage(BillModel model) {
        if (model.passwordEnabled) {
            openedView.showPasswordDialog();
        } else if (model.smsVerificationEnabled || model.aliyunSmsEnabled) {
            openedView.showCodeDialog();
        }
    }

    /**
     * Passes the entered text to the model's changePassword. callback is the success path, and any
     * error text is toasted.
     */
    public void submitCode(final String input, final TaskScheduler callback) {
        model.changePassword(input, callback, new Callback2<String>() {
            @Override
            public void onResult(@NonNull String data) {
                ToastUtil.showToast(data);
            }
        });
    }

    public void sendVerification(String code, final TaskScheduler callback) {
        model.verifyCode(code, callback, new Callback2<String>() {
            @Override
            public void onResult(@NonNull String data) {
                ToastUtil.showToast(data);
            }
        });
    }

    /**
     * callback also serves as loadInfo's error handler, so on failure it runs without info or
     * canRelateItem being updated.
     */
    public void fetchInfo(final TaskScheduler callback) {
        model.loadInfo(new Callback2<FilterNode>() {
            @Override
            public void onResult(@NonNull FilterNode data) {
                info = data;
                openedView.canRelateItem = info.hasChildren();
                if(callback != null) {
                    callback.onTick();
                }
            }
        }, callback);
    }

    public void resendCode(final TaskScheduler callback) {
        model.sendCode(new TaskScheduler() {
            @Override
            public void onTick() {
                ToastUtil.showToast(StringResources.getString(R.string.msg_list_codesended));
                if(callback != null) {
                    callback.onTick();
                }
            }
        }, new Callback2<String>() {
            @Override
            public void onResult(@NonNull String data) {
                ToastUtil.showToast(data);
            }
        });
    }
}
