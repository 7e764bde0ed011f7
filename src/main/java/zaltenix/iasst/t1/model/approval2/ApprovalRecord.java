/*
 * Holds one approval history entry read from JSON.
 */
package zaltenix.iasst.t1.model.approval2;

import org.json.JSONException;
import org.json.JSONObject;

public class ApprovalRecord {

    public String operator;
    public String operationDate;
    public String opinion;
    public String operation;
    public String department;
    public String job;
    public String note;

    /**
     * All six keys are required, and each is read as a string; one missing key throws
     * JSONException and no record is built.
     */
    public ApprovalRecord(JSONObject source) throws JSONException {
        this.operator = source.getString("operator");
        this.operationDate = source.getString("operationDate");
        this.opinion = source.getString("opinion");
        this.operation = source.getString("operation");
        this.department = source.getString("department");
        this.job = source.getString("job");
    }
}
