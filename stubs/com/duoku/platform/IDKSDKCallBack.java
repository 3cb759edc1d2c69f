package com.duoku.platform;

/**
 * Stand-in for the Duoku platform SDK (sign-in and billing service, not rebuilt): the callback
 * through which its screens answer, with a JSON text holding "state_code".
 */
public interface IDKSDKCallBack {

	void onResponse(String response);
}
