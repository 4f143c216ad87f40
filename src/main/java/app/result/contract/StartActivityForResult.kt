package app.result.contract

import android.content.Context
import android.content.Intent

import androidx.activity.result.ActivityResult

/**
 * An [ActivityContract] to start an [Activity] for a result, using the [Intent]
 * provided as the input -- and returning back the resulting [Activity]'s [ActivityResult].
 */
class StartActivityForResult : ActivityContract<Intent, ActivityResult>() {

  companion object {}

  /**
   * The caller's intent is launched as given, with nothing added.
   */
  override fun createIntent(context: Context, input: Intent): Intent = input

  /**
   * Every result code is passed through unchanged, so the caller must check it.
   */
  override fun parseResult(resultCode: Int, intent: Intent?): ActivityResult {
    return ActivityResult(resultCode, intent)
  }
}
