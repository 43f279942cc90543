/*
 * House listing bean with two JSON readers and picture URL builders. apiFromJSON overwrites every
 * field it reads, using opt defaults (0, NaN or "") for missing keys. fromJSONObject changes only
 * fields whose keys are present, and it also appends entries to pictureList. getStepToPublish
 * counts how many of five listing fields are still empty. The compose methods build relative
 * get.php request strings for the user's face picture and the main house picture.
 */
package me.onehome.map.model;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import me.onehome.map.OneHomeGlobals;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BeanHouseItem extends BeanBase {

	public static final String TAG = "BeanHouseItem";
	/**
	 * Number of fields getStepToPublish checks; its count of remaining steps starts at this value.
	 */
	public static final int StepToPublishMin = 5;
	
	public int userId;
	public int status;
	public String title;
	public int roomType;
	public int houseType;
	
	public int countryId;
	public int provinceId;
	public int cityId;
	public int districtId;
	public String countryName;
	public String provinceName;
	public String cityName;
	public String districtName;
	
	public int commentNum;
	public String mainPictureUrl;
	public List<BeanHousePhoto> pictureList;
	/**
	 * Defaults to 1 until JSON supplies a currency.
	 */
	public int currency = 1;
	public int pricePerNight;
	public BeanExchangeRate beanExchangeRate = new BeanExchangeRate();;
	
	public double latitude;
	public double longitude;
	public String userFaceUrl;
	public String userNickName;
	public String userPhone;
	public String summary;
	public String commentCount;
	
	public BeanHouseItem() {
		super();
		
		
	}
	
	/**
	 * Subtracts one for each filled field: title, summary, a positive price, country name and main
	 * picture, so the result is 0 to 5. For example, with only title and price set it returns 5 -
	 * 2 = 3. A mainPictureUrl holding the text "null" counts as empty.
	 */
	public int getStepToPublish() {
		int stepRet = StepToPublishMin;
		if (!TextUtils.isEmpty(title)) {
			stepRet--;
		}
		if (!TextUtils.isEmpty(summary)) {
			stepRet--;
		}
		if (pricePerNight > 0) {
			stepRet--;
		}
		if (!TextUtils.isEmpty(countryName)) {
			stepRet--;
		}
		if (!TextUtils.isEmpty(mainPictureUrl) && !"null".equals(mainPictureUrl)) {
			stepRet--;
		}
		
		return stepRet;
	}
	
	/**
	 * Names the attributes requested from the API. levelId1 to levelId4 are read as the country,
	 * province, city and district ids. The levelName, mainPictureUrl and faceUrl keys read by
	 * apiFromJSON are not in this list.
	 */
	public static JSONArray apiToJSONAttr() {
		JSONArray jsonArray = new JSONArray();
		jsonArray.put("id");

		jsonArray.put("userId");
		jsonArray.put("status");
		jsonArray.put("title");
		jsonArray.put("roomType");
		jsonArray.put("houseType");
		jsonArray.put("levelId1");
		jsonArray.put("levelId2");
		jsonArray.put("levelId3");
		jsonArray.put("levelId4");

		jsonArray.put("commentNum");
		jsonArray.put("currency");
		jsonArray.put("pricePerNight");
		jsonArray.put("latitude");
		jsonArray.put("longitude");

		jsonArray.put("summary");
		return jsonArray;
	}
	
	public boolean apiFromJSON(JSONObject json) {
		boolean retValue = true;
		// A null json leaves every field untouched, and the method always returns true.
		if (json != null) {
			_id = json.optInt("id");

			userId = json.optInt("userId");
			status = json.optInt("status");
			title = json.optString("title");
			roomType = json.optInt("roomType");
			houseType = json.optInt("houseType");
			countryId = json.optInt("levelId1");
			provinceId = json.optInt("levelId2");
			cityId = json.optInt("levelId3");
			districtId = json.optInt("levelId4");
			countryName = json.optString("levelName1");
			provinceName = json.optString("levelName2");
			cityName = json.optString("levelName3");
			districtName = json.optString("levelName4");
			commentNum = json.optInt("commentNum");
			mainPictureUrl = json.optString("mainPictureUrl");
			// optDouble gives NaN for a missing price and Math.round(NaN) is 0, so a missing price
			// reads as 0. A price of 99.5 rounds to 100.
			pricePerNight = (int)Math.round(json.optDouble("pricePerNight"));
			// Unlike fromJSONObject, a missing currency here becomes 0 and replaces the default 1.
			currency = json.optInt("currency");

			latitude = json.optDouble("latitude");
			longitude = json.optDouble("longitude");
			userFaceUrl = json.optString("faceUrl");
			summary = json.optString("summary");
			Log.w(TAG, "commentCount=" + json.optInt("commentCount"));
			// Kept as a string, so a number such as 12 becomes "12".
			commentCount = json.optString("commentCount");
		}
		return retValue;
	}
	
	@Override
	public boolean fromJSONObject(JSONObject json) {
		try {
			if (!json.isNull("id")) {
				_id = json.getInt("id");
			}

			if (!json.isNull("userId")) {
				userId = json.getInt("userId");
			}
			if (!json.isNull("status")) {
				status = json.getInt("status");
			}
			if (json.has("title")) {
				title = json.getString("title");
			}
			if (!json.isNull("roomType")) {
				roomType = json.getInt("roomType");
			}
			if (!json.isNull("houseType")) {
				houseType = json.getInt("houseType");
			}
			
			if (!json.isNull("levelId1")) {
				countryId = json.getInt("levelId1");
			}
			if (!json.isNull("levelId2")) {
				provinceId = json.getInt("levelId2");
			}
			if (!json.isNull("levelId3")) {
				cityId = json.getInt("levelId3");
			}
			if (!json.isNull("levelId4")) {
				districtId = json.getInt("levelId4");
			}
			if (json.has("levelName1")) {
				countryName = json.getString("levelName1");
			}
			if (json.has("levelName2")) {
				provinceName = json.getString("levelName2");
			}
			if (json.has("levelName3")) {
				cityName = json.getString("levelName3");
			}
			if (json.has("levelName4")) {
				districtName = json.getString("levelName4");
			}
			
			if (!json.isNull("commentNum")) {
				commentNum = json.getInt("commentNum");
			}
			if (json.has("mainPictureUrl")) {
				mainPictureUrl = json.getString("mainPictureUrl");
			}
			if (json.has("pricePerNight")) {
				if (!json.isNull("pricePerNight")) {
				    // Rounded to a whole number, so 120.4 becomes 120.
				    pricePerNight = (int)Math.round(json.getDouble("pricePerNight"));
				}
			}
			if (!json.isNull("currency")) {
				currency = json.getInt("currency");
			}
			
			if (!json.isNull("latitude")) {
				latitude = json.getDouble("latitude");
			}
			if (!json.isNull("longitude")) {
				longitude = json.getDouble("longitude");
			}
			
			if (json.has("faceUrl")) {
				userFaceUrl = json.getString("faceUrl");
			}
			
			if (json.has("summary")) {
				summary = json.getString("summary");
			}
			
			if (json.has("commentCount")) {
				commentCount = json.getString("commentCount");
			}
			
			// New pictures are appended to any existing list, so parsing twice into the same
			// object adds the entries twice.
			if (pictureList == null) {
				pictureList = new ArrayList<BeanHousePhoto>();
			}
			JSONArray picJsonArray = json.optJSONArray("pictureList");
			for (int i = 0; (picJsonArray != null) && i<picJsonArray.length(); i++) {
				BeanHousePhoto housePhoto = new BeanHousePhoto();
				JSONObject picJsonObj = picJsonArray.optJSONObject(i);
				housePhoto.id = picJsonObj.optInt("id");
				housePhoto.url = picJsonObj.optString("url");
				housePhoto.description = picJsonObj.optString("description");
				housePhoto.isMain = picJsonObj.optInt("isMain");
				housePhoto.rank = picJsonObj.optInt("rank");
				pictureList.add(housePhoto);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 * Logs the face URL, then builds the request using the user header picture type from
	 * OneHomeGlobals.
	 */
	public String composeUserHeadUrl(String strSize) {
		Log.e("BeanUser", "userFaceUrl" + userFaceUrl);
		return composeUserHeadUrl_v2(userFaceUrl, OneHomeGlobals.imgUserHeader, strSize);
	}
    
    public String composeHousePictureUrl(String strSize) {
        Log.e("BeanUser", "mainPictureUrl:" + mainPictureUrl);
        return composeUserHeadUrl_v2(mainPictureUrl, OneHomeGlobals.imgHouser, strSize);
    }
    
	/**
	 * Joins the values unescaped. For example, ("a.jpg", 2, "small") gives
	 * get.php?pn=a.jpg&pt=2&st=small.
	 */
	public static String composeUserHeadUrl_v2(String pictureName, int pictureType, String strSize) {
		return "get.php?pn="+ pictureName + "&pt=" + pictureType + "&st=" + strSize;
	}
}
