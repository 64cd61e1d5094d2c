package de.jalvebex.groupservice.model.lti13.dynreg;

/**
 * the answer of the platform to the registration request of the tool (LTI Dynamic Registration):
 * the registration as received (copied in by the controller) plus the client_id given by the platform
 */
public class DynRegToolConfigurationAckDTO extends DynRegToolRegistrationDTO {

    private String client_id;

    public String getClient_id() {
        return client_id;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    @Override
    public String toString() {
        return "DynRegToolConfigurationAckDTO{" +
                "client_id='" + client_id + '\'' +
                ", registration=" + super.toString() +
                '}';
    }
}
