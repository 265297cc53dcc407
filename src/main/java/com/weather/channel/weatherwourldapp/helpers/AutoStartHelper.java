package com.weather.channel.weatherwourldapp.helpers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.weather.channel.weatherwourldapp.R;

/**
 * Some makers' Android builds stop apps from starting in the background until the user allows it
 * in the maker's own "auto-start" screen. No API tells whether the user did, so opening that
 * screen once counts as done.
 */
public class AutoStartHelper {

    private static final String KEY_AUTO_START_OPENED = "KEY_AUTO_START_OPENED";

    /**
     * Builds where new apps start with auto-start off (MIUI, EMUI, ColorOS, Funtouch OS).
     * Package and activity of each auto-start screen.
     */
    private static final String[][] BLOCKING_SCREENS = {
            {"com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"},
            {"com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"},
            {"com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"},
            {"com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"},
            {"com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity"},
            {"com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity"},
            {"com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"},
            {"com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"},
    };

    /**
     * Other builds with an auto-start screen.
     */
    private static final String[][] OTHER_SCREENS = {
            {"com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"},
            {"com.asus.mobilemanager", "com.asus.mobilemanager.entry.FunctionActivity"},
    };

    /**
     * This device has an auto-start screen, so its state is worth checking.
     */
    public static boolean shouldCheckAutoStart(Context context) {
        return findScreen(context, BLOCKING_SCREENS) != null || findScreen(context, OTHER_SCREENS) != null;
    }

    /**
     * This device has an auto-start screen the user has not been to yet.
     */
    public static boolean shouldShowEnableAutoStart(Context context) {
        return shouldCheckAutoStart(context) && !SharedPreference.getBoolean(context, KEY_AUTO_START_OPENED, false);
    }

    /**
     * The auto-start screen found belongs to a build that blocks new apps by default.
     */
    public static boolean hasAutoStartWarning(Context context) {
        return findScreen(context, BLOCKING_SCREENS) != null;
    }

    /**
     * True when nothing is known to block auto-start: there is no such screen or the user has been
     * to it.
     */
    public static boolean isAutoStartEnabled(Context context) {
        return !shouldShowEnableAutoStart(context);
    }

    /**
     * Explains why auto-start is needed; the positive button opens the auto-start screen, then
     * calls callback (may be null).
     */
    public static void showAutoStartDialog(Context context, MaterialDialog.SingleButtonCallback callback) {
        new MaterialDialog.Builder(context)
                .content(R.string.lbl_enable_auto_start_content)
                .positiveText(R.string.button_settings)
                .negativeText(R.string.button_cancel)
                .onPositive((dialog, which) -> {
                    openScreen(context);
                    if (callback != null) {
                        callback.onClick(dialog, which);
                    }
                })
                .show();
    }

    /**
     * Opens the auto-start screen at once, then calls callback (may be null) as a positive answer;
     * no dialog is shown, so the callback's dialog is null.
     */
    public static void openAutoStartSettings(Context context, MaterialDialog.SingleButtonCallback callback) {
        openScreen(context);
        if (callback != null) {
            callback.onClick(null, DialogAction.POSITIVE);
        }
    }

    private static void openScreen(Context context) {
        Intent intent = findScreen(context, BLOCKING_SCREENS);
        if (intent == null) {
            intent = findScreen(context, OTHER_SCREENS);
        }
        if (intent == null) {
            return;
        }
        try {
            context.startActivity(intent);
            SharedPreference.setBoolean(context, KEY_AUTO_START_OPENED, true);
        } catch (Exception e) {
            // The screen may exist but not be open to other apps.
            DebugLog.loge(e);
        }
    }

    /**
     * The first screen of the list that this device has, or null.
     */
    private static Intent findScreen(Context context, String[][] screens) {
        for (String[] screen : screens) {
            Intent intent = new Intent().setComponent(new ComponentName(screen[0], screen[1]));
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                return intent;
            }
        }
        return null;
    }
}
