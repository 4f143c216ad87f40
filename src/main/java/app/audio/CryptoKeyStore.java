/*
 * Keeps RSA keys and AES key material in maps keyed by integer ids, and offers base64, digest,
 * HMAC and random-byte helpers. createKey hands out ids from one counter. RSA keys are parsed and
 * stored at once, while an AES id is only reserved and gets its material later through setAesKey.
 * The encrypt and decrypt methods look keys up by id, and destroyKey drops an id from every map.
 * Many failures are logged and surface as null, an empty array or id 0.
 */
package app.audio;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import strings.StringTable;

final class CryptoKeyStore {
    /**
     * The holder class is initialised on the first getInstance, which creates the single instance
     * exactly once under the JVM's class-initialisation rules.
     */
    private static class InstanceHolder {
        private static CryptoKeyStore instance = new CryptoKeyStore();
    }

    private Map<Integer, byte[]> symmetricKeys = new HashMap<Integer, byte[]>();
    private final Map<Integer, PublicKey> publicKeys = new HashMap<Integer, PublicKey>();
    private final Map<Integer, PrivateKey> privateKeys = new HashMap<Integer, PrivateKey>();
    /**
     * Starts at 1 so that 0 can mean failure from createKey. Ids only grow and are not reused
     * after destroyKey. Example: a public key, an AES reservation and a private key, created in
     * that order, get ids 1, 2 and 3.
     */
    private int nextKeyId = 1;

    private CryptoKeyStore() {
    }

    /**
     * The transformation and key algorithm names come from the string table, and operation is
     * ENCRYPT_MODE or DECRYPT_MODE. The id needs material from setAesKey first. Caught errors such
     * as a wrong key size, bad padding or an unsuitable iv are logged and give null.
     */
    private byte[] runAesCipher(int keyId, byte[] data, byte[] iv, int operation) {
        try {
            byte[] key = symmetricKeys.get(keyId);
            Cipher cipher = Cipher.getInstance(StringTable.get(10041));
            SecretKeySpec keySpec = new SecretKeySpec(key, StringTable.get(10042));
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            cipher.init(operation, keySpec, ivSpec);
            return cipher.doFinal(data);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | BadPaddingException | InvalidKeyException | IllegalBlockSizeException | InvalidAlgorithmParameterException err) {
            Logger.logException(err);
            return null;
        }
    }

