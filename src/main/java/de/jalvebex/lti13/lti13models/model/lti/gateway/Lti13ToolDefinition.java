/*
 * Holds the stored settings for one registered tool: its ids, our own PEM key pair, the tool's
 * public key or JWKS URL, its deep-link and resource-search URLs, contact data and change stamps.
 * Each field is a nullable value filled through setters after the no-argument constructor, with no
 * checks, so a half-filled instance is possible. Identity rests on toolId alone, because equals
 * and hashCode ignore every other field, so two definitions with the same toolId but different
 * keys count as one in a set or as a map key. The class is Serializable and no field is transient,
 * so each field is part of its serialized form.
 */
package de.jalvebex.lti13.lti13models.model.lti.gateway;

import java.io.Serializable;
import java.util.Objects;

public class Lti13ToolDefinition implements Serializable {

    private String toolId;
    private String oidcClientId;
    /**
     * Kept as PEM text; nothing here parses it, so a malformed key only fails where some consumer
     * reads and decodes it.
     */
    private String myPrivateKeyAsPem;
    private String myPublicKeyAsPem;
    /**
     * The tool's key can arrive either as PEM text here or through jwksUrlFromTool; nothing here
     * requires that one of the two is set or forbids setting both.
     */
    private String publicKeyFromToolAsPem;
    private String jwksUrlFromTool;
    private String deeplinkUrl;
    private String LtiRessourceSearchUrl;
    private String description;
    private String adminEmail;
    private String keyId;

    /**
     * The two forms of the change time are stored on their own; no code here keeps
     * modifiedAsString and modified in step, so whoever sets one must also set the other.
     */
    private String modifiedAsString;
    private Long modified;
    private String modifiedBy;


    public Lti13ToolDefinition() {
    }

    @SuppressWarnings("unused")
    public String getToolId() {
        return toolId;
    }

    public void setToolId(String toolId) {
        this.toolId = toolId;
    }

    @SuppressWarnings("unused")
    public String getOidcClientId() {
        return oidcClientId;
    }

    public void setOidcClientId(String oidcClientId) {
        this.oidcClientId = oidcClientId;
    }

      public String getMyPrivateKeyAsPem() {
        return myPrivateKeyAsPem;
    }

    public void setMyPrivateKeyAsPem(String myPrivateKeyAsPem) {
        this.myPrivateKeyAsPem = myPrivateKeyAsPem;
    }

    @SuppressWarnings("unused")
    public String getMyPublicKeyAsPem() {
        return myPublicKeyAsPem;
    }

    public void setMyPublicKeyAsPem(String myPublicKeyAsPem) {
        this.myPublicKeyAsPem = myPublicKeyAsPem;
    }

    @SuppressWarnings("unused")
    public String getDeeplinkUrl() {
        return deeplinkUrl;
    }

    public void setDeeplinkUrl(String deeplinkUrl) {
        this.deeplinkUrl = deeplinkUrl;
    }

    @SuppressWarnings("unused")
    public String getLtiRessourceSearchUrl() {
        return LtiRessourceSearchUrl;
    }

    public void setLtiRessourceSearchUrl(String ltiRessourceSearchUrl) {
        LtiRessourceSearchUrl = ltiRessourceSearchUrl;
    }

    @SuppressWarnings("unused")
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @SuppressWarnings("unused")
    public String getAdminEmail() {
        return adminEmail;
    }

    public void setAdminEmail(String adminEmail) {
        this.adminEmail = adminEmail;
    }

    public String getPublicKeyFromToolAsPem() {
        return publicKeyFromToolAsPem;
    }

    public void setPublicKeyFromToolAsPem(String publicKeyFromToolAsPem) {
        this.publicKeyFromToolAsPem = publicKeyFromToolAsPem;
    }

    public String getJwksUrlFromTool() {
        return jwksUrlFromTool;
    }

    public void setJwksUrlFromTool(String jwksUrlFromTool) {
        this.jwksUrlFromTool = jwksUrlFromTool;
    }

    public String getModifiedAsString() {
        return modifiedAsString;
    }

    public void setModifiedAsString(String modifiedAsString) {
        this.modifiedAsString = modifiedAsString;
    }

    public Long getModified() {
        return modified;
    }

    public void setModified(Long modified) {
        this.modified = modified;
    }

    public String getModifiedBy() {
        return modifiedBy;
    }

    public void setModifiedBy(String modifiedBy) {
        this.modifiedBy = modifiedBy;
    }

    @SuppressWarnings("unused")
    public String getKeyId() {
        return keyId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    @Override
    public String toString() {
        // keyId and the three modification fields are left out, so they never appear in this text;
        // unset fields print as the word null, and an unset private key likewise prints null
        // rather than the mask.
        return "ToolDefinition{" +
                "toolId='" + toolId + '\'' +
                ", oidcClientId='" + oidcClientId + '\'' +
                // the private key is masked so it never ends up in logs
                ", myPrivateKeyAsPem='" + (myPrivateKeyAsPem == null ? null : "***") + '\'' +
                ", myPublicKeyAsPem='" + myPublicKeyAsPem + '\'' +
                ", publicKeyFromToolAsPem='" + publicKeyFromToolAsPem + '\'' +
                ", jwksUrlFromTool='" + jwksUrlFromTool + '\'' +
                ", deeplinkUrl='" + deeplinkUrl + '\'' +
                ", LtiRessourceSearchUrl='" + LtiRessourceSearchUrl + '\'' +
                ", description='" + description + '\'' +
                ", adminEmail='" + adminEmail + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Lti13ToolDefinition)) return false;
        Lti13ToolDefinition that = (Lti13ToolDefinition) o;
        // Only toolId is compared, through the getters, so two definitions whose toolId is null on
        // both sides are equal; any subclass instance also passes the instanceof check.
        return Objects.equals(getToolId(), that.getToolId());
    }

    @Override
    public int hashCode() {
        // Hashes toolId alone to stay consistent with equals; changing toolId after the object is
        // stored in a HashSet or used as a HashMap key leaves it in the wrong bucket.
        return Objects.hash(getToolId());
    }
}
