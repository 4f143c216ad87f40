/*
 * Turns failed credential results into exception objects and hands them to callbacks, skipping
 * delivery when a cancellation check says so. Bundle results are judged by a boolean flag and two
 * strings passed to a caller-supplied mapper. Activity result codes are judged against RESULT_OK
 * and RESULT_CANCELED. Each helper returns true when it has treated the result as a failure and
 * false when the caller must go on with the success path.
 */
package app.credential

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.CancellationSignal
import androidx.credentials.playservices.CredentialProviderPlayServicesImpl
import strings.StringDecoder
import java.util.concurrent.Executor
import y.k_2
import z.c_2
import z.d_2
import z.f_2
import z.g_2
import z.i_2
import z.l_2

abstract class CredentialProviderBase<T1, T2, R2, R1, E1 : Any>(
    private val context: Context
) : ResultSender(context) {

    /**
     * A missing flag reads as false, so the bundle is left to the caller; otherwise the two
     * strings, either of which may be null, become an E1 through handleResponseCode.
     */
    protected fun handleBundleResult(
        result: Bundle,
        handleResponseCode: (String?, String?) -> E1,
        executor: Executor,
        callback: k_2<R1, E1>,
        cancellationSignal: CancellationSignal?
    ): Boolean {
        if (!result.getBoolean(StringDecoder.decode(4619))) {
            return false
        }
        val exception: E1 = handleResponseCode(
            result.getString(StringDecoder.decode(4620)),
            result.getString(StringDecoder.decode(4621))
        )
        // The mapper has already run on the calling thread; only the callback.a call is dropped
        // when cancelled, and it otherwise runs on the executor rather than on this thread.
        runUnlessCancelled(cancellationSignal) {
            executor.execute {
                callback.a(
                    exception
                )
            }
        }
        return true
    }

    companion object {
        @JvmStatic
        protected fun runUnlessCancelled(cancellationSignal: CancellationSignal?, callback: () -> Unit) {
            // Returns without calling back whenever CredentialProviderPlayServicesImpl.a returns
            // true for the signal, which is passed even when null.
            if (CredentialProviderPlayServicesImpl.a(cancellationSignal)) {
                return
            }
            callback.invoke()
        }

        val defaultMessage: String
            get() = StringDecoder.decode(1198)

        /**
         * For code 5 the message is the prefix string, the digits 5, then the suffix string.
         */
        fun formatErrorCode(errCode: Int): String {
            return StringDecoder.decode(1199) + errCode + StringDecoder.decode(1200)
        }

        @JvmStatic
        protected fun dispatchResult(
            resultCode: Int,
            runUnlessCancelled: (CancellationSignal?, () -> Unit) -> Unit,
            callback: (d_2) -> Unit,
            cancellationSignal: CancellationSignal?
        ): Boolean {
            // RESULT_OK (-1) means no failure: false is returned and the callback is not touched.
            // RESULT_CANCELED (0) yields c_2 with the default message; any other code, e.g. 3,
            // yields f_2 with the formatted code text.
            if (resultCode == Activity.RESULT_OK) {
                return false
            }
            var ex: d_2 = f_2(formatErrorCode(resultCode))
            if (resultCode == Activity.RESULT_CANCELED) {
                ex = c_2(defaultMessage)
            }
            // Cancellation is checked through the passed-in function, not necessarily the
            // companion runUnlessCancelled, and true is returned even when delivery is skipped.
            runUnlessCancelled.invoke(cancellationSignal) {
                callback.invoke(ex)
            }
            return true
        }

        @JvmStatic
        protected fun dispatchEntryResult(
            resultCode: Int,
            runUnlessCancelled: (CancellationSignal?, () -> Unit) -> Unit,
            callback: (i_2) -> Unit,
            cancellationSignal: CancellationSignal?
        ): Boolean {
            // Follows the same rules as dispatchResult with the other exception pair: 0 gives g_2
            // and any other non-OK code gives l_2.
            if (resultCode == Activity.RESULT_OK) {
                return false
            }
            var ex: i_2 = l_2(formatErrorCode(resultCode))
            if (resultCode == Activity.RESULT_CANCELED) {
                ex = g_2(defaultMessage)
            }
            runUnlessCancelled.invoke(cancellationSignal) {
                callback.invoke(ex)
            }
            return true
        }
    }
}
