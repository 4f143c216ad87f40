package com.callaro.dndm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.b_2;

/**
 * Passes each alarm broadcast to b_2.d with OBBDownloaderService. A NameNotFoundException is only
 * printed, and the broadcast then ends with no further action.
 */
public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            b_2.d(context, intent, OBBDownloaderService.class);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
