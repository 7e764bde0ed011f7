/*
 * Posts a form as a single JSON string and parses replies as FormRequest. Everything else follows
 * the base controller's send and reply flow.
 */
package zaltenix.iasst.t1.event.post;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.t1.billing.BaseFormPresenter;
import zaltenix.iasst.t1.model.approval2.FormModel;
import zaltenix.iasst.t1.model.dialog.FormData;
import zaltenix.iasst.t1.model.dialog.request.FormRequest;
import zaltenix.iasst.t1.model.dialog.request.LocatedRequest;
import zaltenix.iasst.t1.view.T1Module.T1CollapsibleListView;

public class FormController extends BillEventController {
    public FormController(BaseFormPresenter presenter, FormModel formItem, T1CollapsibleListView view) {
        super(presenter, formItem, view);
    }

    @Override
    protected FormData parseResponse(JSONObject json) throws JSONException {
        return new FormRequest(json, item, moduleView);
    }

    @Override
    public RequestParams appendPostValues(RequestParams params) throws JSONException {
        // super is not called, so the base status and dataString values are not sent.
        params.put("itemType", item.templateName);
        JSONObject data = new JSONObject();
        data.put("form", presenter.buildSaveJson());
        // The presenter's form data must be a LocatedRequest. The resulting postString has the
        // shape {"form": saveJson, "dict": dict}.
        data.put("dict", ((LocatedRequest) presenter.getFormData()).getDict());
        params.put("postString", data.toString());
        return params;
    }
}
