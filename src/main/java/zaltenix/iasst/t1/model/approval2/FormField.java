/*
 * Describes one form field read from a JSON definition: type, labels, validation limits, options,
 * lookups, and flags for scanning, events, watermarks and calling. The constructor keeps the raw
 * object in source and fills each field from its key. Only readOnly, required, type, title and
 * name are required. Most optional keys throw on a wrong type, but min, items and lookup swallow
 * their errors, and the opt-read keys fall back to defaults.
 */
package zaltenix.iasst.t1.model.approval2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormField {

    public JSONObject source;
    /**
     * Stays 1 when the source has no compressType key.
     */
    public int compressType=1;

    /**
     * type: 字段类型
     * readOnly: 是否只读
     * required: 是否必填
     * title: 字段标题
     * name: 字段名称
     */
    public String type,title,name,id;
    public boolean readOnly, required,changeEvent,takePhotoOnly,hideTitle;
    public boolean linkEvent,linkDialog;
    public String linkId;

    /**
     * 精度值
     */
    public int precision;
    /**
     * 最大值
     */
    public double max;

    /**
     * 最小值
     */
    public double min;

    //选项
    public List<OptionItem> items;
    /**
     * 基模版名称
     */
    public String baseType;

    //显示字段名
    public String display;

    public String otherKey;

    //过滤方案数据
    public FormData filterScheme;
    public List<LookupItem> lookup;

    public String tip;

    public boolean geolocation;

    /**
     * 是否启用扫码
     */
    public Boolean scanQRCode = false;
    /**
     *扫码事件id
     */
    public String scanEventId;
    /**
     *控制是否触发扫码事件
     */
    public boolean scanEventEnable;

    public Boolean needSave = false;
    public Boolean hidden = false;
    // 水印内容
    public String waterMark = "";
    // 水印定位区域
    public String wmSite = "";
    public Boolean enableCall = false;

    public boolean filterEventEnable;
    public String filterEventId;



    /**
     * Leaves source null and every field at its declared default, for callers that fill the field
     * by hand.
     */
    public FormField() {

    }

    public FormField(JSONObject source) throws JSONException {
        this.source = source;

        if (source.has("changeEvent"))
            this.changeEvent = source.getBoolean("changeEvent");

        if (source.has("takePhotoOnly"))
            this.takePhotoOnly = source.getBoolean("takePhotoOnly");

        if (source.has("compressType"))
            this.compressType = source.getInt("compressType");

        // This and the next four keys are required; a missing one aborts construction with
        // JSONException.
        this.readOnly = source.getBoolean("readOnly");

        this.required = source.getBoolean("required");

        this.type = source.getString("type");

        this.title = source.getString("title");

        this.name = source.getString("name");

        if (source.has("id"))
            this.id = source.getString("id");

        if (source.has("precision"))
            this.precision = source.getInt("precision");

        if (source.has("max"))
            this.max = source.getDouble("max");

        // A min that is not a number is ignored and min stays 0, while a bad max throws instead.
        if (source.has("min")) {
            try {
                this.min = source.getDouble("min");
            } catch (JSONException jsonException) {

            }
        }
        if (source.has("hideTitle"))
            this.hideTitle = source.getBoolean("hideTitle");

        // Options are parsed one by one. If an entry fails, the options already added stay and the
        // rest are dropped, so items can be shorter than the JSON array. Without the key, items
        // stays null.
        if (source.has("items")) {
            try {
                JSONArray items = source.getJSONArray("items");
                this.items = new ArrayList<>();
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    OptionItem option = new OptionItem(item);
                    this.items.add(option);
                }
            } catch (JSONException jsonException) {

            }
        }

        if (source.has("baseType"))
            this.baseType = source.getString("baseType");

        if (source.has("display"))
            this.display = source.getString("display");

        if (source.has("otherKey"))
            this.otherKey = source.getString("otherKey");

        // The filter scheme is parsed as its own FormData from the nested object.
        if (source.has("filterScheme")) {
            JSONObject schemeObject = source.getJSONObject("filterScheme");
            this.filterScheme = new FormData(schemeObject);
        }
        if (source.has("tip"))
            this.tip = source.getString("tip");

        // This key is read with a capital G, unlike the others.
        if (source.has("Geolocation"))
            this.geolocation = source.getBoolean("Geolocation");

        if (source.has("linkEvent"))
            this.linkEvent = source.getBoolean("linkEvent");

        if (source.has("linkDialog"))
            this.linkDialog = source.getBoolean("linkDialog");

        if (source.has("linkId"))
            this.linkId = source.getString("linkId");

        // Each lookup entry must carry name and sname, and sname becomes the item's short name. As
        // with items, a failing entry stops the loop and keeps the entries already added.
        if (source.has("lookup")) {
            try {
                JSONArray lookup = source.getJSONArray("lookup");
                this.lookup = new ArrayList<>();
                for (int i = 0; i < lookup.length(); i++) {
                    LookupItem item = new LookupItem(lookup.getJSONObject(i).getString("name"), lookup.getJSONObject(i).getString("sname"));
                    this.lookup.add(item);
                }
            } catch (JSONException jsonException) {

            }
        }

        if (source.has("filterEventEnable"))
            this.filterEventEnable = source.getBoolean("filterEventEnable");

        if (source.has("filterEventId"))
            this.filterEventId = source.getString("filterEventId");


        // These keys use opt reads, so a value of the wrong type yields the default instead of
        // throwing.
        if (source.has("needSave"))
            this.needSave = source.optBoolean("needSave", false);
        if (source.has("hidden"))
            this.hidden = source.optBoolean("hidden", false);
        if (source.has("waterMark"))
            this.waterMark = source.optString("waterMark", "");
        if (source.has("wmSite"))
            this.wmSite = source.optString("wmSite", "");
        // The source key is spelled enbleCall.
        if (source.has("enbleCall"))
            this.enableCall = source.optBoolean("enbleCall", false);

        if (source.has("scanQRCode"))
            this.scanQRCode = source.optBoolean("scanQRCode", false);
        if (source.has("scanEventId"))
            this.scanEventId = source.getString("scanEventId");
        if (source.has("scanEventEnable"))
            this.scanEventEnable = source.getBoolean("scanEventEnable");
    }
}
