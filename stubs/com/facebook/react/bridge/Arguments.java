// Stand-in for React Native's com.facebook.react.bridge.Arguments: builds maps and converts them to and
// from Android Bundles.
package com.facebook.react.bridge;

import android.os.Bundle;

import java.util.Map;

public class Arguments {

  public static WritableMap createMap() {
    return new WritableNativeMap();
  }

  public static WritableMap fromBundle(Bundle bundle) {
    WritableMap map = createMap();
    for (String key : bundle.keySet()) {
      Object value = bundle.get(key);
      if (value == null || value instanceof String) {
        map.putString(key, (String) value);
      } else if (value instanceof Boolean) {
        map.putBoolean(key, (Boolean) value);
      } else if (value instanceof Integer) {
        map.putInt(key, (Integer) value);
      } else if (value instanceof Number) {
        map.putDouble(key, ((Number) value).doubleValue());
      } else if (value instanceof Bundle) {
        map.putMap(key, fromBundle((Bundle) value));
      } else {
        // Any other type becomes its toString text here; React Native's fromBundle throws
        // IllegalArgumentException for a value it cannot convert.
        map.putString(key, value.toString());
      }
    }
    return map;
  }

  public static Bundle toBundle(ReadableMap readableMap) {
    if (readableMap == null) {
      return null;
    }
    Bundle bundle = new Bundle();
    ReadableMapKeySetIterator iterator = readableMap.keySetIterator();
    while (iterator.hasNextKey()) {
      String key = iterator.nextKey();
      Object value = readableMap.toHashMap().get(key);
      if (value == null || value instanceof String) {
        bundle.putString(key, (String) value);
      } else if (value instanceof Boolean) {
        bundle.putBoolean(key, (Boolean) value);
      } else if (value instanceof Number) {
        bundle.putDouble(key, ((Number) value).doubleValue());
      } else if (value instanceof Map) {
        bundle.putBundle(key, toBundle(readableMap.getMap(key)));
      }
    }
    return bundle;
  }
}
