/*
 * Drives the wall background picker in one's own profile settings. openPicker caches a user, keeps
 * the user's space entity, and restarts the app. It waits until the current user has loaded with a
 * pids object, then opens the settings from the wall and taps the gallery option in the chooser
 * popup. It fills the fields me and space, which the tests read afterwards. With storage granted,
 * a picture placed in the gallery is picked and confirmed, and the space must end with one
 * background file owned by the user. With storage refused, a toast shows and no gallery grid is
 * started.
 */
package com.ez08.module.zone.view;

import android.Manifest;
import android.content.pm.PackageManager;
import android.widget.GridView;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.newzone.EzDataActivity;
import com.ez08.module.newzone.EzQzMyMainActivity;
import com.ez08.module.newzone.FeedTest;
import com.ez08.module.zone.activity.ImageGridActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import standin.CoreRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** The image picker of the profile settings: a picture from the device's gallery becomes the wall's background. */
public class ImagePickerTest extends FeedTest {
    /**
     * The user's space entity, whose background field the first test reads after saving.
     */
    private CoreRoutes.Entity space;
    private StandInServer.Session me;

    /** One's own profile settings, opened from one's wall, with the picker's chooser open. */
    private EzDataActivity openPicker(String mobile) throws Exception {
        me = cacheUser(mobile);
        space = space(me.user);
        restartApp();
        // The wall opens only once the logged-in user is loaded and its pids field is a
        // JSONObject.
        waitFor("own user", () -> EzAuthHelper.getEZDrupalUser() != null
                && EzAuthHelper.getEZDrupalUser().getFiledValue("pids") instanceof org.json.JSONObject);
        EzQzMyMainActivity wall = wall(me.user);
        wall.findViewById(ez08.com.R.id.more).performClick();
        EzDataActivity settings = next(wall, EzDataActivity.class);
        settings.findViewById(ez08.com.R.id.im_plus_icon).performClick();
        // The chooser is the latest popup. Its pick-photo button either asks for storage or starts
        // the gallery, depending on the permission each test sets.
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(ez08.com.R.id.btn_pick_photo).performClick();
        return settings;
    }

    @Test
    public void picksABackgroundFromTheGallery() throws Exception {
        File picture = new File(app().getCacheDir(), "lake.png");
        // A 40 by 30 PNG is written with ImageIO, so the gallery holds a real image file.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", picture);
        gallery(picture);
        // Read permission is granted before opening, so the button goes on to the gallery instead
        // of asking.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        EzDataActivity settings = openPicker("13800000171");

        ShadowActivity.IntentForResult opened = shadowOf(settings).getNextStartedActivityForResult();
        ImageGridActivity picker = Robolectric.buildActivity(ImageGridActivity.class, opened.intent).setup().get();
        GridView grid = (GridView) picker.findViewById(ez08.com.R.id.gridview);
        // The first cell is built straight from the adapter, and its s_group is clicked to select
        // the one picture.
        grid.getAdapter().getView(0, null, grid).findViewById(ez08.com.R.id.s_group).performClick();
        picker.findViewById(ez08.com.R.id.btn_new_chat).performClick();
        // The picker's result code and intent are handed to the settings screen by hand.
        shadowOf(settings).receiveResult(opened.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        waitFor("saved", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one background fid is stored, and the file it names exists and belongs to the
        // user.
        List<String> fids = space.all("field_pps_background_pic", "fid");
        assertEquals(1, fids.size());
        CoreRoutes.StoredFile file = core().files.get(fids.get(0));
        assertNotNull(file);
        assertEquals(me.user.uid, file.uid);
    }

    @Test
    public void refusedStorageOpensNoGallery() throws Exception {
        EzDataActivity settings = openPicker("13800000172");
        ShadowActivity.PermissionsRequest asked = shadowOf(settings).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // The denial is fed to the settings screen directly, with the request code it asked with.
        settings.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("存储空间权限未开启，请到设置-应用中开启存储空间权限", ShadowToast.getTextOfLatestToast());
        // Every activity started for result is drained, and none may be the gallery grid. An
        // intent without a component compares as null.
        for (ShadowActivity.IntentForResult o; (o = shadowOf(settings).getNextStartedActivityForResult()) != null; ) {
            assertNotEquals(ImageGridActivity.class.getName(), o.intent.getComponent() == null ? null : o.intent.getComponent().getClassName());
        }
    }
}
