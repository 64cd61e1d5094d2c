/*
 * Models the claims of an LTI deep-linking response for serialization with Gson. @SerializedName
 * maps each claim field to its full URI key, while the standard JWT fields keep their own names.
 * Message type and version are preset and have no setters; callers fill in the other fields and
 * append content items before serializing. With Gson's default settings, null fields are left out,
 * so unset claims do not appear in the JSON.
 */
package de.jalvebex.lti13.lti13models.model.lti.deeplink;

import com.google.gson.annotations.SerializedName;

import de.jalvebex.lti13.lti13models.model.lti.deeplink.contentitems.Lti13DeepLinkRessourceLinkContentItem;

import java.util.ArrayList;
import java.util.List;

public class Lti13DeepLinkResponse {

    /**
     * The two preset literals equal MessageTypesLti13Advantage.LTI13_DEEP_LINK_RESPONSE and
     * LTI13.LTI_VERSION from Lti13Constants.
     */
    @SerializedName("https://purl.imsglobal.org/spec/lti/claim/message_type")
    private String claimMessageType = "LtiDeepLinkingResponse";

    @SerializedName("https://purl.imsglobal.org/spec/lti/claim/version")
    private String claimVersion = "1.3.0";

    @SerializedName("https://purl.imsglobal.org/spec/lti/claim/deployment_id")
    private String claimDeploymentId;

    private String iss;
    private String aud;
    private Long iat;
    private Long exp;
    private String nonce;
    private String locale;

    /**
     * The list starts empty rather than null, so addLtiContentItems works on a fresh object and an
     * empty array is written when no items are added.
     */
    @SerializedName("https://purl.imsglobal.org/spec/lti-dl/claim/content_items")
    private List<Lti13DeepLinkRessourceLinkContentItem> ltiContentItems = new ArrayList<>();

    @SerializedName("https://purl.imsglobal.org/spec/lti-dl/claim/data")
    private String claimData;

    @SerializedName("https://purl.imsglobal.org/spec/lti-dl/claim/msg")
    private String claimMessage;

    @SerializedName("https://purl.imsglobal.org/spec/lti-dl/claim/log")
    private String claimLog;

    /**
     * Only getters exist for the message type and version, so in code they keep their preset
     * values.
     */
    public String getClaimMessageType() {
        return claimMessageType;
    }

    public String getClaimVersion() {
        return claimVersion;
    }

    public String getClaimDeploymentId() {
        return claimDeploymentId;
    }

    public void setClaimDeploymentId(String claimDeploymentId) {
        this.claimDeploymentId = claimDeploymentId;
    }

    public String getIss() {
        return iss;
    }

    public void setIss(String iss) {
        this.iss = iss;
    }

    public String getAud() {
        return aud;
    }

    public void setAud(String aud) {
        this.aud = aud;
    }

    public Long getIat() {
        return iat;
    }

    public void setIat(Long iat) {
        this.iat = iat;
    }

    public Long getExp() {
        return exp;
    }

    public void setExp(Long exp) {
        this.exp = exp;
    }

    public String getNonce() {
        return nonce;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public List<Lti13DeepLinkRessourceLinkContentItem> getLtiContentItems() {
        return ltiContentItems;
    }

    /**
     * This replaces the list reference itself, so later addLtiContentItems calls append to the
     * caller's list. Passing null makes the next add throw a NullPointerException.
     */
    public void setLtiContentItems(List<Lti13DeepLinkRessourceLinkContentItem> ltiContentIntems) {
        this.ltiContentItems = ltiContentIntems;
    }

    /**
     * Items are appended in call order, and the serialized content_items array keeps that order.
     */
    public void addLtiContentItems(Lti13DeepLinkRessourceLinkContentItem ltiContentIntems) {
        this.ltiContentItems.add(ltiContentIntems);
    }

    public String getClaimData() {
        return claimData;
    }

    public void setClaimData(String claimData) {
        this.claimData = claimData;
    }

    public String getClaimMessage() {
        return claimMessage;
    }

    public void setClaimMessage(String claimMessage) {
        this.claimMessage = claimMessage;
    }

    public String getClaimLog() {
        return claimLog;
    }

    public void setClaimLog(String claimLog) {
        this.claimLog = claimLog;
    }

    @Override
    public String toString() {
        // Every field except locale appears in this text.
        return "LTIDeepLinkResponse{" +
                "claimMessageType='" + claimMessageType + '\'' +
                ", claimVersion='" + claimVersion + '\'' +
                ", claimDeploymentId='" + claimDeploymentId + '\'' +
                ", iss='" + iss + '\'' +
                ", aud='" + aud + '\'' +
                ", iat=" + iat +
                ", exp=" + exp +
                ", nonce='" + nonce + '\'' +
                ", ltiContentItems=" + ltiContentItems +
                ", claimData='" + claimData + '\'' +
                ", claimMessage='" + claimMessage + '\'' +
                ", claimLog='" + claimLog + '\'' +
                '}';
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }
}
