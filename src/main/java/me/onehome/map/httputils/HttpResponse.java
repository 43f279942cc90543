package me.onehome.map.httputils;

/*************************************************************************
 ** 类名称: public class HttpResponse
 ** 功能描述: Http响应 (status code and body text of one request)
 **************************************************************************/

public class HttpResponse {
  private final int responseCode;
  private final String responseBody;

  public HttpResponse(int responseCode, String responseBody) {
    this.responseCode = responseCode;
    this.responseBody = responseBody;
  }

  public int getResponseCode() {
    return responseCode;
  }

  public String getResponseBody() {
    return responseBody;
  }
}
