// Stand-in for the maker's JSON helper: one Jackson mapper that reads and writes objects by their fields.
package com.lc.ibps.base.core.util;

import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lc.ibps.base.core.util.string.StringUtil;

import java.io.UncheckedIOException;

public class JacksonUtil {
	public static final ObjectMapper MAPPER = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
			.setSerializationInclusion(Include.NON_NULL)
			.setVisibility(PropertyAccessor.FIELD, Visibility.ANY);

	public static <T> T getDTO(String json, Class<T> type) {
		try {
			return StringUtil.isNotBlank(json) ? MAPPER.readValue(json, type) : null;
		} catch (JsonProcessingException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static String getString(String json, String field) {
		JsonNode node = getDTO(json, JsonNode.class).get(field);
		return node == null || node.isNull() ? null : node.isValueNode() ? node.asText() : node.toString();
	}
}
