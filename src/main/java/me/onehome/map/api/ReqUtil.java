/*
 * Builds JSON request bodies for the server's place, collection, history, account, coupon and
 * notification endpoints and sends them. Methods that take an AsyTaskHandler pass the JSONObject
 * itself to HttpAsyTaskPool.getInstance. Methods that take a Context and an IBindData serialize
 * the body, join a path onto EAPIConsts.BASE_URL and pass both, with an integer request code, to
 * doExecute inherited from ReqBase. The device id comes from App.IMEI or DeviceUtil.getDeviceID,
 * and the signed-in user from OneHomeGlobals.userBean. Every JSON failure is swallowed, so the
 * request still goes out carrying the keys put so far, or an empty string.
 */
package me.onehome.map.api;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.onehome.map.App;
import me.onehome.map.OneHomeGlobals;
import me.onehome.map.httputils.AsyTaskConstant;
import me.onehome.map.httputils.AsyTaskHandler;
import me.onehome.map.httputils.HttpAsyTaskPool;
import me.onehome.map.model.AddressBase;
import me.onehome.map.model.AddressNode;
import me.onehome.map.model.HouseMini;
import me.onehome.map.model.LinkBean;
import me.onehome.map.model.PlaceInfo;
import me.onehome.map.model.Scenic;
import me.onehome.map.utils.DeviceUtil;
import me.onehome.map.utils.http.EAPIConsts;
import me.onehome.map.utils.http.IBindData;
import me.onehome.map.utils.string.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ReqUtil extends ReqBase implements AsyTaskConstant{

	public final static String TAG = "ReqUtil";

	//:获取指定地点的详细信息
	public static void getLocationDetailByPlaceId(String place_id, AsyTaskHandler handler) {
		JSONObject jObj = new JSONObject();
		try {
			// The key is the lower-case placeid, unlike the placeId used in the history and
			// collection bodies.
			jObj.put("placeid", place_id);
		} catch (JSONException e) {}

		// This method and getUserLinkId are the only handler-based calls that pass the "object"
		// mode with a model class (PlaceInfo here, LinkBean there). Every other handler-based call
		// passes "json" and null.
		HttpAsyTaskPool.getInstance("onehome/search/getLocationDetailByPlaceId", jObj, "object", PlaceInfo.class, handler);
	}

	//:删除用户收藏
	public static void deleteMapCollect(String collectId, AsyTaskHandler handler) {
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("collectId", collectId);
			jObj.put("deviceId", App.IMEI);
		} catch (JSONException e) {}

		HttpAsyTaskPool.getInstance("onehome/collect/deleteMapCollect", jObj, "json", null, handler);
	}

	//:添加搜索记录
	public static void addMapHistory(String searchType, double latitudeNE, double longitudeNE,
                                     double latitudeSW, double longitudeSW, AddressBase addressBase, AsyTaskHandler handler) {
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("deviceId", App.IMEI);
			// addressBase must be an AddressNode or a Scenic. Any other subclass fails the cast in
			// the else branch with a ClassCastException, and a null fails on the first field read
			// with a NullPointerException. Neither is a JSONException, so both escape this method
			// and nothing is sent.
			if (addressBase instanceof AddressNode) {
				AddressNode addressNode = (AddressNode)addressBase;
				jObj.put("placeId", addressNode.place_id);
				jObj.put("placeName", addressNode.name);
				jObj.put("placeDescription", addressNode.formatted_address);
				// JSONObject.put rejects NaN and infinite doubles with a JSONException. The empty
				// catch then skips every key after the failing one, but the request below is still
				// sent with the partial body.
				jObj.put("longitude", addressNode.longitude);
				jObj.put("latitude", addressNode.latitude);
				jObj.put("searchType", searchType);
				jObj.put("latitudeNE", latitudeNE);
				jObj.put("longitudeNE", longitudeNE);
				jObj.put("latitudeSW", latitudeSW);
				jObj.put("longitudeSW", longitudeSW);
				jObj.put("level", addressNode.level);
				jObj.put("region", addressNode.region);
			} else {
				// Scenic entries carry no viewport corners, so the four NE/SW arguments are
				// ignored on this branch.
				Scenic scenic = (Scenic)addressBase;
				jObj.put("placeId", scenic.id);
				jObj.put("placeName", scenic.name);
				jObj.put("placeDescription", scenic.address);
				jObj.put("longitude", scenic.longitude);
				jObj.put("latitude", scenic.latitude);
				jObj.put("searchType", searchType);
				jObj.put("level", scenic.level);
				jObj.put("region", scenic.region);
			}
		} catch (JSONException e) {}

		HttpAsyTaskPool.getInstance("onehome/history/addMapHistory", jObj, "json", null, handler);
	}

	//:搜索记录清空
	public static void emptyMapHistory(String IMEI, AsyTaskHandler handler) {
		JSONObject jObj = new JSONObject();
		try {
			// The device id comes from the IMEI argument here rather than App.IMEI, and the path
			// sits under collect, not history, even though it clears the search history.
			jObj.put("deviceId", IMEI);
		} catch (JSONException e) {}

		HttpAsyTaskPool.getInstance("onehome/collect/emptyMapHistory", jObj, "json", null, handler);
	}

	//: 添加游览地点的用户收藏
	public static void addViewScenicCollect(Scenic scenic, AsyTaskHandler handler) {
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("deviceId", App.IMEI);
			// A null scenic throws a NullPointerException here, which the JSONException catch does
			// not stop.
			jObj.put("viewPointId", scenic.id);

		} catch (JSONException e) {}

		HttpAsyTaskPool.getInstance("onehome/viewPoint/addViewPointCollect", jObj, "json", null, handler);
	}

	//:删除游览地点的用户收藏
	public static void deleteViewPointCollect(String collectId, AsyTaskHandler handler) {
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("viewPointCollectId", collectId);
			jObj.put("deviceId", App.IMEI);
		} catch (JSONException e) {}

		HttpAsyTaskPool.getInstance("onehome/viewPoint/deleteViewPointCollect", jObj, "json", null, handler);
	}

	//:添加用户收藏
	public static void addMapCollect(AddressBase addressBase, String zoneLevel, String introduce, String cityMainPicture, AsyTaskHandler handler) {
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("deviceId", App.IMEI);
			// The type string tells the server which branch was taken: "0" for a place node, "1"
			// for a house. An AddressBase that is neither sends a body holding only deviceId.
			if (addressBase instanceof AddressNode) {
				AddressNode addressNode = (AddressNode)addressBase;
				jObj.put("type","0");
				jObj.put("placeId", addressNode.place_id);
				jObj.put("placeName", addressNode.name);
				jObj.put("placeDescription", addressNode.formatted_address);
				jObj.put("longitude", addressNode.longitude);
				jObj.put("latitude", addressNode.latitude);
				jObj.put("zoneLevel", zoneLevel);
				jObj.put("region", addressNode.region);
				// introduce and cityMainPicture are left out entirely when they are null or empty,
				// rather than sent as empty strings.
				if (!TextUtils.isEmpty(introduce))
					jObj.put("introduce", introduce);
				if (!TextUtils.isEmpty(cityMainPicture))
					jObj.put("cityMainPicture", cityMainPicture);
			} else if (addressBase instanceof HouseMini){
				HouseMini houseMini = (HouseMini)addressBase;
				jObj.put("type","1");
				jObj.put("houseId", houseMini.id);
				jObj.put("houseURL", houseMini.newUrl);
				jObj.put("houseTitle", houseMini.title);
				jObj.put("housePrice", houseMini.pricePerNight);
				jObj.put("longitude", houseMini.longitude);
				jObj.put("latitude", houseMini.latitude);
				jObj.put("placeDescription", houseMini.street	);
			}
		} catch (JSONException e) {}

		HttpAsyTaskPool.getInstance("onehome/collect/addMapCollect", jObj, "json", null, handler);
	}

	//:网页端或者移动端,反馈错误信息
	public static void addFindError(String content, String contentId, String contact, String type, String source,AsyTaskHandler handler) {
		JSONObject json = new JSONObject();
		try {
			json.put("type", type);
			json.put("source", source);
			json.put("content", content);
			json.put("contact", contact);
			json.put("contentId", contentId);
			json.put("deviceId", App.IMEI);
		} catch (JSONException e) {}

		HttpAsyTaskPool.getInstance("onehome/viewPoint/addFindError", json, "json",null, handler);
	}

	//:添加回复信息
	public static void addViewPointComment(String mark, String content, String viewPointId, AsyTaskHandler handler) {
		JSONObject json = new JSONObject();
		try {
			json.put("mark", mark);
			json.put("content", content);
			json.put("viewPointId", viewPointId);
			// userId and yyoh are added only when someone is signed in, so an anonymous comment is
			// tied to the device id alone.
			if (OneHomeGlobals.userBean != null) {
				json.put("userId", OneHomeGlobals.userBean._id);
				json.put("yyoh", OneHomeGlobals.userBean.yyoh);
			}
			// picture is always sent as an empty string, because this method has no way to attach
			// an image.
			json.put("picture", "");
			json.put("deviceId", App.IMEI);
		} catch (JSONException e) {}

		HttpAsyTaskPool.getInstance("onehome/viewPoint/addViewPointComment", json,  "json", null, handler);
	}

	public static void submitFeedBack(String feedbackconent, String connect,final AsyTaskHandler handler){
		JSONObject jObj = new JSONObject();
		try {
			// The signed-in user's yyoh and userId are optional here too. Without a session the
			// feedback carries only the text, the contact and the device id.
			if(OneHomeGlobals.userBean != null) {
				jObj.put("yyoh", OneHomeGlobals.userBean.yyoh);
				jObj.put("userId", OneHomeGlobals.userBean._id);
			}
			jObj.put("userFeedback", feedbackconent);
			jObj.put("contactInfo", connect);
			jObj.put("deviceId", App.IMEI);
		} catch (JSONException e) {}

		HttpAsyTaskPool.getInstance("onehome/feedback/addFeedback",
				jObj, "json", null, handler);
	}

	public static void getUserLinkId(String userId,AsyTaskHandler handler){
		JSONObject jObj = new JSONObject();
		try{
			jObj.put("userId",userId);
			jObj.put("deviceId",App.IMEI);
		}catch(JSONException e){}
		HttpAsyTaskPool.getInstance("onehome/coupon/getUserLinkId",jObj,"object",LinkBean.class,handler);
	}

	public static void getCouponByCode(String code,AsyTaskHandler handler){
		JSONObject object=new JSONObject();
		try{
			// There is no null check on userBean. If nobody is signed in, the NullPointerException
			// is caught by the broad Exception catch before any key is put, and the request still
			// goes out with an empty object.
			object.put("yyoh", OneHomeGlobals.userBean.yyoh);
			object.put("userId", OneHomeGlobals.userBean._id);
			object.put("code",code);
		}catch(Exception e){}
		HttpAsyTaskPool.getInstance("onehome/coupon/getCouponByCode",object,"json",null,handler);


	}
	//消息列表
	public static void getMessageList(Context context, IBindData bind) {
		// Starting from "" means that a failed build sends an empty body instead of leaving the
		// string null. Every bind-based method below follows this pattern.
		String requestStr = "";
		try {
			JSONObject jObj = new JSONObject();
			jObj.put("deviceType", "android");
			requestStr = jObj.toString();
		} catch (JSONException e) {
		}

		String url = EAPIConsts.BASE_URL + "onehome/mapNotification/fetchUnreadNotificationForMap";

		// doExecute receives the request code, the full URL, the serialized body and a null
		// headers argument, and the result is delivered through bind.
		doExecute(context, bind, 1027, url, requestStr, null);
	}

	//:获取红包列表
	public static void getRedPacketList(Context context, IBindData bind, int userId, String yyoh, int pageNo, int pageSize) {
		String requestStr = "";
		try {
			// range{ pageNo, pageSize } : 遍历页数. 默认遍历条件
			JSONObject rangeJObj = new JSONObject();
			rangeJObj.put("pageSize", pageSize);
			rangeJObj.put("page", pageNo);
			// range end
			JSONObject jObj = new JSONObject();
			jObj.put("userId", userId);
			jObj.put("yyoh", yyoh);
			jObj.put("range", rangeJObj);
			requestStr = jObj.toString();
		} catch (JSONException e) {
		}

		String url = EAPIConsts.BASE_URL + "onehome/coupon/getCouponListByUserId";

		doExecute(context, bind, 1020, url, requestStr, null);
	}

	//:获取搜索和收藏的数据
	public static void getMapCollectAndHistory(Context context, IBindData bind, String deviceId) {
		String requestStr = "";
		try {
			JSONObject jObj = new JSONObject();
			jObj.put("deviceId", deviceId);
			requestStr = jObj.toString();
		} catch (JSONException e) {
		}

		String url = EAPIConsts.BASE_URL + "onehome/collect/getMapCollectAndHistory";

		doExecute(context, bind, 1008, url, requestStr, null);
	}

	//:登录
	public static void userLoginCommon(Context context, IBindData bind, String mobile,
								String password, String prefixPhoneNum) {
		String requestStr = "";
		try {
			JSONObject jObj = new JSONObject();
			jObj.put("phone", mobile);
			jObj.put("password", password);
			jObj.put("prefixPhoneNum", prefixPhoneNum);
			requestStr = jObj.toString();
		} catch (JSONException e) {
		}

		String url = EAPIConsts.BASE_URL + "onehome/login/login";

		doExecute(context, bind, 1013, url, requestStr, null);
	}

	public static void userOneHomeLoginCommon(Context context, IBindData bind, String mobile,
								String password, String prefixPhoneNum) {
		String requestStr = "";
		try {
			JSONObject jObj = new JSONObject();
			jObj.put("phone", mobile);
			jObj.put("password", password);
			jObj.put("prefixPhoneNum", prefixPhoneNum);
			requestStr = jObj.toString();
		} catch (JSONException e) {
		}

		// This login posts to a full address written out in the code rather than one built on
		// EAPIConsts.BASE_URL. The headers form further down builds its URL from BASE_URL.
		String url = "https://api.mapservice.example/onehome/login/login";
		doExecute(context, bind, 1019, url, requestStr, null);
	}

	//:发送验证码
	public static void userSendVerifyCode_v2(Context context, IBindData bind, String mobile, int type,String prefixPhoneNum) {
		String requestStr = "";
		try {
			JSONObject jObj = new JSONObject();
			jObj.put("phone", mobile);
			// The int type argument is sent under the key isNewUser.
			jObj.put("isNewUser", type);
			jObj.put("prefixPhoneNum", prefixPhoneNum);
			requestStr = jObj.toString();
		} catch (JSONException e) {
		}

		String url = EAPIConsts.BASE_URL + "onehome/veriCode/sendVeriCode";

		doExecute(context, bind, 1014, url, requestStr, null);
	}

	//:注册
	public static void register_v2(Context context, IBindData bind, String vsid, String mobile, String password,
							String verifyCode,String prefixPhoneNum,String nickName) {
		String requestStr = "";
		try {
			JSONObject jObj = new JSONObject();
			jObj.put("phone", mobile);
			jObj.put("password", password);
			jObj.put("vsid", vsid);
			jObj.put("veriCode", verifyCode);
			jObj.put("prefixPhoneNum", prefixPhoneNum);
			jObj.put("nickName", nickName);
			requestStr = jObj.toString();
		} catch (JSONException e) {
		}

		String url = EAPIConsts.BASE_URL + "onehome/register/register";

		doExecute(context, bind, 1015, url, requestStr, null);
	}

	public static void resetPassword_v2(Context context, IBindData bind, String vsid, String phone, String newPwd, String verifyCode,String prefixPhoneNum) {
		String requestStr = "";
		try {
			JSONObject jObj = new JSONObject();
			jObj.put("vsid", vsid);
			jObj.put("phone", phone);
			// The new password goes under the lower-case key newpwd, while the verification code
			// uses veriCode, as in register_v2.
			jObj.put("newpwd", newPwd);
			jObj.put("veriCode", verifyCode);
			jObj.put("prefixPhoneNum", prefixPhoneNum);
			requestStr = jObj.toString();
		} catch (JSONException e) {
		}

		String url = EAPIConsts.BASE_URL + "onehome/userInfo/resetPwd";

		doExecute(context, bind, 1016, url, requestStr, null);
	}

	//:获取个人信息
	public static void getSelfUserBasicInfo(Context context, IBindData bind, String yyoh, int userId) {
		String requestStr = "";
		try {
			JSONObject jObj = new JSONObject();
			jObj.put("userId", userId);
			jObj.put("yyoh", yyoh);
			requestStr = jObj.toString();
		} catch (JSONException e) {
		}

		String url = EAPIConsts.BASE_URL + "onehome/userInfo/getSelfUserBasicInfo";

		doExecute(context, bind, 1017, url, requestStr, null);
	}

	//:注销登录
	public static void logout_v2(Context context, IBindData bind, String yyoh) {
		String requestStr = "";
		try {
			JSONObject jObj = new JSONObject();
			jObj.put("yyoh", yyoh);
			requestStr = jObj.toString();
		} catch (JSONException e) {
		}

		String url = EAPIConsts.BASE_URL + "onehome/login/logout";

		doExecute(context, bind, 1018, url, requestStr, null);
	}

	//:设置用户头像
	public static void setUserFaceUrl(Context context, IBindData bind, String yyoh, int userId, String faceUrl) {
		String requestStr = "";
		try {
			JSONObject jObj = new JSONObject();
			jObj.put("yyoh", yyoh);
			jObj.put("userId", userId);
			jObj.put("faceUrl", faceUrl);
			requestStr = jObj.toString();
		} catch (JSONException e) {
		}

		String url = EAPIConsts.BASE_URL + "onehome/userInfo/setUserFaceUrl";

		doExecute(context, bind, 1024, url, requestStr, null);
	}

	public static void getCountryListForSelectPhonePre(Context context, IBindData bind) {
		// This endpoint takes no parameters, so the body stays an empty string.
		String requestStr = "";
		String url = EAPIConsts.BASE_URL + "onehome/location/getCountryList";
		doExecute(context, bind, 1023, url, requestStr, null);
	}

	public static void setBaiduToken(Context context, IBindData bind, String baiduId, String channelId) {
		String requestStr = "";
		try {
			JSONObject jObj = new JSONObject();
			jObj.put("baiduId", baiduId);
			jObj.put("channelId", channelId);
			// The device id here comes from DeviceUtil.getDeviceID(App.mApp) rather than App.IMEI,
			// as it does in notifyReadListToServer.
			jObj.put("deviceId", DeviceUtil.getDeviceID(App.mApp));
			requestStr = jObj.toString();
		} catch (JSONException e) {
		}

		String url = EAPIConsts.BASE_URL + "onehome/mapNotification/saveDeviceIdForMap";

		// This is the only call to the five-argument doExecute, with no headers argument at all.
		doExecute(context, bind, 1025, url, requestStr);
	}

	public static void notifyReadListToServer(Context context, IBindData bind, List<String> notifyMsgKeys) {
		String requestStr = "";
		try {
			JSONObject jObj = new JSONObject();
			jObj.put("deviceId", DeviceUtil.getDeviceID(App.mApp));
			// The key list is flattened into a single string value by StringUtils.listToString,
			// not sent as a JSON array.
			jObj.put("notifyMsgKeys", StringUtils.listToString(notifyMsgKeys));
			requestStr = jObj.toString();
		} catch (JSONException e) {
		}

		String url = EAPIConsts.BASE_URL + "onehome/mapNotification/notifyReadListToServerForMap";

		doExecute(context, bind, 1026, url, requestStr, null);
	}

	//:获取分享文案
	public static void getShareDesc(Context context, IBindData bind) {
		String requestStr = "";
		try {
			JSONObject jObj = new JSONObject();
			jObj.put("deviceType", "android");
			requestStr = jObj.toString();
		} catch (JSONException e) {
		}

		String url = EAPIConsts.BASE_URL + "onehome/share/mapShare";

		doExecute(context, bind, 1028, url, requestStr, null);
	}

	//:领取红包状态
	public static void getReceiveRed(Context context,IBindData bind,String yyoh,int userId){
		String requestStr="";
		try{
			JSONObject jObj=new JSONObject();
			jObj.put("yyoh",yyoh);
			jObj.put("userId",userId);
			requestStr=jObj.toString();
		}catch(JSONException e){}
		String url=EAPIConsts.BASE_URL+"onehome/coupon/getCouponStatus";
		doExecute(context,bind,1029,url,requestStr,null);

	}

	public static void getLevelByKeywords(Context context,IBindData bind,String keyWord,String deviceId){
		String requestStr="";
		try{
			JSONObject jObj = new JSONObject();
			jObj.put("keyword", keyWord);
			jObj.put("deviceId", deviceId);
			requestStr = jObj.toString();

		}catch (JSONException e){}

		String url=EAPIConsts.BASE_URL+"onehome/search/getLevelByKeywords";
		// Request code 1003 and this path are shared with queryAutoComplete. That method also
		// sends a position.
		doExecute(context,bind,1003,url,requestStr,null);
	}




	// ---- The ui screens' forms. Their trailing argument (request headers, null at every call) is
	// handed to doExecute.

	public static void getMapCollectAndHistory(Context context, IBindData bind, String deviceId, Map<String, String> headers) {
		String requestStr = "";
		try {
			// put returns the same JSONObject, so the body is built and serialized in one chained
			// expression.
			requestStr = new JSONObject().put("deviceId", deviceId).toString();
		} catch (JSONException e) {
		}
		doExecute(context, bind, 1008, EAPIConsts.BASE_URL + "onehome/collect/getMapCollectAndHistory", requestStr, headers);
	}

	public static void userLoginCommon(Context context, IBindData bind, String mobile, String password,
									   String prefixPhoneNum, Map<String, String> headers) {
		// Both login forms share loginBody, so their bodies are identical. They differ only in
		// request code, 1013 here and 1019 below.
		doExecute(context, bind, 1013, EAPIConsts.BASE_URL + "onehome/login/login", loginBody(mobile, password, prefixPhoneNum), headers);
	}

	public static void userOneHomeLoginCommon(Context context, IBindData bind, String mobile, String password,
											  String prefixPhoneNum, Map<String, String> headers) {
		doExecute(context, bind, 1019, EAPIConsts.BASE_URL + "onehome/login/login", loginBody(mobile, password, prefixPhoneNum), headers);
	}

	/**
	 * Builds the three-key login body and returns "" if serialization fails, so callers always
	 * receive a non-null string.
	 */
	private static String loginBody(String mobile, String password, String prefixPhoneNum) {
		try {
			return new JSONObject().put("phone", mobile).put("password", password).put("prefixPhoneNum", prefixPhoneNum).toString();
		} catch (JSONException e) {
			return "";
		}
	}

	public static void userSendVerifyCode_v2(Context context, IBindData bind, String mobile, int type, String prefixPhoneNum,
											 Map<String, String> headers) {
		String requestStr = "";
		try {
			requestStr = new JSONObject().put("phone", mobile).put("isNewUser", type).put("prefixPhoneNum", prefixPhoneNum).toString();
		} catch (JSONException e) {
		}
		doExecute(context, bind, 1014, EAPIConsts.BASE_URL + "onehome/veriCode/sendVeriCode", requestStr, headers);
	}

	public static void register_v2(Context context, IBindData bind, String vsid, String mobile, String password,
								   String verifyCode, String prefixPhoneNum, String nickName, Map<String, String> headers) {
		String requestStr = "";
		try {
			requestStr = new JSONObject().put("phone", mobile).put("password", password).put("vsid", vsid)
					.put("veriCode", verifyCode).put("prefixPhoneNum", prefixPhoneNum).put("nickName", nickName).toString();
		} catch (JSONException e) {
		}
		doExecute(context, bind, 1015, EAPIConsts.BASE_URL + "onehome/register/register", requestStr, headers);
	}

	public static void resetPassword_v2(Context context, IBindData bind, String vsid, String phone, String newPwd,
										String verifyCode, String prefixPhoneNum, Map<String, String> headers) {
		String requestStr = "";
		try {
			requestStr = new JSONObject().put("vsid", vsid).put("phone", phone).put("newpwd", newPwd)
					.put("veriCode", verifyCode).put("prefixPhoneNum", prefixPhoneNum).toString();
		} catch (JSONException e) {
		}
		doExecute(context, bind, 1016, EAPIConsts.BASE_URL + "onehome/userInfo/resetPwd", requestStr, headers);
	}

	public static void getSelfUserBasicInfo(Context context, IBindData bind, String yyoh, int userId, Map<String, String> headers) {
		String requestStr = "";
		try {
			requestStr = new JSONObject().put("userId", userId).put("yyoh", yyoh).toString();
		} catch (JSONException e) {
		}
		doExecute(context, bind, 1017, EAPIConsts.BASE_URL + "onehome/userInfo/getSelfUserBasicInfo", requestStr, headers);
	}

	public static void getCountryListForSelectPhonePre(Context context, IBindData bind, Map<String, String> headers) {
		// The body is an empty string, as in the headerless form.
		doExecute(context, bind, 1023, EAPIConsts.BASE_URL + "onehome/location/getCountryList", "", headers);
	}

	/** The older form also named the signed-in user; the push ids are saved for this device as in the current form. */
	public static void setBaiduToken(Context context, IBindData bind, String yyoh, int userId, String faceUrl,
									 String baiduId, String channelId, Map<String, String> headers) {
		String requestStr = "";
		try {
			// Beyond the fields of the current form, the body adds yyoh and userId.
			requestStr = new JSONObject().put("baiduId", baiduId).put("channelId", channelId)
					.put("deviceId", DeviceUtil.getDeviceID(App.mApp)).put("yyoh", yyoh).put("userId", userId).toString();
		} catch (JSONException e) {
		}
		doExecute(context, bind, 1025, EAPIConsts.BASE_URL + "onehome/mapNotification/saveDeviceIdForMap", requestStr, headers);
	}

	//:房源列表用H5页还是原生列表 (reply homePage: 1 for the page)
	public static void getUseH5(Context context, IBindData bind, Map<String, String> headers) {
		String requestStr = "";
		try {
			requestStr = new JSONObject().put("deviceType", "android").toString();
		} catch (JSONException e) {
		}
		doExecute(context, bind, 1030, EAPIConsts.BASE_URL + "onehome/house/getUseH5", requestStr, headers);
	}

	//:首页房源列表, page from 0
	public static void getHomePageListForMap(Context context, IBindData bind, int page, int pageSize, Map<String, String> headers) {
		// Passing a null keyword makes houseRange leave out the keyword key, so the home list is
		// paged with range alone.
		doExecute(context, bind, 1001, EAPIConsts.BASE_URL + "onehome/house/getHomePageListForMap", houseRange(null, page, pageSize), headers);
	}

	//:按关键字搜索房源, page from 0
	public static void searchHouseListWithKeywords(Context context, IBindData bind, String keyword, int page, int pageSize,
												   Map<String, String> headers) {
		doExecute(context, bind, 1002, EAPIConsts.BASE_URL + "onehome/house/searchHouseListWithKeywords", houseRange(keyword, page, pageSize), headers);
	}

	/**
	 * Nests the paging under range and adds keyword only when it is non-null. For example, ("sea",
	 * 0, 20) gives range {page 0, pageSize 20} plus keyword "sea". On failure it returns "".
	 */
	private static String houseRange(String keyword, int page, int pageSize) {
		try {
			JSONObject jObj = new JSONObject().put("range", new JSONObject().put("page", page).put("pageSize", pageSize));
			if (keyword != null)
				jObj.put("keyword", keyword);
			return jObj.toString();
		} catch (JSONException e) {
			return "";
		}
	}

	//:添加用户收藏 (reply collectId)
	public static void addMapCollect(Context context, IBindData bind, AddressBase addressBase, Map<String, String> headers) {
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("deviceId", App.IMEI);
			if (addressBase instanceof AddressNode) {
				AddressNode addressNode = (AddressNode) addressBase;
				// zoneLevel is read from the node itself rather than taken as an argument, and
				// introduce and cityMainPicture are never sent in this form.
				jObj.put("type", "0").put("placeId", addressNode.place_id).put("placeName", addressNode.name)
						.put("placeDescription", addressNode.formatted_address).put("longitude", addressNode.longitude)
						.put("latitude", addressNode.latitude).put("zoneLevel", addressNode.zoneLevel).put("region", addressNode.region);
			} else if (addressBase instanceof HouseMini) {
				HouseMini houseMini = (HouseMini) addressBase;
				jObj.put("type", "1").put("houseId", houseMini.id).put("houseURL", houseMini.newUrl).put("houseTitle", houseMini.title)
						.put("housePrice", houseMini.pricePerNight).put("longitude", houseMini.longitude)
						.put("latitude", houseMini.latitude).put("placeDescription", houseMini.street);
			}
		} catch (JSONException e) {
		}
		// The body is serialized after the catch, so a failed put still sends every key put before
		// it. An AddressBase that is neither a node nor a house sends deviceId alone.
		doExecute(context, bind, 1005, EAPIConsts.BASE_URL + "onehome/collect/addMapCollect", jObj.toString(), headers);
	}

	//:删除用户收藏
	public static void deleteMapCollect(Context context, IBindData bind, String collectId, Map<String, String> headers) {
		String requestStr = "";
		try {
			requestStr = new JSONObject().put("collectId", collectId).put("deviceId", App.IMEI).toString();
		} catch (JSONException e) {
		}
		doExecute(context, bind, 1006, EAPIConsts.BASE_URL + "onehome/collect/deleteMapCollect", requestStr, headers);
	}

	//:添加游览地点的用户收藏 (reply viewPointCollectId)
	public static void addViewScenicCollect(Context context, IBindData bind, Scenic scenic, Map<String, String> headers) {
		String requestStr = "";
		try {
			requestStr = new JSONObject().put("deviceId", App.IMEI).put("viewPointId", scenic.id).toString();
		} catch (JSONException e) {
		}
		doExecute(context, bind, 1011, EAPIConsts.BASE_URL + "onehome/viewPoint/addViewPointCollect", requestStr, headers);
	}

	//:删除游览地点的用户收藏
	public static void deleteViewPointCollect(Context context, IBindData bind, String collectId, Map<String, String> headers) {
		String requestStr = "";
		try {
			requestStr = new JSONObject().put("viewPointCollectId", collectId).put("deviceId", App.IMEI).toString();
		} catch (JSONException e) {
		}
		doExecute(context, bind, 1012, EAPIConsts.BASE_URL + "onehome/viewPoint/deleteViewPointCollect", requestStr, headers);
	}

	//:获取指定地点的详细信息 (reply lat, lng and the viewport's corners)
	public static void getAddressDetailsByPlaceid(Context context, IBindData bind, String placeId, Map<String, String> headers) {
		String requestStr = "";
		try {
			requestStr = new JSONObject().put("placeid", placeId).toString();
		} catch (JSONException e) {
		}
		doExecute(context, bind, 1004, EAPIConsts.BASE_URL + "onehome/search/getLocationDetailByPlaceId", requestStr, headers);
	}

	//:关键词自动补全 near the given position (reply addressNodeList)
	public static void queryAutoComplete(Context context, IBindData bind, String keyword, String latitude, String longitude,
										 Map<String, String> headers) {
		String requestStr = "";
		try {
			// latitude and longitude arrive as strings, so they are sent as JSON strings, not
			// numbers.
			requestStr = new JSONObject().put("keyword", keyword).put("deviceId", App.IMEI)
					.put("latitude", latitude).put("longitude", longitude).toString();
		} catch (JSONException e) {
		}
		doExecute(context, bind, 1003, EAPIConsts.BASE_URL + "onehome/search/getLevelByKeywords", requestStr, headers);
	}

	//:添加搜索记录, searchType as a number (reply historyId)
	public static void addMapHistory(Context context, IBindData bind, int searchType, double latitudeNE, double longitudeNE,
									 double latitudeSW, double longitudeSW, AddressBase addressBase, Map<String, String> headers) {
		JSONObject jObj = new JSONObject();
		try {
			// searchType is converted with String.valueOf, so 3 becomes "3", the same string value
			// the older form receives directly.
			jObj.put("deviceId", App.IMEI).put("searchType", String.valueOf(searchType));
			if (addressBase instanceof AddressNode) {
				AddressNode addressNode = (AddressNode) addressBase;
				jObj.put("placeId", addressNode.place_id).put("placeName", addressNode.name)
						.put("placeDescription", addressNode.formatted_address).put("longitude", addressNode.longitude)
						.put("latitude", addressNode.latitude).put("latitudeNE", latitudeNE).put("longitudeNE", longitudeNE)
						.put("latitudeSW", latitudeSW).put("longitudeSW", longitudeSW).put("level", addressNode.level)
						.put("region", addressNode.region);
			} else {
				// As in the older form, addressBase must be an AddressNode or a Scenic, and a null
				// or any other type throws past the JSONException catch. Scenic entries omit the
				// viewport corners.
				Scenic scenic = (Scenic) addressBase;
				jObj.put("placeId", scenic.id).put("placeName", scenic.name).put("placeDescription", scenic.address)
						.put("longitude", scenic.longitude).put("latitude", scenic.latitude).put("level", scenic.level)
						.put("region", scenic.region);
			}
		} catch (JSONException e) {
		}
		doExecute(context, bind, 1009, EAPIConsts.BASE_URL + "onehome/history/addMapHistory", jObj.toString(), headers);
	}

	//:搜索记录清空
	public static void emptyMapHistory(Context context, IBindData bind, String IMEI, Map<String, String> headers) {
		String requestStr = "";
		try {
			requestStr = new JSONObject().put("deviceId", IMEI).toString();
		} catch (JSONException e) {
		}
		doExecute(context, bind, 1010, EAPIConsts.BASE_URL + "onehome/collect/emptyMapHistory", requestStr, headers);
	}

	/** The older form with the chat, notice and sent keys apart; all are reported read together. */
	public static void notifyReadListToServer(Context context, IBindData bind, List<String> msgKeys,
											  List<String> notifyMsgKeys, List<String> sendMsgKeys) {
		// Copying msgKeys into a new list leaves the caller's lists unchanged. The merged order is
		// chat keys, then notice keys, then sent keys. A null list throws a NullPointerException
		// here.
		List<String> keys = new ArrayList<String>(msgKeys);
		keys.addAll(notifyMsgKeys);
		keys.addAll(sendMsgKeys);
		// Delegates to the single-list form, which sends request code 1026 with no headers.
		notifyReadListToServer(context, bind, keys);
	}
}
