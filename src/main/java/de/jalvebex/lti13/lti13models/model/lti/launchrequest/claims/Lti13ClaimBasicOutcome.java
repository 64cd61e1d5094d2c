/*
 * Holds the lis_result_sourcedid claim as raw text and exposes the user id found by parsing that
 * text as JSON.
 */
package de.jalvebex.lti13.lti13models.model.lti.launchrequest.claims;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import de.jalvebex.lti13.lti13models.model.lti.grades.Lti13LisSourceId;

public class Lti13ClaimBasicOutcome {

    @SerializedName("lis_result_sourcedid")
    private String lisSourceidString;

    public String getUserId(){
        Gson gson = new Gson();
        // A null field yields null here; text that is not valid JSON throws Gson's
        // JsonSyntaxException.
        Lti13LisSourceId lisSourceId = gson.fromJson(lisSourceidString, Lti13LisSourceId.class);
        return lisSourceId == null ? null : lisSourceId.getUserId();
    }

    @Override
    public String toString() {
        return "LtiClaimBasicOutcome{" +
                "lisSourceid=" + lisSourceidString +
                '}';
    }
}
