/*
 * Holds the claims of an LTI 1.3 deep linking request as plain fields. Each @SerializedName tells
 * Gson which JSON key, mostly a full LTI claim URI, fills that field. Unannotated fields such as
 * iss, aud, iat, exp, locale, platformId, usageProductId, lmsType and callerId match a JSON key of
 * exactly their own name. Nothing is validated here: each getter returns what was parsed or set,
 * and absent claims stay null.
 */
package de.jalvebex.groupservice.model.lti13;

import com.google.gson.annotations.SerializedName;

import de.jalvebex.lti13.lti13models.model.lti.deeplink.claims.Lti13ClaimDeepLinkingSettings;
import de.jalvebex.lti13.lti13models.model.lti.launchrequest.claims.Lti13ClaimContext;
import de.jalvebex.lti13.lti13models.model.lti.launchrequest.claims.Lti13ClaimLaunchPresentation;
import de.jalvebex.lti13.lti13models.model.lti.launchrequest.claims.Lti13ClaimTargetPlatform;

import java.util.List;
import java.util.Map;

public class LtiDeeplinkRequest {


    private String iss;

    /**
     * Only a single string audience fits this field; Gson rejects a JSON array under aud.
     */
    private String aud;
    /**
     * These three carry no claim annotation, so they are filled only by same-named JSON keys or by
     * their setters.
     */
    private String platformId;
    private String usageProductId;
    private String lmsType;

    /**
     * A boxed Long, so a missing iat or exp stays null rather than 0; in a JWT both count seconds
     * since the epoch, not milliseconds.
     */
    private Long iat;

    private Long exp;
    private String locale;

    /**
     * Filled from the LTI deployment_id claim as a plain string.
     */
    @SerializedName( "https://purl.imsglobal.org/spec/lti/claim/deployment_id" )
    private String deploymentId;

    @SerializedName( "family_name" )
    private String famileName;
    @SerializedName( "given_name" )
    private String givenName;

    /**
     * Parsed into the shared Lti13ClaimContext model, and null when the JSON has no context claim.
     */
    @SerializedName( "https://purl.imsglobal.org/spec/lti/claim/context" )
    private Lti13ClaimContext ltiClaimContext;

    /**
     * Custom parameters keep their JSON shape; by Gson's default handling, nested objects become
     * maps and numbers become Double, so callers must cast the values.
     */
    @SerializedName( "https://purl.imsglobal.org/spec/lti/claim/custom" )
    private Map<String, Object> ltiClaimCustom;

    /**
     * Message type as a raw string; nothing here checks that it names a deep linking request.
     */
    @SerializedName( "https://purl.imsglobal.org/spec/lti/claim/message_type" )
    private String ltiClaimMessageType;

    /**
     * Role strings in the order of the JSON array.
     */
    @SerializedName( "https://purl.imsglobal.org/spec/lti/claim/roles" )
    private List<String> ltiClaimRoles;

    @SerializedName( "https://purl.imsglobal.org/spec/lti/claim/tool_platform" )
    private Lti13ClaimTargetPlatform ltiClaimTargetPlatform;

    @SerializedName( "https://purl.imsglobal.org/spec/lti/claim/version" )
    private String ltiClaimVersion;

    /**
     * The claim specific to deep linking requests, parsed into Lti13ClaimDeepLinkingSettings.
     */
    @SerializedName( "https://purl.imsglobal.org/spec/lti-dl/claim/deep_linking_settings" )
    private Lti13ClaimDeepLinkingSettings ltiClaimDeepLinkingSettings;

    @SerializedName( "name" )
    private String name;

    /**
     * The nonce as received; this class compares it with nothing.
     */
    @SerializedName( "nonce" )
    private String nonce;

    /**
     * Subject claim, the platform's identifier for the user.
     */
    @SerializedName( "sub" )
    private String sub;

    /**
     * The address the platform asked the launch to open.
     */
    @SerializedName( "https://purl.imsglobal.org/spec/lti/claim/target_link_uri" )
    private String targetLinkUri;

    /**
     * Unannotated, so apart from a JSON key literally named callerId, only setCallerId fills it.
     */
    private String callerId;

    @SerializedName( "https://purl.imsglobal.org/spec/lti/claim/launch_presentation" )
    private Lti13ClaimLaunchPresentation ltiClaimLaunchPresentation;


    public String getCallerId() {
        return callerId;
    }

