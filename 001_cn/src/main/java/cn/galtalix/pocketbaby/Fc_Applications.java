/*
 * Contract the launcher drives: it hands the game a data path, server address and SDK info, starts
 * it, then forwards platform results, shakes and lifecycle events.
 */
package cn.galtalix.pocketbaby;

import android.app.Activity;

/**
 * 游戏实现的接口，由启动器加载后调用
 */
public interface Fc_Applications {

	/** 游戏数据目录名 */
	void SetAppPath(String path);

	void setLoginIpAndPort(String ip, Integer port);

	void StartApplications(Activity activity, boolean isNewStart);

	/** type: 0 渠道号，1 用户id，2 票据 */
	void setSDKInfo(String info, int type);

	/** 平台操作完成，0 为登录成功 */
	void platformOp(int op);

	void onShakeEvent();

	void onResume();

	void onPause();

	void onDestroy();
}
