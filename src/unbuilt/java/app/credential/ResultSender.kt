/*
 * Prepares result intents that carry a ResultReceiver and maps type strings to credential and
 * request exception objects. putResultExtras writes the data key, the fixed version 1 and a
 * parcel-made copy of the receiver into the intent. The two factory methods compare a type against
 * fixed strings and fall back to one default class for anything else, null included.
 */
package app.credential

import android.content.Context
import android.content.Intent
import android.os.Parcel
import android.os.ResultReceiver
import strings.StringDecoder
import z.c_2
import z.d_2
import z.e_2
import z.f_2
import z.g_2
import z.i_2
import z.j_2
import z.l_2
import z.n_2

open class ResultSender(private val context: Context) {

    protected fun putResultExtras(
        resultReceiver: ResultReceiver,
        result: Intent,
        dataKey: String
    ) {
        result.putExtra(StringDecoder.decode(4590), dataKey)
        result.putExtra(StringDecoder.decode(4591), resultVersion)
        result.putExtra(
            StringDecoder.decode(4592),
            copyReceiver(resultReceiver)
        )
        // Assigning flags replaces any flags already on the intent rather than adding to them.
        result.flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
    }

    companion object {
        @JvmStatic
        protected fun getCompanionVersion(): Int {
            return resultVersion
        }

        val errorCodes: Set<Int> = setOf(7, 20)
        private val resultVersion: Int = 1

        fun createCredential(type: String?, data: String?): d_2 {
            // Types are compared by string equality, so a null or unmatched type gives f_2.
            return if (type == StringDecoder.decode(626)) c_2(data)
            else if (type == StringDecoder.decode(627)) e_2(data)
            else f_2(data)
        }

        fun createRequest(type: String?, data: String?): i_2 {
            // Cases are tried in this order, and a null or unknown type gives l_2.
            return when (type) {
                StringDecoder.decode(630) -> g_2(data)
                StringDecoder.decode(629) -> j_2(data)
                StringDecoder.decode(628) -> n_2(data)
                else -> l_2(data)
            }
        }
    }

    // Copies the receiver by writing it to a Parcel and reading it back as a plain ResultReceiver.
    fun <T : ResultReceiver?> copyReceiver(resultReceiver: T) : ResultReceiver? {
        val parcel = Parcel.obtain()
        // Throws NullPointerException when the receiver is null, though the type parameter allows
        // null.
        resultReceiver!!.writeToParcel(parcel, 0)
        // Writing left the position at the end of the data, and reading must start from the
        // beginning.
        parcel.setDataPosition(0)
        val extraReceiver = ResultReceiver.CREATOR.createFromParcel(parcel)
        // Recycled only after reading, since the new receiver is built from the parcel's contents.
        parcel.recycle()
        return extraReceiver
    }
}
