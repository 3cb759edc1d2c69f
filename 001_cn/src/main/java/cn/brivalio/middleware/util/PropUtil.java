/*
 * Reads one key from the SDK settings through ClientUtil.getSetting, adding no caching or default
 * of its own.
 */
package cn.brivalio.middleware.util;

import cn.brivalio.common.util.ClientUtil;

/**
 * SDK配置文件中的值
 */
public class PropUtil {

	public static String getStringValue(String key) {
		return ClientUtil.getSetting(key);
	}
}
