/*
 * Makes a TextCell's text a blue underlined link; a tap either opens a button dialog for the
 * field's link or starts a ModelHolder for it, depending on field.linkDialog.
 */
package zaltenix.iasst.t1.view.T1Module.create;

import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import zaltenix.iasst.base.list.ClickThrottle;
import zaltenix.iasst.t1.billing.BaseFormPresenter;
import zaltenix.iasst.t1.billing.ButtonDialogUtil;
import zaltenix.iasst.t1.billing.ModelHolder;
import zaltenix.iasst.t1.model.approval2.FormField;

public class LinkCell extends TextCell{

    BaseFormPresenter page;
    public LinkCell(BaseFormPresenter page)
    {
        this.page = page;
    }

    @Override
    public View createView(final FormField field) {
        // The base view has to be built first, since the link styling below is applied to its
        // textView.
        View result = super.createView(field);

        textView.setTextColor(Color.parseColor("#3490E5"));
        textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        textView.setOnClickListener(new ClickThrottle() {
            @Override
            public void onThrottledClick() {
                // When linkDialog is set, the dialog is titled with the field title; otherwise the
                // linked item is opened for the page.
                if(field.linkDialog)
                {
                    ButtonDialogUtil.launchDialog(page, field.title, field.linkId);
                }
                else
                {
                    new ModelHolder(page, field.linkId).start();
                }
            }
        });

        return result;
    }
}
