/*
 * Integer request identifiers for payment and install checks, offset from a zero base.
 */
package cn.brivalio.alipay;

public final class AlixId {

	public static final int BASE_ID = 0;
	public static final int RQF_PAY = BASE_ID + 1;
	public static final int RQF_INSTALL_CHECK = BASE_ID + 2;
}
