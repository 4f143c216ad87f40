/*
 * Loads the native libraries once per process, attaches the Android context to the Java-side
 * services, optionally copies an asset into the cache directory, and then hands those services and
 * the crypto bridge to JavaServices.Initialize. The loaded flag is set only after every step
 * succeeds, so a failed attempt returns false and a later call runs the whole sequence again. If
 * Initialize leaves a positive interval in its one-element array, a daemon timer logs process
 * memory statistics at that period.
 */
package app.audioroute;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.util.Log;

import app.audiosetup.AssetEntry;
import app.audiosetup.EventRegistry;
import app.audiosetup.RuntimeSetup;

import com.lanrodex.sdk.jni.JavaServices;

import fidwow.StringTable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public abstract class NativeLoader {

	private static Timer memoryTimer;

	static {
		StringTable.init(NativeLoader.class, 38);
		// A daemon timer, so the memory logging does not by itself keep the process alive.
		memoryTimer = new Timer(true);
	}

	public static boolean load(Context context)
	{
		// No explicit library path, no asset copy and no extra libraries.
		return initialize(null, context, null, new String[0]);
	}
	private static boolean loaded;

	public static boolean initialize(String libPath, Context context, String assetPath, String[] extraLibs)
	{
		if(loaded)
			return true;

		try {
			if (libPath != null) {
				System.load(libPath);
			} else
				System.loadLibrary(StringTable.get(236));

			for(String lib : extraLibs) {
				if(lib != null && lib.length() > 0) {
					// Absolute paths go to System.load; other names are resolved by
					// System.loadLibrary from the library search path. Null or empty entries are
					// skipped.
					if((new File(lib)).isAbsolute()) {
						System.load(lib);
					}
					else
						System.loadLibrary(lib);
				}
			}
		} catch (Exception | UnsatisfiedLinkError e) {
			DebugLog.logError(e);
			return false;
		}

		ContextConfig.getInstance().attachContext(context);
		DeviceServices.getInstance().attachContext(context);
		JniCacheServices.getInstance().attachContext(context);
		EventRegistry.register(new AssetEntry(context, assetPath));

		if (assetPath != null) {
            final String cacheDir = context.getCacheDir().getAbsolutePath();
            InputStream in = null;
            FileOutputStream out = null;
            try {
                in = context.getAssets().open(assetPath);
                // The copy always lands at the same file name in the cache directory and
                // overwrites any earlier copy.
                out = new FileOutputStream(cacheDir + StringTable.get(237));
                StreamUtils.copy(in, out);
			} catch (IOException e) {
				DebugLog.logError(e);
				return false;
			} finally {
                StreamUtils.close(out);
                StreamUtils.close(in);
            }
        }

        RuntimeSetup.init();
		// Starts at 0, so the memory timer is scheduled only if Initialize stores a positive value
		// here.
		int[] memTimer = new int[] {
				0
		};

		JavaServices.Initialize(LanrodexCryptoBridge.getInstance(), DeviceServices.getInstance(), ContextConfig.getInstance(), JniCacheServices.getInstance(), memTimer);

		// The value is in seconds: 5 schedules a report every 5000 ms after a first delay of 1000
		// ms.
		if (memTimer[0] > 0) {
			// Setup logging for memory debug
			memoryTimer.scheduleAtFixedRate(
					new TimerTask() {

						@Override
						public void run() {

							ActivityManager am = (ActivityManager) context.getSystemService(StringTable.get(3994));
							Debug.MemoryInfo[] memoryInfo = am.getProcessMemoryInfo(new int[] {
									android.os.Process.myPid()
							});

							String memInfo = String.format(StringTable.get(3995),
									memoryInfo[0].dalvikPrivateDirty,
									memoryInfo[0].dalvikPss,
									memoryInfo[0].dalvikSharedDirty,
									memoryInfo[0].nativePrivateDirty,
									memoryInfo[0].nativePss,
									memoryInfo[0].nativeSharedDirty,
									memoryInfo[0].otherPrivateDirty,
									memoryInfo[0].otherPss,
									memoryInfo[0].otherSharedDirty
							);
							Log.d(StringTable.get(3996), memInfo);
						}
					}
					, 1000, memTimer[0] * 1000 // Seconds
			);

		}
		loaded = true;
		return true;
	}
}
