package com.ex.app.activity;

import com.ex.app.R;
import com.ex.app.WindowsActivity;

import org.robolectric.annotation.Config;

import standin.ShellRoutes;
import standin.StandInServer;
import standin.TeamRoutes;

/**
 * Shared steps of the team screens' tests: colleagues on the stand-in and the way to a team screen
 * (on a tall screen, so that lists show all their rows).
 */
@Config(qualifiers = "h2000dp")
public abstract class TeamTest extends PatientTest {

    protected TeamRoutes team() {
        return server.part(TeamRoutes.class);
    }

    /** Another user who is a doctor of the team. */
    protected ShellRoutes.Doctor colleague(String mobile, String name, String teamId) {
        StandInServer.User user = server.addUser(mobile, name);
        return shell().addDoctor(user, teamId);
    }

    /** The main window's tile tapped: the screen it opens. */
    protected <T extends android.app.Activity> T fromTile(String tile, Class<T> screen) throws Exception {
        WindowsActivity main = startMain(tile);
        click(tile(main, tile));
        return next(main, screen);
    }

    /** The team page, once its member list shows the doctor. */
    protected TeamActivity teamPage(final String doctor) throws Exception {
        final TeamActivity page = fromTile("我的团队", TeamActivity.class);
        waitFor(doctor + " in the members", () -> find(page.getWindow().getDecorView(), doctor) != null);
        return page;
    }
}