    public static CryptoKeyStore getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * An unavailable algorithm gives an empty array, not null, so callers that encode the result
     * get an empty encoding.
     */
    private byte[] digest(byte[] data, String algorithm) {
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            digest.update(data);
            return digest.digest();
        } catch (NoSuchAlgorithmException err) {
            Logger.logException(err);
            return new byte[0];
        }
    }

    /**
     * Collects the lines after the exact start-marker line, stopping at the end-marker line or at
     * the end of input, then base64-decodes them as one string. Example: a start line, two body
     * lines and an end line yield the decoded bytes of the two body lines joined. With no start
     * line nothing is collected and the result is empty, which createKey reads as not PEM.
     */
    private byte[] decodePemBlock(byte[] data, String startMarker, String endMarker) {
        ByteArrayInputStream dataStream = null;
        InputStreamReader reader = null;
        BufferedReader buffer = null;
        try {
            dataStream = new ByteArrayInputStream(data);
            reader = new InputStreamReader(dataStream);
            buffer = new BufferedReader(reader);

            String block = null;
            boolean readingKey = false;
            StringBuilder contents = new StringBuilder();

            while ((block = buffer.readLine()) != null) {
                if (block.equals(startMarker)) {
                    readingKey = true;
                } else if (block.equals(endMarker)) {
                    break;
                } else if (readingKey) {
                    contents.append(block);
                }
            }

            return Base64.decode(contents.toString(), Base64.DEFAULT);
        } catch (IOException err) {
            Logger.logException(err);
            return null;
        } finally {
            StreamUtils.closeQuietly(buffer, reader, dataStream);
        }
    }

    public byte[] base64Decode(byte[] data) {
        return Base64.decode(data, Base64.DEFAULT);
    }

    /**
     * NO_WRAP keeps the output on one line with no trailing newline.
     */
    public byte[] base64Encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }

    /**
     * keyType 0 parses an X.509 public key, 1 parses a PKCS#8 private key, and 2 only reserves an
     * id for AES material. For 0 and 1 the input is first read as a PEM block; non-empty decoded
     * bytes replace it, otherwise the input is taken as raw encoded key bytes. Unknown types, null
     * data and parse failures return 0 and consume no id.
     */
    public int createKey(byte[] data, int keyType) {
        byte[] decodedKey = null;
        String keyAlgorithm = StringTable.get(10043);
        try {
            switch (keyType) {
                case 0: // rsa public key
                    decodedKey = decodePemBlock(data, StringTable.get(10047), StringTable.get(10048));
                    if (decodedKey != null && decodedKey.length != 0) {
                        data = decodedKey;
                    }
                    if (data != null) {
                        KeyFactory keyFactory = KeyFactory.getInstance(keyAlgorithm);
                        X509EncodedKeySpec keySpecification = new X509EncodedKeySpec(data);
                        PublicKey publicKey = keyFactory.generatePublic(keySpecification);

                        int keyId = nextKeyId;
                        nextKeyId++;
                        publicKeys.put(keyId, publicKey);
                        return keyId;
                    }
                    break;
                case 2: { // aes key
                    int keyId = nextKeyId;
                    nextKeyId++;
                    return keyId;
                }
                case 1: // rsa private key
                    decodedKey = decodePemBlock(data, StringTable.get(10045), StringTable.get(10046));
                    if (decodedKey != null && decodedKey.length != 0) {
                        data = decodedKey;
                    }
                    if (data != null) {
                        KeyFactory keyFactory = KeyFactory.getInstance(keyAlgorithm);
                        PKCS8EncodedKeySpec keySpecification = new PKCS8EncodedKeySpec(data);
                        PrivateKey privateKey = keyFactory.generatePrivate(keySpecification);

                        int keyId = nextKeyId;
                        nextKeyId++;
                        privateKeys.put(keyId, privateKey);
                        return keyId;
                    }
                    break;
                default:
                    Logger.log(StringTable.get(10044) + String.valueOf(keyType));
            }
        } catch (InvalidKeySpecException | NoSuchAlgorithmException err) {
            Logger.logException(err);
        }
        return 0;
    }

    public byte[] decryptAes(int keyId, byte[] data, byte[] iv) {
        return runAesCipher(keyId, data, iv, Cipher.DECRYPT_MODE);
    }

    /**
     * Any failure, including an id with no private key, is logged and gives null.
     */
    public byte[] decryptRsaPrivate(int keyId, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance(StringTable.get(10049));
            PrivateKey key = privateKeys.get(keyId);
            cipher.init(Cipher.DECRYPT_MODE, key);
            return cipher.doFinal(data);
        } catch (Exception err) {
            Logger.logException(err);
            return null;
        }
    }

    /**
     * Removing an id that a map lacks does nothing, so one call clears whichever maps hold it.
     */
    public void destroyKey(int keyId) {
        privateKeys.remove(keyId);
        publicKeys.remove(keyId);
        symmetricKeys.remove(keyId);
    }

    public byte[] encryptAes(int keyId, byte[] data, byte[] iv) {
        return runAesCipher(keyId, data, iv, Cipher.ENCRYPT_MODE);
    }

    public byte[] encryptRsaPublic(int keyId, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance(StringTable.get(10050));
            PublicKey key = publicKeys.get(keyId);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return cipher.doFinal(data);
        } catch (Exception err) {
            Logger.logException(err);
            return null;
        }
    }

    public byte[] md5(byte[] data) {
        return digest(data, StringTable.get(10051));
    }

    /**
     * Each call draws length bytes from a new SecureRandom; a length of 0 gives an empty array.
     */
    public byte[] randomBytes(int keyId, int length) {
        byte[] keyValue = new byte[length];
        SecureRandom random = new SecureRandom();
        random.nextBytes(keyValue);
        return keyValue;
    }

    /**
     * Replaces any material already stored under the id, and the id need not come from createKey.
     */
    public void setAesKey(int keyId, byte[] keyValue) {
        symmetricKeys.put(keyId, keyValue);
    }

    public byte[] sha1(byte[] data) {
        return digest(data, StringTable.get(10052));
    }

    /**
     * The same algorithm name serves both the Mac and the key spec. An unavailable algorithm gives
     * an empty array while a rejected key gives null, so callers must handle both.
     */
    public byte[] hmacSha256(byte[] data, byte[] keyValue) {
        final String algorithm = StringTable.get(10053);
        try {
            Mac mac = Mac.getInstance(algorithm);
            SecretKeySpec keySpec = new SecretKeySpec(keyValue, algorithm);
            mac.init(keySpec);
            return mac.doFinal(data);
        } catch (InvalidKeyException err) {
            Logger.logException(err);
        } catch (NoSuchAlgorithmException err) {
            Logger.logException(err);
            return new byte[0];
        }
        return null;
    }
}
