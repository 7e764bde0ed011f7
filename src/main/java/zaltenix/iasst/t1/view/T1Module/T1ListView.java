/*
 * Shows a paged list of a module's records and handles selection and the access dialogs. Each row
 * gets its own display presenter from PresenterFactory, which supplies the row's texts and avatar.
 * Tapping a row builds a fresh presenter that loads and refreshes the record's screen. The
 * selected list keeps checked records across scrolling and feeds getSelectedKeys and
 * removeSelected; reset empties it with the items. The password and code dialogs pass their input
 * to presenter and close only when it runs the dismiss callback. dataModel, presenter,
 * statusCallback and reloadCallback must be set before rows bind or those events fire.
 */
package zaltenix.iasst.t1.view.T1Module;

import android.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import zaltenix.iasst.base.adapter.ItemPosition;
import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.base.contract.ViewRenderer;
import zaltenix.iasst.base.list.BaseActivity;
import zaltenix.iasst.base.list.ClickThrottle;
import zaltenix.iasst.base.util.ImageUtil;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;
import zaltenix.iasst.t1.billing.BaseFormPresenter;
import zaltenix.iasst.t1.billing.ListController;
import zaltenix.iasst.t1.billing.PresenterFactory;
import zaltenix.iasst.t1.billing.action.ButtonActionController;
import zaltenix.iasst.t1.model.approval2.FormModel;
import zaltenix.iasst.t1.model.dialog.BaseFormModel;
import zaltenix.iasst.t1.ui.PagedListView;

/**
 * Records of a module: each row is shown through the record's display presenter, a tap opens the
 * record, the check mark selects it for the list actions.
 */
public class T1ListView extends PagedListView<BaseFormModel> {
    public ButtonActionController pageState;
    public ListController presenter;
    public FormModel dataModel;
    public boolean editable;
    public boolean canEditItem;
    public boolean canRelateItem;
    public Callback2<String> statusCallback;
    public TaskScheduler reloadCallback;
    public TaskScheduler noMoreCallback;
    /**
     * The action bar under the list (EmbeddedBottomBar sets it once it is added).
     */
    public View footerView;

    /**
     * Holds the checked records and survives rebinding, so the marks return when rows scroll back
     * into view.
     */
    List<BaseFormModel> selected = new ArrayList<>();

    @Override
    public void onViewReady() {
        super.onViewReady();
        // An empty placeholder, so footerView is never null before the bar replaces it.
        footerView = new View(this);
        showLoading();
    }

    /**
     * A full page keeps load-more armed; the presenter's loadMoreCallback loads the next one.
     */
    @Override
    public void SyncList(List<BaseFormModel> result) {
        // Each page is handed to loadItems with the inherited loadMoreCallback, which decides
        // whether more pages load.
        loadItems(result, loadMoreCallback);
    }

    @Override
    public void reset() {
        super.reset();
        // The selection is cleared with the items, so it never refers to records that are no
        // longer listed.
        items.clear();
        selected.clear();
    }

    @Override
    public ViewRenderer createRenderer(final BaseFormModel item) {
        // The row presenter is made once per renderer, not on every bind, and it supplies the
        // texts and avatar each time the row is bound.
        final BaseFormPresenter row = PresenterFactory.createDisplay(dataModel, item);
        return new ViewRenderer() {
            @Override
            public int getViewType() {
                // Every row returns 1, so all rows share one view type and recycle the same
                // listview_cell layout.
                return 1;
            }

            @Override
            public View getItemView() {
                return AppContext.inflateView(R.layout.listview_cell);
            }

            @Override
            public void bindItem(View itemView, ItemPosition position) {
                bindRow(itemView, item, row);
            }

            @Override
            public int getItemHeight(ItemPosition position) {
                return 0;
            }
        };
    }

    void bindRow(View itemView, final BaseFormModel item, BaseFormPresenter row) {
        bindTitle((TextView) itemView.findViewById(R.id.listViewCellTitle), row);
        bindSubtitle((TextView) itemView.findViewById(R.id.listViewCellContent), row);
        bindBottomText((TextView) itemView.findViewById(R.id.listViewCellBottom), row);
        ImageView image = itemView.findViewById(R.id.listViewCellImage);
        String url = row.getAvatarUrl();
        // An empty url hides the image and skips loading. getAvatarUrl must not return null,
        // because length() is called on it.
        image.setVisibility(url.length() == 0 ? View.GONE : View.VISIBLE);
        if (url.length() > 0)
            ImageUtil.displayImage(image, url);
        itemView.findViewById(R.id.listViewCellDeleteView).setVisibility(View.GONE);

        final ImageView chooseImage = itemView.findViewById(R.id.listViewCellChooseImage);
        zaltenix.iasst.t1.ui.ImageUtil.setImageByName(chooseImage, selected.contains(item) ? "v4_t1i_checked" : "v4_t1i_unchecked");
        itemView.findViewById(R.id.listViewCellChooseView).setOnClickListener(new ClickThrottle() {
            @Override
            public void onThrottledClick() {
                // remove returns false when the record was not selected, so one tap toggles. For
                // example, a checked record is removed, and an unchecked one is added.
                if (!selected.remove(item))
                    selected.add(item);
                zaltenix.iasst.t1.ui.ImageUtil.setImageByName(chooseImage, selected.contains(item) ? "v4_t1i_checked" : "v4_t1i_unchecked");
            }
        });
        itemView.setOnClickListener(new ClickThrottle() {
            @Override
            public void onThrottledClick() {
                // A new presenter is built for each tap; refresh runs only after loadView reports
                // the view loaded.
                final BaseFormPresenter display = PresenterFactory.createDisplay(dataModel, item);
                display.loadView(new TaskScheduler() {
                    @Override
                    public void onTick() {
                        display.refresh();
                    }
                });
            }
        });
    }

