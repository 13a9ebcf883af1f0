/*
 * Draws mLetters in equal slots down the view's height and maps touch Y to the same slots, so
 * drawing and hit-testing line up for any letter count. mChoose holds the slot being touched, or
 * -1 for none. dispatchTouchEvent updates it, reports to the listener and invalidates, and onDraw
 * highlights it. SideBar swaps the letters and resets mChoose through the protected fields.
 */
package com.ez08.module.chat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

/**
 * Vertical A-Z (and #) index bar. Touching or sliding over a letter reports it to the listener
 * and shows it in the TextView given through setTextView; the TextView is hidden again when the
 * finger lifts.
 */
public class SideBar2 extends View {

    public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    /**
     * This is a fixed-size list over LETTERS; SideBar replaces the whole list rather than editing
     * it.
     */
    protected List<String> mLetters = Arrays.asList(LETTERS);
    private OnTouchingLetterChangedListener mListener;
    private TextView mTextDialog;
    protected int mChoose = -1;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar2(Context context) {
        this(context, null);
    }

    public SideBar2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBar2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    public void setTextView(TextView textDialog) {
        mTextDialog = textDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        // Each letter gets height / count pixels, e.g. a 540px view with 27 letters gives 20px
        // slots.
        float singleHeight = height / (float) mLetters.size();
        for (int i = 0; i < mLetters.size(); i++) {
            mPaint.setColor(i == mChoose ? Color.parseColor("#3399ff") : Color.parseColor("#666666"));
            float x = width / 2f - mPaint.measureText(mLetters.get(i)) / 2f;
            // The baseline sits at the bottom of the slot, so with 20px slots letter i is drawn at
            // y = 20 * (i + 1).
            float y = singleHeight * i + singleHeight;
            canvas.drawText(mLetters.get(i), x, y, mPaint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Example: with 540px and 27 letters, y = 105 gives (int)(105 / 540 * 27) = (int)5.25 = 5,
        // which is "F". The cast truncates toward zero, so a touch up to one slot above the top
        // still maps to slot 0.
        int index = (int) (event.getY() / getHeight() * mLetters.size());
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mChoose = -1;
            invalidate();
            if (mTextDialog != null) {
                mTextDialog.setVisibility(View.INVISIBLE);
            }
            return true;
        }
        // The listener fires only when the slot changes, so holding on one letter reports it once.
        // Touches beyond either end are ignored.
        if (index != mChoose && index >= 0 && index < mLetters.size()) {
            if (mListener != null) {
                mListener.onTouchingLetterChanged(mLetters.get(index));
            }
            if (mTextDialog != null) {
                mTextDialog.setText(mLetters.get(index));
                mTextDialog.setVisibility(View.VISIBLE);
            }
            mChoose = index;
            invalidate();
        }
        // Every event is consumed, including ACTION_DOWN, so the moves that follow keep coming to
        // this view.
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
