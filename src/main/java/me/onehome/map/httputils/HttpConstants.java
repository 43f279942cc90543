package me.onehome.map.httputils;

/*************************************************************************
 ** 类名称: public class HttpConstants
 ** 功能描述: 自定义Http常量值
 **************************************************************************/
public class HttpConstants {
    /**
     * The field for {@code Cache-Control} header.
     */
    public static final String CACHE_CONTROL = "cache-control";

    /**
     * The field for {@code Expires} header.
     */
    public static final String EXPIRES = "expires";
}
