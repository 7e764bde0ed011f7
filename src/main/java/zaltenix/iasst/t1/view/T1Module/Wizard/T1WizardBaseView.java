/*
 * Lays out wizard pages by putting each section into its own full-width vertical LinearLayout
 * appended to the inherited firstTabFlipper. It also holds the next-step view and button that
 * subclasses bind.
 */
package zaltenix.iasst.t1.view.T1Module.Wizard;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.t1.view.T1Module.T1CreateView;

public abstract class T1WizardBaseView extends T1CreateView
{
    /**
     * Set by subclasses during bindViews.
     */
    View nextView;
    public Button nextButton;
    @Override
    public LinearLayout addSection(String title, int index)
    {
        LinearLayout layout = new LinearLayout(AppContext.context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        firstTabFlipper.addView(layout);
        return layout;
    }
}
