/*
 * Opens a user's home screen through the ActionManager action with target userhome and that user's
 * uid. The first test seeds an uploaded avatar and photo, and a tagged post with the photo. It
 * also makes the viewer follow the user and gives the user one more follow link. It then checks
 * the name, avatar address, follow and fan counts, the post and its tag, the photo viewer's
 * intent, and both people lists. The second test checks that a user with a null nickname is shown
 * under a fixed fallback name.
 */
package com.ez08.module.qz17.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ex.app.WindowsActivity;
import com.ez08.module.qz17.Qz17Test;
import com.ez08.tools.ActionManager;
import com.ez08.tools.MapItem;
import com.facebook.drawee.view.SimpleDraweeView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import standin.ChatRoutes;
import standin.CoreRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class UserHomeTest extends Qz17Test {

    @Test
    public void aUsersHomeShowsTheirNameAvatarFollowCountsAndPosts() throws Exception {
        StandInServer.Session me = doctor("13800001704");
        StandInServer.User other = server.addUser("13800001705", "陈医生");
        JSONObject photo = upload(other, "ward.jpg");
        JSONObject face = upload(other, "face.jpg");
        // The avatar field holds the uploaded file object under und. The wait below compares the
        // avatar view's address with that file's uri_full.
        other.fields.put("field_user_avatar", new JSONObject().put("und", new JSONArray().put(face)));
        Map<String, String> post = new LinkedHashMap<>();
        post.put("type", "quanzi17");
        post.put("title", "title");
        post.put("field_qz_recipient_type[und][0][value]", "0");
        post.put("field_qz_recipient_id[und][0][value]", other.uid);
        post.put("field_qz_text[und][0][value]", "术后第三天");
        // The tag is a term of vocabulary 11 created inline. The wait below expects its name
        // followed by two spaces on the home screen.
        post.put("field_qz_tags[und][0][value]", server.part(CoreRoutes.class).term("11", "兴趣", "跑步", "0").getString("termID"));
        post.put("field_qz_image[und][0][fid]", photo.getString("fid"));
        server.part(CoreRoutes.class).put("node", other.uid, post);
        // The follows map is keyed by the viewer's uid and holds the set of uids the viewer
        // follows. That makes the viewer show in the list opened by the right button.
        server.part(ChatRoutes.class).follows.put(me.user.uid,
                Collections.synchronizedSet(new LinkedHashSet<>(Collections.singleton(other.uid))));
        server.part(ChatRoutes.class).follow(other, server.addUser("13800001706", "李护士"));

        WindowsActivity main = startMain("患者管理");
        MapItem action = new MapItem();
        action.getMap().put("target", "userhome");
        action.getMap().put("uid", other.uid);
        ActionManager.execute(main, action);
        MyMainActivity1 home = next(main, MyMainActivity1.class);
        final View root = home.getWindow().getDecorView();
        // Every part is awaited together. The avatar check reads the address the image view loaded
        // and compares it with the upload's uri_full.
        waitFor("the profile, its avatar and the post", () -> find(root, "陈医生") != null && find(root, "关注 : 1") != null
                && find(root, "粉丝 : 1") != null && find(root, "术后第三天") != null && find(root, "跑步  ") != null
                && face.getString("uri_full").equals(imageUri((SimpleDraweeView) home.findViewById(ez08.com.R.id.image))));
        ((ViewGroup) root.findViewById(ez08.com.R.id.gridlayout)).getChildAt(0).performClick();
        assertArrayEquals(new String[]{photo.getString("uri_full")},
                shadowOf(home).getNextStartedActivity().getStringArrayExtra("urls"));

        // The fans and the followed, each in its list.
        root.findViewById(ez08.com.R.id.right).performClick();
        final View fans = next(home, EzListActivity.class).getWindow().getDecorView();
        waitFor("the fan in the list", () -> find(fans, me.user.nickname) != null);
        // The left button opens the list holding the user given to follow above, and its toolbar
        // title is checked as well.
        root.findViewById(ez08.com.R.id.left).performClick();
        final View followed = next(home, EzListActivity.class).getWindow().getDecorView();
        waitFor("the followed in the list", () -> find(followed, "李护士") != null);
        assertEquals("关注者列表", ((TextView) followed.findViewById(ez08.com.R.id.toolbar_title)).getText().toString());
    }

    @Test
    public void aPostOfAUserWithoutANicknameShowsAsAUser() throws Exception {
        doctor("13800001707");
        // The user has a null nickname. The post carries only type, title and text, with no
        // recipient, tag or image.
        StandInServer.User other = server.addUser("13800001708", null);
        Map<String, String> post = new LinkedHashMap<>();
        post.put("type", "quanzi17");
        post.put("title", "title");
        post.put("field_qz_text[und][0][value]", "复查正常");
        server.part(CoreRoutes.class).put("node", other.uid, post);

        WindowsActivity main = startMain("患者管理");
        MapItem action = new MapItem();
        action.getMap().put("target", "userhome");
        action.getMap().put("uid", other.uid);
        ActionManager.execute(main, action);
        final View root = next(main, MyMainActivity1.class).getWindow().getDecorView();
        // The fallback name must appear together with the post text.
        waitFor("the post under the name 用户", () -> find(root, "复查正常") != null && find(root, "用户") != null);
    }
}
