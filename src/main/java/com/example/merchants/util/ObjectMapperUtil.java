/*
 * Lazily created singleton around one Jackson ObjectMapper, so every conversion shares the same
 * configuration.
 */
package com.example.merchants.util;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * json转实体（Jackson）
 */
public class ObjectMapperUtil {
	private static ObjectMapperUtil instance;
	private ObjectMapper mapper = new ObjectMapper();

	private ObjectMapperUtil() {
		// Fields in the JSON that the target class lacks are skipped instead of failing the
		// mapping.
		mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}

	public static synchronized ObjectMapperUtil getInstance() {
		if (instance == null) {
			instance = new ObjectMapperUtil();
		}
		return instance;
	}

	public <T> T jsonToBean(String json, Class<T> cls) throws JsonParseException, JsonMappingException, IOException {
		// Malformed JSON and mapping errors propagate as the declared exceptions.
		return mapper.readValue(json, cls);
	}
}
