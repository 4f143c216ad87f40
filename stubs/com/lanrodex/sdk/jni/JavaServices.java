package com.lanrodex.sdk.jni;

/**
 * Stand-in for the voice SDK's generated JavaServices class (its native library is not part of this
 * code). Initialize keeps the service objects it is handed, so the SDK's side can call them.
 */
public final class JavaServices {
    private static HttpRequestProcessorBase http;
    private static ICryptoFunctions crypto;
    private static IHttpUrl url;
    private static INetwork network;
    private static IAndroidAudioBridge audio;
    private static IJniServices jni;

    private JavaServices() {
    }

    public static void Initialize(HttpRequestProcessorBase http, ICryptoFunctions crypto, IHttpUrl url, INetwork network, IAndroidAudioBridge audio, IJniServices jni, int[] outLogPeriod) {
        JavaServices.http = http;
        JavaServices.crypto = crypto;
        JavaServices.url = url;
        JavaServices.network = network;
        JavaServices.audio = audio;
        JavaServices.jni = jni;
    }

    public static HttpRequestProcessorBase http() { return http; }
    public static ICryptoFunctions crypto() { return crypto; }
    public static IHttpUrl url() { return url; }
    public static INetwork network() { return network; }
    public static IAndroidAudioBridge audio() { return audio; }
    public static IJniServices jni() { return jni; }
}
