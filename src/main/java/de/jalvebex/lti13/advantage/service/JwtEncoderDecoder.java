/*
 * Decodes and verifies incoming platform JWTs and signs outgoing launch JWTs with RSA keys,
 * looking the tool up through the Neo4J service in both directions. Decoding reads the key id from
 * the unverified header, gets a PEM public key from the JWKS service, and allows one retry that
 * asks for the key again with the refresh flag set. Encoding serialises the request object with
 * Gson, copies the JSON into a caller-supplied builder, and passes the claims map to the shared
 * MyJwtEncoder.
 */
package de.jalvebex.lti13.advantage.service;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.jalvebex.groupservice.neodb.Neo4JBaseService;
import de.jalvebex.lti13.advantage.service.jwks.JwksService;
import de.jalvebex.lti13.exception.exception.ApiLti13Exception;
import de.jalvebex.lti13.lti13models.model.Lti13JwtModel;

import io.fusionauth.jwt.JWTException;
import io.fusionauth.jwt.JWTUtils;
import io.fusionauth.jwt.Signer;
import io.fusionauth.jwt.Verifier;
import io.fusionauth.jwt.domain.JWT;
import io.fusionauth.jwt.rsa.RSASigner;
import io.fusionauth.jwt.rsa.RSAVerifier;

import jakarta.validation.constraints.NotNull;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;

@Component
public class JwtEncoderDecoder implements Serializable {

    private static final Logger logger = LoggerFactory.getLogger(JwtEncoderDecoder.class);

    private JwksService jwksService;
    private Neo4JBaseService neo4JBaseService;

    public JwtEncoderDecoder(@Autowired JwksService jwksService, @Autowired Neo4JBaseService neo4JBaseService) {
        this.jwksService = jwksService;
        this.neo4JBaseService = neo4JBaseService;
    }

    public Lti13JwtModel decodeLTILauchLink(String jwtToken, String platformId) throws ApiLti13Exception {
        var model = new Lti13JwtModel();
        // Takes the first tool returned for this id; an empty result fails here before any
        // decoding.
        var tool = neo4JBaseService.getToolsById(platformId).get(0);
        int count = 0;
        JWT jwt = null;
        // The header is read without verification, only to get the kid that selects the public
        // key.
        var decoded = JWTUtils.decodeHeader(jwtToken);
        var kid = decoded.get("kid");
        // bad solution to retry jwt decoding a second time with new public key
        while (count < 2) {
            try {
                // On the first pass the flag is false and on the retry it is true, so the JWKS
                // service is asked for a renewed key only after one failure.
                String key = jwksService.getPemFilePublicKey(tool, count != 0, kid );
                logger.debug("PlatformId:{} Key {} ",platformId,key);
                Verifier verifier = RSAVerifier.newVerifier(key);
                jwt = JWT.getDecoder().decode(jwtToken, verifier);
                count++;
                break;
            } catch (final JWTException je) {
                // The first JWTException only raises count and retries; the second ends in a 500
                // ApiLti13Exception.
                if (count == 1) {
                    throw new ApiLti13Exception("JWT cant be decoded for platformId " + platformId
                            , "jwtDecoderError",HttpStatus.INTERNAL_SERVER_ERROR
                    );
                }
                count++;
                continue;
            } catch (ApiLti13Exception ae) {
                // Errors raised by the key lookup itself are rethrown at once, without a retry.
                throw ae;
            } catch (Exception auth) {
                // Any other failure follows the same rule, one retry and then a logged 500 error.
                if (count == 1) {
                    logger.error("cant decode jwt, reread jwks did not help ", auth);
                    throw new ApiLti13Exception(
                            auth.getMessage() + " platformId " + platformId
                            , "jwtDecoderError"
                            , HttpStatus.INTERNAL_SERVER_ERROR
                    );
                }
                count++;
            }
        }
        // The loop only exits by break with jwt set, or by throwing, so jwt is non-null here; a
        // TreeMap orders the claims by name.
        Map<String, Object> claims = new TreeMap<>(jwt.getAllClaims());
        model.setClaims(claims);
        return model;
    }

    /**
     * Besides returning the signed JWT, appends the pretty-printed JSON payload to the given
     * StringBuilder for the caller.
     */
    public String createAndEncodeJWTForLaunchRequest(@NotNull Object ltiLaunchRequestObject, @NotNull StringBuilder stringBuilder,
                                                     @NotNull String toolId)
            throws Exception {

        var tool = neo4JBaseService.getToolsById(toolId).get(0);
        // Signs with RS256 using the tool's PEM private key; the tool's key id goes into the
        // header as kid.
        Signer signer = RSASigner.newSHA256Signer(tool.getPrivateKeyAsPem());
        return getJWT(ltiLaunchRequestObject, stringBuilder,signer, tool.getKeyId());
    }

    private String getJWT(@NotNull Object objectToEncode, @NotNull StringBuilder stringBuilder,Signer signer,String keyId){
        final Gson gson = new GsonBuilder()
                .setPrettyPrinting()
                .create();

        String asJson = gson.toJson(objectToEncode);
        // The JSON round trip turns the object into a plain Map for the encoder; Gson reads JSON
        // numbers in such a map back as Double.
        Map claims = gson.fromJson(asJson, Map.class);


        stringBuilder.append(asJson);

        // sign and encode the claims to a JWT string
        var jwtEncoder = MyJwtEncoder.getInstance();
        return jwtEncoder.encodeObject(claims, signer, null, keyId);
    }

}
