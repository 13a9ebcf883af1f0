/*
 * Tests the compose screen reached from a friend's wall. The first test opens the wall through a
 * "topicuser" action and opens NewPublishActivity from its send button. It attaches a file and
 * text and sends them, then checks the stored node, the uploaded file and the post on the wall.
 * The second test checks that the delete key removes a selected range in the comment field.
 */
package com.ez08.module.newzone;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.ex.app.WindowsActivity;
import com.ez08.tools.ActionManager;
import com.ez08.tools.MapItem;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import standin.CoreRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class ComposePostTest extends FeedTest {

    @Test
    public void sendsTextAndPictureToAFriendsWall() throws Exception {
        StandInServer.Session me = loggedIn("13800000131");
        StandInServer.User friend = server.addUser("13800000132", "小张");
        WindowsActivity main = mainWindow();
        MapItem action = new MapItem();
        action.getMap().put("target", "topicuser");
        action.getMap().put("uid", friend.uid);
        action.getMap().put("name", friend.nickname);
        // ActionManager turns a "topicuser" map with uid and name into that user's
        // EzQzMyMainActivity. FeedTest.wall builds the same map.
        ActionManager.execute(main, action);
        EzQzMyMainActivity wall = next(main, EzQzMyMainActivity.class);
        wall.findViewById(ez08.com.R.id.send_node).performClick();
        NewPublishActivity publish = next(wall, NewPublishActivity.class);

        // The file holds only a few bytes in the screen's cache directory. The checks below look
        // at the upload's entry in core().files, not at its content.
        File picture = new File(publish.getCacheDir(), "walk.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        }
        ArrayList<String> paths = new ArrayList<>();
        paths.add(picture.getPath());
        // The path list goes straight into onActivityResult with request code 34, result -1
        // (RESULT_OK) and the "paths" extra, so no other screen is opened.
        publish.onActivityResult(34, -1, new Intent().putStringArrayListExtra("paths", paths));
        ((EditText) publish.findViewById(ez08.com.R.id.comment)).setText("散步");
        // btn_new_chat sends the post. The send completes asynchronously, which is why the checks
        // below wait.
        publish.findViewById(ez08.com.R.id.btn_new_chat).performClick();

        // The "node" map exists only after something is stored, so containsKey is checked before
        // the map is read.
        waitFor("the post on the server", () -> core().entities.containsKey("node") && !core().entities.get("node").isEmpty());
        // This test stores only one node, so the first value is the new post.
        CoreRoutes.Entity post = core().entities.get("node").values().iterator().next();
        assertEquals("散步", post.first("field_qz_text"));
        assertEquals(friend.uid, post.first("field_qz_recipient_id"));
        assertEquals(me.user.uid, post.uid());
        // field_qz_image holds a key that must match an uploaded entry in core().files.
        assertNotNull(core().files.get(post.first("field_qz_image")));
        View root = wall.getWindow().getDecorView();
        waitFor("the post on the wall", () -> text(root, "散步") != null);
        // After a successful send the compose screen is finishing.
        assertTrue(publish.isFinishing());
    }

    @Test
    public void deleteRemovesTheSelectedWords() throws Exception {
        loggedIn("13800000133");
        EzQzMyMainActivity wall = wall(server.addUser("13800000134", "小李"));
        wall.findViewById(ez08.com.R.id.send_node).performClick();
        EditText comment = (EditText) next(wall, NewPublishActivity.class).findViewById(ez08.com.R.id.comment);
        comment.setText("今天去公园散步");
        // In "今天去公园散步" the range 2 to 5 selects "去公园". One delete key press removes the whole
        // selection, leaving "今天散步".
        comment.setSelection(2, 5);
        comment.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals("今天散步", comment.getText().toString());
    }
}
