/*
 * Checks how mainFramework.Companion.getMainActivity chooses its Activity. The engine's
 * GameActivity registers itself when created. While mainFramework is not initialized, the Activity
 * given to unityFramework.init is used. mainFramework.init then takes over without changing
 * unityFramework's own activity, and with neither set the getter throws. Tests reset the
 * initialized flag first because that state is static and carries between tests.
 */
package com.callaro.commonlibrary;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.app.Activity;

import com.evrivel.unreal.GameActivity;

import kotlin.UninitializedPropertyAccessException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FrameworkTest {
    @Test
    public void engineActivityRegistersWithMainFramework() {
        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        assertSame(game, mainFramework.Companion.getMainActivity());
    }

    @Test
    public void mainActivityFallsBackToUnityFrameworkUntilInit() {
        mainFramework.Companion.setInitialized(false);
        Activity unityHost = Robolectric.buildActivity(Activity.class).setup().get();
        unityFramework.init(unityHost);
        assertSame(unityHost, mainFramework.Companion.getMainActivity());

        Activity mainHost = Robolectric.buildActivity(Activity.class).setup().get();
        mainFramework.init(mainHost);
        assertSame(mainHost, mainFramework.Companion.getMainActivity());
        assertSame(unityHost, unityFramework.Companion.getMainActivity());
    }

    @Test
    public void noActivityRegisteredAnywhereThrows() throws Exception {
        mainFramework.Companion.setInitialized(false);
        // Clearing unityFramework's static activity field through reflection removes the fallback,
        // so the getter throws Kotlin's UninitializedPropertyAccessException.
        java.lang.reflect.Field field = unityFramework.class.getDeclaredField("activity");
        field.setAccessible(true);
        field.set(null, null);
        assertThrows(UninitializedPropertyAccessException.class, () -> mainFramework.Companion.getMainActivity());
    }
}
