/*
 * Checks a release server for a newer app build and walks the user through downloading it.
 * checkUpdate fetches the update record on a background thread and stores its fields in static
 * state. When the server's version code is higher than the installed one, showUpdateDialog asks
 * the user, and confirming runs startUpdate, then checkDownloadSetting, then downloadFile.
 * downloadFile queues the APK with the system DownloadManager and registers a DownloadReceiver for
 * its broadcasts, and installApk opens the saved file with the package installer. Every step
 * shares the static fields, so checkUpdate must fill apkName and downloadPath before any later
 * step runs.
 */
package zaltenix.iasst.receiver;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.base.base.PermissionManager;
import zaltenix.iasst.base.base.ToastUtil;
import zaltenix.iasst.common.LocalDataStore;
import zaltenix.iasst.common.TaskScheduler;

public class UpdateManager {
    /**
     * Holds the server's latest version code as parsed by checkUpdate; the installed code comes
     * from AppContext.getVersionCode().
     */
    public static int versionCode ;              //版本号
    public static String versionName;            //版本名

    /**
     * Set true once a check finds a newer build; nothing in this class sets it back to false.
     */
    public static boolean updateAvailable = false;
    /**
     * Evaluated once when the class loads. It must name the same folder that
     * setDestinationInExternalPublicDir("T1", ...) writes to, because deleteApkFile and installApk
     * build the APK path from it.
     */
    private static String storageDir= Environment.getExternalStorageDirectory().getPath() + "/T1/";
    private static String apkName; //安装包名
    private static String downloadPath; //下载路径
    /**
     * Base for both the version page URL and the APK download URL.
     */
    public static String serverUrl = "http://www.updates.example";
    public static String remark;

    //下载服务用的属性
    public static DownloadManager downloadManager;
    /**
     * Id returned by DownloadManager.enqueue; downloadFile also saves it as text under the key
     * apkid in LocalDataStore.
     */
    public static long downloadId;

