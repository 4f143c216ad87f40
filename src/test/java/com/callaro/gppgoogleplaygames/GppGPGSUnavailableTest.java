package com.callaro.gppgoogleplaygames;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.callaro.gppgooglesignin.SignInCallbacks;
import com.evrivel.unreal.GameActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Play Games sign-in on this machine as it is: no Play services app, so init reports UNAVAILABLE. */
@RunWith(RobolectricTestRunner.class)
public class GppGPGSUnavailableTest {
    @Test
    public void init_withoutPlayServices_reportsUnavailable() throws Exception {
        SignInCallbacks engine = new SignInCallbacks();
        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        GppGPGS.getInstance().init(game, "client-id", engine);
        assertEquals(-1, new JSONObject(engine.init.get(0)).getInt("responseCode"));
    }
}
