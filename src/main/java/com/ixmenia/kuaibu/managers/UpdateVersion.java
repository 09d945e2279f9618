/*
 * Runs the app's version check. ischeckUpdateTime reads the time of the last check from private
 * preferences so callers can decide whether an automatic check is due; checkUpdateVersion itself
 * does not test it. checkUpdateVersion stores the current time, asks the server through Retrofit,
 * and compares the returned version with the installed versionName. A newer version goes to
 * showUpdateDialog. Otherwise a manual check gets a toast and an automatic one stays silent.
 */
package com.ixmenia.kuaibu.managers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.ixmenia.kuaibu.models.UpdateVersionDo;
import com.ixmenia.kuaibu.models.UpdateVersionModel;
import com.ixmenia.kuaibu.network.service.UpdateVersionService;
import com.ixmenia.kuaibu.utils.GsonUtils;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Asks the server (getVersion.php) for the latest version. When it is newer than the installed
 * one, a dialog offers the download (opened by its URL); a forced update can't be put off.
 */
public class UpdateVersion {

    /**
     * Preferences file and key that hold the time of the last check, in milliseconds since the
     * epoch.
     */
    private static final String PREFS = "update_version";
    private static final String LAST_CHECK = "last_check";
    /**
     * Automatic checks run at most once a day.
     */
    private static final long CHECK_INTERVAL = 24 * 60 * 60 * 1000L;

    private final Activity activity;
    private final SharedPreferences prefs;

    public UpdateVersion(Activity activity) {
        this.activity = activity;
        this.prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * True when a day has passed since the last check.
     */
    public boolean ischeckUpdateTime() {
        // With nothing stored, the default 0 makes the difference huge, so the first check is
        // always due. If the clock is set back, the difference goes negative and no check is due
        // until the day has passed again.
        return System.currentTimeMillis() - prefs.getLong(LAST_CHECK, 0) >= CHECK_INTERVAL;
    }

    /**
     * manual: the user asked, so a toast also tells when there is no update or the check failed.
     */
    public void checkUpdateVersion(final boolean manual) {
        // The time is stored before the request is sent. A failed or unanswered check therefore
        // still counts and puts off the next automatic check by a day. commit writes the value
        // synchronously.
        prefs.edit().putLong(LAST_CHECK, System.currentTimeMillis()).commit();
        RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint("https://www.shop.example/app/")
                .setConverter(GsonUtils.createConverGson()).build();
        UpdateVersionService service = restAdapter.create(UpdateVersionService.class);
        // No form fields are sent. Retrofit delivers success or failure on the main thread, so the
        // callbacks can touch the UI.
        service.getVersion(new HashMap<String, String>(), new Callback<UpdateVersionDo>() {
            @Override
            public void success(UpdateVersionDo versionDo, Response response) {
                // The answer can arrive after the screen has started to close, so no toast or
                // dialog is shown over it.
                if (activity.isFinishing()) {
                    return;
                }
                // Any result other than 1 is a server-side refusal. Its error text is shown only
                // when the user asked for the check.
                if (versionDo.result != 1) {
                    if (manual) {
                        Toast.makeText(activity, versionDo.error, Toast.LENGTH_SHORT).show();
                    }
                } else if (versionDo.data != null && compareVersion(versionDo.data.version, currentVersion()) > 0) {
                    showUpdateDialog(versionDo.data);
                } else if (manual) {
                    Toast.makeText(activity, "已是最新版本", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (manual && !activity.isFinishing()) {
                    Toast.makeText(activity, "检查更新失败，请稍后再试", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void showUpdateDialog(final UpdateVersionModel version) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(version.title)
                .setMessage(version.content)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The update URL is opened in whatever app handles ACTION_VIEW for it.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(version.url)));
                        // A button press closes the dialog, so a forced update shows it again.
                        // This way the user cannot get back to the app without updating.
                        if (version.force == 1) {
                            showUpdateDialog(version);
                        }
                    }
                });
        if (version.force == 1) {
            // With no cancel and no negative button, back presses and outside taps leave the
            // forced dialog open.
            builder.setCancelable(false);
        } else {
            builder.setNegativeButton("以后再说", null);
        }
        builder.show();
    }

    private String currentVersion() {
        try {
            // Returns null when the package lookup fails. compareVersion reads null as "0", so any
            // positive server version then counts as newer.
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Compares dotted versions part by part, numerically where both parts are numbers ("1.10" is
     * above "1.9"); a missing part counts as 0, a null version as "0".
     */
    private static int compareVersion(String a, String b) {
        String[] pa = (a == null ? "0" : a).trim().split("\\.");
        String[] pb = (b == null ? "0" : b).trim().split("\\.");
        // Runs to the longer of the two. For "2.0" against "2", the second part compares "0" with
        // the filled-in "0", so the result is 0 (equal).
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String x = i < pa.length ? pa[i] : "0";
            String y = i < pb.length ? pb[i] : "0";
            int c;
            try {
                // Parts are compared as numbers when both parse as longs. If either part does not,
                // the two strings are compared as text instead.
                c = Long.compare(Long.parseLong(x), Long.parseLong(y));
            } catch (NumberFormatException e) {
                c = x.compareTo(y);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }
}
