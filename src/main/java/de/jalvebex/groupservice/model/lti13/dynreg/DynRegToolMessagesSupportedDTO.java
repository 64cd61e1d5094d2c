/*
 * Holds one message entry of the tool configuration: the message type and its target_link_uri.
 * Unknown keys are ignored on reading, and a key that is absent leaves its field null.
 */
package de.jalvebex.groupservice.model.lti13.dynreg;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * one entry of "messages" in the tool configuration sent by the tool (LTI Dynamic Registration)
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DynRegToolMessagesSupportedDTO {

    private String type;
    private String target_link_uri;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTarget_link_uri() {
        return target_link_uri;
    }

    public void setTarget_link_uri(String target_link_uri) {
        this.target_link_uri = target_link_uri;
    }

    @Override
    public String toString() {
        return "DynRegToolMessagesSupportedDTO{" +
                "type='" + type + '\'' +
                ", target_link_uri='" + target_link_uri + '\'' +
                '}';
    }
}
