/*
 * Carries one response to HttpHelper's callbacks. setJson stores the parsed object, and HttpHelper
 * sets retry to resend the request that filled it.
 */
package zaltenix.iasst.common;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseData {

	public TaskScheduler retry;
	public JSONObject json;
	public JSONArray jsonArray;
	public JSONObject rawJson;
	public String tag = "";
	
	/**
	 * Declared to throw JSONException so subclasses can parse here; HttpHelper catches the failure
	 * and calls onFailure instead.
	 */
	public void setJson(JSONObject json) throws JSONException
	{
		this.json = json;
	}
}
