package cn.melvirio.colorfulflower.utils;

import java.nio.charset.Charset;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import android.util.Base64;

/**
 * AES 加密，用于请求的 token
 */
public class AESUtils {

	/**
	 * Encrypts content with AES/ECB/PKCS5Padding; the key's bytes are padded with zeros (or cut)
	 * to 16. Returns the Base64 of the cipher text.
	 */
	public static String encode(String content, String key) {
		Charset utf8 = Charset.forName("UTF-8");
		try {
			byte[] keyBytes = Arrays.copyOf(key.getBytes(utf8), 16);
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
			return Base64.encodeToString(cipher.doFinal(content.getBytes(utf8)), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
