/*
 * Single-line input with 14sp text and a gray hint. The two-argument constructor can also mask
 * input as a password, and the one-argument constructor delegates with false.
 */
package cn.brivalio.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.widget.EditText;

/**
 * SDK界面的输入框
 */
public class YunEditText extends EditText {

	public YunEditText(Context context) {
		this(context, false);
	}

	public YunEditText(Context context, boolean password) {
		super(context);
		setSingleLine();
		setTextSize(14);
		setHintTextColor(Color.GRAY);
		if (password) {
			setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
	}
}
