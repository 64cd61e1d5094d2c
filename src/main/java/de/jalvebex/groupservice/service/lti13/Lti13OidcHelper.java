/*
 * Builds the auto-submitting HTML page that starts an LTI 1.3 OIDC login at a tool, and keeps the
 * launch data in the Spring cache "ltiLauchCache" so it can be found again later in the flow.
 * startOidcLogin makes a random login hint, writes it into the form's hidden fields and stores the
 * launch data under that same hint. getValueFromCache reads it back by that key. The configured
 * platform host URI is sent as the issuer.
 */
package de.jalvebex.groupservice.service.lti13;

import de.jalvebex.groupservice.model.lti13.oidclogin.OIDCInitLoginDTO;
import de.jalvebex.groupservice.model.lti13.oidclogin.OidcLaunchCacheDataDTO;
import de.jalvebex.lti13.advantage.helper.HtmlTagWriter;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cache.CacheManager;
import org.springframework.cache.support.SimpleValueWrapper;
import org.springframework.stereotype.Service;

@Service
public class Lti13OidcHelper {
    public static final String PARAMETER_USERID = "userId";
    public static final String PARAMETER_IS_TEACHER = "isTeacher";
    public static final String PARAMETER_TASK = "task";
    public static final String PARAMETER_TOOL = "tool";
    public static final String PARAMETER_COURSE = "course";
    public static final String PARAMETER_LOGIN_MESSAGE_HINT = "login_message_hint";
    private static final Logger logger = LoggerFactory.getLogger(Lti13OidcHelper.class);

    private final CacheManager cacheManager;
    /**
     * Platform host URI from the platform.hosturi property, sent as the iss form field.
     */
    private final String baseUrl;

    public Lti13OidcHelper(@Autowired CacheManager cacheManager,
                           @Value("${platform.hosturi}") String baseUrl) {
        this.cacheManager = cacheManager;
        this.baseUrl = baseUrl;
    }

    /**
     * Returns the launch data stored under the given hint, never null: on a miss an empty DTO is
     * created, stored under that hint and returned.
     */
    public OidcLaunchCacheDataDTO getValueFromCache(String loginMessageHint) {
        SimpleValueWrapper wrapper = (SimpleValueWrapper) cacheManager.getCache("ltiLauchCache")
                .get(loginMessageHint);
        if (wrapper == null) {
            OidcLaunchCacheDataDTO result = new OidcLaunchCacheDataDTO();
            cacheManager.getCache("ltiLauchCache").put(loginMessageHint, result);
            return result;
        }
        return (OidcLaunchCacheDataDTO) wrapper.get();
    }

    /**
     * The caller must supply launch data whose tool has a login init URL and whose target link URI
     * is set. The page's onload handler posts the form at once.
     */
    public String startOidcLogin(OidcLaunchCacheDataDTO oidcLaunchCacheDataDTO) {
        OIDCInitLoginDTO oidcInitLoginDTO = new OIDCInitLoginDTO();
        oidcInitLoginDTO.setIss(baseUrl);
        // The hint is "loginHint" plus a random UUID, so each call gives a new cache key.
        oidcInitLoginDTO.setLoginHint("loginHint" + UUID.randomUUID());
        oidcInitLoginDTO.setTargetLinkUri(oidcLaunchCacheDataDTO.getTargetLinkUri());

        StringBuilder sb = new StringBuilder();

        sb.append("<html><head>");

        String meta = "<script type=\"text/javascript\">\n" +
                "    </script>\n";

        sb.append(meta);

        sb.append("</head><body onload=\"document.launchform.submit()\">");
        sb.append("<form action=" + oidcLaunchCacheDataDTO.getTool().getLoginInitUrl()
                + " method=\"post\" name=\"launchform\">");
        HtmlTagWriter.appendHiddenField("iss", oidcInitLoginDTO.getIss(), sb);
        HtmlTagWriter.appendHiddenField("login_hint", oidcInitLoginDTO.getLoginHint(), sb);
        HtmlTagWriter.appendHiddenField("target_link_uri", oidcInitLoginDTO.getTargetLinkUri(), sb);
        // lti_message_hint carries the login hint value, so the tool echoes back the key under
        // which the launch data is cached.
        HtmlTagWriter.appendHiddenField("lti_message_hint", oidcInitLoginDTO.getLoginHint(), sb);

        HtmlTagWriter.appendPrimarySubmitButton("button", "value", sb);
        sb.append("</form>");
        sb.append("<div>goto OIDC Login</div>");
        sb.append("</body></html>");

        // The cache entry is written before the page is returned, so the data is already stored
        // when the browser posts the form.
        writeDataToCache(oidcLaunchCacheDataDTO, oidcInitLoginDTO.getLoginHint());
        if (logger.isDebugEnabled()) {
            logger.debug("result {}", sb);
        }

        return sb.toString();
    }

    /**
     * A put under an existing key replaces the earlier launch data for that hint.
     */
    private void writeDataToCache(OidcLaunchCacheDataDTO oidcLaunchCacheDataDTO,
                                  String loginMessageHint) {
        cacheManager.getCache("ltiLauchCache").put(loginMessageHint, oidcLaunchCacheDataDTO);

        if (logger.isDebugEnabled()) {
            logger.debug("OIDC Login write lauchData from Lti_message_hint {} to cache ",
                    loginMessageHint);
        }
    }
}
