package com.ez08.attachemen;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.ez08.CoreTest;
import com.ez08.module.chat.database.IMDBHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.ChatRoutes;
import standin.CoreRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A group owner's verify message: agree or refuse a user's request to join the group. */
public class JoinApprovalTest extends CoreTest {
    private CoreRoutes.JoinRequest request;
    private EzAttachement message;
    private ChatRoutes.Chat chat;
    private final String msgId = "m" + System.nanoTime();

    private void openRequest() throws Exception {
        StandInServer.Session owner = loggedIn("13800000054");
        StandInServer.User applicant = server.addUser("13800000055", "小李");
        chat = ChatRoutes.of(server).addChat(true, "糖尿病随访群", owner.user);
        request = core().askToJoin(chat.id, applicant.uid);
        String data = "{\"text\":\"小李申请加入糖尿病随访群\",\"flagl\":\"0\",\"id\":\"" + request.id + "\",\"msgid\":\"" + msgId + "\",\"chatid\":\"" + chat.id + "\",\"uid\":\"" + applicant.uid + "\"}";
        ContentValues row = new ContentValues();
        row.put("chat_id", chat.id);
        row.put("msg_id", msgId);
        row.put("msg", Base64.encodeToString(("{\"attachment\":{\"mime\":\"verify\",\"data\":" + data + "}}").getBytes(), Base64.DEFAULT));
        IMDBHelper.getInstance(app()).insertMsg(null, row);
        message = new EzAttachement(mainWindow());
        message.setContentData("{\"mime\":\"verify\",\"data\":" + data + "}");
        assertEquals("小李申请加入糖尿病随访群", ((TextView) message.findViewById(ez08.com.R.id.text)).getText().toString());
    }

    private String storedMessage() {
        Cursor c = IMDBHelper.getInstance(app()).rawQuery("select msg from chat_message_history where msg_id=?",
                new String[]{msgId});
        c.moveToFirst();
        String msg = new String(Base64.decode(c.getString(0), Base64.DEFAULT));
        c.close();
        return msg;
    }

    @Test
    public void ownerAgrees() throws Exception {
        openRequest();
        message.findViewById(ez08.com.R.id.btn1).performClick();
        waitFor("agreed", () -> "已同意".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", request.decision);
        assertEquals("0", chat.member(request.uid).role);
        assertTrue(storedMessage(), storedMessage().contains("\"flagl\":\"1\"") && storedMessage().contains("已同意"));
    }

    @Test
    public void ownerRefuses() throws Exception {
        openRequest();
        message.findViewById(ez08.com.R.id.btn2).performClick();
        waitFor("refused", () -> "已拒绝".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2", request.decision);
        assertNull(chat.member(request.uid));
        assertTrue(storedMessage().contains("已拒绝"));
    }

    @Test
    public void requestDecidedElsewhereStaysOpenHere() throws Exception {
        openRequest();
        request.decision = "2";
        message.findViewById(ez08.com.R.id.btn1).performClick();
        waitFor("answer", () -> server.log.contains("POST /ezchat/agree_refuse_flag"));
        Thread.sleep(300);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotEquals("已同意", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, message.findViewById(ez08.com.R.id.btn2).getVisibility());
        assertTrue(storedMessage(), storedMessage().contains("\"flagl\":\"0\""));
    }
}
