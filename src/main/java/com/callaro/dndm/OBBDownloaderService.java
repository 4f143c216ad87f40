package com.callaro.dndm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The expansion-file download service that AlarmReceiver starts; it offers no binding. */
public class OBBDownloaderService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
