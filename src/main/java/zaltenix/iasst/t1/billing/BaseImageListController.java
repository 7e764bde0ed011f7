/*
 * Downloads field images into the public pictures folder using the system DownloadManager. It
 * tracks each running download as an Item that holds its enqueue id. init must run before addItem,
 * because it creates the list, the manager and the completion receiver. The receiver is registered
 * on the first enqueue and unregistered once a completion leaves items empty. Only the removeImage
 * hook can shrink items, since it is empty here. A file that already exists is not downloaded
 * again; showImageExisted is called for it instead.
 */
package zaltenix.iasst.t1.billing;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.t1.net.ApiClient;

/**
 * Saves field images to the pictures folder through the system DownloadManager; items are the
 * downloads still running.
 */
public abstract class BaseImageListController {
    protected List<Item> items;
    DownloadManager downloadManager;
    private BroadcastReceiver receiver;
    private boolean registered;

    public class Item {
        long id;
    }

    protected void init() {
        items = new ArrayList<>();
        // The manager is fetched once here and reused for every enqueue.
        downloadManager = (DownloadManager) AppContext.context.getSystemService(Context.DOWNLOAD_SERVICE);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // -1 is passed when the broadcast has no download id.
                removeImage(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1));
                // The registered flag stops a second unregister, which Android rejects with
                // IllegalArgumentException.
                if (items.isEmpty() && registered) {
                    AppContext.context.getApplicationContext().unregisterReceiver(this);
                    registered = false;
                }
            }
        };
    }

    /**
     * item: "value" the image id, "text" the file name.
     */
    public void addItem(JSONObject item) {
        String fileName = item.optString("text");
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), fileName);
        // An existing file of the same name ends the call here, so nothing is enqueued and the
        // receiver is not registered.
        if (file.exists()) {
            showImageExisted(fileName);
            return;
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(ApiClient.getImageUrl(item.optString("value"))));
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, fileName);
        // The receiver is registered once however many downloads run, and again only after it has
        // been unregistered.
        if (!registered) {
            AppContext.context.getApplicationContext().registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            registered = true;
        }
        Item download = new Item();
        // enqueue returns the id that later comes back in EXTRA_DOWNLOAD_ID and reaches
        // removeImage.
        download.id = downloadManager.enqueue(request);
        items.add(download);
    }

    /**
     * The download with this id has finished.
     */
    public void removeImage(long id) {
    }

    protected void showImageExisted(String fileName) {
    }
}
