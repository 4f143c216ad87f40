package com.evrivel.unreal;

import android.util.Log;

/**
 * Stand-in for the engine's on-device file server manager (RemoteFileManager), which is not part of
 * this code. It keeps the settings it is given and, run on the thread its caller names, stays alive
 * until that thread is interrupted (the stop command); it serves no file protocol.
 */
public class RemoteFileManager implements Runnable {
    private final boolean primary;
    private final int port;

    public RemoteFileManager(boolean primary, int port, String publicPath, String privatePath, String rootPath,
                             String obbPath, String packageName, int versionCode, String shortName, String label,
                             boolean contains, boolean flag) {
        this.primary = primary;
        this.port = port;
    }

    @Override
    public void run() {
        String name = Thread.currentThread().getName();
        Log.d("RemoteFileManager", name + " started, primary=" + primary + ", port=" + port);
        synchronized (this) {
            try {
                while (true) {
                    wait();
                }
            } catch (InterruptedException e) {
                Log.d("RemoteFileManager", name + " stopped");
            }
        }
    }
}
