package com.hk515.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EncryptionTest {

	/** The server decrypts ParaHashCBC with the agreed key and IV and checks ParaHashMd5. */
	@Test
	public void requestParametersDecryptOnTheServerSide() throws Exception {
		String json = "{\"LoginName\":\"张三\",\"PassWord\":\"abc123\",\"PlatformType\":2}";

		String cbc = Encryption.getEncryption(json).get("CBCString");

		// the stub server's StubServer.decode (default package, so reached by name)
		assertEquals(json, Class.forName("StubServer").getMethod("decode", String.class).invoke(null, cbc));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Encryption.getMD5("abc"));
	}
}
