/*
 * A LinearLayout subclass that only stores a title string and offers an empty initUI hook for
 * subclasses.
 */
package cn.brivalio.view;

import android.content.Context;
import android.widget.LinearLayout;

public class BaseLinearLayout extends LinearLayout {
	
	private String title;
	public BaseLinearLayout(Context context) {
		super(context);
	}
	
	protected void initUI() {
		
	}
	
	protected void setTitle(String title) {
		this.title = title;
	}

}
