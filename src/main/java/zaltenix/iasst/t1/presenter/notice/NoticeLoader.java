/*
 * Runs a message action on the server and handles the reply. It shows any server tag as a toast,
 * runs the bill actions returned in the JSON and then calls onSuccess. An empty reply, a parse
 * error or any failure callback instead passes onRetry a task that runs the same load again with
 * the same arguments.
 */
package zaltenix.iasst.t1.presenter.notice;

import android.support.annotation.NonNull;

import org.json.JSONException;

import zaltenix.iasst.base.base.ToastUtil;
import zaltenix.iasst.base.list.BaseActivity;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.t1.event.post.BillEventController;
import zaltenix.iasst.t1.model.approval2.BillActions;
import zaltenix.iasst.t1.model.message.MessageAction;
import zaltenix.iasst.t1.net.T1Response;

public class NoticeLoader {
    /**
     * The action this loader executes; it is set once in the constructor.
     */
    MessageAction model;

    public NoticeLoader(MessageAction model)
    {
        this.model=model;
    }

    //加载通知内容
    public void loadNotice(final boolean refresh, final TaskScheduler onSuccess, final Callback2<TaskScheduler> onRetry )
    {
        // Takes three handlers: a result callback, a failure callback with a result and a
        // no-result path, and a final scheduler. Every path except a successful parse offers a
        // retry.
        model.execute(new Callback2<T1Response>() {

            @Override
            public void onResult(@NonNull T1Response result) {
                // The server tag is shown even on success, before the JSON is checked.
                if(result.tag.length()>0) {
                    ToastUtil.showToast(result.tag);
                }
                // A reply with no JSON stops here; the retry task is offered only when onRetry is
                // non-null, otherwise the load ends with nothing shown.
                if(result.json==null)
                {
                    if(onRetry!=null)
                        onRetry.onResult(new TaskScheduler() {
                            @Override
                            public void onTick() {
                                loadNotice(refresh, onSuccess, onRetry);
                            }
                        });
                    return;
                }
                // A NullPointerException anywhere in this block, including from a null onSuccess,
                // is handled the same as a JSON parse failure.
                try {
                    BillActions actions = new BillActions(result.json);
                    //判断是否有关闭页面的操作，如果是就关闭到最前面的部分
                    if(refresh && actions.hasClose())
                    {
                        // Returns to the default screen before the actions run, and only on a
                        // refreshing load whose actions include a close.
                        BaseActivity.showDefault();
                    }
                    BillEventController.runActions(actions);
                    onSuccess.onTick();
                }
                catch(NullPointerException e){
                    e.printStackTrace();
                    if(onRetry!=null)
                        onRetry.onResult(new TaskScheduler() {
                            @Override
                            public void onTick() {
                                loadNotice(refresh, onSuccess, onRetry);
                            }
                        });
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    if(onRetry!=null)
                        onRetry.onResult(new TaskScheduler() {
                            @Override
                            public void onTick() {
                                loadNotice(refresh, onSuccess, onRetry);
                            }
                        });
                }
            }
        },new Callback2<T1Response>() {
            // Each failure path reuses the same refresh flag and callbacks, so a retry behaves the
            // same as the first call.
            @Override
            public void onResult(@NonNull T1Response result) {
                if (onRetry != null)
                    onRetry.onResult(new TaskScheduler() {
                        @Override
                        public void onTick() {
                        loadNotice(refresh, onSuccess, onRetry);
                        }
                    });
            }

            @Override
            public void onTick() {
                if (onRetry != null)
                    onRetry.onResult(new TaskScheduler() {
                        @Override
                        public void onTick() {
                            loadNotice(refresh, onSuccess, onRetry);
                        }
                    });
            }
        },new TaskScheduler() {
            @Override
            public void onTick() {
                if (onRetry != null)
                    onRetry.onResult(new TaskScheduler() {
                        @Override
                        public void onTick() {
                            loadNotice(refresh, onSuccess, onRetry);
                        }
                    });
            }
        });
    }
}
