/*
 * Context claim of a launch request: id, label and title map to their JSON names. Only id and
 * title have setters, and toString prints all three.
 */
package de.jalvebex.lti13.lti13models.model.lti.launchrequest.claims;

import com.google.gson.annotations.SerializedName;

public class Lti13ClaimContext {

    @SerializedName("id")
    private String id;

    /**
     * label has no setter or getter here; it gets a value only through its JSON name and is read
     * by toString.
     */
    @SuppressWarnings("unused")
    @SerializedName("label")
    private String label;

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
        return "LtiClaimContext{" +
                "id='" + id + '\'' +
                ", label='" + label + '\'' +
                ", title='" + title + '\'' +
                '}';
    }
}
