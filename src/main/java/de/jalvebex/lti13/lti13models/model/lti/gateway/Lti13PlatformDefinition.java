/*
 * Describes one registered platform: its identifiers, several endpoint URLs, this side's key pair
 * and the platform's public key as PEM text, contact details, audit fields and per-platform
 * switches, along with two enums for region and LMS kind. It is a plain mutable bean with no
 * validation, so each setter stores what it is given. Identity in equals and hashCode rests on
 * thirteen configuration and contact fields, not on deploymentId, keyId, audit data or switches.
 * toString derives the modification text from the modified timestamp.
 */
package de.jalvebex.lti13.lti13models.model.lti.gateway;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

public class Lti13PlatformDefinition implements Serializable {
    private String platformKey;
    private String keyId;
    private String clientId;
    private String deploymentId;
    private String keysetUrl;
    private String oAuth2Url;
    private String oidcAuthUrl;
    /**
     * Held as PEM text in a plain String; toString hides it, but equals and hashCode include it.
     */
    private String myPrivateKeyForThisPlatformAsPem;
    private String myPublicKeyForThisPlatform;
    /**GET or POST for OidcLogin*/
    private String oidcLoginHttpMethod = "get";


    private String description;
    private String organisation;
    private String address;
    private String adminEmail;

    /**
     * Set to the construction time in epoch milliseconds, so a fresh instance already has a
     * timestamp and getModifiedAsString works without a prior setModified call.
     */
    private Long modified = System.currentTimeMillis();
    private String modifiedAsString;
    private String modifiedBy;

    private String platformPublicKeyAsPem;

    /**
     * Boxed, like shownLicensedBooksOnly, so setSuppressWritingToLrs(null) stores null and the
     * getter then returns null instead of false.
     */
    private Boolean suppressWritingToLrs = false;
    private Boolean shownLicensedBooksOnly = false;
    /**
     * Defaults to DE_BE, as lmsType defaults to MOODLE, so neither enum field is null unless a
     * setter passes null.
     */
    private FederalCountry federalCountry = FederalCountry.DE_BE;
    /**
     * Primitive, so unlike the two boxed switches this one can never be null and starts as false.
     */
    private boolean writeActivityScoresToLms = false;
    private boolean isExternalCustomer = true;

    private LmsType lmsType = LmsType.MOODLE;
    private String issuer;

    /**
     * Leaves every field without an initializer null, while the declared defaults such as get, the
     * current time, DE_BE and MOODLE still apply.
     */
    public Lti13PlatformDefinition() {
    }

    /**
     * Fills only the key, client id, three URLs and the login method; deploymentId, keyId, issuer
     * and the key fields stay null, and modified still gets the construction time.
     */
    public Lti13PlatformDefinition(String platformKey, String clientId, String keysetUrl, String oAuth2Url, String oidcAuthUrl, String method) {
        this.platformKey = platformKey;
        this.clientId = clientId;
        this.keysetUrl = keysetUrl;
        this.oAuth2Url = oAuth2Url;
        this.oidcAuthUrl = oidcAuthUrl;
        this.oidcLoginHttpMethod = method;
    }

    public String getPlatformKey() {
        return platformKey;
    }

