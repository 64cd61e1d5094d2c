/*
 * Guards the LTI names-and-roles and line-item endpoints with an access-token check before a
 * request reaches its handler. Spring runs the filter once per request: doFilterInternal calls the
 * check and continues the chain only when the check passes. Otherwise the response keeps the error
 * status set by the check and nothing further runs. The token store is injected through a setter
 * and must be present before any guarded path is requested.
 */
package de.jalvebex.lti13.advantage.configuration.filter;

import de.jalvebex.lti13.advantage.service.security.AccessTokenStore;
import de.jalvebex.lti13.exception.exception.ApiLti13Exception;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;

@Component
public class AgsAndNamesAndRolesFilter extends OncePerRequestFilter {
    private final static Logger myLogger = LoggerFactory.getLogger(AgsAndNamesAndRolesFilter.class);
    private AccessTokenStore accessTokenStore;

    public AgsAndNamesAndRolesFilter() {
        super();
        // Uses the commons logger inherited from Spring's GenericFilterBean, not myLogger.
        logger.info("creating filter for Security Assignment And Grades  and Names And Roles  ");
    }

    @Override
    protected void doFilterInternal(final HttpServletRequest httpServletRequest, final HttpServletResponse httpServletResponse, final FilterChain filterChain) throws ServletException, IOException {

        if (!checkAgsAndNamesAndRolesAuthorisation(httpServletRequest, httpServletResponse)) {
            return;
        }
        filterChain.doFilter(httpServletRequest, httpServletResponse);
    }

    /**
     * Compares the servlet path, which excludes the context path. An ApiLti13Exception carries its
     * own HTTP status, and any other failure becomes 500. For example,
     * "/platformapi/v1/lti13/lineitems/5" is checked, while "/platformapi/v1/lti13/jwks" passes
     * untouched.
     */
    boolean checkAgsAndNamesAndRolesAuthorisation(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws IOException {

        final String path = httpServletRequest.getServletPath();
        if (myLogger.isTraceEnabled()) {
            myLogger.trace("ServletPath {}", path);
        }

        // only the names-and-roles and line-item endpoints need an access token
        if (path.startsWith("/platformapi/v1/lti13/namesandroles/") ||
                path.startsWith("/platformapi/v1/lti13/lineitems/")) {
            try {
                accessTokenStore.checkAccessToken(httpServletRequest);
            } catch (ApiLti13Exception apiLti13Exception) {
                httpServletResponse.setStatus(apiLti13Exception.getHttpStatus().value());
                return false;
            } catch (Exception e) {
                httpServletResponse.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
                return false;
            }

        } else {
            if (myLogger.isTraceEnabled()) {
                myLogger.trace("ServletPath {}", path);
            }
        }

        return true;
    }

    @Autowired
    public void setAccessTokenStore(AccessTokenStore accessTokenStore) {
        this.accessTokenStore = accessTokenStore;
    }
}
