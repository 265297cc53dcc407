// Local stand-in for the private com.jndwork.lib library (not served by any registry);
// written from MainActivity's calls. It never takes over the exit: show() returns false,
// so the app runs its own exit dialog.
package com.jndwork.lib;

import android.app.Activity;

public class ExitPrompt {
    /** UI language code the prompt would be shown in; set by the app at start. */
    public static String language;

    private static volatile boolean done;

    /**
     * Would show an exit/rate prompt for appName (contact address email) in the given mode.
     * Returns true only when the prompt took over the exit; this stand-in has no prompt, so false.
     */
    public static boolean show(Activity activity, int mode, String email, String appName) {
        return false;
    }

    /** True once a shown prompt has finished and the activity may close. */
    public static boolean isDone() {
        return done;
    }

    public static void setDone(boolean isDone) {
        done = isDone;
    }
}
