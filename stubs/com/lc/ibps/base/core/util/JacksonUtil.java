// Stub of the IBPS platform's JSON utilities.
package com.lc.ibps.base.core.util;

import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;

import lombok.SneakyThrows;

public class JacksonUtil {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	@SneakyThrows
	@SuppressWarnings("unchecked")
	public static Map<String, Object> toMap(String json) {
		return MAPPER.readValue(json, Map.class);
	}

	@SneakyThrows
	public static String toJsonString(Object o) {
		return MAPPER.writeValueAsString(o);
	}
}
