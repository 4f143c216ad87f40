/*
 * Holder class with no fields or methods; it cannot be instantiated.
 */
package com.callaro.gppgoogleplaygames;

public final class GppGooglePlayGamesResources {
	private GppGooglePlayGamesResources() {} // not instantiable
}
