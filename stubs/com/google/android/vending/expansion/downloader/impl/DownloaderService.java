package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Stand-in for the APK-expansion downloader library's DownloaderService, which no registry serves.
 * The library checks the app's licence with Play's licence server on each start before it fetches
 * any file. That server can't be had here, so the check always refuses: every start ends in the
 * library's failed-unlicensed download state, written to the log (nothing here is the library's
 * client), and the service stops itself. It is not sticky and offers no binding.
 */
public abstract class DownloaderService extends Service {
    private static final String TAG = "DownloaderService";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Play's licence server (stand-in): always refuses, so no file is fetched.
        Log.w(TAG, "download state: STATE_FAILED_UNLICENSED");
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
