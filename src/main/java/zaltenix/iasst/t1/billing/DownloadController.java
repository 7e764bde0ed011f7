/*
 * Downloads files through the system DownloadManager and opens them with an external viewer.
 * download checks that the system download provider is enabled, then asks for storage permission
 * and enqueues the file. Each enqueued id is kept in tasks. When a download finishes,
 * onDownloadFinished matches the id, reads the local path from the DownloadManager and asks the
 * user whether to open the file. openFile builds a view intent with a content URI on API 24 and
 * later, or a file URI below that.
 */
package zaltenix.iasst.t1.billing;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.base.base.PermissionManager;
import zaltenix.iasst.base.base.ToastUtil;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;
import zaltenix.iasst.t1.net.ApiClient;

/**
 * Tracks downloads enqueued by this app. init must run before download.
 */
public class DownloadController {

    /**
     * Downloads enqueued by this controller that have not finished; onDownloadFinished removes
     * each entry it matches.
     */
    List<DownloadTask> tasks = new ArrayList<>();

    /**
     * id comes from DownloadManager.enqueue, title is the file name shown in the finish dialog,
     * and path is filled in only when the download finishes.
     */
    public class DownloadTask{
        long id;
        String title;
        String path;
    }

    /**
     * Set by init; it stays null on an instance that init has not run on.
     */
    DownloadManager downloadManager;


    /**
     * The receiver hands every finished download here; until a controller is initialised none of
     * them is ours.
     */
    public static DownloadController instance = new DownloadController();

    /**
     * Makes this object the static instance and empties the task list, so ids queued on any
     * earlier instance are no longer matched.
     */
    public void init(){
        instance = this;
        downloadManager = (DownloadManager) AppContext.activity.getSystemService(Context.DOWNLOAD_SERVICE);
        tasks = new ArrayList<>();
    }

    public void download(final JSONObject item){
        int enableState = AppContext.activity.getPackageManager()
                .getApplicationEnabledSetting("com.android.providers.downloads");
        // Both the system-disabled and the user-disabled states lead to the settings dialog; any
        // other state goes on to the permission request.
        if (enableState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                || enableState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {
            showEnableSettingsDialog();
        }else{
            // The file is enqueued only in the granted callback; on refusal only a toast is shown.
            PermissionManager.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    PermissionManager.SECOND_REQUEST_CODE, new TaskScheduler() {
                        @Override
                        public void onTick() {
                            enqueueDownload(item);
                        }
                    }, new TaskScheduler() {
                        @Override
                        public void onTick() {
                            ToastUtil.showToast(StringResources.getString(R.string.msg_file_permission));
                        }
                    });
        }

    }

