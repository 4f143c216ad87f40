package com.google.android.vending.expansion.downloader;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Stand-in for the APK-expansion downloader library's DownloaderClientMarshaller, which no
 * registry serves: only startDownloadServiceIfRequired(Context, Intent, Class). It keeps no record
 * of downloaded files, so, as the library does on a first run, it starts the download service (which
 * must be declared, else NameNotFoundException) with the intent's extras and answers that the
 * licence check is required.
 */
public class DownloaderClientMarshaller {
    public static final int LVL_CHECK_REQUIRED = 1;

    public static int startDownloadServiceIfRequired(Context context, Intent notificationClient, Class<?> serviceClass)
            throws PackageManager.NameNotFoundException {
        ComponentName service = new ComponentName(context, serviceClass);
        context.getPackageManager().getServiceInfo(service, 0);
        Intent fileIntent = new Intent().setComponent(service);
        if (notificationClient.getExtras() != null) {
            fileIntent.putExtras(notificationClient.getExtras());
        }
        context.startService(fileIntent);
        return LVL_CHECK_REQUIRED;
    }
}
