/*
 * Handles the OIDC login step of an LTI 1.3 launch for the tool in the path, on both GET and POST
 * to platformapi/v1/lti13/platform/{toolId}/auth. The request's lti_message_hint is used to fetch
 * cached launch data through lti13OidcHelper. The launch type in that data picks the branch: a
 * normal launch builds a LaunchInfo and delegates to ltiLaunchService, and a deep-link launch
 * delegates to launchDeepLinkService and wraps its string in a 200. Once the try block is entered,
 * the hint's entry in ltiLauchCache is evicted whatever the outcome.
 */
package de.jalvebex.lti13.advantage.controller;

import de.jalvebex.groupservice.model.lti13.oidclogin.OidcLaunchCacheDataDTO;
import de.jalvebex.groupservice.model.lti13.oidclogin.OidcLaunchTypeEnum;
import de.jalvebex.groupservice.service.lti13.LaunchDeepLinkService;
import de.jalvebex.groupservice.service.lti13.LaunchService;
import de.jalvebex.groupservice.service.lti13.Lti13OidcHelper;
import de.jalvebex.lti13.advantage.internalmodel.launch.LaunchInfo;
import de.jalvebex.lti13.advantage.service.ltirequest.LtiLaunchService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.Enumeration;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.CacheManager;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@CrossOrigin(origins = "*")
@RequestMapping(path = "platformapi/v1/lti13/platform/{toolId}/")
public class OidcLoginController {

   /**
    * Relative to the class mapping, so the full path is
    * platformapi/v1/lti13/platform/{toolId}/auth.
    */
   public static final String PATH_OIDC_LOGIN = "auth";
   private final static Logger LOG = LoggerFactory.getLogger(OidcLoginController.class);
   private final LaunchService launchService;
   private final LtiLaunchService ltiLaunchService;
   private final CacheManager cacheManager;
   private final Lti13OidcHelper lti13OidcHelper;
   private final LaunchDeepLinkService launchDeepLinkService;

   public OidcLoginController(@Autowired LaunchService launchService, @Autowired CacheManager cacheManager,
                              @Autowired LtiLaunchService ltiLaunchService, @Autowired Lti13OidcHelper lti13OidcHelper,
                              @Autowired LaunchDeepLinkService launchDeepLinkService) {
      this.launchService = launchService;
      this.cacheManager = cacheManager;
      this.ltiLaunchService = ltiLaunchService;
      this.lti13OidcHelper = lti13OidcHelper;
      this.launchDeepLinkService = launchDeepLinkService;
   }

   /**
    * POST and GET map to the same handler, so the login step behaves the same whichever verb
    * arrives.
    */
   @PostMapping(PATH_OIDC_LOGIN)
   public ResponseEntity<String> doPostAuth(@PathVariable String toolId, HttpServletRequest request,
                                            HttpServletResponse response) {
      return getIdToken(toolId, request, response);
   }

   @GetMapping(PATH_OIDC_LOGIN)
   public ResponseEntity<String> doGetAuth(@PathVariable String toolId, HttpServletRequest request,
                                           HttpServletResponse response) {
      return getIdToken(toolId, request, response);
   }

   /**
    * Has no mapping of its own; both handlers call it with toolId already bound. Here toolId is
    * only logged, and the tool itself comes from the cached data.
    */
   public ResponseEntity<String> getIdToken(@PathVariable String toolId, HttpServletRequest request,
                                            HttpServletResponse response) {

      if (LOG.isDebugEnabled()) {
         LOG.debug("got OidcLogin for Tool '{}'", toolId);
      }

      if (LOG.isDebugEnabled()) {
         // Runs only at debug level and logs each header name with its first value.
         Enumeration<String> headerEnum = request.getHeaderNames();
         while (headerEnum.hasMoreElements()) {
            String headerName = headerEnum.nextElement();
            LOG.debug("Header {}  Value {} ", headerName, request.getHeader(headerName));
         }
      }

      // getParameter covers both the query string and a form body, so GET and POST are read the
      // same way.
      String ltiMessageHint = request.getParameter("lti_message_hint");
      OidcLaunchCacheDataDTO cacheData = lti13OidcHelper.getValueFromCache(ltiMessageHint);

      try {
         // The enum constant is on the left, so a null launch type gives false and falls through
         // to the 400 branch. If cacheData itself is null, the call throws inside the try and the
         // catch answers 400.
         if (OidcLaunchTypeEnum.LTI_LAUNCH.equals(cacheData.getLauchType())) {
            // Builds the launch from the cached user, teacher flag, task, tool and course,
            // together with the live request.
            LaunchInfo launchInfo = LaunchService.getLaunchInfo(cacheData.getUserId(), cacheData.isTeacher(),
                    cacheData.getTask(), cacheData.getTool(), cacheData.getCourse(), request);
            return ltiLaunchService.createLtiLaunchRequest(launchInfo, request);
         } else if (OidcLaunchTypeEnum.LTI_DEEP_LINK_LAUNCH.equals(cacheData.getLauchType())) {

            // The deep-link launch always uses German here, whatever the request's locale.
            Locale locale = Locale.GERMAN;

            return ResponseEntity.ok(launchDeepLinkService.launchDeeplinking(cacheData.getTool(), cacheData.getTeacher(),
                    cacheData.getCourse(), request, response, locale, false));

         } else {
            // Any other type, including null, gets a 400 with an empty body.
            LOG.error("Wrong Launch Type {} ", cacheData.getLauchType());
            return ResponseEntity.badRequest().build();
         }
      } catch (Exception e) {
         // Every exception from either branch becomes a 400 whose body carries the exception
         // message.
         LOG.error("Exception while create LTI Launch Request ", e);
         return ResponseEntity.badRequest().body("Exception while create Launch request " + e.getMessage());
      } finally {
         // Runs on every return and on every caught exception, so the cached launch data for this
         // hint is gone after one attempt, successful or not.
         cacheManager.getCache("ltiLauchCache").evict(ltiMessageHint);
         if (LOG.isDebugEnabled()) {
            LOG.debug("deleted cache Entry for OIDC Session {}", ltiMessageHint);
         }
      }
   }
}
