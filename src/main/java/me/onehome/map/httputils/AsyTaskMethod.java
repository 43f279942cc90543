/*
 * Request paths. HttpAsyTaskPool appends each one to EAPIConsts.BASE_URL and puts it back into the
 * reply map under "method", where handlers compare it in switch statements to tell replies apart.
 */
package me.onehome.map.httputils;

/**
 * Each value is both the URL path and the reply key. Changing one changes the address called and
 * also what every handler case matching that constant receives.
 */
public class AsyTaskMethod {

    /**
     * 根据地点编号获取地址详情
     */
    public static final String getLocationDetailByPlaceId = "onehome/search/getLocationDetailByPlaceId";

    /**
     * 增加历史记录
     */
    public static final String addMapHistory = "onehome/history/addMapHistory";

    /**
     * 清空历史记录
     */
    public static final String emptyMapHistory = "onehome/collect/emptyMapHistory";

    /**
     * 增加收藏场所
     */
    public static final String addMapCollect = "onehome/collect/addMapCollect";

    /**
     * 删除收藏场所
     */
    public static final String deleteMapCollect = "onehome/collect/deleteMapCollect";

    /**
     * 获取客户编号
     */
    public static final String getUserLinkId = "onehome/coupon/getUserLinkId";

    /**
     * 获取客户优惠券
     */
    public static final String getCouponByCode = "onehome/coupon/getCouponByCode";

    /**
     * 提交报错
     */
    public static final String addFindError = "onehome/viewPoint/addFindError";

    /**
     * 提交意见反馈
     */
    public static final String submitFeedBack = "onehome/feedback/addFeedback";

    /**
     * 获取最新版本信息
     */
    public static final String getLastVersion = "onehome/version/getLastVersion";

    /**
     * 增加景点/吃喝玩乐的收藏
     */
    public static final String addViewPointCollect = "onehome/viewPoint/addViewPointCollect";

    /**
     * 删除景点/吃喝玩乐的收藏
     */
    public static final String deleteViewPointCollect = "onehome/viewPoint/deleteViewPointCollect";

    /**
     * 添加评论
     */
    public static final String addViewPointComment = "onehome/viewPoint/addViewPointComment";
}
