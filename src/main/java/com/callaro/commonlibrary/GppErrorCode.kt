/*
 * Serializable, mutable error code with a description that defaults to a fixed string.
 */
package com.callaro.commonlibrary

import fidwow.G_2
import kotlinx.serialization.Serializable

@Serializable
class GppErrorCode(
    var errorCode: Int,
    var description: String = G_2.a(2844),
)
