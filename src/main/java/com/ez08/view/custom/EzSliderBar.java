/*
 * Turns touches into a tick index. A drag moves the thumb freely along the bar, and lifting or
 * cancelling snaps it to the nearest tick, either animated or at once. thumbX is the state shared
 * by drawing, touch handling and the animator; -1 means onDraw must recompute it from thumbIndex,
 * and applay and onSizeChanged rely on that. The setters only store values (setTickCount also
 * raises counts below 2), so applay is what clamps the index, remeasures and redraws. onMeasure
 * and onDraw use the same vertical extent, max(thumbRadius, tickHeight / 2), so the label row
 * lands in the space that was measured for it.
 */
package com.ez08.view.custom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal bar with tickCount evenly spaced ticks and a round thumb that always rests on one
 * of them. Dragging or tapping moves the thumb to the nearest tick; when that changes the index,
 * the OnSliderBarChangeListener is told. "小" and "大" are written under the first and last tick,
 * and "标准" under the middle one when the count is odd.
 * The setters return this bar so they can be chained; applay() redraws with the new settings.
 */
public class EzSliderBar extends View {

    public interface OnSliderBarChangeListener {
        void onIndexChanged(EzSliderBar rangeBar, int index);
    }

    /**
     * Never below 2 once set through setTickCount, because tickX and nearestIndex divide by
     * tickCount - 1.
     */
    private int tickCount = 5;
    private float tickHeight = 20;
    private int barColor = Color.GRAY;
    private int textColor = Color.BLACK;
    private int textPadding = 20;
    private int textSize = 30;
    private float thumbRadius = 30;
    private int thumbColorNormal = Color.WHITE;
    private int thumbColorPressed = Color.LTGRAY;
    /**
     * Stored unclamped by setThumbIndex; applay brings it into 0..tickCount - 1.
     */
    private int thumbIndex = 0;
    private boolean animation = true;

    /**
     * Thumb centre in pixels while dragging or animating; -1 makes the next onDraw place it on
     * tickX(thumbIndex).
     */
    private float thumbX = -1;
    private boolean pressed = false;
    /**
     * Kept so that a new touch can cancel a snap that is still running.
     */
    private ValueAnimator animator;
    private OnSliderBarChangeListener listener;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public EzSliderBar(Context context) {
        super(context);
    }

    public EzSliderBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EzSliderBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EzSliderBar setTickCount(int tickCount) {
        // A count of 0 or 1 becomes 2, which keeps the tick spacing divisor at 1 or more.
        this.tickCount = Math.max(2, tickCount);
        return this;
    }

    public EzSliderBar setTickHeight(float tickHeight) {
        this.tickHeight = tickHeight;
        return this;
    }

    public EzSliderBar setBarColor(int barColor) {
        this.barColor = barColor;
        return this;
    }

    public EzSliderBar setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public EzSliderBar setTextPadding(int textPadding) {
        this.textPadding = textPadding;
        return this;
    }

    public EzSliderBar setTextSize(int textSize) {
        this.textSize = textSize;
        return this;
    }

    public EzSliderBar setThumbRadius(float thumbRadius) {
        this.thumbRadius = thumbRadius;
        return this;
    }

    public EzSliderBar setThumbColorNormal(int thumbColorNormal) {
        this.thumbColorNormal = thumbColorNormal;
        return this;
    }

    public EzSliderBar setThumbColorPressed(int thumbColorPressed) {
        this.thumbColorPressed = thumbColorPressed;
        return this;
    }

    public EzSliderBar setThumbIndex(int thumbIndex) {
        // Not checked here: for example, 9 with 5 ticks is only clamped to 4 by applay.
        this.thumbIndex = thumbIndex;
        return this;
    }

    public EzSliderBar withAnimation(boolean animation) {
        this.animation = animation;
        return this;
    }

    /**
     * Applies the settings: keeps the index within the ticks, moves the thumb there and redraws.
     */
    public void applay() {
        // With 5 ticks, an index of 7 becomes 4 and -2 becomes 0.
        thumbIndex = Math.max(0, Math.min(tickCount - 1, thumbIndex));
        // Drops any drag or animation position, so the thumb is redrawn exactly on the applied
        // index.
        thumbX = -1;
        // Tick height, thumb radius, text padding and text size all change the measured height, so
        // a redraw alone is not enough.
        requestLayout();
        invalidate();
    }

    public void setOnSliderBarChangeListener(OnSliderBarChangeListener listener) {
        this.listener = listener;
    }

    private float barLeft() {
        // Insetting by the radius keeps the thumb circle inside the padding when it sits on the
        // first or last tick.
        return getPaddingLeft() + thumbRadius;
    }

