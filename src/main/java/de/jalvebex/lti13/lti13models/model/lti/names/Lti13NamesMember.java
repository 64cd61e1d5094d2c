/*
 * One member of a names response: its fields map to snake_case JSON names through SerializedName.
 * Every field has a setter and none has a getter, so values come in through the setters or the
 * JSON mapping and go out through toString or serialization.
 */
package de.jalvebex.lti13.lti13models.model.lti.names;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Lti13NamesMember {

    /**
     * The JSON keys are snake_case, so the annotation maps, for example, user_id onto userId.
     */
    @SerializedName("user_id")
    private String userId;

    @SerializedName("name")
    private String name;

    @SerializedName("given_name")
    private String givenName;

    @SerializedName("family_name")
    private String familyName;

    @SerializedName("email")
    private String email;

    /**
     * The field name differs from the JSON key lis_person_sourcedid; only this annotation ties the
     * two together.
     */
    @SerializedName("lis_person_sourcedid")
    private String lisPersonSourceId;

    @SerializedName("status")
    private String status;

    /**
     * The setter stores the list it is given, so later changes to that list show here.
     */
    @SerializedName("roles")
    private List<String> roles;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGivenName(String givenName) {
        this.givenName = givenName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setLisPersonSourceId(String lisPersonSourceId) {
        this.lisPersonSourceId = lisPersonSourceId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setRoles(List<String> roles) {
        this.roles = roles;
    }

    @Override
    public String toString() {
        return "NamesMember{" +
                "userId='" + userId + '\'' +
                ", name='" + name + '\'' +
                ", givenName='" + givenName + '\'' +
                ", familyName='" + familyName + '\'' +
                ", email='" + email + '\'' +
                ", lisPersonSourceId='" + lisPersonSourceId + '\'' +
                ", status='" + status + '\'' +
                ", roles=" + roles +
                '}';
    }
}
