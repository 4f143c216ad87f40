package app.audioroute;

import com.lanrodex.sdk.jni.ICryptoFunctions;

/**
 * This is the callback object passed to JavaServices.Initialize. Each method forwards to the
 * CryptoEngine singleton and passes its null and empty-array results through unchanged.
 */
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
	public byte[] base64Decode(byte[] paramArrayOfByte)
	{
		byte[] result = CryptoEngine.getInstance().base64Decode(paramArrayOfByte);

		return result;
	}

	@Override
	public byte[] base64Encode(byte[] paramArrayOfByte) {

		return CryptoEngine.getInstance().base64Encode(paramArrayOfByte);
	}

	@Override
	public int createCrypt(byte[] paramArrayOfByte, int paramInt) {

		int result = CryptoEngine.getInstance().createCrypt(paramArrayOfByte, paramInt);
		return result;
	}

	@Override
	public byte[] decAes(int paramInt, byte[] paramArrayOfByte1, byte[] paramArrayOfByte2) {
		byte[] result = CryptoEngine.getInstance().decAes(paramInt, paramArrayOfByte1, paramArrayOfByte2);

		return result;
	}

	@Override
	public byte[] decRsaPriv(int paramInt, byte[] paramArrayOfByte) {

		byte[] result = CryptoEngine.getInstance().decRsaPriv(paramInt, paramArrayOfByte);

		return result;
	}

	@Override
	public void destroyCrypt(int paramInt) {
		CryptoEngine.getInstance().destroyCrypt(paramInt);
	}

	@Override
	public byte[] encAes(int paramInt, byte[] paramArrayOfByte1, byte[] paramArrayOfByte2) {

		byte[] result = CryptoEngine.getInstance().encAes(paramInt, paramArrayOfByte1, paramArrayOfByte2);

		return result;
	}

	@Override
	public byte[] encRsaPub(int paramInt, byte[] paramArrayOfByte) {

		byte[] result = CryptoEngine.getInstance().encRsaPub(paramInt, paramArrayOfByte);

		return result;
	}

	/**
	 * Hashes, then Base64-encodes without line breaks. If the digest algorithm is missing, the
	 * result is an empty array.
	 */
	@Override
	public byte[] md5Base64(byte[] paramArrayOfByte) {

		return CryptoEngine.getInstance().base64Encode(CryptoEngine.getInstance().md5(paramArrayOfByte));
	}

	@Override
	public byte[] randBytes(int paramInt1, int paramInt2) {
		byte[] result = CryptoEngine.getInstance().randomBytes(paramInt1, paramInt2);

		return result;
	}

	@Override
	public void setAesKey(int paramInt, byte[] paramArrayOfByte) {

		CryptoEngine.getInstance().setAesKey(paramInt, paramArrayOfByte);

	}

	/**
	 * Same as md5Base64, but with the SHA-1 digest.
	 */
	@Override
	public byte[] sha1Base64(byte[] paramArrayOfByte) {

		return CryptoEngine.getInstance().base64Encode(CryptoEngine.getInstance().sha1(paramArrayOfByte));
	}

	@Override
	public byte[] sha256Hmac(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2)
	{
		byte[] result = CryptoEngine.getInstance().hmacSha256(paramArrayOfByte1, paramArrayOfByte2);

		return result;
	}
}
