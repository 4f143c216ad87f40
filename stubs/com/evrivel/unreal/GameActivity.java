package com.evrivel.unreal;

import android.app.Activity;
import android.os.Bundle;

import com.callaro.commonlibrary.mainFramework;

/**
 * Stand-in for the engine's main Activity, which is not part of this code. Its start does what the
 * engine does for the plug-ins: it registers itself with mainFramework.
 */
public class GameActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainFramework.init(this);
    }
}
