/*
 * Adapts a loopj RequestHandle to Cancelable. cancel does nothing for a handle that is already
 * cancelled or finished; otherwise it cancels and allows the running request to be interrupted.
 */
package zaltenix.iasst.common;

import com.loopj.android.http.RequestHandle;

public class RequestCanceller implements Cancelable {
	
	RequestHandle handle; 
	public RequestCanceller(RequestHandle handle)
	{
		this.handle = handle;
	}
	
	@Override
	public void cancel() {
		if (handle.isCancelled() || handle.isFinished()) 
			return;
		
		handle.cancel(true);
	}

}
