/*
 * Wizard page like the create page, except that its bottom button binding does nothing.
 */
package zaltenix.iasst.t1.view.T1Module.Wizard;

import android.view.View;

public class T1WizardDisplayView extends T1WizardCreateView
{
    @Override
    public void bindBottomButton(View view, Runnable action)
    {

    }
}
