// Local stand-in for MPAndroidChart 3.1.0 (JitPack only, not in the project's registries);
// written from this project's callers (WeatherHomeFragment): a View that draws its LineData as
// lines with optional fill, circles, value labels, axes, description and legend. It has no
// touch gestures; the drag/scale/zoom/touch settings are only stored.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * Draws each LineData data set as a polyline inside a plot rectangle that onDraw recomputes every
 * frame, with axes, value labels, description and legend around it. Unlike the library, it handles
 * no touch input: the touch, drag, scale, pinch and deceleration setters only store flags.
 */
public class LineChart extends View {
    private static final int AXIS_LABEL_COUNT = 5;

    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private LineData mData;

    private boolean mTouchEnabled = true;
    private boolean mDragEnabled = true;
    private boolean mScaleEnabled = true;
    private boolean mPinchZoom = false;
    private boolean mDragDecelerationEnabled = true;
    private boolean mDrawGridBackground = false;
    private int mGridBackgroundColor = Color.rgb(240, 240, 240);
    /** Smallest inset of the plot area from the view edges, in dp. */
    private float mMinOffset = 15f;

    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mAxisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mContent = new RectF();
    private final Path mPath = new Path();

    public LineChart(Context context) {
        super(context);
        init();
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeJoin(Paint.Join.ROUND);
        mLinePaint.setStrokeCap(Paint.Cap.ROUND);
        mFillPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mAxisPaint.setStyle(Paint.Style.STROKE);
        mAxisPaint.setStrokeWidth(dp(1f));
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setData(LineData data) {
        mData = data;
        if (data != null) {
            data.notifyDataChanged();
        }
        invalidate();
    }

    public LineData getData() {
        return mData;
    }

    /** Call after changing the data in place; redraws with the new ranges. */
    public void notifyDataSetChanged() {
        invalidate();
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public boolean isTouchEnabled() {
        return mTouchEnabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return mDragEnabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    public boolean isPinchZoomEnabled() {
        return mPinchZoom;
    }

    public void setDragDecelerationEnabled(boolean enabled) {
        mDragDecelerationEnabled = enabled;
    }

    public boolean isDragDecelerationEnabled() {
        return mDragDecelerationEnabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
        invalidate();
    }

    public void setGridBackgroundColor(int color) {
        mGridBackgroundColor = color;
        invalidate();
    }

    public void setMinOffset(float minOffsetDp) {
        mMinOffset = minOffsetDp;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Null or entry-less data draws nothing here, whereas the library draws its no-data text
        // when the data is null.
        if (mData == null || mData.getEntryCount() == 0) {
            return;
        }

        // Only the left axis range is used, with no added space. The library keeps a separate
        // right-axis range and by default pads ten percent at the top and bottom.
        float yMin = mAxisLeft.isAxisMinCustom() ? mAxisLeft.getAxisMinimum() : mData.getYMin();
        float yMax = mAxisLeft.isAxisMaxCustom() ? mAxisLeft.getAxisMaximum() : mData.getYMax();
        if (yMax <= yMin) {
            yMin -= 1f;
            yMax += 1f;
        }
        float xMin = mData.getXMin();
        float xMax = mData.getXMax();
        if (xMax <= xMin) {
            xMin -= 0.5f;
            xMax += 0.5f;
        }

        computeContentRect(yMin, yMax);
        if (mContent.width() <= 0 || mContent.height() <= 0) {
            return;
        }
        if (mDrawGridBackground) {
            mFillPaint.setColor(mGridBackgroundColor);
            canvas.drawRect(mContent, mFillPaint);
        }
        drawYAxis(canvas, mAxisLeft, yMin, yMax, true);
        // The right axis repeats the left axis range, so its own custom minimum and maximum are
        // ignored.
        drawYAxis(canvas, mAxisRight, yMin, yMax, false);
        // The x axis is always drawn along the bottom, whereas the library places it at the top by
        // default.
        drawXAxis(canvas, xMin, xMax);

        for (ILineDataSet set : mData.getDataSets()) {
            if (set.getEntryCount() > 0) {
                drawDataSet(canvas, set, xMin, xMax, yMin, yMax);
            }
        }
        drawDescriptionAndLegend(canvas);
    }

    /** Plot area: the view minus padding, minimum offset and room for labels. */
    private void computeContentRect(float yMin, float yMax) {
        float min = dp(mMinOffset);
        float left = min, right = min, top = min, bottom = min;
        float valueRoom = 0f;
        float halfLabel = 0f;
        for (ILineDataSet set : mData.getDataSets()) {
            if (!set.isDrawValuesEnabled() || set.getEntryCount() == 0) {
                continue;
            }
            mTextPaint.setTextSize(dp(set.getValueTextSize()));
            valueRoom = Math.max(valueRoom, mTextPaint.getTextSize() + valueOffset(set));
            for (int i = 0; i < set.getEntryCount(); i++) {
                String label = label(set, set.getEntryForIndex(i));
                halfLabel = Math.max(halfLabel, mTextPaint.measureText(label) / 2f);
            }
        }
        top = Math.max(top, valueRoom);
        left = Math.max(left, halfLabel);
        right = Math.max(right, halfLabel);
        if (mAxisLeft.isEnabled()) {
            left += axisLabelWidth(mAxisLeft, yMin, yMax);
        }
        if (mAxisRight.isEnabled()) {
            right += axisLabelWidth(mAxisRight, yMin, yMax);
        }
        if (mXAxis.isEnabled()) {
            mTextPaint.setTextSize(dp(mXAxis.getTextSize()));
            bottom += mTextPaint.getTextSize() + dp(4f);
        }
        if (mLegend.isEnabled() && hasLabels()) {
            mTextPaint.setTextSize(dp(mLegend.getTextSize()));
            bottom += mTextPaint.getTextSize() + dp(4f);
        }
        mContent.set(getPaddingLeft() + left, getPaddingTop() + top,
                getWidth() - getPaddingRight() - right, getHeight() - getPaddingBottom() - bottom);
    }

    private void drawDataSet(Canvas canvas, ILineDataSet set, float xMin, float xMax, float yMin, float yMax) {
        int count = set.getEntryCount();
        float[] px = new float[count];
        float[] py = new float[count];
        mPath.reset();
        for (int i = 0; i < count; i++) {
            Entry e = set.getEntryForIndex(i);
            px[i] = mContent.left + (e.getX() - xMin) / (xMax - xMin) * mContent.width();
            py[i] = mContent.bottom - (e.getY() - yMin) / (yMax - yMin) * mContent.height();
            if (i == 0) {
                mPath.moveTo(px[i], py[i]);
            } else {
                mPath.lineTo(px[i], py[i]);
            }
        }

        if (set.isDrawFilledEnabled()) {
            Path fill = new Path(mPath);
            fill.lineTo(px[count - 1], mContent.bottom);
            fill.lineTo(px[0], mContent.bottom);
            fill.close();
            Drawable drawable = set.getFillDrawable();
            if (drawable != null) {
                int save = canvas.save();
                canvas.clipPath(fill);
                drawable.setBounds((int) px[0], (int) mContent.top, (int) px[count - 1], (int) mContent.bottom);
                drawable.draw(canvas);
                canvas.restoreToCount(save);
            } else {
                mFillPaint.setColor(set.getFillColor());
                mFillPaint.setAlpha(set.getFillAlpha());
                canvas.drawPath(fill, mFillPaint);
            }
        }

        if (set.getLineWidth() > 0f) {
            mLinePaint.setColor(set.getColor());
            mLinePaint.setStrokeWidth(dp(set.getLineWidth()));
            canvas.drawPath(mPath, mLinePaint);
        }

        // Circles are drawn solid in the line colour, whereas the library by default uses a
        // separate circle colour and draws a white hole.
        if (set.isDrawCirclesEnabled()) {
            mFillPaint.setColor(set.getColor());
            for (int i = 0; i < count; i++) {
                canvas.drawCircle(px[i], py[i], dp(set.getCircleRadius()), mFillPaint);
            }
        }

        // Values are drawn at any entry count, without the library's limit on how many visible
        // entries may show value labels.
        if (set.isDrawValuesEnabled()) {
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            mTextPaint.setTextSize(dp(set.getValueTextSize()));
            mTextPaint.setColor(set.getValueTextColor());
            float offset = valueOffset(set);
            for (int i = 0; i < count; i++) {
                canvas.drawText(label(set, set.getEntryForIndex(i)), px[i], py[i] - offset, mTextPaint);
            }
        }
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float min, float max, boolean left) {
        if (!axis.isEnabled()) {
            return;
        }
        float x = left ? mContent.left : mContent.right;
        if (axis.isDrawAxisLineEnabled()) {
            mAxisPaint.setColor(axis.getAxisLineColor());
            canvas.drawLine(x, mContent.top, x, mContent.bottom, mAxisPaint);
        }
        mTextPaint.setTextSize(dp(axis.getTextSize()));
        mTextPaint.setColor(axis.getTextColor());
        mTextPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        // Five evenly spaced raw values are labelled, whereas the library picks rounded interval
        // steps.
        for (int i = 0; i < AXIS_LABEL_COUNT; i++) {
            float value = min + (max - min) * i / (AXIS_LABEL_COUNT - 1);
            float y = mContent.bottom - mContent.height() * i / (AXIS_LABEL_COUNT - 1);
            if (axis.isDrawGridLinesEnabled()) {
                mAxisPaint.setColor(axis.getGridColor());
                canvas.drawLine(mContent.left, y, mContent.right, y, mAxisPaint);
            }
            float tx = left ? x - dp(4f) : x + dp(4f);
            canvas.drawText(axisLabel(value), tx, y + mTextPaint.getTextSize() / 3f, mTextPaint);
        }
    }

    private void drawXAxis(Canvas canvas, float min, float max) {
        if (!mXAxis.isEnabled()) {
            return;
        }
        if (mXAxis.isDrawAxisLineEnabled()) {
            mAxisPaint.setColor(mXAxis.getAxisLineColor());
            canvas.drawLine(mContent.left, mContent.bottom, mContent.right, mContent.bottom, mAxisPaint);
        }
        mTextPaint.setTextSize(dp(mXAxis.getTextSize()));
        mTextPaint.setColor(mXAxis.getTextColor());
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < AXIS_LABEL_COUNT; i++) {
            float value = min + (max - min) * i / (AXIS_LABEL_COUNT - 1);
            float x = mContent.left + mContent.width() * i / (AXIS_LABEL_COUNT - 1);
            if (mXAxis.isDrawGridLinesEnabled()) {
                mAxisPaint.setColor(mXAxis.getGridColor());
                canvas.drawLine(x, mContent.top, x, mContent.bottom, mAxisPaint);
            }
            canvas.drawText(axisLabel(value), x, mContent.bottom + dp(4f) + mTextPaint.getTextSize(), mTextPaint);
        }
    }

    private void drawDescriptionAndLegend(Canvas canvas) {
        // An empty text skips the description. The library's Description starts with a default
        // text, but this stub's starts empty.
        if (mDescription.isEnabled() && mDescription.getText().length() > 0) {
            mTextPaint.setTextSize(dp(mDescription.getTextSize()));
            mTextPaint.setColor(mDescription.getTextColor());
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription.getText(), getWidth() - getPaddingRight() - dp(4f),
                    getHeight() - getPaddingBottom() - dp(4f), mTextPaint);
        }
        if (mLegend.isEnabled() && hasLabels()) {
            mTextPaint.setTextSize(dp(mLegend.getTextSize()));
            mTextPaint.setColor(mLegend.getTextColor());
            mTextPaint.setTextAlign(Paint.Align.LEFT);
            float size = mTextPaint.getTextSize();
            float x = getPaddingLeft() + dp(4f);
            float baseline = getHeight() - getPaddingBottom() - dp(4f);
            for (ILineDataSet set : mData.getDataSets()) {
                String label = set.getLabel();
                if (label == null || label.length() == 0) {
                    continue;
                }
                mFillPaint.setColor(set.getColor());
                canvas.drawRect(x, baseline - size * 0.8f, x + size * 0.8f, baseline, mFillPaint);
                x += size;
                canvas.drawText(label, x, baseline, mTextPaint);
                x += mTextPaint.measureText(label) + size;
            }
        }
    }

    private boolean hasLabels() {
        for (ILineDataSet set : mData.getDataSets()) {
            if (set.getLabel() != null && set.getLabel().length() > 0) {
                return true;
            }
        }
        return false;
    }

    private float axisLabelWidth(AxisBase axis, float min, float max) {
        mTextPaint.setTextSize(dp(axis.getTextSize()));
        float width = Math.max(mTextPaint.measureText(axisLabel(min)), mTextPaint.measureText(axisLabel(max)));
        return width + dp(4f);
    }

    private static String axisLabel(float value) {
        if (value == Math.round(value)) {
            return String.valueOf(Math.round(value));
        }
        return String.format(java.util.Locale.getDefault(), "%.1f", value);
    }

    private static String label(ILineDataSet set, Entry entry) {
        ValueFormatter formatter = set.getValueFormatter();
        return formatter != null ? formatter.getPointLabel(entry) : String.valueOf(entry.getY());
    }

    private float valueOffset(ILineDataSet set) {
        return set.isDrawCirclesEnabled() ? dp(set.getCircleRadius()) + dp(4f) : dp(4f);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
