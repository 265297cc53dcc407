package com.weather.channel.weatherwourldapp.weather.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Slide to unlock: the bar follows a finger dragging it to the right. Let go past half its width,
 * it unlocks; let go before that, it slides back.
 */
public class UnlockBar extends ImageView {

    public interface OnUnlockListener {
        void onUnlock();
    }

    private OnUnlockListener unlockListener;
    private float downX;

    public UnlockBar(Context context) {
        super(context);
    }

    public UnlockBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UnlockBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnUnlockListener(OnUnlockListener listener) {
        this.unlockListener = listener;
    }

    /**
     * Puts the bar back at its start.
     */
    public void reset() {
        animate().cancel();
        setTranslationX(0);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                // The bar sits in a ViewPager page; the pager must not take the drag as a swipe.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                setTranslationX(Math.max(0, event.getRawX() - downX));
                return true;
            case MotionEvent.ACTION_UP:
                if (getTranslationX() > getWidth() / 2f) {
                    if (unlockListener != null) {
                        unlockListener.onUnlock();
                    }
                } else {
                    animate().translationX(0);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                animate().translationX(0);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
