package cn.brivalio.common.service;

import android.content.Context;
import android.widget.Toast;

import cn.brivalio.common.util.ClientUtil;
import cn.brivalio.common.util.PhoneUtil;

/**
 * 登录前检查网络和SDK基本参数
 */
public class BrivaLioService {

	private static final String[] BASE_PARAMS = { "cpId", "gameSeq", "promptChannel" };

	/**
	 * 缺少时提示用户，返回是否齐全
	 */
	public boolean checkBaseService(Context ctx) {
		if (!PhoneUtil.isNetworkAvailable(ctx)) {
			PhoneUtil.netWorkStatusAndSetting(ctx);
			return false;
		}
		StringBuilder missing = new StringBuilder();
		for (String key : BASE_PARAMS) {
			String value = ClientUtil.getConfigMap().getValue(key);
			if (value == null || value.length() == 0) {
				missing.append(key).append(' ');
			}
		}
		if (missing.length() > 0) {
			Toast.makeText(ctx, "缺少SDK参数：" + missing.toString().trim(), Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}
}
