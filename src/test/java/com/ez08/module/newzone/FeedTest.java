package com.ez08.module.newzone;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ez08.CoreTest;

import java.util.HashMap;
import java.util.Map;

import standin.CoreRoutes;
import standin.StandInServer;

/** Shared steps of the feed tests: posts kept by the stand-in and looking for text on screen. */
public abstract class FeedTest extends CoreTest {

    /** A post of the user's, as the compose screen sends it, to the recipient given. */
    protected CoreRoutes.Entity post(StandInServer.User author, String text, String rtype, String rid) {
        Map<String, String> form = new HashMap<>();
        form.put("type", "quanzi17");
        form.put("title", "title");
        form.put("field_qz_text[und][0][value]", text);
        form.put("field_qz_recipient_type", rtype);
        form.put("field_qz_recipient_id", rid);
        return core().put("node", author.uid, form);
    }

    /** The wall of a user, opened from the main window as an avatar tap opens it ("topicuser"). */
    protected EzQzMyMainActivity wall(StandInServer.User user) throws Exception {
        com.ex.app.WindowsActivity main = mainWindow();
        com.ez08.tools.MapItem action = new com.ez08.tools.MapItem();
        action.getMap().put("target", "topicuser");
        action.getMap().put("uid", user.uid);
        action.getMap().put("name", user.nickname);
        com.ez08.tools.ActionManager.execute(main, action);
        return next(main, EzQzMyMainActivity.class);
    }

    /** The user's personal space profile. */
    protected CoreRoutes.Entity space(StandInServer.User user) {
        Map<String, String> form = new HashMap<>();
        form.put("type", "personal_space");
        return core().put("profile2", user.uid, form);
    }

    /** The shown TextView holding exactly this text, or null. */
    protected static TextView text(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = text(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
