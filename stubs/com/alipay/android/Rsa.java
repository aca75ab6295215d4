// Stand-in for the Alipay client SDK's RSA signer: a SHA-256 digest of content and key, not RSA; the stand-in service checks nothing.
package com.alipay.android;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

public class Rsa {

	public static String sign(String content, String privateKey) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			digest.update(content.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(digest.digest(privateKey.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
