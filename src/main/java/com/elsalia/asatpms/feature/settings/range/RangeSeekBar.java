/*
 * Keeps both thumb positions as fractions from 0 to 1 of the track and converts only at the edges:
 * the setters turn caller values into fractions, touches turn a screen x into a fraction, and
 * drawing turns fractions into x positions along a track inset by the thumb radius. A drag picks
 * one thumb on ACTION_DOWN, moves it on each MOVE and on UP, and after each of these reports both
 * ends to the listener. The public setters move the thumbs without calling the listener.
 */
package com.elsalia.asatpms.feature.settings.range;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * A horizontal bar with two thumbs selecting a range between an absolute minimum and maximum.
 * The selected minimum never passes the selected maximum.
 */
public class RangeSeekBar<T extends Number> extends View {

    private static final int LINE_COLOR = Color.LTGRAY;
    private static final int RANGE_COLOR = 0xFF33B5E5;
    private static final int THUMB_COLOR = Color.WHITE;
    private static final int THUMB_PRESSED_COLOR = 0xFFE0F4FB;

    private static final float THUMB_RADIUS_DP = 12;
    private static final float LINE_HEIGHT_DP = 4;
    private static final float THUMB_STROKE_DP = 2;
    private static final float VERTICAL_PADDING_DP = 8;
    private static final float DEFAULT_WIDTH_DP = 200;

    private enum Thumb {
        MIN, MAX
    }

    /**
     * Bounds are kept as doubles so every conversion is plain arithmetic, whatever Number type T
     * is.
     */
    private final double absoluteMinValuePrim;
    private final double absoluteMaxValuePrim;

    /**
     * The setters keep 0 <= normalizedMinValue <= normalizedMaxValue <= 1 at all times.
     */
    private double normalizedMinValue = 0d;
    private double normalizedMaxValue = 1d;

    /**
     * Null whenever no drag is in progress, so MOVE events are then ignored.
     */
    private Thumb pressedThumb = null;
    private OnRangeSeekBarChangeListener<T> listener;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final float thumbRadius;
    private final float lineHeight;
    private final float verticalPadding;
    private final float defaultWidth;

    public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
        super(context);
        this.absoluteMinValuePrim = absoluteMinValue.doubleValue();
        this.absoluteMaxValuePrim = absoluteMaxValue.doubleValue();

        float density = context.getResources().getDisplayMetrics().density;
        thumbRadius = THUMB_RADIUS_DP * density;
        lineHeight = LINE_HEIGHT_DP * density;
        verticalPadding = VERTICAL_PADDING_DP * density;
        defaultWidth = DEFAULT_WIDTH_DP * density;

        linePaint.setColor(LINE_COLOR);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(lineHeight);
        linePaint.setStrokeCap(Paint.Cap.ROUND);

        rangePaint.setColor(RANGE_COLOR);
        rangePaint.setStyle(Paint.Style.STROKE);
        rangePaint.setStrokeWidth(lineHeight);
        rangePaint.setStrokeCap(Paint.Cap.ROUND);

        thumbPaint.setStyle(Paint.Style.FILL);

        thumbStrokePaint.setColor(RANGE_COLOR);
        thumbStrokePaint.setStyle(Paint.Style.STROKE);
        thumbStrokePaint.setStrokeWidth(THUMB_STROKE_DP * density);

