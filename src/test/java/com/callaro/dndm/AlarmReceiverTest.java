/*
 * Checks the path from an alarm broadcast to the download service. An alarm intent carrying an int
 * extra is sent to AlarmReceiver, and the service intent it starts is read back from the
 * application's shadow. That intent is then driven through the service's create and start-command
 * steps, and the service must have stopped itself by the end.
 */
package com.callaro.dndm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** D1: the expansion-file alarm starts the download service, which stops after the refused licence check. */
@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {
    @Test
    public void alarmStartsTheDownloadServiceThatStopsUnlicensed() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(app, AlarmReceiver.class).putExtra("alarm", 7));
        // Broadcasts are delivered on the main looper, so the looper must be idled before the
        // started service can be seen.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(OBBDownloaderService.class.getName(), started.getComponent().getClassName());
        assertEquals(7, started.getIntExtra("alarm", 0));

        // Only the extra is checked on the started intent, so the service gets the same intent the
        // receiver built, including the value 7.
        OBBDownloaderService service = Robolectric.buildService(OBBDownloaderService.class, started)
                .create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
