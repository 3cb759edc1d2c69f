/*
 * Adds nothing to YunPayTextView: its one constructor passes the context up.
 */
package cn.brivalio.common.widget;

import android.content.Context;

import cn.brivalio.ui.YunPayTextView;

/**
 * SDK界面的文字，即YunPayTextView
 */
public class YunTextView extends YunPayTextView {

	public YunTextView(Context context) {
		super(context);
	}
}
