package com.hk515.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** The server's side of the agreed cipher (AES/CBC/PKCS5Padding, standard Base64). */
final class ServerCipher {

	static String encrypt(String plain) throws Exception {
		return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8)));
	}

	static String decrypt(String cbc) throws Exception {
		return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(cbc)), StandardCharsets.UTF_8);
	}

	private static Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec("HK515AppCipherK1".getBytes(StandardCharsets.US_ASCII), "AES"),
				new IvParameterSpec("HK515AppCipherIV".getBytes(StandardCharsets.US_ASCII)));
		return cipher;
	}
}
