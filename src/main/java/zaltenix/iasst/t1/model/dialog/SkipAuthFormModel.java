/*
 * CachedFormModel variant whose fetch requests carry skipAuth=true, added through the addParams
 * hook.
 */
package zaltenix.iasst.t1.model.dialog;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

import zaltenix.iasst.base.contract.RequestListener;
import zaltenix.iasst.t1.model.approval2.FormModel;

public class SkipAuthFormModel extends CachedFormModel {

    public SkipAuthFormModel(JSONObject value, FormModel config, RequestListener httpHandler) {
        super(value, config, httpHandler);
    }

    //region Override
    @Override
    protected RequestParams addParams(RequestParams params) {
        // Adds the flag, then chains to the parent hook.
        params.put("skipAuth", "true");
        return super.addParams(params);
    }
    //endregion
}
