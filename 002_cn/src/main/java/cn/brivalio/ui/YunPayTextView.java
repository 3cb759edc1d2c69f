/*
 * A TextView that sets a fixed grey text colour and padding from BaseHelper.px2dip in its
 * constructor, and otherwise draws as a plain TextView.
 */
package cn.brivalio.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.TextView;

import cn.brivalio.common.model.Devices;
import cn.brivalio.common.util.BaseHelper;

public class YunPayTextView extends TextView{
    private Context context;
    private double scale;
    private Devices devices;
    public YunPayTextView(Context context) {
        super(context);
        // The context must be stored before initialize runs, because the padding calls read it.
        this.context=context;
        initialize();
    }
    private void initialize(){
        setTextColor(Color.parseColor("#BCBABB"));
        // The padding arguments are left, top, right and bottom, taken from 10, 3, 5 and 5.
        setPadding(BaseHelper.px2dip(context,10),BaseHelper.px2dip(context,3),BaseHelper.px2dip(context,5),BaseHelper.px2dip(context,5));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
