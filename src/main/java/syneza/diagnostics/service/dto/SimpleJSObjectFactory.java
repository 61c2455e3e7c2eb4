/*
 * Creates SimpleJSObject views whose getMember looks keys up in a map, either one the caller gives
 * or one that Jackson parses from a JSON string.
 */
package syneza.diagnostics.service.dto;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

import javax.inject.Inject;

public class SimpleJSObjectFactory {
	private final ObjectMapper objectMapper;
	
	public SimpleJSObject createJSObject(final Map<String, Object> values) {
		// The anonymous object reads the caller's map directly, so later changes to that map show
		// through getMember; an absent key yields null.
		return new SimpleJSObject() {
			@Override
			public Object getMember(String key) {
				return values.get(key);
			}
		};
	}
	
	public SimpleJSObject createJSObject(String json) throws Exception {
		// Parse failures propagate to the caller; the JSON must be an object at its top level to
		// fit a Map.
		Map<String, Object> values = objectMapper.readValue(json, new TypeReference<Map<String, Object>>(){});
		return createJSObject(values);
	}

	@Inject
	public SimpleJSObjectFactory(ObjectMapper objectMapper) {
		this.objectMapper = objectMapper;
	}
}
