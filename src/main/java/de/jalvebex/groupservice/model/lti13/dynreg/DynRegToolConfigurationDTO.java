/*
 * Carries the tool configuration block of a registration request, which DynRegToolRegistrationDTO
 * nests under its URI key. Each offered message type is listed as a DynRegToolMessagesSupportedDTO
 * entry. Unknown JSON keys are skipped, so extra fields sent in the block do not make reading
 * fail.
 */
package de.jalvebex.groupservice.model.lti13.dynreg;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * the content of "https://purl.imsglobal.org/spec/lti-tool-configuration" in the registration request of the tool
 * (LTI Dynamic Registration)
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DynRegToolConfigurationDTO {

    private String domain;
    private String description;
    private String deployment_id;
    private String target_link_uri;

    /**
     * The JSON key is "messages", while the field and its accessors say messages_supported; the
     * annotation keeps the JSON name for reading and writing. The list starts empty, so a document
     * without "messages" yields an empty list rather than null. An explicit JSON null is still
     * passed to the setter and stored.
     */
    @JsonProperty("messages")
    private List<DynRegToolMessagesSupportedDTO> messages_supported = new ArrayList<>();

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDeployment_id() {
        return deployment_id;
    }

    public void setDeployment_id(String deployment_id) {
        this.deployment_id = deployment_id;
    }

    public String getTarget_link_uri() {
        return target_link_uri;
    }

    public void setTarget_link_uri(String target_link_uri) {
        this.target_link_uri = target_link_uri;
    }

    public List<DynRegToolMessagesSupportedDTO> getMessages_supported() {
        return messages_supported;
    }

    public void setMessages_supported(List<DynRegToolMessagesSupportedDTO> messages_supported) {
        this.messages_supported = messages_supported;
    }

    /**
     * Labels the list "messages", matching its JSON key rather than the field name.
     */
    @Override
    public String toString() {
        return "DynRegToolConfigurationDTO{" +
                "domain='" + domain + '\'' +
                ", description='" + description + '\'' +
                ", deployment_id='" + deployment_id + '\'' +
                ", target_link_uri='" + target_link_uri + '\'' +
                ", messages=" + messages_supported +
                '}';
    }
}
