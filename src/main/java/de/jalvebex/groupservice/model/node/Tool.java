/*
 * Holds the registration data of one tool as a serializable bean: its ids, its URLs, a key pair
 * kept as PEM text with its key id, and two feature flags. Each property is a private field with a
 * getter and setter, and the COL_ constants give its string key. Two of those keys differ from the
 * field name: COL_PRIVATE_KEY_AS_PEM is "privateKeyPem" for field privateKeyAsPem, and the
 * public-key key likewise drops "As". Tool does not override equals or hashCode, so two instances
 * compare by reference.
 */
package de.jalvebex.groupservice.model.node;

import java.io.Serializable;

public class Tool implements Serializable {

    /**
     * Property keys used when the tool is stored or read. They match the field names except for
     * the two PEM keys.
     */
    public static final String COL_ID = "toolId";
    public static final String COL_NAME = "toolName";

    public static final String COL_DESCRIPTION = "toolDescription";

    public static final String COL_CLIENT_ID = "clientId";
    public static final String COL_DEPLOYMENT_ID = "deploymentId";
    public static final String COL_REDIRECT_URLS = "redirectUrls";

    public static final String COL_DEEPLINK_URL = "deeplinkUrl";

    public static final String COL_LOGIN_INIT_URL = "loginInitUrl";

    public static final String COL_TOOL_JWKS_URL = "toolJwksUrl";

    public static final String COL_PRIVATE_KEY_AS_PEM = "privateKeyPem";

    public static final String COL_PUBLIC_KEY_AS_PEM = "publicKeyPem";

    public static final String COL_KEY_ID = "keyId";

    public static final String COL_USE_NAMES_AND_ROLES = "useNamesAndRoles";

    public static final String COL_USE_AGS = "useAgs";

    public static final String COL_TOOL_URL = "toolUrl";


    /**
     * Every String field starts as "" rather than null, and no setter checks its argument, so null
     * can still be stored later.
     */
    private String toolId = "";
    private String clientId = "";
    private String deploymentId = "";

    private String toolName = "";

    private String toolDescription = "";
    private String redirectUrls = "";
    private String deeplinkUrl = "";
    private String loginInitUrl = "";
    private String toolJwksUrl = "";
    /**
     * The private key is held as plain PEM text, and getPrivateKeyAsPem returns it unmasked. Only
     * toString hides it.
     */
    private String privateKeyAsPem = "";
    private String publicKeyAsPem = "";
    private String keyId = "";
    /**
     * Both flags are boxed Booleans that start as true. Because the setters accept null, code that
     * unboxes getUseNamesAndRoles or getUseAgs can meet a NullPointerException.
     */
    private Boolean useNamesAndRoles = true;
    private Boolean useAgs = true;
    private String toolUrl = "";

    /**
     * The no-argument constructor leaves every field at the defaults declared above.
     */
    public Tool() {

    }

    public String getToolId() {
        return toolId;
    }

    public void setToolId(String toolId) {
        this.toolId = toolId;
    }

    public String getToolName() {
        return toolName;
    }

    public void setToolName(String toolName) {
        this.toolName = toolName;
    }

    public String getToolDescription() {
        return toolDescription;
    }

    public void setToolDescription(String toolDescription) {
        this.toolDescription = toolDescription;
    }

    public String getRedirectUrls() {
        return redirectUrls;
    }

    public void setRedirectUrls(String redirectUrls) {
        this.redirectUrls = redirectUrls;
    }

    public String getDeeplinkUrl() {
        return deeplinkUrl;
    }

    public void setDeeplinkUrl(String deeplinkUrl) {
        this.deeplinkUrl = deeplinkUrl;
    }

    public String getLoginInitUrl() {
        return loginInitUrl;
    }

    public void setLoginInitUrl(String loginInitUrl) {
        this.loginInitUrl = loginInitUrl;
    }

    public String getPrivateKeyAsPem() {
        return privateKeyAsPem;
    }

    public void setPrivateKeyAsPem(String privateKeyAsPem) {
        this.privateKeyAsPem = privateKeyAsPem;
    }

    public String getPublicKeyAsPem() {
        return publicKeyAsPem;
    }

    public void setPublicKeyAsPem(String publicKeyAsPem) {
        this.publicKeyAsPem = publicKeyAsPem;
    }

    public String getKeyId() {
        return keyId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public Boolean getUseNamesAndRoles() {
        return useNamesAndRoles;
    }

    public void setUseNamesAndRoles(Boolean useNamesAndRoles) {
        this.useNamesAndRoles = useNamesAndRoles;
    }

    public Boolean getUseAgs() {
        return useAgs;
    }

    public void setUseAgs(Boolean useAgs) {
        this.useAgs = useAgs;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getDeploymentId() {
        return deploymentId;
    }

    public void setDeploymentId(String deploymentId) {
        this.deploymentId = deploymentId;
    }

    public String getToolJwksUrl() {
        return toolJwksUrl;
    }

    public void setToolJwksUrl(String toolJwksUrl) {
        this.toolJwksUrl = toolJwksUrl;
    }

    public String getToolUrl() {
        return toolUrl;
    }

    public void setToolUrl(final String toolUrl) {
        this.toolUrl = toolUrl;
    }

    /**
     * Lists every field but replaces a non-null private key with "***". A null key prints as null,
     * and the public key is printed in full.
     */
    @Override
    public String toString() {
        return "Tool{" +
                "toolId='" + toolId + '\'' +
                ", clientId='" + clientId + '\'' +
                ", deploymentId='" + deploymentId + '\'' +
                ", toolName='" + toolName + '\'' +
                ", toolDescription='" + toolDescription + '\'' +
                ", redirectUrls='" + redirectUrls + '\'' +
                ", deeplinkUrl='" + deeplinkUrl + '\'' +
                ", loginInitUrl='" + loginInitUrl + '\'' +
                ", toolJwksUrl='" + toolJwksUrl + '\'' +
                ", privateKeyAsPem='" + (privateKeyAsPem == null ? null : "***") + '\'' +
                ", publicKeyAsPem='" + publicKeyAsPem + '\'' +
                ", keyId='" + keyId + '\'' +
                ", useNamesAndRoles=" + useNamesAndRoles +
                ", useAgs=" + useAgs +
                ", toolUrl=" + toolUrl +
                '}';
    }
}
