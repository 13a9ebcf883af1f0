/*
 * Keeps one floating overlay window for a video call in the background, reached through a lazily
 * built singleton. startMonkServer and stopMonkServer pass their work to the main thread. There,
 * show builds a rounded green TextView and adds it through the WindowManager, only once and only
 * with the overlay permission, and hide removes it. The window manager, view and layout params are
 * shared state: DragListener moves the window by rewriting mParams. A touch that never passes the
 * touch slop is a tap: it hides the window and starts AgeroGridActivity for
 * ConstantApp.currentChatId.
 */
package com.ez08.module.agore;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.TextView;

import com.ez08.module.agore.view.AgeroGridActivity;
import com.ez08.tools.permission.FloatWindowManager;

/**
 * The floating mini window of a video call that went to the background. It floats over other
 * apps (it needs the overlay permission), can be dragged, and a tap opens the call screen of
 * ConstantApp.currentChatId again.
 */
public class FloatActionController {

    /**
     * Created on the first getInstance call and never reset in this class.
     */
    private static FloatActionController sInstance;

    /**
     * Bound to the main looper, because window manager calls and view changes must run on the UI
     * thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private WindowManager mWindowManager;
    /**
     * Non-null exactly while the window is shown; show and hide use it as the shown flag.
     */
    private TextView mFloatView;
    /**
     * Kept after adding the view so drags can change x and y and pass the same object back to
     * updateViewLayout.
     */
    private WindowManager.LayoutParams mParams;

    private FloatActionController() {
    }

    /**
     * Synchronized so that two threads making the first call at the same time still get a single
     * instance.
     */
    public static synchronized FloatActionController getInstance() {
        if (sInstance == null) {
            sInstance = new FloatActionController();
        }
        return sInstance;
    }

    /**
     * Shows the floating window (once); nothing happens without the overlay permission.
     */
    public void startMonkServer(Context context) {
        // The application context creates the view and later starts the call screen, so the window
        // never holds the calling activity. That is also why the tap's intent needs
        // FLAG_ACTIVITY_NEW_TASK.
        final Context app = context.getApplicationContext();
        runOnMain(new Runnable() {
            @Override
            public void run() {
                show(app);
            }
        });
    }

    /**
     * Removes the floating window if it is shown.
     */
    public void stopMonkServer(Context context) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                hide();
            }
        });
    }

    private void runOnMain(Runnable r) {
        // On the main thread the work runs at once. Otherwise it is queued, so a call from a
        // worker thread returns before the window changes.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mMainHandler.post(r);
        }
    }

    private void show(final Context context) {
        // A second start while the window is shown does nothing, so this class never shows two
        // windows.
        if (mFloatView != null) {
            return;
        }
        if (!FloatWindowManager.getInstance().checkPermission(context)) {
            Logger.e("FloatActionController: no overlay permission");
            return;
        }
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (mWindowManager == null) {
            return;
        }
        int pad = dp(context, 12);
        TextView view = new TextView(context);
        view.setText("视频通话中\n点击返回");
        view.setTextColor(0xFFFFFFFF);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        view.setGravity(Gravity.CENTER);
        view.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xCC1AAD19);
        bg.setCornerRadius(dp(context, 8));
        view.setBackground(bg);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // API 26 and later reject TYPE_PHONE for app overlays and require
        // TYPE_APPLICATION_OVERLAY.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        params.format = PixelFormat.TRANSLUCENT;
        // Not focusable, so key input still goes to the app below. FLAG_LAYOUT_NO_LIMITS lets the
        // window be dragged partly off screen.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        params.gravity = Gravity.TOP | Gravity.START;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The window starts near the right edge: on a 1080-pixel-wide screen at density 3, x =
        // 1080 - 300 = 780 and y = 360.
        params.x = context.getResources().getDisplayMetrics().widthPixels - dp(context, 100);
        params.y = dp(context, 120);
        view.setOnTouchListener(new DragListener(context));
        try {
            mWindowManager.addView(view, params);
            // The fields are set only after addView succeeds, so a failed add leaves the not-shown
            // state and a later start tries again.
            mFloatView = view;
            mParams = params;
        } catch (RuntimeException e) {
            Logger.e("FloatActionController: cannot show the floating window " + e);
        }
    }

    private void hide() {
        if (mFloatView != null && mWindowManager != null) {
            try {
                mWindowManager.removeView(mFloatView);
            } catch (RuntimeException e) {
                Logger.e("FloatActionController: cannot remove the floating window " + e);
            }
        }
        // Cleared even when removal threw, so the next start builds a fresh window.
        mFloatView = null;
        mParams = null;
    }

    /**
     * Back to the call screen of the background call.
     */
    private void backToCall(Context context) {
        String chatId = ConstantApp.currentChatId;
        // The window is removed even when there is no chat id to return to.
        hide();
        if (chatId == null) {
            return;
        }
        Intent intent = new Intent(context, AgeroGridActivity.class);
        intent.putExtra("chatid", chatId);
        // Required because the context here is the application context, not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static int dp(Context context, int dp) {
        // Rounds to the nearest pixel: 12 dp at density 2.625 is 31.5, plus 0.5 gives 32.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Moves the window with the finger; a touch that does not move is a tap.
     */
    private class DragListener implements View.OnTouchListener {
        private final Context mContext;
        private final int mTouchSlop;
        private float mDownX, mDownY;
        private int mStartX, mStartY;
        private boolean mMoved;

        DragListener(Context context) {
            mContext = context;
            // The distance in pixels a finger may move before the gesture counts as a drag.
            mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // No params means the window was hidden, so the touch is not consumed.
            if (mParams == null) {
                return false;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = event.getRawX();
                    mDownY = event.getRawY();
                    // The window position at touch down. Moves are applied as offsets from it, not
                    // from the last move, so truncation errors do not add up.
                    mStartX = mParams.x;
                    mStartY = mParams.y;
                    mMoved = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - mDownX;
                    float dy = event.getRawY() - mDownY;
                    // Once past the slop, mMoved stays true, so later small moves still follow the
                    // finger. With a slop of 24, a 10-pixel wobble leaves the window still and the
                    // release counts as a tap.
                    if (mMoved || Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop) {
                        mMoved = true;
                        mParams.x = mStartX + (int) dx;
                        mParams.y = mStartY + (int) dy;
                        try {
                            // The view may have been removed in the meantime; the failure is
                            // ignored.
                            mWindowManager.updateViewLayout(v, mParams);
                        } catch (RuntimeException e) {
                            // the window is gone
                        }
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (!mMoved) {
                        backToCall(mContext);
                    }
                    return true;
                default:
                    // Other actions, such as cancel, are not consumed and never open the call.
                    return false;
            }
        }
    }
}
