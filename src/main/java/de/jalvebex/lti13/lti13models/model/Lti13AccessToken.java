package de.jalvebex.lti13.lti13models.model;

import com.google.gson.annotations.SerializedName;

import java.time.Instant;

/**
 * the access token the platform grants a tool (answer of the token endpoint, serialized with Gson)
 */
public class Lti13AccessToken {

    @SerializedName("access_token")
    private String accessTokenAsString;

    @SerializedName("token_type")
    private String tokenType;

    @SerializedName("expires_in")
    private long expiresIn;

    @SerializedName("scope")
    private String scope;

    /**
     * end of validity in epoch seconds, not part of the token answer
     */
    private transient long validUntil;

    public String getAccessTokenAsString() {
        return accessTokenAsString;
    }

    public void setAccessTokenAsString(String accessTokenAsString) {
        this.accessTokenAsString = accessTokenAsString;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    /**
     * @param expiresIn lifetime in seconds from now; also sets validUntil
     */
    public void setExpiresIn(long expiresIn) {
        this.expiresIn = expiresIn;
        // Counted from when this setter runs, not from when the token was issued. Example:
        // expiresIn 3600 at epoch second 1000 gives 4600. Gson fills fields without calling
        // setters and skips transient fields, so after deserialization validUntil stays 0 until
        // this setter is called.
        this.validUntil = Instant.now().getEpochSecond() + expiresIn;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    /**
     * @return end of validity in epoch seconds
     */
    public long getValidUntil() {
        return validUntil;
    }

    @Override
    public String toString() {
        return "Lti13AccessToken{" +
                "accessTokenAsString='" + accessTokenAsString + '\'' +
                ", tokenType='" + tokenType + '\'' +
                ", expiresIn=" + expiresIn +
                ", scope='" + scope + '\'' +
                ", validUntil=" + validUntil +
                '}';
    }
}
