package app.audioroute;

import android.util.Base64;

import fidwow.StringTable;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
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

/**
 * Keeps key material under integer handles for the native layer. All handles come from one
 * counter, so a handle names at most one key across the three maps.
 */
final class CryptoEngine {

	private Map aesKeys = new HashMap();
	private final Map publicKeys = new HashMap();
	private final Map privateKeys = new HashMap();
	private int nextHandle = 1;

	/**
	 * Mode is a Cipher constant: 1 encrypts and 2 decrypts. Every checked failure is logged and
	 * returned as null, so callers must test for null rather than catch.
	 */
	private byte[] crypt(int paramInt1, byte[] paramArrayOfByte1, byte[] paramArrayOfByte2, int paramInt2) {
		try {
			// The key is whatever setAesKey stored under this handle. The IV is the caller's third
			// argument.
			byte[] arrayOfByte = (byte[])this.aesKeys.get(Integer.valueOf(paramInt1));
			Cipher cipher = Cipher.getInstance(StringTable.get(289));
			cipher.init(paramInt2, new SecretKeySpec(arrayOfByte, StringTable.get(290)), new IvParameterSpec(paramArrayOfByte2));
			return cipher.doFinal(paramArrayOfByte1);
		} catch (NoSuchAlgorithmException localNoSuchAlgorithmException) {
			DebugLog.logError(localNoSuchAlgorithmException);
			return null;
		} catch (NoSuchPaddingException localNoSuchPaddingException) {
			DebugLog.logError(localNoSuchPaddingException);
			return null;
		} catch (BadPaddingException localBadPaddingException) {
			DebugLog.logError(localBadPaddingException);
			return null;
		} catch (InvalidKeyException localInvalidKeyException) {
			DebugLog.logError(localInvalidKeyException);
			return null;
		} catch (IllegalBlockSizeException localIllegalBlockSizeException) {
			DebugLog.logError(localIllegalBlockSizeException);
			return null;
		} catch(InvalidAlgorithmParameterException e) {
			DebugLog.logError(e);
			return null;
		}
	}

	private CryptoEngine() {
	}

	public static CryptoEngine getInstance() {
		return CryptoEngineHolder.instance;
	}

	/**
	 * If the algorithm is missing this returns an empty array, not null, so the Base64 wrappers
	 * then return an empty encoding.
	 */
	private byte[] digest(byte[] paramArrayOfByte, String algorithm) {
		try {
			MessageDigest MD5 = MessageDigest.getInstance(algorithm);
			MD5.update(paramArrayOfByte);
			byte messageDigest[] = MD5.digest();
			return messageDigest;
		} catch (NoSuchAlgorithmException e) {
			DebugLog.logError(e);
			return new byte[0];
		}
	}

	/**
	 * Collects the Base64 body between a begin marker line and an end marker line. Lines before
	 * the begin marker are ignored, and reading stops at the end marker. With no begin marker the
	 * result is empty, and createCrypt then treats the input as raw DER.
	 */
	private byte[] readPemSection(byte[] paramArrayOfByte, String paramString1, String paramString2) {
		ByteArrayInputStream localByteArrayInputStream = null;
		InputStreamReader localInputStreamReader = null;
		BufferedReader localBufferedReader = null;
		try {
			localByteArrayInputStream = new ByteArrayInputStream(paramArrayOfByte);
			localInputStreamReader = new InputStreamReader(localByteArrayInputStream);
			localBufferedReader = new BufferedReader(localInputStreamReader);
			StringBuilder localStringBuilder = new StringBuilder();
			boolean inBlock = false;
			String str;
			while ((str = localBufferedReader.readLine()) != null) {
				if (str.equals(paramString1)) {
					inBlock = true;
				} else if (str.equals(paramString2)) {
					break;
				} else if (inBlock) {
					localStringBuilder.append(str);
				}
			}

			// Flag 0 is Base64.DEFAULT, which accepts line breaks in the input.
			return Base64.decode(localStringBuilder.toString(), 0);
		} catch (IOException localIOException) {
			DebugLog.logError(localIOException);
			return null;
		} finally {
			StreamUtils.close(localBufferedReader, localInputStreamReader, localByteArrayInputStream);
		}
	}

	public byte[] base64Decode(byte[] paramArrayOfByte) {
		return Base64.decode(paramArrayOfByte, 0);
	}

	public byte[] base64Encode(byte[] paramArrayOfByte) {
		// Flag 2 is Base64.NO_WRAP, so the output has no newlines.
		return Base64.encode(paramArrayOfByte, 2);
	}

