/*
 * Lets at most one list item click per delayMillis through to onThrottledItemClick, passing the
 * row view and position. The first click runs it and starts a Timer whose task clears timer, and
 * clicks in between are dropped.
 */
package zaltenix.iasst.base.list;

import android.view.View;
import android.widget.AdapterView;

import java.util.Timer;
import java.util.TimerTask;

public class ItemClickThrottle implements AdapterView.OnItemClickListener {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (timer == null) {
            onThrottledItemClick(view, position);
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

    public void onThrottledItemClick(View view, int position) {
    }

    Timer timer;
    int delayMillis = 1000;
}
