/*
 * Wraps remote image uploads and deletions with progress toasts. One static ImageIdCache, shared
 * by every caller, tracks the paths of images uploaded in this session. A successful upload adds
 * its path to the cache and a successful delete removes it, so deleteUnsavedImages can later
 * delete whatever was uploaded but never removed. clearImageCache only forgets the paths and
 * deletes nothing. Caller callbacks are optional and run after the result toast.
 */
package zaltenix.iasst.t1.billing;

import android.util.Log;

import zaltenix.iasst.base.base.ToastUtil;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;
import zaltenix.iasst.t1.model.approval2.ImageIdCache;

public class ImageManager {
    private static ImageIdCache model = new ImageIdCache();

    public static void clearImageCache() {
        model.clearImageIds();
    }

    /**
     * Issues a delete for each cached id and then clears the cache at once, without waiting for
     * the results, which are only logged. Ids whose delete fails are therefore not tried again.
     */
    public static void deleteUnsavedImages() {
        for (final String id : model.getImageIds()) {
            model.deleteImage(id, new TaskScheduler() {
                @Override
                public void onTick() {
                    Log.i("Common", "DeleteUploadButNotSaveImages success id=" + id);
                }
            }, new TaskScheduler() {
                @Override
                public void onTick() {
                    Log.i("Error", "DeleteUploadButNotSaveImages fail id=" + id);
                }
            });
        }
        model.clearImageIds();
    }

    public static void uploadImage(String filePath, final String path, String fileName, final TaskScheduler onSuccess, final TaskScheduler onFail) {
        ToastUtil.showToast(StringResources.getString(R.string.msg_image_beginupload));
        model.uploadImage(filePath, path, fileName, new TaskScheduler() {
            @Override
            public void onTick() {
                // The server path is what gets recorded, not the local file path or the file name,
                // and that is the id later passed to deleteImage.
                model.addImageId(path);
                ToastUtil.showToast(StringResources.getString(R.string.msg_image_uploadsuccess));
                if(onSuccess != null) {
                    onSuccess.onTick();
                }
            }
        }, new TaskScheduler() {
            @Override
            public void onTick() {
                ToastUtil.showToast(StringResources.getString(R.string.msg_image_uploadfail));
                if(onFail != null) {
                    onFail.onTick();
                }
            }
        });
    }

    public static void deleteImage(final String id, final TaskScheduler onSuccess, final TaskScheduler onFail) {
        ToastUtil.showToast(StringResources.getString(R.string.msg_image_begindelete));
        model.deleteImage(id, new TaskScheduler() {
            @Override
            public void onTick() {
                // Only a confirmed delete drops the id, so a failed delete leaves it for
                // deleteUnsavedImages to try.
                model.removeImageId(id);
                ToastUtil.showToast(StringResources.getString(R.string.msg_image_deletesuccess));
                if(onSuccess != null) {
                    onSuccess.onTick();
                }
            }
        }, new TaskScheduler() {
            @Override
            public void onTick() {
                ToastUtil.showToast(StringResources.getString(R.string.msg_image_deletefail));
                if(onFail != null) {
                    onFail.onTick();
                }
            }
        });
    }
}
