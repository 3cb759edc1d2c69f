package cn.brivalio.alipay;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for the Alipay secure-pay helper (billing service, not rebuilt): tells whether the
 * Alipay secure-pay service is installed.
 */
public class MobileSecurePayHelper {

	private Context ctx;

	public MobileSecurePayHelper(Context ctx) {
		this.ctx = ctx;
	}

	public boolean detectMobile_sp() {
		try {
			ctx.getPackageManager().getPackageInfo("com.alipay.android.app", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
