/*
 * Loads a form template by name and turns it into a header model, a mobile layout and an optional
 * wizard, while a second load through loaderCache runs alongside it. load starts both loads and
 * joins them through one readiness check and one failure gate. It keeps their cancelable tasks in
 * loadTask and cacheTask, so that a failure can cancel the other load. loadTemplate prefers the
 * string stored in LocalStorage under "template_" plus the template name, and asks ApiClient only
 * when that string is missing or empty. A server result is parsed first and then written back
 * under that key.
 */
package zaltenix.iasst.t1.model.approval2;

import android.support.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.base.base.ToastUtil;
import zaltenix.iasst.base.model.BaseModel;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.Cancelable;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;
import zaltenix.iasst.t1.model.i.wizard.Wizard;
import zaltenix.iasst.t1.net.ApiClient;
import zaltenix.iasst.t1.net.LocalStorage;
import zaltenix.iasst.t1.net.T1Response;

public class FormModel extends BaseModel<T1Response> {
    public String templateName;
    /**
     * load waits for loaderCache.cachedData to be non-null, and starts loaderCache.loadData only
     * while it is still null.
     */
    public PermissionChecker loaderCache = new PermissionChecker();

    public BillModel header;
    public BillLayout mobileLayout;
    public Wizard wizard;
    /**
     * Raw template last given to applyTemplate; fetchFromServer serializes it into LocalStorage.
     */
    protected JSONObject templateJson;

    /**
     * Tasks from the most recent load. loadTask is null when the template came from LocalStorage,
     * and cacheTask keeps its old value when load skips the cache load.
     */
    Cancelable loadTask, cacheTask;

    public FormModel(String templateName) {
        this.templateName = templateName;
    }

    /**
     * master.mobile.layout must be present. templateJson and header are assigned before that
     * lookup, so a missing layout throws JSONException after both have already changed. wizard is
     * replaced only when master has a "wizard" key; otherwise it keeps its earlier value.
     */
    protected void applyTemplate(JSONObject t) throws JSONException {
        templateJson = t;
        header = new BillModel(templateJson);
        mobileLayout = new BillLayout(templateJson.getJSONObject("master").getJSONObject("mobile").getJSONObject("layout"));
        if (templateJson.getJSONObject("master").has("wizard")) wizard = new Wizard(templateJson.getJSONObject("master"));
    }

    // Calls onLoaded once the template and the cached data are ready, onFailed once on the first failure.
    public void load(final TaskScheduler onLoaded, final TaskScheduler onFailed) {
        // Runs after each of the two loads succeeds. The done flag keeps onLoaded from firing
        // twice when both loads finish after the fields are set.
        TaskScheduler checkLoaded = new TaskScheduler() {
            boolean done = false;

            @Override
            public void onTick() {
                if (!done && mobileLayout != null && header != null && loaderCache.cachedData != null) {
                    onLoaded.onTick();
                    done = true;
                }
            }
        };
        // The first failure from either load cancels both tasks and reports once; done makes later
        // failures do nothing.
        TaskScheduler finish = new TaskScheduler() {
            boolean done = false;

            @Override
            public void onTick() {
                if (!done) {
                    done = true;
                    if (loadTask != null) loadTask.cancel();
                    if (cacheTask != null) cacheTask.cancel();
                    onFailed.onTick();
                }
            }
        };
        // loadTemplate can call back before it returns on the LocalStorage path, so onLoaded or
        // onFailed may run inside this call and loadTask stays null.
        loadTask = loadTemplate(new TaskScheduler() {
            @Override
            public void onTick() {
                checkLoaded.onTick();
            }
        }, new TaskScheduler() {
            @Override
            public void onTick() {
                finish.onTick();
            }
        });
        // When cached data is already present, only the template load runs, and its success alone
        // satisfies checkLoaded.
        if (loaderCache.cachedData == null)
            cacheTask = loaderCache.loadData(new TaskScheduler() {
                @Override
                public void onTick() {
                    checkLoaded.onTick();
                }
            }, new TaskScheduler() {
                @Override
                public void onTick() {
                    finish.onTick();
                }
            });
    }

    public Cancelable loadTemplate(final TaskScheduler onLoaded, final TaskScheduler onFailed) {
        final String s = LocalStorage.get("template_" + templateName);
        Cancelable task = null;
        // An empty stored string counts as missing, so a stored "" also goes to the server.
        if (s == null || s.length() == 0) {
            task = fetchFromServer(onLoaded, onFailed);
        } else {
            // Runs synchronously and starts no task, so this path returns null.
            loadFromCache(onLoaded, onFailed);
        }
        return task;
    }

    protected Cancelable fetchFromServer(final TaskScheduler onLoaded, final TaskScheduler onFailed) {
        return ApiClient.getTemplate(templateName, new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull T1Response t) {
                try {
                    // The template is parsed before anything is stored, so a template that fails
                    // applyTemplate is never written to LocalStorage.
                    applyTemplate(t.rawJson);
                    LocalStorage.put("template_" + templateName, templateJson.toString());
                    JSONObject obj = new JSONObject();
                    // The timestamp is saved as {"ts": t.timestamp} under the template key plus
                    // "_timestamp", e.g. "template_leave_timestamp" for template "leave".
                    obj.put("ts", t.timestamp);
                    LocalStorage.put("template_" + templateName + "_timestamp", obj.toString());

                    onLoaded.onTick();
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailed.onTick();
                }
            }
        }, new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull T1Response t) {
                onFailed.onTick();
            }

            // The error callback's onTick and the final scheduler both show the no-network toast;
            // an error result reports failure without a toast.
            @Override
            public void onTick() {
                ToastUtil.showToast(StringResources.getString(R.string.msg_nonetwork));
                onFailed.onTick();
            }
        }, new TaskScheduler() {
            @Override
            public void onTick() {
                ToastUtil.showToast(StringResources.getString(R.string.msg_nonetwork));
                onFailed.onTick();
            }
        });
    }

    protected void loadFromCache(final TaskScheduler onLoaded, final TaskScheduler onFailed) {
        // Reads the key again instead of reusing loadTemplate's value. A string that fails to
        // parse or apply reports onFailed and stays stored, so later loads take this path again.
        final String s = LocalStorage.get("template_" + templateName);
        try {
            JSONObject jobj = new JSONObject(s);
                applyTemplate(jobj);
                onLoaded.onTick();
        } catch (JSONException e) {
            onFailed.onTick();
        }
    }
}
