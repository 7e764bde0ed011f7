/*
 * Holds one row of the left-hand summary list (announcement, notification or report) and converts
 * it to and from the JSON string kept in LocalStorage. The Record getters expose the fields under
 * generic names. Callers reading a Record get imageUrl as name, title as code, content as note,
 * unReadCount as status and index as count.
 */
package zaltenix.iasst.t1.model.notice;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.base.contract.Record;
import zaltenix.iasst.base.model.BaseModel;
import zaltenix.iasst.common.ResponseData;

/**
 * 公告通知报表信息。
 * 左侧列表的公告，通知和报表信息模块。
 */

public class Notice extends BaseModel<ResponseData> implements Record {
    public String id = "";
    public String imageUrl = "";//条目显示的图标
    public String title = "";//条目显示的主标题
    public String content = "";//条目显示的描述信息
    public int unReadCount = 0;//未读条数
    public int index = 0;//在排到列表中的位置(0:公告，1:通知，2报表
    public Date date;//消息时间

    public Notice(){

    }

    /**
     * Requires id, imageUrl, title, content, unReadCount and index, and throws JSONException
     * without them. date is optional, and an unparsable date leaves it null.
     */
    public Notice(JSONObject data) throws JSONException {
        id = data.getString("id");
        imageUrl = data.getString("imageUrl");
        title = data.getString("title");
        content = data.getString("content");
        if(data.has("date")){
            // Uses the same minute-precision pattern that toJson writes, so a cached date reads
            // back unchanged.
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            try{
                date = format.parse(data.getString("date"));
            }catch(Exception e){
            }
        }
        unReadCount = data.getInt("unReadCount");
        index = data.getInt("index");
    }

    @Override
    public String getName() {
        return imageUrl;
    }

    @Override
    public String getCode() {
        return title;
    }

    @Override
    public String getNote() {
        return content;
    }

    @Override
    public Date getDate() {
        return date;
    }

    @Override
    public int getStatus() {
        return unReadCount;
    }

    @Override
    public int getCount() {
        return index;
    }

    public String toJson(){
        JSONObject json = new JSONObject();
        try{
            json.put("id",id);
            json.put("imageUrl",imageUrl);
            json.put("title",title);
            json.put("content",content);
            // A null date is left out, and reading it back yields a null date again.
            if(date != null){
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                json.put("date",format.format(date));
            }
            json.put("unReadCount",unReadCount);
            json.put("index",index);
        }catch(JSONException e){
            // Returns null if any put fails, instead of a partial object.
            return null;
        }
        return json.toString();
    }
}