    public void setCallerId( String callerId ) {
        this.callerId = callerId;
    }

    public String getIss() {
        return iss;
    }

    public void setIss( String iss ) {
        this.iss = iss;
    }

    /**
     * Typed as Object though the field and setter use String, so callers get the stored String or
     * null and must cast it.
     */
    public Object getAud() {
        return aud;
    }

    public void setAud( String aud ) {
        this.aud = aud;
    }

    public String getFamileName() {
        return famileName;
    }

    public void setFamileName( String famileName ) {
        this.famileName = famileName;
    }

    public String getGivenName() {
        return givenName;
    }

    public void setGivenName( String givenName ) {
        this.givenName = givenName;
    }

    public Lti13ClaimContext getLtiClaimContext() {
        return ltiClaimContext;
    }

    public void setLtiClaimContext( Lti13ClaimContext ltiClaimContext ) {
        this.ltiClaimContext = ltiClaimContext;
    }

    public Map<String, Object> getLtiClaimCustom() {
        return ltiClaimCustom;
    }

    public void setLtiClaimCustom( Map<String, Object> ltiClaimCustom ) {
        this.ltiClaimCustom = ltiClaimCustom;
    }

    public String getDeploymentId() {
        return deploymentId;
    }

    public void setDeploymentId( String deploymentId ) {
        this.deploymentId = deploymentId;
    }

    public Lti13ClaimLaunchPresentation getLtiClaimLaunchPresentation() {
        return ltiClaimLaunchPresentation;
    }

    public void setLtiClaimLaunchPresentation( Lti13ClaimLaunchPresentation ltiClaimLaunchPresentation ) {
        this.ltiClaimLaunchPresentation = ltiClaimLaunchPresentation;
    }

    public String getLtiClaimMessageType() {
        return ltiClaimMessageType;
    }

    public void setLtiClaimMessageType( String ltiClaimMessageType ) {
        this.ltiClaimMessageType = ltiClaimMessageType;
    }

    public List<String> getLtiClaimRoles() {
        return ltiClaimRoles;
    }

    public void setLtiClaimRoles( List<String> ltiClaimRoles ) {
        this.ltiClaimRoles = ltiClaimRoles;
    }

    public Lti13ClaimTargetPlatform getLtiClaimTargetPlatform() {
        return ltiClaimTargetPlatform;
    }

    public void setLtiClaimTargetPlatform( Lti13ClaimTargetPlatform ltiClaimTargetPlatform ) {
        this.ltiClaimTargetPlatform = ltiClaimTargetPlatform;
    }

    public String getLtiClaimVersion() {
        return ltiClaimVersion;
    }

    public void setLtiClaimVersion( String ltiClaimVersion ) {
        this.ltiClaimVersion = ltiClaimVersion;
    }

    public Lti13ClaimDeepLinkingSettings getLtiClaimDeepLinkingSettings() {
        return ltiClaimDeepLinkingSettings;
    }

    public void setLtiClaimDeepLinkingSettings( Lti13ClaimDeepLinkingSettings ltiClaimDeepLinkingSettings ) {
        this.ltiClaimDeepLinkingSettings = ltiClaimDeepLinkingSettings;
    }

    public String getName() {
        return name;
    }

    public void setName( String name ) {
        this.name = name;
    }

    public String getNonce() {
        return nonce;
    }

    public void setNonce( String nonce ) {
        this.nonce = nonce;
    }

    public String getSub() {
        return sub;
    }

    public void setSub( String sub ) {
        this.sub = sub;
    }

    public String getPlatformId() {
        return platformId;
    }

    public void setPlatformId( String platformId ) {
        this.platformId = platformId;
    }

    public String getUsageProductId() {
        return usageProductId;
    }

    public void setUsageProductId( String usageProductId ) {
        this.usageProductId = usageProductId;
    }

    public Long getIat() {
        return iat;
    }

    public void setIat( Long iat ) {
        this.iat = iat;
    }

    public Long getExp() {
        return exp;
    }

    public void setExp( Long exp ) {
        this.exp = exp;
    }

    public String getLmsType() {
        return lmsType;
    }

    public void setLmsType( String lmsType ) {
        this.lmsType = lmsType;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale( String locale ) {
        this.locale = locale;
    }

    public String getTargetLinkUri() {
        return targetLinkUri;
    }

    public void setTargetLinkUri( String targetLinkUri ) {
        this.targetLinkUri = targetLinkUri;
    }

}
