/*
 * Drives an editable form screen: it builds sections and cells from the form layout, binds loaded
 * data to them, validates input and sends it to the server. initView must run first, because it
 * creates the event handler, data holder, cell renderer and action loader that refresh, submit and
 * the URL getters all use. refresh builds the fields, waits for the data to load, attaches it,
 * then runs the action loader. submit checks its guards in order, serializes the fields into a
 * request and hands it to the model; the submitting flag blocks a second save until a callback
 * clears it. Subclasses change behaviour through the create* factory methods.
 */
package zaltenix.iasst.t1.billing;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.base.base.ToastUtil;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;
import zaltenix.iasst.t1.ui.BaseController;
import zaltenix.iasst.t1.b.k.entry.EditEntry;
import zaltenix.iasst.t1.b.k.entry.EntryGroup;
import zaltenix.iasst.t1.b.k.entry.EntryListAdapter;
import zaltenix.iasst.t1.billing.action.AbstractActionController;
import zaltenix.iasst.t1.event.post.BillEventController;
import zaltenix.iasst.t1.field.factory.EditorSelector;
import zaltenix.iasst.t1.field.factory.HolderRegistry;
import zaltenix.iasst.t1.model.approval2.FormModel;
import zaltenix.iasst.t1.model.approval2.ItemDataLoader;
import zaltenix.iasst.t1.model.approval2.ItemRestriction;
import zaltenix.iasst.t1.model.approval2.TabPage;
import zaltenix.iasst.t1.model.approval2.FormSection;
import zaltenix.iasst.t1.model.approval2.ValueHolder;
import zaltenix.iasst.t1.model.dialog.BaseFormModel;
import zaltenix.iasst.t1.model.form.EntryForm;
import zaltenix.iasst.t1.model.loaders.ModelFactory;
import zaltenix.iasst.t1.model.value.TextValue;
import zaltenix.iasst.t1.net.ApiClient;
import zaltenix.iasst.t1.net.T1Response;
import zaltenix.iasst.t1.view.T1Module.T1CollapsibleListView;

/*
    基础表单控制器
*/
public abstract class BaseFormPresenter<M extends ItemDataLoader,V extends T1CollapsibleListView> extends BaseController<M,V>{
    /**
     * Form description, which holds the tab pages, group layouts, field details, template name,
     * mobile layout and rights cache used throughout.
     */
    public FormModel info;

    public BillEventController eventHandler;
    public EntryGroup fieldRenderer;
    protected BaseFormModel formData;
    public HolderRegistry fieldsAdapter;

    public AbstractActionController loader;

    /**
     * Set just before the request is sent and cleared in every result callback and in the
     * JSONException path, so a second tap during a save only shows a toast.
     */
    protected boolean submitting = false;

    /**
     * createFieldsAdapter runs from this constructor, so a subclass override runs before that
     * subclass's own constructor body and field initializers.
     */
    public BaseFormPresenter(FormModel info) {
        this.info = info;
        fieldsAdapter = createFieldsAdapter();
    }

    @Override
    public void initView() {

        // The loader returned by createLoader is null unless a subclass overrides it, and refresh
        // calls loader.execute(), so subclasses that use refresh must supply one.
        eventHandler = createEventHandler(this, info, (T1CollapsibleListView) view);
        formData = createFormData();
        fieldRenderer = new EntryGroup(this, info, (T1CollapsibleListView) view);

        loader = createLoader(this, info, (T1CollapsibleListView) view);
    }

    /**
     * Toggles two view panels, lays out all cells, then after the data has loaded runs the action
     * loader and hides the fields listed by the data holder. The cancel listener is wired to
     * submitOrDefer.
     */
    public void refresh(){

        ((T1CollapsibleListView) view).onItemSelected(View.GONE);
        ((T1CollapsibleListView)view).onItemMoved(View.VISIBLE);

        buildFields();
        bindForm(new TaskScheduler() {
            @Override
            public void onTick() {
                loader.execute();
                fieldsAdapter.refreshHolders(formData.getHideFields());
            }
        });

        ((T1CollapsibleListView) view).setCancelListener(new TaskScheduler() {
            @Override
            public void onTick() {
                submitOrDefer();
            }
        });
    }
    /**
     * Passes no follow-up, so only the loaded data is attached to the fields.
     */
    protected void clearForm(){
        bindForm(null);
    }

