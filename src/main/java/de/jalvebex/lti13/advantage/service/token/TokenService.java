/*
 * Issues access tokens in answer to form-encoded token requests, and later answers whether a token
 * string is valid for a given scope. grantAccessToken verifies the signed client_assertion against
 * the public key registered for the tool. It then creates a random UUID token that carries the
 * requested scope. The token is recorded both in the shared AccessTokenStore and in a map local to
 * this service. isTokenValid reads only the local map, so request checks and direct validity
 * checks agree only because the grant fills both maps.
 */
package de.jalvebex.lti13.advantage.service.token;

import com.google.gson.Gson;

import de.jalvebex.groupservice.model.node.Tool;
import de.jalvebex.groupservice.neodb.Neo4JBaseService;
import de.jalvebex.lti13.advantage.service.jwks.JwksService;
import de.jalvebex.lti13.advantage.service.security.AccessTokenStore;
import de.jalvebex.lti13.exception.exception.ApiLti13Exception;
import de.jalvebex.lti13.lti13models.model.Lti13AccessToken;

import io.fusionauth.jwt.JWTUtils;
import io.fusionauth.jwt.Verifier;
import io.fusionauth.jwt.domain.JWT;
import io.fusionauth.jwt.rsa.RSAVerifier;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.util.MultiValueMap;

@Service
public class TokenService {
    private static final Logger logger = LoggerFactory.getLogger(TokenService.class);

    private static final String NL = "\n";

    private JwksService jwksService;
    private AccessTokenStore accessTokenStore;
    /**
     * Holds the same token objects as the AccessTokenStore; only isTokenValid reads it, and
     * nothing here removes entries from it.
     */
    private final Map<String, Lti13AccessToken> accessTokenMap = new ConcurrentHashMap<>();

    private Neo4JBaseService neo4JBaseService;

    /**
     * The graph store arrives through the constructor and the other collaborators through setters,
     * so those stay null until Spring has called the setters.
     */
    public TokenService(@Autowired Neo4JBaseService neo4JBaseService) {
        this.neo4JBaseService = neo4JBaseService;
    }

    public String grantAccessToken(MultiValueMap<String, String> formData, String platformId) throws ApiLti13Exception {

        logger.info("try to validate AccessTokenRequest for PlatformId '{}'", platformId);

        StringBuilder sb = new StringBuilder();
        // Every form parameter, including the assertion itself, is written to the log.
        for (Map.Entry<String, List<String>> entry : formData.entrySet()) {
            sb.append(entry.getKey()).append(": ").append(entry.getValue() + NL);
        }
        logger.info("parameter AccessToken "+ NL + sb);
        logger.error("############################ VALIDATE the JWT Parameter with public Key ");
        // A missing client_assertion is null here and fails inside the signature check, which
        // answers 401.
        String clientAssertation = formData.getFirst("client_assertion");


        // Verification must pass before any token is created, so on failure nothing is stored.
        this.checkValiditySignatureJwt(clientAssertation, platformId);
        logger.info("TokenRequest for Access is valid clientAssertaion {} platfromId {}", clientAssertation, platformId);

        Lti13AccessToken accessToken = new Lti13AccessToken();
        // Every token gets the same fixed expiresIn value.
        accessToken.setExpiresIn(10L);

        String uuidString = UUID.randomUUID().toString();
        accessToken.setAccessTokenAsString(uuidString);
        accessToken.setTokenType("Bearer");
        // Without a scope parameter the scope becomes an empty string, which matches no non-empty
        // scope in either check.
        accessToken.setScope(Objects.toString(formData.getFirst("scope"), ""));
        // The token is recorded in both maps so that checkAccessToken and isTokenValid each find
        // it.
        accessTokenStore.putAccessToken(accessToken);
        accessTokenMap.put(uuidString, accessToken);
        logger.info("put AccessToken to Map");
        Gson gson = new Gson();
        String result = gson.toJson(accessToken);
        logger.info("grant AccessToken");
        return result;
    }

    /**
     * toolId is the platformId passed in by grantAccessToken. The first tool stored under that id
     * supplies the key set, and the kid from the assertion's header picks the key. An empty tool
     * list, a key lookup failure or a bad signature all end as a 401 that carries the exception's
     * message.
     */
    private void checkValiditySignatureJwt(String jwtClientAssertation, String toolId) throws ApiLti13Exception {

        try {
            logger.debug("try to validate jwt in tokenRequest ");
            Tool tool = this.neo4JBaseService.getToolsById(toolId).get(0);
            String kid = JWTUtils.decodeHeader(jwtClientAssertation).get("kid");
            String publicKeyAsPem = this.jwksService.getPemFilePublicKey(tool, true, kid);

            logger.debug("got pem file {}", publicKeyAsPem);
            Verifier verifier = RSAVerifier.newVerifier(publicKeyAsPem);

            // Decoding with the verifier throws when the signature does not verify; the decoded
            // claims are only logged.
            JWT jwt = JWT.getDecoder().decode(jwtClientAssertation, verifier);
            logger.debug("JWT is {}", jwt);
        } catch (Exception e) {
            logger.error("Exception while decode JWT in TokenRequest ", e);
            throw new ApiLti13Exception(e.getMessage(), "ERROR", HttpStatus.UNAUTHORIZED);
        }


    }

    /**
     * Returns false for an unknown token, for a token whose validUntil in seconds lies before now,
     * and for a token whose space-separated scope list lacks the exact scope. For example, the
     * scope "a b" passes for "b" but not for "a b". Expired tokens are left in the map.
     */
    public boolean isTokenValid(String uuidString, String scope) {

        boolean result = true;
        Lti13AccessToken token = this.accessTokenMap.get(uuidString);
        if (token == null) {
            result = false;
            logger.info("no token found for token {}", uuidString);
        } else if (token.getValidUntil() * 1000 < System.currentTimeMillis()) {
            logger.info("token {} is expired {},", token, new Date(token.getValidUntil() * 1000));
            result = false;
        } else if (!List.of(token.getScope().split(" ")).contains(scope)) {
            logger.info("token {} has no scope {}", token, scope);
            result = false;
        }

        return result;
    }


    @Autowired
    public void setJwksService(JwksService jwksService) {
        this.jwksService = jwksService;
    }

    @Autowired
    public void setAccessTokenStore(AccessTokenStore accessTokenStore) {
        this.accessTokenStore = accessTokenStore;
    }
}
