/*
 * Turns each reply Message from HttpAsyTaskPool into one of four callbacks on the handler's
 * thread. For every code except NormalOperate, msg.obj must be the map whose "method" entry names
 * the request. This lets one handler serving several requests switch on that name. NetWorkError,
 * AbnormalError and RequestError all go to NtstatusAbnormalError, with the code as its argument.
 */
package me.onehome.map.httputils;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

/**
 * 异步线程回调类
 */
public abstract class AsyTaskHandler extends Handler implements AsyTaskConstant {

    /**
     * Holds the map of the message being dispatched and is overwritten by each new message.
     */
    private HashMap<String, Object> map;

    @Override
    public void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        switch (msg.what) {
            case Successful:                     //成功
                map = (HashMap<String, Object>) msg.obj;
                NtstatusSuccessful((String) map.get(Method), map.get(Result));
                break;
            case ReturnError:                    //返回错误
                map = (HashMap<String, Object>) msg.obj;
                // Cast to String because a failed status stores either status_reason or the result
                // text as a string.
                NtstatusReturnError((String) map.get(Method), (String) map.get(Result));
                break;
            case NetWorkError:                   //网络异常
                map = (HashMap<String, Object>) msg.obj;
                NtstatusAbnormalError((String) map.get(Method), NetWorkError);
                break;
            case AbnormalError:                  //异常错误
                map = (HashMap<String, Object>) msg.obj;
                NtstatusAbnormalError((String) map.get(Method), AbnormalError);
                break;
            case RequestError:                   //请求错误
                map = (HashMap<String, Object>) msg.obj;
                NtstatusAbnormalError((String) map.get(Method), RequestError);
                break;
            case NormalOperate:                 //例行动作
                // This code carries no map; arg1 and obj are passed through unchanged.
                NtstatusNormalOperate(msg.arg1, msg.obj);
                break;
        }
    }

    //Http请求回调函数
    public abstract void NtstatusSuccessful(String method, Object object);     //返回成功状态

    public abstract void NtstatusReturnError(String method, String reason);     //返回状态失败

    public abstract void NtstatusAbnormalError(String method, int Code);        //错误代码

    public abstract void NtstatusNormalOperate(int NtType, Object object);      //例行操作
}
