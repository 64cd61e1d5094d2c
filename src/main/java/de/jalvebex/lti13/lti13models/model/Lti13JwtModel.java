/*
 * Holds a JWT's claims as a name-to-value map set from outside; toString prints the whole map, so
 * every claim value appears in its output.
 */
package de.jalvebex.lti13.lti13models.model;

import java.util.Map;

/**
 * the claims of a decoded and verified JWT
 */
public class Lti13JwtModel {

    private Map<String, Object> claims;

    public Map<String, Object> getClaims() {
        return claims;
    }

    public void setClaims(Map<String, Object> claims) {
        this.claims = claims;
    }

    @Override
    public String toString() {
        return "JwtModel{" +
                "claims=" + claims +
                '}';
    }
}
