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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Vertical letter index bar like SideBar2, but the letters shown can be replaced with setData
 * (for example only the initials the list really has). Touching or sliding over a letter reports
 * it and shows it in the TextView given through setTextView until the finger lifts.
 */
public class SideBar extends View {

    private List<String> mLetters = new ArrayList<String>(Arrays.asList(SideBar2.LETTERS));
    private OnTouchingLetterChangedListener mListener;
    private TextView mTextDialog;
    private int mChoose = -1;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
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

    /**
     * Letters to show, top to bottom. Null or empty keeps the current letters.
     */
    public void setData(List<String> letters) {
        if (letters != null && !letters.isEmpty()) {
            mLetters = new ArrayList<String>(letters);
            mChoose = -1;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = mLetters.size();
        if (count == 0) return;
        float singleHeight = Math.min(getHeight() / (float) count,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22, getResources().getDisplayMetrics()));
        float top = (getHeight() - singleHeight * count) / 2f;
        for (int i = 0; i < count; i++) {
            mPaint.setColor(i == mChoose ? Color.parseColor("#3399ff") : Color.parseColor("#666666"));
            String letter = mLetters.get(i);
            float x = getWidth() / 2f - mPaint.measureText(letter) / 2f;
            float y = top + singleHeight * i + singleHeight * 0.75f;
            canvas.drawText(letter, x, y, mPaint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int count = mLetters.size();
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mChoose = -1;
            invalidate();
            if (mTextDialog != null) {
                mTextDialog.setVisibility(View.INVISIBLE);
            }
            return true;
        }
        if (count == 0) return true;
        float singleHeight = Math.min(getHeight() / (float) count,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22, getResources().getDisplayMetrics()));
        float top = (getHeight() - singleHeight * count) / 2f;
        int index = (int) ((event.getY() - top) / singleHeight);
        if (index != mChoose && index >= 0 && index < count) {
            String letter = mLetters.get(index);
            if (mListener != null) {
                mListener.onTouchingLetterChanged(letter);
            }
            if (mTextDialog != null) {
                mTextDialog.setText(letter);
                mTextDialog.setVisibility(View.VISIBLE);
            }
            mChoose = index;
            invalidate();
        }
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
