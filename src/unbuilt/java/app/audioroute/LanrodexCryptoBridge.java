/*
 * Adapts the SDK's ICryptoFunctions callbacks onto CryptoEngine: each override passes its
 * arguments unchanged to the engine singleton, except the two digest methods, which hash first and
 * then Base64-encode the digest without line breaks. NativeLoader hands this single eager instance
 * to JavaServices.Initialize, so the key handles returned to the SDK refer to the engine's maps.
 */
package app.audioroute;

import com.lanrodex.sdk.jni.ICryptoFunctions;

public final class LanrodexCryptoBridge extends ICryptoFunctions
{
	private static LanrodexCryptoBridge instance = new LanrodexCryptoBridge();

	private LanrodexCryptoBridge()
	{
	}

	public static LanrodexCryptoBridge getInstance() {
		return instance;
	}

	@Override
	public byte[] base64Decode(byte[] data)
	{
		return CryptoEngine.getInstance().base64Decode(data);
	}

	@Override
	public byte[] base64Encode(byte[] data) {

		return CryptoEngine.getInstance().base64Encode(data);
	}

	@Override
	public int createCrypt(byte[] data, int keyType) {

		return CryptoEngine.getInstance().createCrypt(data, keyType);
	}

	@Override
	public byte[] decAes(int keyId, byte[] data, byte[] iv) {
		return CryptoEngine.getInstance().decAes(keyId, data, iv);
	}

	@Override
	public byte[] decRsaPriv(int keyId, byte[] data) {

		return CryptoEngine.getInstance().decRsaPriv(keyId, data);
	}

	@Override
	public void destroyCrypt(int keyId) {
		CryptoEngine.getInstance().destroyCrypt(keyId);
	}

	@Override
	public byte[] encAes(int keyId, byte[] data, byte[] iv) {

		return CryptoEngine.getInstance().encAes(keyId, data, iv);
	}

	@Override
	public byte[] encRsaPub(int keyId, byte[] data) {

		return CryptoEngine.getInstance().encRsaPub(keyId, data);
	}

	@Override
	public byte[] md5Base64(byte[] data) {

		// The digest is encoded as padded Base64: a 16-byte digest becomes 24 characters, and an
		// empty digest from a missing algorithm becomes an empty array.
		return CryptoEngine.getInstance().base64Encode(CryptoEngine.getInstance().md5(data));
	}

	@Override
	public byte[] randBytes(int keyId, int length) {
		return CryptoEngine.getInstance().randomBytes(keyId, length);
	}

	@Override
	public void setAesKey(int keyId, byte[] keyData) {

		CryptoEngine.getInstance().setAesKey(keyId, keyData);

	}

	@Override
	public byte[] sha1Base64(byte[] data) {

		// Same pattern as md5Base64; a 20-byte digest becomes 28 characters.
		return CryptoEngine.getInstance().base64Encode(CryptoEngine.getInstance().sha1(data));
	}

	@Override
	public byte[] sha256Hmac(byte[] data, byte[] key)
	{
		return CryptoEngine.getInstance().hmacSha256(data, key);
	}
}
