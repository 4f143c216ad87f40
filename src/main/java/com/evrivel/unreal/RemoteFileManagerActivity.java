package com.evrivel.unreal;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import strings.StringTable;

/**
 * Short-lived activity that starts or stops the two file manager threads named in the intent, then
 * closes itself.
 */
public class RemoteFileManagerActivity extends Activity
{
	static private String logTag;

	static
	{
		StringTable.initStatics(RemoteFileManagerActivity.class, 127);
	}

	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
		String allowClientWithPrimaryKey = StringTable.get(6985);
		String unusedFlagKey = StringTable.get(6986);
		String dpContainsKey = StringTable.get(6987);
		String dpShortNameKey = StringTable.get(6988);
		String dplabelKey = StringTable.get(6989);
		super.onCreate(savedInstanceState);

		// Start the file managers if the intent asks for it
		Intent intent = getIntent();
		String action = intent.getAction();
		if ((action != null) && action.equals(StringTable.get(6990))) // Initialize and start File Manager
		{
			String command = intent.getStringExtra(StringTable.get(6991));
			String token = intent.getStringExtra(StringTable.get(6992));
			// Falls back to 57099 when the intent carries no port extra.
			int port = intent.getIntExtra(StringTable.get(6993), 57099);
			String secondaryThreadName = StringTable.get(6994);
			String primaryThreadName = StringTable.get(6995);

			// Validate command
			if ((command != null) && command.equals(StringTable.get(6996)) && GameActivity.AndroidFileServer_Verify(token))
			{
				// Walk thread list looking for existing file manager threads
				boolean primaryThreadAlive = false;
				boolean secondaryThreadAlive = false;
				// Threads are matched by name only, so a manager is started again only after its
				// named thread has died; a repeated start request leaves running managers alone.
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
					else if (name.equals(secondaryThreadName))
					{
						if (t.isAlive())
						{
							secondaryThreadAlive = true;
						}
					}
				}

				String packageName = getPackageName();
				PackageManager packageManager = getPackageManager();

				// Get our version code number for this package.
				int versionCode = 0;
				try {
					// Any lookup failure is ignored and the version code stays 0.
					versionCode = packageManager.getPackageInfo(packageName, 0).versionCode;
				} catch (Exception e) {}

				// Defaults, overridden by the meta-data below
				String dplabel = StringTable.get(6997);
				// Keeps the text after the last '.'; when there is none,
				// lastIndexOf gives -1, the index becomes 0 and the whole package name is kept.
				String dpShortName = packageName.substring(packageName.lastIndexOf('.')+1);
				boolean dpContains = false;

				// Read optional settings from the application meta-data
				boolean allowClientWithPrimary = false;
				// A missing meta-data bundle, or a dpContains entry with no string value, throws
				// NullPointerException; values read before that stay applied and the rest keep
				// their defaults.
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
						dpContains = dpContainsString.contains(StringTable.get(6998));
					}
					// Read but not used
					if (metaData.containsKey(unusedFlagKey))
					{
						metaData.getBoolean(unusedFlagKey);
					}
					if (metaData.containsKey(allowClientWithPrimaryKey))
					{
						allowClientWithPrimary = metaData.getBoolean(allowClientWithPrimaryKey);
					}
				}
				catch (PackageManager.NameNotFoundException | NullPointerException e)
				{
					Log.e (StringTable.get(6999), StringTable.get(7000), e);
				}

				String dpPublic = getFilesDir().getAbsolutePath();
				String dpPrivate = getExternalFilesDir(null).getAbsolutePath();
				String dpRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
				String dpObbRoot = getObbDir().getAbsolutePath();

				// Start the primary manager if it is not running
				if (!primaryThreadAlive)
				{
					// Both managers get the same port and paths; only the first argument differs.
					RemoteFileManager primary = new RemoteFileManager(true, port, dpPublic, dpPrivate, dpRoot, dpObbRoot, packageName, versionCode, dpShortName, dplabel, dpContains, allowClientWithPrimary);
					Thread thread = new Thread(primary, primaryThreadName);
					thread.start();
				}

				// Start the secondary manager if it is not running
				if (!secondaryThreadAlive)
				{
					RemoteFileManager secondary = new RemoteFileManager(false, port, dpPublic, dpPrivate, dpRoot, dpObbRoot, packageName, versionCode, dpShortName, dplabel, dpContains, allowClientWithPrimary);
					Thread thread = new Thread(secondary, secondaryThreadName);
					thread.start();
				}
			}
			else if ((command != null) && command.equals(StringTable.get(7001)))
			{
				// Walk threads for specified file manager name, interrupting if found
				for (Thread t : Thread.getAllStackTraces().keySet())
				{
					String name = t.getName();
					if ((name.equals(primaryThreadName) || name.equals(secondaryThreadName)) && t.isAlive())
					{
						Log.d(logTag, StringTable.get(7002) + getPackageName() + StringTable.get(7003) + name);
						// interrupt() only requests a stop and is not awaited, so the thread may
						// still be alive when the activity finishes.
						t.interrupt();
					}
				}
			}
		}
		// Reached on every path, so the activity never stays on screen.
		finish();
    }
}
