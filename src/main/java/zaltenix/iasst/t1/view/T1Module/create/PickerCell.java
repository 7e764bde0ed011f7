/*
 * Base for date and time cells: a right-aligned text view shows the picked value, and tapping the
 * row opens a DatePickerDialog whose type and text format come from subclasses. The shown text is
 * what counts: getModel copies it into both value and text, and validate checks it. When a
 * listener is set, any text change not made by setModel triggers onTick. The dialog and the format
 * are created on the first tap and then reused.
 */
package zaltenix.iasst.t1.view.T1Module.create;

import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.base.dialog.DatePickerDialog;
import zaltenix.iasst.base.list.ClickThrottle;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;
import zaltenix.iasst.t1.model.approval2.FormField;
import zaltenix.iasst.t1.model.value.TextValue;

public abstract class PickerCell<M extends TextValue> extends CellView<M>
{
    DatePickerDialog picker;
    TextView textView;
    SimpleDateFormat format;
    /**
     * True only while setModel writes the text, so that loading a value does not count as an edit.
     */
    boolean updating;

    abstract int getDialogType();
    abstract SimpleDateFormat createFormat();

    @Override
    public View createView(FormField m)
    {
        View view = super.createView(m);
        textView = (TextView)AppContext.inflateView(R.layout.textview_align_right);
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        contentView.addView(textView);

        String title;
        title = StringResources.getString(R.string.field_choose)+ m.title;
        if(m.required)
            title = title+ StringResources.getString(R.string.field_need);

        textView.setHint(title);

        imageView.setVisibility(View.VISIBLE);

        view.setOnClickListener(new ClickThrottle()
        {
            @Override
            public void onThrottledClick()
            {
                showPicker();
            }
        });
        textView.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Fires for picks and for clears, because both change the text.
                if(!updating && listener != null)
                    listener.onTick();
            }
        });
        return view;
    }


    @Override
    public void setModel(M model)
    {
        super.setModel(model);
        updating = true;
        textView.setText(model.text);
        updating = false;
    }

    @Override
    public M getModel(){
        model.value = textView.getText().toString();
        model.text = textView.getText().toString();
        return super.getModel();
    }

    @Override
    public String validate()
    {
        // Empty text yields the please-choose message plus the field title.
        if(textView.getText().length() == 0)
        {
            return StringResources.getString(R.string.field_plzchoose)+this.field.title;
        }
        return super.validate();
    }

    /**
     * Hook for subclasses that need the raw Date; null means only the formatted text is stored.
     */
    protected Callback2<Date> getDateListener(){
        return null;
    }

    private void showPicker()
    {
        if(picker == null)
        {
            format = createFormat();
            picker = new DatePickerDialog();
            picker.setDialogType(getDialogType());
            picker.setOnClearListener(new TaskScheduler()
            {
                @Override
                public void onTick()
                {
                    // Clearing empties the text, which fires the watcher and, through getModel,
                    // leaves value and text empty.
                    textView.setText("");
                }
            });
            picker.setOnDateSetListener(new Callback2<Date>()
            {
                @Override
                public void onResult(@NonNull Date date)
                {
                    textView.setText(format.format(date.getTime()));
                    // getDateListener is called twice here, once to test for null and once to run
                    // it.
                    if(getDateListener()!=null){
                        getDateListener().onResult(date);
                    }
                }
            });
        }

        String old = textView.getText().toString();
        // An existing value preselects the dialog's date, parsed with the same format it was
        // written in; unparsable text is logged and the dialog opens without its date being
        // changed.
        if(old.length() > 0)
        {
            try
            {
                picker.setDate(format.parse(old));
            }
            catch(ParseException e)
            {
                e.printStackTrace();
            }
        }
        picker.show();
    }
}
