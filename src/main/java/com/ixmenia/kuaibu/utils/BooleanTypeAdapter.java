/*
 * Gson deserializer that reads a JSON number as a Boolean: 0 gives false, 1 gives true, and any
 * other number gives null.
 */
package com.ixmenia.kuaibu.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * json转化成布尔类型
 */
public class BooleanTypeAdapter implements JsonDeserializer<Boolean> {
	public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		Number code = json.getAsNumber();
		// Both checks use intValue, so the number is converted to an int before it is compared.
		return code.intValue()==0?Boolean.FALSE:code.intValue()==1?Boolean.TRUE:null;
	}
}
