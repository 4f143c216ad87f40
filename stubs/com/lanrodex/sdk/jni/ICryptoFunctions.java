package com.lanrodex.sdk.jni;

/** Stand-in for the voice SDK's generated ICryptoFunctions director base: the members the project overrides. */
public abstract class ICryptoFunctions {
    public abstract byte[] base64Decode(byte[] data);
    public abstract byte[] base64Encode(byte[] data);
    public abstract int createCrypt(byte[] data, int keyType);
    public abstract byte[] decAes(int keyId, byte[] data, byte[] iv);
    public abstract byte[] decRsaPriv(int keyId, byte[] data);
    public abstract void destroyCrypt(int keyId);
    public abstract byte[] encAes(int keyId, byte[] data, byte[] iv);
    public abstract byte[] encRsaPub(int keyId, byte[] data);
    public abstract byte[] md5Base64(byte[] data);
    public abstract byte[] randBytes(int keyId, int length);
    public abstract void setAesKey(int keyId, byte[] keyData);
    public abstract byte[] sha1Base64(byte[] data);
    public abstract byte[] sha256Hmac(byte[] data, byte[] key);
}
