// Replaces RSAUtil of the Money-more-more (乾多多) payment SDK (not in any reachable registry). Working replacement:
// real RSA through java.security. Keys are Base64 (public X.509, private PKCS#8); results are Base64.
// encryptData hides a value (the bank card number) for the provider; signData makes the SignInfo of a request.
package com.money.more.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import android.util.Base64;
import android.util.Log;

public class RSAUtil {
	private static final RSAUtil INSTANCE = new RSAUtil();

	public static RSAUtil getInstance() {
		return INSTANCE;
	}

	/** RSA/PKCS#1 encryption of data (UTF-8) with the public key; null when the key or data is unusable. */
	public String encryptData(String data, String publicKeyBase64) {
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.decode(publicKeyBase64, Base64.DEFAULT))));
			return Base64.encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
		} catch (GeneralSecurityException | RuntimeException e) {
			Log.w("RSAUtil", "encryptData failed", e);
			return null;
		}
	}

	/** SHA1withRSA signature of data (UTF-8) with the private key; null when the key or data is unusable. */
	public String signData(String data, String privateKeyBase64) {
		try {
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initSign(KeyFactory.getInstance("RSA")
					.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKeyBase64, Base64.DEFAULT))));
			sig.update(data.getBytes(StandardCharsets.UTF_8));
			return Base64.encodeToString(sig.sign(), Base64.NO_WRAP);
		} catch (GeneralSecurityException | RuntimeException e) {
			Log.w("RSAUtil", "signData failed", e);
			return null;
		}
	}
}
