/*
 * Drives a cached user's avatar change end to end: a gallery picture is set up and the app
 * restarts, the account centre opens the person-info screen, and the avatar is picked and cropped;
 * the test then checks the uploaded file id and a saved local copy.
 */
package com.ez08.module.auth.fragment;

import com.ez08.module.auth.AuthAppTest;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.auth.activity.PersonCenterActivity;
import com.ez08.module.auth.activity.PersonInfoActivity;

import org.junit.Test;

import java.io.File;

import standin.StandInServer;

import static ez08.com.R.id.center_header;
import static ez08.com.R.id.user_info_avatar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Person info (PersonInfoFragment): the avatar is changed with a gallery pick, cropped and uploaded. */
public class PersonInfoAvatarTest extends AuthAppTest {
    @Test
    public void pickedPictureBecomesTheAvatar() throws Exception {
        StandInServer.User user = cacheUser("13800000106").user;
        galleryPicture();
        restartApp();
        PersonCenterActivity center = accountCentre();
        click(center, center_header);
        PersonInfoActivity info = next(center, PersonInfoActivity.class);
        // The cached profile starts with no head image, so the later check shows that the upload
        // is what set one.
        assertNull(EzAuthHelper.getEZDrupalUser().getHeadImage());

        click(info, user_info_avatar);
        pickAndCrop(info);
        // The profile's head image must carry the id of the file the server recorded as this
        // user's uploaded avatar.
        assertEquals(uploadedAvatar(user).fid, EzAuthHelper.getEZDrupalUser().getHeadImage().getFid());
        // The cropped picture is also kept as me.png in the app's external files directory.
        assertTrue(new File(app().getExternalFilesDir(null), "me.png").exists());
    }
}
