/*
 * A short-lived activity that getPushPermission starts when the permission is not yet held. It
 * hides the status and navigation bars, asks for the runtime permission on API 33 and above, and
 * passes the answer to GppFirebasePush.setPermissionIsGranted before it finishes. If the
 * permission is already granted, it reports true and finishes without showing a prompt.
 */
package com.callaro.gpppushservice

import android.content.pm.PackageManager
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.activity.result.contract.ActivityResultContracts
import com.callaro.commonlibrary.Debug
import fidwow.StringTable

class GppPermissionActivity : AppCompatActivity() {
    val TAG = StringTable.get(6601)
    /**
     * registerForActivityResult must be called before the activity reaches STARTED, so it is done
     * in a property initializer; the callback reports both grant and refusal, then closes the
     * activity.
     */
    private val requestPermissionLauncher =
        registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted: Boolean ->
            GppFirebasePush.getInstance().setPermissionIsGranted(isGranted)
            finish()
        }

    /**
     * Does nothing below API 33, which matches getPushPermission, the only shown code that starts
     * this activity and does so only on API 33 and above.
     */
    private fun askNotificationPermission() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, StringTable.get(6603))
                == PackageManager.PERMISSION_GRANTED
            ) {
                Debug.Log(TAG, StringTable.get(6604))
                GppFirebasePush.getInstance().setPermissionIsGranted(true)
                finish()
            } else {
                Debug.Log(TAG, StringTable.get(6604))
                requestPermissionLauncher.launch(StringTable.get(6603))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val windowInsetsController = WindowInsetsControllerCompat(window, window.decorView)

        windowInsetsController.hide(WindowInsetsCompat.Type.statusBars())
        windowInsetsController.hide(WindowInsetsCompat.Type.navigationBars())

        super.onCreate(savedInstanceState)


        askNotificationPermission()
    }
}
