/*
 * A base callback: schedule runs the overridable onTick on a java.util.Timer thread after a delay,
 * either once or repeatedly every interval milliseconds.
 */
package zaltenix.iasst.common;

import java.util.Timer;
import java.util.TimerTask;

public class TaskScheduler{

	private TimerTask task;	
	/**
	 * 设置间隔时间
	 * @param interval 间隔时间 ms
	 * @param isRepeat 是否连续执行 
	 */
	public void schedule(int interval, boolean isRepeat) {
		// Rescheduling cancels the previous task before a new Timer and task are created, so only
		// the latest schedule keeps firing.
		if (task != null)
			task.cancel();
		
		Timer timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				onTick();
			}
		};

		if (isRepeat)
			timer.schedule(task, interval, interval);
		else
			timer.schedule(task, interval);
	}
	
	public void onTick(){};
}