    public void setPlatformKey(String platformKey) {
        this.platformKey = platformKey;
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

    public String getKeysetUrl() {
        return keysetUrl;
    }

    public void setKeysetUrl(String keysetUrl) {
        this.keysetUrl = keysetUrl;
    }

    public String getoAuth2Url() {
        return oAuth2Url;
    }

    public void setoAuth2Url(String oAuth2Url) {
        this.oAuth2Url = oAuth2Url;
    }

    public String getOidcAuthUrl() {
        return oidcAuthUrl;
    }

    public void setOidcAuthUrl(String oidcAuthUrl) {
        this.oidcAuthUrl = oidcAuthUrl;
    }

    public String getMyPrivateKeyForThisPlatformAsPem() {
        return myPrivateKeyForThisPlatformAsPem;
    }

    public void setMyPrivateKeyForThisPlatformAsPem(String myPrivateKeyForThisPlatformAsPem) {
        this.myPrivateKeyForThisPlatformAsPem = myPrivateKeyForThisPlatformAsPem;
    }

    public String getMyPublicKeyForThisPlatform() {
        return myPublicKeyForThisPlatform;
    }

    public void setMyPublicKeyForThisPlatform(String myPublicKeyForThisPlatform) {
        this.myPublicKeyForThisPlatform = myPublicKeyForThisPlatform;
    }

    public String getOidcLoginHttpMethod() {
        return oidcLoginHttpMethod;
    }

    public void setOidcLoginHttpMethod(String oidcLoginHttpMethod) {
        this.oidcLoginHttpMethod = oidcLoginHttpMethod;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getOrganisation() {
        return organisation;
    }

    public void setOrganisation(String organisation) {
        this.organisation = organisation;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAdminEmail() {
        return adminEmail;
    }

    public void setAdminEmail(String adminEmail) {
        this.adminEmail = adminEmail;
    }

    public String getPlatformPublicKeyAsPem() {
        return platformPublicKeyAsPem;
    }

    public void setPlatformPublicKeyAsPem(String platformPubicKeyAsPem) {
        this.platformPublicKeyAsPem = platformPubicKeyAsPem;
    }

    public String getKeyId() {
        return keyId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public Long getModified() {
        return modified;
    }

    public void setModified(Long modified) {
        this.modified = modified;
    }

    public String getModifiedAsString() {
        // Always formats modified with Date.toString in the JVM's default time zone, whatever
        // setModifiedAsString stored; modified is unboxed here, so after setModified(null) this
        // call, and toString with it, throws NullPointerException.
        return new Date(modified).toString();
    }

    public void setModifiedAsString(String modifiedAsString) {
        this.modifiedAsString = modifiedAsString;
    }

    public String getModifiedBy() {
        return modifiedBy;
    }

    public void setModifiedBy(String modifiedBy) {
        this.modifiedBy = modifiedBy;
    }

    public Boolean getSuppressWritingToLrs() {
        return suppressWritingToLrs;
    }

    public void setSuppressWritingToLrs(Boolean suppressWritingToLrs) {
        this.suppressWritingToLrs = suppressWritingToLrs;
    }

    public Boolean getShownLicensedBooksOnly() {
        return shownLicensedBooksOnly;
    }

    /**
     * Two overloads: this primitive one boxes into the Boolean field, while the Boolean one below
     * also accepts null.
     */
    public void setShownLicensedBooksOnly(boolean shownLicensedBooksOnly) {
        this.shownLicensedBooksOnly = shownLicensedBooksOnly;
    }

    public void setShownLicensedBooksOnly(Boolean shownLicensedBooksOnly) {
        this.shownLicensedBooksOnly = shownLicensedBooksOnly;
    }

    public boolean isWriteActivityScoresToLms() {
        return writeActivityScoresToLms;
    }

    public void setWriteActivityScoresToLms(boolean writeActivityScoresToLms) {
        this.writeActivityScoresToLms = writeActivityScoresToLms;
    }

    public FederalCountry getFederalCountry() {
        return federalCountry;
    }

    public void setFederalCountry(FederalCountry federalCountry) {
        this.federalCountry = federalCountry;
    }

    public boolean isExternalCustomer() {
        return isExternalCustomer;
    }

    public void setExternalCustomer(boolean externalCustomer) {
        isExternalCustomer = externalCustomer;
    }

    public LmsType getLmsType() {
        return lmsType;
    }

    public void setLmsType(LmsType lmsType) {
        this.lmsType = lmsType;
    }

    public String getIssuer() {
        return issuer;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    @Override
    public String toString() {
        // Calls getModifiedAsString rather than reading the stored text, so it throws when
        // modified is null; other unset fields print as the text null.
        return "PlatformDefinition{" +
                "platformKey='" + platformKey + '\'' +
                ", keyId='" + keyId + '\'' +
                ", clientId='" + clientId + '\'' +
                ", keysetUrl='" + keysetUrl + '\'' +
                ", oAuth2Url='" + oAuth2Url + '\'' +
                ", oidcAuthUrl='" + oidcAuthUrl + '\'' +
                // the private key is masked so it never ends up in logs
                ", myPrivateKeyForThisPlatformAsPem='" + (myPrivateKeyForThisPlatformAsPem == null ? null : "***") + '\'' +
                ", myPublicKeyForThisPlatform='" + myPublicKeyForThisPlatform + '\'' +
                ", oidcLoginHttpMethod='" + oidcLoginHttpMethod + '\'' +
                ", description='" + description + '\'' +
                ", organisation='" + organisation + '\'' +
                ", address='" + address + '\'' +
                ", adminEmail='" + adminEmail + '\'' +
                ", modified=" + modified +
                ", modifiedAsString='" + getModifiedAsString() + '\'' +
                ", modifiedBy='" + modifiedBy + '\'' +
                ", platformPublicKeyAsPem='" + platformPublicKeyAsPem + '\'' +
                ", suppressWritingToLrs=" + suppressWritingToLrs +
                ", shownLicensedBooksOnly=" + shownLicensedBooksOnly +
                ", federalCountry=" + federalCountry +
                ", LmsType=" + lmsType +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Lti13PlatformDefinition that)) return false;
        // Compares thirteen fields through their getters; two definitions that differ only in
        // deploymentId, keyId, issuer, modified data, federalCountry, lmsType or the boolean
        // switches are equal.
        return Objects.equals(getPlatformKey(), that.getPlatformKey()) && Objects.equals(getClientId(), that.getClientId()) && Objects.equals(getKeysetUrl(), that.getKeysetUrl()) && Objects.equals(getoAuth2Url(), that.getoAuth2Url()) && Objects.equals(getOidcAuthUrl(), that.getOidcAuthUrl()) && Objects.equals(getMyPrivateKeyForThisPlatformAsPem(), that.getMyPrivateKeyForThisPlatformAsPem()) && Objects.equals(getMyPublicKeyForThisPlatform(), that.getMyPublicKeyForThisPlatform()) && Objects.equals(getOidcLoginHttpMethod(), that.getOidcLoginHttpMethod()) && Objects.equals(getDescription(), that.getDescription()) && Objects.equals(getOrganisation(), that.getOrganisation()) && Objects.equals(getAddress(), that.getAddress()) && Objects.equals(getAdminEmail(), that.getAdminEmail()) && Objects.equals(getPlatformPublicKeyAsPem(), that.getPlatformPublicKeyAsPem());
    }

    @Override
    public int hashCode() {
        // Hashes the same thirteen getters as equals, so equal objects always share a hash code.
        return Objects.hash(getPlatformKey(), getClientId(), getKeysetUrl(), getoAuth2Url(), getOidcAuthUrl(), getMyPrivateKeyForThisPlatformAsPem(), getMyPublicKeyForThisPlatform(), getOidcLoginHttpMethod(), getDescription(), getOrganisation(), getAddress(), getAdminEmail(), getPlatformPublicKeyAsPem());
    }

    /**
     * The constructor takes locale, number, then display name, in that order; countryNumber runs 1
     * to 16 in declaration order, so DE_BE, the eleventh constant, has ordinal 10 and
     * countryNumber 11.
     */
    public enum FederalCountry {
        DE_SH("DE", 1, "DE-Schleswig-Holstein "),
        DE_HH("DE", 2, "DE-Hamburg"),
        DE_NI("DE", 3, "DE-Niedersachsen"),
        DE_HB("DE", 4, "DE-Bremen"),
        DE_NW("DE", 5, "DE-Nordrhein-Westfalen"),
        DE_HE("DE", 6, "DE-Hessen"),
        DE_RP("DE", 7, "DE-Rheinland-Pfalz"),
        DE_BW("DE", 8, "DE-Baden-Württemberg"),
        DE_BY("DE", 9, "DE-Bayern"),
        DE_SL("DE", 10, "DE-Saarland"),
        DE_BE("DE", 11, "DE-Berlin"),
        DE_BB("DE", 12, "DE-Brandenburg"),
        DE_MV("DE", 13, "DE-Mecklenburg-Vorpommern"),
        DE_SN("DE", 14, "DE-Sachsen"),
        DE_ST("DE", 15, "DE-Sachsen-Anhalt "),
        DE_TH("DE", 16, "DE-Thüringen");
        public final String federalCountryName;
        public final Integer countryNumber;
        public final String countryLocale;

        FederalCountry(String countryLocale, Integer countryNumber, String federalCountryName) {
            this.federalCountryName = federalCountryName;
            this.countryNumber = countryNumber;
            this.countryLocale = countryLocale;
        }
    }

    /**
     * Each constant carries a display name in the public final field LMSTypeName, separate from
     * name(); for MOODLE it is Moodle.
     */
    public enum LmsType {
        MOODLE("Moodle"),
        ITS_LEARNING("Its Learning"),
        LTI_RI("Lti ReferenceImplementation");
        public final String LMSTypeName;

        LmsType(String LMSTypeName) {
            this.LMSTypeName = LMSTypeName;
        }
    }
}
