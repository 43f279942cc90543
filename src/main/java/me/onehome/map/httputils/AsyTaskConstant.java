/*
 * Shared keys for the reply map, selectors for the result type, and the Message.what codes that
 * HttpAsyTaskPool sets and AsyTaskHandler dispatches on.
 */
package me.onehome.map.httputils;

public interface AsyTaskConstant {
    String Method = "method";
    String Result = "result";

    String TypeJson = "json";
    String TypeObject = "object";
    String TypeArray = "array";
    int Successful = 10086;          //成功
    int ReturnError = 10087;            //返回错误
    int NetWorkError = 10088;         //网络异常
    int AbnormalError = 10089;         //异常错误
    int RequestError = 10090;         //请求错误
    int NormalOperate = 10091;         //例行操作
}
