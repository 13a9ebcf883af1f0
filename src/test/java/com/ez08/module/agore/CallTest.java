package com.ez08.module.agore;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import com.ez08.module.chat.ChatTest;

import org.robolectric.Robolectric;

import ez08.com.R;
import standin.ChatRoutes;
import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the call tests: a group chat whose tips row invites to a call, the permissions a
 * call needs, and the call service the system creates for the video screen's bindService.
 */
public abstract class CallTest extends ChatTest {

    /** A group of the logged-in user and another member whose tips row invites to a call (target voice or video). */
    protected ChatRoutes.Chat groupInCall(StandInServer.User other, String target) {
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ChatRoutes.Chat group = chat.addChat(true, "护理群", other, me);
        group.rel = "[{\"rel_text\":\"通话\",\"rel_button\":\"进入\",\"top\":\"99\","
                + "\"rel_action\":{\"target\":\"" + target + "\",\"chatid\":\"" + group.id + "\"}}]";
        return group;
    }

    /** Taps the tips row's button of the talk screen. */
    protected void enterCall(Activity talk) {
        ((TextView) talk.findViewById(R.id.tips).findViewById(R.id.rel_button)).performClick();
    }

    /** The call service as the system creates it for a bind of the video screen in the chat's channel. */
    protected AgeroService bindableService(String chatId) {
        Intent bind = new Intent(app(), AgeroService.class).putExtra("channel", chatId)
                .putExtra("uid", Integer.parseInt(me.uid));
        AgeroService service = Robolectric.buildService(AgeroService.class, bind).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), AgeroService.class), service.onBind(bind));
        return service;
    }
}
