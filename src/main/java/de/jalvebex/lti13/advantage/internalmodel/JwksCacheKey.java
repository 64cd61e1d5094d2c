/*
 * Cache key pairing a platform id with a kid. equals and hashCode both use the same two fields
 * through Objects, so two keys with equal pairs, nulls included, find the same entry.
 */
package de.jalvebex.lti13.advantage.internalmodel;

import java.util.Objects;

public class JwksCacheKey {

    private final String platformId;
    private final String kid;

    public JwksCacheKey(String platformId, String kid) {
        this.platformId = platformId;
        this.kid = kid;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof also returns false for null.
        if (!(o instanceof JwksCacheKey)) return false;
        JwksCacheKey that = (JwksCacheKey) o;
        return Objects.equals(platformId, that.platformId) && Objects.equals(kid, that.kid);
    }

    @Override
    public int hashCode() {
        return Objects.hash(platformId, kid);
    }
}
