// Local stand-in for daimajia AndroidSwipeLayout 1.2.0 (JCenter only, not in the project's
// registries); written from this project's caller (service/LockScreenService). The last child is
// the surface; views registered with addDrag are revealed when the surface is dragged sideways.
// Only horizontal edges (Left/Right) can be dragged; Top/Bottom are accepted and stored.
package com.daimajia.swipe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Moves the surface and the revealed views only by setting their translationX, so their layout
 * bounds never change; the library drags them with a ViewDragHelper, which moves the views' actual
 * positions. Code that reads a child's getLeft or getRight therefore sees its resting place in
 * this stub, not where the view is drawn.
 */
public class SwipeLayout extends FrameLayout {

    public enum DragEdge {
        Left, Top, Right, Bottom
    }

    public enum ShowMode {
        /** The revealed view stays in place under the surface. */
        LayDown,
        /** The revealed view is pulled in next to the moving surface. */
        PullOut
    }

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    /** Fraction of the drag distance past which a release opens, from closed / from open. */
    private static final float OPEN_FRACTION_FROM_CLOSED = 0.25f;
    private static final float OPEN_FRACTION_FROM_OPEN = 0.75f;

    private final Map<DragEdge, View> mDragEdges = new EnumMap<DragEdge, View>(DragEdge.class);
    private final Map<DragEdge, Boolean> mSwipeEnabled = new EnumMap<DragEdge, Boolean>(DragEdge.class);
    private final List<SwipeListener> mListeners = new ArrayList<SwipeListener>();
    private ShowMode mShowMode = ShowMode.PullOut;
    private DragEdge mCurrentEdge = DragEdge.Left;

    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private VelocityTracker mVelocityTracker;
    private ValueAnimator mAnimator;

