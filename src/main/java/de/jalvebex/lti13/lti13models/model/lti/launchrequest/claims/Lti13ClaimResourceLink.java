/*
 * Resource-link claim of a launch request: id and title map to their JSON names, can be set
 * through setters and appear in toString, but no getter reads them.
 */
package de.jalvebex.lti13.lti13models.model.lti.launchrequest.claims;

import com.google.gson.annotations.SerializedName;

public class Lti13ClaimResourceLink {

    @SerializedName("id")
    private String id;

    @SerializedName("title")
    private String title;

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "LtiClaimResourceLink{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                '}';
    }
}
