/*
 * Receives the JSON post data that T1Offline forwards on background threads.
 */
package com.zaltenix.api;

import org.json.JSONObject;

public interface IT1Offline {

    public void offlineSaveWithData(JSONObject postDataObj);

    public void failSaveWithData(JSONObject postDataObj);
}
