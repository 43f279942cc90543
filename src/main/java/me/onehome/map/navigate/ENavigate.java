/*
 * Launches the app's screens. Each static method builds an explicit Intent for one screen class
 * and stores its arguments as extras under fixed string keys that the target must read back. It
 * then starts the screen either plainly or for a result. Most for-result launchers share request
 * code 10086, login uses 0, and the search picker takes a code chosen by the caller. Several short
 * overloads at the end fill in defaults and delegate to the fuller forms, so changing a key in a
 * full form changes them too.
 */
package me.onehome.map.navigate;

import android.app.Activity;
import android.content.Intent;

import me.onehome.map.activity.AboutActivity_;
import me.onehome.map.activity.CircumSearchActivity_;
import me.onehome.map.activity.CollectLocationListActivity_;
import me.onehome.map.activity.DiscoverActivity;
import me.onehome.map.activity.GuideActivity_;
import me.onehome.map.ui.activity.HomeMeActivity_;
import me.onehome.map.ui.activity.HouseListActivity_;
import me.onehome.map.activity.LabelActivity_;
import me.onehome.map.activity.MainSearchActivity_;
import me.onehome.map.activity.MessageActivity_;
import me.onehome.map.activity.MoreActivity_;
import me.onehome.map.activity.ReceiveRedActivity_;
import me.onehome.map.activity.RedPacketActivity_;
import me.onehome.map.activity.RedPacketRules_;
import me.onehome.map.activity.RouteActivity_;
import me.onehome.map.activity.RouteDetailsActivity_;
import me.onehome.map.activity.ScenicDetailsActivity_;
import me.onehome.map.ui.activity.UserLoginActivity_;
import me.onehome.map.ui.activity.UserOneHomeLogin_;
import me.onehome.map.activity.WorldMapActivity_;
import me.onehome.map.model.AddressBase;
import me.onehome.map.model.AddressNode;
import me.onehome.map.model.HouseMini;
import me.onehome.map.model.Near;
import me.onehome.map.model.PlaceInfo;
import me.onehome.map.model.Route;
import me.onehome.map.model.Scenic;

public class ENavigate {

    //-----------------------------------发现第一Tab
    public static void startRouteActivity(Activity fromActivity) {
        Intent intent = new Intent(fromActivity, RouteActivity_.class);
        // The result arrives with request code 10086. The house list, discover, circum search and
        // main search launchers use the same code, so the caller cannot tell them apart by code
        // alone.
        fromActivity.startActivityForResult(intent, 10086);
    }

    public static void startRouteActivity(Activity fromActivity, AddressBase goalAddressBase) {
        Intent intent = new Intent(fromActivity, RouteActivity_.class);
        // Any AddressBase subclass is serialized whole into the extra. Unlike the no-argument
        // form, this one expects no result.
        intent.putExtra("goalAddressBase", goalAddressBase);
        fromActivity.startActivity(intent);
    }

    public static void startWorldMapActivity(Activity fromActivity) {
        Intent intent = new Intent(fromActivity, WorldMapActivity_.class);
        fromActivity.startActivity(intent);
    }

    public static void startRouteDetailsActivity(Activity fromActivity, Route route, int lineNum) {
        Intent intent = new Intent(fromActivity, RouteDetailsActivity_.class);
        // lineNum selects which line of the route to show; the two-argument overload passes 0.
        intent.putExtra("lineNum",lineNum);
        intent.putExtra("route",route);
        fromActivity.startActivity(intent);
    }

    /**
     * 启动详情页
     * @param fromActivity
     */
    public static void startScenicDetailsActivity(Activity fromActivity, Scenic aScenic,
                                            AddressNode aAddressNode, PlaceInfo.City searchCity,
                                            boolean isCity, String title, String placeId) {
        // Each object extra may be null. The one-spot overload passes a null node and city and
        // false for isCity, and takes title and placeId from the spot.
        Intent intent = new Intent(fromActivity, ScenicDetailsActivity_.class);
        intent.putExtra("node", aAddressNode);
        intent.putExtra("title", title);
        intent.putExtra("isCity", isCity);
        intent.putExtra("placeId", placeId);
        intent.putExtra("scenic", aScenic);
        intent.putExtra("searchCity", searchCity);
        fromActivity.startActivity(intent);
    }



    //-----------------------------------更多Tab
    public static void startMoreActivity(Activity fromActivity) {
        Intent intent = new Intent(fromActivity, MoreActivity_.class);
        fromActivity.startActivity(intent);
    }

