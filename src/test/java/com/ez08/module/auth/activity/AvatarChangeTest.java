/*
 * Replaces a cached user's old avatar through the header photo viewer. The user starts with an
 * avatar file named old.png, the gallery holds one 400x300 PNG, and reading storage and the camera
 * are allowed before the restart. The test drives the viewer, the chooser popup, the picker and
 * the crop, then hands the viewer's result back to the personal centre. Once the profile's avatar
 * no longer ends in old.png, the stored file must belong to the user, be the file in the profile's
 * avatar field and the helper's head image, and hold some bytes.
 */
package com.ez08.module.auth.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;

import com.ex.app.activity.PersonCenterActivity;
import com.ez08.module.auth.AuthAppTest;
import com.ez08.module.auth.EzAuthHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

import standin.CoreRoutes;
import standin.StandInServer;

import static ez08.com.R.id.btn_pick_photo;
import static ez08.com.R.id.select_photo;
import static ez08.com.R.id.userinfo_photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** Change avatar: the header photo opens ShowHeadPhotoActivity, a gallery pick is cropped, uploaded and becomes the profile's avatar. */
public class AvatarChangeTest extends AuthAppTest {
    @Test
    public void pickedPictureBecomesTheAvatar() throws Exception {
        StandInServer.Session session = cacheUser("13800000101");
        session.user.fields.put("field_user_avatar", new JSONObject().put("und", new JSONArray()
                .put(new JSONObject().put("fid", "0").put("uri", "public://old.png").put("filename", "old.png"))));
        keep(session);
        File picture = new File(app().getExternalFilesDir(null), "me.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        gallery(picture);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        restartApp();
        PersonCenterActivity center = personCenter();

        click(center, userinfo_photo);
        // The intent is peeked rather than taken, so next can still open the viewer from it, and
        // it is used again to deliver the viewer's result.
        Intent viewing = shadowOf(center).peekNextStartedActivity();
        ShowHeadPhotoActivity show = next(center, ShowHeadPhotoActivity.class);
        assertEquals(EzAuthHelper.getEZDrupalUser().getHeadImage().getUrl(), viewing.getStringExtra("imageUrl"));
        click(show, select_photo);
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(btn_pick_photo).performClick();
        pickFirstPicture(show);
        // pickFirstPicture leaves the crop request as the viewer's next started activity, and
        // cropDone answers it with RESULT_OK.
        cropDone(show);
        // The centre receives the viewer's own result code and intent, as the system would deliver
        // them once the viewer finishes.
        shadowOf(center).receiveResult(viewing, shadowOf(show).getResultCode(), shadowOf(show).getResultIntent());

        waitFor("the new avatar in the profile", () -> !EzAuthHelper.getEZDrupalUser().getHeadImage().getUrl().endsWith("old.png"));
        CoreRoutes.StoredFile file = server.part(CoreRoutes.class).files.values().iterator().next();
        assertEquals(session.user.uid, file.uid);
        assertEquals(file.fid, ((JSONObject) session.user.fields.get("field_user_avatar")).getJSONArray("und").getJSONObject(0).getString("fid"));
        assertEquals(EzAuthHelper.getEZDrupalUser().getHeadImage().getFid(), file.fid);
        assertNotEquals(0, file.bytes.length);
    }
}
