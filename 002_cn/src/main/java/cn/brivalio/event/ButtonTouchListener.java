/*
 * Swaps a button's background between two drawables while it is touched: setImage stores the
 * normal and pressed images, and the one listener from getBtnTouchListener reads them on each
 * event, so setImage should run first.
 */
package cn.brivalio.event;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

/**
 * 实现点击效果
 */
public class ButtonTouchListener {
    /**
     * 普通状态下的背景图片
     */
    private Drawable commonImage;

    /**
     * 按下状态下的背景图片
     */
    private Drawable pressImage;

    /**
     * 背景事件监听器
     */
    private View.OnTouchListener btnTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // DOWN shows the pressed image; UP, or CANCEL when a scrolling parent takes the
            // gesture, restores the normal one.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Views that are neither ImageButton nor Button keep their background unchanged.
                if (v instanceof ImageButton) {
                    ((ImageButton) v).setBackgroundDrawable(pressImage);
                } else if (v instanceof Button) {
                    ((Button) v).setBackgroundDrawable(pressImage);
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                if (v instanceof ImageButton) {
                    ((ImageButton) v).setBackgroundDrawable(commonImage);
                } else if (v instanceof Button) {
                    ((Button) v).setBackgroundDrawable(commonImage);
                }
            }
            // Returning false leaves the event unconsumed, so the view's own press and click
            // handling still runs.
            return false;
        }
    };

    /**
     * 设置按钮背景样式
     *
     * @param commonImage 普通状态下的背景
     * @param pressImage  按下状态下的背景
     */
    public ButtonTouchListener setImage(Drawable commonImage, Drawable pressImage) {
        this.commonImage = commonImage;
        this.pressImage = pressImage;
        // Returns this so a call can be chained straight into getBtnTouchListener.
        return this;
    }

    /**
     * 获取按钮点击事件监听器
     *
     * @return 监听器
     */
    public View.OnTouchListener getBtnTouchListener() {
        // The same listener instance is returned on every call, so every view sharing it picks up
        // a later setImage.
        return btnTouchListener;
    }

}
