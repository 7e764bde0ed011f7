/*
 * Turns incoming push messages into system notifications and holds the one active push client. A
 * start method chooses the client that bindAccount and unbindAccount forward to; with none chosen,
 * those calls only log. While the app is in the foreground, onReceiveMessage only logs. Otherwise
 * it sets up the app context, may get a login token and then fetch message details on background
 * threads, and finally posts a notification whose tap target depends on the message type. The
 * login and company models are static and shared, so once sessionInfo holds a token, later
 * messages skip the token step.
 */
package zaltenix.iasst.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import org.json.JSONException;

import zaltenix.iasst.base.AppHelper;
import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.LocalDataStore;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.push.aliyun.AliyunPush;
import zaltenix.iasst.push.t1yun.T1yunPush;
import zaltenix.iasst.push.tencent.TencentPush;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.t1.model.login.CompanyModel;
import zaltenix.iasst.t1.model.login.LoginModel;
import zaltenix.iasst.t1.net.ApiClient;
import zaltenix.iasst.t1.net.T1Response;
import zaltenix.iasst.t1.server.CrashReporter;
import zaltenix.iasst.t1.server.view.T1DisplayView;
import zaltenix.iasst.t1.server.view.T1NoticeDetailView;

public class PushManager {
    private static PushManager instance;
    private final String tag = "Push";
    /**
     * Stays null until a start method runs. Each later start call replaces it, so the last one
     * called wins.
     */
    private PushClient pushClient;

    /**
     * Shared across all messages. A non-null token here sends onReceiveMessage straight to
     * getPushInfo.
     */
    private static LoginModel sessionInfo = new LoginModel();
    private static CompanyModel loginModel = new CompanyModel();

    /**
     * These are the default icons. buildNotification overwrites them with ids saved by
     * setNotificationIcon, and they stay overwritten for later notifications.
     */
    private int smallIconId = R.drawable.t1_icon_24;
    private int largeIconId = R.drawable.t1_icon;

    private PushManager() {
    }

    /**
     * Creates the instance lazily on first call, then returns the same one each time.
     */
    public static PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public void startT1yunPush(Context context) {
        Log.i(tag, "StartT1yunPush");
        this.pushClient = new T1yunPush(context);
    }

    public void startTencentPush(Context context) {
        Log.i(tag, "StartTencentPush");
        pushClient = new TencentPush(context);
    }

    public void startAliyunPush(Context context) {
        Log.i(tag, "StartAliyunPush");
        pushClient = new AliyunPush(context);
    }

    /**
     * The ids are saved as strings in LocalDataStore, not kept in fields. buildNotification parses
     * them back each time it runs, so they take effect for every notification after this call.
     */
    public void setNotificationIcon(int small, int large) {
        Log.i(tag, "SetNotificationIcon");
        LocalDataStore.put("largeIconId", String.valueOf(large));
        LocalDataStore.put("smallIconId", String.valueOf(small));

    }

    public void bindAccount(String account) {
        Log.i(tag, "BindAccount: " + account);
        if (pushClient != null) {
            pushClient.bindAccount(account);
        }
    }

    public void unbindAccount(String account) {
        Log.i(tag, "UnbindAccount: " + account);
        if (pushClient != null) {
            pushClient.unbindAccount(account);
        }
    }

