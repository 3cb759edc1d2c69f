/*
 * Holds the payment plugin package file name as a constant.
 */
package cn.brivalio.alipay;

public class PartnerConfig {

	public static final String ALIPAY_PLUGIN_NAME = "alipay_plugin223_0309.apk";

}
