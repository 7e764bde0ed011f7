/*
 * The base value, holding text, value and a label, tied to a JSONObject that buildJson writes into
 * and returns.
 */
package zaltenix.iasst.t1.model.value;

import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.base.model.BaseModel;

public class TextValue extends BaseModel {
    public String text;
    public String value;
    public String label;
    JSONObject json;
    public TextValue(){
        json = new JSONObject();
    }

    /**
     * Keeps the given JSONObject itself, so buildJson later writes back into the caller's object;
     * a missing key leaves its field null.
     */
    public TextValue(String label, JSONObject json) throws JSONException {
        this.label = label;
        this.json = json;
        if(json.has("text")){
            this.text = json.getString("text");
        }
        if(json.has("value")){
            this.value = json.getString("value");
        }
    }

    public TextValue(String value, String text){
        this.json = new JSONObject();
        this.value = value;
        this.text = text;
    }
    /**
     * Null fields are skipped, so keys already in json survive. Subclasses put their own keys
     * first and then call this.
     */
    public JSONObject buildJson() throws JSONException {
        if(text != null){
            json.put("text",text);
        }
        if(value != null){
            json.put("value",value);
        }
        return json;
    }

    public JSONObject getJson(){
        return json;
    }


}
