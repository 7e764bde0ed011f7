/*
 * Handles finished DownloadManager downloads. onReceive reacts only to the download-complete
 * action and looks up the download's status by id. A failed download shows a toast. A successful
 * one goes to handleDownloadComplete, which hands other downloads to DownloadController and
 * installs the app's own update when the id matches both UpdateManager.downloadId and the stored
 * "apkid".
 */
package zaltenix.iasst.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import zaltenix.iasst.base.base.ToastUtil;
import zaltenix.iasst.common.LocalDataStore;
import zaltenix.iasst.t1.billing.DownloadController;

public class DownloadReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		Log.i("js", "##DownloadReceiver onReceive act " + intent.getAction());
		try {
			if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
				long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				// -1 is the default returned when the intent carries no download id.
				if (id == -1) {
					Log.i("js", "##DownloadReceiver onReceive id = -1");
					return;
				}

				DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
				DownloadManager.Query query = new DownloadManager.Query();
				query.setFilterById(id);
				Cursor c = dm.query(query);
				if (c != null) {
					// An empty cursor, such as for a download that has since been removed, is
					// closed without any toast.
					if (c.moveToFirst()) {
						int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
						int downloadStatus = c.getInt(columnIndex);
						if (downloadStatus == DownloadManager.STATUS_SUCCESSFUL) {
							handleDownloadComplete(id);
						} else {
							ToastUtil.showToast(StringResources.getString(R.string.msg_file_downloadfilefail));
							Log.i("js", "##DownloadReceiver onReceive downloadStatus = " + downloadStatus);
						}
					}
					c.close();
				}
			}
		} catch (Exception e) {
			Log.i("js", "##DownLoadReceiver error: " + e.getMessage());
		}
	}

	private void handleDownloadComplete(long id) {

		if (id != UpdateManager.downloadId) {
			DownloadController.instance.onDownloadFinished(id);
		} else {
			// the app's own update package has finished downloading
			String apkId = LocalDataStore.get("apkid");
			if (apkId == null || apkId.length() <= 0) {
				return;
			}

			// Clears the stored id before comparing, so a repeated broadcast for the same download
			// finds it empty and stops at the check above.
			LocalDataStore.put("apkid", "");

			// Because of the length check above, apkId is never empty here. For example, a stored
			// "42" with id 42 installs if an update is available. A non-numeric value throws, and
			// onReceive's catch logs it.
			if (id == (apkId.isEmpty() ? 0 : Long.parseLong(apkId))) {
				if (UpdateManager.updateAvailable) {
					UpdateManager.installApk();
					return;
				}
			}
		}
	}
}
