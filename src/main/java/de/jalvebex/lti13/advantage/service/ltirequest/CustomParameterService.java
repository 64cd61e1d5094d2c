package de.jalvebex.lti13.advantage.service.ltirequest;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * converts the custom parameters stored on a task (a JSON object, e.g. {"chapter":"3"})
 * into the map sent as claim https://purl.imsglobal.org/spec/lti/claim/custom
 */
@Service
public class CustomParameterService implements Serializable {

    /**
     * @param customParameterString the JSON object as stored on the task, may be null or blank
     * @return the custom parameters; simple values as strings, objects and arrays as maps and lists;
     * an empty map for null or blank input
     * @throws IllegalArgumentException if the string is not a JSON object
     */
    public Map<String, Object> convertToMapFormString(String customParameterString) {
        Map<String, Object> result = new LinkedHashMap<>();
        if (StringUtils.isBlank(customParameterString)) {
            return result;
        }
        JsonElement element;
        try {
            element = JsonParser.parseString(customParameterString);
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("custom parameters are not valid JSON: " + e.getMessage(), e);
        }
        if (element.isJsonNull()) {
            return result;
        }
        if (!element.isJsonObject()) {
            throw new IllegalArgumentException("custom parameters must be a JSON object like {\"key\":\"value\"}");
        }
        Gson gson = new Gson();
        JsonObject jsonObject = element.getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
            JsonElement value = entry.getValue();
            if (value == null || value.isJsonNull()) {
                continue;
            }
            if (value.isJsonPrimitive()) {
                // LTI custom parameter values are strings; keeps 3 as "3" (not "3.0")
                result.put(entry.getKey(), value.getAsString());
            } else {
                result.put(entry.getKey(), gson.fromJson(value, Object.class));
            }
        }
        return result;
    }
}
