/*
 * Tracks uploaded field image ids in LocalDataStore as one semicolon-separated string under a
 * fixed key, and sends image upload and delete requests through ApiClient. The add, remove and get
 * methods each read that string fresh, so all instances share one list. The two network methods
 * only relay the outcome: success ticks onSuccess, and failure, no response or timeout ticks
 * onError.
 */
package zaltenix.iasst.t1.model.approval2;

import android.support.annotation.NonNull;

import com.loopj.android.http.RequestParams;

import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.LocalDataStore;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.t1.net.ApiClient;
import zaltenix.iasst.t1.net.T1Response;

public class ImageIdCache {
    private final String cacheKey;

    public ImageIdCache() {
        cacheKey = "uploadFieldImageIdList";
    }

    /**
     * Appends without checking for duplicates: stored "a;b" plus "c" gives "a;b;c", and an empty
     * store gives just "c".
     */
    public void addImageId(String imageId) {
        String localIdString = LocalDataStore.get(cacheKey);
        if (localIdString == null || localIdString.isEmpty())
            localIdString = imageId;
        else
            localIdString = localIdString + ";" + imageId;

        LocalDataStore.put(cacheKey, localIdString);
    }

    public void removeImageId(String imageId) {
        String localIdString = LocalDataStore.get(cacheKey);

        if (localIdString == null || localIdString.isEmpty())
            return;

        // The rebuild runs unless the stored string is exactly the id being removed, and it drops
        // every copy of that id. For example, "a;b;a" minus "a" becomes "b;" and then "b". An
        // absent id leaves the list as it was: "x" minus "y" stays "x".
        if (localIdString.contains(";") || !localIdString.equals(imageId)) {
            String newIdString = "";
            String[] localIds = localIdString.split(";");
            for (String localId : localIds)
                if (!localId.equals(imageId))
                    newIdString += localId + ";";
            // strip the trailing separator
            newIdString = newIdString.isEmpty() ? "" : newIdString.substring(0, newIdString.length() - 1);
            LocalDataStore.put(cacheKey, newIdString);
        } else {
            // The only entry is the removed id, so the list becomes empty.
            LocalDataStore.put(cacheKey, "");
        }
    }

    public String[] getImageIds() {
        final String localIdString = LocalDataStore.get(cacheKey);

        if (localIdString == null || localIdString.isEmpty())
            return new String[0];

        if (!localIdString.contains(";"))
            return new String[]{localIdString};

        // split drops trailing empty strings, so "a;b;" reads as two ids.
        return localIdString.split(";");
    }

    public void clearImageIds() {
        LocalDataStore.put(cacheKey, "");
    }

    /**
     * The image goes up as a string under imageStr, together with the bill and image ids. The same
     * onError scheduler also serves as the timeout callback.
     */
    public void uploadImage(String recordId, String imageId, String imageString, final TaskScheduler onSuccess, final TaskScheduler onError) {
        RequestParams params = new RequestParams();
        params.put("billId", recordId);
        params.put("imageId", imageId);
        params.put("imageStr", imageString);
        ApiClient.uploadFieldImage(params, new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull T1Response t1Response) {
                if (onSuccess != null)
                    onSuccess.onTick();

            }
        }, new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull T1Response t1Response) {
                if (onError != null)
                    onError.onTick();
            }

            @Override
            public void onTick() {
                if (onError != null)
                    onError.onTick();
            }
        }, onError);
    }

    public void deleteImage(String billId, final TaskScheduler onSuccess, final TaskScheduler onError) {
        RequestParams params = new RequestParams();
        // The id passed as billId is sent under the key idString.
        params.put("idString", billId);
        ApiClient.deleteFieldImage(params, new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull T1Response t1Response) {
                if (onSuccess != null)
                    onSuccess.onTick();
            }
        }, new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull T1Response t1Response) {
                if (onError != null)
                    onError.onTick();
            }

            @Override
            public void onTick() {
                if (onError != null)
                    onError.onTick();
            }
        }, onError);
    }
}
