/*
 * Wraps one shared Jackson ObjectMapper: makeJson writes any object as JSON text, and the
 * parseJson overloads read text back into a map or into an instance of a given class. Every
 * failure reaches the caller as a checked Exception.
 */
package jp.elbeza.pocketcolony.common.util;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.Map;

/**
 * JSON text to and from objects with Jackson.
 */
public class JsonUtil {

	private static final ObjectMapper mapper = new ObjectMapper();

	public static String makeJson(Object obj) throws Exception {
		return mapper.writeValueAsString(obj);
	}

	/**
	 * @return a JSON object as a map (nested objects as maps, arrays as lists)
	 */
	public static Map<String, Object> parseJson(String json) throws Exception {
		// The anonymous TypeReference keeps the generic type at run time, so Jackson builds a
		// HashMap; text whose top level is not a JSON object throws instead.
		return mapper.readValue(json, new TypeReference<HashMap<String, Object>>() {
		});
	}

	public static Object parseJson(String json, Class<?> cls) throws Exception {
		return mapper.readValue(json, cls);
	}
}
