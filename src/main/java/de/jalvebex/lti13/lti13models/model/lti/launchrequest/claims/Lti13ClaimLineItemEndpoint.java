package de.jalvebex.lti13.lti13models.model.lti.launchrequest.claims;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Fields are package-private, so classes in this package can read and set them directly, not just
 * through the accessors.
 */
public class Lti13ClaimLineItemEndpoint {

    @SerializedName("scope")
    List<String> scope;
    @SerializedName("lineitem")
    String lineItemUrl;
    @SerializedName("lineitems")
    String lineItemsUrl;
    @SerializedName("proxyurl")
    String proxyurl;

    /**
     * scope is left out of this output. It is read only through getScope, which hands out the
     * stored list itself. It has no setter, so it is filled by deserialization or from within the
     * package.
     */
    @Override
    public String toString() {
        return "LtiClaimLineItemEndpoint{" +
                "lineItemUrl='" + lineItemUrl + '\'' +
                ", lineItemsUrl='" + lineItemsUrl + '\'' +
                ", proxyurl='" + proxyurl + '\'' +
                '}';
    }

    /**
     * @return the lineItemUrl
     */
    public String getLineItemUrl() {
        return lineItemUrl;
    }

    /**
     * @param lineItemUrl the lineItemUrl to set
     */
    public void setLineItemUrl(String lineItemUrl) {
        this.lineItemUrl = lineItemUrl;
    }

    /**
     * @return the lineItemsUrl
     */
    public String getLineItemsUrl() {
        return lineItemsUrl;
    }

    /**
     * @param lineItemsUrl the lineItemsUrl to set
     */
    public void setLineItemsUrl(String lineItemsUrl) {
        this.lineItemsUrl = lineItemsUrl;
    }

    /**
     * @return the proxyurl
     */
    public String getProxyurl() {
        return proxyurl;
    }

    /**
     * @param proxyurl the proxyurl to set
     */
    public void setProxyurl(String proxyurl) {
        this.proxyurl = proxyurl;
    }

    /**
     * @return the scope
     */
    public List<String> getScope() {
        return scope;
    }
}
