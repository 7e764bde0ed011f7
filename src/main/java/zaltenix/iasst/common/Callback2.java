package zaltenix.iasst.common;

import android.support.annotation.NonNull;

/*
 * 功能 表示回调(带返回值)
 */
public class Callback2<T> extends TaskScheduler {

	/**
	 * Default ignores the result; callers override to receive it.
	 */
	public void onResult(@NonNull T param){};

	/**
	 * Completion without a value; default does nothing.
	 */
	public void onComplete(){};
}
