package com.ez08.module.auth.fragment;

import android.Manifest;
import android.graphics.Bitmap;

import com.ez08.module.auth.AuthAppTest;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.auth.activity.PersonCenterActivity;
import com.ez08.module.auth.activity.PersonInfoActivity;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

import standin.CoreRoutes;
import standin.StandInServer;

import static ez08.com.R.id.btn_pick_photo;
import static ez08.com.R.id.center_header;
import static ez08.com.R.id.user_info_avatar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Person info (PersonInfoFragment): the avatar is changed with a gallery pick, cropped and uploaded. */
public class PersonInfoAvatarTest extends AuthAppTest {
    @Test
    public void pickedPictureBecomesTheAvatar() throws Exception {
        StandInServer.User user = cacheUser("13800000106").user;
        File picture = new File(app().getExternalFilesDir(null), "me.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        gallery(picture);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        restartApp();
        PersonCenterActivity center = accountCentre();
        click(center, center_header);
        PersonInfoActivity info = next(center, PersonInfoActivity.class);
        assertNull(EzAuthHelper.getEZDrupalUser().getHeadImage());

        click(info, user_info_avatar);
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(btn_pick_photo).performClick();
        pickFirstPicture(info);
        cropDone(info);
        waitFor("the new avatar in the profile", () -> EzAuthHelper.getEZDrupalUser().getHeadImage() != null);
        CoreRoutes.StoredFile file = server.part(CoreRoutes.class).files.values().iterator().next();
        assertEquals(user.uid, file.uid);
        assertEquals(file.fid, ((JSONObject) user.fields.get("field_user_avatar")).getJSONArray("und").getJSONObject(0).getString("fid"));
        assertEquals(file.fid, EzAuthHelper.getEZDrupalUser().getHeadImage().getFid());
    }
}
