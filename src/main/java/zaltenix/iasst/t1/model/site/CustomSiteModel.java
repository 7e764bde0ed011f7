/*
 * Loads the custom site configuration from IdeApi into three fields: a version number, the list of
 * bill templates, and the id of the template named as the index page. loadCustomSites only
 * forwards to the private fetch. Five outcomes count as failure: a missing raw JSON body, a parse
 * error, an error response, an error without a response, and a timeout. Each of these fires
 * failure and sends a log report through ErrorReporter. success and failure may be null.
 */
package zaltenix.iasst.t1.model.site;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.base.model.BaseModel;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.ErrorReporter;
import zaltenix.iasst.t1.net.IdeApi;
import zaltenix.iasst.t1.net.T1Response;

public class CustomSiteModel extends BaseModel<T1Response> {
    public String selectedId = "";
    /**
     * Stays 1 unless a response carries a non-empty "version" string.
     */
    public double version = 1;
    public List<BillTemplate> templates = new ArrayList<>();

    public void loadCustomSites(TaskScheduler success, TaskScheduler failure) {
        fetchCustomSites(success, failure);
    }

    private void fetchCustomSites(final TaskScheduler success, final TaskScheduler failure) {
        IdeApi.getSite(new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull T1Response data) {
                // Reads rawJson rather than the json field the other models use; a null rawJson is
                // treated as failure.
                if (data.rawJson != null) {
                    try {
                        parseSites(data.rawJson);

                        if (success != null) {
                            success.onTick();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (failure != null) {
                            failure.onTick();
                        }
                        // Fields set before the error keep their values, and templates appended
                        // before the bad entry stay in the list.
                        ErrorReporter.reportLog("进入旧版页面", "GetCustomSite scb catch err:" + e.getMessage(), "T1CustomSiteModel.java line50");
                    }
                } else {
                    if (failure != null) {
                        failure.onTick();
                    }
                    ErrorReporter.reportLog("进入旧版页面", "GetCustomSite scb data.data=null", "T1CustomSiteModel.java line56");
                }
            }
        }, new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull T1Response data) {
                if (failure != null) {
                    failure.onTick();
                }
                ErrorReporter.reportLog("进入旧版页面", "GetCustomSite ecb err:" + data.tag, "T1CustomSiteModel.java line65");
            }

            @Override
            public void onTick() {
                if (failure != null) {
                    failure.onTick();
                }
                ErrorReporter.reportLog("进入旧版页面", "GetCustomSite ecb", "T1CustomSiteModel.java line73");
            }
        }, new TaskScheduler() {
            @Override
            public void onTick() {
                if (failure != null) {
                    failure.onTick();
                }
                ErrorReporter.reportLog("进入旧版页面", "GetCustomSite timeout", "T1CustomSiteModel.java line81");
            }
        });
    }

    /**
     * For example, {"version":"2.5","indexMM":"Home","templateList":[{"id":"7","name":"Home"}]}
     * sets version to 2.5, appends one template and sets selectedId to "7". Templates are
     * appended, not replaced, so a second load adds to the existing list. If several templates
     * carry the indexMM name, the last one's id wins.
     */
    private void parseSites(JSONObject data) throws JSONException {
        String indexMM = data.optString("indexMM", "");
        String ver = data.optString("version", "");
        if (!ver.isEmpty()) {
            version = Double.parseDouble(ver);
        }

        JSONArray templateList = data.optJSONArray("templateList");
        // A missing or empty templateList leaves templates and selectedId unchanged.
        if (templateList != null && templateList.length() > 0) {
            for (int i = 0; i < templateList.length(); i++) {
                BillTemplate temp = new BillTemplate(templateList.getJSONObject(i));
                templates.add(temp);
                if (temp.name.equals(indexMM)) {
                    selectedId = temp.id;
                }
            }
        }
    }
}
