package com.ex.app;

import android.os.Looper;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.bean.EzChatInfo;
import com.ez08.module.chat.database.IMDao;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

import standin.ShellRoutes;
import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the shell's tests: users with a role on the stand-in, the app started for them up
 * to its main window, and the tiles that window shows.
 */
public abstract class ShellTest extends AppTest {

    public interface Setup {
        void apply(StandInServer.User user);
    }

    protected ShellRoutes shell() {
        return server.part(ShellRoutes.class);
    }

    /** A logged-in user kept by the app, set up on the stand-in (role, team) before it is stored. */
    protected StandInServer.Session cacheUser(String mobile, Setup setup) throws Exception {
        StandInServer.Session session = cacheUser(mobile);
        setup.apply(session.user);
        SharedPreferencesHelper.getInstance(app()).setValue(EZGlobalProperties.appid + "_user_json",
                server.loginAnswer(session).getJSONObject("user").toString());
        return session;
    }

    /** Starts the app from its launcher and waits until the main window shows the tile. */
    protected WindowsActivity startMain(String tile) throws Exception {
        restartApp();
        return openMain(tile);
    }

    /** The launcher of the (re)started app, up to the main window showing the tile. */
    protected WindowsActivity openMain(final String tile) throws Exception {
        final WindowsActivity main = next(launch(), WindowsActivity.class);
        waitFor("the tile " + tile, () -> titles(main).contains(tile));
        return main;
    }

    /** The visible texts of a screen, in layout order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    /** A tap, and the main looper run after it (ButterKnife takes the next tap only after that). */
    protected static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A conversation kept in the app's chat database for the logged-in user, with unread messages. */
    protected EzChatInfo storeChat(String chatId, String name, int unread) {
        EzChatInfo chat = new EzChatInfo();
        chat.setChatId(chatId);
        chat.setLoginUid(EzAuthHelper.getUid());
        chat.setChatName(name);
        chat.setGroup(0);
        chat.setUnreadNum(unread);
        chat.setLatestMsgTime(System.currentTimeMillis());
        IMDao.getInstance(app()).insertChatInfo(chat);
        return chat;
    }

    protected static GridLayout grid(WindowsActivity main) {
        return (GridLayout) main.findViewById(R.id.grid);
    }

    /** The titles of the main window's tiles, in grid order ("" for a tile without one). */
    protected static List<String> titles(WindowsActivity main) {
        List<String> titles = new ArrayList<>();
        GridLayout grid = grid(main);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView title = (TextView) grid.getChildAt(i).findViewById(R.id.title);
            titles.add(title == null ? "" : title.getText().toString());
        }
        return titles;
    }

    /** The tile with the title. */
    protected static View tile(WindowsActivity main, String title) {
        int i = titles(main).indexOf(title);
        if (i < 0) throw new AssertionError("no tile " + title + " in " + titles(main));
        return grid(main).getChildAt(i);
    }
}