    /**
     * 到我的旅程页面
     * @param fromActivity
     */
    public static void startHomeMeActivity(Activity fromActivity) {
        Intent intent = new Intent(fromActivity, HomeMeActivity_.class);
        fromActivity.startActivity(intent);
    }

    /**
     * 到登录页面
     * @param fromActivity
     */
    public static void startUserLoginActivity(Activity fromActivity) {
        Intent intent = new Intent(fromActivity, UserLoginActivity_.class);
        // This is a plain start. Use startResultLoginActivity when the caller needs to know that
        // login finished.
        fromActivity.startActivity(intent);
    }

    /**
     * 到关于页面
     * @param fromActivity
     */
    public static void startAboutActivity(Activity fromActivity) {
        Intent intent = new Intent(fromActivity, AboutActivity_.class);
        fromActivity.startActivity(intent);
    }



    //-----------------------------------发现第二Tab


    /**
     * 到热门列表页
     * @param fromActivity
     */
    public static void startHouseListActivity(Activity fromActivity, String path) {
        Intent intent = new Intent(fromActivity, HouseListActivity_.class);
        // entryType 3 goes with a path. The single-house form sends 2 with a houseId, and the
        // no-argument form sends no entryType.
        intent.putExtra("entryType", 3);
        intent.putExtra("path", path);
        fromActivity.startActivityForResult(intent, 10086);
    }
    public static void startHouseListActivity(Activity fromActivity, String limitedLocation, int entryType) {
        Intent intent = new Intent(fromActivity, HouseListActivity_.class);
        // The location string travels under the key houseId. startHouseDetailsActivity passes a
        // house id, so id 1234 arrives as "1234" with entryType 2.
        intent.putExtra("houseId", limitedLocation);
        intent.putExtra("entryType", entryType);
        fromActivity.startActivityForResult(intent, 10086);
    }

    /**
     * 启动指引线页面
     * @param fromActivity
     */
    public static void startGuideActivity(Activity fromActivity) {
        Intent intent = new Intent(fromActivity, GuideActivity_.class);
        fromActivity.startActivity(intent);
    }



    /**
     * 到发现列表页
     * @param fromActivity
     */
    public static void startDiscoverActivity(Activity fromActivity) {
        // This launcher targets DiscoverActivity itself, not an underscore-named class as the
        // other launchers do.
        Intent intent = new Intent(fromActivity, DiscoverActivity.class);
        fromActivity.startActivityForResult(intent, 10086);
    }



    //--------------------------------其他
    /**
     * 启动周边查找页面
     * @param fromActivity
     */
    public static void startCircumSearchActivity(Activity fromActivity, AddressBase addressBase) {
        Intent intent = new Intent(fromActivity, CircumSearchActivity_.class);
        // startCircumSearchListActivity uses the same addressBase key and adds the chosen Near
        // kind.
        intent.putExtra("addressBase", addressBase);
        fromActivity.startActivityForResult(intent, 10086);
    }

    /**
     * 启动搜索页面
     * @param fromActivity
     */
    public static void startMainSearchActivity(Activity fromActivity) {
        Intent intent = new Intent(fromActivity, MainSearchActivity_.class);
        fromActivity.startActivityForResult(intent, 10086);
    }

    public static void startMainSearchActivityForResult(Activity fromActivity, String startStr, String endStr, String Skiptype){
        // Although named for a result, this form calls startActivity, so fromActivity gets no
        // onActivityResult call from it. The int overload below does request a result.
        Intent intent = new Intent(fromActivity, MainSearchActivity_.class);
        intent.putExtra("isForResult",true);
        intent.putExtra("startStr",startStr);
        intent.putExtra("endStr",endStr);
        intent.putExtra("Skiptype",Skiptype);
        fromActivity.startActivity(intent);
    }



    public static void startLabelActivity(Activity fromActivity, String passName, String param,
                                          boolean isCity, PlaceInfo.City searchCity, AddressBase addressBase) {
        Intent intent = new Intent(fromActivity, LabelActivity_.class);
        intent.putExtra("param", param);//查询参数
        intent.putExtra("passName", passName);
        intent.putExtra("isCity", isCity);
        intent.putExtra("searchCity", searchCity);
        // Here the item goes under extraAddressBase, not under addressBase as in the circum search
        // launchers.
        intent.putExtra("extraAddressBase", addressBase);
        fromActivity.startActivity(intent);
    }


