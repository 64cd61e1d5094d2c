/*
 * Holds one deployment entry for a platform, identified by the pair platformKey and deploymentId,
 * together with contact details, audit fields and per-deployment switches. It is a plain mutable
 * bean; equals and hashCode use only that pair, so collections treat entries with the same
 * platform and deployment as one, whatever their other fields. The region type is the
 * FederalCountry enum nested in Lti13PlatformDefinition.
 */
package de.jalvebex.lti13.lti13models.model.lti.gateway;

import java.io.Serializable;
import java.util.Objects;

public class Lti13PlatformDeploymentIdDefinition implements Serializable {
    private String platformKey;
    private String deploymentId;
    private String adminEmail;
    private String description;
    private String organisation;
    private String address;
    /**
     * No default here, unlike Lti13PlatformDefinition, so modified is null until set;
     * modifiedAsString is stored and returned as given, not derived from it.
     */
    private Long modified;
    private String modifiedAsString;
    private String modifiedBy;
    /**
     * Both switches default to true and are primitive, whereas the platform-level ones start false
     * and are boxed; the Boolean-typed getters below box these values, so they never return null.
     */
    private boolean suppressWritingToLrs = true;
    private boolean shownLicensedBooksOnly = true;
    private Lti13PlatformDefinition.FederalCountry federalCountry = Lti13PlatformDefinition.FederalCountry.DE_BE;
    private boolean writeActivityScoresToLms = false;

    public String getPlatformKey() {
        return platformKey;
    }

    public void setPlatformKey(String platformKey) {
        this.platformKey = platformKey;
    }

    public String getDeploymentId() {
        return deploymentId;
    }

    public void setDeploymentId(String deploymentId) {
        this.deploymentId = deploymentId;
    }

    public String getAdminEmail() {
        return adminEmail;
    }

    public void setAdminEmail(String adminEmail) {
        this.adminEmail = adminEmail;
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

    public Long getModified() {
        return modified;
    }

    public void setModified(Long modified) {
        this.modified = modified;
    }

    public String getModifiedAsString() {
        return modifiedAsString;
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

    /**
     * The field is primitive, so passing null here unboxes it and throws NullPointerException; the
     * same holds for the Boolean overload of setShownLicensedBooksOnly.
     */
    public void setSuppressWritingToLrs(Boolean suppressWritingToLrs) {
        this.suppressWritingToLrs = suppressWritingToLrs;
    }

    public Boolean getShownLicensedBooksOnly() {
        return shownLicensedBooksOnly;
    }

    /**
     * Java picks this primitive overload for a literal true or false and the Boolean one for a
     * Boolean argument.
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

    public Lti13PlatformDefinition.FederalCountry getFederalCountry() {
        return federalCountry;
    }

    public void setFederalCountry(Lti13PlatformDefinition.FederalCountry federalCountry) {
        this.federalCountry = federalCountry;
    }

    @Override
    public String toString() {
        // Prints every field, including writeActivityScoresToLms; null strings and a null modified
        // appear as the text null, so this never fails on unset fields.
        return "PlatformDeploymentIdDefinition{" +
                "platformKey='" + platformKey + '\'' +
                ", deploymentId='" + deploymentId + '\'' +
                ", adminEmail='" + adminEmail + '\'' +
                ", description='" + description + '\'' +
                ", organisation='" + organisation + '\'' +
                ", address='" + address + '\'' +
                ", modified=" + modified +
                ", modifiedAsString='" + modifiedAsString + '\'' +
                ", modifiedBy='" + modifiedBy + '\'' +
                ", suppressWritingToLrs=" + suppressWritingToLrs +
                ", shownLicensedBooksOnly=" + shownLicensedBooksOnly +
                ", federalCountry=" + federalCountry +
                ", writeActivityScoresToLms=" + writeActivityScoresToLms +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Lti13PlatformDeploymentIdDefinition that)) return false;
        // Example: two entries with platformKey p and deploymentId 1 but different adminEmail are
        // equal, so a HashSet keeps only the first one added.
        return Objects.equals(getPlatformKey(), that.getPlatformKey()) && Objects.equals(getDeploymentId(), that.getDeploymentId());
    }

    @Override
    public int hashCode() {
        // Hashes only the two compared fields, keeping hashCode consistent with equals; changing
        // either key field while the entry sits in a hash collection leaves it unreachable by
        // lookup.
        return Objects.hash(getPlatformKey(), getDeploymentId());
    }
}
