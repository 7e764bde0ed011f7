/*
 * Builds a bottom action bar of up to three buttons and adds it to the host activity's content
 * view the first time a button is requested. The first two added actions fill the first and second
 * buttons. Later actions are collected into parallel label and callback lists, and the third
 * button turns into a "more" button that opens a picker over them. Once the bar exists, notifyHost
 * lets the host make room for it, and subclasses override that hook and the slot check.
 */
package zaltenix.iasst.t1.view.T1Module;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.base.dialog.OptionPickerDialog;
import zaltenix.iasst.base.list.BaseActivity;
import zaltenix.iasst.base.list.ClickThrottle;
import zaltenix.iasst.base.util.DpUtil;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;

public class ListBottomBar {
    View rootView;

    /**
     * Button slots left: starts at 3 and drops by one for each button put to use. At 1 the next
     * action turns the third button into "more"; at 0 every further action only joins the "more"
     * list.
     */
    int freeSlots = 3;

    View firstButton;
    TextView firstButtonText;
    View secondButton;
    TextView secondButtonText;

    View thirdButton;
    TextView thirdButtonText;

    BaseActivity host;

    public ListBottomBar(BaseActivity host) {
        this.host = host;
    }

    /**
     * Takes the first button without checking freeSlots, so later addButton calls see one slot
     * fewer and, with the first button visible, fill the second.
     */
    public void showDeleteButton(TaskScheduler callback) {
        ensureBottomView();
        firstButtonText.setText(StringResources.getString(R.string.button_delete));
        firstButton.setVisibility(View.VISIBLE);
        firstButton.setOnClickListener(new ClickThrottle() {
            @Override
            public void onThrottledClick() {
                if (callback != null) {
                    callback.onTick();
                }
            }
        });

        freeSlots--;
    }

    public void addButton(String title, TaskScheduler callback) {
        ensureBottomView();

        // Trace from a fresh bar: the first call goes to button one (3→2), the second to button
        // two (2→1), the third makes button three "more" and stores its own title in the list
        // (1→0), and the fourth and later only append to the list.
        if (freeSlots > 1) {
            if (firstButton.getVisibility() == View.GONE) {
                firstButtonText.setText(title);
                firstButton.setVisibility(View.VISIBLE);
                firstButton.setOnClickListener(new ClickThrottle() {
                    @Override
                    public void onThrottledClick() {
                        if (callback != null) {
                            callback.onTick();
                        }
                    }
                });
            }
            else {
                secondButtonText.setText(title);
                secondButton.setVisibility(View.VISIBLE);
                secondButton.setOnClickListener(new ClickThrottle() {
                    @Override
                    public void onThrottledClick() {
                        if (callback != null) {
                            callback.onTick();
                        }
                    }
                });
            }

            freeSlots--;
        } else {
            // the last slot becomes a "more" button listing the remaining actions
            if (freeSlots == 1) {
                thirdButtonText.setText(StringResources.getString(R.string.button_more));
                thirdButton.setVisibility(View.VISIBLE);
                thirdButton.setOnClickListener(new ClickThrottle() {
                    @Override
                    public void onThrottledClick() {
                        // The picker is built once, on the first tap, over the labels list as it
                        // stands; the index it reports selects the callback at the same position.
                        if (moreMenu == null) {
                            moreMenu = new OptionPickerDialog();
                            moreMenu.setItems(labels, new Callback2<Integer>() {
                                @Override
                                public void onResult(@NonNull Integer integer) {
                                    TaskScheduler cb = callbacks.get(integer);
                                    if (cb != null) {
                                        cb.onTick();
                                    }
                                }
                            });
                        }

                        moreMenu.show();
                    }
                });

                freeSlots--;
            }

            // Created on the first overflow action, and both lists grow together, so a label's
            // index always matches its callback's index.
            if (labels == null) {
                labels = new ArrayList<String>();
                callbacks = new ArrayList<TaskScheduler>();
            }

            labels.add(title);
            callbacks.add(callback);
        }
    }

    List<String> labels;
    List<TaskScheduler> callbacks;

    OptionPickerDialog moreMenu;

    private void ensureBottomView() {
        // Inflation happens once; later calls reuse the same views and the same slot count.
        if (rootView != null) {
            return;
        }

        rootView = AppContext.inflateView(R.layout.view_t1_list_bottomview);

        firstButton = (View) rootView.findViewById(R.id.listViewBottomButton1);
        firstButtonText = (TextView) rootView.findViewById(R.id.listViewBottomButton1Text);
        secondButton = (View) rootView.findViewById(R.id.listViewBottomButton2);
        secondButtonText = (TextView) rootView.findViewById(R.id.listViewBottomButton2Text);
        thirdButton = (View) rootView.findViewById(R.id.listViewBottomButton3);
        thirdButtonText = (TextView) rootView.findViewById(R.id.listViewBottomButton3Text);


        // The bar is 44dp high, full width and pinned to the bottom, so host.contentView must lay
        // out its children with RelativeLayout parameters.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DpUtil.dpToPx(44.0F));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rootView.setLayoutParams(params);

        host.contentView.addView(rootView);

        // Called only after the bar is attached, so the host can lay out around it.
        notifyHost();

    }

    /**
     * In this class there is never a free slot; subclasses supply their own rule.
     */
    public Boolean hasFreeSlot() {
        return false;
    }

    public void notifyHost() {
        // A collapsible form host moves its form up by the bar's height. Any other host gets no
        // call.
        if (host instanceof T1CollapsibleListView) {
            ((T1CollapsibleListView)host).onBottomChanged();
        }
    }
}
