package zaltenix.iasst.common;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SafeJsonArray extends JSONArray {

	public SafeJsonArray(String json) throws JSONException
	{
		super(json);
	}
	
	@Override
	public JSONObject getJSONObject(int index) throws JSONException 
	{
		// Rebuilds the element from its text so nested lookups also get the null-tolerant
		// behaviour.
		String json = super.getJSONObject(index).toString();
		return new SafeJsonObject(json);
	}
	
	@Override
	public JSONObject optJSONObject(int index)
	{
		JSONObject o = super.optJSONObject(index);
		if (o == null) {
			return null;
		}
		try {
			// o is null when the index holds no object, and that case returns null above.
			o = new SafeJsonObject(o.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return o;
	}	
}
