/*
 * Lookup field cell: shows the chosen record's display text, lets the user pick a record through a
 * LookupController, and adds a scan button when the fetched settings allow it. Picking or scanning
 * a record runs selectItem, which stores the record's field.otherKey value and field.display text
 * in the model, copies related values into other cells found through the host's fieldsAdapter, and
 * notifies the listener. createView builds rootView and lookupHelper, so it must run before
 * setModel or validate.
 */
package zaltenix.iasst.t1.view.T1Module.create;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.base.util.DpUtil;
import zaltenix.iasst.base.list.BaseActivity;
import zaltenix.iasst.base.list.ClickThrottle;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;
import zaltenix.iasst.t1.billing.BaseFormPresenter;
import zaltenix.iasst.t1.billing.LookupController;
import zaltenix.iasst.t1.field.factory.ComponentHolder;
import zaltenix.iasst.t1.model.approval2.FormField;
import zaltenix.iasst.t1.model.approval2.LookupItem;
import zaltenix.iasst.t1.model.approval2.LookupItem2;
import zaltenix.iasst.t1.model.approval2.OptionItem;
import zaltenix.iasst.t1.model.value.TextValue;

public class LookupCell extends MultiRowCell<TextValue> {
    TextView rootView;
    LookupController lookupHelper;
    View lookupRoot;
    /**
     * Supplies the LookupController and the fieldsAdapter used to reach linked cells.
     */
    BaseFormPresenter host;

    public LookupCell(BaseFormPresenter host)
    {

        this.host = host;

    }

    public View createView(final FormField field)  {
        View parent = super.createView(field);
        lookupRoot = AppContext.inflateView(R.layout.cell_t1_create_newlookup);
        lookupRoot.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DpUtil.dpToPx(35)));
        contentView.addView(lookupRoot);
        rootView = (TextView) lookupRoot.findViewById(R.id.createNewLookupText);



        // Hint is the 'choose' string plus the title, with the 'required' string appended for
        // required fields.
        String hint = StringResources.getString(R.string.field_choose) + field.title;
        if (field.required) hint += StringResources.getString(R.string.field_need);
        rootView.setHint(hint);


        Callback2<Integer> callback = new Callback2<Integer>() {
            @Override
            public void onResult(Integer o) {
                // o is the chosen index into the controller's records; its checked flag is set
                // before the record is read and applied.
                lookupHelper.getCheckedStates().set(o, true);

                lookupHelper.resetSelection();

                LookupItem2 selectedItem = lookupHelper.getRecords().get(o);
                selectItem(selectedItem);

                BaseActivity.showDefault();
            }
        };
        lookupHelper = new LookupController(host, field, callback);

        lookupRoot.findViewById(R.id.createNewLookupSelectButton).setOnClickListener(new ClickThrottle() {
            @Override
            public void onThrottledClick() {

                // Each press of the select button asks the controller to refresh and reload its
                // records.
                lookupHelper.refreshAndReload();

            }
        });

        lookupHelper.fetchRecords(field, new Callback2<JSONObject>() {
            @Override
            public void onResult(JSONObject o) {

                View scanButton = null;
                String fieldName = "";
                String identifier = "";
                int codeLength = 0;
                try {
                    // The scan button is shown only when the response carries field, identifier
                    // and length; if any is missing the JSONException returns early and the button
                    // stays as inflated.
                    fieldName = o.getString("field");
                    identifier = o.getString("identifier");
                    codeLength = o.getInt("length");
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                scanButton = lookupRoot.findViewById(R.id.createNewLookupScanButton);
                scanButton.setVisibility(View.VISIBLE);

                final String finalFieldName = fieldName;
                final String finalIdentifier = identifier;
                final int finalCodeLength = codeLength;
                scanButton.setOnClickListener(new ClickThrottle() {
                    @Override
                    public void onThrottledClick() {

                        lookupHelper.scanAndLookup(field, finalFieldName, finalIdentifier, finalCodeLength, new Callback2<LookupItem2>() {
                            @Override
                            public void onResult(@NonNull LookupItem2 item) {
                                selectItem(item);
                            }
                        });
                    }
                });


            }
        });
        return parent;
    }




    public void setModel(TextValue model) {
        super.setModel(model);
        rootView.setText(model.text);

        // A stored value triggers a lookup of its record only to refill linked fields; that
        // callback leaves the model, shown text and listener untouched.
        if (model.value != null && !model.value.isEmpty()) {
            String value = model.value;
            lookupHelper.lookupByItem(field, field.otherKey, value, new Callback2<LookupItem2>() {
                @Override
                public void onResult(@NonNull LookupItem2 item) {
                    fillLinkedFields(item);
                }
            });
        }
    }
    public String validate() {
        // Checks the shown text rather than the model, so a cell given non-empty text by setModel
        // passes.
        if (rootView.getText().length() == 0) {
            return StringResources.getString(R.string.field_plzchoose) + field.title;
        }
        return super.validate();
    }
    private void selectItem(LookupItem2 o) {
        // field.display picks the record part shown to the user and field.otherKey the part stored
        // as the value.
        OptionItem val = o.getSubObject(field.display);
        OptionItem subVal = o.getSubObject(field.otherKey);
        model.value = subVal.value;
        model.text = val.text;

        fillLinkedFields(o);

        rootView.setText(val.text);



        // The listener is told only after model, linked fields and text are all updated.
        if (listener != null) listener.onTick();
    }


    // copies the related values of the record into the linked fields of the form
    private void fillLinkedFields(LookupItem2 record) {


            // No lookup mapping means there are no linked fields to fill.
            if (field.lookup == null) return;
            for ( LookupItem li:field.lookup  ) {
                // Each mapping reads the record's part under shortName and writes its value and
                // text into the form cell registered under name; a missing part or cell is
                // skipped.
                JSONObject ob = record.getJsonObject(li.shortName);
                if (ob == null)continue;
                try {
                    ComponentHolder t = host.fieldsAdapter.getHolder(li.name);
                    if (t != null) {
                        TextValue textValue = t.view.getModel();
                        textValue.value = ob.getString("value");
                        textValue.text = ob.getString("text");
                        t.view.setModel(textValue);
                    }
                }
                catch (JSONException o)
                {
                    // A malformed part only skips that linked field; the rest are still filled.
                    o.printStackTrace();
                }
            }



    }
}
