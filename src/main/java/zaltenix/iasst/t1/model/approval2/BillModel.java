/*
 * Holds a bill definition parsed from server JSON: button sets per page, tab pages, grouped
 * layouts, detail-table restrictions, entity fields, list filters and a few feature flags. The
 * JSONObject constructor does all parsing in one pass and throws JSONException when a required key
 * is missing. The empty constructor leaves every list empty and every flag false. The find methods
 * then look up entity fields, detail restrictions and the geolocation memo field by linear search
 * over the parsed lists.
 */
package zaltenix.iasst.t1.model.approval2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillModel {
    public String name;
    public String id;
    //列表上面的按钮
    public List<ActionItem> listButtons = new ArrayList<>();
    //详情页面的按钮
    public List<ActionItem> showButtons = new ArrayList<>();
    //创建页面的按钮
    public List<ActionItem> createButtons = new ArrayList<>();
    //修改页面的按钮
    public List<ActionItem> updateButtons = new ArrayList<>();
    //详情页面header-footer的按钮
    public List<ActionItem> dialogButtons = new ArrayList<>();

    //详情页面的审批按钮
    public List<ActionItem> approveButtons = new ArrayList<>();
    //整个字段的分页
    public List<TabPage> tabPages = new ArrayList<>();//allTabFields
    //所有主表的分组
    public List<FormSection> groupLayouts = new ArrayList<>();

    //明细表信息
    public List<ItemRestriction> details = new ArrayList<>();
    //基本信息
    public boolean workflowEnabled;
    public List<FieldGroup> filterGroups = new ArrayList<>();//控制列表筛选的
    public List<FormField> entityFields = new ArrayList<>();//主表字段
    public String billType;
    public boolean afterPageLoad;
    public boolean passwordEnabled = false;
    public boolean smsVerificationEnabled = false;
    public boolean aliyunSmsEnabled = false;

    /**
     * Required keys are name, id, billType, the buttons arrays List, Create, Update and Show,
     * master.layout with TabLayouts.pages and GroupLayouts, master.entity.fields,
     * master.mobile.filter.groups, detail and eventObject.bills. Optional keys are enableWorkflow,
     * buttons.DialogButton, buttons.Approve and the three enable flags. A missing required key
     * aborts construction with JSONException.
     */
    public BillModel(JSONObject obj) throws JSONException {
        this.name = obj.getString("name");
        this.id = obj.getString("id");
        // getBoolean throws if the value is present but cannot be read as a boolean, unlike the
        // optBoolean calls used for the later flags.
        if (obj.has("enableWorkflow"))
            this.workflowEnabled = obj.getBoolean("enableWorkflow");
        JSONArray array = obj.getJSONObject("buttons").getJSONArray("List");
        for (int index = 0; index < array.length(); index++) {
            ActionItem item = new ActionItem(array.getJSONObject(index));
            this.listButtons.add(item);
        }
        array = obj.getJSONObject("buttons").getJSONArray("Create");
        for (int index = 0; index < array.length(); index++) {
            ActionItem item = new ActionItem(array.getJSONObject(index));
            this.createButtons.add(item);
        }
        array = obj.getJSONObject("buttons").getJSONArray("Update");
        for (int index = 0; index < array.length(); index++) {
            ActionItem item = new ActionItem(array.getJSONObject(index));
            this.updateButtons.add(item);
        }
        array = obj.getJSONObject("buttons").getJSONArray("Show");
        for (int index = 0; index < array.length(); index++) {
            ActionItem item = new ActionItem(array.getJSONObject(index));
            this.showButtons.add(item);
        }

        if (obj.getJSONObject("buttons").has("DialogButton")) {
            array = obj.getJSONObject("buttons").getJSONArray("DialogButton");
            for (int index = 0; index < array.length(); index++) {
                ActionItem item = new ActionItem(array.getJSONObject(index));
                this.dialogButtons.add(item);
            }
        }

        if (obj.getJSONObject("buttons").has("Approve")) {
            array = obj.getJSONObject("buttons").getJSONArray("Approve");
            for (int index = 0; index < array.length(); index++) {
                ActionItem item = new ActionItem(array.getJSONObject(index));
                this.approveButtons.add(item);
            }
        }
        //主表各个页面的控件分类
        array = obj.getJSONObject("master").getJSONObject("layout").getJSONObject("TabLayouts").getJSONArray("pages");
        for (int index = 0; index < array.length(); index++) {
            TabPage page = new TabPage(array.getJSONObject(index));
            this.tabPages.add(page);
        }
        //主表的分组信息(用于展示)
        array = obj.getJSONObject("master").getJSONObject("layout").getJSONArray("GroupLayouts");
        for (int index = 0; index < array.length(); index++) {
            FormSection g = new FormSection(array.getJSONObject(index));
            this.groupLayouts.add(g);
        }
        //明细约束
        array = obj.getJSONArray("detail");
        for (int index = 0; index < array.length(); index++) {
            ItemRestriction restrict = new ItemRestriction(array.getJSONObject(index));
            this.details.add(restrict);
        }
        //主表的字段信息(用于返回数据)
        array = obj.getJSONObject("master").getJSONObject("entity").getJSONArray("fields");
        // Entity fields must be read before the filter groups below, because each filter group
        // looks up its field type through findEntityField. Fields whose type is null,
        // DynamicDimensional, Dimensional or Relation are skipped, so that lookup never finds
        // them.
        for (int index = 0; index < array.length(); index++) {
            FormField e = new FormField(array.getJSONObject(index));
            if (e.type != null) {
                if (!e.type.equals("DynamicDimensional") && !e.type.equals("Dimensional") && !e.type.equals("Relation")) {
                    this.entityFields.add(e);
                }
            }
        }
        //过滤用的字段(用于过滤查询)
        //数据类型需要查找主表字段
        array = obj.getJSONObject("master").getJSONObject("mobile").getJSONObject("filter").getJSONArray("groups");
        // When the named entity field exists, its type is copied into g.extra; otherwise extra
        // keeps whatever FieldGroup set, and the group is still added.
        for (int index = 0; index < array.length(); index++) {
            FieldGroup g = new FieldGroup(array.getJSONObject(index));
            FormField e = findEntityField(g.fieldName);
            if (e != null)
                g.extra = e.type;
            this.filterGroups.add(g);
        }

        this.billType = obj.getString("billType");
        array = obj.getJSONObject("eventObject").getJSONArray("bills");

        // afterPageLoad becomes true as soon as any event entry is named AfterPageLoad. Every
        // entry checked before a match needs a name key, or getString throws.
        for (int index = 0; index < array.length(); index++) {
            if (array.getJSONObject(index).getString("name").equals("AfterPageLoad")) {
                afterPageLoad = true;
                break;
            }
        }

        // has() plus optBoolean: an absent key keeps the false default, and a value that
        // optBoolean cannot read as a boolean also gives false.
        if(obj.has("enablePassword"))
            this.passwordEnabled = obj.optBoolean("enablePassword", false);
        if(obj.has("enableSMSVerification"))
            this.smsVerificationEnabled = obj.optBoolean("enableSMSVerification", false);
        if(obj.has("enableAliyunSMS"))
            this.aliyunSmsEnabled = obj.optBoolean("enableAliyunSMS", false);
    }

    public BillModel() {
    }

    /**
     * Returns the first entity field whose name equals name, or null. A null name never matches,
     * because equals(null) is false. Only fields kept by the constructor's type filter are
     * searched.
     */
    public FormField findEntityField(String name) {
        for (FormField f : entityFields) {
            if (f.name != null && f.name.equals(name))
                return f;
        }
        return null;
    }

    /**
     * Scans sections in order, then their rows, then each row's fields. Returns the name of the
     * first field of type Memo with geolocation set, or null if there is none.
     */
    public String findMemoField() {
        for (int index = 0; index < groupLayouts.size(); index++) {
            FormSection group = groupLayouts.get(index);
            for (LayoutGroup l : group.rows
                    ) {
                for (FormField f : l.fields) {
                    //地址只限Memo类型控件
                    if (f.type != null && f.type.equals("Memo") && f.geolocation)
                        return f.name;
                }
            }
        }
        return null;
    }

    /**
     * Linear search for the first detail restriction with this name; returns null when it is
     * absent or when name is null.
     */
    public ItemRestriction findDetail(String name) {
        for (ItemRestriction res : details) {
            if (res.name != null && res.name.equals(name))
                return res;
        }
        return null;
    }
}