    /**
     * The steps run as a chain of TaskScheduler callbacks: notifyTask builds the notification and
     * is always the final step. Any failure along the way falls back to it, so the notification
     * still appears, just without server details.
     */
    public void onReceiveMessage(final Context context, final PushMessage message) {
        //判断程序是否在后台，true:代表在前台
        if (AppHelper.isAppInForeground(context)) {
            Log.i(tag, "ReceiveData isAppOnForeground message: " + message.toJson());

        } else {
            // This must run before buildNotification, which reads icon ids from LocalDataStore.
            init(context);
            final TaskScheduler notifyTask = new TaskScheduler() {
                @Override
                public void onTick() {
                    Log.i(tag, "ReceiveData fcb");
                    buildNotification(context, message);
                }
            };

            // msgId is empty when the content was not JSON, or when it had neither msgType nor
            // msgId, because PushMessage joins the two. Such messages are posted at once, with no
            // network step.
            if (message.msgId.isEmpty()) {
                Log.i(tag, "ReceiveData msgId isEmpty");
                notifyTask.onTick();
                return;
            }

            final TaskScheduler fetchInfoTask = new TaskScheduler() {
                @Override
                public void onTick() {
                    Log.i(tag, "ReceiveData GetPushInfo");
                    getPushInfo(message, notifyTask);
                }
            };

            if (sessionInfo.token != null) {
                Log.i(tag, "ReceiveData token != null");
                fetchInfoTask.onTick();
            } else {
                // fetchInfoTask runs on success and notifyTask on failure, so a token failure
                // still posts the plain notification.
                getToken(fetchInfoTask, notifyTask);
            }

        }
    }

    /**
     * Each step runs only after the one before succeeds: load the cached company, then the cached
     * login, then check the token on a new thread. Any failure runs failed, which may be null.
     */
    private void getToken(final TaskScheduler done, final TaskScheduler failed) {
        Log.i(tag, "GetToken");
        loginModel.loadCachedCompany(new TaskScheduler() {
            @Override
            public void onTick() {
                Log.i(tag, "GetToken loginModel.AutoLogin");
                sessionInfo.loadCachedLogin(new TaskScheduler() {//自动登录
                    @Override
                    public void onTick() {
                        Log.i(tag, "GetToken loginModel.TestToken");
                        new Thread() {
                            @Override
                            public void run() {
                                // prepare gives this background thread a message queue, which
                                // Handler-based callbacks created on it need.
                                Looper.prepare();
                                sessionInfo.validateToken(new TaskScheduler() {
                                    @Override
                                    public void onTick() {
                                        Log.i(tag, "GetToken loginModel.TestToken scb");
                                        // The checked token is copied into ApiClient.token before
                                        // done runs, so later API calls carry it.
                                        ApiClient.token = sessionInfo.token;
                                        if (done != null) {
                                            done.onTick();
                                        }
                                    }
                                }, new Callback2<T1Response>() {
                                    @Override
                                    public void onResult(@NonNull T1Response response) {
                                        if (failed != null) {
                                            failed.onTick();
                                        }
                                    }

                                    @Override
                                    public void onTick() {
                                        if (failed != null) {
                                            failed.onTick();
                                        }
                                    }
                                }, failed);
                                // loop blocks this thread, handling its messages until its looper
                                // quits.
                                Looper.loop();
                            }
                        }.start();
                    }
                }, failed);
            }
        }, failed);
    }

