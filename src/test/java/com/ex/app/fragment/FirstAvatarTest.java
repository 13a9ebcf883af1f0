package com.ex.app.fragment;

import android.widget.ImageView;

import com.ex.app.activity.PersonCenterActivity;
import com.ez08.module.auth.AuthAppTest;

import org.junit.Test;

import standin.StandInServer;

import static com.ex.app.R.id.userinfo_photo;
import static org.junit.Assert.assertTrue;

/** First avatar: the app's personal centre shows a placeholder; a picked, cropped picture is uploaded as the avatar. */
public class FirstAvatarTest extends AuthAppTest {
    @Test
    public void pickedPictureBecomesTheFirstAvatar() throws Exception {
        StandInServer.User user = cacheUser("13800000107").user;
        galleryPicture();
        restartApp();
        PersonCenterActivity center = personCenter();
        // The avatar spot's layers have a size of their own only when a placeholder fills it.
        assertTrue(((ImageView) center.findViewById(userinfo_photo)).getDrawable().getCurrent().getIntrinsicWidth() > 0);

        click(center, userinfo_photo);
        pickAndCrop(center);
        uploadedAvatar(user);
    }
}
