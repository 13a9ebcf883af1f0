package com.ez08.module.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.PopupWindow;

import com.ex.app.AppTest;
import com.ez08.module.chat.activity.ChatActivity;
import com.ez08.module.chat.activity.GroupSettingActivity;
import com.ez08.module.chat.activity.TalkActivity1;
import com.ez08.module.chat.bean.EzChatMessage;
import com.ez08.module.chat.database.IMDao;
import com.ez08.module.chat.service.MessageService;
import com.ez08.tools.EZGlobalProperties;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import ez08.com.R;
import standin.ChatRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the chat tests: the chat part of the stand-in server, a logged-in user whose app
 * has started again, the message service the app starts after the push handshake, and the talk
 * screen opened as a message notification opens it (through the message centre).
 */
public abstract class ChatTest extends AppTest {
    protected ChatRoutes chat;
    protected StandInServer.User me;
    /** The talk screen openTalk opened, to move it through its life cycle. */
    protected ActivityController<TalkActivity1> talkScreen;

    @Before
    public void chatPart() {
        chat = ChatRoutes.of(server);
    }

    /** Another registered user. */
    protected StandInServer.User user(String mobile, String nickname) {
        return server.addUser(mobile, nickname);
    }

    /** Stores a logged-in user as the app keeps it and starts the app's process again. */
    protected StandInServer.User login(String mobile) {
        me = cacheUser(mobile).user;
        restartApp();
        return me;
    }

    /** The message service the app starts once the push socket has shaken hands, run as the system runs it. */
    protected MessageService messageService() throws Exception {
        final Intent[] started = new Intent[1];
        waitFor("the app to start its message service", () -> {
            for (Intent i = shadowOf(app()).getNextStartedService(); i != null; i = shadowOf(app()).getNextStartedService()) {
                if (MessageService.class.getName().equals(i.getComponent().getClassName())) started[0] = i;
            }
            return started[0] != null;
        });
        return Robolectric.buildService(MessageService.class, started[0]).create().startCommand(0, 1).get();
    }

    /** The message centre opened by a message notification of the chat; it opens the talk screen. */
    protected TalkActivity1 openTalk(String chatId) throws Exception {
        Intent tap = new Intent("my_message").setClassName(app(), EZGlobalProperties.messageuri)
                .putExtra("chatId", chatId).putExtra("types", true);
        final ChatActivity centre = Robolectric.buildActivity(ChatActivity.class, tap).setup().get();
        waitFor("the talk screen to open", () -> shadowOf(centre).peekNextStartedActivity() != null);
        Intent open = shadowOf(centre).getNextStartedActivity();
        assertEquals(TalkActivity1.class.getName(), open.getComponent().getClassName());
        talkScreen = Robolectric.buildActivity(TalkActivity1.class, open).setup();
        idle();
        return talkScreen.get();
    }

    /** The chat's settings, opened from its talk screen. */
    protected GroupSettingActivity openSettings(TalkActivity1 talk) {
        talk.findViewById(R.id.talk_img_setting).performClick();
        GroupSettingActivity settings = next(talk, GroupSettingActivity.class);
        idle();
        return settings;
    }

    /** Hands the result an activity finished with back to the one that started it, as the system does. */
    protected void finishTo(Activity caller, Activity callee) {
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        idle();
    }

    /** The messages stored for the logged-in user in a chat, in the order the talk screen lists them. */
    protected List<EzChatMessage> stored(String chatId) {
        return IMDao.getInstance(app()).getChatHistory(me.uid, chatId, chatId);
    }

    /** A row view of a list or grid after a layout pass. */
    protected View row(AbsListView list, int position) {
        idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** A long press on a row of a list, as the list reports it to its listener. */
    protected void longPress(AbsListView list, int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, position);
        idle();
    }

    /** The popup window shown last (menus and pickers' choosers). */
    protected PopupWindow latestPopup() {
        return shadowOf(app()).getLatestPopupWindow();
    }

    /** A file of the given bytes in the app's cache, as a gallery or recorder leaves one. */
    protected File file(String name, byte[] bytes) throws Exception {
        File f = new File(app().getExternalCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(bytes);
        }
        return f;
    }

    /** Runs what is queued on the main thread. */
    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
