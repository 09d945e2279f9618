package com.ixmenia.kuaibu.utils;

import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Reads and writes preference values. Simple values (String, Integer, Long, Float, Boolean) are
 * stored as themselves; objects are Java-serialized and stored as a Base64 string, so they must be
 * Serializable.
 */
public class SharedPreferencesUtils {

    public static void putSimpleValue(SharedPreferences sp, String key, Object value) {
        SharedPreferences.Editor editor = sp.edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, value.toString());
        }
        editor.commit();
    }

    /**
     * The stored value in the type it was put with, or defValue when the key is absent.
     */
    public static Object getSimpleValue(SharedPreferences sp, String key, Object defValue) {
        Object value = sp.getAll().get(key);
        return value == null ? defValue : value;
    }

    public static void putObject(SharedPreferences sp, String key, Object value) {
        if (value == null) {
            sp.edit().remove(key).commit();
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
            sp.edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)).commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The object stored under key, or defValue when the key is absent or its data no longer reads
     * back (e.g. after the stored class changed).
     */
    public static Object getObject(SharedPreferences sp, String key, Object defValue) {
        String encoded = sp.getString(key, null);
        if (encoded == null) {
            return defValue;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(encoded, Base64.DEFAULT)));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return defValue;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return defValue;
        }
    }
}
