package cn.brivalio.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

/**
 * Stand-in for the Alipay secure payer (billing service, not rebuilt): every payment answers
 * unpaid (resultStatus 6001) to the caller's handler.
 */
public class MobileSecurePayer {

	public boolean pay(String orderInfo, Handler callback, int what, Activity activity) {
		Message msg = callback.obtainMessage(what);
		msg.obj = "resultStatus={6001};memo={未付款};result={" + orderInfo + "}";
		return callback.sendMessage(msg);
	}
}
