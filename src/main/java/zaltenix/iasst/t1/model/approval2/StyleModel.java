/*
 * Extends ItemListModel with per-bill display styles fetched after forms are loaded. loadStyles
 * sends the forms' bill ids to ApiClient.afterPageLoad and parses the returned setStyle action
 * into a lazily created StyleSheet. resetFlag clears that sheet along with the inherited reset.
 */
package zaltenix.iasst.t1.model.approval2;

import android.support.annotation.NonNull;

import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.base.contract.RequestListener;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.t1.model.dialog.BaseFormModel;
import zaltenix.iasst.t1.net.ApiClient;
import zaltenix.iasst.t1.net.T1Response;

public class StyleModel extends ItemListModel {

    public StyleSheet styleSheet;

    public StyleModel(FormModel tm, RequestListener listener) {
        super(tm, listener);
    }

    @Override
    public void resetFlag() {
        super.resetFlag();
        if (styleSheet != null)
            styleSheet.clear();
    }

    /**
     * Returns without a request when forms is null or empty. Ids are joined with leading commas
     * and the first comma is then removed: bill ids A, null and B give ",A,B" and then "A,B". Null
     * ids are skipped.
     */
    public void loadStyles(List<BaseFormModel> forms, final TaskScheduler scheduler) {
        if (forms == null || forms.size() == 0)
            return;
        RequestParams params = new RequestParams();
        params.put("itemType", model.templateName);
        String idSet = "";
        for (BaseFormModel f : forms) {
            idSet = f.billId != null ? idSet.concat("," + f.billId) : idSet;
        }
        params.put("idSet", idSet.replaceFirst(",", ""));
        ApiClient.afterPageLoad(params, new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull T1Response result) {
                // scheduler ticks only after a successful parse. A null rawJson, a missing
                // actionData.actions.setStyle path or a parse error leaves it untouched, and no
                // error or timeout handler is passed.
                if (result.rawJson != null) {
                    try {
                        JSONObject json = result.rawJson.getJSONObject("actionData").getJSONObject("actions").getJSONObject("setStyle");
                        if (styleSheet == null)
                            styleSheet = new StyleSheet();
                        styleSheet.parse(json);
                        if(scheduler != null)
                            scheduler.onTick();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, null, null);
    }
}
