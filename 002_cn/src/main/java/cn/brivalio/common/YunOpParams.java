/*
 * Per-call key/value parameters; getValue falls back to ClientUtil.getSetting for any key that has
 * no value here.
 */
package cn.brivalio.common;

import cn.brivalio.common.util.ClientUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 调用SDK时传入的参数，未传入的取SDK配置文件中的值
 */
public class YunOpParams {

	private Map<String, String> parameters = new HashMap<String, String>();

	public void add(String key, String value) {
		parameters.put(key, value);
	}

	public String getValue(String key) {
		String value = parameters.get(key);
		// A null entry also falls back, so add(key, null) acts the same as never adding the key.
		return value != null ? value : ClientUtil.getSetting(key);
	}

	public Map<String, String> getParameters() {
		// Returns the live map, so changes made through it are seen by getValue and cleared by
		// clear.
		return parameters;
	}

	public void clear() {
		parameters.clear();
	}
}
