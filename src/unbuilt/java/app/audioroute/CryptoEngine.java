/*
 * Keeps cryptographic keys in three maps under integer handles and runs cipher, digest, HMAC,
 * Base64 and random-byte operations on byte arrays for callers that hold only those handles.
 * createCrypt parses public or private key bytes, which may be wrapped in text marker lines, and
 * hands out a handle from a counter shared by both key maps. Symmetric key bytes are stored
 * separately through setAesKey under an id the caller chooses. For the exceptions caught here,
 * failures are logged through DebugLog and reported as null, an empty array or handle 0 instead of
 * being thrown. One lazily built instance is reached through getInstance.
 */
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

final class CryptoEngine {

	/**
	 * Raw key bytes per id; filled only by setAesKey and read by crypt.
	 */
	private Map aesKeys = new HashMap();
	private final Map publicKeys = new HashMap();
	private final Map privateKeys = new HashMap();
	/**
	 * Starts at 1 and only grows, so 0 never names a key and createCrypt can use it to signal
	 * failure; the first three successful calls return 1, 2 and 3.
	 */
	private int nextHandle = 1;

	/**
	 * Shared by encAes and decAes, which differ only in mode; the transformation and key algorithm
	 * names come from the string table, and the IV is passed through unchanged. Any of the caught
	 * exceptions, including bad padding from a wrong key on decrypt, ends in null.
	 */
	private byte[] crypt(int keyId, byte[] data, byte[] iv, int mode) {
		try {
			byte[] key = (byte[])this.aesKeys.get(Integer.valueOf(keyId));
			Cipher cipher = Cipher.getInstance(StringTable.get(289));
			cipher.init(mode, new SecretKeySpec(key, StringTable.get(290)), new IvParameterSpec(iv));
			return cipher.doFinal(data);
		} catch (NoSuchAlgorithmException e) {
			DebugLog.logError(e);
			return null;
		} catch (NoSuchPaddingException e) {
			DebugLog.logError(e);
			return null;
		} catch (BadPaddingException e) {
			DebugLog.logError(e);
			return null;
		} catch (InvalidKeyException e) {
			DebugLog.logError(e);
			return null;
		} catch (IllegalBlockSizeException e) {
			DebugLog.logError(e);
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
	 * Returns an empty array rather than null when the algorithm is unavailable, so md5 and sha1
	 * callers still get a non-null result.
	 */
	private byte[] digest(byte[] data, String algorithm) {
		try {
			MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
			messageDigest.update(data);
			return messageDigest.digest();
		} catch (NoSuchAlgorithmException e) {
			DebugLog.logError(e);
			return new byte[0];
		}
	}

	/**
	 * Joins the lines strictly between the begin and end marker lines and Base64-decodes them. If
	 * the begin marker never appears, nothing is appended and the result is an empty array, which
	 * createCrypt treats as raw encoded key bytes; a line must equal a marker exactly, trailing
	 * spaces included.
	 */
	private byte[] readPemSection(byte[] data, String beginMarker, String endMarker) {
		ByteArrayInputStream dataStream = null;
		InputStreamReader streamReader = null;
		BufferedReader reader = null;
		try {
			dataStream = new ByteArrayInputStream(data);
			streamReader = new InputStreamReader(dataStream);
			reader = new BufferedReader(streamReader);
			StringBuilder body = new StringBuilder();
			boolean inBlock = false;
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.equals(beginMarker)) {
					inBlock = true;
				} else if (line.equals(endMarker)) {
					break;
				} else if (inBlock) {
					body.append(line);
				}
			}

			// DEFAULT accepts line breaks in the input.
			return Base64.decode(body.toString(), Base64.DEFAULT);
		} catch (IOException e) {
			DebugLog.logError(e);
			return null;
		} finally {
			// Closed outermost first, on both the return path and the IOException path.
			StreamUtils.close(reader, streamReader, dataStream);
		}
	}

	public byte[] base64Decode(byte[] data) {
		return Base64.decode(data, Base64.DEFAULT);
	}

	public byte[] base64Encode(byte[] data) {
		// NO_WRAP, so the output has no newlines.
		return Base64.encode(data, Base64.NO_WRAP);
	}

