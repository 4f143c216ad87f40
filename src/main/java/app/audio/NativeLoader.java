/*
 * Loads the native libraries once per process, then hands the Java service singletons to the
 * native SDK through JavaServices.Initialize. If library loading or the asset copy fails, false is
 * returned and loaded stays false, so a later call tries again. When Initialize reports a positive
 * period, a timer logs process memory usage at that interval.
 */
package app.audio;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.util.Log;

import com.lanrodex.sdk.jni.JavaServices;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

import strings.StringTable;

public final class NativeLoader {
    /**
     * Set only after every step has succeeded; once true, later calls return true at once without
     * loading anything again.
     */
    private static boolean loaded;
    private static Timer timer;

    static {
        StringTable.init(NativeLoader.class, 130);
        // A daemon timer, so the memory logging does not keep the process alive.
        timer = new Timer(true);
    }

    public static boolean load(Context context) {
        // Uses the default library name, no HTTP asset and no extra libraries.
        return loadNative(null, context, null, new String[0]);
    }

    public static boolean loadNative(String libraryPath, final Context context, String httpAsset, String[] extraLibraries) {
        if (loaded) {
            return true;
        }
        try {
            if (libraryPath != null) {
                System.load(libraryPath);
            } else {
                System.loadLibrary(StringTable.get(7805));
            }
            // Absolute paths are loaded from that file and other names are resolved as library
            // names; null or empty entries are skipped.
            for (String libName : extraLibraries) {
                if (libName != null && libName.length() > 0) {
                    File libFile = new File(libName);
                    if (libFile.isAbsolute()) {
                        System.load(libName);
                    } else {
                        System.loadLibrary(libName);
                    }
                }
            }
        } catch (Exception | UnsatisfiedLinkError e) {
            Logger.logException(e);
            return false;
        }
        AudioBridge.getInstance().initialize(context);
        NetworkServices.getInstance().setContext(context);
        CacheJniServices.getInstance().initialize(context);
        HttpEnvironment.setProvider(new HttpEnvironment.ContextEnvironment(context, httpAsset));
        // When an asset name is given, it is copied to a fixed file name in the cache directory,
        // and an IOException aborts the whole load with false.
        if (httpAsset != null) {
            // copy the asset into the cache folder
            String certPath = context.getCacheDir().getAbsolutePath() + StringTable.get(7806);
            InputStream in = null;
            OutputStream out = null;
            try {
                in = context.getAssets().open(httpAsset);
                out = new FileOutputStream(certPath);
                StreamUtils.copyStream(in, out);
            } catch (IOException e) {
                Logger.logException(e);
                return false;
            } finally {
                // The two streams are closed in separate calls because closeQuietly stops after
                // its first non-null argument.
                StreamUtils.closeQuietly(out);
                StreamUtils.closeQuietly(in);
            }
        }
        // One-element array used as an out parameter; if Initialize leaves it at 0, memory logging
        // stays off.
        int[] logPeriodSeconds = new int[] { 0 };
        JavaServices.Initialize(NativeHttpProcessor.getInstance(), LanrodexCryptoFunctions.getInstance(), NativeUrlCodec.getInstance(), NetworkServices.getInstance(), AudioBridge.getInstance(), CacheJniServices.getInstance(), logPeriodSeconds);
        // The first run is after one second, then it repeats at the fixed rate; for example, a
        // period of 30 gives a 30000 ms interval.
        if (logPeriodSeconds[0] > 0) {
            // periodically log the process memory usage
            timer.scheduleAtFixedRate(new TimerTask(){

                @Override
                public void run() {
                    // Debug.MemoryInfo values are for this process only and are given in
                    // kilobytes.
                    Debug.MemoryInfo[] infos = ((ActivityManager)context.getSystemService(StringTable.get(2012))).getProcessMemoryInfo(new int[]{android.os.Process.myPid()});
                    String usage = String.format(StringTable.get(2013), infos[0].dalvikPrivateDirty, infos[0].dalvikPss, infos[0].dalvikSharedDirty, infos[0].nativePrivateDirty, infos[0].nativePss, infos[0].nativeSharedDirty, infos[0].otherPrivateDirty, infos[0].otherPss, infos[0].otherSharedDirty);
                    Log.d(StringTable.get(2014), usage);
                }
            }, 1000L, logPeriodSeconds[0] * 1000);
        }
        loaded = true;
        return true;
    }

}
