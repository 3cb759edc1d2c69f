/*
 * Success delivers the response body with its status code, and failure delivers a
 * YunCallbackException.
 */
package cn.brivalio.common;

/**
 * SDK异步调用的回调，在主线程执行
 */
public interface YunCallbackHandler {

	public void onSuccess(String rspContent, int statusCode);

	public void onFailure(YunCallbackException exp);
}
