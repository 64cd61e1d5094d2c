/*
 * Carries a launch's names-and-roles claim, a membership URL and a list of service versions, which
 * Gson fills from the annotated JSON keys.
 */
package de.jalvebex.lti13.lti13models.model.lti.launchrequest.claims;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Lti13ClaimNamesAndRoles {

    /**
     * Gson reads this from context_memberships_url, not from the field name, so the annotation
     * alone decides the JSON key.
     */
    @SerializedName("context_memberships_url")
    private String contentMenbershipUrl;
    @SerializedName("service_versions")
    private List<String> serviceVersions;

    /**
     * @return the contentMenbershipUrl
     */
    public String getContentMenbershipUrl() {
        return contentMenbershipUrl;
    }

    /**
     * @param contentMenbershipUrl the contentMenbershipUrl to set
     */
    public void setContentMenbershipUrl(String contentMenbershipUrl) {
        this.contentMenbershipUrl = contentMenbershipUrl;
    }

    /**
     * @return the serviceVersions
     */
    public List<String> getServiceVersions() {
        return serviceVersions;
    }

    /**
     * @param serviceVersions the serviceVersions to set
     */
    public void setServiceVersions(List<String> serviceVersions) {
        // Stores the given list itself, so later changes the caller makes to it show through
        // getServiceVersions.
        this.serviceVersions = serviceVersions;
    }

    @Override
    public String toString() {
        return "LtiClaimNamesAndRoles{" +
                "contentMenbershipUrl='" + contentMenbershipUrl + '\'' +
                ", serviceVersions=" + serviceVersions +
                '}';
    }
}
