package cn.brivalio.common.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import cn.brivalio.common.model.ResourceTO;
import cn.brivalio.common.util.CommonUtil;
import cn.brivalio.db.DatabaseUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用入口：记录SDK打开的界面，提供SDK图片资源
 */
public class BrivaLioApplication extends Application {

	private static BrivaLioApplication instance;

	private List<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static BrivaLioApplication getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * 关闭SDK打开的全部界面，结果随之返回调用方
	 */
	public void exit() {
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		activities.clear();
	}

	/**
	 * 结束本次会话中SDK的加载框和界面
	 */
	public void closeServices(Context ctx) {
		CommonUtil.closeLodingDialog();
		exit();
	}

	/**
	 * 图片名到文件路径，来自初始化时写入的sdk_resource表
	 */
	public static Map<String, String> getResourceMap() {
		Map<String, String> map = new HashMap<String, String>();
		String dir = instance.getFilesDir().getAbsolutePath();
		DatabaseUtil db = new DatabaseUtil(instance).open();
		for (ResourceTO res : db.fetchAllResources().values()) {
			map.put(res.getName(), dir + File.separator + res.getFilePath());
		}
		db.close();
		return map;
	}
}
