/*
 * Wraps a string map whose "userid" entry getUserId returns, or null when that key is absent.
 */
package de.jalvebex.lti13.lti13models.model.lti.grades;

import java.util.Map;

public class Lti13LisSourceId {

    private Map<String, String> data;

    public Lti13LisSourceId() {
    }

    @SuppressWarnings("unused")
    public String getUserId() {
        return data.get("userid");
    }

    @Override
    public String toString() {
        return "LisSourceId{" +
                "data=" + data +
                '}';
    }
}
