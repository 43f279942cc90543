package me.onehome.map.httputils;

import java.util.HashMap;
import java.util.Map;

/*************************************************************************
 ** 类名称: public class HttpRequest
 ** 功能描述: 自定义Http请求
 **************************************************************************/

public  class HttpRequest<T> {

  @Override public String toString() {
    return "HttpRequest{" +
        "url='" + url + '\'' +
        ", connectTimeout=" + connectTimeout +
        ", readTimeout=" + readTimeout +
        ", parasStr='" + parasStr + '\'' +
        ", requestProperties=" + requestProperties +
        ", mClazz=" + mClazz +
        '}';
  }

  private String url;

  private int connectTimeout;
  private int readTimeout;

  private String parasStr;

  private Map<String, String> requestProperties;

  private Class<T> mClazz;

  public HttpRequest(String url) {
        this.url = url;
    connectTimeout = -1;
    readTimeout = -1;
    requestProperties = new HashMap<String, String>();
  }

  public HttpRequest(String url, String parasStr) {
        this.url = url;
    this.parasStr = parasStr;
    connectTimeout = -1;
    readTimeout = -1;
    requestProperties = new HashMap<String, String>();
  }

  /**
   * Returns the request URL.
   */
  public String getUrl() {
    return url;
  }

  /**
   * resp  响应body的转bean类型
   */
  public Class<T> getClazz() {
    return mClazz;
  }

  /**
   * Returns the connect timeout in milliseconds.
   */
  public int getConnectTimeout() {
    return connectTimeout;
  }

  /**
   * Sets the connect timeout in milliseconds.
   *
   * @throws IllegalArgumentException if {@code timeoutMillis} is negative.
   */
  public void setConnectTimeout(int timeoutMillis) {
    if (timeoutMillis < 0) {
      throw new IllegalArgumentException("timeout can not be negative");
    }
    this.connectTimeout = timeoutMillis;
  }

  /**
   * Returns the read timeout in milliseconds.
   */
  public int getReadTimeout() {
    return readTimeout;
  }

  /**
   * Sets the read timeout in milliseconds.
   *
   * @throws IllegalArgumentException if {@code timeoutMillis} is negative.
   */
  public void setReadTimeout(int timeoutMillis) {
    if (timeoutMillis < 0) {
      throw new IllegalArgumentException("timeout can not be negative");
    }
    this.readTimeout = timeoutMillis;
  }

  /**
   * 请求的参数
   */
  public void setParasStr(String parasJson) {
        this.parasStr = parasJson;
  }

  /**
   * 获取请求参数
   * @return String
   */
  public String getParasStr() {
        return parasStr;
  }


  /**
   * Sets the value of the requestProperty header field with key {@code field}.
   */
  public void setRequestProperty(String field, String newValue) {
    requestProperties.put(field, newValue);
  }

  /**
   * Returns the value of the requestProperty header field with key {@code field}. Will be null if
   * the property has not been set.
   */
  public String getRequestProperty(String field) {
    return requestProperties.get(field);
  }

  /**
   * Sets the User-Agent request header.
   */
  public void setUserAgent(String value) {
   requestProperties.put("User-Agent", value);
  }

  public Map<String, String> getRequestProperties() {
    return requestProperties;
  }

  public void setRequestProperties(Map<String, String> requestProperties) {
    this.requestProperties = requestProperties;
  }
}
