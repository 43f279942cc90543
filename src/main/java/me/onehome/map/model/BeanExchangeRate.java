/*
 * Holds one currency's rate against the base currency, with its symbol, category and country phone
 * prefix. fromJSONObject fills it from a server JSON object, and the COL_ constants are the keys
 * that method reads.
 */
package me.onehome.map.model;

import java.util.Date;

import org.json.JSONObject;

public class BeanExchangeRate extends BeanBase {

    public static final String COL_ID = "id";
    public static final String COL_TYPE = "type";
    public static final String COL_RATE = "rate";
    public static final String COL_SYMBOL = "symbol";
    public static final String COL_CREATE_AT = "createdAt";
    public static final String COL_UPDATE_AT = "updatedAt";
    public static final String COL_TYPE_NUM = "typeNum";
    public static final String COL_PHONE_PREFIX_NUM = "phonePrefixNum";

    /**
     * id
     * 主键
     * type
     * 货币代码
     * rate
     * 对人民币的汇率 (人民币的汇率为1)
     * createdAt
     * 创建时间
     * updatedAt
     * 最后更新时间
     * typeNum
     * 货币类别
     * phonePrefixNum
     * 国家手机前缀号码
     */
    public int id;
    public String type;
    public double rate;
    public String symbol;
    public Date createdAt;
    public Date updatedAt;
    public int typeNum;
    public String phonePrefixNum;

    /**
     * The defaults describe the base currency itself with rate 1, matching the rate rule in the
     * field notes above.
     */
    public BeanExchangeRate() {
        this.type = "CNY";
        this.rate = 1;
        this.symbol = "¥";
        this.typeNum = 1;
        this.phonePrefixNum = "0086";
    }

    public boolean fromJSONObject(JSONObject jsonObject) {
        if (jsonObject == null) {
            return false;
        }
        // Missing keys do not keep the constructor defaults: optInt gives 0, optString gives an
        // empty string and optDouble gives NaN. A bare object therefore leaves rate as NaN and
        // type empty.
        this.id = jsonObject.optInt(COL_ID);
        this._id = this.id;

        this.type = jsonObject.optString(COL_TYPE);
        this.rate = jsonObject.optDouble(COL_RATE);
        this.symbol = jsonObject.optString(COL_SYMBOL);

        // createdAt changes only when the key is present. An empty value clears it to null, and an
        // absent key keeps the earlier value.
        if (jsonObject.has(COL_CREATE_AT)) {
            String cAt = jsonObject.optString(COL_CREATE_AT);
            if (!cAt.equals("")) {
                this.createdAt = strToDate1(cAt);
            } else {
                this.createdAt = null;
            }
        }
        // Unlike createdAt, updatedAt is parsed even when the key is absent, because optString
        // then returns an empty string.
        String uAt = jsonObject.optString(COL_UPDATE_AT);
        this.updatedAt = strToDate1(uAt);

        this.typeNum = jsonObject.optInt(COL_TYPE_NUM);
        this.phonePrefixNum = jsonObject.optString(COL_PHONE_PREFIX_NUM);

        return true;
    }

}
