/*
 * Shows approval messages and lets the user approve or reject them. The instance side only sets
 * the layout, finds the list and sets the title. The static bindDetail fills one cell view from an
 * ApproveDetailPresenter's model. It writes the sender, title and content, and colours a status
 * label by whether the message is done and how its last record ended. It also wires the reject,
 * approve, retry and open-bill controls, all found by string tags. Approve and reject go through
 * the presenter with success and failure callbacks, while open-bill is guarded by the static
 * actionInProgress flag shared by every cell.
 */
package zaltenix.iasst.t1.view.Approve;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.base.list.ClickThrottle;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;
import zaltenix.iasst.t1.ui.BaseConsumerView;
import zaltenix.iasst.t1.model.approval.ApproveMessage;
import zaltenix.iasst.t1.presenter.approve.ApproveDetailPresenter;
import zaltenix.iasst.t1.billing.ModuleLauncher;

/**
 * 审批的详情页面的View层
 */

public class T1ApproveDetailView extends BaseConsumerView {
    @Override
    public void onViewReady() {
        super.onViewReady();
        setContentView2(R.layout.view_t1_approve_detail);
        bindViews();
    }

    public void bindViews() {
        listView = (ListView) findViewById(R.id.view_t1_approve_listview);
        setTitle(StringResources.getString(R.string.approve_detail));
    }