    /**
     * 到OneHome登录页
     */
    public static void startOneHomeLoginActivity(Activity fromActivity) {
        Intent intent = new Intent(fromActivity, UserOneHomeLogin_.class);
        fromActivity.startActivity(intent);
    }



    /**
     * 到红包首页
     */
    public static void startRedPacketActivity(Activity fromActivity) {
        Intent intent = new Intent(fromActivity, RedPacketActivity_.class);
        fromActivity.startActivity(intent);
    }

    /**
     * 到领取红包页
     */
    public static void startReceiveRedActivity(Activity fromActivity) {
        Intent intent = new Intent(fromActivity, ReceiveRedActivity_.class);
        fromActivity.startActivity(intent);
    }

    /**
     * 使用/充值 规则
     * @param fromActivity
     */
    public static void startRedPacketRules(Activity fromActivity, String title, String url){
        Intent intent = new Intent(fromActivity, RedPacketRules_.class);
        // Both strings are passed as given, under url and title.
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        fromActivity.startActivity(intent);
    }



    /**
     * 我的收藏
     * @param fromActivity
     */
    public static void startCollectLocationListActivity(Activity fromActivity) {
        Intent intent = new Intent(fromActivity, CollectLocationListActivity_.class);
        fromActivity.startActivity(intent);
    }

    /**
     * 到消息页面
     * @param fromActivity
     */
    public static void startMessageActivity(Activity fromActivity) {
        Intent intent = new Intent(fromActivity, MessageActivity_.class);
        fromActivity.startActivity(intent);
    }

    //-----------------------------------the ui screens' forms

    /** A spot's details, named by the spot itself. */
    public static void startScenicDetailsActivity(Activity fromActivity, Scenic aScenic) {
        // aScenic must be non-null, since its name and id are read here for the title and placeId
        // extras.
        startScenicDetailsActivity(fromActivity, aScenic, null, null, false, aScenic.name, aScenic.id);
    }

    /** The house list, unfiltered. */
    public static void startHouseListActivity(Activity fromActivity) {
        // No extras are set, so the house list receives no entryType, path or houseId.
        fromActivity.startActivityForResult(new Intent(fromActivity, HouseListActivity_.class), 10086);
    }

    /** One house: the house list limited to it, as the details screen opens it. */
    public static void startHouseDetailsActivity(Activity fromActivity, HouseMini houseMini) {
        // houseMini must be non-null. Its long id becomes a decimal string, so 42 becomes "42".
        startHouseListActivity(fromActivity, String.valueOf(houseMini.id), 2);
    }

    /** The label screen for one place, house or spot. */
    public static void startLabelActivity(Activity fromActivity, String passName, String param, AddressBase addressBase) {
        // Sets isCity to false and searchCity to null.
        startLabelActivity(fromActivity, passName, param, false, null, addressBase);
    }

    /** A route's details, its first line. */
    public static void startRouteDetailsActivity(Activity fromActivity, Route route) {
        startRouteDetailsActivity(fromActivity, route, 0);
    }

    /** The places of one kind around addressBase. */
    public static void startCircumSearchListActivity(Activity fromActivity, AddressBase addressBase, Near near) {
        // The class name is fully qualified because this list screen lives in the ui package. The
        // screen starts without a result.
        Intent intent = new Intent(fromActivity, me.onehome.map.ui.activity.CircumSearchListActivity_.class);
        intent.putExtra("addressBase", addressBase);
        intent.putExtra("near", near);
        fromActivity.startActivity(intent);
    }

    /** The ui search, picking a place that comes back as the result of requestCode ("addressBase"). */
    public static void startMainSearchActivityForResult(Activity fromActivity, String startStr, String endStr, int requestCode) {
        // The class name is fully qualified because the imported MainSearchActivity_ is a
        // different class in the activity package, and the two search screens share a simple name.
        Intent intent = new Intent(fromActivity, me.onehome.map.ui.activity.MainSearchActivity_.class);
        intent.putExtra("isForResult", true);
        intent.putExtra("startStr", startStr);
        intent.putExtra("endStr", endStr);
        // Unlike the String overload, this form sends no Skiptype extra. The reply comes to
        // onActivityResult with the caller's requestCode.
        fromActivity.startActivityForResult(intent, requestCode);
    }

    /** Login, answering RESULT_OK to request code 0 once signed in. */
    public static void startResultLoginActivity(Activity fromActivity) {
        // Code 0 differs from the 10086 that other launchers share, so a caller can tell a login
        // reply apart.
        fromActivity.startActivityForResult(new Intent(fromActivity, UserLoginActivity_.class), 0);
    }
}
