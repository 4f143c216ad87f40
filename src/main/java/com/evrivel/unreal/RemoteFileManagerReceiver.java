package com.evrivel.unreal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import strings.StringTable;

/**
 * Broadcast counterpart of RemoteFileManagerActivity with the same start and stop commands, except
 * that the secondary manager is optional.
 */
public class RemoteFileManagerReceiver extends BroadcastReceiver
{
	static private String logTag;

	static
	{
		StringTable.initStatics(RemoteFileManagerReceiver.class, 94);
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String allowClientWithPrimaryKey = StringTable.get(2147);
		String isSplitApkKey = StringTable.get(2148);
		String unusedFlagKey = StringTable.get(2149);
		String dpContainsKey = StringTable.get(2150);
		String dpShortNameKey = StringTable.get(2151);
		String dplabelKey = StringTable.get(2152);
		// Start the file managers if the intent asks for it
		String action = intent.getAction();
		if ((action != null) && action.equals(StringTable.get(2153))) // Initialize and start File Manager
		{
			String command = intent.getStringExtra(StringTable.get(2154));
			String token = intent.getStringExtra(StringTable.get(2155));
			// Used when the intent carries no port extra.
			int port = intent.getIntExtra(StringTable.get(2156), 57099);		// Default port
			String secondaryThreadName = StringTable.get(2157);
			String primaryThreadName = StringTable.get(2158);

			// Validate command
			if ((command != null) && command.equals(StringTable.get(2159)) && GameActivity.AndroidFileServer_Verify(token))
			{
				// Walk thread list looking for existing file manager threads
				boolean primaryThreadAlive = false;
				boolean secondaryThreadAlive = false;
				// Threads are matched by name only; a manager whose named thread is still alive is
				// not started again.
				for (Thread t : Thread.getAllStackTraces().keySet())
				{
					String name = t.getName();
					if ( name.equals(primaryThreadName))
					{
						if (t.isAlive())
						{
							primaryThreadAlive = true;
						}
					}
					else if ( name.equals(secondaryThreadName))
					{
						if (t.isAlive())
						{
							secondaryThreadAlive = true;
						}
					}
				}

				// When both managers already run, the package and meta-data lookups are skipped
				// entirely.
				if (!primaryThreadAlive || !secondaryThreadAlive)
				{
					String packageName = context.getPackageName();
					PackageManager packageManager = context.getPackageManager();
					// Get our version code number for this package.
					int versionCode = 0;
					try {
						// Any lookup failure is ignored and the version code stays 0.
						versionCode = packageManager.getPackageInfo(packageName, 0).versionCode;
					} catch (Exception e) {}

					// Defaults, overridden by the meta-data below
					String dplabel = StringTable.get(2160);
					// Keeps the text after the last '.'; with none present the
					// index becomes 0 and the whole package name is kept.
					String dpShortName = packageName.substring(packageName.lastIndexOf('.')+1);
					boolean dpContains = false;

					// Read optional settings from the application meta-data
					boolean allowClientWithPrimary = false;
					boolean isSplitApk = false;
					// A missing meta-data bundle, or a dpContains entry with no string value,
					// throws NullPointerException; values read before that stay applied and the
					// rest keep their defaults.
					try
					{
						Bundle metaData = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData;

						if (metaData.containsKey(dplabelKey))
						{
							dplabel = metaData.getString(dplabelKey);
						}
						if (metaData.containsKey(dpShortNameKey))
						{
							dpShortName = metaData.getString(dpShortNameKey);
						}
						if (metaData.containsKey(dpContainsKey))
						{
							String dpContainsString = metaData.getString(dpContainsKey);
							dpContains = dpContainsString.contains(StringTable.get(2161));
						}
						// Read but not used
						if (metaData.containsKey(unusedFlagKey))
						{
							metaData.getBoolean(unusedFlagKey);
						}
						if (metaData.containsKey(isSplitApkKey))
						{
							isSplitApk = metaData.getBoolean(isSplitApkKey);
						}
						if (metaData.containsKey(allowClientWithPrimaryKey))
						{
							allowClientWithPrimary = metaData.getBoolean(allowClientWithPrimaryKey);
						}
					}
					catch (PackageManager.NameNotFoundException | NullPointerException e)
					{
						Log.e (logTag, StringTable.get(2162), e);
					}

					String dpPublic = context.getFilesDir().getAbsolutePath();
					String dpPrivate = context.getExternalFilesDir(null).getAbsolutePath();
					String dpRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
					String dpObbRoot = context.getObbDir().getAbsolutePath();

					// Start the primary manager if it is not running
					if (!primaryThreadAlive)
					{
						// Each manager runs on its own named thread, so onReceive returns without
						// waiting; the names are what later start and stop requests look for.
						RemoteFileManager primary = new RemoteFileManager(true, port, dpPublic, dpPrivate, dpRoot, dpObbRoot, packageName, versionCode, dpShortName, dplabel, dpContains, isSplitApk);
						Thread thread = new Thread(primary, primaryThreadName);
						thread.start();
					}

					// Start the secondary manager if enabled and not running
					if (allowClientWithPrimary && !secondaryThreadAlive)
					{
						RemoteFileManager secondary = new RemoteFileManager(false, port, dpPublic, dpPrivate, dpRoot, dpObbRoot, packageName, versionCode, dpShortName, dplabel, dpContains, isSplitApk);
						Thread thread = new Thread(secondary, secondaryThreadName);
						thread.start();
					}
				}
			}
			else if ((command != null) && command.equals(StringTable.get(2163)))
			{
				// Walk threads for specified file manager name, interrupting if found
				for (Thread t : Thread.getAllStackTraces().keySet())
				{
					String name = t.getName();
					if ((name.equals(primaryThreadName) || name.equals(secondaryThreadName)) && t.isAlive())
					{
						Log.d(logTag, StringTable.get(2164) + context.getPackageName() + StringTable.get(2165) + name);
						// interrupt() only requests a stop and is not awaited, so the thread may
						// still be alive when onReceive returns.
						t.interrupt();
					}
				}
			}
		}
	}
}