    public static void bindDetail(final View view, final ApproveDetailPresenter presenter, final TaskScheduler onDone) {
        // The cell shows the presenter's model, and the callbacks below push changes back through
        // updateModel.
        final ApproveMessage message = presenter.model;

        ((TextView) view.findViewWithTag("2120")).setText(message.sender);
        ((TextView) view.findViewWithTag("2130")).setText(message.title);
        ((TextView) view.findViewWithTag("2150")).setText(message.content);
        // Every view is found by string tag, so the cell layout must carry each tag. Only
        // primaryAction is null-checked before use; the others are used directly.
        TextView historyStatus = (TextView) view.findViewWithTag("2140");
        final View secondaryAction = view.findViewWithTag("2230");
        final View primaryAction = view.findViewWithTag("2220");
        final View retryAction = view.findViewWithTag("2170");
        final View actionButton = view.findViewWithTag("2260");
        final View loadingView = view.findViewWithTag("2161");

        if (message.done) {
            // A done message shows as rejected only when it has records and the last one's
            // operation equals "驳回". A done message with no records shows as approved. The tag
            // 2210 block is hidden once done and shown while pending.
            if (message.approveRecords.size() > 0 && message.approveRecords.get(message.approveRecords.size() - 1).operation.equals("驳回")) {
                historyStatus.setText(StringResources.getString(R.string.approve_rejected));
                historyStatus.setTextColor(Color.parseColor("#f36d49"));
            }else{
                historyStatus.setText(StringResources.getString(R.string.approve_approved));
                historyStatus.setTextColor(Color.parseColor("#60c665"));
            }
            view.findViewWithTag("2210").setVisibility(View.GONE);
        } else {
            historyStatus.setText(StringResources.getString(R.string.approve_wait));
            historyStatus.setTextColor(Color.parseColor("#f7bf28"));
            view.findViewWithTag("2210").setVisibility(View.VISIBLE);
        }
        // On success the caller's onDone runs first, and then the model is handed back to the
        // presenter. The list view passes an adapter refresh as onDone.
        final TaskScheduler onSuccess = new TaskScheduler() {
            @Override
            public void onTick() {
                onDone.onTick();
                presenter.updateModel(message);
            }
        };
        // On failure the retry row and button are shown, and the button runs message.retryAction.
        // The message must hold that action by the time the button is tapped.
        final TaskScheduler onFailure = new TaskScheduler() {
            @Override
            public void onTick() {
                retryAction.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setOnClickListener(new ClickThrottle() {
                    @Override
                    public void onThrottledClick() {
                        message.retryAction.onTick();
                    }
                });
                presenter.updateModel(message);
            }
        };
        // Reject has two paths. If the cell has a tag 2270 field, its text is the comment and
        // reject is sent at once. Otherwise a dialog asks for the comment, and only on confirm do
        // the action groups switch to the processing state and reject is sent.
        view.findViewWithTag("2240").setOnClickListener(new ClickThrottle() {
            @Override
            public void onThrottledClick() {
                if (view.findViewWithTag("2270") != null) {
                    String comment = ((TextView) view.findViewWithTag("2270")).getText().toString();
                    presenter.reject(comment, onSuccess, onFailure);
                    // updateModel runs here right after reject is called, and again inside
                    // whichever callback fires later.
                    presenter.updateModel(message);
                } else {
                    showInputDialog(new Callback2<String>() {
                        @Override
                        public void onResult(@NonNull String text) {
                            if (primaryAction != null) {
                                primaryAction.setVisibility(View.GONE);
                            }
                            secondaryAction.setVisibility(View.VISIBLE);
                            presenter.reject(text, onSuccess, onFailure);
                        }
                    });
                }
            }
        });
        // Approve follows the same two paths as reject, using presenter.approve.
        view.findViewWithTag("2250").setOnClickListener(new ClickThrottle() {
            @Override
            public void onThrottledClick() {
                if (view.findViewWithTag("2270") != null) {
                    String comment = ((TextView) view.findViewWithTag("2270")).getText().toString();
                    presenter.approve(comment, onSuccess, onFailure);
                    presenter.updateModel(message);
                } else {
                    showInputDialog(new Callback2<String>() {
                        @Override
                        public void onResult(@NonNull String text) {
                            if (primaryAction != null) {
                                primaryAction.setVisibility(View.GONE);
                            }
                            secondaryAction.setVisibility(View.VISIBLE);
                            presenter.approve(text, onSuccess, onFailure);
                        }
                    });
                }
            }
        });

        // processing decides which action group is visible: the primary group while idle, the
        // secondary group while a request runs. This matches what the dialog path sets before
        // sending.
        if (message.processing) {
            if (primaryAction != null) {
                primaryAction.setVisibility(View.GONE);
            }
            secondaryAction.setVisibility(View.VISIBLE);
        } else {
            if (primaryAction != null) {
                primaryAction.setVisibility(View.VISIBLE);
            }
            secondaryAction.setVisibility(View.GONE);
        }

        // A message that already holds a retryAction shows the retry controls every time the cell
        // is bound.
        if (message.retryAction != null) {
            retryAction.setVisibility(View.VISIBLE);
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setOnClickListener(new ClickThrottle() {
                @Override
                public void onThrottledClick() {
                    message.retryAction.onTick();
                }
            });
        }

        // A tap is ignored while actionInProgress is set, and this holds across all cells. The
        // ModuleLauncher callback hides the spinner and clears the flag, allowing the next launch.
        view.findViewWithTag("2160").setOnClickListener(new ClickThrottle() {
            @Override
            public void onThrottledClick() {
                if (!actionInProgress) {
                    loadingView.setVisibility(View.VISIBLE);
                    actionInProgress = true;
                    ModuleLauncher.initWithCallback(message.itemTypeId, message.id, new TaskScheduler() {
                        @Override
                        public void onTick() {
                            loadingView.setVisibility(View.GONE);
                            actionInProgress = false;
                        }
                    });
                }
            }
        });
    }

    /**
     * Static, so at most one open-bill launch is tracked at a time, whatever cell or instance
     * started it.
     */
    static Boolean actionInProgress = false;

    /**
     * Builds the dialog on AppContext.activity, so AppContext must already be initialised. Cancel
     * just closes the dialog, while confirm passes the typed text, which may be empty, to the
     * callback.
     */
    private static void showInputDialog(final Callback2<String> callback) {
        final EditText input = new EditText(AppContext.activity);
        new AlertDialog.Builder(AppContext.activity)
                .setTitle(StringResources.getString(R.string.approve_popup_title))
                .setView(input)
                .setNegativeButton(StringResources.getString(R.string.base_cancel), null)
                .setPositiveButton(StringResources.getString(R.string.base_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = input.getText().toString();
                        callback.onResult(name);
                    }

                })
                .show();
    }

    /**
     * Set by bindViews once the layout is in place.
     */
    public ListView listView;
}
