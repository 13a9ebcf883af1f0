/*
 * Runs FetchFriendsService once. After it stops itself, exactly the two followed users are
 * expected in local storage as my friends, each with the right uid and nickname, and the third
 * user, who is not followed, is left out.
 */
package com.ez08.module.chat.service;

import com.ez08.module.chat.ChatTest;
import com.ez08.module.chat.bean.EzUser;
import com.ez08.module.chat.database.IMDao;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashSet;
import java.util.List;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FriendSyncTest extends ChatTest {
    @Test
    public void followedUsersAreStoredAsFriends() throws Exception {
        login("13800002101");
        StandInServer.User doctor = user("13800002102", "王医生");
        StandInServer.User nurse = user("13800002103", "张护士");
        // This user is created but never followed, so the size check of 2 catches it if it leaks
        // in.
        user("13800002104", "赵医生");
        chat.follow(me, doctor, nurse);

        // startCommand is called with flags 0 and start id 1.
        final FetchFriendsService service = Robolectric.buildService(FetchFriendsService.class).create().startCommand(0, 1).get();
        // Stopping itself is what marks the service as done here.
        waitFor("the friends to be stored", () -> shadowOf(service).isStoppedBySelf());

        List<EzUser> friends = IMDao.getInstance(app()).getFriends(me.uid);
        assertEquals(2, friends.size());
        HashSet<String> names = new HashSet<>();
        // Keys combine uid and nickname so both must match together.
        for (EzUser u : friends) names.add(u.getUid() + ":" + u.getNickName());
        assertTrue(names.contains(doctor.uid + ":王医生"));
        assertTrue(names.contains(nurse.uid + ":张护士"));
    }
}
