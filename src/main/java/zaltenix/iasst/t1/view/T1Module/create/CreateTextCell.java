/*
 * Renders a field as a plain header: a white, 16sp, dark TextView holding only the field title,
 * returned directly instead of the base cell layout.
 */
package zaltenix.iasst.t1.view.T1Module.create;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.base.util.DpUtil;
import zaltenix.iasst.t1.model.approval2.FormField;
import zaltenix.iasst.t1.model.value.TextValue;

public class CreateTextCell extends CellView<TextValue>{
    @Override
    public View createView(FormField formField) {

        // super.createView is not called, so the base separator and title views are never built
        // here, which is why the hide methods below do nothing.
        TextView headText = new TextView(AppContext.context);
        headText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        headText.setGravity(Gravity.CENTER_VERTICAL);
        headText.setPadding(DpUtil.dpToPx(12), DpUtil.dpToPx(14), DpUtil.dpToPx(25), DpUtil.dpToPx(14));
        headText.setBackgroundColor(0xffffffff);
        headText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        headText.setTextColor(Color.parseColor("#101010"));
        headText.setText(formField.title);

        return headText;
    }

    @Override
    public void hideTopSeparator() {
        // This cell has no separator to hide
    }

    @Override
    public void hideTitleView() {
        // This cell is the title itself and stays visible
    }
}
