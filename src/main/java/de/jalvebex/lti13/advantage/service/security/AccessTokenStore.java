/*
 * Checks bearer tokens on incoming platform API requests against tokens held in an in-process map.
 * Tokens enter through putAccessToken when they are granted and are looked up by their string
 * value. checkAccessToken rejects a missing header or an unknown token with 401, and it removes
 * and rejects an expired token. It answers 403 when the token's scopes do not include one that the
 * request path and method need.
 */
package de.jalvebex.lti13.advantage.service.security;

import de.jalvebex.lti13.constants.constants.Lti13Constants.LTI13;
import de.jalvebex.lti13.exception.exception.ApiLti13Exception;
import de.jalvebex.lti13.lti13models.model.Lti13AccessToken;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;

/** The Class AccessTokenStore
     * only Validate for access token Nothing more. Tokens are held in memory, so only one instance would work; with horizontal scaling nothing will work here
     */
@Component
public class AccessTokenStore {
    private static final Logger logger = LoggerFactory.getLogger(AccessTokenStore.class);

    public static final String ERROR_LABEL = "ERROR";

    /**
     * Keyed by the token string; an entry leaves the map only when its expired token is presented
     * to checkAccessToken.
     */
    private final Map<String, Lti13AccessToken> accessTokenMap = new ConcurrentHashMap<>();

    public void checkAccessToken(HttpServletRequest request) throws ApiLti13Exception {
        logger.trace("Works only on a singeInstance Version");

        String authHeader = request.getHeader("Authorization");
        if (StringUtils.isEmpty(authHeader)) {
            logger.warn("No Authheader '{}' found ", "Authorization");
            throw new ApiLti13Exception("AuthHeader not found ", ERROR_LABEL, HttpStatus.UNAUTHORIZED);
        }
        logger.info("AuthHeader found");
        // Removes the Bearer prefix and the surrounding whitespace, so "Bearer abc " looks up
        // "abc"; a header without the prefix is used as the key after trimming.
        String accessTokenKey = authHeader.replace("Bearer ", "");
        accessTokenKey = accessTokenKey.trim();

        if (!this.accessTokenMap.containsKey(accessTokenKey)) {
            logger.warn("Acccesstoken {} not found ", accessTokenKey);
            throw new ApiLti13Exception("Accesstoken not found ", ERROR_LABEL, HttpStatus.UNAUTHORIZED);
        }

        Lti13AccessToken accessToken = this.accessTokenMap.get(accessTokenKey);

        // validUntil is treated as seconds: it is scaled by 1000 so it can be compared with
        // currentTimeMillis.
        long calulatedValidUnil = accessToken.getValidUntil() * 1000;

        if (System.currentTimeMillis() > calulatedValidUnil) {
            logger.warn("Accesstoken {} is not longer valid System.now {} validUntil {} validUntil as Date {} ", accessToken.getAccessTokenAsString(), System.currentTimeMillis(), calulatedValidUnil, new Date(calulatedValidUnil));
            // The expired token is removed before the exception is thrown, so a second call with
            // it fails at the lookup above with a 401 that carries the same message.
            this.accessTokenMap.remove(accessTokenKey);
            logger.debug("Accesstoken {} removed From Accestoken Map ", accessTokenKey);
            throw new ApiLti13Exception("Accesstoken not found ", ERROR_LABEL, HttpStatus.UNAUTHORIZED);
        }
        // the token's scope must cover the service called
        String path = request.getServletPath();
        List<String> neededScopes;
        // Names-and-roles paths need the names-and-roles scope. Other GET requests accept either
        // the line-item scope or the read-only line-item scope, and any other method needs the
        // full line-item scope.
        if (path.startsWith("/platformapi/v1/lti13/namesandroles/")) {
            neededScopes = List.of(LTI13.LTI13_SCOPE_NAMES_AND_ROLES);
        } else if ("GET".equals(request.getMethod())) {
            neededScopes = List.of(LTI13.LTI13_SCOPE_AGS_LINE_ITEM, LTI13.LTI13_SCOPE_AGS_LINE_ITEM_READONLY);
        } else {
            neededScopes = List.of(LTI13.LTI13_SCOPE_AGS_LINE_ITEM);
        }
        // The token's scope string is split on whitespace and passes if it shares at least one
        // entry with neededScopes. For example, a token that holds only the read-only line-item
        // scope passes a GET on line items but gets 403 on a POST.
        if (Collections.disjoint(neededScopes, Arrays.asList(StringUtils.split(accessToken.getScope())))) {
            throw new ApiLti13Exception("Accesstoken scope not sufficient ", ERROR_LABEL, HttpStatus.FORBIDDEN);
        }
    }



    /**
     * A token with the same string replaces the earlier entry.
     */
    public void putAccessToken(Lti13AccessToken accessToken) {
        this.accessTokenMap.put(accessToken.getAccessTokenAsString(), accessToken);
    }
}
