/*
 * Requests one permission by wrapping it in a one-element array for the shared multiple-permission
 * intent. It answers true at once when the permission is already granted, and otherwise reads the
 * grant codes returned.
 */
package app.result.contract

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

import androidx.core.content.ContextCompat

import decoder.StringDecoder

/**
 * An [ActivityContract] to request a permission.
 *
 * A simpler version of [RequestMultiplePermissions] that requests one permission at a time.
 */
class RequestPermission : ActivityContract<String, Boolean>() {
  override fun createIntent(context: Context, input: String) =
    RequestMultiplePermissions.createIntent(arrayOf(input))

  /**
   * Only a granted permission produces an immediate result; a denied one returns null so the
   * request is launched.
   */
  override fun getSynchronousResult(context: Context, input: String): SynchronousResult<Boolean>? {
    val granted =
      ContextCompat.checkSelfPermission(context, input) == PackageManager.PERMISSION_GRANTED

    if (granted) {
      return SynchronousResult(true)
    }

    return null
  }

  override fun parseResult(resultCode: Int, intent: Intent?): Boolean {
    if (intent == null || resultCode != Activity.RESULT_OK) {
      return false
    }

    val grantResults = intent.getIntArrayExtra(StringDecoder.decode(8079))
    // True if any returned grant code is granted; a missing array gives false.
    return grantResults?.any { it == PackageManager.PERMISSION_GRANTED } ?: false
  }
}