    private float barRight() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    private float tickX(int index) {
        // Example: width 500, no padding, radius 30 gives a bar from 30 to 470; with 5 ticks,
        // index 2 is at 30 + 440 * 2 / 4 = 250.
        return barLeft() + (barRight() - barLeft()) * index / (tickCount - 1);
    }

    private float barY() {
        // The bar centre sits low enough for the taller of the thumb and the tick to fit under the
        // top padding.
        return getPaddingTop() + Math.max(thumbRadius, tickHeight / 2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Example: radius 30 and tick height 20 give max(30, 10) * 2 = 60 px for the bar row.
        float top = Math.max(thumbRadius, tickHeight / 2) * 2;
        // With the defaults and no padding this is 60 + 20 + 30 = 110; the width is taken from the
        // spec size whatever its mode.
        int height = (int) (getPaddingTop() + top + textPadding + textSize + getPaddingBottom());
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new width moves every tick, so the thumb position is recomputed at the next draw.
        thumbX = -1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Before layout there is no width; returning here also keeps thumbX from being cached from
        // a zero-width bar.
        if (getWidth() == 0) {
            return;
        }
        float y = barY();
        barPaint.setColor(barColor);
        // The stroke is a tenth of the tick height, but never thinner than 2 px.
        barPaint.setStrokeWidth(Math.max(2, tickHeight / 10));
        canvas.drawLine(barLeft(), y, barRight(), y, barPaint);
        for (int i = 0; i < tickCount; i++) {
            float x = tickX(i);
            canvas.drawLine(x, y - tickHeight / 2, x, y + tickHeight / 2, barPaint);
        }

        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // drawText uses the baseline, so adding textSize puts the glyphs inside the band that
        // onMeasure reserved below the thumb.
        float textY = y + Math.max(thumbRadius, tickHeight / 2) + textPadding + textSize;
        canvas.drawText("小", tickX(0), textY, textPaint);
        canvas.drawText("大", tickX(tickCount - 1), textY, textPaint);
        // Only an odd count has a single middle tick; for 5 ticks, tickCount / 2 is index 2.
        if (tickCount % 2 == 1 && tickCount > 2) {
            canvas.drawText("标准", tickX(tickCount / 2), textY, textPaint);
        }

        if (thumbX < 0) {
            thumbX = tickX(thumbIndex);
        }
        // One Paint is reused for fill and outline, so its style and colour are set again on every
        // draw.
        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setColor(pressed ? thumbColorPressed : thumbColorNormal);
        canvas.drawCircle(thumbX, y, thumbRadius, thumbPaint);
        thumbPaint.setStyle(Paint.Style.STROKE);
        thumbPaint.setStrokeWidth(2);
        thumbPaint.setColor(barColor);
        canvas.drawCircle(thumbX, y, thumbRadius, thumbPaint);
    }

    private int nearestIndex(float x) {
        // With the 440 px bar and 5 ticks above, the step is 110; x = 300 gives (300 - 30) / 110 =
        // 2.45, which rounds to index 2.
        float step = (barRight() - barLeft()) / (tickCount - 1);
        int index = Math.round((x - barLeft()) / step);
        return Math.max(0, Math.min(tickCount - 1, index));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // Clamping keeps a drag past either end on the bar and keeps the index from nearestIndex
        // in range.
        float x = Math.max(barLeft(), Math.min(barRight(), event.getX()));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Otherwise the running snap's update callbacks would keep overwriting thumbX
                // during the new drag.
                if (animator != null) {
                    animator.cancel();
                }
                pressed = true;
                thumbX = x;
                // Keeps a scrolling parent from taking over the gesture while the thumb is held.
                getParent().requestDisallowInterceptTouchEvent(true);
                invalidate();
                // Consuming ACTION_DOWN is what makes the view receive the MOVE and UP events that
                // follow.
                return true;
            case MotionEvent.ACTION_MOVE:
                thumbX = x;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            // A cancelled gesture also snaps, using the last event's clamped x.
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                moveTo(nearestIndex(x));
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveTo(int index) {
        float target = tickX(index);
        if (animation) {
            // Runs for 150 ms from wherever the drag left the thumb to the tick; each frame stores
            // the value and redraws.
            animator = ValueAnimator.ofFloat(thumbX, target);
            animator.setDuration(150);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    thumbX = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        } else {
            thumbX = target;
            invalidate();
        }
        // The index and the listener are updated at once, before any animation ends, and only when
        // the index changed; tapping the current tick just snaps back.
        if (index != thumbIndex) {
            thumbIndex = index;
            if (listener != null) {
                listener.onIndexChanged(this, index);
            }
        }
    }
}
