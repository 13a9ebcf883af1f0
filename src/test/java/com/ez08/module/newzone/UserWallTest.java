/*
 * Opens another user's wall and checks the avatar URL, the follow counts and that only posts
 * addressed to that user appear.
 */
package com.ez08.module.newzone;

import android.view.View;

import com.ex.app.WindowsActivity;
import com.ez08.tools.ActionManager;
import com.ez08.tools.MapItem;
import com.facebook.drawee.view.SimpleDraweeView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import standin.ChatRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;

public class UserWallTest extends FeedTest {

    @Test
    public void showsAnotherUsersAvatarPostsAndFollowCounts() throws Exception {
        StandInServer.Session me = loggedIn("13800000111");
        StandInServer.User other = server.addUser("13800000112", "老王");
        // The avatar points at a file URL on the server's HTTP port. The wall must hand this exact
        // URI to its SimpleDraweeView.
        String face = "http://127.0.0.1:" + StandInServer.HTTP_PORT + "/sites/default/files/face.png";
        other.fields.put("field_user_avatar", new JSONObject().put("und", new JSONArray()
                .put(new JSONObject().put("fid", "1").put("filename", "face.png").put("uri_full", face))));
        // The logged-in user follows the other, so the other has no follows and one fan, hence "关注
        // : 0" and "粉丝 : 1".
        server.part(ChatRoutes.class).follow(me.user, other);
        post(other, "今天天气不错", "0", other.uid);
        // Addressed to uid "999", so it must not show on this wall.
        post(other, "发给别人的", "0", "999");
        WindowsActivity main = mainWindow();
        MapItem action = new MapItem();
        action.getMap().put("target", "topicuser");
        action.getMap().put("uid", other.uid);
        action.getMap().put("name", other.nickname);
        ActionManager.execute(main, action);
        EzQzMyMainActivity wall = next(main, EzQzMyMainActivity.class);
        View root = wall.getWindow().getDecorView();
        // Waits for all four conditions at once, since the avatar, the posts and the counts each
        // load on their own.
        waitFor("the wall's avatar, post and counts", () -> text(root, "今天天气不错") != null
                && text(root, "关注 : 0") != null && text(root, "粉丝 : 1") != null
                && face.equals(imageUri((SimpleDraweeView) wall.findViewById(ez08.com.R.id.image))));
        assertEquals(null, text(root, "发给别人的"));
        // On another user's wall the follow button is visible.
        assertEquals(View.VISIBLE, wall.findViewById(ez08.com.R.id.follow).getVisibility());
    }
}
