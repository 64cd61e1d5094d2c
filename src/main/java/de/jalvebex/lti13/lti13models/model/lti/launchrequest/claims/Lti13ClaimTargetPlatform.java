/*
 * Receives the target-platform claim as five strings that Gson fills from the annotated JSON keys.
 */
package de.jalvebex.lti13.lti13models.model.lti.launchrequest.claims;

import com.google.gson.annotations.SerializedName;

public class Lti13ClaimTargetPlatform {

    @SerializedName("family_code")
    private String familyCode;

    @SerializedName("version")
    private String version;

    @SerializedName("guid")
    private String guid;

    @SerializedName("name")
    private String name;

    @SerializedName("description")
    private String description;

    /**
     * With no getters declared, toString is how these values are read back; a key absent from the
     * JSON prints as null.
     */
    @Override
    public String toString() {
        return "LtiClaimTargetPlatform{" +
                "familyCode='" + familyCode + '\'' +
                ", version='" + version + '\'' +
                ", guid='" + guid + '\'' +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                '}';
    }
}
