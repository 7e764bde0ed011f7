/*
 * Shows a full-screen error screen with the message from the "title" extra and lets the user
 * dismiss it or relaunch the app. A static flag records whether the screen is up, so callers can
 * check isShowing before starting another one. Dismiss, close, reload and back each clear that
 * flag. Back does more than leave this screen: it finishes every activity tracked by
 * ActivityStack.
 */
package zaltenix.iasst.react.Exceptions;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zaltenix.iasst.base.base.ActivityStack;
import zaltenix.iasst.base.base.BaseActivity;
import zaltenix.iasst.receiver.R;

public class ErrorBox extends BaseActivity implements View.OnClickListener
{
    /**
     * Static so it can be read without an instance; set in onCreate and cleared on each exit path,
     * which lets a later error open the screen again.
     */
    private static boolean showing=false;
    private TextView messageView;
    private RelativeLayout dismissButton;
    private RelativeLayout reloadButton;
    private ImageView closeButton;

    public static boolean isShowing()
    {
         return showing;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        showing=true;
        setContentView(R.layout.activity_error_box);
        // Expects the launching intent to carry extras with a "title" string, as
        // ExceptionHandle.startErrorBox supplies; getExtras returns null for an intent without
        // extras.
        Bundle extras = getIntent().getExtras();
        messageView =(TextView) findViewById(R.id.errorbox_msg);
        messageView.setText(extras.getString("title"));
        dismissButton =(RelativeLayout) findViewById(R.id.errorbox_dimiss);
        reloadButton =(RelativeLayout) findViewById(R.id.errorbox_reload);
        closeButton =(ImageView)findViewById(R.id.errorbox_close);
        dismissButton.setOnClickListener(this);
        reloadButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
       // Dismiss and the close icon share one handler.
       if(view.getId() == R.id.errorbox_dimiss||view.getId() == R.id.errorbox_close)
       {
          close();
       }
       else if(view.getId() == R.id.errorbox_reload)
       {
          restartApplication();
       }
    }

    public void close()
    {

        showing=false;
        finish();
    }

    public void restartApplication()
    {
        // The flag is cleared before relaunching so that an error raised after the restart can
        // open a new error screen.
        showing=false;
        Intent mStartActivity = getApplication().getPackageManager().
                getLaunchIntentForPackage(getApplication().getPackageName());
        // CLEAR_TOP brings back the launcher activity and removes activities above it if it is
        // already in the task.
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getApplication().startActivity(mStartActivity);
    }

    @Override
    public void onBackPressed()
    {
        showing=false;
        // Back leaves the app by finishing every tracked activity instead of returning to the
        // previous screen.
        ActivityStack.getInstance().finishAll();
        System.out.println("按下了back键   onBackPressed()");
    }
}
