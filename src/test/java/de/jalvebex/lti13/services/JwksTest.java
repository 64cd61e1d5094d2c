package de.jalvebex.lti13.services;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.nimbusds.jose.jwk.JWKSet;
import com.nimbusds.jose.jwk.RSAKey;

import io.fusionauth.pem.domain.PEM;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

class JwksTest extends Lti13ServiceTestBase {

    @Test
    void platformAndToolJwksAnswerThePublicKeyOfTheToolsKeyPair() throws Exception {
        for (String side : new String[]{"platform/", "tool/"}) {
            HttpResponse<String> response = get(side + fx.tool.getToolId() + "/jwks", null);

            assertEquals(200, response.statusCode(), side + response.body());
            RSAKey key = (RSAKey) JWKSet.parse(response.body()).getKeyByKeyId(fx.tool.getKeyId());
            assertEquals(PEM.decode(fx.tool.getPublicKeyAsPem()).getPublicKey(), key.toRSAPublicKey(), side);
        }
    }

    @Test
    void anUnknownToolHasNoJwks() throws Exception {
        assertEquals(404, get("platform/no-such-tool/jwks", null).statusCode());
        assertEquals(404, get("tool/no-such-tool/jwks", null).statusCode());
    }
}