    //拉到数据后，交给视图处理
    protected void bindForm(final TaskScheduler onBound){

        // The callback runs once formData reports that it has loaded, and attachForm runs before
        // onBound, so the follow-up already sees filled fields.
        formData.callIfLoaded(new TaskScheduler() {
            @Override
            public void onTick() {

                ((T1CollapsibleListView) view).onItemDeleted(View.GONE);

                attachForm(formData);

                if(onBound!=null)
                    onBound.onTick();
            }
        });
    }

    //提交数据，成功后执行后续处理
    public void submitOrDefer(){

        // onSubmitSuccess runs only from the first callback given to the model. Failure paths show
        // a message or send a Save request instead.
        submit(new TaskScheduler() {
            @Override
            public void onTick() {
                onSubmitSuccess();
            }
        });
    }

    //提交数据
    public void submit(final TaskScheduler onDone){
        // The guards run in order: data loaded, no save in progress, create right, field
        // validation, event handler idle. The first one that fails returns without sending
        // anything, and all but the right and validation checks show their own toast.
        if(formData.getFormData()==null)
        {
            ToastUtil.showToast(StringResources.getString(R.string.msg_create_gettingdata));
            return;
        }
        if(submitting) {
            ToastUtil.showToast(StringResources.getString(R.string.msg_create_processing));
            return;
        }
        if(!checkRight())
            return;

        //check required field.
        if(!validateInput())
            return;

        if(eventHandler.busy) {
            ToastUtil.showToast(StringResources.getString(R.string.msg_create_handlingevent));
            return;
        }

        try {

            ((T1CollapsibleListView) view).onItemChecked(View.VISIBLE);
            submitting = true;
            JSONObject data=buildRequestJson();
            RequestParams params = new RequestParams();
            // The whole form goes as one JSON string under dataString, with the template name as
            // itemType.
            params.put("dataString", data.toString());
            params.put("itemType", info.templateName);

            ((ItemDataLoader)model).load(params,
                new Callback2<T1Response>() {
                    @Override
                    public void onResult(@NonNull T1Response result) {

                        ((T1CollapsibleListView) view).onItemChecked(View.GONE);
                        submitting = false;

                        if (onDone != null)
                            onDone.onTick();
                    }

                },
                new Callback2<T1Response>() {

                    @Override
                    public void onResult(@NonNull T1Response result) {
                        ((T1CollapsibleListView) view).onItemChecked(View.GONE);
                        submitting = false;
                        // A non-empty server tag is shown as the error; otherwise the message is
                        // the create title plus the generic failure text.
                        if (result.tag.length() > 0) {
                            ToastUtil.showToast(result.tag);
                        }else {
                            ToastUtil.showToast(getCreateTitle() + StringResources.getString(R.string.msg_create_fail));
                        }
                    }

                    @Override
                    public void onTick() {
                        ((T1CollapsibleListView)view).onItemChecked(View.GONE);
                        submitting=false;
                        ((T1CollapsibleListView)view).sendRequest("Save", null, null);
                    }
                },
                new TaskScheduler() {

                    @Override
                    public void onTick() {
                    ((T1CollapsibleListView)view).onItemChecked(View.GONE);
                    submitting=false;
                        ((T1CollapsibleListView) view).sendRequest("Save", null, null);
                    }
                }
            );
        }
        catch (JSONException e1) {
            ((T1CollapsibleListView)view).onItemChecked(View.GONE);
            submitting=false;
            ((T1CollapsibleListView)view).showError(new TaskScheduler() {
                @Override
                public void onTick() {
                submit(onDone);
                }
            });
        }
    }

