/*
 * Encrypts a payment password with a fixed RSA public key and returns the ciphertext as
 * single-line Base64.
 */
package p.cn.RSA;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * 支付密码用服务器的 RSA 公钥加密后再发送，只有服务器能解开。
 */
public class RsaHelper {

	/**
	 * Base64 text of an X.509-encoded public key, as X509EncodedKeySpec reads it.
	 */
	private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCkDq/m9gqpnV7OijHWt+1Xy5PVfPE1qacBgaIzxqJMY1FNiPmMb3T+knEKJaAUSj3O+YbPouMFnx/S2EK3O0JNK5hVA6ZQeUCXUiovk5tNLKX71JeiCgJ/l/PPOuYPLpnqUF5gumdT6KlvvfKRPYE9Kzkk8JVjw610hH4bTB9cuQIDAQAB";

	public static String getRSAPayPassword(String password) {
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.DEFAULT)));
			// PKCS#1 padding is randomized, so the output differs on each call, and the UTF-8
			// input must not exceed the key length minus 11 bytes.
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return Base64.encodeToString(cipher.doFinal(password.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
