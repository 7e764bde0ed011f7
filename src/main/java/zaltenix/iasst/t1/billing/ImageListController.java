/*
 * Keeps a list of image entries for a form. Each added file path becomes a JSON item whose value
 * is the path and whose text is the path plus ".jpg". Removals and duplicates are reported with
 * toasts.
 */
package zaltenix.iasst.t1.billing;

import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.base.base.ToastUtil;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;

public class ImageListController extends BaseImageListController {
    public ImageListController() {
        init();
    }

    public void addImage(String filePath) {
        JSONObject json = new JSONObject();
        try {
            json.put("value", filePath);
            json.put("text", filePath + ".jpg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.addItem(json);
    }

    @Override
    public void removeImage(long id) {
        // Removes only the first item whose id matches. Breaking right after the removal stops the
        // loop from going on over the list it just changed.
        Item item = null;
        for (Item i : items) {
            if (i.id == id) {
                item = i;
                items.remove(i);
                break;
            }
        }
        if (item != null) {
            ToastUtil.showToast(StringResources.getString(R.string.msg_image_save));
        }
    }

    @Override
    protected void showImageExisted(String fileName) {
        ToastUtil.showToast(StringResources.getString(R.string.msg_image_existed));
    }
}
