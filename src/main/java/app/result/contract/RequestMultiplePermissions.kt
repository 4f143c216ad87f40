/*
 * Requests several permissions as one activity result. The companion builds the launch intent,
 * which RequestPermission also reuses for a single permission. getSynchronousResult skips the
 * launch when nothing needs asking, and parseResult turns the returned extras into a map from
 * permission name to granted flag.
 */
package app.result.contract

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

import androidx.core.content.ContextCompat

import decoder.StringDecoder

/**
 * An [ActivityContract] to request several permissions at once.
 */
class RequestMultiplePermissions : ActivityContract<Array<String>, Map<String, Boolean>>() {

  companion object {
    /**
     * Creates the intent that requests the given permissions.
     */
    fun createIntent(input: Array<String>): Intent =
      Intent(StringDecoder.decode(6786))
        .putExtra(StringDecoder.decode(6787), input)
  }

  override fun createIntent(context: Context, input: Array<String>): Intent =
    createIntent(input)

  override fun getSynchronousResult(
    context: Context,
    input: Array<String>
  ): SynchronousResult<Map<String, Boolean>>? {
    // An empty request yields an empty map at once, with nothing launched.
    if (input.isEmpty()) {
      return SynchronousResult(emptyMap())
    }

    // A result is available at once only when every permission is already granted; one missing
    // grant returns null, so the activity must be launched.
    val allGranted =
      input.all { permission ->
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
      }

    if (allGranted) {
      return SynchronousResult(input.associateWith { true })
    }

    return null
  }

  override fun parseResult(resultCode: Int, intent: Intent?): Map<String, Boolean> {
    // A non-OK result code gives an empty map, and so does a missing intent.
    if (resultCode != Activity.RESULT_OK) {
      return emptyMap()
    }

    if (intent == null) {
      return emptyMap()
    }

    val permissions = intent.getStringArrayExtra(StringDecoder.decode(7952))
    val grantResults = intent.getIntArrayExtra(StringDecoder.decode(7953))

    return if (grantResults != null && permissions != null) {
      // Names and grant codes are paired by position, and zip stops at the shorter array, so 3
      // names with 2 codes give 2 entries; for a repeated name, toMap keeps the last pair.
      permissions.zip(grantResults.map { it == PackageManager.PERMISSION_GRANTED }).toMap()
    } else {
      emptyMap()
    }
  }
}
