/*
 * Posts a form shown inside a dialog through a WriteRequest and keeps the form beneath the dialog
 * in step. The post carries the dialog form plus a dict whose dialog_source entry is stamped with
 * the underlying form's save JSON. When a newly parsed reply carries an update action, the dict's
 * dialog_source form is applied back onto the underlying presenter. The presenter must be a
 * CreateDialog whose form data is a LocatedRequest, or the casts fail.
 */
package zaltenix.iasst.t1.event.post;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.t1.b.k.dialog.CreateDialog;
import zaltenix.iasst.t1.billing.BaseFormPresenter;
import zaltenix.iasst.t1.model.approval2.FormModel;
import zaltenix.iasst.t1.model.dialog.FormData;
import zaltenix.iasst.t1.model.dialog.request.FormRequest;
import zaltenix.iasst.t1.model.dialog.request.LocatedRequest;
import zaltenix.iasst.t1.model.request.DataRequest;
import zaltenix.iasst.t1.model.request.WriteRequest;
import zaltenix.iasst.t1.net.T1Response;
import zaltenix.iasst.t1.view.T1Module.T1CollapsibleListView;

public class DialogFormController extends FormController {
    public DialogFormController(BaseFormPresenter presenter, FormModel formItem, T1CollapsibleListView view) {
        super(presenter, formItem, view);
    }

    @Override
    public DataRequest createHandler() {
        return new WriteRequest();
    }

    @Override
    public RequestParams appendPostValues(RequestParams params) throws JSONException {
        params.put("itemType", item.templateName);
        JSONObject data = new JSONObject();
        data.put("form", presenter.buildSaveJson());
        // getJSONObject throws when dict has no dialog_source; postBill catches that JSONException
        // and sends nothing.
        JSONObject dict = ((LocatedRequest) presenter.getFormData()).getDict();
        dict.getJSONObject("dialog_source").put("form",
                ((CreateDialog) presenter).presenter.buildSaveJson());

        data.put("dict", dict);
        params.put("postString", data.toString());
        return params;
    }

    @Override
    protected void onPostResponse(T1Response t1Response) {
        // The previous reply is kept so a reply that failed to parse or had no rawJson, and so
        // left response unchanged, does not re-apply a stale dict.
        FormData previous = response;
        super.onPostResponse(t1Response);
        if (response != null && response != previous
                && response.action != null && response.action.hasUpdate()) {
            // The cast holds because FormController.parseResponse always builds a FormRequest.
            JSONObject dict = ((FormRequest) response).dict;
            if (dict != null) {
                BaseFormPresenter dialogPresenter = ((CreateDialog) presenter).presenter;
                try {
                    // A missing dialog_source or form key is only logged, and the underlying form
                    // keeps its current values.
                    dialogPresenter.applyJson(dict.getJSONObject("dialog_source").getJSONObject("form"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