    public void bindTitle(TextView titleText, BaseFormPresenter item) {
        titleText.setText(item.getThumbUrl());
    }

    public void bindSubtitle(TextView subtitleText, BaseFormPresenter item) {
        subtitleText.setText(item.getImageUrl());
    }

    public void bindBottomText(TextView bottomText, BaseFormPresenter item) {
        bottomText.setText(item.getFileUrl());
    }

    /**
     * The ids of the selected records, comma-joined ("" when none is selected).
     */
    public String getSelectedKeys() {
        // For selected ids A1 and B2 this builds "A1,B2"; a comma goes before every id except the
        // first.
        StringBuilder keys = new StringBuilder();
        for (BaseFormModel m : selected) {
            if (keys.length() > 0)
                keys.append(",");
            keys.append(m.billId);
        }
        return keys.toString();
    }

    public void removeSelected() {
        for (BaseFormModel m : selected) {
            // The record is found with equals. Items and the adapter are trimmed at the same index
            // to keep them in step, and records already gone are skipped.
            int index = items.indexOf(m);
            if (index >= 0) {
                items.remove(index);
                adapterHelper.removeItem(index);
            }
        }
        selected.clear();
        adapterHelper.refresh();
    }

    /**
     * A list event is running (VISIBLE) or done.
     */
    public void showEventLoading(int visibility) {
        // Any value other than VISIBLE, such as GONE or INVISIBLE, shows the content again.
        if (visibility == View.VISIBLE)
            showLoading();
        else
            showContent();
    }

    /**
     * The records ask for the bill password; the dialog stays until it is accepted, cancel leaves.
     */
    public void showPasswordDialog() {
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // The positive button gets a null listener in showGate and its own listener here after
        // show. So tapping it does not close the dialog by default; only the dismiss callback
        // does.
        final AlertDialog dialog = showGate(R.string.listview_password, input, null);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new ClickThrottle() {
            @Override
            public void onThrottledClick() {
                // The dialog stays open until presenter runs the callback, for example after the
                // code is accepted.
                presenter.submitCode(input.getText().toString(), dismiss(dialog));
            }
        });
    }

    /**
     * The records ask for a code sent by SMS; it can be sent again.
     */
    public void showCodeDialog() {
        final EditText input = new EditText(this);
        // Only digits are typed, unlike the masked text of the password dialog.
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        final AlertDialog dialog = showGate(R.string.listview_code, input, StringResources.getString(R.string.listview_resend));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new ClickThrottle() {
            @Override
            public void onThrottledClick() {
                presenter.sendVerification(input.getText().toString(), dismiss(dialog));
            }
        });
        // Resend leaves the dialog open and passes no callback.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new ClickThrottle() {
            @Override
            public void onThrottledClick() {
                presenter.resendCode(null);
            }
        });
    }

    /**
     * Not cancelable, so back or an outside tap cannot close it; cancel leaves the screen through
     * goBack.
     */
    private AlertDialog showGate(int title, EditText input, String neutral) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(StringResources.getString(title))
                .setView(input)
                .setCancelable(false)
                .setPositiveButton(StringResources.getString(R.string.base_confirm), null)
                .setNegativeButton(StringResources.getString(R.string.base_cancel), new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface d, int which) {
                        goBack();
                    }
                });
        // Only the code dialog passes a neutral label; null leaves that button out.
        if (neutral != null)
            builder.setNeutralButton(neutral, null);
        // show must come before getButton, since the buttons exist only once the dialog is shown.
        return builder.show();
    }

    private TaskScheduler dismiss(final AlertDialog dialog) {
        return new TaskScheduler() {
            @Override
            public void onTick() {
                dialog.dismiss();
            }
        };
    }

    /**
     * Back from a record's form: the records are loaded again, as they may have changed.
     */
    @Override
    public void onChildClosed(BaseActivity v) {
        // Only returns from T1CreateView screens, including its edit, display and dialog
        // subclasses, reload the list.
        if (v instanceof T1CreateView)
            reloadCallback.onTick();
    }

    /**
     * The simple search was submitted.
     */
    @Override
    public void showMessage(String message) {
        // The text goes to statusCallback, which must be set before a search is submitted.
        statusCallback.onResult(message);
    }

    /**
     * The search was closed: the records are loaded again without it.
     */
    @Override
    public void showLoading2() {
        reloadCallback.onTick();
    }

    /**
     * The search box took focus: the search page with the template's filters opens.
     */
    @Override
    public void dismissLoading() {
        presenter.addNewItem();
    }
}
