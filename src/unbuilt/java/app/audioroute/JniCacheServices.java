/*
 * Keeps one lazily built IJniServices instance, created through a holder class, which remembers
 * the application's cache directory once a Context is attached.
 */
package app.audioroute;

import android.content.Context;

import com.lanrodex.sdk.jni.IJniServices;

import java.io.File;

/**
 * Call attachContext before use; cacheDir stays null until then.
 */
final class JniCacheServices extends IJniServices {
	private File cacheDir;

	public static JniCacheServices getInstance() { return JniCacheServicesHolder.instance; }

	public void attachContext(Context context)
	{
		// Each later call replaces the stored directory.
		this.cacheDir = context.getCacheDir();
	}

	private static abstract class JniCacheServicesHolder {
		private static JniCacheServices instance = new JniCacheServices();
	}
}
