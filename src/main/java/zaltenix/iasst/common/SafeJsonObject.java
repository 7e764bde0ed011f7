/*
 * A JSONObject whose getters return empty defaults for missing or JSON-null keys instead of
 * failing. Nested objects and arrays come back as the safe types, so the same defaults apply
 * further down. Each nested value is copied by turning it into text and parsing it again.
 */
package zaltenix.iasst.common;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SafeJsonObject extends JSONObject {

	public SafeJsonObject() 
	{
		
	}
	public SafeJsonObject(String json) throws JSONException 
	{
		super(json);
	}
	
	@Override
	public String optString(String key)
	{
		// isNull is true both for a missing key and for JSON null, and both give the empty string.
		if (super.isNull(key)) return "";
		
		return super.optString(key);
	}
	
	@Override
	public String optString(String key, String defaultValue)
	{
		if (super.isNull(key)) return defaultValue;
		
		return super.optString(key, defaultValue);
	}
		
	@Override
	public JSONObject getJSONObject(String key) throws JSONException 
	{
		// A missing or null key gives a new empty object, but any other non-object value still
		// makes super throw.
		if (super.isNull(key)) return new SafeJsonObject();
		
		JSONObject o = super.getJSONObject(key);
		return new SafeJsonObject(o.toString());
	}
	
	@Override
	public JSONObject optJSONObject(String key)
	{
		if (super.isNull(key)) return new SafeJsonObject();
		
		JSONObject o = super.optJSONObject(key);
		// A non-object value leaves o null and also yields an empty object.
		if (o == null) return new SafeJsonObject();
		try {
			o = new SafeJsonObject(o.toString());
		} catch (JSONException e) {
			
		}
		return o;
	}
	
	@Override
	public JSONArray getJSONArray(String key) throws JSONException 
	{
		// The empty arrays returned for missing keys are plain JSONArray, not SafeJsonArray.
		if (super.isNull(key)) return new JSONArray();
		
		JSONArray a = super.getJSONArray(key);
		return new SafeJsonArray(a.toString());
	}
	
	@Override
	public JSONArray optJSONArray(String key)
	{
		if (super.isNull(key)) return new JSONArray();
		
		JSONArray a = super.optJSONArray(key);
		if (a == null) return new JSONArray();
		try {
			a = new SafeJsonArray(a.toString());
		} catch (JSONException e) {	
		}
		return a;
	}
}
