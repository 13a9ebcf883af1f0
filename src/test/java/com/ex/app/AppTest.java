package com.ex.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.SharedPreferencesHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the stand-in server runs on this machine, the app starts as the manifest
 * says. The app keeps singletons in static fields, so each test class runs in a JVM of its own
 * (surefire reuseForks=false) and holds one job.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer().start();
        org.robolectric.shadows.ShadowLog.stream = System.out;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected ExApplication app() {
        return (ExApplication) RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (network answers come back on it). */
    protected void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what + "; the server saw " + server.log);
    }

    /** The launcher's activity, started as the launcher starts it. */
    protected Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        ResolveInfo found = app().getPackageManager().queryIntentActivities(main, 0).get(0);
        Class<? extends Activity> launcher = Class.forName(found.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The activity that the given one started, built and shown as the system would. */
    protected <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + expected.getName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The address a Fresco view was given to show ("" before any): its controller's image request. */
    protected static String imageUri(com.facebook.drawee.view.SimpleDraweeView view) {
        if (view.getController() == null) return "";
        Object supplier = org.robolectric.util.ReflectionHelpers.getField(view.getController(), "mDataSourceSupplier");
        Object request = org.robolectric.util.ReflectionHelpers.getField(supplier, "val$imageRequest");
        return String.valueOf(((com.facebook.imagepipeline.request.ImageRequest) request).getSourceUri());
    }

    /** Stores a logged-in user as the app keeps it, then starts the app's process again. */
    protected StandInServer.Session cacheUser(String mobile) {
        StandInServer.Session session = server.openSession(server.addUser(mobile, "用户" + mobile.substring(7)));
        keep(session);
        return session;
    }

    /** Keeps the session's user as the app stores a login (after the server state was set up). */
    protected void keep(StandInServer.Session session) {
        try {
            String appid = EZGlobalProperties.appid;
            SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance(app());
            prefs.setValue(appid + "_user_json", server.loginAnswer(session).getJSONObject("user").toString());
            prefs.setValue(appid + "_token", session.token);
            prefs.setValue(appid + "_cookie", session.cookie);
            prefs.setValue(appid + "_secretkey", session.user.secretkey);
            prefs.setValue("isFirstIn", false);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new process of the app over the same stored data. */
    protected void restartApp() {
        app().onCreate();
    }

    /** The device's gallery (MediaStore) holding just the given picture. */
    protected void gallery(final java.io.File picture) {
        android.content.ContentProvider media = new android.content.ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public android.database.Cursor query(android.net.Uri uri, String[] columns, String where, String[] args, String order) {
                android.database.MatrixCursor rows = new android.database.MatrixCursor(columns);
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    String c = columns[i];
                    row[i] = c.equals(android.provider.MediaStore.Images.Media.DATA) ? picture.getAbsolutePath()
                            : c.equals(android.provider.MediaStore.Images.Media.BUCKET_DISPLAY_NAME) ? "Camera"
                            : c.equals(android.provider.MediaStore.Images.Media.DATE_ADDED) ? picture.lastModified() / 1000 : 1;
                }
                rows.addRow(row);
                return rows;
            }

            @Override
            public String getType(android.net.Uri uri) {
                return "image/png";
            }

            @Override
            public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
                return null;
            }

            @Override
            public int delete(android.net.Uri uri, String where, String[] args) {
                return 0;
            }

            @Override
            public int update(android.net.Uri uri, android.content.ContentValues values, String where, String[] args) {
                return 0;
            }
        };
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(android.provider.MediaStore.AUTHORITY, media);
    }
}