    public static void checkUpdate() {

        // The request runs on its own thread because SyncHttpClient blocks and calls the handler
        // on the calling thread.
        new Thread() {

            public void run() {
                String url = serverUrl + "/update/Release/T1.UpdateVersion.html";
                SyncHttpClient client = new SyncHttpClient();
                client.get(url, new TextHttpResponseHandler() {
                    // Network and HTTP failures are ignored, so every update field keeps its
                    // previous value.
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        // Only these exact wrapper strings are removed, e.g.
                        // <html><head></head><body>[{...}]</body></html> becomes [{...}]; any
                        // other markup remains and makes parsing fail.
                        String json = responseString.replace("<html><head></head><body>","").replace("</body></html>","");
                        if(! json.isEmpty())
                        {
                            try {
                                // Only the first record of the array is read; VerCode arrives as a
                                // string and is parsed to an int.
                                JSONObject jUpdate = new JSONArray(json).getJSONObject(0);
                                versionCode = Integer.parseInt(jUpdate.getString("VerCode"));
                                versionName = jUpdate.getString("VerName");
                                apkName = jUpdate.getString("ApkName");
                                downloadPath = jUpdate.getString("AppDownPath");
                                remark = jUpdate.getString("Remark");


                            }catch(Exception e)
                            {
                                e.printStackTrace();
                                // On any parse error no dialog appears, but fields assigned before
                                // the failing key keep their new values.
                                return;
                            }
                            // The comparison is strict: a server code of 15 against an installed
                            // 14 shows the dialog, while 14 or lower does nothing.
                            if(versionCode > AppContext.getVersionCode()){
                                updateAvailable = true;
                                showUpdateDialog();
                            }
                        }
                    }
                });
            }
        }.start();
    }

    //提示当前版本有更新
    static void showUpdateDialog(){
        // The message reads msg1, installed name.code, msg2, server name.code, msg3, e.g. 1.2.14
        // and then 1.3.15.
        StringBuffer sb = new StringBuffer();
        sb.append(StringResources.getString(R.string.update_update_msg1)).append(AppContext.getVersionName()+"."+AppContext.getVersionCode()).append(StringResources.getString(R.string.update_update_msg2))
                .append(versionName+"."+versionCode).append(StringResources.getString(R.string.update_update_msg3));
        // checkUpdate reaches this from its worker thread, so the dialog is built and shown on the
        // UI thread of AppContext.activity.
        AppContext.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Dialog dialog = new AlertDialog.Builder(AppContext.activity)
                        .setTitle(StringResources.getString(R.string.update_update_title))
                        .setMessage(sb.toString())
                        .setPositiveButton(StringResources.getString(R.string.update_update_yesbtn), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    startUpdate();
                                } catch (Exception e) {
                                    Log.i("js", "##update click error: " + e.getMessage());
                                }
                            }
                        })
                        .setNegativeButton(StringResources.getString(R.string.update_update_nobtn), new DialogInterface.OnClickListener() {
                            // Declining only closes the dialog; a later checkUpdate call offers
                            // the update again if the server is still newer.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .create();
                dialog.show();
            }
        });
    }

    ///<summary>
    ///开始执行更新逻辑
    ///</summary>
    static void startUpdate() {
        Log.i("js", "##updateAction");
        try{
            // The first TaskScheduler continues to the download-provider check; the second only
            // shows the permission-failure toast.
            PermissionManager.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    PermissionManager.SECOND_REQUEST_CODE, new TaskScheduler() {
                        @Override
                        public void onTick() {
                            checkDownloadSetting(new TaskScheduler() {
                                @Override
                                public void onTick() {
                                    // downloadPath is appended with no separator, so it must start
                                    // with a slash, e.g. /T1.apk gives
                                    // serverUrl/update/Release/T1.apk.
                                    downloadFile(serverUrl+"/update/Release" + downloadPath);
                                }
                            });



                        }
                    }, new TaskScheduler() {
                        @Override
                        public void onTick() {
                            ToastUtil.showToast(StringResources.getString(R.string.msg_update_permissionfail));
                        }
                    });
        }
        catch (Exception e){
            Log.i("js", "##updateAction error: " + e.getMessage());
        }
    }

    ///<summary>
    ///下载器设置检查
    ///</summary>
    static void checkDownloadSetting(final TaskScheduler onSuccess){
        // 检查下载管理器
        int state = AppContext.activity.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");

        // Only the two disabled states stop the flow; the default and enabled states go straight
        // to onSuccess.
        if(state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER)
        {
            AppContext.activity.runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    Dialog dialog = new AlertDialog.Builder(AppContext.activity)
                            .setTitle(StringResources.getString(R.string.update_setting_title))
                            .setMessage(StringResources.getString(R.string.update_setting_msg))
                            .setPositiveButton(StringResources.getString(R.string.update_setting_yesbtn), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        // Opens the download provider's app details page. The flow
                                        // does not resume from here, so the user must start the
                                        // update again after enabling the provider.
                                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.setData(Uri.parse("package:com.android.providers.downloads"));
                                        AppContext.activity.startActivity(intent);
                                    }
                                    catch (ActivityNotFoundException e ) {
                                        e.printStackTrace();
                                        // Falls back to the general app list when the details page
                                        // cannot be opened.
                                        Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                                        AppContext.activity.startActivity(intent);
                                    }
                                }
                            })
                            .setNegativeButton(StringResources.getString(R.string.update_setting_nobtn), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ToastUtil.showToast(StringResources.getString(R.string.msg_update_permissionfail));
                                }
                            })
                            .create();
                    dialog.show();
                }
            });
        }
        else
        {
            // onSuccess may be null, in which case an enabled provider simply ends the chain.
            if (onSuccess != null)
                onSuccess.onTick();
        }
    }

    static void downloadFile(String downloadUrl)
    {
        Log.i("js", "##DownloadFile");
        // Clears any APK left at the destination by an earlier download before the new one is
        // queued.
        deleteApkFile();

        //弹出一个下载提示框
        final ProgressDialog progressDialog = new ProgressDialog(AppContext.activity);
        progressDialog.setTitle(StringResources.getString(R.string.update_download_title));
        progressDialog.setMessage(StringResources.getString(R.string.update_download_msg));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        try{
            downloadManager = (DownloadManager)AppContext.activity.getSystemService(Context.DOWNLOAD_SERVICE);
            Uri uri = Uri.parse(downloadUrl);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            // Allows the download over both mobile data and Wi-Fi.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED); //通知栏信息
            request.setVisibleInDownloadsUi(true);
            request.setTitle("T1"); //显示的标题
            request.setDescription(StringResources.getString(R.string.update_downloading)); //描述
            // Saves into the public T1 folder as apkName, the same file that deleteApkFile and
            // installApk reach through storageDir.
            request.setDestinationInExternalPublicDir("T1", apkName);
            downloadId = downloadManager.enqueue(request);

            LocalDataStore.put("apkid",String.valueOf(downloadId));
        }catch (Exception e){
            Log.i("js", "##DownloadFile error: " + e.getMessage());
        }

        // Sits after the catch, so it runs on every call whether or not enqueue succeeded.
        registerDownloadReceiver(AppContext.context);
    }

    private static void registerDownloadReceiver(Context context){
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        // Each call creates a new DownloadReceiver and registers it on the given context for
        // completion and notification-click broadcasts.
        BroadcastReceiver receiver = new DownloadReceiver();
        context.registerReceiver(receiver, filter);
    }

    static void deleteApkFile(){
        Log.i("js", "##DeleteFile");
        try{
            File file = new File(storageDir + apkName);
            if(file.exists())
                file.delete(); // 有可能还没创建文件

        }catch (Exception e){
            Log.i("js", "##DeleteFile error: " + e.getMessage());
        }
    }

    static void installApk(){
        Log.i("js","##Install");
        try{
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Passes a plain file URI of storageDir plus apkName, with the APK MIME type, so the
            // system package installer handles it.
            intent.setDataAndType(Uri.fromFile(new File(storageDir + apkName)), "application/vnd.android.package-archive");
            AppContext.activity.startActivity(intent);

        }catch (Exception e){
            Log.i("js","##Install error: " + e.getMessage());
        }
    }
}
