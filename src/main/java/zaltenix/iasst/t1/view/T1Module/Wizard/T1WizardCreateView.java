/*
 * Binds the wizard's next-step view and button and shows them in place of the inherited bottom
 * bar.
 */
package zaltenix.iasst.t1.view.T1Module.Wizard;

import android.view.View;
import android.widget.Button;

import zaltenix.iasst.receiver.R;

public class T1WizardCreateView extends T1WizardBaseView
{
    @Override
    public void bindViews()
    {
        // Runs first so that bottomView is bound before it is hidden.
        super.bindViews();
        nextView = findViewById(R.id.createViewNextView);
        nextButton = (Button)findViewById(R.id.createViewNextButton);

        nextView.setVisibility(View.VISIBLE);
        bottomView.setVisibility(View.GONE);
    }
}
