package jp.elbeza.ccnmsg.common.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import jp.elbeza.ccnmsg.common.util.CheaderUtil;

import org.junit.Test;

public class CmsgCryptUtilTest {

    @Test
    public void md5IsLowercaseHex() {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", CmsgCryptUtil.MD5(""));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", CmsgCryptUtil.MD5("abc"));
        assertNull(CmsgCryptUtil.MD5(null));
    }

    @Test
    public void aesRoundTripsUnderTheSameKeyOnly() {
        String key = "0123456789abcdef";
        String enc = CmsgAes128CryptUtil.encryptAes(key, "{\"lid\":\"a\"}");
        assertEquals("{\"lid\":\"a\"}", CmsgAes128CryptUtil.decryptAes(key, enc));
        assertNotEquals("{\"lid\":\"a\"}", CmsgAes128CryptUtil.decryptAes("fedcba9876543210", enc));
        assertNull(CmsgAes128CryptUtil.decryptAes(key, "not base64 !"));
    }

    @Test
    public void privateKeyEncryptionDecryptsWithThePrivateKey() {
        String enc = CmsgAesCryptUtil.encPrivateKey("1234");
        // the same text gives the same cipher text, so a stored passcode can be compared
        assertEquals(enc, CmsgAesCryptUtil.encPrivateKey("1234"));
        assertEquals("1234", CmsgAes128CryptUtil.decryptAes(CmsgAesCryptUtil.getPrivateKey(), enc));
        assertNull(CmsgAesCryptUtil.encPrivateKey(null));
    }

    @Test
    public void responseKeyIsTheLast16CharactersOfKtime() {
        assertEquals("456789abcdefghij", CheaderUtil.getAesResponseKey("0123456789abcdefghij"));
        assertEquals("short", CheaderUtil.getAesResponseKey("short"));
    }
}
