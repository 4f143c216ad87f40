package app.result.contract

import android.content.Context
import android.content.Intent

/**
 * A contract for starting an activity for a result. It has three main parts:
 * 1. An input type (the [I] generic param)
 * 2. An output result type (the [O] generic param)
 * 3. A way of converting a [I] into an [Intent] and a result code plus [Intent] into a [O].
 *
 * @param I the type of value required to launch.
 * @param O the type of result returned by this contract.
 */
abstract class ActivityContract<I, O> {

  /**
   * Creates an intent that will be used to start the activity.
   */
  abstract fun createIntent(context: Context, input: I): Intent

  /**
   * Converts a result code and the returned [intent] into a [O] type.
   */
  abstract fun parseResult(resultCode: Int, intent: Intent?): O

  /**
   * Returns a result for [input] that is available right away, or null when there is none.
   * The default implementation returns null.
   */
  open fun getSynchronousResult(context: Context, input: I): SynchronousResult<O>? {
    // Returning null means no result is known up front, so the caller launches the intent from
    // createIntent and waits for parseResult.
    return null
  }

  /**
   * A result that is available right away.
   */
  class SynchronousResult<T>(private val value: T) {
    /**
     * Returns the value of this result.
     */
    fun getValue(): T = value
  }
}