	public int createCrypt(byte[] data, int keyType) {
		String keyAlgorithm = StringTable.get(291);
		try {
			byte[] pemBody;
			switch(keyType)
			{
				case 0:
					pemBody = readPemSection(data, StringTable.get(295), StringTable.get(296));
					// An empty or null section means the input was not wrapped in markers, so the
					// original bytes are used as the encoded key.
					if (pemBody != null && pemBody.length != 0)
						data = pemBody;
					if (data == null)
						return 0;
					X509EncodedKeySpec public_spec = new X509EncodedKeySpec(data);
					PublicKey publicKey = KeyFactory.getInstance(keyAlgorithm).generatePublic(public_spec);
					// Both key kinds draw from the same counter, so a public key and a private key
					// never share an id, and destroyCrypt can clear every map by one id.
					int handle = this.nextHandle;
					this.nextHandle = (handle + 1);
					this.publicKeys.put(Integer.valueOf(handle), publicKey);
					return handle;

				case 1:
					pemBody = readPemSection(data, StringTable.get(293), StringTable.get(294));
					if (pemBody != null && pemBody.length != 0) data = pemBody;
					if (data == null) return 0;
					PKCS8EncodedKeySpec private_spec = new PKCS8EncodedKeySpec(data);
					PrivateKey privateKey = KeyFactory.getInstance(keyAlgorithm).generatePrivate(private_spec);
					handle = this.nextHandle;
					this.nextHandle = (handle + 1);
					this.privateKeys.put(Integer.valueOf(handle), privateKey);
					return handle;

				// Reserves a handle without storing anything; setAesKey accepts any id, so the
				// caller can put key bytes under this one.
				case 2 :
					handle = this.nextHandle;
					this.nextHandle = (handle + 1);
					return handle;
				default :
					DebugLog.log(StringTable.get(292) + String.valueOf(keyType));
					break;
			}
				// Only the default branch falls through to here, after it logs the unknown type.
				return 0;

		} catch (InvalidKeySpecException e) {
			DebugLog.logError(e);
			return 0;
		} catch (NoSuchAlgorithmException e2) {
			DebugLog.logError(e2);
			return 0;
		}

	}

	public byte[] decAes(int keyId, byte[] data, byte[] iv) {
		return crypt(keyId, data, iv, Cipher.DECRYPT_MODE);
	}

	public byte[] decRsaPriv(int keyId, byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance(StringTable.get(297));
			// An unknown handle gives a null key, and the resulting failure is caught and returned
			// as null.
			cipher.init(Cipher.DECRYPT_MODE, (Key)this.privateKeys.get(Integer.valueOf(keyId)));
			return cipher.doFinal(data);
		} catch (Exception e2) {
			DebugLog.logError(e2);
			return null;
		}
	}

	/**
	 * Removes the id from all three maps; an id missing from a map is ignored, so repeated calls
	 * do no harm.
	 */
	public void destroyCrypt(int keyId) {
		this.privateKeys.remove(Integer.valueOf(keyId));
		this.publicKeys.remove(Integer.valueOf(keyId));
		this.aesKeys.remove(Integer.valueOf(keyId));
	}

	public byte[] encAes(int keyId, byte[] data, byte[] iv) {
		return crypt(keyId, data, iv, Cipher.ENCRYPT_MODE);
	}

	public byte[] encRsaPub(int keyId, byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance(StringTable.get(298));
			cipher.init(Cipher.ENCRYPT_MODE, (Key)this.publicKeys.get(Integer.valueOf(keyId)));
			return cipher.doFinal(data);
		} catch (Exception e) {
			DebugLog.logError(e);
			return null;
		}
	}

	public byte[] md5(byte[] data) {
		return digest(data, StringTable.get(299));
	}

	/**
	 * Each call draws length fresh bytes from a new SecureRandom instance; a length of 0 gives an
	 * empty array.
	 */
	public byte[] randomBytes(int keyId, int length) {
		byte[] bytes = new byte[length];
		new SecureRandom().nextBytes(bytes);
		return bytes;
	}

	public void setAesKey(int keyId, byte[] keyData) {
		// keyId is autoboxed to an Integer equal to the Integer.valueOf keys used by crypt and
		// destroyCrypt, so lookups match. A later call with the same id replaces the earlier
		// bytes.
		this.aesKeys.put(keyId, keyData);
	}

	public byte[] sha1(byte[] data) {
		return digest(data, StringTable.get(300));
	}

	/**
	 * The same string-table name serves as both the Mac algorithm and the key algorithm. A
	 * rejected key gives null while a missing algorithm gives an empty array, so callers can tell
	 * the two cases apart by the result.
	 */
	public byte[] hmacSha256(byte[] data, byte[] key) {
		String transformation = StringTable.get(301);
		try {
			Mac mac = Mac.getInstance(transformation);
			mac.init(new SecretKeySpec(key, transformation));
			return mac.doFinal(data);
		} catch (InvalidKeyException e) {
			DebugLog.logError(e);
			return null;
		} catch (NoSuchAlgorithmException e) {
			DebugLog.logError(e);
			return new byte[0];
		}
	}


	/**
	 * The instance is built when getInstance first touches this class, and class initialization
	 * guarantees it is built only once.
	 */
	private abstract static class CryptoEngineHolder {
		private static CryptoEngine instance = new CryptoEngine();
	}
}
