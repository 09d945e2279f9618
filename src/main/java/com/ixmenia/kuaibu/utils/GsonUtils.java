package com.ixmenia.kuaibu.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit.converter.Converter;
import retrofit.converter.GsonConverter;

/**
 * One Gson for the whole app: the retrofit services and the HttpHelper responses are read with
 * the same settings. Booleans are read from the server's 0/1 (BooleanTypeAdapter).
 */
public class GsonUtils {

    private static final Gson gson = new GsonBuilder()
            .registerTypeAdapter(Boolean.class, new BooleanTypeAdapter())
            .registerTypeAdapter(boolean.class, new BooleanTypeAdapter())
            .create();

    /**
     * Converter for RestAdapter.Builder.setConverter.
     */
    public static Converter createConverGson() {
        return new GsonConverter(gson);
    }

    public static <T> T jsonToBean(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }
}
