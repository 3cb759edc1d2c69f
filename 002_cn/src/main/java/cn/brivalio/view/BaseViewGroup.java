/*
 * A ViewGroup that builds a vertical LinearLayout filling its parent, plus a shared match-width,
 * wrap-height params object for subclasses to use. The inner layout is handed out and swapped
 * through a getter and setter.
 */
package cn.brivalio.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Custom user mode form Viewgroup(User)
 * @see ViewGroup
 */
public class BaseViewGroup extends ViewGroup{

	protected LinearLayout layout;
	
	protected Context ctx;

	protected LinearLayout.LayoutParams linearLayoutParams;

	public BaseViewGroup(Context context) {
		super(context);
		linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		this.ctx = context;
		this.layout = new LinearLayout(ctx);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(layoutParams);
		layout.setOrientation(LinearLayout.VERTICAL);
	}

	/**
	 * Left empty, so children added straight to this group are never positioned.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	public ViewGroup getLayout() {
		return layout;
	}

	/**
	 * The replacement layout does not get the params or vertical orientation that the constructor
	 * set.
	 */
	public void setLayout(LinearLayout layout) {
		this.layout = layout;
	}

	protected void createBody() {

	}
	

}
