package cn.brivalio.common.util;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * JSON与对象互转
 */
public class JsonUtil {

	private static final ObjectMapper mapper = new ObjectMapper();

	static {
		mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}

	/**
	 * 解析失败时返回null
	 */
	public static <T> T Json2Object(String json, TypeReference<T> ref) {
		try {
			return mapper.readValue(json, ref);
		} catch (Exception e) {
			Logger.sysLog("json error:" + e.getMessage());
			return null;
		}
	}

	public static String Object2Json(Object obj) {
		try {
			return mapper.writeValueAsString(obj);
		} catch (Exception e) {
			Logger.sysLog("json error:" + e.getMessage());
			return null;
		}
	}
}
