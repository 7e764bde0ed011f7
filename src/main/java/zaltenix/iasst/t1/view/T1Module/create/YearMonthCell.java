/*
 * Numeric edit cell for a year and month typed as six digits, year first. Each edit arms a
 * one-shot focus listener that, when focus leaves, either clears bad input with a toast or copies
 * the text into the model and notifies the listener. getModel re-checks the same rule and reports
 * anything invalid as empty text.
 */
package zaltenix.iasst.t1.view.T1Module.create;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;

import zaltenix.iasst.base.base.ToastUtil;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;
import zaltenix.iasst.t1.model.approval2.FormField;
import zaltenix.iasst.t1.model.value.TextValue;

public class YearMonthCell extends EditTextCell {


    public YearMonthCell() {
    }

    public View createView(final FormField field) {
        final View result = super.createView(field);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        if (field.tip != null && field.tip.length() > 0)
            editText.setHint(field.tip);
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                // Edits made while updating is set do not arm the check.
                if (updating) return;

                // Set again on every edit and cleared after the first loss of focus, so the check
                // runs once per round of editing.
                editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {
                            boolean correct = true;
                            // Empty text counts as valid. Otherwise, for example, 202403 passes,
                            // while 202413 (month 13), 189912 (year before 1900) and 2024 (four
                            // digits) are refused.
                            if (s.length() != 0) {
                                if (s.length() != 6) {
                                    correct = false;
                                } else {
                                    String year = s.subSequence(0, 4).toString();
                                    String month = s.subSequence(4, 6).toString();
                                    int y = Integer.parseInt(year);
                                    int m = Integer.parseInt(month);
                                    if (y < 1900 || m < 1 || m > 12) correct = false;
                                }
                            }
                            if (!correct) {
                                editText.setText("");
                                ToastUtil.showToast(field.title + StringResources.getString(R.string.field_wrongformat));
                            }
                            // Only valid text reaches the model here, and only when a listener
                            // exists; valid empty text stores an empty value.
                            if (correct && listener != null) {

                                YearMonthCell.this.model.text = editText.getText().toString();
                                YearMonthCell.this.model.value = YearMonthCell.this.model.text;

                                listener.onTick();
                            }
                            editText.setOnFocusChangeListener(null);
                        }
                    }
                });
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        editText.addTextChangedListener(watcher);

        return result;
    }


    public TextValue getModel() {
        String lText = editText.getText().toString();
        // Same rule as the focus check, applied to the current text so an invalid entry is
        // reported as empty in both value and text.
        if (lText.length() > 0 && lText.length() != 6)
            lText = "";
        else if (lText.length() == 6) {
            String year = lText.subSequence(0, 4).toString();
            String month = lText.subSequence(4, 6).toString();
            int y = Integer.parseInt(year);
            int m = Integer.parseInt(month);
            if (y < 1900 || m < 1 || m > 12) lText = "";
        }
        model.value = lText;
        model.text = lText;
        return super.getModel();
    }


}