    protected boolean checkRight() {
        // Creation rights are checked per template name through the form's loader cache.
        if(!info.loaderCache.canCreate(info.templateName)) {
            ToastUtil.showToast(StringResources.getString(R.string.msg_base_norightcreate));
            return false;
        }
        return true;
    }

    protected void onSubmitSuccess(){
        ((T1CollapsibleListView)view).onItemChecked(View.GONE);

        submitting=false;
        ToastUtil.showToast(getCreateTitle()+ StringResources.getString(R.string.msg_create_success));
        // listeners (a display this edit was opened from) reload the saved record
        updateModel(model);
    }

    protected AbstractActionController createLoader(BaseFormPresenter formOwner, FormModel info, T1CollapsibleListView view) { return  null;}

    protected BillEventController createEventHandler(BaseFormPresenter presenter,FormModel info,T1CollapsibleListView view){
        return new BillEventController(presenter,info,view);
    }

    /**
     * Depends on loader being set, so it is only valid after initView with a subclass that
     * supplies a loader.
     */
    public String getLoaderTitle() {
        return loader.getTypeName();
    }

    //构建表单控件
    protected void buildFields() {
        // Holds the first tab page's root. Fields that are not in any group are added there, and
        // it stays null if there are no tab pages.
        LinearLayout restrictionRoot=null;
        List<String> displayed = new ArrayList<>();

        //build form
        int index = 0;
        for (TabPage page : info.header.tabPages) {
            LinearLayout root = ((T1CollapsibleListView) view).addSection(page.title, index);

            if (index == 0)
                restrictionRoot = root;

            int groupIndex = 0;
            // Each group reference on the page is matched to the first group layout whose id
            // equals ref.value, and the break stops the search there. A reference with no match
            // adds nothing and does not advance groupIndex.
            for (ValueHolder ref : page.itemGroups) {
                for (FormSection section : info.header.groupLayouts) {
                    if (section.id.equals(ref.value)) {
                        LinearLayout groupRoot = createSectionLayout(root, section, page.itemGroups.size(), groupIndex);
                        groupIndex++;
                        for(String item:section.getNames()) {
                            ItemRestriction e = info.header.findDetail(item);
                            // Names with no field detail are skipped and not recorded, so a detail
                            // that exists but is not listed in any group still gets a cell in the
                            // loop below.
                            if (e != null) {
                                fieldRenderer.addCell(e, groupRoot, (T1CollapsibleListView) view);
                                displayed.add(item);
                            }
                        }
                        break;
                    }
                }
            }
            index++;
        }
        //display fields don't belong to any section
        for (ItemRestriction e : info.header.details) {
            if (!displayed.contains(e.name)) {
                fieldRenderer.addCell(e, restrictionRoot, (T1CollapsibleListView) view);
            }
        }
    }

    protected LinearLayout createSectionLayout(LinearLayout root, FormSection section, int sectionCount, int sectionIndex){
        LinearLayout result = createGroupLayout(root,section.title,sectionCount,sectionIndex);
        renderSection(section, result);
        return result;
    }

    /**
     * The first group on a page (index 0) renders straight into the page root; later groups each
     * get their own titled group view. For groups A and B, A fills the page root and B gets a new
     * group.
     */
    protected LinearLayout createGroupLayout(LinearLayout root,String title,int sectionCount,int index){
        if(index>0)
            return ((T1CollapsibleListView) view).addGroup(title, root);

        return root;
    }

    protected void renderSection(FormSection section,LinearLayout root){

        fieldsAdapter.renderInto(section,root);
    }

    protected HolderRegistry createFieldsAdapter() {
        return new EditorSelector(this);
    }

    //data holder
    protected BaseFormModel createFormData(){ return ModelFactory.createLocationModel(info,view); };

    public EntryListAdapter createEntryList(String field,boolean required, boolean topControl) {

        return new EntryListAdapter(field, this, info, (T1CollapsibleListView) view, required, topControl);
    }

    public BaseFormPresenter createEditEntry(String fieldName,EntryForm form,JSONObject body,EntryListAdapter adapter) throws JSONException{
        return new EditEntry(fieldName,form,adapter,info,body);
    }

