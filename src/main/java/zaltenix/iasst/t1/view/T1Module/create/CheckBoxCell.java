/*
 * Reuses the switch cell layout but puts a small check box in place of the switch, and hides both
 * separator lines so rows of check boxes sit flush. The check box is built in createSwitch and
 * then read and written through isChecked and setChecked.
 */
package zaltenix.iasst.t1.view.T1Module.create;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.base.util.DpUtil;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.t1.model.approval2.FormField;

public class CheckBoxCell extends SwitchCell {


    CheckBox checkBox;

    public CheckBoxCell() {
    }

    public View createView(FormField field) {
        View result = super.createView(field);
        topSeparator.setVisibility(View.GONE);
        result.findViewById(R.id.createViewFirstTabViewCellBottomLine).setVisibility(View.GONE);

        return result;
    }

    /**
     * checkBox is assigned only here, so isChecked and setChecked depend on this method having run
     * first.
     */
    protected CompoundButton createSwitch() {
        checkBox = (CheckBox) AppContext.inflateView(R.layout.checkbox_wizard_table);

        RelativeLayout.LayoutParams checkBoxParam = new RelativeLayout.LayoutParams(DpUtil.dpToPx(20), DpUtil.dpToPx(20));
        checkBoxParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        checkBoxParam.addRule(RelativeLayout.CENTER_VERTICAL);
        checkBox.setLayoutParams(checkBoxParam);

        return checkBox;
    }

    protected Boolean isChecked() {
        return checkBox.isChecked();
    }

    protected void setChecked(Boolean isChecked) {
        checkBox.setChecked(isChecked);
    }

    /**
     * Left empty because createView already hides the top separator, so a later call changes
     * nothing.
     */
    @Override
    public void hideTopSeparator() {


    }
}
