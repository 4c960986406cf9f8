/*
 * Maps JSON replies into JsonResultModel with a Jackson ObjectMapper in two ways. With a
 * parametric type, resultData is bound to a model class; without one, resultData stays a map. The
 * tests check the common fields (success, time, amount, ecode, message, disptp), that unknown keys
 * are skipped, and when isInterruptError holds.
 */
package jp.elbeza.pocketcolony.common.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

import jp.elbeza.pocketcolony.service.startup.SafetyNetM;

import org.junit.Test;

/** Mapping of a game server response, as RemoteServiceHelper and ServiceLocator do it. */
public class JsonResultModelTest {

    /**
     * A mapper with default settings fails on unknown properties, so keys such as "notInModel" and
     * "unknownKey" must be tolerated by the model classes themselves.
     */
    private final ObjectMapper mapper = new ObjectMapper();

    @Test
    public void typedResponseMapsResultDataAndCommonParts() throws Exception {
        String json = "{\"success\":true,\"time\":12345000,\"ecode\":0,\"moduleName\":\"/rpc/x\","
                + "\"resultData\":{\"jws\":\"abc\",\"notInModel\":1},"
                + "\"amount\":{\"donapayamt\":3,\"donafreeamt\":4},\"unknownKey\":true}";
        // constructParametricType builds JsonResultModel<SafetyNetM>, so resultData is bound to
        // SafetyNetM rather than left as a map.
        JsonResultModel r = mapper.readValue(json,
                mapper.getTypeFactory().constructParametricType(JsonResultModel.class, SafetyNetM.class));

        assertTrue(r.isSuccess());
        assertEquals(12345000L, r.getTime());
        SafetyNetM data = r.getResultData();
        assertEquals("abc", data.jws);
        assertEquals(3, r.getAmount().getDonapayamt());
        assertEquals(4, r.getAmount().getDonafreeamt());
        // The reply has no stomach key, so the field stays null.
        assertNull(r.getStomach());
    }

    @Test
    public void untypedResponseKeepsResultDataAsMapAndReadsErrorCodes() throws Exception {
        // ecode is given here as the string "E_6001", yet getEcode must still return 6001.
        JsonResultModel r = mapper.readValue(
                "{\"success\":false,\"time\":1,\"ecode\":\"E_6001\",\"message\":\"m\",\"disptp\":\"T\",\"resultData\":{\"a\":1}}",
                JsonResultModel.class);

        assertFalse(r.isSuccess());
        assertEquals(6001, r.getEcode());
        assertEquals("m", r.getMessage());
        assertEquals("T", r.disptp);
        // a failure the server answered (it has a time) is not retried over HTTP
        assertFalse(r.isInterruptError());
        // Without a type parameter, Jackson reads the JSON number 1 as an Integer, so it equals
        // the boxed int 1.
        Map<?, ?> data = r.getResultData();
        assertEquals(1, data.get("a"));
    }

    @Test
    public void clientSideFailureIsAnInterruptError() {
        // A model built in code and set to fail, unlike the parsed one that carries time 1, counts
        // as an interrupt error.
        JsonResultModel r = new JsonResultModel();
        r.setSuccess(false);
        assertTrue(r.isInterruptError());
    }
}
