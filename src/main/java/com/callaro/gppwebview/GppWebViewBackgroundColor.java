/*
 * Two background choices; GppWebViewActivity compares its stored int with each ordinal.
 */
package com.callaro.gppwebview;

public enum GppWebViewBackgroundColor {
    WHITE,
    BLACK,
}
