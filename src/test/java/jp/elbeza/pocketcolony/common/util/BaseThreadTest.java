/*
 * Saves a login header through AppHelper's private static saveHeaderData, then runs BillThread's
 * startcharge request against a local server. The first test decodes the request line the server
 * logged into parameters. The second writes an answer file under the data folder, with a new
 * header and an encrypted response, that the thread must open. The header is saved in setUp before
 * any thread starts, and each answer file is written before its startCharge call.
 */
package jp.elbeza.pocketcolony.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import jp.elbeza.pocketcolony.activity.ScreenHarness;
import jp.elbeza.pocketcolony.common.Variables;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.common.security.Aes128CryptUtil;
import jp.elbeza.pocketcolony.jni.AppHelper;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.service.bill.BillM;
import jp.elbeza.pocketcolony.service.bill.BillThread;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Request parameters and encrypted answers of the HTTP request threads, through BillThread's
 * "/rpc/bill/startcharge" as SubsBillingUtility sends it, against the game server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseThreadTest {

    /**
     * The first 16 characters, "k1-0123456789abc", are the key that xmid decrypts under. The last
     * 16, "56789abcdef-tail", are the key the second test shows will not open an answer.
     */
    private static final String KTIME = "k1-0123456789abcdef-tail";
    private static final String USERKEY = "user-key-1";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ScreenHarness server;
    private File data;

    @Before
    public void setUp() throws Exception {
        data = tmp.getRoot();
        // Requests are answered from files under data, so answer files are written into the same
        // folder.
        server = ScreenHarness.server(data);
        // the engine's library, loaded as the game starts
        Class.forName(JNIInterface.class.getName());
        // the login header as the engine hands it over after login (a static method it calls)
        Method save = AppHelper.class.getDeclaredMethod("saveHeaderData", String.class, String.class, String.class, String.class);
        save.setAccessible(true);
        // The method is static, so invoke gets a null receiver. The values ch-1 and KTIME come
        // back as the cheader and ktime parameters, and USERKEY comes back inside xmid.
        save.invoke(null, "ch-1", KTIME, "xm-1", USERKEY);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private JsonResultModel startCharge() throws Exception {
        // Holds what the thread's complete listener hands over.
        final AtomicReference<JsonResultModel> result = new AtomicReference<>();
        BillThread thread = new BillThread(BillThread.MODULE_STARTCHARGE);
        // "XC 1&2" holds a space and an "&", so it survives the split on "&" only if the request
        // encodes it.
        thread.addParam("xcno", "XC 1&2");
        thread.addParam("donano", 12);
        thread.addParam("isroom", false);
        // A null value must be left out of the request entirely.
        thread.addParam("reserveid", null);
        thread.setCompleteListener(result::set);
        thread.start();
        // Waits up to 20 seconds for the thread to end, then returns whatever the listener stored,
        // or null if it stored nothing.
        thread.join(20000);
        return result.get();
    }

    /** The answer file of startcharge: a new header, and the response encrypted under key. */
    private void answerEncrypted(String key) throws Exception {
        // The plain reply; the answer wraps it with a new header and resEncrypted true, and puts
        // it in "response" encrypted under key.
        String response = "{\"success\":true,\"time\":1234000,\"message\":null,\"moduleName\":\"/rpc/bill/startcharge\","
                + "\"ecode\":0,\"resultData\":{\"chargeresult\":10}}";
        String answer = "{\"header\":{\"xmid\":\"xm-2\",\"ktime\":\"k2-fedcba9876543210-0123456789abcdef\",\"cheader\":\"ch-2\","
                + "\"userkey\":\"user-key-2\"},\"resEncrypted\":true,\"response\":\"" + Aes128CryptUtil.encryptAes(key, response) + "\"}";
        // The file path follows the module name: /rpc/bill/startcharge is answered from
        // rpc/bill/startcharge.json under the data folder.
        new File(data, "rpc/bill").mkdirs();
        Files.write(new File(data, "rpc/bill/startcharge.json").toPath(), answer.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void authRequestCarriesTheLoggedInHeaderAndValuesAsText() throws Exception {
        // The two clock readings bound the utime the request must carry.
        long before = System.currentTimeMillis();
        startCharge();
        long after = System.currentTimeMillis();

        String line = null;
        // Keeps the last matching POST line. Its parameters are the text after the last space,
        // split on "&" and URL-decoded.
        for (String l : server.requests().split("\n")) {
            if (l.startsWith("POST /rpc/bill/startcharge ")) line = l;
        }
        Map<String, String> p = new HashMap<>();
        for (String kv : line.substring(line.lastIndexOf(' ') + 1).split("&")) {
            String[] a = kv.split("=", 2);
            p.put(URLDecoder.decode(a[0], "UTF-8"), URLDecoder.decode(a[1], "UTF-8"));
        }
        assertEquals("ch-1", p.get("cheader"));
        assertEquals(KTIME, p.get("ktime"));
        // xmid: the userkey under the first 16 characters of ktime; utime: the client clock
        assertEquals(USERKEY, Aes128CryptUtil.decryptAes("k1-0123456789abc", p.get("xmid")));
        // utime decrypts under a fixed key to the client's millisecond clock, which must fall
        // between before and after.
        long utime = Long.parseLong(Aes128CryptUtil.decryptAes("YOUR_AES_KEY_16B", p.get("utime")));
        assertTrue(utime >= before && utime <= after);
        assertEquals("/rpc/bill/startcharge", p.get("moduleName"));
        assertEquals("XC 1&2", p.get("xcno"));
        // Non-string values are sent as text: 12 becomes "12" and false becomes "false".
        assertEquals("12", p.get("donano"));
        assertEquals("false", p.get("isroom"));
        assertFalse(p.containsKey("reserveid"));
        // pappid and versioncode are added by the thread itself, not by the caller.
        assertEquals(Integer.toString(Variables.APPID), p.get("pappid"));
        assertEquals(Integer.toString(CommonServiceLocator.getInstance().getAppInfo().clientVersionCode), p.get("versioncode"));
    }

    @Test
    public void encryptedAnswerOpensOnlyWithTheLast16OfItsOwnHeadersKtime() throws Exception {
        // The key is the last 16 characters of the answer header's own ktime,
        // "k2-fedcba9876543210-0123456789abcdef", which gives "0123456789abcdef".
        answerEncrypted("0123456789abcdef");
        JsonResultModel ok = startCharge();
        assertTrue(ok.isSuccess());
        assertEquals(1234000L, ok.getTime());
        // The result carries the answer's new header, not the saved one.
        assertEquals("k2-fedcba9876543210-0123456789abcdef", ok.getHeader().getEncryptKtime());
        BillM.ChargeInfo info = ok.getResultData();
        assertEquals(10, info.chargeresult);

        // under the key of the saved header (the last 16 of KTIME) instead
        answerEncrypted("56789abcdef-tail");
        // Under the wrong key the listener still gets a result, marked failed and with no
        // resultData.
        JsonResultModel wrong = startCharge();
        assertFalse(wrong.isSuccess());
        assertNull(wrong.getResultData());
    }
}
