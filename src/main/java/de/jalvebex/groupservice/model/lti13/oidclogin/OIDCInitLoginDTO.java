/*
 * Holds the three values of a third-party initiated login: issuer, login hint and target link URI.
 * Unlike the dynamic registration DTOs, it uses camelCase names and carries no Jackson
 * annotations.
 */
package de.jalvebex.groupservice.model.lti13.oidclogin;

/**
 * the parameters of the third party initiated OIDC login the platform sends to the tool
 */
public class OIDCInitLoginDTO {

    private String iss;
    private String loginHint;
    private String targetLinkUri;

    public String getIss() {
        return iss;
    }

    public void setIss(String iss) {
        this.iss = iss;
    }

    public String getLoginHint() {
        return loginHint;
    }

    public void setLoginHint(String loginHint) {
        this.loginHint = loginHint;
    }

    public String getTargetLinkUri() {
        return targetLinkUri;
    }

    public void setTargetLinkUri(String targetLinkUri) {
        this.targetLinkUri = targetLinkUri;
    }

    /**
     * Prints all three values as plain strings, and a null value shows as "null".
     */
    @Override
    public String toString() {
        return "OIDCInitLoginDTO{" +
                "iss='" + iss + '\'' +
                ", loginHint='" + loginHint + '\'' +
                ", targetLinkUri='" + targetLinkUri + '\'' +
                '}';
    }
}
