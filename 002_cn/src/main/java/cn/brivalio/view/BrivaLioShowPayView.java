/*
 * Reads the hosting activity's launch extras into a bundle, then runs its setup and body-building
 * steps.
 */
package cn.brivalio.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 
 * 支付显示
 * 
 */
public class BrivaLioShowPayView extends BaseViewGroup {
	private Intent intent ;
	private Bundle bundle ;
	private Context ctx ;
	
	public BrivaLioShowPayView(Context context) {
		super(context);
		this.ctx = context ;
		// The context must be an Activity, or this cast throws ClassCastException.
		intent = ((Activity)ctx).getIntent();
		bundle = intent.getExtras() ;
		 
		// getExtras returns null when the intent has no extras, so an empty Bundle stands in.
		if (bundle == null) {
			bundle = new Bundle();
		}
		
		initUi();
		createBody();
	}
	
	private void initUi(){
		
	}
	
	@Override
	protected void createBody() {
	}

}
