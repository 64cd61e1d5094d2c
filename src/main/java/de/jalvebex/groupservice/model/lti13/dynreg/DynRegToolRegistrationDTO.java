/*
 * Models the body of a registration request: the login initiation URL, the key set URL, the
 * allowed redirect URIs and the nested tool configuration under its URI key. Unknown keys are
 * ignored while reading. DynRegToolConfigurationAckDTO extends this class, so any field added here
 * also appears in the acknowledgement and in its toString.
 */
package de.jalvebex.groupservice.model.lti13.dynreg;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * the registration request the tool posts to the registration endpoint of the platform (LTI Dynamic Registration)
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DynRegToolRegistrationDTO {

    private String initiate_login_uri;
    private String jwks_uri;
    /**
     * Has no initializer, so it stays null when the request omits redirect_uris.
     */
    private List<String> redirect_uris;

    /**
     * The annotation binds the URI-named JSON key to this field. When the key is absent,
     * toolConfiguration stays null, so callers must check it before reading the domain or the
     * messages.
     */
    @JsonProperty("https://purl.imsglobal.org/spec/lti-tool-configuration")
    private DynRegToolConfigurationDTO toolConfiguration;

    public String getInitiate_login_uri() {
        return initiate_login_uri;
    }

    public void setInitiate_login_uri(String initiate_login_uri) {
        this.initiate_login_uri = initiate_login_uri;
    }

    public String getJwks_uri() {
        return jwks_uri;
    }

    public void setJwks_uri(String jwks_uri) {
        this.jwks_uri = jwks_uri;
    }

    public List<String> getRedirect_uris() {
        return redirect_uris;
    }

    public void setRedirect_uris(List<String> redirect_uris) {
        this.redirect_uris = redirect_uris;
    }

    public DynRegToolConfigurationDTO getToolConfiguration() {
        return toolConfiguration;
    }

    public void setToolConfiguration(DynRegToolConfigurationDTO toolConfiguration) {
        this.toolConfiguration = toolConfiguration;
    }

    @Override
    public String toString() {
        return "DynRegToolRegistrationDTO{" +
                "initiate_login_uri='" + initiate_login_uri + '\'' +
                ", jwks_uri='" + jwks_uri + '\'' +
                ", redirect_uris=" + redirect_uris +
                ", toolConfiguration=" + toolConfiguration +
                '}';
    }
}
