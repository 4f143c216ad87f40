/*
 * When the set of active recording configurations changes and conflict avoidance is enabled,
 * toggles the SDK's audio recorder. No active recordings enables it, two or more disable it, and
 * exactly one leaves it unchanged.
 */
package app.audio;

import android.annotation.TargetApi;
import android.media.AudioManager;
import android.media.AudioRecordingConfiguration;
import android.os.Build;

import com.lanrodex.sdk.jni.androidsdk;

import java.util.List;

@TargetApi(Build.VERSION_CODES.N)
class RecordingConfigListener
extends AudioManager.AudioRecordingCallback {
    RecordingConfigListener() {
    }

    @Override
    public void onRecordingConfigChanged(List<AudioRecordingConfiguration> configs) {
        super.onRecordingConfigChanged(configs);
        if (configs.size() != 1 && androidsdk.vxa_get_mobile_recording_conflicts_avoidance_enabled()) {
            androidsdk.vxa_enable_audio_recorder(configs.size() == 0);
        }
    }
}
