package app.audio;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** V5: URL encode and decode, called as the SDK's native side calls NativeUrlCodec. */
@RunWith(RobolectricTestRunner.class)
public class UrlCodecTest {
    @Test
    public void encodeAndDecodeWithTheHiddenCharsetName() {
        // The charset name is hidden; the platform knows no charset by the placeholder, so the codec
        // gives null and the native hook fails on it.
        assertNull(UrlCodec.getInstance().encode("a b&c=d/é*~"));
        assertNull(UrlCodec.getInstance().decode("a+b%26c%3Dd%2F%C3%A9"));
        assertThrows(NullPointerException.class, () -> NativeUrlCodec.getInstance().urlEncode("a b&c=d/é*~".getBytes()));
        assertThrows(NullPointerException.class, () -> NativeUrlCodec.getInstance().urlDecode("a+b%26c%3Dd%2F%C3%A9".getBytes()));
    }
}
