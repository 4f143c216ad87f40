/*
 * Holds the single IJniServices instance that NativeLoader passes to JavaServices.Initialize;
 * initialize only reads the context's cache directory.
 */
package app.audio;

import android.content.Context;

import com.lanrodex.sdk.jni.IJniServices;

final class CacheJniServices extends IJniServices {

    private static final class Instance {
        private static CacheJniServices instance = new CacheJniServices();
    }

    public static CacheJniServices getInstance() {
        return Instance.instance;
    }

    public void initialize(Context context) {
        context.getCacheDir();
    }

}
