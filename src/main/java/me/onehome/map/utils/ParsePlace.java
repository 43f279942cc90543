/*
 * Turns a picked map item into a JSON parameter string and opens the label screen with it through
 * ENavigate. Each entry point builds an object with a one-element places array that describes the
 * item. It also adds the last coordinates stored under the latitude and longitude keys of SPUtils,
 * then passes the string and the item itself to startLabelActivity. A type value of place, scenic
 * or house marks the kind of item. Only getAddressDetails can pass a city. In the three
 * SkipLabelActivity variants, navigation runs after the try block, so the screen opens even when
 * building the JSON fails partway.
 */
package me.onehome.map.utils;

import android.app.Activity;
import android.text.TextUtils;

import me.onehome.map.model.AddressBase;
import me.onehome.map.model.AddressNode;
import me.onehome.map.model.HouseMini;
import me.onehome.map.model.PlaceInfo;
import me.onehome.map.model.Scenic;
import me.onehome.map.navigate.ENavigate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParsePlace {
	
    /**
     * 查找页面项目的框选时事件
     * @param activity
     * @param address
     */
    public static void getAddressDetails(final Activity activity, AddressBase address, PlaceInfo place) {
    	JSONObject param = new JSONObject();
        try {
            param.put("index", 0);
            param.put("type", "place");           
            param.put("places", initPlaces(address, place));
            param.put("latitude", SPUtils.getString("latitude"));
            param.put("longitude", SPUtils.getString("longitude"));
            // The flag is true only when the place has a city with a non-null id; otherwise the
            // city, or null when place is null, goes with false. Any exception above is caught and
            // skips navigation entirely.
            if (place != null && place.city != null && place.city.id != null){
                ENavigate.startLabelActivity(activity, address.getTitle(), param.toString(), true, place.city, address);
            } else {
                ENavigate.startLabelActivity(activity, address.getTitle(), param.toString(), false, place == null ? null : place.city, address);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 点击地图添加mark处理跳转数据处理
     */
    private static JSONArray initPlaces(AddressBase address, PlaceInfo place) {
    	JSONArray placesJa = new JSONArray();
        JSONObject addressJo = new JSONObject();
        try {
        	// With no place an empty array is returned, so the label screen receives an empty
        	// places array.
        	if (place == null) {
        		return placesJa;
        	}
            JSONArray types = new JSONArray();
            // The address must be an AddressNode; any other subtype throws here, and the catch
            // below returns the still-empty array.
            AddressNode addressNode = (AddressNode) address;
            // zoneLevel 1 marks a result that carries a city, whose id and name go into cityPoint;
            // 0 means there is no city.
            if (place.city != null && place.city.id != null){
                addressJo.put("zoneLevel", "1");   // 结果衔接有行政省市名
                addressJo.put("cityPoint", initCityPoint(place.city));
            } else {
                addressJo.put("zoneLevel", "0");
            }
            addressJo.put("level", addressNode.level);
            addressJo.put("region", addressNode.region);
            addressJo.put("name", addressNode.getTitle());
            addressJo.put("place_id", addressNode.place_id);  // 详细坐标及附加xml的详细信息
            if(addressNode.types != null){
                for (int i = 0; i < addressNode.types.length; i++) {
                    types.put(addressNode.types[i]);
                }
            }
            addressJo.put("types", types);  // mark关联googleServer小类别信息
            // Coordinates come from the place's geometry, not from the address node.
            if (place.geometry.location != null){
                addressJo.put("latitude", place.geometry.location.lat);
                addressJo.put("longitude", place.geometry.location.lng);
            }
            
            JSONObject viewport = new JSONObject();
			// Without a viewport the entry gets an empty viewport object and no formatted_address
			// key.
			if(place.geometry.viewport != null){
				JSONObject southobj = new JSONObject();
				southobj.put("lng", place.geometry.viewport.southwest.lng);
				southobj.put("lat", place.geometry.viewport.southwest.lat);
				viewport.put("southwest", southobj);

				JSONObject northeobj = new JSONObject();
				northeobj.put("lng", place.geometry.viewport.northeast.lng);
				northeobj.put("lat", place.geometry.viewport.northeast.lat);

				viewport.put("northeast", northeobj);
	            addressJo.put("formatted_address", addressNode.formatted_address);  // 详细地址
			}
            addressJo.put("viewport", viewport);
            // The entry is added only after every field is set, so an error anywhere above returns
            // an empty array.
            placesJa.put(addressJo);
        } catch (JSONException e1) {
        } catch (Throwable e) {
        }
        return placesJa;
    }
    
    /**
     * Throws JSONException to its caller, where initPlaces catches it.
     */
    private static JSONObject initCityPoint(PlaceInfo.City city) throws JSONException {
    	JSONObject cityPoint = new JSONObject();
        cityPoint.put("id", city.id);
        cityPoint.put("name", city.name);
        return cityPoint;
    }

    /**
     * 点击地图添加mark处理跳转数据处理
     */
    public static void SkipLabelActivity(final Activity context, AddressNode address) {
    	// Here the type key sits on the place entry, not on the top-level object as in the other
    	// builders.
    	JSONObject param = new JSONObject();
        try {
            JSONObject addressJo = new JSONObject();
            addressJo.put("name", address.getTitle());
            addressJo.put("type", "place");
            addressJo.put("place_id", address.place_id);  // 详细坐标及附加xml的详细信息
            addressJo.put("latitude", address.latitude);
            addressJo.put("longitude", address.longitude);
            addressJo.put("formatted_address", address.formatted_address);  // 详细地址
            JSONArray types = new JSONArray();
            if(address.types != null){
                for (int i = 0; i < address.types.length; i++) {
                    types.put(address.types[i]);
                }
            }
            addressJo.put("types", types);  // mark关联googleServer小类别信息
            JSONArray placesJa = new JSONArray();
            placesJa.put(addressJo);
            param.put("index", 0);
            param.put("places", placesJa);
            param.put("latitude", SPUtils.getString("latitude"));
            param.put("longitude", SPUtils.getString("longitude"));
        } catch (Exception e) {
        }
        // No city is passed, so the label screen gets false and null for the city.
        ENavigate.startLabelActivity(context, address.getTitle(), param.toString(), false, null, address);
    }
    
    /**
     * 点击地图添加mark处理跳转数据处理
     */
    public static void SkipLabelActivity(final Activity context, Scenic scenic) {
        JSONObject param = new JSONObject();
        try {
            JSONObject addressJo = new JSONObject();
            addressJo.put("id", scenic.id);
            // types is put as the scenic object holds it, rather than copied element by element as
            // the address builders do.
            addressJo.put("types", scenic.types);  // mark关联googleServer小类别信息
            addressJo.put("name", scenic.name);
            addressJo.put("cityName", scenic.cityName);  
            addressJo.put("mark", scenic.mark);
            addressJo.put("rank", scenic.rank);
            addressJo.put("address", scenic.address);
            addressJo.put("newUrl", scenic.newUrl);
            addressJo.put("latitude", scenic.latitude);
            addressJo.put("longitude", scenic.longitude);
            addressJo.put("level", scenic.level);
            JSONArray placesJa = new JSONArray();
            placesJa.put(addressJo);
            param.put("places", placesJa);
            param.put("type", "scenic");
            String latitude = SPUtils.getString("latitude");
            String longitude = SPUtils.getString("longitude");
            // Stored coordinates are added only when both are non-empty; the other builders add
            // them without this check.
            if (TextUtils.isEmpty(latitude) == false && TextUtils.isEmpty(longitude) == false) {
            	param.put("latitude", latitude);
            	param.put("longitude", longitude);
			}
        } catch (JSONException e1) {
        }
        ENavigate.startLabelActivity(context, scenic.getTitle(), param.toString(), false, null, scenic);
    }
    
    /**
     * 点击地图添加mark处理跳转数据处理
     */
    public static void SkipLabelActivity(final Activity context, HouseMini houseMini) {
    	// Stays empty if reading the title throws, so the screen still opens with an empty name.
    	String passName = "";
        JSONObject param = new JSONObject();
        JSONObject addressJo = new JSONObject();
        try {
        	passName = houseMini.getTitle();
        	// The house entry carries its own index of 1, while the top-level index is 0.
        	addressJo.put("index", 1);
            addressJo.put("id", houseMini.id);
            addressJo.put("newUrl", houseMini.newUrl);
            addressJo.put("street", houseMini.street);
            addressJo.put("title", houseMini.getTitle());
            addressJo.put("latitude", houseMini.latitude);
            addressJo.put("longitude", houseMini.longitude);
            addressJo.put("pricePerNight", houseMini.pricePerNight);
            JSONArray placesJa = new JSONArray();
            placesJa.put(addressJo);
            param.put("index", 0);
            param.put("type", "house");
            param.put("places", placesJa);
            param.put("latitude", SPUtils.getString("latitude"));
            param.put("longitude", SPUtils.getString("longitude"));
        } catch (Exception e) {}
        ENavigate.startLabelActivity(context, passName, param.toString(), false, null, houseMini);
    }
    
}
