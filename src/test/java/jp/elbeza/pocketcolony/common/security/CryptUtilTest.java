/*
 * Checks CryptUtil.decryptDes against a DES encryption done here. The token is encrypted under
 * PocketColonyThread's private SERVER_P_KEY, which is read by reflection, and only that key
 * restores the text.
 */
package jp.elbeza.pocketcolony.common.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import jp.elbeza.pocketcolony.common.service.PocketColonyThread;

import org.junit.Test;

/** The login token (rtoken) that UserThread opens with the server key PocketColonyThread holds. */
public class CryptUtilTest {

    /** The server side: DES of the token, sent as Base64. */
    private static String serverEncrypt(String key, String text) throws Exception {
        // ECB mode with PKCS5 padding; decryptDes must use the same mode and padding to return the
        // plain text.
        Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
        // DESKeySpec uses the first 8 bytes of the key's UTF-8 bytes and throws if there are fewer
        // than 8.
        c.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
        return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void rtokenOpensWithTheServerKeyOnly() throws Exception {
        // The key is a private static field, so the test makes it accessible and reads it with a
        // null receiver.
        Field f = PocketColonyThread.class.getDeclaredField("SERVER_P_KEY");
        f.setAccessible(true);
        String SERVER_P_KEY = (String) f.get(null);
        String rtoken = serverEncrypt(SERVER_P_KEY, "login-pass-1");
        assertEquals("login-pass-1", CryptUtil.decryptDes(SERVER_P_KEY, rtoken));
        // A different key must not give back the text; assertNotEquals accepts any other result.
        assertNotEquals("login-pass-1", CryptUtil.decryptDes("DES_KEY_PLACEHOLDER", rtoken));
    }
}
