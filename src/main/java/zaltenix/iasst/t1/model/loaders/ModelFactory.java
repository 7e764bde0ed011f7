/*
 * Chooses, for each kind of form model, between the plain class and its loader subclass from
 * ApiClient.timeoutMillis, read at each call. Every method applies one rule: 5100 or more yields
 * the plain class, anything lower the loader, so createCachedModel gives a CachedFormModel at 5100
 * and a BillEntryLoader at 5000. The loader subclasses shown call other endpoints and parse the
 * form object without its response wrapper.
 */
package zaltenix.iasst.t1.model.loaders;

import org.json.JSONObject;

import zaltenix.iasst.base.contract.RequestListener;
import zaltenix.iasst.t1.model.approval2.FormModel;
import zaltenix.iasst.t1.model.dialog.BillDetail;
import zaltenix.iasst.t1.model.dialog.CachedFormModel;
import zaltenix.iasst.t1.model.dialog.CodeQuery;
import zaltenix.iasst.t1.model.dialog.LocationFormModel;
import zaltenix.iasst.t1.model.dialog.SkipAuthFormModel;
import zaltenix.iasst.t1.model.i.wizard.WizardDataLoader;
import zaltenix.iasst.t1.net.ApiClient;

public class ModelFactory {
    public static LocationFormModel createLocationModel(FormModel config, RequestListener httpHandler) {
        // Neither branch holds a form yet; it arrives when callIfLoaded runs.
        return ApiClient.timeoutMillis >= 5100 ? new LocationFormModel(config, httpHandler) :
                new ItemTypeFormLoader(config, httpHandler);
    }

    public static CachedFormModel createCachedModel(JSONObject form, FormModel config, RequestListener httpHandler) {
        return ApiClient.timeoutMillis >= 5100 ? new CachedFormModel(form, config, httpHandler) :
                new BillEntryLoader(form, config, httpHandler);
    }

    public static SkipAuthFormModel createSkipAuthModel(JSONObject form, FormModel config, RequestListener httpHandler) {
        return ApiClient.timeoutMillis >= 5100 ? new SkipAuthFormModel(form, config, httpHandler) :
                new BillFormLoader(form, config, httpHandler);
    }

    public static WizardDataLoader createWizardLoader(FormModel config, RequestListener httpHandler) {
        // QueryBillLoader finds the bill by key before fetching it.
        return ApiClient.timeoutMillis >= 5100 ? new WizardDataLoader(config, httpHandler) :
                new QueryBillLoader(config, httpHandler);
    }

    public static BillDetail createBillDetail(JSONObject form, FormModel config, RequestListener httpHandler) {
        // The form is passed unchanged to whichever constructor runs.
        return ApiClient.timeoutMillis >= 5100 ? new BillDetail(form, config, httpHandler) :
                new BillDetailLoader(form, config, httpHandler);
    }

    public static CodeQuery createCodeQuery(FormModel config, RequestListener httpHandler, String code) {
        return ApiClient.timeoutMillis >= 5100 ? new CodeQuery(config, httpHandler, code) :
                new CodeStringFormLoader(config, httpHandler, code);
    }
}
