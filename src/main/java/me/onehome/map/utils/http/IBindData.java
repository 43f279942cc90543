package me.onehome.map.utils.http;

/**
 * Receives the reply of a numbered request (ReqBase.doExecute) on the UI thread: the request code
 * and the map parsed by ApiRespFactory, or null when the request failed.
 */
public interface IBindData {
    void bindData(int tag, Object object);
}
