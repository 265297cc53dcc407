package com.weather.channel.weatherwourldapp.helpers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;

import com.utility.SharedPreference;
import com.weather.channel.weatherwourldapp.R;
import com.weather.channel.weatherwourldapp.network.DeveloperIdLoader;

import java.util.ArrayList;
import java.util.List;

public class AppLinks {
    public static String developerQuery = "";
    /**
     * Only saves the query in preferences under MORE_APPS_INFO; developerQuery is left unchanged.
     */
    public static void setMoreAppsInfo(Context context, String query) {
        SharedPreference.setString(context, "MORE_APPS_INFO", query);
    }
    public static void openPlayStore(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK allows starting the activity from a non-activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            intent.setData(Uri.parse("market://details?id=com.weather.channel.weatherwourldapp"));
            context.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            try {
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.weather.channel.weatherwourldapp"));
                context.startActivity(intent);
            } catch (Exception e) {

            }
        }
    }

    public static void openDeveloperPage(Context context) {
        String query = developerQuery;
        if (query.isEmpty())
            query = "developer?id=SampleStudio";

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            intent.setData(Uri.parse("market://" + query));
            context.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            try {
                intent.setData(Uri.parse("https://play.google.com/store/apps/" + query));
                context.startActivity(intent);
            } catch (Exception e) {

            }
        }
    }

    public static void openWebsite(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            intent.setData(Uri.parse("https://samplestudio.example"));
            context.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            try {
                intent.setData(Uri.parse("https://samplestudio.example"));
                context.startActivity(intent);
            } catch (Exception e) {

            }
        }
    }

    public static void sendFeedbackEmail(Context context) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/email");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@samplestudio.example"});
        // The subject is the report-problem label followed by the app name; the chooser title
        // reuses that label.
        final String subject = context.getString(R.string.lbl_report_problem) + " " + context.getString(R.string.app_name);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        context.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.lbl_report_problem)));
    }

    /**
     * Builds one share intent for each listed app keyword that matches an installed app and shows
     * them all in one chooser; does nothing if none match.
     */
    public static void shareApp(Context context) {
        if(context == null)
            return;
        final List<Intent> shareIntents = new ArrayList<>();
        String[] shareApps = {"facebook", "twitter", "plus" , "line", "zalo", "gmail"};
        for (String shareApp : shareApps) {
            Intent shareIntent = createShareIntent(context, shareApp);
            if (shareIntent != null)
                shareIntents.add(shareIntent);
        }

        if (!shareIntents.isEmpty()) {
            try {
                // The first intent becomes the chooser's main target and the rest go in
                // EXTRA_INITIAL_INTENTS; remove(0) keeps that first one from being listed twice.
                Intent chooserIntent = Intent.createChooser(shareIntents.remove(0), "Share app");
                chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                        shareIntents.toArray(new Parcelable[shareIntents.size()]));
                context.startActivity(chooserIntent);
            } catch (Exception e) {

            }
        }
    }

    private static Intent createShareIntent(Context context, String app) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (app.equals("gmail"))
            intent.setType("*/*");
        else
            intent.setType("text/plain");
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> activityList = pm.queryIntentActivities(intent, 0);
        if (!activityList.isEmpty()) {
            boolean found = false;
            for (final ResolveInfo resolveInfo : activityList) {
                // Substring match, so one keyword can match several packages; the first one in the
                // resolver's order wins.
                if ((resolveInfo.activityInfo.packageName.toLowerCase().contains(app)) || (resolveInfo.activityInfo.name.toLowerCase().contains(app))) {
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Android Weather app");
                    intent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=com.weather.channel.weatherwourldapp");
                    intent.setPackage(resolveInfo.activityInfo.packageName);
                    found = true;
                    break;
                }
            }
            if (found)
                return intent;
        }
        return null;
    }

    /**
     * Uses the cached query when there is one; otherwise shows a wait dialog and loads the query,
     * then opens the page and hides the dialog inside the loader's callback.
     */
    public static void openDeveloperPageAsync(final Context context) {
        if (!TextUtils.isEmpty(developerQuery)) {
            openDeveloperPage(context);
            return;
        }
        WeatherFormatter.showLoadingDialog(context, context.getString(R.string.lbl_please_wait));
        DeveloperIdLoader developerIdLoader = new DeveloperIdLoader(context, query -> {
            // Whatever the loader returns is cached, so an empty result sends openDeveloperPage to
            // the fixed fallback and makes the next call load again.
            developerQuery = query;
            openDeveloperPage(context);
            WeatherFormatter.hideLoadingDialog();
        });
        developerIdLoader.load();
    }
}
