/*
 * Turns a parsed API response into a map of named values, with the parsing chosen by message id.
 * status_code and status_reason go in first, and a response without a result object stops there.
 * Otherwise each id reads its own shape from the result and builds model objects such as places,
 * scenic spots, houses, users, coupons, countries or chat messages. The login cases also write the
 * user JSON to shared preferences, and the heartbeat case sets the global vsid. Any exception or
 * error ends parsing, and the map is returned as filled so far.
 */
package me.onehome.map.api;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.onehome.map.OneHomeGlobals;
import me.onehome.map.model.AddressBase;
import me.onehome.map.model.AddressNode;
import me.onehome.map.model.BeanChatMsg;
import me.onehome.map.model.BeanHouseItem;
import me.onehome.map.model.BeanRedPacket;
import me.onehome.map.model.BeanUser;
import me.onehome.map.model.HouseMini;
import me.onehome.map.model.Scenic;
import me.onehome.map.ui.view.ContactItemInterface;
import me.onehome.map.ui.view.CountryItem;
import me.onehome.map.utils.SPUtils;
import me.onehome.map.utils.string.DateUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HouseRespFactory {
	
	private static final String TAG = HouseRespFactory.class.getSimpleName();
	/**
	 * The declared JSONException never escapes, because every exception and error is caught inside
	 * and the map is still returned.
	 */
	public static Object createMsgObject(int msgId, JSONObject jsonObject) 
			throws JSONException {

		Map<String, Object> dataMap = new HashMap<String, Object>();

		try {
			//check status
			JSONObject statusObj = jsonObject.optJSONObject("status");
			// If status or status_code is missing, this throws before anything is put, and an
			// empty map comes back.
			int status_code = statusObj.getInt("status_code");
			String status_reason = statusObj.optString("status_reason", "");
			dataMap.put("status_code", status_code);
			dataMap.put("status_reason", status_reason);
			JSONObject object = jsonObject.optJSONObject("result");
			// The result may carry user session ids, so only the message id is logged.
			Log.i(TAG, "createMsgObject() msgId = " + msgId);
			// Any message id with no result gives just the two status entries.
			if (object == null) {
				return dataMap;
			}
			switch (msgId) {
			case 1003: {
				// 1003 holds search suggestions. Level "10" entries become AddressNode places and
				// every other level becomes a Scenic, all kept in server order in one list.
				JSONArray levelJsonArr = object.optJSONArray("levelList");
				if (levelJsonArr != null) {
					List<AddressBase> list = new ArrayList<AddressBase>();
					int size = levelJsonArr.length();
					for (int i = 0; i < size; i++) {
						JSONObject item = levelJsonArr.optJSONObject(i);
						String level = item.optString("level");
						if ("10".equals(level)) {
							AddressNode node = new AddressNode();
							node.level = level;
							node.region = item.optString("region");
							node.searchType = item.optInt("searchType");
							// Missing coordinates default to 0, so a node without a position reads
							// as 0,0.
							node.latitude = item.optDouble("latitude", 0);
							node.longitude = item.optDouble("longitude", 0);
							JSONArray typesJsonArr = item.optJSONArray("types");
							// types stays unset when the array is absent. getString throws on a
							// null element, which ends the whole parse.
							if (typesJsonArr != null) {
								int length = typesJsonArr.length();
								String[] types = new String[length];
								for (int k = 0; k < length; k++) {
									types[k] = typesJsonArr.getString(k);
								}
								node.types = types;
							}
							node.place_id = item.optString("place_id");
							node.formatted_address = item.optString("description");
							JSONArray termsJsonArr = item.optJSONArray("terms");
							if (termsJsonArr != null) {
								int length = termsJsonArr.length();
								// name is built from the first, a middle and the last term
								if (length == 1) {
									// getString throws when a term has no value, and that ends the
									// whole parse at the catch below.
									node.name = termsJsonArr.optJSONObject(0).getString("value");
								} else if (length > 1 && length < 4) {
									String first = termsJsonArr.optJSONObject(0).getString("value");
									String second = termsJsonArr.optJSONObject(length - 1)
											.getString("value");
									node.name = first + "," + second;
								} else if (length >= 4) {
									String first = termsJsonArr.optJSONObject(0).getString("value");
									String second = termsJsonArr.optJSONObject(length - 3)
											.getString("value");
									String third = termsJsonArr.optJSONObject(length - 1)
											.getString("value");
									node.name = first + "," + second + "," + third;
								}
							}
							list.add(node);
						} else {
							Scenic scenic = new Scenic();
							scenic.level = level;
							scenic.name = item.optString("fullName");
							scenic.id = item.optString("placeId", "0");
							scenic.address = item.optString("address", "");
							scenic.latitude = item.optDouble("latitude", 0);
							scenic.longitude = item.optDouble("longitude", 0);
							scenic.newUrl = item.optString("newUrl", "");
							scenic.cityName = item.optString("cityName", "");
							// mark and rank arrive here as strings. A non-numeric value throws
							// NumberFormatException and stops the parse before AddressList is put.
							scenic.mark = Double.valueOf(item.optString("mark", "0"));
							scenic.rank = Integer.valueOf(item.optString("rank", "0"));
							scenic.spotType = item.optInt("spotType", 0);
							scenic.region = item.optString("region");
							list.add(scenic);
						}
					}
					dataMap.put("AddressList", list);
					// the ui search reads the places alone
					ArrayList<AddressNode> addressNodeList = new ArrayList<AddressNode>();
					// The filtered list keeps the places in the same order as in the mixed list.
					for (AddressBase base : list) {
						if (base instanceof AddressNode)
							addressNodeList.add((AddressNode) base);
					}
					dataMap.put("addressNodeList", addressNodeList);
				}
				break;
			}
			// 1007 holds collected items. collectId becomes serverDatabaseId, and entries whose
			// type is neither 0 nor 1 are dropped.
			case 1007: {
				if( object.has("CollectList") && !object.isNull("CollectList")) {
					List<AddressBase> addressBaseList = new ArrayList<AddressBase>();
					JSONArray addressBaseJsonArr = object.optJSONArray("CollectList");
					if(addressBaseJsonArr != null) {
						for (int i = 0; i < addressBaseJsonArr.length(); i++) {
							JSONObject addressBaseJo = addressBaseJsonArr.optJSONObject(i);
							// A missing type reads as 0, so untyped entries are parsed as places.
							int type = addressBaseJo.optInt("type", 0);
							if(0 == type) { // type为0是收藏中心city
								AddressNode addressNode = new AddressNode();
								addressNode.serverDatabaseId = addressBaseJo
										.optString("collectId", "0");
								addressNode.place_id = addressBaseJo.optString("placeId", "");
								addressNode.name = addressBaseJo.optString("placeName", "");
								addressNode.formatted_address = addressBaseJo
										.optString("placeDescription", "");
								addressNode.latitude = addressBaseJo.optDouble("latitude", 0);
								addressNode.longitude = addressBaseJo
										.optDouble("longitude", 0);
								addressBaseList.add(addressNode);
							} else if(1 == type) { // type为1是房屋
								HouseMini houseMini = new HouseMini();
								houseMini.serverDatabaseId = addressBaseJo
										.optString("collectId", "0");
								// For a house, placeId is read as a numeric id that falls back to
								// 0 when absent or not a number.
								houseMini.id = addressBaseJo.optLong("placeId", 0);
								houseMini.latitude = addressBaseJo.optDouble("latitude", 0);
								houseMini.longitude = addressBaseJo.optDouble("longitude", 0);
								houseMini.title = addressBaseJo.optString("houseTitle", "");
								houseMini.newUrl = addressBaseJo.optString("houseURL", "");
								houseMini.pricePerNight = addressBaseJo
										.optString("housePrice", "0");
								houseMini.street = addressBaseJo.optString("placeDescription", "");
								addressBaseList.add(houseMini);
							}
						}
					}
					dataMap.put("addressBaseList", addressBaseList);
				}
				break;
			}
			// 1008 carries a collect list and a history list together. Each is stored under the
			// key it was read from, and either may be absent.
			case 1008: {
				if(object.has("CollectList") && !object.isNull("CollectList")) {
					List<AddressBase> addressBaseList = new ArrayList<AddressBase>();
					JSONArray addressBaseJsonArr = object.optJSONArray("CollectList");
					if(addressBaseJsonArr != null) {
						for (int i = 0; i < addressBaseJsonArr.length(); i++) {
							JSONObject addressBaseJo = addressBaseJsonArr.optJSONObject(i);
							int type = addressBaseJo.optInt("type", 0);
							if(0 == type) { // type为0是收藏中心city
								AddressNode addressNode = new AddressNode();
								// searchType is 0 here, since only type 0 reaches this branch.
								addressNode.searchType = type;
								addressNode.zoneLevel = addressBaseJo.optInt("zoneLevel", 0);
								addressNode.region = addressBaseJo.optString("region" , "0");
								addressNode.cityMainPicture = addressBaseJo.optString("cityMainPicture" , "");
								addressNode.serverDatabaseId = addressBaseJo
										.optString("collectId", "0");
								addressNode.place_id = addressBaseJo.optString("placeId", "");
								addressNode.name = addressBaseJo.optString("placeName", "");
								addressNode.formatted_address = addressBaseJo
										.optString("placeDescription", "");
								addressNode.latitude = addressBaseJo.optDouble("latitude", 0);
								addressNode.longitude = addressBaseJo
										.optDouble("longitude", 0);
								addressNode.introduce = addressBaseJo.optString("introduce");
								addressNode.level = addressBaseJo.optString("level");
								addressBaseList.add(addressNode);
							} else if(2 == type) {
								Scenic scenic = new Scenic();
								scenic.serverDatabaseId = addressBaseJo.optString("viewPointCollectId" , "0");
								scenic.id = addressBaseJo.optString("viewPointId" , "0");
								scenic.latitude = addressBaseJo.optDouble("latitude", 0);
								scenic.longitude = addressBaseJo.optDouble("longitude", 0);
								scenic.name = addressBaseJo.optString("name" , "");
								scenic.newUrl = addressBaseJo.optString("newUrl" , "");
								scenic.cityName = addressBaseJo.optString("cityName" , "");
								// As in 1003, string mark or rank values that are not numbers
								// throw and end the parse before CollectList is put.
								scenic.mark = Double.valueOf(addressBaseJo.optString("mark" , "0"));
								scenic.rank = Integer.valueOf(addressBaseJo.optString("rank" , "0"));
								scenic.address = addressBaseJo.optString("address" , "");
								scenic.spotType = addressBaseJo.optInt("spotType" , 0);
								scenic.level = addressBaseJo.optString("level");
								scenic.region = addressBaseJo.optString("region");
								addressBaseList.add(scenic);
							}
						}
					}
					dataMap.put("CollectList", addressBaseList);
				}
				// History entries are split by level as in 1003. Level "10" is a place with its
				// north-east and south-west bounds, and anything else is a Scenic.
				if (object.has("HistoryList")&& !object.isNull("HistoryList")) {
					List<AddressBase> addressBaseList = new ArrayList<AddressBase>();
					JSONArray addressBaseJsonArr = object.optJSONArray("HistoryList");
					if (addressBaseJsonArr != null) {
						for (int i = 0; i < addressBaseJsonArr.length(); i++) {
							JSONObject addressBaseJo = addressBaseJsonArr.optJSONObject(i);
							String level = addressBaseJo.optString("level");
							if("10".equals(level)){
								AddressNode addressNode = new AddressNode();
								addressNode.place_id = addressBaseJo.optString("placeId", "");
								addressNode.name = addressBaseJo.optString("placeName", "");
								addressNode.formatted_address = addressBaseJo
										.optString("placeDescription", "");							
								// historyId becomes serverDatabaseId, so the entry can be matched
								// to its server record.
								addressNode.serverDatabaseId = addressBaseJo.optString("historyId", "0");
								addressNode.searchType = addressBaseJo.optInt("searchType", 0);
								addressNode.latitudeNE = addressBaseJo.optDouble("latitudeNE", 0);
								addressNode.longitudeNE = addressBaseJo.optDouble("longitudeNE", 0);
								addressNode.longitudeSW = addressBaseJo.optDouble("longitudeSW", 0);
								addressNode.latitudeSW = addressBaseJo.optDouble("latitudeSW", 0);
								addressNode.latitude = addressBaseJo.optDouble("latitude", 0);
								addressNode.longitude = addressBaseJo.optDouble("longitude", 0);						
								addressNode.level = addressBaseJo.optString("level");
								addressNode.region = addressBaseJo.optString("region");
								addressBaseList.add(addressNode);
							}else{
								Scenic scenic = new Scenic();
								scenic.name = addressBaseJo.optString("placeName");
								scenic.id = addressBaseJo.optString("placeId", "0");
								scenic.latitude = addressBaseJo.optDouble("latitude", 0);
								scenic.longitude = addressBaseJo.optDouble("longitude", 0);
								scenic.newUrl = addressBaseJo.optString("newUrl" , "");
								scenic.cityName = addressBaseJo.optString("cityName" , "");
								// Unlike the collect list, mark and rank are read as numbers here,
								// so a bad value falls back to 0 instead of throwing.
								scenic.mark = addressBaseJo.optDouble("mark" , 0);
								scenic.rank = addressBaseJo.optInt("rank" , 0);
								scenic.address = addressBaseJo.optString("address" , "");
								scenic.spotType = addressBaseJo.optInt("spotType" , 0);
								scenic.region =addressBaseJo.optString("region");
								scenic.serverDatabaseId = addressBaseJo
										.optString("historyId", "0");
								// The level read above is reused, so a missing level stays an
								// empty string here.
								scenic.level =level ;	
								addressBaseList.add(scenic);
							}
						}
					}
					dataMap.put("HistoryList", addressBaseList);		
				}
				break;
			}
			// 1013, 1017 and 1019 parse a user the same way. 1017 reads and stores it under
			// lowercase "user", the others under "User".
			case 1013: {// 登录
				BeanUser beanUser = new BeanUser();
				JSONObject jsonBack = new JSONObject(object.toString())
						.getJSONObject("User");
				// The whole user object is saved under the key user before its fields are copied.
				SPUtils.setString("user", jsonBack.toString());
				beanUser._id = jsonBack.optInt("id");
				beanUser.nickName = jsonBack.optString("nickName");
				beanUser.sid = jsonBack.optString("sid");
				// yyoh is static, so each login overwrites the single value shared by every
				// BeanUser.
				BeanUser.yyoh = jsonBack.optString("yyoh");
				beanUser.faceUrl = jsonBack.optString("faceUrl");
				dataMap.put("User", beanUser);
				break;
			}
			case 1014: {// 心跳
				// 1014 stores vsid both in the global field and in the map. A missing or null vsid
				// leaves the global unchanged.
				if (object.has("vsid") && !object.isNull("vsid")) {
					String visStr = object.optString("vsid");
					OneHomeGlobals.vsid = visStr;
					dataMap.put("vsid", visStr);
				}
				break;
			}
			case 1017: {//社交网络登录 新浪
				BeanUser beanUser = new BeanUser();
				JSONObject jsonBack = new JSONObject(object.toString())
						.getJSONObject("user");
				SPUtils.setString("user", jsonBack.toString());
				beanUser._id = jsonBack.optInt("id");
				beanUser.nickName = jsonBack.optString("nickName");
				beanUser.sid = jsonBack.optString("sid");
				BeanUser.yyoh = jsonBack.optString("yyoh");
				beanUser.faceUrl = jsonBack.optString("faceUrl");
				dataMap.put("user", beanUser);
				break;
			}
			case 1019: {//手机号登录
				BeanUser beanUser = new BeanUser();
				JSONObject jsonBack = new JSONObject(object.toString())
						.getJSONObject("User");
				SPUtils.setString("user", jsonBack.toString());
				beanUser._id = jsonBack.optInt("id");
				beanUser.nickName = jsonBack.optString("nickName");
				beanUser.sid = jsonBack.optString("sid");
				BeanUser.yyoh = jsonBack.optString("yyoh");
				beanUser.faceUrl = jsonBack.optString("faceUrl");
				dataMap.put("User", beanUser);
				break;
			}
			case 1020: {// 获取优惠券
				if (object.has("couponList") && !object.isNull("couponList")) {
					List<BeanRedPacket> beanCouponList = new ArrayList<BeanRedPacket>();
					JSONArray couponJsonArr = object.optJSONArray("couponList");
					if (couponJsonArr != null) {
						for (int i = 0; i < couponJsonArr.length(); i++) {
							// Each coupon fills its own fields from its JSON object through
							// apiFromBedPacket.
							BeanRedPacket beanCoupon = new BeanRedPacket();
							beanCoupon.apiFromBedPacket(couponJsonArr
									.optJSONObject(i));
							beanCouponList.add(beanCoupon);
						}
					}
					dataMap.put("beanCouponList", beanCouponList);
				}
				break;
			}
			case 1029: {// 绑定优惠券
				if(object.has("couponStatus") && !object.isNull("couponStatus")) {
					String couponStatus = object.optString("couponStatus");
					// getJSONObject throws when Coupon is missing, so in that case couponStatus is
					// not put either.
					JSONObject couponJson = object.getJSONObject("Coupon");
					if(couponJson != null) {
						dataMap.put("mAmount", couponJson.optString("amount"));
						dataMap.put("mCurrency", couponJson.optString("currency"));
					}
					dataMap.put("couponStatus", couponStatus);
				}
				break;
			}
			case 1023: {// 获取国家区号
				if (object.has("CountryList") && !object.isNull("CountryList")) {
					List<ContactItemInterface> beanCountryList = new ArrayList<ContactItemInterface>();
					JSONArray countryJsonArr = object.optJSONArray("CountryList");
					if (countryJsonArr != null) {
						for (int i = 0; i < countryJsonArr.length(); i++) {
							JSONObject item = countryJsonArr.optJSONObject(i);
							// A missing id becomes -1, and a missing name or prefix becomes an
							// empty string.
							int id = item.optInt("id", -1);
							String chnName = item.optString("name", "");
							String phonePrefixNum = item.optString("phonePrefixNum", "");
							CountryItem pair = new CountryItem(id, chnName, phonePrefixNum);
							beanCountryList.add(pair);
						}
					}
					dataMap.put("CountryList", beanCountryList);
				}
				break;
			}
			case 1027: {//多媒体信息列表
				JSONArray notifyMessageListArray = object.optJSONArray("NotifyMessageList");
				if (notifyMessageListArray != null) {
					List<BeanChatMsg> beanChatMsgList = new ArrayList<BeanChatMsg>();
					for (int x=0;x<notifyMessageListArray.length();x++) {
						JSONObject messageJsonObject=notifyMessageListArray.optJSONObject(x);
						BeanChatMsg beanChatMsg=new BeanChatMsg();
						JSONObject notificationObject;
						// notification holds JSON as a string and is parsed a second time. A value
						// that does not parse ends the whole parse, so BeanChatMsgList is not put.
						String json = messageJsonObject.optString("notification");
						notificationObject = new JSONObject(json);
							beanChatMsg.id = messageJsonObject.optString("id");
							beanChatMsg.title = messageJsonObject.optString("title");
							beanChatMsg.content = messageJsonObject.optString("content");
							beanChatMsg.h5message = messageJsonObject.optString("h5message");
							beanChatMsg.publishTime = messageJsonObject.optString("publishTime");

							beanChatMsg.isNotifiFlag=notificationObject.optString("isNotifiFlag");
							beanChatMsg.message_key=notificationObject.optString("message_key");
							// the ui poller and its message store read them under the chat message's names
							beanChatMsg.msgKey = beanChatMsg.message_key;
							beanChatMsg.chatContent = beanChatMsg.content;
							// publishTime is also turned into a date through DateUtil for the chat
							// message's send time.
							beanChatMsg.chatMsgSendTime = DateUtil.strToDate1(beanChatMsg.publishTime);
						beanChatMsgList.add(beanChatMsg);
					}
					dataMap.put("BeanChatMsgList", beanChatMsgList);
				}
				break;
			}
			case 1028: {//分享
				// Content must be present. Otherwise the next line fails, and the catch leaves
				// only the status entries.
				JSONObject contentJson = object.optJSONObject("Content");
				dataMap.put("description", contentJson.optString("description"));
				dataMap.put("link", contentJson.optString("link"));
				dataMap.put("pictureUrl", contentJson.optString("pictureUrl"));
				break;
			}
			case 1030: {
				// 1030 reads homePage from the H5 object, and optInt gives 0 when it is missing.
				JSONObject jsonBackH5 = new JSONObject(object.toString())
				.getJSONObject("H5");
				dataMap.put("homePage", jsonBackH5.optInt("homePage"));
				break;
			}
			// 1001 and 1002 share the house list parse. A missing houseList gives an empty list,
			// and count defaults to 0.
			case 1001:// 首页房源列表
			case 1002: {// 关键字搜索房源
				ArrayList<BeanHouseItem> beanHouseList = new ArrayList<BeanHouseItem>();
				JSONArray houseJsonArr = object.optJSONArray("houseList");
				for (int i = 0; houseJsonArr != null && i < houseJsonArr.length(); i++) {
					BeanHouseItem house = new BeanHouseItem();
					// getJSONObject throws on a non-object entry, which drops the whole list and
					// the count.
					house.fromJSONObject(houseJsonArr.getJSONObject(i));
					beanHouseList.add(house);
				}
				dataMap.put("beanHouseList", beanHouseList);
				dataMap.put("count", object.optInt("count"));
				break;
			}
			case 1005: {// 添加收藏
				// The new id arrives as a string and is stored as a Long. If it is missing or not
				// numeric, the parse throws and no id is put.
				dataMap.put("collectId", Long.parseLong(object.getString("collectId")));
				break;
			}
			case 1011: {// 添加景点收藏
				// Same string-to-Long rule as collectId, for a collected scenic spot.
				dataMap.put("viewPointCollectId", Long.parseLong(object.getString("viewPointCollectId")));
				break;
			}
			case 1004: {// 地点详情: position and viewport
				// 1004 needs geometry.location with lat and lng. The viewport is optional, but
				// when it is present both corners must have lat and lng.
				JSONObject geometry = object.getJSONObject("geometry");
				JSONObject location = geometry.getJSONObject("location");
				dataMap.put("lat", location.getDouble("lat"));
				dataMap.put("lng", location.getDouble("lng"));
				JSONObject viewport = geometry.optJSONObject("viewport");
				// A throw inside this block keeps lat and lng but may drop some of the corner
				// values.
				if (viewport != null) {
					dataMap.put("southwestLat", viewport.getJSONObject("southwest").getDouble("lat"));
					dataMap.put("southwestLng", viewport.getJSONObject("southwest").getDouble("lng"));
					dataMap.put("northeastLat", viewport.getJSONObject("northeast").getDouble("lat"));
					dataMap.put("northeastLng", viewport.getJSONObject("northeast").getDouble("lng"));
				}
				break;
			}
			case 1009: {// 添加搜索记录
				// Same string-to-Long rule as collectId, for a saved search record.
				dataMap.put("historyId", Long.parseLong(object.getString("historyId")));
				break;
			}
			// Any other message id returns just the two status entries.
			default: {
				break;
			}
			}
		} catch (Exception e) {
		} catch (Throwable e) {
		}
		// Callers can only tell a partial map from a full one by the keys that are missing.
		return dataMap;
	}
}
