package de.jalvebex.groupservice.model.lti13.dynreg;

/**
 * one entry of "messages_supported" in the platform configuration of the openid configuration
 * (LTI Dynamic Registration)
 */
public class DynRegMessagesSupportedDTO {

    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "DynRegMessagesSupportedDTO{" +
                "type='" + type + '\'' +
                '}';
    }
}
