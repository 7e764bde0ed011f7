/*
 * Sends or cancels a request identified by an id, passing its ResponseData and a TaskScheduler
 * callback each time.
 */
package zaltenix.iasst.base.contract;

import zaltenix.iasst.common.ResponseData;
import zaltenix.iasst.common.TaskScheduler;

public interface RequestListener {
    public void sendRequest(String id,ResponseData responseData, TaskScheduler callback);
    public void cancelRequest(String id,ResponseData responseData, TaskScheduler callback);
}
