/*
 * Yes/no cell backed by a switch aligned to the right of the row. A model text of Y loads as on,
 * and any other text, including null, loads as off. getModel writes True/Y or False/N back.
 */
package zaltenix.iasst.t1.view.T1Module.create;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;

import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.t1.model.approval2.FormField;
import zaltenix.iasst.t1.model.value.TextValue;

public class SwitchCell extends CellView<TextValue>
{
    boolean updating;
    protected Switch switchView;
    @Override
    public View createView(FormField m)
    {
        View view = super.createView(m);
        RelativeLayout layout = new RelativeLayout(AppContext.context);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        contentView.addView(layout);
        // The local name shadows the field; isChecked and setChecked use the field, which only
        // createSwitch here assigns.
        CompoundButton switchView = createSwitch();

        layout.addView(switchView);

        // A disabled cell gets no change listener, so it never calls onTick.
        if(!isEnabled())
            switchView.setEnabled(false);
        else
        {
            switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton arg0, boolean boo)
                {
                    // updating is set only during setModel, so loading a value does not report an
                    // edit.
                    if(!updating && listener != null)
                        listener.onTick();
                }
            });
        }

        return view;
    }

    /**
     * Overridable to supply another CompoundButton; an override that leaves switchView unset needs
     * matching isChecked and setChecked overrides.
     */
    protected CompoundButton createSwitch()
    {
        switchView = new Switch(AppContext.context);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        param.addRule(RelativeLayout.CENTER_VERTICAL);
        switchView.setLayoutParams(param);
        return  switchView;
    }

    @Override
    public void setModel(TextValue model)
    {
        super.setModel(model);
        this.updating = true;
        if(model.text!=null && model.text.equals("Y"))
            setChecked(true);
        else
            setChecked(false);
        this.updating = false;
    }

    @Override
    public TextValue getModel() {
        if(isChecked()){
            model.value = "True";
            model.text = "Y";
        }else{
            model.value = "False";
            model.text = "N";
        }
        return super.getModel();
    }

    protected Boolean isChecked() {
        return switchView.isChecked();
    }

    protected void setChecked(Boolean model2) {
        switchView.setChecked(model2);
    }
}
