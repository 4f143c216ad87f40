/*
 * Holds the process-wide Provider that HttpFetcher asks for a cache directory, a certificate
 * stream and whether to install a cookie handler. Until setProvider is called, the default
 * supplies no cache directory and no certificate, so downloads return 10007 and HTTPS keeps the
 * platform trust settings.
 */
package app.audio;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

class HttpEnvironment {
    /**
     * Read by HttpFetcher when it needs it: getCacheDir on every download, openCertificate until a
     * trust context has been built, and the cookie flag once.
     */
    private static Provider provider = new NullEnvironment();

    public static Provider getProvider() {
        return provider;
    }

    /**
     * HttpFetcher reads isCookieHandlerSupported() once, when its singleton is created, so a
     * provider set later does not change cookie setup.
     */
    public static void setProvider(Provider provider) {
        HttpEnvironment.provider = provider;
    }

    public interface Provider {
        File getCacheDir();

        InputStream openCertificate();

        boolean isCookieHandlerSupported();
    }

    private static class NullEnvironment implements Provider {
        @Override
        public File getCacheDir() {
            return null;
        }

        @Override
        public InputStream openCertificate() {
            return null;
        }

        @Override
        public boolean isCookieHandlerSupported() {
            return true;
        }
    }

    public static class ContextEnvironment implements Provider {
        private final Context context;
        private final String certAsset;

        public ContextEnvironment(Context context, String certAsset) {
            this.context = context;
            this.certAsset = certAsset;
        }

        @Override
        public File getCacheDir() {
            return context.getCacheDir();
        }

        @Override
        public InputStream openCertificate() {
            // An empty asset name means no certificate. A missing or unreadable asset is logged
            // and also gives null, which leaves HTTPS on the platform trust store.
            if (StreamUtils.isEmpty(certAsset)) {
                return null;
            }

            try {
                return context.getAssets().open(certAsset);
            } catch (IOException exception) {
                Logger.logException(exception);
                return null;
            }
        }

        @Override
        public boolean isCookieHandlerSupported() {
            // Cookie handling is tied to the API level, which gates enableCookies on older
            // devices.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
        }
    }
}
