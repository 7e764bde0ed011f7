/*
 * Single-choice cell that lists the field's option texts in a picker dialog and stores the chosen
 * option's value and text in the model. The option list and the dialog are each built once, so the
 * dialog keeps the items it had when first opened. setModel only shows the text and does not
 * notify the listener, while a pick does.
 */
package zaltenix.iasst.t1.view.T1Module.create;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.base.base.ToastUtil;
import zaltenix.iasst.base.dialog.OptionPickerDialog;
import zaltenix.iasst.base.list.ClickThrottle;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;
import zaltenix.iasst.t1.model.approval2.FormField;
import zaltenix.iasst.t1.model.approval2.OptionItem;
import zaltenix.iasst.t1.model.value.TextValue;

public class OptionCell extends CellView<TextValue>
{
    OptionPickerDialog optionPicker;
    TextView textView;
    List<String> options;

    @Override
    public View createView(final FormField m)
    {
        View view = super.createView(m);
        textView = (TextView)AppContext.inflateView(R.layout.textview_align_right);
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        contentView.addView(textView);

        String title;
        title = StringResources.getString(R.string.field_choose)+m.title;
        if(m.required)
            title = title+StringResources.getString(R.string.field_need);

        textView.setHint(title);
        options = new ArrayList<>();
        // With no items the list stays empty, and a tap only shows a no-content toast.
        if(m.items != null)
        {
            for(OptionItem oi : m.items)
            {
                options.add(oi.text);
            }
        }
        imageView.setVisibility(View.VISIBLE);
        view.setOnClickListener(new ClickThrottle()
        {
            @Override
            public void onThrottledClick()
            {

                if(options.isEmpty())
                {
                    ToastUtil.showToast(StringResources.getString(R.string.msg_search_nocontent));
                    return;
                }
                // Created on the first tap that has options; later taps reopen the same dialog.
                if(optionPicker == null)
                {
                    optionPicker = new OptionPickerDialog();
                    optionPicker.setItems(options,new Callback2<Integer>()
                    {
                        @Override
                        public void onResult(@NonNull Integer index)
                        {
                            // The index is valid in m.items because options was filled from it in
                            // the same order; for example, picking index 0 of items with text A
                            // and value 1 sets value 1 and text A.
                            OptionItem item = m.items.get(index);
                            model.value = item.value;
                            model.text = item.text;
                            textView.setText(item.text);
                            if(listener != null)
                                listener.onTick();
                        }
                    });
                }
                optionPicker.show();
            }
        });


        return view;
    }

    @Override
    public void setModel(TextValue model)
    {
        super.setModel(model);
        textView.setText(model.text);
    }

    @Override
    public String validate()
    {
        // Empty shown text yields the please-choose message plus the field title; otherwise the
        // base result, null, is returned.
        if(textView.getText().length() == 0)
            return StringResources.getString(R.string.field_plzchoose)+this.field.title;
        else
            return super.validate();
    }
}
