/*
 * A text value with status, note, key and source strings. The JSON constructor reads only text and
 * value, and buildJson writes only status beyond those.
 */
package zaltenix.iasst.t1.model.value;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusValue extends TextValue {
    public String status;
    public String note;
    public String key;
    public String source;

    public StatusValue() {

    }

    public StatusValue(String referItemId, JSONObject json) throws JSONException {
        super(referItemId, json);
    }

    @Override
    public JSONObject buildJson() throws JSONException {
        if(status != null){
            json.put("status",status);
        }
        return super.buildJson();
    }

    /**
     * Copies the four status fields from another value by plain assignment, leaving text, value,
     * label and json untouched.
     */
    public void copyFrom(StatusValue value) {
        this.key = value.key;
        this.status = value.status;
        this.source = value.source;
        this.note = value.note;
    }
}
