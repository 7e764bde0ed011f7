/*
 * Builds a multi-line text input inside the base cell's content area, fills it from a TextValue
 * model and copies typed text back into that model. A user edit arms a one-shot focus listener
 * that ticks the cell's listener when the field loses focus. getModel ticks the listener itself
 * when it finds new text, and then disarms that focus listener. createView must run before
 * setModel, getModel or validate, since all three use editText; settingText keeps the text set by
 * setModel from counting as an edit.
 */
package zaltenix.iasst.t1.view.T1Module.create;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.base.util.DpUtil;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;
import zaltenix.iasst.t1.model.approval2.FormField;
import zaltenix.iasst.t1.model.value.TextValue;

public class CreateEditCell extends CellView<TextValue>{

    @Override
    public View createView(FormField formField) {

        // The base view must be built first, because it supplies contentView, which the edit text
        // is added to below.
        View result = super.createView(formField);

        editText = (EditText)AppContext.inflateView(R.layout.edittext);
        editText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Together with the multi-line flag, these let long text wrap onto more lines in the
        // wrap-content field instead of scrolling sideways.
        editText.setSingleLine(false);
        editText.setHorizontallyScrolling(false);

        editText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        editText.setPadding(0, DpUtil.dpToPx(15), 0, DpUtil.dpToPx(15));

        // The hint is the input prompt followed by the title, with the required marker appended
        // only for required fields.
        String hint = StringResources.getString(R.string.field_input) + formField.title;
        if(formField.required)
        {
            hint += StringResources.getString(R.string.field_need);
        }
        editText.setHint(hint);

        contentView.addView(editText);

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Changes made while setModel loads text are ignored, so loading a model never
                // arms the focus listener.
                if(settingText)
                {
                    return;
                }

                // Report the edit once the field loses focus
                editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if(!hasFocus)
                        {
                            if(listener != null)
                            {
                                listener.onTick();
                            }

                            // Removing itself makes the listener fire at most once; the next user
                            // edit installs a new one.
                            editText.setOnFocusChangeListener(null);
                        }
                    }
                });
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        editText.addTextChangedListener(textWatcher);

        return result;
    }

    @Override
    public void setModel(TextValue textValue) {
        super.setModel(textValue);

        settingText = true;
        editText.setText(textValue.text);
        settingText = false;
    }

    @Override
    public TextValue getModel() {
        String newText = editText.getText().toString();
        // Changes are recorded when the typed text differs from the model text; an empty field
        // with a null model text is not a change.
        if(model.text == null ? newText.length() > 0 : !newText.equals(model.text))
        {
            model.text = editText.getText().toString();
            model.value = model.text;

            if(listener != null)
            {
                listener.onTick();
            }

            // Disarming keeps the pending focus-loss tick from reporting this same change a second
            // time.
            editText.setOnFocusChangeListener(null);
        }

        return super.getModel();
    }

    @Override
    public String validate() {
        // Only an empty field fails; the check does not look at field.required itself.
        if(editText.getText().toString().length() == 0)
        {
            return StringResources.getString(R.string.field_plzinput) + field.title;
        }

        return null;
    }

    EditText editText;
    // Set while the text is changed from code, so the change is not reported
    boolean settingText;
}
