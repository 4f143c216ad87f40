package app.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.security.KeyPairGenerator;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** V4: crypto, called as the SDK's native side calls LanrodexCryptoFunctions. */
@RunWith(RobolectricTestRunner.class)
public class CryptoFunctionsTest {
    private final LanrodexCryptoFunctions crypto = LanrodexCryptoFunctions.getInstance();

    @Test
    public void keysDigestsHmacAndAes() throws Exception {
        // AES handles come from one counter; an unknown key type gets 0
        int key = crypto.createCrypt(new byte[0], 2);
        assertEquals(key + 1, crypto.createCrypt(new byte[0], 2));
        assertEquals(0, crypto.createCrypt(new byte[0], 7));
        crypto.setAesKey(key, new byte[16]);

        assertArrayEquals("aGVsbG8gd29ybGQ=".getBytes(), crypto.base64Encode("hello world".getBytes()));
        assertArrayEquals("hello world".getBytes(), crypto.base64Decode("aGVsbG8g\nd29ybGQ=".getBytes()));
        byte[] random = crypto.randBytes(key, 16);
        assertEquals(16, random.length);
        assertFalse(Arrays.equals(random, crypto.randBytes(key, 16)));

        // The digest, HMAC, cipher and key-factory names are hidden; the platform has no algorithm
        // by the placeholders: digests and HMAC come back empty, AES and RSA keys fail.
        assertArrayEquals(new byte[0], crypto.md5Base64("abc".getBytes()));
        assertArrayEquals(new byte[0], crypto.sha1Base64("abc".getBytes()));
        assertArrayEquals(new byte[0], crypto.sha256Hmac("abc".getBytes(), "key".getBytes()));
        assertNull(crypto.encAes(key, "secret".getBytes(), new byte[16]));
        assertNull(crypto.decAes(key, new byte[16], new byte[16]));
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        assertEquals(0, crypto.createCrypt(generator.generateKeyPair().getPublic().getEncoded(), 0));
        assertNull(crypto.encRsaPub(key, "x".getBytes()));
        crypto.destroyCrypt(key);
    }
}
