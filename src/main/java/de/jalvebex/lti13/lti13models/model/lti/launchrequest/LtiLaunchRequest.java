/*
 * Maps the JSON claims of an LTI launch onto one object for Gson. Fields tagged with
 * @SerializedName bind from JSON keys that are full claim URIs or names such as family_name and
 * nonce, while untagged fields like iss, aud, iat, exp, platformId, lmsType and callerId bind
 * under their own field names. Nested claims land in the Lti13Claim types, while the custom and
 * ext claims stay open string-to-object maps. After parsing, callers read values through the
 * getters and can add or replace values through the setters.
 */
package de.jalvebex.lti13.lti13models.model.lti.launchrequest;

import com.google.gson.annotations.SerializedName;

import de.jalvebex.lti13.lti13models.model.lti.launchrequest.claims.Lti13ClaimBasicOutcome;
import de.jalvebex.lti13.lti13models.model.lti.launchrequest.claims.Lti13ClaimContext;
import de.jalvebex.lti13.lti13models.model.lti.launchrequest.claims.Lti13ClaimLaunchPresentation;
import de.jalvebex.lti13.lti13models.model.lti.launchrequest.claims.Lti13ClaimLineItemEndpoint;
import de.jalvebex.lti13.lti13models.model.lti.launchrequest.claims.Lti13ClaimNamesAndRoles;
import de.jalvebex.lti13.lti13models.model.lti.launchrequest.claims.Lti13ClaimResourceLink;
import de.jalvebex.lti13.lti13models.model.lti.launchrequest.claims.Lti13ClaimTargetPlatform;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LtiLaunchRequest {

    private String iss;
    private String aud;

    private String platformId;
    private String usageProductId;
    private String lmsType;
    /**
     * Boxed so a missing iat or exp stays null rather than 0; callers must check for null before
     * unboxing.
     */
    private Long iat;
    private Long exp;

    /**
     * The key is the whole URI string and Gson matches it exactly, so any difference in spelling,
     * such as a trailing slash, leaves the field null.
     */
    @SerializedName("https://purl.imsglobal.org/spec/lti/claim/deployment_id")
    private String deploymentId;

    /**
     * Bound from the family_name key; the getter and setter keep the field's own spelling.
     */
    @SuppressWarnings("unused")
    @SerializedName("family_name")
    private String famileName;

    @SuppressWarnings("unused")
    @SerializedName("given_name")
    private String givenName;

    /**
     * Gson builds nested claim objects into these types; an absent claim leaves the field null, so
     * each matching getter may return null.
     */
    @SuppressWarnings("unused")
    @SerializedName("https://purl.imsglobal.org/spec/lti-ags/claim/endpoint")
    private Lti13ClaimLineItemEndpoint ltiClaimEndpoint;

    @SuppressWarnings("unused")
    @SerializedName("https://purl.imsglobal.org/spec/lti-nrps/claim/namesroleservice")
    private Lti13ClaimNamesAndRoles ltiClaimNamesAndRoles;

    @SuppressWarnings("unused")
    @SerializedName("https://purl.imsglobal.org/spec/lti/claim/context")
    private Lti13ClaimContext ltiClaimContext;

    /**
     * Values keep whatever Java types Gson picks for Object, e.g. JSON numbers arrive as Double
     * and nested objects as maps.
     */
    @SuppressWarnings("unused")
    @SerializedName("https://purl.imsglobal.org/spec/lti/claim/custom")
    private Map<String, Object> ltiClaimCustom;

    /**
     * Starts as an empty HashMap, so an instance built through the no-argument constructor, by
     * Gson too when the ext key is missing, yields an empty map instead of null.
     */
    @SuppressWarnings("unused")
    @SerializedName("https://purl.imsglobal.org/spec/lti/claim/ext")
    private Map<String, Object> ltiClaimExt = new HashMap<>();


    @SuppressWarnings("unused")
    @SerializedName("https://purl.imsglobal.org/spec/lti/claim/launch_presentation")
    private Lti13ClaimLaunchPresentation ltiClaimLaunchPresentation;


    @SuppressWarnings("unused")
    @SerializedName("https://purl.imsglobal.org/spec/lti/claim/message_type")
    private String ltiClaimMessageType;

    @SuppressWarnings("unused")
    @SerializedName("https://purl.imsglobal.org/spec/lti/claim/resource_link")
    private Lti13ClaimResourceLink ltiClaimResourceLink;

    /**
     * Role strings are kept as received, in JSON order; nothing here removes duplicates or checks
     * their values.
     */
    @SuppressWarnings("unused")
    @SerializedName("https://purl.imsglobal.org/spec/lti/claim/roles")
    private List<String> ltiClaimRoles;

    @SuppressWarnings("unused")
    @SerializedName("https://purl.imsglobal.org/spec/lti/claim/target_link_uri")
    private String ltiClaimTargetLinkUri;

    @SuppressWarnings("unused")
    @SerializedName("https://purl.imsglobal.org/spec/lti/claim/tool_platform")
    private Lti13ClaimTargetPlatform ltiClaimTargetPlatform;

    @SuppressWarnings("unused")
    @SerializedName("https://purl.imsglobal.org/spec/lti/claim/version")
    private String ltiClaimVersion;

    @SuppressWarnings("unused")
    @SerializedName("https://purl.imsglobal.org/spec/lti-bos/claim/basicoutcomesservice")
    private Lti13ClaimBasicOutcome ltiClaimBasicOutcome;

    @SerializedName("name")
    private String name;

    @SerializedName("nonce")
    private String nonce;

    @SerializedName("sub")
    private String sub;

    /**
     * Has no explicit key, so with Gson defaults it binds from a callerId key if one is present;
     * otherwise it stays null until setCallerId is called.
     */
    private String callerId;

    public LtiLaunchRequest() {
    }

    @SuppressWarnings("unused")
    public String getCallerId() {
        return callerId;
    }

    public void setCallerId(String callerId) {
        this.callerId = callerId;
    }

    @SuppressWarnings("unused")
    public String getIss() {
        return iss;
    }

    public void setIss(String iss) {
        this.iss = iss;
    }

    /**
     * Returns the stored aud string typed as Object, so callers that need text must cast it or
     * call toString.
     */
    public Object getAud() {
        return aud;
    }

    public void setAud(String aud) {
        this.aud = aud;
    }

    public String getFamileName() {
        return famileName;
    }

    public void setFamileName(String famileName) {
        this.famileName = famileName;
    }

    @SuppressWarnings("unused")
    public String getGivenName() {
        return givenName;
    }

    @SuppressWarnings("unused")
    public void setGivenName(String givenName) {
        this.givenName = givenName;
    }

    public Lti13ClaimLineItemEndpoint getLtiClaimEndpoint() {
        return ltiClaimEndpoint;
    }

    public void setLtiClaimEndpoint(Lti13ClaimLineItemEndpoint ltiClaimEndpoint) {
        this.ltiClaimEndpoint = ltiClaimEndpoint;
    }

    public Lti13ClaimNamesAndRoles getLtiClaimNamesAndRoles() {
        return ltiClaimNamesAndRoles;
    }

    public void setLtiClaimNamesAndRoles(Lti13ClaimNamesAndRoles ltiClaimNamesAndRoles) {
        this.ltiClaimNamesAndRoles = ltiClaimNamesAndRoles;
    }

    public Lti13ClaimContext getLtiClaimContext() {
        return ltiClaimContext;
    }

    public void setLtiClaimContext(Lti13ClaimContext ltiClaimContext) {
        this.ltiClaimContext = ltiClaimContext;
    }

    /**
     * Returns the stored map itself, so changes a caller makes show up in this request, unlike
     * getLtiClaimExt, which copies.
     */
    public Map<String, Object> getLtiClaimCustom() {
        return ltiClaimCustom;
    }

    public void setLtiClaimCustom(Map<String, Object> ltiClaimCustom) {
        this.ltiClaimCustom = ltiClaimCustom;
    }

    public String getDeploymentId() {
        return deploymentId;
    }

    public void setDeploymentId(String deploymentId) {
        this.deploymentId = deploymentId;
    }

    /**
     * Returns a fresh copy on each call, so a caller adding entries to the result does not change
     * this request; it throws NullPointerException if ltiClaimExt was set to null.
     */
    public Map<String, Object> getLtiClaimExt() {
        return new HashMap<>(ltiClaimExt);
    }

    /**
     * Stores the given map itself, not a copy, so later changes the caller makes to that map show
     * up in each later getLtiClaimExt copy.
     */
    public void setLtiClaimExt(Map<String, Object> ltiClaimExt) {
        this.ltiClaimExt = ltiClaimExt;
    }

    public Lti13ClaimLaunchPresentation getLtiClaimLaunchPresentation() {
        return ltiClaimLaunchPresentation;
    }

    public void setLtiClaimLaunchPresentation(Lti13ClaimLaunchPresentation ltiClaimLaunchPresentation) {
        this.ltiClaimLaunchPresentation = ltiClaimLaunchPresentation;
    }

    public String getLtiClaimMessageType() {
        return ltiClaimMessageType;
    }

    public void setLtiClaimMessageType(String ltiClaimMessageType) {
        this.ltiClaimMessageType = ltiClaimMessageType;
    }

    public Lti13ClaimResourceLink getLtiClaimResourceLink() {
        return ltiClaimResourceLink;
    }

    public void setLtiClaimResourceLink(Lti13ClaimResourceLink ltiClaimResourceLink) {
        this.ltiClaimResourceLink = ltiClaimResourceLink;
    }

    /**
     * Returns the live list, or null when the roles claim was absent, so callers must guard before
     * iterating.
     */
    public List<String> getLtiClaimRoles() {
        return ltiClaimRoles;
    }

    public void setLtiClaimRoles(List<String> ltiClaimRoles) {
        this.ltiClaimRoles = ltiClaimRoles;
    }

    public String getLtiClaimTargetLinkUri() {
        return ltiClaimTargetLinkUri;
    }

    @SuppressWarnings("unused")
    public void setLtiClaimTargetLinkUri(String ltiClaimTargetLinkUri) {
        this.ltiClaimTargetLinkUri = ltiClaimTargetLinkUri;
    }

    public Lti13ClaimTargetPlatform getLtiClaimTargetPlatform() {
        return ltiClaimTargetPlatform;
    }

    @SuppressWarnings("unused")
    public void setLtiClaimTargetPlatform(Lti13ClaimTargetPlatform ltiClaimTargetPlatform) {
        this.ltiClaimTargetPlatform = ltiClaimTargetPlatform;
    }

    @SuppressWarnings("unused")
    public String getLtiClaimVersion() {
        return ltiClaimVersion;
    }

    @SuppressWarnings("unused")
    public void setLtiClaimVersion(String ltiClaimVersion) {
        this.ltiClaimVersion = ltiClaimVersion;
    }

    @SuppressWarnings("unused")
    public Lti13ClaimBasicOutcome getLtiClaimBasicOutcome() {
        return ltiClaimBasicOutcome;
    }

    @SuppressWarnings("unused")
    public void setLtiClaimBasicOutcome(Lti13ClaimBasicOutcome ltiClaimBasicOutcome) {
        this.ltiClaimBasicOutcome = ltiClaimBasicOutcome;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNonce() {
        return nonce;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public String getSub() {
        return sub;
    }

    public void setSub(String sub) {
        this.sub = sub;
    }

    @SuppressWarnings("unused")
    public String getPlatformId() {
        return platformId;
    }

    public void setPlatformId(String platformId) {
        this.platformId = platformId;
    }

    @SuppressWarnings("unused")
    public String getUsageProductId() {
        return usageProductId;
    }

    public void setUsageProductId(String usageProductId) {
        this.usageProductId = usageProductId;
    }

    @SuppressWarnings("unused")
    public Long getIat() {
        return iat;
    }

    public void setIat(Long iat) {
        this.iat = iat;
    }

    @SuppressWarnings("unused")
    public Long getExp() {
        return exp;
    }

    public void setExp(Long exp) {
        this.exp = exp;
    }

    @SuppressWarnings("unused")
    public String getLmsType() {
        return lmsType;
    }

    public void setLmsType(String lmsType) {
        this.lmsType = lmsType;
    }
}