    /**
     * Fetches server details for the message on its own looper thread, then runs done. On success,
     * message.msgType and message.extras are filled first, and buildContentIntent later relies on
     * them.
     */
    private void getPushInfo(final PushMessage message, final TaskScheduler done) {
        Log.i(tag, "GetPushInfo");
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                // The id sent is the combined msgType plus msgId value that PushMessage builds.
                // For example, type 2 with id 55 is sent as 255.
                sessionInfo.registerPush(message.msgId, new Callback2<T1Response>() {
                    @Override
                    public void onResult(@NonNull T1Response response) {
                        Log.i(tag, "GetPushInfo result: " + (response.json != null ? response.json.toString() : ""));
                        if (response.success && response.rawJson != null) {
                            try {
                                // The server's type replaces the type parsed from the push
                                // content, and this type picks the tap target.
                                message.msgType = response.rawJson.optString("type", "");
                                // The token, base URL and user id are added so the opened screen
                                // gets them through the json extra.
                                response.json.put("t1token", sessionInfo.token);
                                response.json.put("t1url", LocalDataStore.get("t1url"));
                                response.json.put("uid", sessionInfo.userId);
                                message.extras = response.json;
                                done.onTick();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.i(tag, "GetPushInfo catch err: " + e.getMessage());
                            }
                        } else {
                            Log.i(tag, "GetPushInfo false or data.data=nil");
                            // Without usable data, the notification is still posted, with msgType
                            // and extras as first parsed.
                            done.onTick();
                        }
                    }
                }, done);
                Looper.loop();
            }
        }.start();

    }


    private void buildNotification(Context context, PushMessage message) {
        Log.i(tag, "BuildNotification message: " + message.toJson());

        String largeId = LocalDataStore.get("largeIconId");
        String smallId = LocalDataStore.get("smallIconId");
        // The stored values come from String.valueOf(int), so they parse back to the same resource
        // ids.
        if (largeId != null) {
            largeIconId = Integer.parseInt(largeId);
        }
        if (smallId != null) {
            smallIconId = Integer.parseInt(smallId);
        }
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), largeIconId);

        // setAutoCancel removes the notification when tapped. The ticker repeats the title.
        Notification notification = new NotificationCompat.Builder(context).setContentTitle(message.title)
                .setContentText(message.content).setSmallIcon(smallIconId).setAutoCancel(true)
                .setContentIntent(buildContentIntent(context, message)).setTicker(message.title).setLargeIcon(bmp)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setPriority(Notification.PRIORITY_DEFAULT).build();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // messageHash is the notification id, so a message with the same hash replaces the earlier
        // notification instead of adding one.
        manager.notify(message.messageHash, notification);

    }

    private PendingIntent buildContentIntent(Context context, PushMessage message) {
        Intent intent;
        // Type 1 opens T1DisplayView and type 2 opens T1NoticeDetailView, both with the server
        // json. Any other type, including empty, opens PushDetailView with only the title and
        // text.
        switch (message.msgType) {
            case "1":
                intent = createApproveIntent(context, message);
                break;
            case "2":
                intent = createNoticeIntent(context, message);
                break;
            default:
                intent = createDetailIntent(context, message);
        }

        // messageHash is the request code, so each message gets its own PendingIntent.
        // FLAG_UPDATE_CURRENT swaps in new extras when a matching one already exists.
        return PendingIntent.getActivity(context,
                message.messageHash, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private Intent createApproveIntent(Context context, PushMessage message) {
        Log.i(tag, "CreateApproveIntent");
        Intent intent = new Intent(context, T1DisplayView.class);
        // Without extras, as when the details fetch failed, the screen is started with no json
        // extra.
        if (message.extras != null) {
            intent.putExtra("json", message.extras.toString());
        }
        return intent;
    }

    private Intent createNoticeIntent(Context context, PushMessage message) {
        Log.i(tag, "CreateNoticeIntent");
        Intent intent = new Intent(context, T1NoticeDetailView.class);
        if (message.extras != null) {
            intent.putExtra("json", message.extras.toString());
        }
        return intent;
    }

    private Intent createDetailIntent(Context context, PushMessage message) {
        Log.i(tag, "CreateDetailIntent");
        Intent intent = new Intent(context, PushDetailView.class);
        // Only the title and text travel, as PushMessage(String) reads them back in
        // PushDetailView.
        intent.putExtra("notification_data", message.toJson());
        return intent;
    }

    /**
     * Runs its body only while AppContext.context is null, so repeat calls do nothing. It stores
     * the context for LocalDataStore and, outside debug mode, installs crash reporting.
     */
    public static void init(Context context) {
        if (AppContext.context == null) {
            AppContext.context = context;
            LocalDataStore.setContext(AppContext.context);

            if (!AppContext.debugEnabled) {
                CrashReporter.getInstance().install();
            }
            if (!AppContext.debugEnabled && AppContext.logEnabled) {
                // The log service is started at most once per running check, and only when logging
                // is on and debug is off. Loading the class by name means a missing class is
                // caught and logged instead of stopping startup.
                if (!AppHelper.isServiceRunning(context, "zaltenix.iasst.receiver.LogService")) {
                    try {
                        Intent intent = new Intent(context, Class.forName("zaltenix.iasst.receiver.LogService"));
                        context.startService(intent);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

}