    /** Horizontal offset of the surface: positive reveals the Left view, negative the Right one. */
    private int mOffset;
    private boolean mInSequence;
    private boolean mDragging;
    private float mDownX, mDownY;
    private int mDownOffset;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewConfiguration config = ViewConfiguration.get(context);
        mTouchSlop = config.getScaledTouchSlop();
        mMinFlingVelocity = config.getScaledMinimumFlingVelocity() * 8;
        for (DragEdge edge : DragEdge.values()) {
            mSwipeEnabled.put(edge, Boolean.TRUE);
        }
    }

    /** Registers child as the view revealed from edge (adding it first if it is not a child yet). */
    public void addDrag(DragEdge edge, View child) {
        if (child == null) {
            return;
        }
        Iterator<Map.Entry<DragEdge, View>> it = mDragEdges.entrySet().iterator();
        while (it.hasNext()) {
            if (it.next().getValue() == child) {
                it.remove();
            }
        }
        if (child.getParent() != this) {
            addView(child, 0);
        }
        mDragEdges.put(edge, child);
        if (mOffset == 0) {
            mCurrentEdge = edge;
        }
        positionChildren();
    }

    public void addSwipeListener(SwipeListener listener) {
        if (listener != null) {
            mListeners.add(listener);
        }
    }

    public void setShowMode(ShowMode mode) {
        mShowMode = mode;
        positionChildren();
    }

    public void setLeftSwipeEnabled(boolean enabled) {
        mSwipeEnabled.put(DragEdge.Left, enabled);
    }

    public void setRightSwipeEnabled(boolean enabled) {
        mSwipeEnabled.put(DragEdge.Right, enabled);
    }

    public void setTopSwipeEnabled(boolean enabled) {
        mSwipeEnabled.put(DragEdge.Top, enabled);
    }

    public void setBottomSwipeEnabled(boolean enabled) {
        mSwipeEnabled.put(DragEdge.Bottom, enabled);
    }

    private View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private boolean canDrag(DragEdge edge) {
        View view = mDragEdges.get(edge);
        return mSwipeEnabled.get(edge) && view != null && view != getSurfaceView();
    }

    private int dragDistance() {
        View bottom = mDragEdges.get(mCurrentEdge);
        int width = bottom != null ? bottom.getWidth() : 0;
        return width > 0 ? width : getWidth();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        positionChildren();
    }

    /** Moves the surface by the offset and places each registered view for its edge and show mode. */
    private void positionChildren() {
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        surface.setTranslationX(mOffset);
        for (Map.Entry<DragEdge, View> entry : mDragEdges.entrySet()) {
            View view = entry.getValue();
            if (view == surface) {
                continue;
            }
            boolean current = entry.getKey() == mCurrentEdge;
            int offset = current ? mOffset : 0;
            int targetLeft;
            if (entry.getKey() == DragEdge.Right) {
                targetLeft = mShowMode == ShowMode.PullOut
                        ? surface.getRight() + offset : surface.getRight() - view.getWidth();
            } else {
                targetLeft = mShowMode == ShowMode.PullOut
                        ? surface.getLeft() + offset - view.getWidth() : surface.getLeft();
            }
            view.setTranslationX(targetLeft - view.getLeft());
            view.setVisibility(current || mShowMode == ShowMode.PullOut ? VISIBLE : INVISIBLE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return handleTouch(ev) && mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = handleTouch(ev);
        return handled || super.onTouchEvent(ev);
    }

    private boolean handleTouch(MotionEvent ev) {
        if (!canDrag(DragEdge.Left) && !canDrag(DragEdge.Right) && mOffset == 0) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mAnimator != null) {
                    mAnimator.cancel();
                }
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDownOffset = mOffset;
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                if (!mDragging) {
                    if (Math.abs(dx) <= mTouchSlop || Math.abs(dx) <= Math.abs(dy)) {
                        return true;
                    }
                    if (mOffset == 0) {
                        DragEdge edge = dx > 0 ? DragEdge.Left : DragEdge.Right;
                        if (!canDrag(edge)) {
                            return false;
                        }
                        mCurrentEdge = edge;
                    }
                    mDragging = true;
                    mDownX = ev.getX();
                    mDownOffset = mOffset;
                    ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                    dx = 0;
                }
                setOffset(clampOffset(mDownOffset + Math.round(dx)));
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                boolean wasDragging = mDragging;
                mDragging = false;
                mVelocityTracker.computeCurrentVelocity(1000);
                float xvel = mVelocityTracker.getXVelocity();
                float yvel = mVelocityTracker.getYVelocity();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                if (wasDragging) {
                    release(xvel, yvel);
                }
                return wasDragging;
            }
            default:
                return mDragging;
        }
    }

    private int clampOffset(int offset) {
        int distance = dragDistance();
        if (mCurrentEdge == DragEdge.Right) {
            return Math.max(-distance, Math.min(0, offset));
        }
        return Math.max(0, Math.min(distance, offset));
    }

    private void release(float xvel, float yvel) {
        for (SwipeListener l : new ArrayList<SwipeListener>(mListeners)) {
            l.onHandRelease(this, xvel, yvel);
        }
        int distance = dragDistance();
        int openOffset = mCurrentEdge == DragEdge.Right ? -distance : distance;
        float towardsOpen = mCurrentEdge == DragEdge.Right ? -xvel : xvel;
        boolean open;
        if (towardsOpen > mMinFlingVelocity) {
            open = true;
        } else if (towardsOpen < -mMinFlingVelocity) {
            open = false;
        } else {
            float fraction = Math.abs(mOffset) / (float) distance;
            boolean wasOpen = Math.abs(mDownOffset) >= distance;
            open = fraction > (wasOpen ? OPEN_FRACTION_FROM_OPEN : OPEN_FRACTION_FROM_CLOSED);
        }
        animateTo(open ? openOffset : 0);
    }

    private void animateTo(int target) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        if (target == mOffset) {
            return;
        }
        mAnimator = ValueAnimator.ofInt(mOffset, target);
        mAnimator.setDuration(Math.min(300, 100 + Math.abs(target - mOffset) / 4));
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mAnimator = null;
            }
        });
        mAnimator.start();
    }

    /** Applies a new surface offset and reports start/update/open/close to the listeners. */
    private void setOffset(int offset) {
        if (offset == mOffset) {
            return;
        }
        int previous = mOffset;
        mOffset = offset;
        positionChildren();
        List<SwipeListener> listeners = new ArrayList<SwipeListener>(mListeners);
        if (!mInSequence) {
            // First move away from a rest position (closed or fully open).
            mInSequence = true;
            boolean opening = Math.abs(offset) > Math.abs(previous);
            for (SwipeListener l : listeners) {
                if (opening) {
                    l.onStartOpen(this);
                } else {
                    l.onStartClose(this);
                }
            }
        }
        View surface = getSurfaceView();
        int left = surface.getLeft() + offset - getPaddingLeft();
        int top = surface.getTop() - getPaddingTop();
        for (SwipeListener l : listeners) {
            l.onUpdate(this, left, top);
        }
        if (offset == 0) {
            mInSequence = false;
            for (SwipeListener l : listeners) {
                l.onClose(this);
            }
        } else if (Math.abs(offset) >= dragDistance()) {
            mInSequence = false;
            for (SwipeListener l : listeners) {
                l.onOpen(this);
            }
        }
    }
}
