package com.weather.channel.weatherwourldapp.weather.kenburnsview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view that slowly zooms into its picture while panning across it, then back, for as
 * long as it is attached to a window. The picture always covers the whole view.
 */
public class KenBurnsView extends ImageView {

    /**
     * One zoom-and-pan sweep lasts this long; the way back takes as long again.
     */
    private static final long SWEEP_DURATION = 20000;
    /**
     * At the end of a sweep the picture is this much larger than when it just covers the view.
     */
    private static final float MAX_EXTRA_ZOOM = 0.2f;

    private final Matrix imageMatrix = new Matrix();
    private ValueAnimator animator;

    public KenBurnsView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    public KenBurnsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public KenBurnsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(SWEEP_DURATION);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(animation -> updateMatrix((float) animation.getAnimatedValue()));
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        animator.cancel();
        super.onDetachedFromWindow();
    }

    /**
     * Scales the picture to cover the view, zoomed in by progress, and moves it from its left edge
     * to its right edge as progress goes from 0 to 1, centred vertically. A drawable without a
     * size of its own, such as a colour, simply fills the view. Runs on every animation frame,
     * so a new picture or a new view size is taken up at once.
     */
    private void updateMatrix(float progress) {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (drawable == null || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        float cover = Math.max(viewWidth / (float) width, viewHeight / (float) height);
        float scale = cover * (1 + MAX_EXTRA_ZOOM * progress);
        imageMatrix.setScale(scale, scale);
        imageMatrix.postTranslate((viewWidth - width * scale) * progress,
                (viewHeight - height * scale) / 2f);
        setImageMatrix(imageMatrix);
    }
}
