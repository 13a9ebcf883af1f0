/*
 * Checks multi-select deletion: three incoming messages are posted a second apart, the first is
 * long-pressed into delete mode, two rows are ticked and deleted, and both storage and the list
 * adapter must then hold only the third message. positionOf scans the adapter for a row by its
 * message text and is also used by ForwardTest.
 */
package com.ez08.module.chat.activity;

import android.widget.ListView;
import android.widget.TextView;

import com.ez08.module.chat.ChatTest;
import com.ez08.module.chat.bean.EzChatMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import ez08.com.R;
import standin.ChatRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;

public class DeleteSeveralTest extends ChatTest {
    @Test
    public void checkedMessagesAreDeleted() throws Exception {
        login("13800000801");
        StandInServer.User doctor = user("13800000802", "李医生");
        final ChatRoutes.Chat talk = chat.addChat(false, null, doctor, me);
        messageService();
        for (String text : new String[]{"一", "二", "三"}) {
            chat.post(talk, doctor, new JSONObject().put("text", text));
            Thread.sleep(1100); // rows are checked by their time in seconds
        }
        waitFor("the messages", () -> stored(talk.id).size() == 3);
        TalkActivity1 screen = openTalk(talk.id);
        ListView list = (ListView) screen.findViewById(R.id.im_talk_lv);

        // Positions are looked up by text rather than assumed, since the test does not fix the
        // list order.
        int first = positionOf(list, "一");
        longPress(list, first);
        latestPopup().getContentView().findViewById(R.id.delete).performClick();
        // The counter reads two after ticking both rows, so choosing delete from the popup opens
        // selection mode without ticking the pressed row.
        row(list, first).findViewById(R.id.chat_check_box).performClick();
        int second = positionOf(list, "二");
        row(list, second).findViewById(R.id.chat_check_box).performClick();
        assertEquals("选择了2条消息", ((TextView) screen.findViewById(R.id.talk_delete_text)).getText().toString());
        screen.findViewById(R.id.talk_delete).performClick();

        assertEquals("删除成功!", ShadowToast.getTextOfLatestToast());
        List<EzChatMessage> rows = stored(talk.id);
        assertEquals(1, rows.size());
        assertEquals("三", rows.get(0).getEzMsg().getText());
        // After the delete the selection counter resets to zero.
        assertEquals("选择了0条消息", ((TextView) screen.findViewById(R.id.talk_delete_text)).getText().toString());
        // Each remaining adapter item is checked so that neither deleted text is still shown, even
        // though storage was already checked.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String text = ((EzChatMessage) list.getAdapter().getItem(i)).getEzMsg().getText();
            if ("一".equals(text) || "二".equals(text)) throw new AssertionError(text + " is still listed");
        }
    }

    /**
     * Returns the first position whose message text equals text exactly; when no row matches it
     * fails the test with an AssertionError, so callers never get -1.
     */
    static int positionOf(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(((EzChatMessage) list.getAdapter().getItem(i)).getEzMsg().getText())) return i;
        }
        throw new AssertionError("no row with " + text);
    }
}
