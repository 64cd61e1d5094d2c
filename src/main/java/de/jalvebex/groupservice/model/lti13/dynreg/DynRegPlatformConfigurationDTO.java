/*
 * Holds the LTI configuration block of a platform's OpenID configuration. Jackson fills it by
 * matching the snake_case field names through the like-named getters and setters.
 * DynRegPlatformRegistrationDTO nests it under its URI key.
 */
package de.jalvebex.groupservice.model.lti13.dynreg;

import java.util.List;

/**
 * the content of "https://purl.imsglobal.org/spec/lti-platform-configuration" in the openid configuration
 * of the platform (LTI Dynamic Registration)
 */
public class DynRegPlatformConfigurationDTO {

    private String product_family_code;
    private String version;
    /**
     * Holds one DynRegMessagesSupportedDTO per entry of the JSON array. Like variables, it has no
     * initializer, so it stays null when the key is absent from the JSON, and callers must check
     * before iterating.
     */
    private List<DynRegMessagesSupportedDTO> messages_supported;
    private List<String> variables;

    public String getProduct_family_code() {
        return product_family_code;
    }

    public void setProduct_family_code(String product_family_code) {
        this.product_family_code = product_family_code;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public List<DynRegMessagesSupportedDTO> getMessages_supported() {
        return messages_supported;
    }

    public void setMessages_supported(List<DynRegMessagesSupportedDTO> messages_supported) {
        this.messages_supported = messages_supported;
    }

    public List<String> getVariables() {
        return variables;
    }

    public void setVariables(List<String> variables) {
        this.variables = variables;
    }

    /**
     * Prints the lists through their own toString, so each message entry shows its type and a null
     * list prints as "null".
     */
    @Override
    public String toString() {
        return "DynRegPlatformConfigurationDTO{" +
                "product_family_code='" + product_family_code + '\'' +
                ", version='" + version + '\'' +
                ", messages_supported=" + messages_supported +
                ", variables=" + variables +
                '}';
    }
}
