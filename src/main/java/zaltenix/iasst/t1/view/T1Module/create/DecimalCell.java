/*
 * Numeric edit cell that accepts signed decimals and, through a single InputFilter, refuses
 * keystrokes that would start with '.', put a digit after a leading 0, exceed field.precision
 * decimals or leave the field.min to field.max range. getModel reports an empty entry as 0.
 */
package zaltenix.iasst.t1.view.T1Module.create;

import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.View;

import zaltenix.iasst.t1.model.value.TextValue;
import zaltenix.iasst.t1.model.approval2.FormField;

public class DecimalCell extends EditTextCell {
    public DecimalCell() {
    }

    public View createView(FormField field) {
        View result = super.createView(field);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);//设置输入框内容格式
        installFilter();
        return result;
    }

    public void installFilter() {
        InputFilter filt = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Returning null keeps the change as typed and returning empty text drops it;
                // deletions arrive with empty source and always pass.
                if ("".equals(source.toString())) {
                    return null;
                }
                String oldString = dest.toString();
                String resultString = null;


                // A leading '.' is refused both at position 0 and right after a minus sign, so
                // neither '.5' nor '-.5' can be typed.
                if (source.equals(".") && (dstart == 0 || oldString.startsWith("-") && dstart == 1)) {
                    resultString = "";//不允许以"."开始,只允许以"-."开始
                    return resultString;
                } else if (((oldString.equals("0") && dstart == 1) ||
                        (oldString.equals("-0") && dstart == 2)) &&
                        !source.equals(".")) {
                    resultString = "";//不允许以0开头,0后面只可以跟点
                    return resultString;
                } else if (field.precision == 0 && ".".equals(source.toString())) {
                    resultString = "";
                    return resultString;
                } else {
                    //小数位数最多为 precision
                    int pointPosition = oldString.indexOf(".");
                    // With precision 2 and text '1.25', any further character is refused because
                    // two digits already follow the point.
                    if (pointPosition > 0 && (oldString.substring(pointPosition + 1).length()) == field.precision) {
                        resultString = "";
                        return resultString;
                    } else {
                        // The range check treats the character as appended to the end: text '99'
                        // plus '9' gives 999, refused when field.max is 100.
                        String tempString = oldString.concat(source.toString());//生成新的字符串
                        Double tempDouble = 0d;
                        try {
                            tempDouble = Double.valueOf(tempString);
                            if (tempDouble.compareTo(Double.valueOf(field.max)) > 0 ||
                                    tempDouble.compareTo(Double.valueOf(field.min)) < 0) {//判断输入的数字是否超出范围
                                resultString = "";
                                return resultString;
                            }
                        } catch (NumberFormatException e) {
                            // Text that is not yet a number, such as a lone '-', fails to parse
                            // and is let through.
                            e.printStackTrace();
                        }
                    }
                }
                return null;
            }
        };

        editText.setFilters(new InputFilter[]{filt});
    }

    public void setModel(TextValue model) {
        super.setModel(model);
    }

    public TextValue getModel() {
        super.getModel();
        // Empty text becomes 0 in both value and text; null text is left unchanged.
        if (model.text != null && model.text.equals("")) {
            model.value = "0";
            model.text = "0";
        }

        return model;
    }
}
