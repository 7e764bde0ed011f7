/*
 * Posts an entity update through an UpdateRequest. It sends the base values plus entityName and
 * parses the reply as a FormHolder. Applying a reply attaches the parsed object to the presenter
 * and sends its form JSON to the entry list adapter's factory, not to the presenter.
 */
package zaltenix.iasst.t1.event.post;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.t1.b.k.entry.EntryListAdapter;
import zaltenix.iasst.t1.billing.BaseFormPresenter;
import zaltenix.iasst.t1.model.approval2.FormModel;
import zaltenix.iasst.t1.model.dialog.FormData;
import zaltenix.iasst.t1.model.form.FormHolder;
import zaltenix.iasst.t1.model.request.DataRequest;
import zaltenix.iasst.t1.model.request.UpdateRequest;
import zaltenix.iasst.t1.view.T1Module.T1CollapsibleListView;

public class EntityController extends BillEventController {
    /**
     * Its factory receives the reply's form JSON in applyData.
     */
    EntryListAdapter helper;

    public EntityController(BaseFormPresenter presenter, EntryListAdapter helper, FormModel formItem, T1CollapsibleListView view) {
        super(presenter, formItem, view);
        this.helper = helper;
    }

    @Override
    public DataRequest createHandler() {
        return new UpdateRequest();
    }

    @Override
    public RequestParams appendPostValues(RequestParams params) throws JSONException {
        // super mutates the same params object, so its return value is not needed.
        super.appendPostValues(params);
        params.put("entityName", item.templateName);
        return params;
    }

    @Override
    protected FormData parseResponse(JSONObject json) throws JSONException {
        return new FormHolder(json, item, moduleView);
    }

    @Override
    protected void applyData(JSONObject json) {
        // response already holds the FormHolder built from this reply, because onPostResponse
        // assigns it before calling applyData.
        presenter.attachForm(response);
        helper.factory.applyJson(json);
    }
}
