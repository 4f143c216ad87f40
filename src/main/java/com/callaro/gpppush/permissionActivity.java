/*
 * A screen that asks for the notification permission, hands the answer to
 * gppPushService.setPermissionIsGranted, and then finishes. If the permission is already held,
 * onCreate reports true at once. Otherwise it launches the system request, and the launcher's
 * callback reports the user's choice.
 */
package com.callaro.gpppush;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import strings.StringTable;

public final class permissionActivity extends AppCompatActivity {
    private final String TAG = StringTable.get(1321);

    /**
     * Registered as a field initializer, so it exists before the activity starts, as the
     * activity-result API requires.
     */
    private final ActivityResultLauncher<String> requestPermissionLauncher = registerForActivityResult(
        new ActivityResultContracts.RequestPermission(),
        isGranted -> {
            gppPushService.Companion.getInstance().setPermissionIsGranted(isGranted);
            finish();
        });

    /**
     * Below API 33 nothing is reported and finish is not called. gppPushService opens this
     * activity only on API 33 and up.
     */
    private void askNotificationPermission() {
        // This is only necessary for API level >= 33 (TIRAMISU)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            String permission = StringTable.get(1323);
            if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                gppPushService.Companion.getInstance().setPermissionIsGranted(true);
                finish();
            } else { // Directly ask for the permission
                requestPermissionLauncher.launch(permission);
            }
        }
    }

    public final String getTAG() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        askNotificationPermission();
    }
}
