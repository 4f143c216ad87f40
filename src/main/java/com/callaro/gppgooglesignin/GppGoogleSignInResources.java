/*
 * Empty holder; the private constructor is its only member.
 */
package com.callaro.gppgooglesignin;

public final class GppGoogleSignInResources {
	private GppGoogleSignInResources() {} // not instantiable
}
