package de.jalvebex.lti13.lti13models.model.lti.launchrequest.claims;

import com.google.gson.annotations.SerializedName;

/**
 * Fields start as empty strings. When Gson builds the object through the no-argument constructor,
 * keys missing from the claim read back as "" rather than null. The setters still accept null.
 */
public class Lti13ClaimLaunchPresentation {

    @SerializedName("locale")
    private String locale = "";
    @SerializedName("document_target")
    private String documentTarget = "";
    @SerializedName("return_url")
    private String returnUrl = "";

    /**
     * Each value is quoted, so an empty field shows as ''.
     */
    @Override
    public String toString() {
        return "LtiClaimLaunchPresentation{" +
                "locale='" + locale + '\'' +
                ", documentTarget='" + documentTarget + '\'' +
                ", returnUrl='" + returnUrl + '\'' +
                '}';
    }

    /**
     * @return the locale
     */
    public String getLocale() {
        return locale;
    }

    /**
     * @param locale the locale to set
     */
    public void setLocale(String locale) {
        this.locale = locale;
    }

    /**
     * @return the documentTarget
     */
    public String getDocumentTarget() {
        return documentTarget;
    }

    /**
     * @param documentTarget the documentTarget to set
     */
    public void setDocumentTarget(String documentTarget) {
        this.documentTarget = documentTarget;
    }

    /**
     * @return the returnUrl
     */
    public String getReturnUrl() {
        return returnUrl;
    }

    /**
     * @param returnUrl the returnUrl to set
     */
    public void setReturnUrl(String returnUrl) {
        this.returnUrl = returnUrl;
    }
}
