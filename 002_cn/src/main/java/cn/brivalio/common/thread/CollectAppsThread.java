package cn.brivalio.common.thread;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import cn.brivalio.common.model.UserTO;
import cn.brivalio.common.util.ClientUtil;
import cn.brivalio.common.util.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 把已安装的应用和用户提交到服务器
 */
public class CollectAppsThread implements Runnable {

	private Context ctx;

	private UserTO user;

	private Integer promptChannel;

	public CollectAppsThread(Context ctx, UserTO user, Integer promptChannel) {
		this.ctx = ctx;
		this.user = user;
		this.promptChannel = promptChannel;
	}

	public void run() {
		StringBuilder apps = new StringBuilder();
		List<ApplicationInfo> installed = ctx.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
		for (ApplicationInfo info : installed) {
			if (apps.length() > 0) {
				apps.append(',');
			}
			apps.append(info.packageName);
		}
		Map<String, String[]> params = new HashMap<String, String[]>();
		params.put("apps", new String[] { apps.toString() });
		params.put("promptChannel", new String[] { String.valueOf(promptChannel) });
		if (user != null) {
			params.put("userid", new String[] { String.valueOf(user.getId()) });
			params.put("username", new String[] { user.getName() });
		}
		try {
			Logger.sysLog("collect apps:" + ClientUtil.post(ClientUtil.COLLECT_APPS_URL, params));
		} catch (Exception e) {
			Logger.sysLog("collect apps failed:" + e.getMessage());
		}
	}
}