    /**
     * The dialog is built on the UI thread through runOnUiThread, so download may be called from
     * another thread. Both settings intents use request code 4. If the download provider's details
     * page has no activity, the general app-management page is opened instead.
     */
    private void showEnableSettingsDialog(){
        AppContext.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(AppContext.activity)
                        .setTitle(StringResources.getString(R.string.update_setting_title))
                        .setMessage(StringResources.getString(R.string.update_setting_msg))
                        .setPositiveButton(StringResources.getString(R.string.update_setting_yesbtn), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int j) {
                                        try {
                                            //跳转到相应应用Detail界面
                                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            intent.setData(Uri.parse("package:com.android.providers.downloads"));
                                            AppContext.activity.startActivityForResult(intent, 4);
                                        } catch (ActivityNotFoundException e) {
                                            e.printStackTrace();
                                            Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                                            AppContext.activity.startActivityForResult(intent, 4);
                                        }
                                    }
                                }
                        )
                        .setNegativeButton(StringResources.getString(R.string.update_setting_nobtn), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create().show();
            }
        });

    }

    private void enqueueDownload(JSONObject item) {
        try{
            // The files live in T1/download under the external storage root. Later, the
            // DownloadManager destination is set to that same folder.
            String path = Environment.getExternalStorageDirectory() + "/T1/download/";
            File folder = new File(path);
            // If the folder is missing and cannot be created, the method only logs and returns,
            // with no toast.
            if (!folder.isDirectory()&&!folder.mkdirs()){
                Log.i("js","创建文件夹失败 "+path);
                return;
            }
            // The item must have "value" and "text" keys; a missing key throws a JSONException,
            // which ends in the failure toast.
            String fileId = item.getString("value");
            String fileName = item.getString("text");
            String url = ApiClient.baseUrl + "/apiFile/Download?token=" + ApiClient.token + "&fileId=" +
                    fileId + "&fileName=" + fileName;
            // The file id is prefixed so that files with the same name stay apart, for example
            // fileId "42" and name "a.pdf" give "42_a.pdf".
            String localName = fileId + "_" + fileName;
            String fileFullPath = path + localName;
            File file = new File(fileFullPath);
            // A name that resolves outside the folder, such as "../a.pdf", is refused with the
            // failure toast before anything is downloaded.
            if (!isInsideFolder(folder, file)){
                ToastUtil.showToast(StringResources.getString(R.string.msg_file_downloadfilefail));
                return;
            }
            // A file already on disk is opened right away and no new download is queued.
            if (file.exists()){
                openFile(fileFullPath);
            }else {
                // Spaces are removed from the request URL only; the local file name keeps them.
                url = url.replaceAll(" ", "");
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                request.setAllowedNetworkTypes(
                        DownloadManager.Request.NETWORK_WIFI
                                | DownloadManager.Request.NETWORK_MOBILE);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                request.allowScanningByMediaScanner();
                request.setVisibleInDownloadsUi(true);
                request.setTitle(fileName);
                // This resolves under the same root as fileFullPath, so the existence check above
                // finds the file on later calls.
                request.setDestinationInExternalPublicDir("T1/download", localName);
                // The id is stored so the finish notice can be matched to this task; the path
                // stays unset until then.
                long id = downloadManager.enqueue(request);
                DownloadTask task = new DownloadTask();
                task.id = id;
                task.title = fileName;
                tasks.add(task);
            }
        }catch (JSONException ex){
            ex.printStackTrace();
            ToastUtil.showToast(StringResources.getString(R.string.msg_file_downloadfilefail));
        }catch (Exception ex){
            ex.printStackTrace();
            ToastUtil.showToast(StringResources.getString(R.string.msg_file_downloadfilefail));
        }
    }

    /**
     * Ids not in tasks are ignored, including downloads queued before init or by another instance.
     */
    public void onDownloadFinished(long id){
        DownloadTask task = null;
        for (DownloadTask queued :tasks){
            if (queued.id ==id){
                task = queued;
                // Removing and then breaking at once means the loop never advances after the list
                // has changed.
                tasks.remove(task);
                break;
            }
        }
        if (task !=null){
            DownloadTask finishedTask = task;
            DownloadManager.Query query = null;
            query = new DownloadManager.Query();
            query.setFilterById(id);
            Cursor cursor = null;
            cursor = downloadManager.query(query);
            // If the query returns no row, path stays null, and choosing to open the file then
            // does nothing.
            if (cursor.moveToFirst()) {
                // From Android N the local URI column is read and its path part taken; older
                // versions read the local file name column instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    String filepath = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    Uri fileUri = Uri.parse(filepath);
                    filepath = fileUri.getPath();
                    finishedTask.path = filepath;
                } else {
                    String filename = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                    finishedTask.path = filename;
                }
            }
            // The dialog needs the UI thread, and finish notices may arrive on another thread.
            AppContext.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(AppContext.activity)
                            .setTitle(finishedTask.title)
                            .setMessage(StringResources.getString(R.string.file_open_msg))
                            .setPositiveButton(StringResources.getString(R.string.file_open_yesbtn), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int j) {
                                            openFile(finishedTask.path);
                                        }
                                    }
                            )
                            .setNegativeButton(StringResources.getString(R.string.file_open_nobtn), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).create().show();
                }
            });
        }
    }

    /**
     * A null path does nothing; a path with no file behind it shows the not-found toast.
     */
    protected void openFile(String filepath) {
        if(filepath != null){
            File file = new File(filepath);
            if (!file.exists()){
                ToastUtil.showToast(StringResources.getString(R.string.msg_file_notfound));
            }else {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                String type = getMimeType(file);
                // From API 24 a file URI in an intent raises FileUriExposedException, so a content
                // URI from the "<package>.provider" authority is used, with read permission
                // granted to the viewer.
                if (Build.VERSION.SDK_INT >= 24) {
                    String pkgName = AppContext.context.getApplicationContext().getPackageName();
                    Uri photoURI = FileProvider.getUriForFile(AppContext.context, pkgName + ".provider", file);
                    intent.setDataAndType(photoURI, type);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    intent.setDataAndType(Uri.fromFile(file), type);
                }
                try {
                    AppContext.activity.startActivity(intent);
                }catch (ActivityNotFoundException e){
                    e.printStackTrace();
                    ToastUtil.showToast(StringResources.getString(R.string.file_open_err));
                }

            }
        }
    }

    /**
     * The separator is appended so a sibling folder sharing the prefix, such as ".../downloadX/a",
     * does not pass for ".../download/". Canonical paths resolve any ".." segments before the
     * comparison.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * The text after the last dot is taken and lower-cased, so "42_a.PDF" gives "pdf". A name with
     * no dot uses the whole name. An unknown extension yields a null type.
     */
    private String getMimeType(File file) {
        String type = "";
        String fileName = file.getName();
        type = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase();
        String MIMEType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(type);
        Log.i("js","T1DownloadController getMIMEType fileName: "+fileName +", end: "+type+", type: "+MIMEType);
        return MIMEType;
    }

}
