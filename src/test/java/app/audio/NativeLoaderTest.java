package app.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.lanrodex.sdk.jni.JavaServices;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import strings.StringTable;

/** V1 and V7: the SDK's library is loaded and handed its services; the cache services start. */
@RunWith(RobolectricTestRunner.class)
public class NativeLoaderTest {
    /** A shared library the JDK ships that nothing else loads: it stands for the SDK's library. */
    private static final String LIBRARY = System.getProperty("java.home") + "/lib/" + System.mapLibraryName("syslookup");
    /** An asset every Android build carries (the framework's), standing for the HTTP certificate. */
    private static final String ASSET = "geoid_map/README.md";

    @Test
    public void loadsTheLibraryAndHandsTheServicesToTheSdk() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The SDK's library is not here: loading it fails.
        assertFalse(NativeLoader.load(context));
        // An extra library that does not exist fails the load too.
        assertFalse(NativeLoader.loadNative(LIBRARY, context, null, new String[] {"/no/such/libnone.so"}));

        File cache = context.getCacheDir();
        assertTrue(cache.delete());
        assertTrue(NativeLoader.loadNative(LIBRARY, context, ASSET, new String[] {null, ""}));
        assertTrue(cache.isDirectory()); // the cache services made the cache folder again
        assertSame(NativeHttpProcessor.getInstance(), JavaServices.http());
        assertSame(LanrodexCryptoFunctions.getInstance(), JavaServices.crypto());
        assertSame(NativeUrlCodec.getInstance(), JavaServices.url());
        assertSame(NetworkServices.getInstance(), JavaServices.network());
        assertSame(AudioBridge.getInstance(), JavaServices.audio());
        assertSame(CacheJniServices.getInstance(), JavaServices.jni());
        // the asset is copied next to the cache folder's path joined with the hidden file name
        File copy = new File(context.getCacheDir().getAbsolutePath() + StringTable.get(7806));
        try (InputStream in = context.getAssets().open(ASSET)) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(copy.toPath()));
        }
        // once loaded, later calls succeed at once
        assertTrue(NativeLoader.load(context));
    }
}
