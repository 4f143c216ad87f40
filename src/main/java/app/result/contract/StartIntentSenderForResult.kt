package app.result.contract

import android.content.Context
import android.content.Intent

import androidx.activity.result.ActivityResult
import androidx.activity.result.IntentSenderRequest

import decoder.StringDecoder

/**
 * An [ActivityContract] to launch an [IntentSenderRequest] for a result -- and return back the
 * resulting [ActivityResult] (includes result code and Intent data).
 */
class StartIntentSenderForResult : ActivityContract<IntentSenderRequest, ActivityResult>() {

  companion object {}

  /**
   * The request is not an intent itself, so it is carried as an extra of a new intent.
   */
  override fun createIntent(context: Context, input: IntentSenderRequest): Intent {
    return Intent(StringDecoder.decode(7755)).putExtra(
      StringDecoder.decode(7756),
      input
    )
  }

  /**
   * Unlike the permission contracts, no result code is turned into an empty or false result here.
   */
  override fun parseResult(resultCode: Int, intent: Intent?): ActivityResult {
    return ActivityResult(resultCode, intent)
  }
}
