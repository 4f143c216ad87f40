/*
 * Serializable holder for one boolean flag reporting whether push permission was granted.
 */
package com.callaro.gpppushservice.models

import kotlinx.serialization.Serializable

@Serializable
data class GppGetPushPermissionModel (
   val granted: Boolean
)
