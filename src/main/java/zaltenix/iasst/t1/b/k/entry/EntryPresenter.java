/*
 * Presenter for the screen that creates or edits a single detail row. It builds its own FormLayout
 * from the row's JSON, borrows the loader of the list's factory, and on each refresh lays out the
 * fields and fills them from an EntryForm. When the user confirms with valid input and no event is
 * running, it wraps the form through createEditEntry and hands it to the list adapter's addEntry,
 * then goes back. Its save JSON is the factory's JSON with this row's form nested under the entry
 * id.
 */
package zaltenix.iasst.t1.b.k.entry;

import android.view.View;
import android.widget.LinearLayout;

import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.base.base.ToastUtil;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;
import zaltenix.iasst.t1.logic.form.BaseEntryPresenter;
import zaltenix.iasst.t1.billing.BaseFormPresenter;
import zaltenix.iasst.t1.event.post.EntityController;
import zaltenix.iasst.t1.model.approval2.FormModel;
import zaltenix.iasst.t1.model.approval2.FormSection;
import zaltenix.iasst.t1.model.dialog.BaseFormModel;
import zaltenix.iasst.t1.model.form.EntryForm;
import zaltenix.iasst.t1.model.form.FormHolder;
import zaltenix.iasst.t1.model.form.FormLayout;
import zaltenix.iasst.t1.view.T1Module.Entry.T1EntryCreateView;

public class EntryPresenter extends BaseEntryPresenter
{
    /**
     * List that receives the confirmed row; its factory supplies the loader and the base save
     * JSON.
     */
    EntryListAdapter listAdapter;
    String entryId;
    /**
     * Row layout JSON, passed on to every EditEntry created from this screen.
     */
    JSONObject data;
    private FormModel mainModel;

    public EntryPresenter(String id, EntryListAdapter adapter, FormModel mainModel, JSONObject data) throws JSONException
    {
        super(mainModel);
        this.entryId = id;
        this.info = new FormLayout(id, data);
        this.viewClass = T1EntryCreateView.class;
        this.listAdapter = adapter;
        this.mainModel = mainModel;
        this.data = data;
    }

    @Override
    public void initView()
    {
        this.view.onItemSelected(View.GONE);
        // initView does not call super.initView; it assigns the handler, the loader and the form
        // data itself, with EntityController receiving the list adapter as well as this
        // presenter's layout and view.
        this.eventHandler = new EntityController(this, listAdapter, this.info, this.view);
        // A row's events go out with the status of the form the row belongs to.
        this.loader = listAdapter.factory.loader;
        // Must run after the view exists, because the new EntryForm is given that view.
        this.formData = createFormData();
    }

    @Override
    protected BaseFormModel createFormData()
    {
        // Each new EntryForm gets a task that calls refresh on this presenter.
        return new EntryForm(entryId, mainModel, view, new TaskScheduler()
        {
            @Override
            public void onTick()
            {
                EntryPresenter.this.refresh();
            }
        });
    }

    @Override
    public void refresh()
    {
        // The bottom bar is shown on every refresh; DisplayEntry hides it again afterwards.
        this.view.bottomView.setVisibility(View.VISIBLE);
        // Fields are added before attachForm, so the model values have inputs to fill.
        buildFields();
        this.view.onItemDeleted(View.GONE);
        attachForm(formData);
        // The listener passed through setCancelListener validates the input and commits the row;
        // if the input is invalid, the screen stays open.
        this.view.setCancelListener(new TaskScheduler()
        {
            @Override
            public void onTick()
            {
                if (validateInput())
                {
                    if (eventHandler.busy)
                    {
                        ToastUtil.showToast(StringResources.getString(R.string.msg_create_handlingevent));
                    } else
                    {
                        try
                        {
                            // formData must be an EntryForm. createEditEntry wraps it in an
                            // EditEntry, or returns the presenter itself for an EditEntry, and
                            // addEntry then merges or appends the row by entryId.
                            listAdapter.addEntry(
                                    createEditEntry(entryId, (EntryForm) formData, data, listAdapter));
                        } catch (JSONException ex)
                        {
                            // On a JSON failure the row is not added, but the screen still goes
                            // back.
                            ex.printStackTrace();
                        }
                        view.goBack();
                    }
                }
            }
        });
    }

    @Override
    public BaseFormPresenter createEditEntry(String entryId, EntryForm model, JSONObject json, EntryListAdapter adapter) throws JSONException
    {
        // The EditEntry gets this presenter's layout info as its main model and shares its
        // fieldsAdapter, so its fields are saved through the same adapter.
        EditEntry entry = new EditEntry(entryId, model, adapter, info, json);
        entry.fieldsAdapter = this.fieldsAdapter;
        return entry;
    }

    @Override
    public void buildFields()
    {
        // All sections go into one layout section added to the view, and each group gets its
        // title, the total group count and its index.
        LinearLayout layout = view.addSection("test", 0);
        int index = 0;
        for (FormSection section : this.info.header.groupLayouts)
        {
            createGroupLayout(layout, section.title, this.info.header.groupLayouts.size(), index);
            renderSection(section, layout);
            index++;
        }
    }

    @Override
    public void attachForm(BaseFormModel model)
    {
        super.attachForm(model);
        // A FormHolder is attached twice, first as itself and then as its inner form, so values
        // from both reach the fields.
        if (model instanceof FormHolder)
            super.attachForm(((FormHolder) model).form);
    }

    @Override
    public String getThumbUrl()
    {
        return super.getThumbUrl();
    }

    @Override
    public JSONObject buildSaveJson() throws JSONException
    {
        // Starts from the factory's JSON and requires an object under entryId, otherwise
        // getJSONObject throws.
        JSONObject json = this.listAdapter.factory.buildSaveJson();
        json.getJSONObject(entryId).put("form", getForm());
        return json;
    }

    public JSONObject getForm() throws JSONException
    {
        // Serializes formData through the field adapter; fieldsAdapter must already be set, which
        // createEditEntry does for the entries it makes.
        return this.fieldsAdapter.toSaveJson(formData);
    }

    @Override
    public String getImageUrl()
    {
        return super.getImageUrl();
    }

    @Override
    public boolean isSelectable()
    {
        // DisplayEntry and EditEntry do not override this, so every row from these presenters
        // shows a selector whenever the list is out of edit mode.
        return true;
    }

    @Override
    public String getFileUrl()
    {
        return super.getFileUrl();
    }
}
