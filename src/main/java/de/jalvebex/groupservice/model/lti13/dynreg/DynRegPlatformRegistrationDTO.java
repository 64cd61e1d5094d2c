/*
 * Models the OpenID configuration document of a platform as read at the start of dynamic
 * registration. Plain endpoint URLs and supported-value lists map one-to-one onto snake_case
 * fields. The LTI-specific block, whose JSON key is a full URI, is bound into a nested
 * DynRegPlatformConfigurationDTO. toString prints every field, including the nested block through
 * its own toString.
 */
package de.jalvebex.groupservice.model.lti13.dynreg;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * the openid configuration of the platform, fetched by the tool at the start of the LTI Dynamic Registration
 */
public class DynRegPlatformRegistrationDTO {

    /**
     * The string fields are stored exactly as read; nothing here checks that they are non-null or
     * well-formed URLs.
     */
    private String issuer;
    private String authorization_endpoint;
    private String registration_endpoint;
    private String jwks_uri;
    private String token_endpoint;
    /**
     * The four lists have no initializer, unlike the messages list in DynRegToolConfigurationDTO.
     * A JSON document that lacks one of these keys therefore leaves it null rather than empty, so
     * code that checks a supported value must guard against null first.
     */
    private List<String> token_endpoint_auth_methods_supported;
    private List<String> scopes_supported;
    private List<String> id_token_signing_alg_values_supported;
    private List<String> claims_supported;

    /**
     * The JSON key is a URI and cannot be a Java identifier, so this annotation binds it to the
     * field. Jackson links the field to getPlatformConfiguration and setPlatformConfiguration
     * under the same renamed property, and the full URI is used when writing as well as when
     * reading.
     */
    @JsonProperty("https://purl.imsglobal.org/spec/lti-platform-configuration")
    private DynRegPlatformConfigurationDTO platformConfiguration;

    public String getIssuer() {
        return issuer;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public String getAuthorization_endpoint() {
        return authorization_endpoint;
    }

    public void setAuthorization_endpoint(String authorization_endpoint) {
        this.authorization_endpoint = authorization_endpoint;
    }

    public String getRegistration_endpoint() {
        return registration_endpoint;
    }

    public void setRegistration_endpoint(String registration_endpoint) {
        this.registration_endpoint = registration_endpoint;
    }

    public String getJwks_uri() {
        return jwks_uri;
    }

    public void setJwks_uri(String jwks_uri) {
        this.jwks_uri = jwks_uri;
    }

    public String getToken_endpoint() {
        return token_endpoint;
    }

    public void setToken_endpoint(String token_endpoint) {
        this.token_endpoint = token_endpoint;
    }

    public List<String> getToken_endpoint_auth_methods_supported() {
        return token_endpoint_auth_methods_supported;
    }

    public void setToken_endpoint_auth_methods_supported(List<String> token_endpoint_auth_methods_supported) {
        this.token_endpoint_auth_methods_supported = token_endpoint_auth_methods_supported;
    }

    public List<String> getScopes_supported() {
        return scopes_supported;
    }

    public void setScopes_supported(List<String> scopes_supported) {
        this.scopes_supported = scopes_supported;
    }

    public List<String> getId_token_signing_alg_values_supported() {
        return id_token_signing_alg_values_supported;
    }

    public void setId_token_signing_alg_values_supported(List<String> id_token_signing_alg_values_supported) {
        this.id_token_signing_alg_values_supported = id_token_signing_alg_values_supported;
    }

    public List<String> getClaims_supported() {
        return claims_supported;
    }

    public void setClaims_supported(List<String> claims_supported) {
        this.claims_supported = claims_supported;
    }

    public DynRegPlatformConfigurationDTO getPlatformConfiguration() {
        return platformConfiguration;
    }

    public void setPlatformConfiguration(DynRegPlatformConfigurationDTO platformConfiguration) {
        this.platformConfiguration = platformConfiguration;
    }

    /**
     * Prints the nested configuration through DynRegPlatformConfigurationDTO.toString; a document
     * without the LTI block shows "platformConfiguration=null".
     */
    @Override
    public String toString() {
        return "DynRegPlatformRegistrationDTO{" +
                "issuer='" + issuer + '\'' +
                ", authorization_endpoint='" + authorization_endpoint + '\'' +
                ", registration_endpoint='" + registration_endpoint + '\'' +
                ", jwks_uri='" + jwks_uri + '\'' +
                ", token_endpoint='" + token_endpoint + '\'' +
                ", token_endpoint_auth_methods_supported=" + token_endpoint_auth_methods_supported +
                ", scopes_supported=" + scopes_supported +
                ", id_token_signing_alg_values_supported=" + id_token_signing_alg_values_supported +
                ", claims_supported=" + claims_supported +
                ", platformConfiguration=" + platformConfiguration +
                '}';
    }
}
