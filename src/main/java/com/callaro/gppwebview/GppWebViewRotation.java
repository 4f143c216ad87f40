/*
 * Lists four rotation settings; the order of declaration fixes each constant's ordinal.
 */
package com.callaro.gppwebview;

public enum GppWebViewRotation {
    GPP_ROTATION_BEHIND,
    GPP_ROTATION_LANDSCAPE,
    GPP_ROTATION_PORTRAIT,
    GPP_ROTATION_ALL
}
