/*
 * Shows a non-cancelable launch dialog over an activity and animates its logo until hide dismisses
 * it. All state is static, so one splash exists per process at a time and each show replaces the
 * stored dialog. While that dialog field is non-null, a FrameTicker thread posts a tick every 100
 * ms, and frameHandler turns each tick into the next of eight logo images on the UI thread. hide
 * dismisses the dialog and nulls the field, which is what ends the ticker loop. The activity is
 * held only weakly, so these static fields do not keep it reachable.
 */
package zaltenix.iasst.react.splashscreen;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.base.list.ClickThrottle;
import zaltenix.iasst.base.log.LogPresenter;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.R;

public class SplashScreen
{
    /**
     * FrameTicker polls this field to know when to stop, and frameHandler skips ticks while it is
     * null.
     */
    private static Dialog dialog;
    private static WeakReference<Activity> activityRef;
    /**
     * Stays 0 in this class, so any nonzero theme passed to show is used as given.
     */
    private static int currentTheme = 0;
    private static Thread animThread;
    /**
     * Advanced before each use, so the first tick shows launch1 rather than launch0.
     */
    private static int frameIndex = 0;

    // Cycles the launch logo through its eight animation frames
    static Handler frameHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == 1)
            {
                // activityRef is set by show before any ticker starts; a cleared reference makes
                // the tick a no-op.
                final Activity activity = activityRef.get();
                if (activity != null)
                {
                    activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if (dialog != null)
                                {
                                    // Looked up on each tick rather than cached, because a later
                                    // show may replace the dialog.
                                    ImageView imageView=(ImageView)dialog.findViewById(R.id.launchScreen_logo);
                                    // Wraps around: from 7, (7 + 1) % 8 gives 0, so launch0
                                    // follows launch7 and the default branch is never reached.
                                    frameIndex=(frameIndex+1)%8;
                                    switch (frameIndex)
                                    {
                                        case 0:
                                            imageView.setImageResource (R.drawable.launch0);
                                            break;
                                        case 1:
                                            imageView.setImageResource (R.drawable.launch1);
                                            break;
                                        case 2:
                                            imageView.setImageResource (R.drawable.launch2);
                                            break;
                                        case 3:
                                            imageView.setImageResource (R.drawable.launch3);
                                            break;
                                        case 4:
                                            imageView.setImageResource (R.drawable.launch4);
                                            break;
                                        case 5:
                                            imageView.setImageResource (R.drawable.launch5);
                                            break;
                                        case 6:
                                            imageView.setImageResource (R.drawable.launch6);
                                            break;
                                        case 7:
                                            imageView.setImageResource (R.drawable.launch7);
                                            break;
                                        default:
                                            break;

                                    }

                                }
                            }
                        });
                }
            }
        }
    };

    public static void show(final Activity activity, final boolean fullscreen, final int theme)
    {
        // A null activity is ignored; the weak reference is stored before the UI work so
        // frameHandler and hide can reach the activity.
        if (activity == null) return;
        activityRef = new WeakReference<Activity>(activity);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    // A nonzero theme different from currentTheme is used directly; theme 0 falls
                    // back to the fullscreen flag, so show(a, true) gives SplashScreen_Fullscreen
                    // and show(a, false) gives SplashScreen_SplashTheme.
                    dialog = new Dialog(activity, theme != currentTheme ? theme : fullscreen ? R.style.SplashScreen_Fullscreen : R.style.SplashScreen_SplashTheme);
                    // The ticker needs only a non-null dialog, so it can start before the dialog
                    // is shown; each call to show starts another thread.
                    animThread = new Thread(new FrameTicker());
                    animThread.start();
                    if (!dialog.isShowing()) {
                        dialog.show();
                        // The content is set after show, and both the log button lookups below and
                        // frameHandler depend on this layout.
                        dialog.setContentView(R.layout.launch_screen);
                        // Back and outside touches do not close the splash; only hide does.
                        dialog.setCancelable(false);
                        // The log button appears only in non-release builds with logging enabled
                        // and is hidden otherwise.
                        if (!AppContext.release && AppContext.logEnabled) {

                            dialog.findViewById(R.id.launchscreen_log).setVisibility(View.VISIBLE);
                            dialog.findViewById(R.id.launchscreen_log).setOnClickListener(new ClickThrottle() {
                                @Override
                                public void onThrottledClick() {
                                    LogPresenter logPresenter = new LogPresenter();
                                    logPresenter.loadWithCallback((TaskScheduler) null);

                                }
                            });
                        } else {
                            dialog.findViewById(R.id.launchscreen_log).setVisibility(View.GONE);
                        }
                    }
                }

            }
        });
    }

    public static void show(final Activity activity, final boolean fullscreen) {
        show(activity, fullscreen, 0);
    }

    public static void show(final Activity activity) {
        show(activity, false);
    }

    public static void hide(Activity activity)
    {
        // A null activity falls back to the one stored by show; if neither is available the call
        // returns quietly.
        if (activity == null)
        {
            if (activityRef == null)
            { return; }
            activity = activityRef.get();
        }
        if (activity == null)
        { return; }
        final Activity _activity=activity;
        _activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (dialog != null && dialog.isShowing())
                {
                    dialog.dismiss();
                    // Nulling the field lets FrameTicker leave its loop on its next check and
                    // makes later hide calls no-ops.
                    dialog = null;
                }
            }
        });
    }

    // Posts a frame tick every 100 ms while the splash dialog exists
    static class FrameTicker implements Runnable
    {
        @Override
        public void run()
        {
            // The dialog may be nulled during the sleep, which sends one extra tick; frameHandler
            // checks for a null dialog, so that tick does nothing.
            while (true)
            {
                try
                {
                    if (dialog!=null)
                    {
                        Thread.sleep(100);
                        Message msg = new Message();
                        msg.what = 1;
                        frameHandler.sendMessage(msg);
                    }
                    else
                    {
                        break;
                    }
                }
                catch (Exception ex)
                {
                    // Exceptions, including interruption of the sleep, are logged and the loop
                    // goes on, so only a null dialog stops the thread.
                    ex.printStackTrace();
                    System.out.println("thread error...");
                }
            }
        }
    }


}
