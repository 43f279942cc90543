/*
 * Models one red packet: amount, validity window, use limit and display and jump strings.
 * apiFromBedPacket fills it from a server JSON object, and toJSONObject writes it back under the
 * same COL_ keys. toJSONObject also adds the global yyoh and the current user bean's _id.
 */
package me.onehome.map.model;

import java.util.Date;

import me.onehome.map.OneHomeGlobals;
import me.onehome.map.utils.string.DateUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BeanRedPacket extends BeanBase{

    public static final String COL_ID = "id";
    public static final String COL_USERID = "userId";
    public static final String COL_LEFTNUM = "leftNum";
    public static final String COL_AMOUNT = "amount";
    public static final String COL_STARTEDAT = "startedAt";
    public static final String COL_DEADLINE = "deadline";
    public static final String COL_USELIMIT = "useLimit";
    public static final String COL_NAME = "name";
    public static final String COL_CURRENCY = "currency";
    public static final String COL_COUPONNAME = "couponName";

    public static final String COL_LIMITSTR = "limitStr";
    public static final String COL_DEADLINESTR = "deadlineStr";
    public static final String COL_BACKGROUNDURL = "backgroundUrl";
    public static final String COL_JUMPTYPE = "jumpType";
    public static final String COL_JUMPURL = "jumpUrl";

    public int id;
    public int leftNum;
    public int amount;
    public Date startedAt;
    public Date deadline;
    public int useLimit;
    public String name;
    public int currency;
    public String couponName;
    public int isValid;
    public String limitStr;
    public String deadlineStr;
    public String backgroundUrl;
    public int jumpType;
    public String jumpUrl;

    public BeanRedPacket(){
    }

    public void apiFromBedPacket(JSONObject json){
        // A null object leaves every field as it was, and no error is reported.
        if(json != null) {
            this.id = json.optInt(COL_ID);
            this.leftNum = json.optInt(COL_LEFTNUM);
            // amount and useLimit may carry fractions and are rounded to the nearest int: 9.5
            // becomes 10 and 9.4 becomes 9. A missing key gives NaN, which Math.round turns into
            // 0.
            this.amount = (int)Math.round(json.optDouble(COL_AMOUNT));
            this.startedAt = DateUtil.strToDate1(json.optString(COL_STARTEDAT));
            this.deadline = DateUtil.strToDate1(json.optString(COL_DEADLINE));
            this.useLimit = (int)Math.round(json.optDouble(COL_USELIMIT));
            this.name = json.optString(COL_NAME);
            this.currency = json.optInt(COL_CURRENCY);
            this.couponName = json.optString(COL_COUPONNAME);

            // isValid and jumpType default to 0 when absent. jumpUrl defaults to null rather than
            // the empty string that the other optString calls give.
            this.isValid = json.optInt("isValid", 0);
            this.limitStr = json.optString(COL_LIMITSTR);
            this.deadlineStr = json.optString(COL_DEADLINESTR);
            this.backgroundUrl = json.optString(COL_BACKGROUNDURL);

            this.jumpType = json.optInt(COL_JUMPTYPE, 0);
            this.jumpUrl = json.optString(COL_JUMPURL, null);
        }
    }

    public JSONObject toJSONObject(){
        JSONObject json = new JSONObject();
        try {
            // With org.json, putting a null value such as an unset jumpUrl or startedAt removes
            // the key instead of writing JSON null, so readers must treat an absent key as null.
            json.put(COL_ID, id);
            json.put(COL_LEFTNUM, leftNum);
            json.put(COL_AMOUNT, amount);
            json.put(COL_STARTEDAT, startedAt);
            json.put(COL_DEADLINE, deadline);
            json.put(COL_USELIMIT, useLimit);
            json.put(COL_NAME, name);
            json.put(COL_CURRENCY, currency);
            json.put(COL_COUPONNAME, couponName);
            json.put("isValid", isValid);

            json.put(COL_LIMITSTR, limitStr);
            json.put(COL_DEADLINESTR, deadlineStr);
            json.put(COL_BACKGROUNDURL, backgroundUrl);

            json.put(COL_JUMPTYPE, jumpType);
            json.put(COL_JUMPURL, jumpUrl);

            // These two values are not fields of the packet. They are read from global state at
            // call time, so the output depends on who is logged in at that moment.
            json.put("yyoh", OneHomeGlobals.yyoh);
            json.put("userId", OneHomeGlobals.userBean._id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

}
