package app.audio;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Holds the process-wide provider of cache directory, certificate and cookie switch. It is
 * NullEnvironment until setProvider() is called.
 */
class HttpEnvironment {
    private static Environment2 provider = new NullEnvironment();

    public static Environment2 getProvider() {
        return provider;
    }

    /**
     * HttpFetcher reads isCompressionSupported() once, when its singleton is created, so a
     * provider set later does not change cookie setup.
     */
    public static void setProvider(Environment2 provider) {
        HttpEnvironment.provider = provider;
    }

    public interface Environment2 {
        File getCacheDir();

        InputStream openCertificate();

        boolean isCompressionSupported();
    }

    /**
     * With this provider, downloads fail with 10007 and HTTPS uses platform trust.
     */
    private static class NullEnvironment implements Environment2 {
        @Override
        public File getCacheDir() {
            return null;
        }

        @Override
        public InputStream openCertificate() {
            return null;
        }

        @Override
        public boolean isCompressionSupported() {
            return true;
        }
    }

    public static class ContextEnvironment implements Environment2 {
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
            // An empty asset name means no custom certificate.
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
        public boolean isCompressionSupported() {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
        }
    }
}
