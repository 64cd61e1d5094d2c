/*
 * Copies an object into another class by a Gson round trip: it serializes to JSON, then parses
 * that JSON as targetClazz, matching fields by their JSON names.
 */
package de.jalvebex.lti13.advantage.helper;

import com.google.gson.Gson;

public class Converter {
    private Converter() {}
    public static <T> T convert(Object src, Class targetClazz) {
        Gson gson = new Gson();
        String json = gson.toJson(src);
        return (T) gson.fromJson(json, targetClazz);
    }
}
