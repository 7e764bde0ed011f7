/*
 * Lets at most one click per delayMillis through to onThrottledClick: the first click runs it and
 * starts a Timer whose task clears timer, and clicks while timer is set are dropped.
 */
package zaltenix.iasst.base.list;

import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

public class ClickThrottle implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        if (timer == null) {
            onThrottledClick();
            timer = new Timer();

            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    timer = null;
                }
            };

            timer.schedule(task, delayMillis);
        }
    }

    public void onThrottledClick() {
    }

    Timer timer;
    int delayMillis = 1000;
}
