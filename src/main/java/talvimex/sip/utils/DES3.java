/*
 * Encrypts text with triple DES in ECB mode with PKCS5 padding under a fixed built-in key, and
 * returns the ciphertext as standard Base64 text.
 */
package talvimex.sip.utils;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES 加密，结果为 Base64 文本
 */
public class DES3 {
	private final static String SECRET_KEY = "sanwubao.sip.des3.key.24";

	public static String encode(String plainText) throws Exception {
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(SECRET_KEY.getBytes("UTF-8"), "DESede"));
		return Base64.getEncoder().encodeToString(cipher.doFinal(plainText.getBytes("UTF-8")));
	}
}
