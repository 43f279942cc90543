/*
 * Sends one HttpRequest synchronously over HttpURLConnection and returns its status code with the
 * whole body as text. Both methods use open to apply the request's timeouts and headers, and read
 * to drain the reply and disconnect in a finally block. They block, so they belong off the UI
 * thread.
 */
package me.onehome.map.httputils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/*************************************************************************
 ** 类名称: public class HttpUtil
 ** 功能描述: 同步发送 HttpRequest (POST: parasStr as form body; GET: parasStr as query string)
 **************************************************************************/

public class HttpUtil {

  /**
   * Throws IOException when the server cannot be reached or the exchange breaks off.
   */
  public static HttpResponse httpPost(HttpRequest request) throws IOException {
    HttpURLConnection conn = open(request.getUrl(), request);
    conn.setRequestMethod("POST");
    conn.setDoOutput(true);
    // This check runs after open has applied the request's own headers, so a caller's Content-Type
    // is kept and only a missing one gets the form default.
    if (conn.getRequestProperty("Content-Type") == null) {
      conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
    }
    // A null parasStr sends an empty body rather than failing.
    String body = request.getParasStr() == null ? "" : request.getParasStr();
    OutputStream out = conn.getOutputStream();
    try {
      out.write(body.getBytes("UTF-8"));
    } finally {
      out.close();
    }
    return read(conn);
  }

  public static HttpResponse httpGet(HttpRequest request) throws IOException {
    String url = request.getUrl();
    String query = request.getParasStr();
    // For example, a url ending in ?a=1 with query b=2 ends in ?a=1&b=2, while a url with no ?
    // gets ?b=2.
    if (query != null && query.length() > 0) {
      // The query is sent as given: its caller URL-encodes each value.
      url += (url.contains("?") ? "&" : "?") + query;
    }
    HttpURLConnection conn = open(url, request);
    conn.setRequestMethod("GET");
    return read(conn);
  }

  private static HttpURLConnection open(String url, HttpRequest request) throws IOException {
    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
    // A negative timeout leaves the connection's default in place.
    if (request.getConnectTimeout() >= 0) {
      conn.setConnectTimeout(request.getConnectTimeout());
    }
    if (request.getReadTimeout() >= 0) {
      conn.setReadTimeout(request.getReadTimeout());
    }
    Map<String, String> properties = request.getRequestProperties();
    if (properties != null) {
      for (Map.Entry<String, String> e : properties.entrySet()) {
        conn.setRequestProperty(e.getKey(), e.getValue());
      }
    }
    return conn;
  }

  private static HttpResponse read(HttpURLConnection conn) throws IOException {
    try {
      int code = conn.getResponseCode();
      // Status 400 and above is read from the error stream, which may be null. The body is then
      // empty, but the code is still returned.
      InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      if (in != null) {
        try {
          byte[] buf = new byte[4096];
          for (int n; (n = in.read(buf)) != -1; ) {
            body.write(buf, 0, n);
          }
        } finally {
          in.close();
        }
      }
      // The body is decoded as UTF-8, whatever charset the server declares.
      return new HttpResponse(code, body.toString("UTF-8"));
    } finally {
      conn.disconnect();
    }
  }
}
