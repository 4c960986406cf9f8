/*
 * Checks CmsgAes128CryptUtil, CmsgAesCryptUtil and CmsgCryptUtil through their static methods
 * alone, with no Android runtime.
 */
package jp.elbeza.ccnmsg.common.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class CmsgCryptUtilTest {

    /**
     * What the app encrypts under its private key (the login key, ucid) the other side decrypts under
     * the same key, as the app decrypts the upload keys the server sends; the same text gives the same
     * cipher text, which the passcode check compares.
     */
    @Test
    public void privateKeyCipherTextRoundTripsAndIsStable() {
        String key = CmsgAesCryptUtil.getPrivateKey();
        String enc = CmsgAes128CryptUtil.encryptAes(key, "A;u/p;12;3456;7;R");
        assertEquals("A;u/p;12;3456;7;R", CmsgAes128CryptUtil.decryptAes(key, enc));
        // Decrypting under any other key must not give the text back, so the key actually matters.
        assertNotEquals("A;u/p;12;3456;7;R", CmsgAes128CryptUtil.decryptAes("fedcba9876543210", enc));
        // Two calls give equal output, which is what lets a stored passcode be compared again.
        assertEquals(CmsgAesCryptUtil.encPrivateKey("1234"), CmsgAesCryptUtil.encPrivateKey("1234"));
    }

    /** device id and upload folder: 32 lowercase hex digits, leading zeros kept */
    @Test
    public void md5IsLowercaseHex() {
        // Compared whole, so uppercase output or a dropped leading zero would fail.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", CmsgCryptUtil.MD5(""));
    }
}