        setFocusable(true);
    }

    /**
     * A value outside the bounds is clamped: with bounds 0..100, 150 maps to 1.5 and is stored as
     * 1; a min above the current max is cut down to the max, so set the max first when raising
     * both.
     */
    public void setSelectedMinValue(T value) {
        setNormalizedMinValue(valueToNormalized(value));
    }

    public void setSelectedMaxValue(T value) {
        setNormalizedMaxValue(valueToNormalized(value));
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    private void setNormalizedMinValue(double value) {
        // Capping at the current max comes before the 0..1 clamp; for example value 0.7 with max
        // 0.5 gives min 0.5.
        normalizedMinValue = Math.max(0d, Math.min(1d, Math.min(value, normalizedMaxValue)));
        invalidate();
    }

    private void setNormalizedMaxValue(double value) {
        // The mirror rule: a max below the current min is raised to the min.
        normalizedMaxValue = Math.max(0d, Math.min(1d, Math.max(value, normalizedMinValue)));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) defaultWidth;
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            // take the whole width offered, like a SeekBar
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        // The preferred height fits one thumb plus padding above and below; with density 2 that is
        // 48 + 32 = 80 px plus the view's own padding.
        int height = (int) Math.ceil(2 * thumbRadius + 2 * verticalPadding) + getPaddingTop() + getPaddingBottom();
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            // Under AT_MOST the preferred height is used only if it fits, otherwise the offered
            // size.
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Centers the bar vertically within the area left after top and bottom padding.
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float minX = normalizedToScreen(normalizedMinValue);
        float maxX = normalizedToScreen(normalizedMaxValue);

        // The gray full track is drawn first so the colored selected segment and then the thumbs
        // paint over it.
        canvas.drawLine(getLineStart(), centerY, getLineEnd(), centerY, linePaint);
        canvas.drawLine(minX, centerY, maxX, centerY, rangePaint);

        drawThumb(canvas, minX, centerY, pressedThumb == Thumb.MIN);
        drawThumb(canvas, maxX, centerY, pressedThumb == Thumb.MAX);
    }

    private void drawThumb(Canvas canvas, float x, float y, boolean pressed) {
        thumbPaint.setColor(pressed ? THUMB_PRESSED_COLOR : THUMB_COLOR);
        // Shrinking by half the stroke width puts the ring's outer edge exactly at thumbRadius;
        // with density 2 the stroke is 4 px, so the circle radius is 22 px.
        float radius = thumbRadius - thumbStrokePaint.getStrokeWidth() / 2f;
        canvas.drawCircle(x, y, radius, thumbPaint);
        canvas.drawCircle(x, y, radius, thumbStrokePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the event unconsumed, so a disabled bar starts no drag.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // DOWN only picks the thumb; its value does not change until the first MOVE or the
                // UP.
                pressedThumb = findNearerThumb(event.getX());
                setPressed(true);
                ViewParent parent = getParent();
                if (parent != null) {
                    // keep a scrolling parent from taking the drag
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != null) {
                    trackTouchEvent(event);
                    // The listener fires on every MOVE, even when the thumb did not actually
                    // change position.
                    notifyListener();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (pressedThumb != null) {
                    trackTouchEvent(event);
                    notifyListener();
                }
                // UP applies and reports the final position before the drag state is cleared.
                pressedThumb = null;
                setPressed(false);
                invalidate();
                return true;
            // A cancelled gesture keeps whatever position the last MOVE set and sends no further
            // report.
            case MotionEvent.ACTION_CANCEL:
                pressedThumb = null;
                setPressed(false);
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private Thumb findNearerThumb(float x) {
        float minX = normalizedToScreen(normalizedMinValue);
        float maxX = normalizedToScreen(normalizedMaxValue);
        float minDistance = Math.abs(x - minX);
        float maxDistance = Math.abs(x - maxX);
        if (minDistance < maxDistance) {
            return Thumb.MIN;
        }
        if (maxDistance < minDistance) {
            return Thumb.MAX;
        }
        // thumbs on top of each other: take the one that can move toward the touch
        if (x < minX) {
            return Thumb.MIN;
        }
        if (x > maxX) {
            return Thumb.MAX;
        }
        // Touch lands between two coincident thumbs: with both at 0.8 the MIN thumb is taken,
        // since there is more room to drag it left; below 0.5 the MAX thumb is taken.
        return normalizedMinValue >= 0.5d ? Thumb.MIN : Thumb.MAX;
    }

    private void trackTouchEvent(MotionEvent event) {
        double value = screenToNormalized(event.getX());
        if (pressedThumb == Thumb.MIN) {
            setNormalizedMinValue(value);
        } else if (pressedThumb == Thumb.MAX) {
            setNormalizedMaxValue(value);
        }
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onRangeSeekBarChanged(this, normalizedToValue(normalizedMinValue), normalizedToValue(normalizedMaxValue));
        }
    }

    /**
     * The track is inset by the thumb radius so a thumb at 0 or 1 is drawn fully inside the view;
     * with width 400, no padding and radius 24 it runs from 24 to 376, and 0.5 maps to x 200.
     */
    private float getLineStart() {
        return getPaddingLeft() + thumbRadius;
    }

    private float getLineEnd() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    private float normalizedToScreen(double normalized) {
        return (float) (getLineStart() + normalized * (getLineEnd() - getLineStart()));
    }

    private double screenToNormalized(float x) {
        float length = getLineEnd() - getLineStart();
        // A view narrower than two thumb radii has no usable track, so every touch maps to 0
        // instead of dividing by zero or a negative length.
        if (length <= 0) {
            return 0d;
        }
        // With the track from 24 to 376, a touch at x 112 gives (112 - 24) / 352 = 0.25; touches
        // past either end clamp to 0 or 1.
        double normalized = (x - getLineStart()) / length;
        return Math.max(0d, Math.min(1d, normalized));
    }

    private double valueToNormalized(T value) {
        double range = absoluteMaxValuePrim - absoluteMinValuePrim;
        // Equal bounds would divide by zero, so every value then maps to the start.
        if (range == 0d) {
            return 0d;
        }
        return (value.doubleValue() - absoluteMinValuePrim) / range;
    }

    @SuppressWarnings("unchecked")
    private T normalizedToValue(double normalized) {
        // With bounds 20 and 60, a fraction of 0.25 gives 20 + 0.25 * 40 = 30.
        double value = absoluteMinValuePrim + normalized * (absoluteMaxValuePrim - absoluteMinValuePrim);
        // RangeActivity, its only user, builds the bar with Float bounds
        return (T) Float.valueOf((float) value);
    }

    /**
     * Called with the bar itself and both selected values after each drag step.
     */
    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }
}