    //入力值检查
    public boolean validateInput(){

        //刷新表单
        fieldsAdapter.refreshViews();
        String err = fieldsAdapter.getValues();
        if(err!=null){
            ToastUtil.showToast(err);
            return false;
        }

        return true;
    }

    //表单赋值
    public void applyJson(JSONObject form){
        formData.parseForm(form);

        for(TextValue item:formData.fieldItems){
            fieldsAdapter.dispatchModel(item);
        }
        applyForm(formData);
    }

    public void attachForm(final BaseFormModel formData){
        this.formData = formData;

        for(TextValue item:formData.fieldItems){
            fieldsAdapter.dispatchModel(item);
        }
        applyForm(formData);
    }

    /**
     * Skipped while fieldRenderer is null, as it is before initView. A JSONException shows an
     * error whose retry calls attachForm with the same data.
     */
    protected void applyForm(final BaseFormModel formData)
    {
        if(fieldRenderer!=null) {
            try {
                fieldRenderer.applyResult(formData);
            }catch (JSONException e1){
                ((T1CollapsibleListView)view).showError(new TaskScheduler() {
                    @Override
                    public void onTick() {
                        attachForm(formData);
                    }
                });
            }
        }
    }

    //发送bill事件
    public void postBill(String event){

        eventHandler.postBill(event);
    }

    //获取请求json
    public JSONObject buildRequestJson() throws JSONException {
        JSONObject body = fieldsAdapter.toSaveJson(formData);

        if(fieldRenderer!=null)
            return fieldRenderer.collectValues(body);
        return body;
    }

    public JSONObject buildSaveJson() throws JSONException {

        JSONObject body = fieldsAdapter.toSubmitJson(formData);

        if(fieldRenderer!=null)
            return fieldRenderer.collectChanges(body);
        return body;
    }

    //获取单据类型
    public String getItemType(){
        return info.templateName;
    }

    //获取单据封面图片url
    public String getAvatarUrl(){
        // Returns an empty string when data is not loaded, when no image field is set, or when
        // reading that field's value fails. Otherwise it builds the thumbnail URL with the API
        // base, session token and the field's value as id.
        if(formData.getFormData()==null)
            return "";
        String field = info.mobileLayout.image;
        if(field.length()==0)
            return "";

        String id="";
        try {
            JSONObject item=formData.getFormData().getJSONObject(field);
            id= item.getString("value");
        }
        catch (JSONException e){
            e.printStackTrace();
        }

        return (field.length()>0 && id.length()>0)?ApiClient.baseUrl+"/api/getThumbnail?token="+ApiClient.token+"&id="+id:"";
    }

    public String getThumbUrl(){
        if(formData.getFormData()==null)
            return "";

        String template = info.mobileLayout.headFormat;
        List<String> fields = info.mobileLayout.headFields;
        return fillTemplate(template,fields);
    }

    public String getImageUrl(){
        if(formData.getFormData()==null)
            return "";

        String template = info.mobileLayout.contentFormat;
        List<String> fields = info.mobileLayout.contentFields;
        return fillTemplate(template,fields);
    }

    public String getFileUrl(){
        if(formData.getFormData()==null)
            return "";

        String template = info.mobileLayout.footerFormat;
        List<String> fields = info.mobileLayout.footerFields;
        return fillTemplate(template,fields);
    }


    public boolean isReadOnly(){
        return false;
    }

    //填充引用字段中对应的值
    public String fillTemplate(String path,List<String> fields){
        for(int i=0;i<fields.size();i++){
            String name = fields.get(i);

            TextValue item =formData.getFieldItem(name);
            if(item!=null)
                path=path.replace("{" + i + "}",item.text);
        }

        return path;
    }

    public BaseFormModel getFormData() {
        return formData;
    }

    public String getCreateTitle(){
        return StringResources.getString(R.string.baseview_create);
    }

    //获取表单标题
    public String getFormTitle() {
        return formData.billId;
    }

}
