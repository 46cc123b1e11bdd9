/*
 * Hands an APK file to the system installer and falls back to opening a market URL through a
 * browser chooser. It also reads the label, icon and package name from an archive that is not
 * installed. install calls openInBrowser when launching the installer fails. getApkIcon wraps
 * getApkInfo with a static per-path icon cache shared by all callers.
 */
package com.bradetro.vp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

public class ApkUtils {
    public static void install(final Context context, final File file, final String marketUrl) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets callers pass a non-Activity context such as the application.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri data = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(data, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }
            context.startActivity(intent);
        } catch (Throwable t) {
            t.printStackTrace();
            openInBrowser(context, marketUrl);
        }
    }

    public static void openInBrowser(Context context, String uriStr) {
        try {
            // A null or empty URL does nothing and shows no toast.
            if (!TextUtils.isEmpty(uriStr)) {
                Intent actionIntent = new Intent();
                actionIntent.setAction(Intent.ACTION_VIEW);
                actionIntent.setData(Uri.parse(uriStr));
                // NEW_TASK: install falls back to this with a non-Activity context.
                context.startActivity(Intent.createChooser(actionIntent, "choose browser").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "error,please visit website!", Toast.LENGTH_LONG).show();
        }
    }

    public static class ApkInfo {
        public String appName;
        public Drawable icon;
        public String packageName;
    }

    public static ApkInfo getApkInfo(Context context, String apkFilePath) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(apkFilePath, PackageManager.GET_ACTIVITIES);
            if (info != null) {
                ApplicationInfo appInfo = info.applicationInfo;
                // The parsed archive has no source path set, so the label and icon cannot be
                // loaded from its resources until these point at the file.
                appInfo.sourceDir = apkFilePath;
                appInfo.publicSourceDir = apkFilePath;
                String appName = pm.getApplicationLabel(appInfo).toString();
                String packageName = appInfo.packageName;
                Drawable icon = pm.getApplicationIcon(appInfo);
                // An empty label gives null even when the package parsed, and any Throwable also
                // gives null.
                if (!TextUtils.isEmpty(appName)) {
                    ApkInfo apk = new ApkInfo();
                    apk.appName = appName;
                    apk.icon = icon;
                    apk.packageName = packageName;
                    return apk;
                }
            }
        } catch (Throwable e) {

        }
        return null;
    }

    /**
     * Keyed by file path and never cleared here, so a file replaced at the same path keeps its old
     * icon. Failed lookups are not cached and are parsed again on each call.
     */
    public static ConcurrentHashMap<String, Drawable> cachedApkIconMap = new ConcurrentHashMap<>();

    public static Drawable getApkIcon(Context context, String apkFilePath) {
        // Check-then-act: concurrent callers may both parse the same file, and the later put
        // overwrites the earlier one.
        if (cachedApkIconMap.containsKey(apkFilePath)) {
            return cachedApkIconMap.get(apkFilePath);
        }
        ApkInfo apk = ApkUtils.getApkInfo(context, apkFilePath);
        if (apk != null) {
            cachedApkIconMap.put(apkFilePath, apk.icon);
            return apk.icon;
        }
        return null;
    }
}
