/*
 * Lists payment channels, grouped by the comments below, each with a fixed numeric id and display
 * name. The ids are not in declaration order and some names repeat, so only the id identifies a
 * channel.
 */
package com.dorrevik.smartng.common.type;

public enum PayChannelType implements EnumTyper {
	//APK网游支付通道
	WAP_SZF(1,"神州行一"), 
	SZF_YD(2,"移动"), 
	SZF_LT(3,"联通"), 
	SZF_DX(4,"电信"), 
	YEEPAY_SD(5,"盛大"), 
	YEEPAY_SZX(6,"神州行二"), 
	YEEPAY_LT(7,"联通"), 
	YEEPAY_JW(10,"骏网"), 
	YEEPAY_ZT(12,"征途"), 
	YEEPAY_DS(16,"电信"), 
	WANGYI(23,"网易"), 
	//APK网游支付通道（手机信息）
	ALIPAY_MOBILE(14,"支付宝手机支付"), 
	TENPAY_MOBILE(15,"财付通手机支付"),
	//WEB网游支付通道
	ALIPAY_WEB(22,"支付宝(Web)支付"), 
	SZF_WEB_WY(17,"神州付Web(网银)"), 
	SZF_WEB_SZX(18,"神州付Web(神州行)"), 
	SZF_WEB_LT(19,"神州付Web(联通)"), 
	SZF_WEB_DS(20,"神州付Web(电信)"), 
	SZF_WEB_YL(21,"神州付Web(银联在线)");
	
	private Integer id;
	private String name;

	private PayChannelType(Integer id, String name) {
		this.id = id;
		this.name = name;
	}

	public static PayChannelType getById(Integer id) {
		if (id != null) {
			// The scan checks every constant, so declaration order does not matter: getById(22)
			// finds ALIPAY_WEB, while null or an unlisted id such as 8 gives null.
			for (PayChannelType enumObj : PayChannelType.values()) {
				if (enumObj.id.intValue() == id.intValue()) {
					return enumObj;
				}
			}
		}
		return null;
	}

	public Integer getId() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}
}
