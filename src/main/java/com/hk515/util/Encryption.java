/*
 * Encrypts request text with AES in CBC mode under a fixed key and IV, then Base64-encodes the
 * result without line breaks. It also reverses that for server fields and hashes text to hex MD5.
 * Text is read and written as UTF-8 throughout.
 */
package com.hk515.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求参数加密：AES/CBC/PKCS5Padding + Base64，签名为 MD5（服务端用同一密钥、向量解密）
 */
public class Encryption {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	/**
	 * Key and IV must each be 16 bytes: a 16-byte key selects AES-128, and CBC needs an IV of one
	 * 16-byte block.
	 */
	private static final byte[] KEY = "HK515AppCipherK1".getBytes(Charset.forName("US-ASCII"));
	private static final byte[] IV = "HK515AppCipherIV".getBytes(Charset.forName("US-ASCII"));

	/**
	 * 加密请求参数，结果的 "CBCString" 为密文
	 */
	public static Map<String, String> getEncryption(String plain) {
		Map<String, String> map = new HashMap<String, String>();
		try {
			byte[] enc = cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(UTF8));
			map.put("CBCString", Base64.encodeToString(enc, Base64.NO_WRAP));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
		return map;
	}

	/**
	 * 解密服务端加密的字段（getEncryption 的逆运算）
	 */
	public static String getDecode(String cbc) {
		try {
			byte[] plain = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(cbc, Base64.NO_WRAP));
			return new String(plain, UTF8);
		} catch (Exception e) {
			ErrorLog.W("Encryption", e);
			// Any failure, such as bad Base64 or bad padding, is logged and turned into an empty
			// string instead of being thrown.
			return "";
		}
	}

	/**
	 * 32 位小写 MD5
	 */
	public static String getMD5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(UTF8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff turns a negative byte into 0..255, so -1 prints as ff; the 16
				// digest bytes give 32 hex digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Cipher cipher(int mode) throws GeneralSecurityException {
		// A fresh Cipher is built for each call, because a Cipher carries state between init and
		// doFinal and must not be shared across threads.
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
		return c;
	}
}
