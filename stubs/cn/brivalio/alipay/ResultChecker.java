package cn.brivalio.alipay;

/**
 * Stand-in for the Alipay result checker (billing service, not rebuilt): 2 for a paid result
 * (resultStatus 9000), 0 for anything else.
 */
public class ResultChecker {

	public static final int RESULT_INVALID_PARAM = 0;
	public static final int RESULT_CHECK_SIGN_SUCCEED = 2;

	private String content;

	public ResultChecker(String content) {
		this.content = content;
	}

	public int checkSign() {
		return content.contains("resultStatus={9000}") ? RESULT_CHECK_SIGN_SUCCEED : RESULT_INVALID_PARAM;
	}
}
