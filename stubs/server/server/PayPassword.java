/*
 * Decrypts a Base64 RSA/PKCS#1 ciphertext with the fixed PKCS#8 private key and compares the text
 * with the user's stored payPassword; a null user, bad input or any exception gives false.
 */
package server;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/** The server's private RSA key: decrypts the pay passwords that the app's RsaHelper encrypts. */
public class PayPassword {

	private static final String PRIVATE_KEY = "MIICdQIBADANBgkqhkiG9w0BAQEFAASCAl8wggJbAgNZImQXYZZUa+r2JewzRh4HDse85AeXf8S59TRbdaILkdEZhjvhFU4H+LsdtU2MnLglgGSXKc93rb+g1dYcU8KOBbc4Ib5apOEUqzS7PQoDXy+Tz44wmwwBs7TWPz+M85540b0iemxXGyF6U0EgaX+80uS3wC1sFTEuvWXBzNEHjglJX8p2CxTPAJQWlWTRF+UGmPD1hyVV0XRpI2RA4h3bMIvjFnV6r1wvEgqpqzOPGZlmiNE4vuozX3XWZmVtd1ZQ71E1ivU9o6jIzMI7zavPmmYbM23X19YmFgVnhBv82A3Z9pVzKqX+BS0Z0cZSzKUiMCz7pIkmwzhZH1rx1xkoBQgjX49eVDsBufKL3OYWRVjKZAKC0D+Aj/FXqmYh3qC9natZqAwyJ01KJ1rkl2JN/cb73AK0voQhqE+Igd9gqhSGMuZop6nqtFYa6EEz6UUTDTPXzH4fhetkiSm9iyxdf4KRi6Xg4elyoQdzepjysBA/G1TM0zUh5SPVYxBsqDuXRKth/k65OvJnLkbiSSug4viRVaFJ37uDf3P74AhVRYiBwnG/7I4vjO6Nub23gbiyq8SLQF9i3b9ZpOj5gKfeAl2q/uAdKZaRyC5cy/BbUjOfxk/ZAtD68f9TM6D7iBmgHvqMmw0cp+2/Jm3xIFcKxuvfXjN5vYoUNNn9CWcc38QE9jCr+xX0vTljbuoW+YxlyohiUJFhZiUgsr+Cgd6E9hoybN/rMh84CirXl0EBlIu8/lbkXo0L9K/2zxO7jCQa40Nxx6oOYELsPl/wmVwiy0ARibKSenTJ";

	public static String decrypt(String encrypted) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA")
				.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY))));
		return new String(cipher.doFinal(Base64.getMimeDecoder().decode(encrypted)), StandardCharsets.UTF_8);
	}

	/** Whether the encrypted pay password is that user's. */
	public static boolean matches(com.google.gson.JsonObject user, String encrypted) {
		try {
			return user != null && user.get("payPassword").getAsString().equals(decrypt(encrypted));
		} catch (Exception e) {
			return false;
		}
	}
}
