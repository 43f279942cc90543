// Stand-in for React Native's com.facebook.react.bridge.WritableNativeMap: a plain Java map (the real
// one lives in native memory).
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps each put value boxed in an insertion-ordered Java map; the typed getters cast whatever
 * value() finds, and toHashMap turns nested maps into HashMaps.
 */
public class WritableNativeMap implements WritableMap {
  private final Map<String, Object> mMap = new LinkedHashMap<>();

  @Override
  public boolean hasKey(String name) {
    return mMap.containsKey(name);
  }

  @Override
  public String getString(String name) {
    return (String) value(name);
  }

  @Override
  public int getInt(String name) {
    return ((Number) value(name)).intValue();
  }

  @Override
  public double getDouble(String name) {
    return ((Number) value(name)).doubleValue();
  }

  @Override
  public ReadableMapKeySetIterator keySetIterator() {
    final Iterator<String> keys = mMap.keySet().iterator();
    return new ReadableMapKeySetIterator() {
      @Override
      public boolean hasNextKey() {
        return keys.hasNext();
      }

      @Override
      public String nextKey() {
        return keys.next();
      }
    };
  }

  @Override
  public HashMap<String, Object> toHashMap() {
    HashMap<String, Object> copy = new HashMap<>();
    for (Map.Entry<String, Object> e : mMap.entrySet()) {
      Object v = e.getValue();
      copy.put(e.getKey(), v instanceof ReadableMap ? ((ReadableMap) v).toHashMap() : v);
    }
    return copy;
  }

  @Override
  public void putString(String key, String value) {
    mMap.put(key, value);
  }

  @Override
  public void putInt(String key, int value) {
    mMap.put(key, value);
  }

  @Override
  public void putDouble(String key, double value) {
    mMap.put(key, value);
  }

  @Override
  public void putBoolean(String key, boolean value) {
    mMap.put(key, value);
  }

  @Override
  public void putMap(String key, WritableMap value) {
    mMap.put(key, value);
  }

  @Override
  public ReadableMap getMap(String name) {
    return (ReadableMap) value(name);
  }

  /** As in React Native, reading a key that the map lacks throws. */
  private Object value(String name) {
    if (!mMap.containsKey(name)) {
      // The real map throws NoSuchKeyException for a missing key, not IllegalArgumentException.
      throw new IllegalArgumentException("No such key: " + name);
    }
    return mMap.get(name);
  }

  @Override
  public String toString() {
    return mMap.toString();
  }
}
