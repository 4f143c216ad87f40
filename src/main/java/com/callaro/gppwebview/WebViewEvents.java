/*
 * Abstract class with no members; it can only be subclassed, not instantiated.
 */
package com.callaro.gppwebview;

public abstract class WebViewEvents {
}
