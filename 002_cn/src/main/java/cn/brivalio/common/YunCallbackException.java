/*
 * Checked exception carrying a failure message and its cause to YunCallbackHandler.onFailure;
 * getErrorMessage returns the same text as getMessage.
 */
package cn.brivalio.common;

/**
 * SDK异步调用失败的原因
 */
public class YunCallbackException extends Exception {

	private static final long serialVersionUID = 1L;

	public YunCallbackException(String errorMessage, Throwable cause) {
		super(errorMessage, cause);
	}

	public String getErrorMessage() {
		return getMessage();
	}
}
