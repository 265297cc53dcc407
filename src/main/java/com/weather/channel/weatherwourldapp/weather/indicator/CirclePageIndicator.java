/*
 * A View that draws one dot per page of a bound ViewPager, in a row or a column, and a filled
 * marker over the current dot. setViewPager makes this view the pager's page change listener. The
 * pager's scroll-state, scroll and selection callbacks update scrollState, currentPage,
 * currentOffset and snapPage and redraw. Each callback then goes on to the optional pageListener
 * with the pager's raw positions. With a ForecastPagerAdapter the dot count is the address count
 * rather than the page count. Pager positions are mapped so that pages 1 to count become dots 0 to
 * count-1, and the edge pages 0 and count+1 become the last and first dots. Styling comes from XML
 * attributes with resource defaults, and currentPage survives save and restore.
 */
package com.weather.channel.weatherwourldapp.weather.indicator;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.weather.channel.weatherwourldapp.R;
import com.weather.channel.weatherwourldapp.ResourceIds;
import com.weather.channel.weatherwourldapp.adapters.ForecastPagerAdapter;

public class CirclePageIndicator extends View implements PageIndicator {
    /**
     * Null until setViewPager. While null, onDraw draws nothing and touches are not consumed.
     */
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageListener;
    /**
     * Zero-based dot index of the marker when snap is off, set by the pager callbacks,
     * setCurrentItem and restored state.
     */
    private int currentPage;
    /**
     * Dot used for the marker when snap is on. It changes only in onPageSelected and on restore,
     * so scrolling never moves it.
     */
    private int snapPage;
    /**
     * The currentOffset from the previous onPageScrolled call, used to hold the marker on the last
     * dot while the pager settles.
     */
    private float previousOffset = 0;
    /**
     * Fraction of one dot spacing added to the marker position when snap is off, taken from the
     * pager's positionOffset.
     */
    private float currentOffset = 0;
    /**
     * Last value from onPageScrollStateChanged. The field starts at 0, which equals
     * ViewPager.SCROLL_STATE_IDLE.
     */
    private int scrollState;
    /**
     * pagePaint fills every dot, strokePaint outlines every dot, and fillPaint draws the marker.
     */
    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Dot radius in pixels, since getDimension converts the attribute to pixels.
     */
    private float radius;
    private boolean centered;
    private int orientation;
    /**
     * When true, the marker jumps on selection. When false, it follows the scroll offset.
     */
    private boolean snap;
    private int touchSlop;
    private float lastMotionX = -1;
    private int activePointerId = -1;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.vpiCirclePageIndicatorStyle);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // In the layout editor, resource and attribute loading is skipped, leaving default paints
        // and a zero radius.
        if (this.isInEditMode()) {
            return;
        }
        Resources res = this.getResources();
        int defaultPageColor = res.getColor(R.color.default_circle_indicator_page_color);
        int defaultFillColor = res.getColor(R.color.default_circle_indicator_fill_color);
        int defaultOrientation = res.getInteger(R.integer.default_circle_indicator_orientation);
        int defaultStrokeColor = res.getColor(R.color.default_circle_indicator_stroke_color);
        float defaultStrokeWidth = res.getDimension(R.dimen.default_circle_indicator_stroke_width);
        float defaultRadius = res.getDimension(R.dimen.default_circle_indicator_radius);
        boolean defaultCentered = res.getBoolean(R.bool.default_circle_indicator_centered);
        boolean defaultSnap = res.getBoolean(R.bool.default_circle_indicator_snap);
        // Each attribute falls back first to the theme style given by defStyle, then to the
        // resource default read above.
        TypedArray attributes = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.CirclePageIndicator, defStyle, 0);
        this.centered = attributes.getBoolean(R.styleable.CirclePageIndicator_centered, defaultCentered);
        this.orientation = attributes.getInt(R.styleable.CirclePageIndicator_android_orientation, defaultOrientation);

        this.pagePaint.setStyle(Paint.Style.FILL);
        this.pagePaint.setColor(attributes.getColor(R.styleable.CirclePageIndicator_pageColor, defaultPageColor));
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setColor(attributes.getColor(R.styleable.CirclePageIndicator_strokeColor, defaultStrokeColor));
        this.strokePaint.setStrokeWidth(attributes.getDimension(R.styleable.CirclePageIndicator_strokeWidth, defaultStrokeWidth));
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setColor(attributes.getColor(R.styleable.CirclePageIndicator_fillColor, defaultFillColor));
        this.radius = attributes.getDimension(R.styleable.CirclePageIndicator_radius, defaultRadius);
        this.snap = attributes.getBoolean(R.styleable.CirclePageIndicator_snap, defaultSnap);
        Drawable background = attributes.getDrawable(R.styleable.CirclePageIndicator_android_background);
        // The background is replaced only when the attribute supplies one.
        if (background != null) {
            this.setBackgroundDrawable(background);
        }

        // Must come after the last attribute read, because a recycled TypedArray may not be used
        // again.
        attributes.recycle();
        this.touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(context));
    }

    public void setCentered(boolean centered) {
        this.centered = centered;
        this.invalidate();
    }

    public void setPageColor(int pageColor) {
        this.pagePaint.setColor(pageColor);
        this.invalidate();
    }

    public int getPageColor() {
        return this.pagePaint.getColor();
    }

    public void setFillColor(int fillColor) {
        this.fillPaint.setColor(fillColor);
        this.invalidate();
    }

    public int getFillColor() {
        return this.fillPaint.getColor();
    }

    /**
     * Only the two LinearLayout constants are accepted; anything else throws before any state
     * changes. Orientation uses requestLayout rather than invalidate, because onMeasure swaps the
     * width and height rules by orientation.
     */
    public void setOrientation(int orientation) {
        if (orientation != LinearLayout.HORIZONTAL && orientation != LinearLayout.VERTICAL) {
            throw new IllegalArgumentException("Orientation must be either HORIZONTAL or VERTICAL.");
        }
        this.orientation = orientation;
        this.requestLayout();
    }

    public int getOrientation() {
        return this.orientation;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokePaint.setColor(strokeColor);
        this.invalidate();
    }

    public int getStrokeColor() {
        return this.strokePaint.getColor();
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokePaint.setStrokeWidth(strokeWidth);
        this.invalidate();
    }

    public float getStrokeWidth() {
        return this.strokePaint.getStrokeWidth();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        this.invalidate();
    }

    public float getRadius() {
        return this.radius;
    }

    public void setSnap(boolean snap) {
        this.snap = snap;
        this.invalidate();
    }

    /**
     * A ForecastPagerAdapter with 3 addresses gives 3 dots, whatever its getCount returns. Any
     * other adapter gives one dot per page.
     */
    private int getRealCount() {
        if (viewPager != null) {
            int realCount = viewPager.getAdapter().getCount();
            if (viewPager.getAdapter() instanceof ForecastPagerAdapter) {
                realCount = ((ForecastPagerAdapter) viewPager.getAdapter()).getAddressCount();
            }
            return realCount;
        }
        return 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.viewPager == null) {
            return;
        }
        int count = getRealCount();
        if (count == 0) {
            return;
        }
        // A currentPage past the last dot is clamped through setCurrentItem, which also moves the
        // pager and invalidates. This frame draws nothing, and the next frame draws the clamped
        // dot.
        if (this.currentPage >= count) {
            this.setCurrentItem(count - 1);
            return;
        }
        int longSize;
        int longPaddingBefore;
        int longPaddingAfter;
        int shortPaddingBefore;
        float shortOffset;
        float longOffset;
        // The long axis is the one the dots run along, and the short axis crosses it.
        if (this.orientation == LinearLayout.HORIZONTAL) {
            longSize = this.getWidth();
            longPaddingBefore = this.getPaddingLeft();
            longPaddingAfter = this.getPaddingRight();
            shortPaddingBefore = this.getPaddingTop();
        } else {
            longSize = this.getHeight();
            longPaddingBefore = this.getPaddingTop();
            longPaddingAfter = this.getPaddingBottom();
            shortPaddingBefore = this.getPaddingLeft();
        }
        // The center-to-center spacing is three radii, so dots of diameter 2r have a gap of one
        // radius between them.
        float dotSpacing = 3F * radius;
        shortOffset = shortPaddingBefore + radius;
        longOffset = longPaddingBefore + radius;
        // Example: width 200, no padding, radius 10 and 3 dots. The spacing is 30, so longOffset
        // is 10 + 100 - 45 = 65, and the dots sit at 65, 95 and 125.
        if (centered) {
            longOffset += (longSize - longPaddingBefore - longPaddingAfter) / 2F - (count * dotSpacing) / 2F;
        }
        float pageDotRadius = radius;
        // The fill shrinks by half the stroke width because the stroke is centered on the full
        // radius. With radius 10 and stroke 2, the fill has radius 9 and the stroke covers 9 to
        // 11.
        if (strokePaint.getStrokeWidth() > 0) {
            pageDotRadius -= strokePaint.getStrokeWidth() / 2F;
        }
        for (int i = 0; i < count; i++) {
            float dx = longOffset + (i * dotSpacing);
            float dy = shortOffset;
            if (orientation != LinearLayout.HORIZONTAL) {
                dx = shortOffset;
                dy = longOffset + (i * dotSpacing);
            }
            // A fully transparent page color skips the fill draw.
            if (pagePaint.getAlpha() > 0) {
                canvas.drawCircle(dx, dy, pageDotRadius, pagePaint);
            }
            // True exactly when the stroke width is positive, so a zero-width stroke draws no
            // outline.
            if (pageDotRadius != radius) {
                canvas.drawCircle(dx, dy, radius, strokePaint);
            }
        }
        // Example with snap off: currentPage 1, currentOffset 0.5 and spacing 30 put the marker 45
        // px past the first dot's center. With snap on, the marker is always on a whole dot.
        float markerOffset = (snap ? snapPage : currentPage) * dotSpacing;
        if (!snap) {
            markerOffset += currentOffset * dotSpacing;
        }
        float markerY = longOffset + markerOffset;
        float markerX = shortOffset;
        // After this swap, markerX is x and markerY is y in both orientations.
        if (orientation == LinearLayout.HORIZONTAL) {
            markerX = markerY;
            markerY = shortOffset;
        }
        // Drawn after the dots and at the full radius, so it covers the dot beneath it.
        canvas.drawCircle(markerX, markerY, radius, fillPaint);

    }

    /**
     * Once a pager with at least one dot is bound, every touch is consumed without being acted on.
     * Otherwise the touch is left for other views.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (super.onTouchEvent(ev)) {
            return true;
        }
        int count = getRealCount();
        if ((viewPager == null) || (count == 0)) {
            return false;
        }
        return true;
    }

    /**
     * Rebinding the same pager does nothing. The old pager's listener is cleared before the new
     * adapter is checked, so a new pager without an adapter throws after the old one has already
     * been detached. Binding replaces whatever listener the new pager had.
     */
    public void setViewPager(ViewPager view) {
        if (this.viewPager == view) {
            return;
        }
        if (this.viewPager != null) {
            this.viewPager.setOnPageChangeListener(null);
        }
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        this.viewPager = view;
        this.viewPager.setOnPageChangeListener(this);
        this.invalidate();
    }

    /**
     * item goes to the pager unchanged as a page position and is also stored as the dot index.
     * Scroll callbacks caused by the move then replace currentPage with their own mapped value.
     */
    public void setCurrentItem(int item) {
        if (this.viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        this.viewPager.setCurrentItem(item);
        this.currentPage = item;
        requestLayout();
        this.invalidate();
    }

    /**
     * The listener gets each pager callback after this view has updated itself, with the pager's
     * unmapped positions.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageListener = listener;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Stored before forwarding, because onPageScrolled and onPageSelected read it to choose
        // how the marker moves.
        this.scrollState = state;
        if (pageListener != null) {
            pageListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.currentPage = position;
        int count = getRealCount();
        // With 3 dots, positions 0, 1, 2, 3 and 4 map to dots 2, 0, 1, 2 and 0. This mapping
        // applies to any adapter.
        if (position == 0) {
            this.currentPage = count - 1;
        } else if (position == count + 1) {
            this.currentPage = 0;
        } else {
            this.currentPage = position - 1;
        }
        // Off the last dot, the offset always follows the pager. On the last dot, the offset
        // follows the pager only while settling. If the offset has grown since the previous call,
        // the second check restores the previous value. Example: previousOffset 0.3 and
        // positionOffset 0.5 while settling leave currentOffset at 0.3. While dragging or idle on
        // the last dot, the offset is left unchanged.
        if (this.currentPage != getRealCount() - 1) {
            this.currentOffset = positionOffset;
        } else {
            if (this.currentPage == getRealCount() - 1 &&
                    scrollState == ViewPager.SCROLL_STATE_SETTLING) {
                this.currentOffset = positionOffset;
            }
            if (this.currentPage == getRealCount() - 1 &&
                    previousOffset < positionOffset &&
                    scrollState == ViewPager.SCROLL_STATE_SETTLING) {
                this.currentOffset = previousOffset;
            }
        }
        this.invalidate();
        // Saved after every call, so a held offset stays held on the following calls.
        previousOffset = currentOffset;
        if (this.pageListener != null) {
            this.pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // During an unsnapped drag the marker is left to onPageScrolled. Selection moves it only
        // when snapping or idle.
        if (this.snap || this.scrollState == ViewPager.SCROLL_STATE_IDLE) {
            // With any other adapter, the raw pager position is used as the dot index.
            this.currentPage = position;
            if (viewPager.getAdapter() instanceof ForecastPagerAdapter) {
                // Needs a nonzero address count, or the modulo throws. Maps a page to its dot as
                // onPageScrolled does: with 3 addresses, positions 0 to 4 give 2, 0, 1, 2, 0.
                int addressCount = ((ForecastPagerAdapter) viewPager.getAdapter()).getAddressCount();
                this.currentPage = (position + addressCount - 1) % addressCount;
            }
            // snapPage takes the same dot.
            this.snapPage = this.currentPage;
            this.invalidate();
        }

        if (this.pageListener != null) {
            this.pageListener.onPageSelected(position);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // In vertical orientation, the width spec goes to measureHeight and the height spec to
        // measureWidth, because the dots then run down the height.
        if (this.orientation == LinearLayout.HORIZONTAL) {
            this.setMeasuredDimension(this.measureWidth(widthMeasureSpec), this.measureHeight(heightMeasureSpec));
        } else {
            this.setMeasuredDimension(this.measureHeight(widthMeasureSpec), this.measureWidth(heightMeasureSpec));
        }

    }

    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = View.MeasureSpec.getMode(measureSpec);
        int specSize = View.MeasureSpec.getSize(measureSpec);
        // An unbound pager also takes the spec size whatever the mode.
        if (specMode == View.MeasureSpec.EXACTLY || this.viewPager == null) {
            result = specSize;
        } else {
            int count = getRealCount();
            // Padding, then count diameters, then count-1 gaps of one radius, plus 1 px. Example:
            // radius 10, 3 dots and no padding give 60 + 20 + 1 = 81.
            result = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius + (count - 1) * radius + 1F);
            // AT_MOST caps the result at the offered size.
            if (specMode == View.MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = View.MeasureSpec.getMode(measureSpec);
        int specSize = View.MeasureSpec.getSize(measureSpec);
        if (specMode == View.MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            // One diameter plus vertical padding plus 1 px, so radius 10 with no padding gives 21.
            result = (int) (2F * this.radius + getPaddingTop() + getPaddingBottom() + 1.0F);
            if (specMode == View.MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // A state not made by onSaveInstanceState makes this cast throw ClassCastException.
        CirclePageIndicator.SavedState savedState = (CirclePageIndicator.SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        this.currentPage = savedState.currentPage;
        // The snapped marker restores to the same dot. The pager itself is not moved.
        this.snapPage = savedState.currentPage;
        this.requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // Only currentPage is saved. Offsets, scrollState and snapPage are rebuilt from it or from
        // later callbacks.
        Parcelable superState = super.onSaveInstanceState();
        CirclePageIndicator.SavedState savedState = new CirclePageIndicator.SavedState(superState);
        savedState.currentPage = this.currentPage;
        return savedState;
    }

    /**
     * The parcel holds the superclass state followed by one int. The Parcel constructor must read
     * them in the order writeToParcel writes them.
     */
    static class SavedState extends View.BaseSavedState {
        /**
         * The framework reads this public static CREATOR field to rebuild the state. Its two
         * overrides delegate to the typed helpers above them.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator() {
            public CirclePageIndicator.SavedState parseParcel(Parcel in) {
                return new CirclePageIndicator.SavedState(in);
            }

            public CirclePageIndicator.SavedState[] createArray(int size) {
                return new CirclePageIndicator.SavedState[size];
            }

            @Override
            public Object createFromParcel(Parcel source) {
                return parseParcel(source);
            }

            @Override
            public Object[] newArray(int size) {
                return createArray(size);
            }
        };
        int currentPage;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            this.currentPage = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(this.currentPage);
        }
    }
}
