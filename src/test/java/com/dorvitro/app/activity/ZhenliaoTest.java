/*
 * Checks the consultation list opened from the main window's "诊疗" tile. Two chats are stored for a
 * doctor user, and the list must show exactly those two rows, with the chat stored second on top.
 * Tapping a row must start TalkActivity1 for that conversation, with both audio and video turned
 * off in its extras.
 */
package com.dorvitro.app.activity;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dorvitro.app.R;
import com.ex.app.ShellTest;
import com.ex.app.WindowsActivity;
import com.ez08.module.chat.activity.TalkActivity1;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ZhenliaoTest extends ShellTest {
    @Test
    public void consultationListShowsTheStoredChatsAndOpensTheTappedOne() throws Exception {
        cacheUser("13800000026", u -> shell().addDoctor(u, "1"));
        // The app is restarted before the chats are stored, because storeChat keys each chat to
        // the uid that EzAuthHelper reports as logged in.
        restartApp();
        storeChat("c1", "张三的会诊", 0);
        storeChat("c2", "李四的会诊", 1);
        WindowsActivity main = openMain("诊疗");
        click(tile(main, "诊疗"));
        ZhenliaoActivity zhenliao = next(main, ZhenliaoActivity.class);

        ListView list = (ListView) zhenliao.findViewById(R.id.lv);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        // Starting at the header count skips any header rows that the list's adapter also counts.
        // Calling getView with a null convertView builds each row fresh, so its visible texts can
        // be read.
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++) {
            rows.add(String.join(" ", texts(adapter.getView(i, null, list))));
        }
        assertEquals(2, rows.size());
        // The row text is used as the failure message, so a wrong order shows both rows.
        assertTrue(rows.toString(), rows.get(0).contains("李四的会诊"));
        assertTrue(rows.toString(), rows.get(1).contains("张三的会诊"));

        // The position header count + 1 is the second data row. By the asserts above, that row is
        // 张三's chat "c1", which is why the extras are searched for "c1".
        list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
        Intent talk = shadowOf(zhenliao).getNextStartedActivity();
        assertEquals(TalkActivity1.class.getName(), talk.getComponent().getClassName());
        assertFalse(talk.getBooleanExtra("audio_enable", true));
        assertFalse(talk.getBooleanExtra("video_enable", true));
        assertTrue(talk.getExtras().toString(), talk.getExtras().toString().contains("c1"));
    }
}
