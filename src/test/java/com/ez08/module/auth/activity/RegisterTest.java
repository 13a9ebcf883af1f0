/*
 * Exercises the two-step RegisterActivity against StandInServer: a full registration, recreating
 * the activity on either step, and leaving the screen while the code request, the code check or
 * the registration itself is still pending. The helpers build the screen as an ActivityController
 * so that a case can recreate, pause and destroy it. registerScreen is the base, codeTyped adds
 * the number and code, submitStep2 finishes step 2, and leave closes the screen. Cases that end
 * logged in are logged out afterwards by the @After method.
 */
package com.ez08.module.auth.activity;

import android.view.View;
import android.view.ViewGroup;

import com.ex.app.WindowsActivity;
import com.ez08.module.auth.AuthAppTest;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.tools.EZGlobalProperties;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

import static ez08.com.R.id.btn_go_back;
import static ez08.com.R.id.code_load_btn_new;
import static ez08.com.R.id.container;
import static ez08.com.R.id.exit;
import static ez08.com.R.id.et_agean_password;
import static ez08.com.R.id.et_full_name;
import static ez08.com.R.id.et_password;
import static ez08.com.R.id.identify_code;
import static ez08.com.R.id.regist_btn_new;
import static ez08.com.R.id.setpass_next;
import static ez08.com.R.id.sphone_num;
import static ez08.com.R.id.txt_submit;
import static ez08.com.R.id.userName_edit_new;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Registration in two steps (RegisterActivity), from the password login form; ends logged in. */
public class RegisterTest extends AuthAppTest {
    @Test
    public void newPhoneRegistersAndIsLoggedIn() throws Exception {
        String mobile = "13800000031";
        LoginActivity login = loginScreen();
        click(login, code_load_btn_new);
        waitFor("the password form", () -> login.findViewById(userName_edit_new) != null);
        click(login, regist_btn_new);
        RegisterActivity register = next(login, RegisterActivity.class);
        type(register, sphone_num, mobile);
        type(register, identify_code, requestCode(register, mobile));
        click(register, setpass_next);
        waitFor("step 2", () -> register.findViewById(et_full_name) != null);
        type(register, et_full_name, "孙医生");
        type(register, et_password, "pass123");
        type(register, et_agean_password, "pass123");
        click(register, txt_submit);
        waitStarted(register, WindowsActivity.class);
        StandInServer.User user = user(mobile);
        assertNotNull(user);
        assertEquals("孙医生", user.nickname);
        assertEquals("pass123", user.password);
        keptSession(user);
    }

    /** A case that ends logged in logs out from the personal centre, so that the next one starts at the login screen. */
    @After
    public void logOut() throws Exception {
        // Cases that never log in leave no uid, and the personal centre is not opened for them.
        if (EzAuthHelper.getUid() == null) return;
        click(personCenter(), exit);
        // Waiting for the uid to clear keeps the next case from starting while logout is still in
        // progress.
        waitFor("logged out", () -> EzAuthHelper.getUid() == null);
    }

    /** The register screen, opened from the password form of the login screen. */
    private ActivityController<RegisterActivity> registerScreen() throws Exception {
        LoginActivity login = loginScreen();
        click(login, code_load_btn_new);
        waitFor("the password form", () -> login.findViewById(userName_edit_new) != null);
        click(login, regist_btn_new);
        // Turns the intent the login screen fired into a controller-built activity, so that the
        // case controls its lifecycle instead of receiving an already started instance.
        return Robolectric.buildActivity(RegisterActivity.class, shadowOf(login).getNextStartedActivity()).setup();
    }

    /** The register screen with the number typed and its code asked for and typed. */
    private ActivityController<RegisterActivity> codeTyped(String mobile) throws Exception {
        ActivityController<RegisterActivity> register = registerScreen();
        type(register.get(), sphone_num, mobile);
        type(register.get(), identify_code, requestCode(register.get(), mobile));
        return register;
    }

    /** Fills in step 2 and submits it. */
    private void submitStep2(RegisterActivity register, String name) {
        type(register, et_full_name, name);
        // The password and its confirmation always match here, so only the name varies between
        // cases.
        type(register, et_password, "pass123");
        type(register, et_agean_password, "pass123");
        click(register, txt_submit);
    }

    /** How many steps the register screen shows at once. */
    private static int shownSteps(RegisterActivity register) {
        ViewGroup steps = (ViewGroup) register.findViewById(container);
        int shown = 0;
        // Counts the children of the container that are VISIBLE; the cases below expect 1 on each
        // step.
        for (int i = 0; i < steps.getChildCount(); i++) {
            if (steps.getChildAt(i).getVisibility() == View.VISIBLE) shown++;
        }
        return shown;
    }

    /** The user goes back from the register screen and it closes. */
    private static void leave(ActivityController<RegisterActivity> register) {
        register.get().findViewById(btn_go_back).performClick();
        // Drives the lifecycle through pause, stop and destroy after the back click, so any reply
        // still in flight arrives at a destroyed activity.
        register.pause().stop().destroy();
    }

    @Test
    public void leavingWhileTheCodeIsSentKeepsTheAppRunning() throws Exception {
        ActivityController<RegisterActivity> register = registerScreen();
        type(register.get(), sphone_num, "13800000032");
        leaveWhileTheCodeIsSent(register);
    }

    @Test
    public void leavingWhileTheCodeIsCheckedKeepsTheAppRunning() throws Exception {
        ActivityController<RegisterActivity> register = codeTyped("13800000033");
        // This click sends the code to be checked, and the screen is closed before that reply is
        // handled.
        click(register.get(), setpass_next);
        leave(register);
        // The toast 下一步 must still appear after the screen is gone.
        waitToast("下一步");
    }

    @Test
    public void recreatedStepsShowAloneAndRegisterTheNumber() throws Exception {
        String mobile = "13800000034";
        // Recreated before step 1 is used at all, so the whole flow runs on the second instance.
        ActivityController<RegisterActivity> controller = registerScreen().recreate();
        type(controller.get(), sphone_num, mobile);
        type(controller.get(), identify_code, requestCode(controller.get(), mobile));
        click(controller.get(), setpass_next);
        waitFor("step 2", () -> controller.get().findViewById(et_full_name) != null);
        assertEquals(1, shownSteps(controller.get()));
        // A second recreation while step 2 is shown must still show only that step, and step 2
        // must still submit.
        RegisterActivity register = controller.recreate().get();
        assertEquals(1, shownSteps(register));
        submitStep2(register, "钱医生");
        waitStarted(register, WindowsActivity.class);
        assertEquals("钱医生", user(mobile).nickname);
    }

    @Test
    public void leavingWhileRegisteringKeepsTheAppRunning() throws Exception {
        String mobile = "13800000035";
        ActivityController<RegisterActivity> register = codeTyped(mobile);
        click(register.get(), setpass_next);
        waitFor("step 2", () -> register.get().findViewById(et_full_name) != null);
        submitStep2(register.get(), "李医生");
        // Closes the screen right after submitting, before the registration reply arrives.
        leave(register);
        // The login must still finish on its own; EZGlobalProperties.mobile takes the new number
        // once it does.
        waitFor("the login", () -> mobile.equals(EZGlobalProperties.mobile));
        keptSession(user(mobile));
    }
}
