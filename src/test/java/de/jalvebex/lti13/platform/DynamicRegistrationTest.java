package de.jalvebex.lti13.platform;

import static com.github.mvysny.kaributesting.v10.LocatorJ._click;
import static com.github.mvysny.kaributesting.v10.LocatorJ._get;
import static com.github.mvysny.kaributesting.v10.LocatorJ._setValue;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.html.Anchor;
import com.vaadin.flow.component.textfield.TextField;

import de.jalvebex.groupservice.model.node.Tool;
import de.jalvebex.groupservice.ui.layout.dialogs.Lti13DynamicRegistrationDialog;
import de.jalvebex.groupservice.ui.layout.views.teacher.ToolView;

import java.net.URI;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;

class DynamicRegistrationTest extends LtiTestBase {

    private static final String PLATFORM = "http://localhost:8080/";

    @Test
    void toolFetchesTheConfigurationAndRegistersItselfForTheSchool() throws Exception {
        createSchool();
        login(admin.getLoginName(), PASSWORD, "Lehrer");
        UI.getCurrent().navigate(ToolView.class);
        _click(_get(Button.class, spec -> spec.withText("Dynamische Registrierung")));
        Lti13DynamicRegistrationDialog dialog = _get(Lti13DynamicRegistrationDialog.class);
        // a registration URL with its own query reaches the start form whole
        _setValue(_get(dialog, TextField.class), "https://tool.example/register?lang=de&tenant=7");

        String startForm = startForm(dialog);
        assertTrue(startForm.contains("action=\"https://tool.example/register?lang=de&amp;tenant=7\""), startForm);
        String toolId = hidden(startForm, "registration_token");
        assertEquals(PLATFORM + "platformapi/v1/lti13/.well-known/opendid-configuration?toolId=" + toolId,
                hidden(startForm, "openid_configuration"));

        ObjectMapper json = new ObjectMapper();
        JsonNode config = json.readTree(getOk(hidden(startForm, "openid_configuration").substring(PLATFORM.length() - 1)));
        String platformApi = PLATFORM + "platformapi/v1/lti13/";
        assertEquals(PLATFORM, config.get("issuer").asText());
        assertEquals(platformApi + "platform/" + toolId + "/auth", config.get("authorization_endpoint").asText());
        assertEquals(platformApi + "platform/" + toolId + "/jwks", config.get("jwks_uri").asText());
        assertEquals(platformApi + "platform/" + toolId + "/token", config.get("token_endpoint").asText());
        JsonNode platformConfig = config.get("https://purl.imsglobal.org/spec/lti-platform-configuration");
        assertEquals("LTI_VAADIN_NEO4j", platformConfig.get("product_family_code").asText());
        assertEquals(List.of("LtiResourceLinkRequest", "LtiDeepLinkingRequest"), List.of(
                platformConfig.get("messages_supported").get(0).get("type").asText(),
                platformConfig.get("messages_supported").get(1).get("type").asText()));
        String registrationEndpoint = config.get("registration_endpoint").asText();
        assertEquals(platformApi + "registerTool?toolId=" + toolId, registrationEndpoint);

        String answer = mvc.perform(post(registrationEndpoint.substring(PLATFORM.length() - 1))
                        .contentType(MediaType.APPLICATION_JSON).content(REGISTRATION))
                .andExpect(status().isOk()).andReturn().getResponse().getContentAsString();

        JsonNode ack = json.readTree(answer);
        assertEquals(toolId, ack.get("client_id").asText());
        assertEquals("https://tool.example/login", ack.get("initiate_login_uri").asText());
        Tool tool = neo4JBaseService.getToolsForSchool(schoolId).get(0);
        assertEquals(List.of(toolId, toolId, "Rechentrainer", "https://tool.example/login",
                        "https://tool.example/launch\nhttps://tool.example/launch2", "https://tool.example/jwks",
                        "https://tool.example/deeplink", "tool.example"),
                List.of(tool.getToolId(), tool.getClientId(), tool.getToolName(), tool.getLoginInitUrl(),
                        tool.getRedirectUrls(), tool.getToolJwksUrl(), tool.getDeeplinkUrl(), tool.getToolUrl()));
        assertTrue(tool.getPrivateKeyAsPem().startsWith("-----BEGIN PRIVATE KEY-----"));
    }

    /** the start form behind the dialog's link, asked for with the link as it is (already encoded) */
    private String startForm(Lti13DynamicRegistrationDialog dialog) throws Exception {
        URI link = URI.create(_get(dialog, Anchor.class).getHref().substring(PLATFORM.length() - 1));
        return mvc.perform(get(link)).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
    }

    private static final String REGISTRATION = """
            {"application_type": "web", "response_types": ["id_token"], "grant_types": ["implicit", "client_credentials"],
             "initiate_login_uri": "https://tool.example/login",
             "redirect_uris": ["https://tool.example/launch", "https://tool.example/launch2"],
             "client_name": "Rechentrainer", "jwks_uri": "https://tool.example/jwks",
             "token_endpoint_auth_method": "private_key_jwt",
             "scope": "https://purl.imsglobal.org/spec/lti-ags/scope/score",
             "https://purl.imsglobal.org/spec/lti-tool-configuration": {
               "domain": "tool.example", "description": "Rechentrainer",
               "target_link_uri": "https://tool.example/launch", "claims": ["iss", "sub"],
               "messages": [{"type": "LtiDeepLinkingRequest", "target_link_uri": "https://tool.example/deeplink",
                             "label": "Aufgabe wählen"}]}}
            """;
}
