/*
 * Read-only cell that shows the model's text in grey under the field title; it never calls the
 * listener and returns the model unchanged from getModel.
 */
package zaltenix.iasst.t1.view.T1Module.create;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.t1.model.approval2.FormField;
import zaltenix.iasst.t1.model.value.TextValue;

public class TextCell extends CellView<TextValue>
{
    TextView textView;

    @Override
    public View createView(FormField m)
    {
        View view = super.createView(m);
        textView = (TextView)AppContext.inflateView(R.layout.textview);
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        textView.setTextColor(Color.parseColor("#727272"));
        contentView.addView(textView);
        return view;
    }

    @Override
    public void setModel(TextValue model)
    {
        super.setModel(model);
        // Runs after createView, which creates textView; a null text shows an empty view.
        textView.setText(model.text);
    }
}
