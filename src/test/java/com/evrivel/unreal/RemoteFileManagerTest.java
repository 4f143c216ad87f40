package com.evrivel.unreal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import strings.StringTable;

/** U1 (RemoteFileManagerActivity) and U2 (RemoteFileManagerReceiver): file server start and stop. */
@RunWith(RobolectricTestRunner.class)
public class RemoteFileManagerTest {
    // The hidden lookups the two components make: action, extras, commands and thread names.
    private static final String A_ACTION = StringTable.get(6990), A_COMMAND = StringTable.get(6991),
            A_TOKEN = StringTable.get(6992), A_PORT = StringTable.get(6993), A_START = StringTable.get(6996),
            A_STOP = StringTable.get(7001), A_SECONDARY = StringTable.get(6994), A_PRIMARY = StringTable.get(6995);
    private static final String R_ACTION = StringTable.get(2153), R_COMMAND = StringTable.get(2154),
            R_TOKEN = StringTable.get(2155), R_PORT = StringTable.get(2156), R_START = StringTable.get(2159),
            R_STOP = StringTable.get(2163), R_SECONDARY = StringTable.get(2157), R_PRIMARY = StringTable.get(2158),
            R_ALLOW_SECONDARY = StringTable.get(2147);

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        GameActivity.AndroidFileServer_SetToken("secret");
        // A device has shared storage with the app's OBB folder; Robolectric starts with neither.
        new File(ShadowEnvironment.addExternalDir("storage"), "Android/obb/" + app.getPackageName()).mkdirs();
    }

    @After
    public void stopManagers() throws InterruptedException {
        GameActivity.AndroidFileServer_SetToken(null);
        for (String name : new String[]{A_PRIMARY, A_SECONDARY, R_PRIMARY, R_SECONDARY}) {
            for (Thread t : threads(name)) {
                t.interrupt();
                t.join(2000);
            }
        }
    }

    @Test
    public void activityStartsBothManagersAndCloses() {
        Activity activity = launch(A_ACTION, A_START, "secret");
        assertEquals(1, threads(A_PRIMARY).size());
        assertEquals(1, threads(A_SECONDARY).size());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void activityStartsNothingForOtherIntents() {
        assertTrue(launch(A_ACTION, A_START, "wrong").isFinishing());
        launch(A_ACTION, "other", "secret");
        launch("other", A_START, "secret");
        GameActivity.AndroidFileServer_SetToken(null);
        launch(A_ACTION, A_START, null);
        assertEquals(0, threads(A_PRIMARY).size() + threads(A_SECONDARY).size());
    }

    @Test
    public void activityStartsOnlyTheManagerNotRunning() throws InterruptedException {
        Thread running = new Thread(new RemoteFileManager(true, 1, null, null, null, null, null, 0, null, null, false, false), A_PRIMARY);
        running.start();
        launch(A_ACTION, A_START, "secret");
        assertEquals(List.of(running), threads(A_PRIMARY));
        assertEquals(1, threads(A_SECONDARY).size());
        launch(A_ACTION, A_START, "secret");
        assertEquals(1, threads(A_SECONDARY).size());
    }

    @Test
    public void activityStopCommandInterruptsManagers() throws InterruptedException {
        launch(A_ACTION, A_START, "secret");
        List<Thread> started = threads(A_PRIMARY);
        started.addAll(threads(A_SECONDARY));
        launch(A_ACTION, A_STOP, null);
        for (Thread t : started) {
            t.join(2000);
            assertTrue(!t.isAlive());
        }
    }

    @Test
    public void broadcastStartsPrimaryManagerOnly() {
        broadcast(R_ACTION, R_START, "secret");
        assertEquals(1, threads(R_PRIMARY).size());
        // The secondary manager is optional and off unless the meta-data allows it.
        assertEquals(0, threads(R_SECONDARY).size());
    }

    @Test
    public void broadcastStartsSecondaryWhenMetaDataAllowsIt() {
        Bundle metaData = new Bundle();
        metaData.putBoolean(R_ALLOW_SECONDARY, true);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        broadcast(R_ACTION, R_START, "secret");
        assertEquals(1, threads(R_PRIMARY).size());
        assertEquals(1, threads(R_SECONDARY).size());
    }

    @Test
    public void broadcastWithWrongTokenOrCommandStartsNothing() {
        broadcast(R_ACTION, R_START, "wrong");
        broadcast(R_ACTION, "other", "secret");
        broadcast("other", R_START, "secret");
        assertEquals(0, threads(R_PRIMARY).size());
    }

    @Test
    public void broadcastStopCommandInterruptsManager() throws InterruptedException {
        broadcast(R_ACTION, R_START, "secret");
        Thread primary = threads(R_PRIMARY).get(0);
        broadcast(R_ACTION, R_STOP, null);
        primary.join(2000);
        assertTrue(!primary.isAlive());
    }

    private Activity launch(String action, String command, String token) {
        Intent intent = new Intent(app, RemoteFileManagerActivity.class).setAction(action)
                .putExtra(A_COMMAND, command).putExtra(A_TOKEN, token).putExtra(A_PORT, 57100);
        return Robolectric.buildActivity(RemoteFileManagerActivity.class, intent).create().get();
    }

    private void broadcast(String action, String command, String token) {
        app.sendBroadcast(new Intent(app, RemoteFileManagerReceiver.class).setAction(action)
                .putExtra(R_COMMAND, command).putExtra(R_TOKEN, token).putExtra(R_PORT, 57100));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<Thread> threads(String name) {
        List<Thread> found = new ArrayList<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals(name) && t.isAlive()) {
                found.add(t);
            }
        }
        return found;
    }
}
