package com.lanrodex.sdk.jni;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the voice SDK's generated module class androidsdk, whose native library is not part
 * of this code: the members the audio glue calls, as plain Java. The SDK's side keeps what it is
 * told (reported routes, downmix, recorder switch, recoveries) and answers from its own state
 * (conflict avoidance off until set); it is never recording and its render route is Unknown.
 */
public final class androidsdk {
    private static boolean recordingConflictsAvoidance;
    private static boolean recordingAudio;
    private static VxaRenderRoute currentRenderRoute = VxaRenderRoute.Unknown;
    private static final List<List<VxaRenderRoute>> routeChanges = new ArrayList<>();
    private static Boolean downmixForSpeakerphone;
    private static Boolean audioRecorderEnabled;
    private static int recoveries;

    private androidsdk() {
    }

    public static SWIGTYPE_p_VxaRenderRoute new_vxaRenderRouteArray(int count) {
        return new SWIGTYPE_p_VxaRenderRoute(count);
    }

    public static void vxaRenderRouteArray_setitem(SWIGTYPE_p_VxaRenderRoute array, int index, VxaRenderRoute value) {
        array.items[index] = value;
    }

    /** Frees the array; a Java array here, left to the garbage collector. */
    public static void delete_vxaRenderRouteArray(SWIGTYPE_p_VxaRenderRoute array) {
    }

    public static synchronized void vxa_notify_audio_route_changed(SWIGTYPE_p_VxaRenderRoute routes, int count) {
        routeChanges.add(Arrays.asList(Arrays.copyOf(routes.items, count)));
    }

    public static synchronized boolean vxa_get_mobile_recording_conflicts_avoidance_enabled() {
        return recordingConflictsAvoidance;
    }

    public static synchronized void vxa_set_mobile_recording_conflicts_avoidance_enabled(boolean enabled) {
        recordingConflictsAvoidance = enabled;
    }

    public static synchronized boolean vxa_is_recording_audio() {
        return recordingAudio;
    }

    public static synchronized void vxa_enable_audio_recorder(boolean enable) {
        audioRecorderEnabled = enable;
    }

    public static synchronized void vxa_set_downmix_for_speakerphone_enabled(boolean enabled) {
        downmixForSpeakerphone = enabled;
    }

    public static synchronized VxaRenderRoute vxa_get_current_render_route() {
        return currentRenderRoute;
    }

    public static synchronized void vxa_recover_from_audio_interruption() {
        recoveries++;
    }

    /** The SDK's side: the route lists it was told of, oldest first. */
    public static synchronized List<List<VxaRenderRoute>> routeChanges() {
        return new ArrayList<>(routeChanges);
    }

    public static synchronized Boolean downmixForSpeakerphone() {
        return downmixForSpeakerphone;
    }

    public static synchronized Boolean audioRecorderEnabled() {
        return audioRecorderEnabled;
    }

    public static synchronized int recoveries() {
        return recoveries;
    }
}
