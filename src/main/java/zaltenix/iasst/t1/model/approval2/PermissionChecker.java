/*
 * Loads the user's permission data once and answers create, update and delete checks for a list
 * id. loadData fills the static cachedData, which all instances share, and the other methods read
 * it directly, so loadData must have succeeded first. Each check ANDs a mark from the items array
 * with a flag from the popedomMark object. canCreate uses the single mark for the current
 * department group, while canUpdate and canDelete accept any mark for the list id.
 */
package zaltenix.iasst.t1.model.approval2;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.base.model.BaseModel;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.Cancelable;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.base.base.ToastUtil;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;
import zaltenix.iasst.t1.login.T1LoginController;
import zaltenix.iasst.t1.model.login.LoginModel;
import zaltenix.iasst.t1.net.ApiClient;
import zaltenix.iasst.t1.net.T1Response;

public class PermissionChecker extends BaseModel<T1Response> {

    /**
     * Nothing here clears it once set, so every later loadData call skips the network.
     */
    public static JSONObject cachedData = null;
    int cachedMark = 0;
    private String cachedMarkListId = null;

    /**
     * With data cached, onSuccess ticks at once and null is returned, because no request was made.
     * Otherwise the network callbacks call onSuccess and onError without a null check, so both
     * must be non-null when the cache is empty.
     */
    public Cancelable loadData(final TaskScheduler onSuccess, final TaskScheduler onError) {

        Cancelable resp = null;
        if (cachedData != null) {
            if (onSuccess != null)
                onSuccess.onTick();
        } else {
            resp = ApiClient.getUserPermission(new Callback2<T1Response>() {
                @Override
                public void onResult(@NonNull T1Response response) {
                    cachedData = response.rawJson;
                    onSuccess.onTick();
                }
            }, new Callback2<T1Response>() {
                @Override
                public void onResult(@NonNull T1Response response) {
                    onError.onTick();
                }

                @Override
                public void onTick() {
                    ToastUtil.showToast(StringResources.getString(R.string.msg_nonetwork));
                    onError.onTick();
                }
            }, new TaskScheduler() {
                @Override
                public void onTick() {
                    ToastUtil.showToast(StringResources.getString(R.string.msg_nonetwork));
                    onError.onTick();
                }
            });
        }
        return resp;
    }

    /**
     * Collects the mark of every item whose itemType equals listId, across all department groups.
     * A JSON error stops the scan and returns the marks gathered so far.
     */
    public List<Integer> getMarks(String listId) {

        List<Integer> marks = new ArrayList<>();
        try {
            JSONArray items = cachedData.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                if (item.getString("itemType").equals(listId)) {
                    int tempMark = item.getInt("mark");
                    marks.add(tempMark);
                }
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }
        return marks;
    }

    /**
     * The first positive mark found is kept for this instance and returned for later calls with
     * the same listId; a different listId starts a new lookup.
     */
    public int getMark(String listId) {

        if (!TextUtils.equals(listId, cachedMarkListId)) {
            cachedMark = 0;
            cachedMarkListId = listId;
        }
        // A mark of 0, or no match at all, is not remembered, so such lookups repeat on every
        // call.
        if (cachedMark > 0)
            return cachedMark;

        try {
            // The logged-in organisation identity group takes precedence. The cached
            // currentDeptGroup is used only when that group is empty or no login controller
            // exists.
            String orgIdentity = T1LoginController.instance == null ? "" : ((LoginModel) T1LoginController.instance.model).orgIdentityGroup;
            String curIdentity = orgIdentity.isEmpty() ? cachedData.getString("currentDeptGroup") : orgIdentity;

            JSONArray items = cachedData.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                if (item.getString("itemType").equals(listId) && item.getString("deptGroup").equals(curIdentity)) {
                    cachedMark = item.getInt("mark");
                    return cachedMark;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cachedMark;
    }

    public boolean canCreate(String listId) {

        int mark = getMark(listId);
        boolean result = false;
        int createFlag = 0;
        try {
            createFlag = cachedData.getJSONObject("popedomMark").getInt("create");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The mark must contain every bit of the flag. With mark 6 and createFlag 2, 6 & 2 = 2, so
        // creation is allowed; with mark 4 the result is 0 and creation is refused.
        if ((mark & createFlag) == createFlag)
            result = true;

        return result;
    }

    public boolean canUpdate(String listId) {

        List<Integer> marks = getMarks(listId);
        boolean result = false;
        int updateFlag = 0;
        try {
            updateFlag = cachedData.getJSONObject("popedomMark").getInt("update");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // One matching mark is enough. With marks [4, 10] and updateFlag 2, 4 & 2 = 0 and then 10
        // & 2 = 2, so the result is true.
        for (Integer mark : marks) {
            if ((mark & updateFlag) == updateFlag) {
                result = true;
                break;
            }
        }
        return result;
    }

    public boolean canDelete(String listId) {

        List<Integer> marks = getMarks(listId);
        boolean result = false;
        int deleteFlag = 0;
        try {
            // The delete bit is read from the deleteBtn key.
            deleteFlag = cachedData.getJSONObject("popedomMark").getInt("deleteBtn");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        for (Integer mark : marks) {
            if ((mark & deleteFlag) == deleteFlag) {
                result = true;
                break;
            }
        }

        return result;
    }
}
