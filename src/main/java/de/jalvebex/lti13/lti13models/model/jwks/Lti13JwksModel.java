/*
 * Holds a JWKS key list in which each key is a raw, untyped map, with accessors and a toString
 * that prints the list.
 */
package de.jalvebex.lti13.lti13models.model.jwks;

import java.util.List;
import java.util.Map;

public class Lti13JwksModel {

    private List<Map> keys;

    public List<Map> getKeys() {
        return keys;
    }

    public void setKeys(List<Map> keys) {
        this.keys = keys;
    }

    @Override
    public String toString() {
        return "JwksModel{" +
                "keys=" + keys +
                '}';
    }
}
