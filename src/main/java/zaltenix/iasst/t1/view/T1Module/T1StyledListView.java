/*
 * Draws list titles, subtitles and bottom texts with per-field colors when the presenter's style
 * sheet has an entry for the item's form title, and otherwise falls back to the parent list's
 * plain binding. Each styled text is built from a base string plus the layout's head, content or
 * footer field names, and each field with a style gets colored spans.
 */
package zaltenix.iasst.t1.view.T1Module;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import java.util.List;

import zaltenix.iasst.t1.billing.BaseFormPresenter;
import zaltenix.iasst.t1.billing.StyledListController;
import zaltenix.iasst.t1.model.approval2.StyleItem;
import zaltenix.iasst.t1.model.approval2.StyleSheet;
import zaltenix.iasst.t1.model.dialog.BaseFormModel;
import zaltenix.iasst.t1.model.value.TextValue;

public class T1StyledListView extends T1ListView {

    @Override
    public void bindTitle(TextView titleText, BaseFormPresenter item) {
        StyleSheet sheet = ((StyledListController)presenter).getListModel();
        // Styling applies only when the sheet exists and has an entry for this item's form title;
        // every other row keeps the parent's text.
        if (sheet != null && sheet.contains(item.getFormTitle())) {
            SpannableStringBuilder content = buildStyledText(item.getThumbUrl(), dataModel.mobileLayout.headFields, item.getFormData(), sheet.getStyles(item.getFormTitle()));
            titleText.setText(content);
        }else {
            super.bindTitle(titleText, item);
        }
    }

    @Override
    public void bindSubtitle(TextView subtitleText, BaseFormPresenter item) {
        StyleSheet sheet = ((StyledListController)presenter).getListModel();
        if (sheet != null && sheet.contains(item.getFormTitle())) {
            // The same path as the title, but over the content fields, with getImageUrl as the
            // base text.
            SpannableStringBuilder content = buildStyledText(item.getImageUrl(), dataModel.mobileLayout.contentFields, item.getFormData(), sheet.getStyles(item.getFormTitle()));
            subtitleText.setText(content);
        }else {
            super.bindSubtitle(subtitleText, item);
        }
    }

    @Override
    public void bindBottomText(TextView bottomText, BaseFormPresenter item) {
        StyleSheet sheet = ((StyledListController)presenter).getListModel();
        if (sheet != null && sheet.contains(item.getFormTitle())) {
            // The same path again, over the footer fields, with getFileUrl as the base text.
            SpannableStringBuilder content = buildStyledText(item.getFileUrl(), dataModel.mobileLayout.footerFields, item.getFormData(), sheet.getStyles(item.getFormTitle()));
            bottomText.setText(content);
        }else {
            super.bindBottomText(bottomText, item);
        }
    }

    // baseText is the fields' texts joined in order; each field's span is styled by its matching style
    private SpannableStringBuilder buildStyledText(String baseText, List<String> sectionFieldNames, BaseFormModel dataModel, List<StyleItem> styles) {
        SpannableStringBuilder content = new SpannableStringBuilder(baseText);
        // Running offset of the current field's text within baseText; it grows only for fields
        // that have a value.
        int startIndex = 0;
        for(int i = 0; i < sectionFieldNames.size(); i++) {
            String fieldName = sectionFieldNames.get(i);
            TextValue value = dataModel.getFieldItem(fieldName);
            // A field with no value adds no text, so later spans are not shifted. For fields
            // A="ab", missing B and C="cde", C covers offsets 2 to 5.
            if (value != null) {
                String text = value.text;

                for (int j = 0; j < styles.size(); j++) {
                    StyleItem style = styles.get(j);
                    // Only the first style whose name matches is applied, because of the break
                    // below.
                    if (style.name.equals(fieldName)) {
                        int endIndex = startIndex + text.length();
                        // A color of 0 means no color is set, so no span is added; foreground and
                        // background are checked separately.
                        if (style.color != 0) {
                            ForegroundColorSpan cSpan = new ForegroundColorSpan(style.color);
                            // EXCLUSIVE_INCLUSIVE lets the text color extend over text inserted at
                            // the span's end; the background span below does not.
                            content.setSpan(cSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                        if (style.backgroundColor != 0) {
                            BackgroundColorSpan bgSpan = new BackgroundColorSpan(style.backgroundColor);
                            content.setSpan(bgSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }

                        break;
                    }
                }

                // The offset grows even when no style matched, so baseText must hold every present
                // field's text in order, or setSpan is handed an end past the text and throws.
                startIndex += text.length();
            }
        }

        return content;

    }
}
