package com.lanrodex.sdk.jni;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the voice SDK's generated INetwork director base: the members the project overrides,
 * and onPacketReceived, which hands received bytes to the SDK's side; here the SDK's side keeps a
 * copy of them per session (received).
 */
public abstract class INetwork {
    private final Map<Integer, ByteArrayOutputStream> received = new HashMap<>();

    public abstract int createTlsSocket(int sessionId, String hostName, long portNum, boolean enableKeepAlive);
    public abstract void destroyTlsSocket(int sessionId);
    public abstract void flush(int sessionId);
    public abstract byte[] getApplicationUUID();
    public abstract byte[] getCacheFolder();
    public abstract byte[] getCarrier();
    public abstract byte[] getCountry();
    public abstract int getNumIpAddresses();
    public abstract void refreshIpAddresses();
    public abstract byte[] getIpAddress(int address);
    public abstract byte[] getNetworkType();
    public abstract int writeData(int sessionId, byte[] packet);
    public abstract int upgradeToSsl(int sessionId, String hostname);

    public void onPacketReceived(int sessionId, byte[] data, int length) {
        synchronized (received) {
            received.computeIfAbsent(sessionId, k -> new ByteArrayOutputStream()).write(data, 0, length);
        }
    }

    /** What onPacketReceived was given for the session so far. */
    public byte[] received(int sessionId) {
        synchronized (received) {
            ByteArrayOutputStream out = received.get(sessionId);
            return out == null ? new byte[0] : out.toByteArray();
        }
    }
}
