/*
 * A text value that also carries separate date and time strings, read from the date and time keys
 * when built from JSON.
 */
package zaltenix.iasst.t1.model.value;

import org.json.JSONException;
import org.json.JSONObject;

public class DateTimeValue extends TextValue {
    public String date;
    public String time;

    public DateTimeValue() {

    }

    public DateTimeValue(String value, String text) {
        super(value, text);
    }

    public DateTimeValue(String referItemId, JSONObject json) throws JSONException {
        super(referItemId, json);
        if(json.has("date")){
            this.date = json.getString("date");
        }
        if(json.has("time")){
            this.time = json.getString("time");
        }
    }

    @Override
    public JSONObject buildJson() throws JSONException {
        // Writes date and time into the held json before the base class adds text and value. A
        // null field is skipped, so its key keeps whatever the json already had.
        if(date != null){
            json.put("date",date);
        }
        if(time != null){
            json.put("time",time);
        }
        return super.buildJson();
    }

}
