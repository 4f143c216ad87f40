/*
 * Declares no handles at all; only its private constructor exists.
 */
package com.callaro.gppiap;

public final class GppIapResources {
	private GppIapResources() {} // not instantiable
}
