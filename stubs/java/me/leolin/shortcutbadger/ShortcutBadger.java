// Stand-in for ShortcutBadger (me.leolin.shortcutbadger, launcher icon badges; not served by
// Maven Central). Badges depend on the device's launcher, which this host lacks, so applying a
// count shows nothing and reports false, as the library does on an unsupported launcher.
package me.leolin.shortcutbadger;

import android.content.Context;

public final class ShortcutBadger {

    private ShortcutBadger() {
    }

    public static boolean applyCount(Context context, int badgeCount) {
        return false;
    }
}
