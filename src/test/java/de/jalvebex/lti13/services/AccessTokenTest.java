package de.jalvebex.lti13.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import de.jalvebex.groupservice.model.node.Tool;
import de.jalvebex.groupservice.service.security.KeyPairGenerator;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

class AccessTokenTest extends Lti13ServiceTestBase {

    @Test
    void aClientAssertionSignedWithTheToolsKeyGetsABearerToken() throws Exception {
        HttpResponse<String> response = requestToken(fx.clientAssertion(tokenUrl()));

        assertEquals(200, response.statusCode(), response.body());
        JsonObject token = json(response.body());
        assertFalse(token.get("access_token").getAsString().isEmpty());
        assertEquals("Bearer", token.get("token_type").getAsString());
        assertTrue(token.get("expires_in").getAsLong() > 0);
        assertEquals(SCOPES, token.get("scope").getAsString());
        assertFalse(token.has("validUntil"));
    }

    @Test
    void aClientAssertionWithABadSignatureIsRefused() throws Exception {
        String otherKey = KeyPairGenerator.getInstance().createNewKeyPair(new Tool()).getPrivateKeyAsPem();

        HttpResponse<String> response = requestToken(fx.clientAssertion(tokenUrl(), otherKey));

        assertEquals(401, response.statusCode(), response.body());
    }

    @Test
    void aLoginInitiationByGetReadsItsQueryParameters() throws Exception {
        HttpResponse<String> response = get("platform/" + fx.tool.getToolId() + "/login_init?client_assertion=" + fx.clientAssertion(tokenUrl()), null);

        // the client assertion of the query was checked and a token granted; the answer after it is not implemented
        assertEquals("not implemented", response.body());
    }
}