	/**
	 * Type 0 imports a public key, 1 a private key, and 2 reserves a handle for a later setAesKey.
	 * Any failure returns 0, so valid handles start at 1.
	 */
	public int createCrypt(byte[] paramArrayOfByte, int paramInt) {
		String str = StringTable.get(291);
		try {
			byte[] keySpec;
			switch(paramInt)
			{
				case 0:
					keySpec = readPemSection(paramArrayOfByte, StringTable.get(295), StringTable.get(296));
					// The decoded PEM body is used when one was found; otherwise the input bytes
					// are parsed as DER.
					if (keySpec != null && keySpec.length != 0)
						paramArrayOfByte = keySpec;
					if (paramArrayOfByte == null)
						return 0;
					X509EncodedKeySpec public_spec = new X509EncodedKeySpec(paramArrayOfByte);
					PublicKey publicKey = KeyFactory.getInstance(str).generatePublic(public_spec);
					int handle = this.nextHandle;
					this.nextHandle = (handle + 1);
					this.publicKeys.put(Integer.valueOf(handle), publicKey);
					return handle;

				case 1:
					keySpec = readPemSection(paramArrayOfByte, StringTable.get(293), StringTable.get(294));
					if (keySpec != null && keySpec.length != 0) paramArrayOfByte = keySpec;
					if (paramArrayOfByte == null) return 0;
					PKCS8EncodedKeySpec private_spec = new PKCS8EncodedKeySpec(paramArrayOfByte);
					PrivateKey privateKey = KeyFactory.getInstance(str).generatePrivate(private_spec);
					handle = this.nextHandle;
					this.nextHandle = (handle + 1);
					this.privateKeys.put(Integer.valueOf(handle), privateKey);
					return handle;

				// Nothing is stored here. The AES calls have no key for this handle until
				// setAesKey supplies one.
				case 2 :
					handle = this.nextHandle;
					this.nextHandle = (handle + 1);
					return handle;
				default :
					DebugLog.log(StringTable.get(292) + String.valueOf(paramInt));
					break;
			}
				return 0;

		} catch (InvalidKeySpecException e) {
			DebugLog.logError(e);
			return 0;
		} catch (NoSuchAlgorithmException e2) {
			DebugLog.logError(e2);
			return 0;
		}

	}

	public byte[] decAes(int paramInt, byte[] paramArrayOfByte1, byte[] paramArrayOfByte2) {
		return crypt(paramInt, paramArrayOfByte1, paramArrayOfByte2, 2);
	}

	public byte[] decRsaPriv(int paramInt, byte[] paramArrayOfByte) {
		try {
			Cipher cipher = Cipher.getInstance(StringTable.get(297));
			// Mode 2 is DECRYPT_MODE. An unknown handle gives a null key, and the resulting
			// failure is caught and returned as null.
			cipher.init(2, (Key)this.privateKeys.get(Integer.valueOf(paramInt)));
			return cipher.doFinal(paramArrayOfByte);
		} catch (Exception e2) {
			DebugLog.logError(e2);
			return null;
		}
	}

	/**
	 * Handles are shared, so removing from all three maps clears the key whatever its type.
	 * Unknown handles are ignored.
	 */
	public void destroyCrypt(int paramInt) {
		this.privateKeys.remove(Integer.valueOf(paramInt));
		this.publicKeys.remove(Integer.valueOf(paramInt));
		this.aesKeys.remove(Integer.valueOf(paramInt));
	}

	public byte[] encAes(int paramInt, byte[] paramArrayOfByte1, byte[] paramArrayOfByte2) {
		return crypt(paramInt, paramArrayOfByte1, paramArrayOfByte2, 1);
	}

	public byte[] encRsaPub(int paramInt, byte[] paramArrayOfByte) {
		try {
			Cipher cipher = Cipher.getInstance(StringTable.get(298));
			// Mode 1 is ENCRYPT_MODE.
			cipher.init(1, (Key)this.publicKeys.get(Integer.valueOf(paramInt)));
			return cipher.doFinal(paramArrayOfByte);
		} catch (Exception e) {
			DebugLog.logError(e);
			return null;
		}
	}

	public byte[] md5(byte[] paramArrayOfByte) {
		return digest(paramArrayOfByte, StringTable.get(299));
	}

	/**
	 * Only the second argument sets the length; for example, 16 gives 16 random bytes.
	 */
	public byte[] randomBytes(int paramInt1, int paramInt2) {
		byte[] arrayOfByte = new byte[paramInt2];
		SecureRandom localSecureRandom = new SecureRandom();
		localSecureRandom.nextBytes(arrayOfByte);
		return arrayOfByte;
	}

	/**
	 * Replaces any key already stored under this handle.
	 */
	public void setAesKey(int paramInt, byte[] paramArrayOfByte) {
		this.aesKeys.put(paramInt, paramArrayOfByte);
	}

	public byte[] sha1(byte[] paramArrayOfByte) {
		return digest(paramArrayOfByte, StringTable.get(300));
	}

	/**
	 * The first argument is the message and the second the key. A rejected key gives null, but an
	 * unavailable algorithm gives an empty array.
	 */
	public byte[] hmacSha256(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2) {
		String transformation = StringTable.get(301);
		try {
			Mac mac = Mac.getInstance(transformation);
			mac.init(new SecretKeySpec(paramArrayOfByte2, transformation));
			return mac.doFinal(paramArrayOfByte1);
		} catch (InvalidKeyException localInvalidKeyException) {
			DebugLog.logError(localInvalidKeyException);
			return null;
		} catch (NoSuchAlgorithmException localNoSuchAlgorithmException) {
			DebugLog.logError(localNoSuchAlgorithmException);
			return new byte[0];
		}
	}


	/**
	 * Holder idiom: the instance is built the first time getInstance touches this class, and JVM
	 * class initialization makes that thread-safe.
	 */
	private abstract static class CryptoEngineHolder {
		private static CryptoEngine instance = new CryptoEngine();
	}
}
