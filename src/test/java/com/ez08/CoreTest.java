package com.ez08;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ex.app.AppTest;
import com.ex.app.WindowsActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import standin.CoreRoutes;
import standin.StandInServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the ez08 core library's tests. */
public abstract class CoreTest extends AppTest {

    /** The stand-in's state for the core library's endpoints. */
    protected CoreRoutes core() {
        return server.part(CoreRoutes.class);
    }

    /** A user who logged in before: the app starts again over the stored login. */
    protected StandInServer.Session loggedIn(String mobile) {
        StandInServer.Session session = cacheUser(mobile);
        restartApp();
        return session;
    }

    /** Waits until the app's push socket has handshaken with the stand-in for this user. */
    protected void handshaken(final StandInServer.Session session) throws Exception {
        waitFor("push handshake", () -> server.push.client(session.user.uid) != null
                && com.ez08.net.socket.SocketAddrManager.getInstance(app()).getState() == 2);
    }

    /** The main window's controller, once mainWindow() opened it. */
    protected ActivityController<WindowsActivity> mainController;

    /** The main window, reached from the launcher as a logged-in user sees it. */
    protected WindowsActivity mainWindow() throws Exception {
        Activity splash = launch();
        Intent intent = shadowOf(splash).getNextStartedActivity();
        if (intent == null || !WindowsActivity.class.getName().equals(intent.getComponent().getClassName())) {
            fail("expected the main window to start, got " + intent);
        }
        mainController = Robolectric.buildActivity(WindowsActivity.class, intent).setup();
        return mainController.get();
    }

    /** As waitFor, for waits longer than its 20 s (the socket's 30 s idle timer). */
    protected void waitLong(String what, int seconds, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what + "; the server saw " + server.log);
    }

    /** Shows a view in the main window, as a screen's layout would hold it. */
    protected <V extends android.view.View> V show(V view) {
        return show(view, -1);
    }

    /** As show(view), in a strip of the given height in dp. */
    protected <V extends android.view.View> V show(V view, int heightDp) {
        int height = heightDp < 0 ? -1 : (int) (heightDp * view.getResources().getDisplayMetrics().density);
        ((android.view.ViewGroup) mainController.get().findViewById(android.R.id.content)).addView(view,
                new android.view.ViewGroup.LayoutParams(-1, height));
        return view;
    }

    /** Makes nodes of a type on the stand-in, titled prefix1..prefixN (higher numbers are newer). */
    protected void nodes(StandInServer.Session owner, String type, String prefix, int from, int to) {
        for (int i = from; i <= to; i++) {
            java.util.Map<String, String> form = new java.util.HashMap<>();
            form.put("type", type);
            form.put("title", prefix + i);
            core().put("node", owner.user.uid, form);
        }
    }

    /** The list URL of the stand-in for nodes of a type, as a screen's ezUrl names it. */
    protected static String listUrl(String query) {
        return "http://127.0.0.1:" + StandInServer.HTTP_PORT + "/userapi/" + query;
    }

    /** Drags a list down from its top, beside its rows, as a pull-to-refresh. */
    protected static void pullDown(android.view.View list) {
        long t = android.os.SystemClock.uptimeMillis();
        float drag = 200 * list.getResources().getDisplayMetrics().density;
        float x = list.getWidth() - 2;
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, 10, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, x, 10 + drag, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, x, 10 + drag, 0));
    }

    /** A callback that hands the result to a holder ("" for a null result); a failure holds its error. */
    protected static <T> Callback<T> into(final AtomicReference<Object> result) {
        return new Callback<T>() {
            @Override
            public void success(T t, Response response) {
                result.set(t == null ? "" : t);
            }

            @Override
            public void failure(RetrofitError error) {
                result.set(error);
            }
        };
    }

    /** The activity started last by the given one, or null. */
    protected String started(Activity from) {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }
}
