/*
 * Empty holder with a private constructor; it declares no resource handles.
 */
package com.callaro.gppfirebase;

public final class GppFirebaseResources {
	private GppFirebaseResources() {} // not instantiable
}
