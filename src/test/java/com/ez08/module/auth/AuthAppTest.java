package com.ez08.module.auth;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.app.AlertDialog;
import android.widget.GridView;
import android.view.View;
import android.widget.TextView;

import com.ex.app.ShellTest;
import com.ex.app.WindowsActivity;
import com.ex.app.activity.PersonCenterActivity;
import com.ez08.module.auth.activity.BindAccountActivity;
import com.ez08.module.auth.activity.ImageGridActivity1;
import com.ez08.module.auth.activity.LoginActivity;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.SharedPreferencesHelper;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import java.io.File;
import java.io.FileOutputStream;

import standin.CoreRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the account tests share: reaching the login screen and the personal centre, typing, codes. */
public abstract class AuthAppTest extends ShellTest {

    /** The login screen as a returning user without a session sees it after the splash. */
    protected LoginActivity loginScreen() throws Exception {
        SharedPreferencesHelper.getInstance(app()).setValue("isFirstIn", false);
        return next(launch(), LoginActivity.class);
    }

    /** The personal centre of a cached user, opened from the main window's setting icon. */
    protected PersonCenterActivity personCenter() throws Exception {
        WindowsActivity main = next(launch(), WindowsActivity.class);
        main.findViewById(com.ex.app.R.id.img_setting).performClick();
        return next(main, PersonCenterActivity.class);
    }

    /** The personal centre of the account module, from the main window's 个人中心 tile, its account rows shown. */
    protected com.ez08.module.auth.activity.PersonCenterActivity accountCentre() throws Exception {
        WindowsActivity main = openMain("个人中心");
        click(tile(main, "个人中心"));
        com.ez08.module.auth.activity.PersonCenterActivity centre =
                next(main, com.ez08.module.auth.activity.PersonCenterActivity.class);
        assertTrue(centre.findViewById(ez08.com.R.id.account_rows).isShown());
        return centre;
    }

    /**
     * 绑定账号 of a user with a phone and Weibo, from the account tile, the phone unbound there (手机号 → 是):
     * the screen then shows 未绑定 and its 手机号 opens BindMobileActivity.
     */
    protected BindAccountActivity phoneUnbound(StandInServer.Session session) throws Exception {
        session.user.fields.put("field_user_weiboid", StandInServer.und("wb-" + session.user.uid));
        keep(session);
        restartApp();
        com.ez08.module.auth.activity.PersonCenterActivity center = accountCentre();
        click(center, ez08.com.R.id.bind_account);
        BindAccountActivity bind = next(center, BindAccountActivity.class);
        assertEquals("已绑定", ((TextView) bind.findViewById(ez08.com.R.id.phone_num)).getText().toString());
        click(bind, ez08.com.R.id.phone);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the phone shown as unbound",
                () -> "未绑定".equals(((TextView) bind.findViewById(ez08.com.R.id.phone_num)).getText().toString()));
        return bind;
    }

    /** Taps the first picture of the picker the screen opened and hands its result back to the screen. */
    protected void pickFirstPicture(Activity screen) {
        org.robolectric.shadows.ShadowActivity.IntentForResult opened = shadowOf(screen).getNextStartedActivityForResult();
        ImageGridActivity1 picker = Robolectric.buildActivity(ImageGridActivity1.class, opened.intent).setup().get();
        GridView grid = (GridView) picker.findViewById(ez08.com.R.id.gridview);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        shadowOf(screen).receiveResult(opened.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** The gallery holding one picture, which the app may read. */
    protected void galleryPicture() throws Exception {
        File picture = new File(app().getExternalFilesDir(null), "me.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        gallery(picture);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** In the avatar chooser that the screen showed: the gallery, its first picture, cropped. */
    protected void pickAndCrop(Activity screen) {
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(ez08.com.R.id.btn_pick_photo).performClick();
        pickFirstPicture(screen);
        cropDone(screen);
    }

    /** Waits for the profile's avatar: the picture that the server stored for the user. */
    protected CoreRoutes.StoredFile uploadedAvatar(StandInServer.User user) throws Exception {
        waitFor("the new avatar in the profile", () -> EzAuthHelper.getEZDrupalUser().getHeadImage() != null);
        CoreRoutes.StoredFile file = server.part(CoreRoutes.class).files.values().iterator().next();
        assertEquals(user.uid, file.uid);
        assertEquals(file.fid, ((JSONObject) user.fields.get("field_user_avatar")).getJSONArray("und").getJSONObject(0).getString("fid"));
        return file;
    }

    /** The system's crop screen that the screen opened, done (it writes the crop over its output). */
    protected void cropDone(Activity screen) {
        org.robolectric.shadows.ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        android.net.Uri out = crop.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        if (out != null && !out.equals(crop.intent.getData())) {
            try {
                java.nio.file.Files.copy(new File(crop.intent.getData().getPath()).toPath(), new File(out.getPath()).toPath(),
                        java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
    }

    protected void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    protected void click(Activity screen, int id) {
        View view = screen.findViewById(id);
        assertNotNull("no view " + id + " on " + screen, view);
        view.performClick();
    }

    /** Asks for a code on the screen and waits for the server to send it to the phone. */
    protected String requestCode(final Activity screen, final String mobile) throws Exception {
        server.smsCodes.remove(mobile);
        click(screen, ez08.com.R.id.identify_click);
        waitFor("an SMS code for " + mobile, () -> server.smsCodes.containsKey(mobile));
        return server.smsCodes.get(mobile);
    }

    /** Asks for a code on the screen, leaves the screen before the answer and waits for the answer. */
    protected void leaveWhileTheCodeIsSent(ActivityController<? extends Activity> screen) throws Exception {
        click(screen.get(), ez08.com.R.id.identify_click);
        screen.get().finish();
        screen.pause().stop().destroy();
        waitToast("验证码已经发送，请稍候");
    }

    /** Waits until the screen has started the given activity and returns the intent. */
    protected Intent waitStarted(final Activity from, final Class<? extends Activity> expected) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(expected.getSimpleName() + " to start", () -> {
            Intent intent = shadowOf(from).peekNextStartedActivity();
            if (intent != null && expected.getName().equals(intent.getComponent().getClassName())) {
                started[0] = intent;
                return true;
            }
            if (intent != null) shadowOf(from).getNextStartedActivity();
            return false;
        });
        return started[0];
    }

    /** Waits for a toast with the given text (trimmed; the app shows the text after a colon). */
    protected void waitToast(final String text) throws Exception {
        waitFor("toast " + text, () -> ShadowToast.getTextOfLatestToast() != null
                && text.equals(ShadowToast.getTextOfLatestToast().trim()));
    }

    /** The server session the app keeps (prefs cookie), checked to belong to the user. */
    protected StandInServer.Session keptSession(StandInServer.User user) {
        String appid = EZGlobalProperties.appid;
        SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance(app());
        StandInServer.Session session = server.sessions.get(prefs.getValue(appid + "_cookie"));
        if (session == null) fail("the app keeps no session of the server: " + prefs.getValue(appid + "_cookie"));
        assertEquals(user.uid, session.user.uid);
        assertEquals(session.token, prefs.getValue(appid + "_token"));
        assertEquals(user.uid, EzAuthHelper.getUid());
        return session;
    }

    protected StandInServer.User user(String mobile) {
        for (StandInServer.User u : server.users.values()) {
            if (mobile.equals(u.mobile)) return u;
        }
        return null;
    }
}
