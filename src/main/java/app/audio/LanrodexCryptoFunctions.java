/*
 * Implements the ICryptoFunctions callbacks by forwarding each one to the CryptoKeyStore
 * singleton, so every key id and all key material live in that one store. The adapter holds no
 * state of its own and is created eagerly as a single instance. The two digest callbacks combine a
 * digest with base64 encoding.
 */
package app.audio;

import com.lanrodex.sdk.jni.ICryptoFunctions;

public final class LanrodexCryptoFunctions extends ICryptoFunctions {
    static private LanrodexCryptoFunctions instance = new LanrodexCryptoFunctions();
    private LanrodexCryptoFunctions() {
    }
    static public LanrodexCryptoFunctions getInstance() {
        return instance;
    }

    @Override
    public byte[] base64Decode(byte[] data) {
        return CryptoKeyStore.getInstance().base64Decode(data);
    }

    @Override
    public byte[] base64Encode(byte[] data) {
        return CryptoKeyStore.getInstance().base64Encode(data);
    }

    @Override
    public int createCrypt(byte[] data, int keyType) {
        return CryptoKeyStore.getInstance().createKey(data, keyType);
    }

    @Override
    public byte[] decAes(int keyId, byte[] data, byte[] iv) {
        return CryptoKeyStore.getInstance().decryptAes(keyId, data, iv);
    }

    @Override
    public byte[] decRsaPriv(int keyId, byte[] data) {
        return CryptoKeyStore.getInstance().decryptRsaPrivate(keyId, data);
    }

    @Override
    public void destroyCrypt(int keyId) {
        CryptoKeyStore.getInstance().destroyKey(keyId);
    }

    @Override
    public byte[] encAes(int keyId, byte[] data, byte[] iv) {
        return CryptoKeyStore.getInstance().encryptAes(keyId, data, iv);
    }

    @Override
    public byte[] encRsaPub(int keyId, byte[] data) {
        return CryptoKeyStore.getInstance().encryptRsaPublic(keyId, data);
    }

    /**
     * Digests first, then base64-encodes without line wrapping. If the digest algorithm is
     * unavailable, the result is an empty array.
     */
    @Override
    public byte[] md5Base64(byte[] data) {
        return CryptoKeyStore.getInstance().base64Encode(CryptoKeyStore.getInstance().md5(data));
    }

    @Override
    public byte[] randBytes(int keyId, int length) {
        return CryptoKeyStore.getInstance().randomBytes(keyId, length);
    }

    /**
     * encAes and decAes need material set here for their id before they can work.
     */
    @Override
    public void setAesKey(int keyId, byte[] keyData) {
        CryptoKeyStore.getInstance().setAesKey(keyId, keyData);
    }

    @Override
    public byte[] sha1Base64(byte[] data) {
        return CryptoKeyStore.getInstance().base64Encode(CryptoKeyStore.getInstance().sha1(data));
    }

    @Override
    public byte[] sha256Hmac(byte[] data, byte[] key) {
        return CryptoKeyStore.getInstance().hmacSha256(data, key);
    }
}
