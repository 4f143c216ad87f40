package com.evrivel.unreal;

import android.app.Activity;
import android.os.Bundle;

import com.callaro.commonlibrary.mainFramework;

/**
 * Stand-in for the engine's main Activity, which is not part of this code. Its start does what the
 * engine does for the plug-ins: it registers itself with mainFramework. AndroidFileServer_Verify checks
 * a file-server token against the one the engine set (AndroidFileServer_SetToken; none set: no match).
 */
public class GameActivity extends Activity {
    private static String fileServerToken;

    public static void AndroidFileServer_SetToken(String token) {
        fileServerToken = token;
    }

    public static boolean AndroidFileServer_Verify(String token) {
        return fileServerToken != null && fileServerToken.equals(token);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainFramework.init(this);
    }
}
