/*
 * Builds LTI 1.3 launch messages from a LaunchInfo and hands them to the tool's browser. There are
 * two kinds: resource-link launches for learners or teachers, and deep-linking requests. Each
 * public entry point fills a request DTO with a private builder, encodes it into a JWT through
 * JwtEncoderDecoder, and then calls launchLtiRequestViaForm. That method returns an HTML page that
 * posts the token and the OIDC state to the tool on load. All methods share the platform base URL
 * and the deep-linking accept-multiple flag, which Spring injects through the setters before any
 * launch runs.
 */
package de.jalvebex.lti13.advantage.service.ltirequest;

import de.jalvebex.groupservice.constants.ConstantsNeoc;
import de.jalvebex.groupservice.model.lti13.LtiDeeplinkRequest;
import de.jalvebex.groupservice.utils.JavaTimeUtils;
import de.jalvebex.lti13.advantage.helper.HtmlTagWriter;
import de.jalvebex.lti13.advantage.internalmodel.launch.LaunchInfo;
import de.jalvebex.lti13.advantage.service.JwtEncoderDecoder;
import de.jalvebex.lti13.advantage.service.ags.Lti13LineItemsService;
import de.jalvebex.lti13.exception.exception.ApiLti13Exception;
import de.jalvebex.lti13.lti13models.model.lti.deeplink.claims.Lti13ClaimDeepLinkingSettings;
import de.jalvebex.lti13.lti13models.model.lti.launchrequest.LtiLaunchRequest;
import de.jalvebex.lti13.lti13models.model.lti.launchrequest.claims.Lti13ClaimContext;
import de.jalvebex.lti13.lti13models.model.lti.launchrequest.claims.Lti13ClaimLaunchPresentation;
import de.jalvebex.lti13.lti13models.model.lti.launchrequest.claims.Lti13ClaimLineItemEndpoint;
import de.jalvebex.lti13.lti13models.model.lti.launchrequest.claims.Lti13ClaimNamesAndRoles;
import de.jalvebex.lti13.lti13models.model.lti.launchrequest.claims.Lti13ClaimResourceLink;

import jakarta.servlet.http.HttpServletRequest;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

@Service
public class LtiLaunchService implements Serializable {

    private static final Logger logger = LoggerFactory.getLogger(LtiLaunchService.class);

    public static final String LTI_LAUNCH_LABEL = "LTI Launch";


    /**
     * Platform host URI. It is used as the issuer and as the prefix of every service URL. Paths
     * such as "platformapi/v1/lti13/return/" are appended directly, so the value needs a trailing
     * slash or the segments run together.
     */
    private String baseUrl;
    private JwtEncoderDecoder jwtEncoderDecoder;
    /**
     * Value sent as accept_multiple in the deep-linking settings claim. It is true when the
     * property is absent.
     */
    private boolean deeplinkingAcceptMutiple;

    /**
     * Transient, so the field is skipped when this Serializable service is serialized and is null
     * after deserialization until it is injected again. The same applies to
     * customParameterService.
     */
    private transient Lti13LineItemsService lineItemsService;

    private transient CustomParameterService customParameterService;


    // =======================================================================================================================
    // Create and send LTI Launch Request via Form in Browser
    // =======================================================================================================================

    private LtiLaunchRequest createLtiLaunchRequestDTO(LaunchInfo launchInfo) {
        // Builds the resource-link launch claims. Identity, timing, role, the grade and roster
        // service endpoints, the return URL, custom parameters, the resource link and the course
        // context are all taken from launchInfo and baseUrl.
        LtiLaunchRequest ltiLaunchRequest = new LtiLaunchRequest();

        ltiLaunchRequest.setIss(this.baseUrl);
        // The token is valid for five minutes: with an iat of 1000 seconds, exp becomes 1300.
        Long epochInUtc = JavaTimeUtils.getEpochInSecondsInUtc();
        ltiLaunchRequest.setIat(epochInUtc);
        ltiLaunchRequest.setExp(epochInUtc + 5 * 60);

        ltiLaunchRequest.setNonce(launchInfo.getNonce());
        ltiLaunchRequest.setAud(launchInfo.getAud());
        ltiLaunchRequest.setLtiClaimTargetLinkUri(launchInfo.getLaunchUri());

        Lti13ClaimLineItemEndpoint claimEndpoint = new Lti13ClaimLineItemEndpoint();
        ltiLaunchRequest.setDeploymentId(launchInfo.getTool().getDeploymentId());
        // Learner is the default role. Teachers have it replaced by Instructor, so the claim
        // always holds exactly one role.
        ltiLaunchRequest.setLtiClaimRoles(Collections.singletonList("http://purl.imsglobal.org/vocab/lis/v2/membership#Learner"));
        // Only learners get a single line-item URL for their task, course and tool. The line-items
        // collection URL below is set for both roles.
        if (launchInfo.isTeacher()) {
            ltiLaunchRequest.setLtiClaimRoles(Collections.singletonList("http://purl.imsglobal.org/vocab/lis/v2/institution/person#Instructor"));
        } else {
            String lineItemUrl = lineItemsService.createLineItemUrl(
                    launchInfo.getTask().getTaskId(),
                    launchInfo.getCourseInfo().getId(),
                    launchInfo.getTool().getToolId());
            logger.info("LTI Launch lineItemUrl:{}", lineItemUrl);
            claimEndpoint.setLineItemUrl(lineItemUrl);
        }
        String lineItemsUrl = lineItemsService.createLineItemsUrl(
                launchInfo.getTool().getToolId(),
                launchInfo.getCourseInfo().getId());
        logger.info("LTI Launch LineItemsUrl:{}", lineItemsUrl);
        claimEndpoint.setLineItemsUrl(lineItemsUrl);

        ltiLaunchRequest.setLtiClaimEndpoint(claimEndpoint);

        Lti13ClaimNamesAndRoles ltiClaimNamesAndRoles = new Lti13ClaimNamesAndRoles();
        // Roster URL layout is base + "platformapi/v1/lti13/namesandroles/" + toolId + "/" +
        // courseId + "/". For example, toolId "t1" and course "c9" end in "namesandroles/t1/c9/".
        String namesAmdRolesUrl = this.baseUrl
                + "platformapi/v1/lti13/namesandroles/"
                + launchInfo.getTool().getToolId() +
                "/" + launchInfo.getCourseInfo().getId() + "/";
        logger.info("LTI Launch NamesAndRolesUrl:{}", namesAmdRolesUrl);

        ltiClaimNamesAndRoles.setContentMenbershipUrl(namesAmdRolesUrl);
        ltiClaimNamesAndRoles.setServiceVersions(Collections.singletonList("2.0"));
        ltiLaunchRequest.setLtiClaimNamesAndRoles(ltiClaimNamesAndRoles);

        Lti13ClaimLaunchPresentation ltiClaimLaunchPresentation = new Lti13ClaimLaunchPresentation();

        ltiLaunchRequest.setSub(launchInfo.getUserId());
        
        ltiClaimLaunchPresentation.setReturnUrl(this.baseUrl + "platformapi/v1/lti13/return/");
        ltiLaunchRequest.setLtiClaimLaunchPresentation(ltiClaimLaunchPresentation);

        // The extension claim is always sent as an empty map.
        ltiLaunchRequest.setLtiClaimExt(new HashMap<String, Object>());

        Map<String, Object> customMap = new HashMap<String, Object>();
        String customParameterString = launchInfo.getTask().getLtiCustomParams();

        // Custom parameters are parsed only when the task has a non-empty string. A parse failure
        // is logged and replaced by an empty map, so a bad string does not stop the launch.
        if (!StringUtils.isEmpty(customParameterString)) {
            try {
                customMap = customParameterService.convertToMapFormString(customParameterString);
            } catch (Exception e) {
                logger.error("Exception while converting customParameterMap from String '{}'", customParameterString, e);
                customMap = new HashMap<>();
            }
        }
        ltiLaunchRequest.setLtiClaimCustom(customMap);
        ltiLaunchRequest.setLtiClaimVersion("1.3.0");
        ltiLaunchRequest.setLtiClaimMessageType("LtiResourceLinkRequest");

        // The resource link id is the task id and its title is the task name. The context claim
        // below uses the course id and long name.
        Lti13ClaimResourceLink claimResourceLink = new Lti13ClaimResourceLink();
        claimResourceLink.setId(launchInfo.getTask().getTaskId());
        claimResourceLink.setTitle(launchInfo.getTask().getName());
        ltiLaunchRequest.setLtiClaimResourceLink(claimResourceLink);

        Lti13ClaimContext context = new Lti13ClaimContext();
        context.setId(launchInfo.getCourseInfo().getId());
        context.setTitle(launchInfo.getCourseInfo().getLongName());
        ltiLaunchRequest.setLtiClaimContext(context);
        return ltiLaunchRequest;
    }
    
    /**
     * Builds a deep-linking request. Unlike the resource-link launch, the role is always
     * Instructor, the custom claim is always empty, and no grade or roster service claims are
     * added.
     */
    private LtiDeeplinkRequest createLtiDeepLinkingLaunchRequestDTO(LaunchInfo launchInfo,Locale locale) {

        LtiDeeplinkRequest ltiDeeplinkingRequest = new LtiDeeplinkRequest();
        logger.error("################### Locale Setting in LTI Deeplink Launch ");

        ltiDeeplinkingRequest.setIss(this.baseUrl);
        // Top-level locale comes from the argument as a BCP 47 tag, e.g. Locale.GERMANY becomes
        // "de-DE".
        ltiDeeplinkingRequest.setLocale(locale.toLanguageTag());

        Long iat = JavaTimeUtils.getEpochInSecondsInUtc();
        ltiDeeplinkingRequest.setIat(iat);
        ltiDeeplinkingRequest.setExp(iat + 5 * 60);

        ltiDeeplinkingRequest.setNonce(launchInfo.getNonce());
        ltiDeeplinkingRequest.setAud(launchInfo.getAud());
        ltiDeeplinkingRequest.setLtiClaimRoles(Collections.singletonList("http://purl.imsglobal.org/vocab/lis/v2/institution/person#Instructor"));

        ltiDeeplinkingRequest.setDeploymentId(launchInfo.getTool().getDeploymentId());

        ltiDeeplinkingRequest.setSub(launchInfo.getUserId());

        Lti13ClaimLaunchPresentation ltiClaimLaunchPresentation = new Lti13ClaimLaunchPresentation();
        ltiClaimLaunchPresentation.setReturnUrl(this.baseUrl + "platformapi/v1/lti13/deepLinkingResponse/");
        // The presentation locale instead comes from the JVM default via toString, which uses the
        // underscore form such as "de_DE".
        ltiClaimLaunchPresentation.setLocale(Locale.getDefault().toString());
        ltiClaimLaunchPresentation.setDocumentTarget("window");

        ltiDeeplinkingRequest.setLtiClaimLaunchPresentation(ltiClaimLaunchPresentation);

        Map<String, Object> customMap = new HashMap<>();

        ltiDeeplinkingRequest.setLtiClaimCustom(customMap);

        ltiDeeplinkingRequest.setLtiClaimVersion("1.3.0");
        ltiDeeplinkingRequest.setLtiClaimMessageType("LtiDeepLinkingRequest");

        Lti13ClaimDeepLinkingSettings deepLinkingSettings = new Lti13ClaimDeepLinkingSettings();

        // The tool sends its deep-linking response to launchInfo's return URL. The accept types
        // are added to the list returned by the getter, while the presentation targets are set
        // from the constant list.
        deepLinkingSettings.setDeepLinkReturnUrl(launchInfo.getReturnUrl());
        deepLinkingSettings.setAcceptMultiple(deeplinkingAcceptMutiple);
        deepLinkingSettings.getAcceptTypes().addAll(ConstantsNeoc.LTI13.TYPE_ACCEPT_LIST);
        deepLinkingSettings.setAcceptPresentationDocumentTargets(ConstantsNeoc.LTI13.TYPE_PRESENTATION_LIST);

        ltiDeeplinkingRequest.setLtiClaimDeepLinkingSettings(deepLinkingSettings);
        // The target link comes from getTargetLinkUri, while the form built later posts to
        // getLaunchUri.
        ltiDeeplinkingRequest.setTargetLinkUri(launchInfo.getTargetLinkUri());
        ltiDeeplinkingRequest.setLtiClaimLaunchPresentation(ltiClaimLaunchPresentation);

        Lti13ClaimContext context = new Lti13ClaimContext();
        context.setId(launchInfo.getCourseInfo().getId());
        context.setTitle(launchInfo.getCourseInfo().getLongName());
        ltiDeeplinkingRequest.setLtiClaimContext(context);

        return ltiDeeplinkingRequest;
    }

    /**
     * Public deep-linking entry point. Any exception raised while building, encoding or rendering
     * is logged and rethrown as ApiLti13Exception with status 500 and the original message.
     */
    public ResponseEntity<String> createDeepLinkingLaunchRequest(LaunchInfo launchInfo,Locale locale) throws ApiLti13Exception {

        try {

            LtiDeeplinkRequest ltiLaunchRequest = createLtiDeepLinkingLaunchRequestDTO(launchInfo,locale);

            StringBuilder sb = new StringBuilder();
            String toolId = launchInfo.getTool().getToolId();
            // The tool id is passed to the encoder along with the DTO. The StringBuilder handed
            // over is not read afterwards here.
            String jwt = this.jwtEncoderDecoder.createAndEncodeJWTForLaunchRequest(ltiLaunchRequest, sb, toolId);
            logger.info("DeeplinkingRequest is {}", ltiLaunchRequest);

            return launchLtiRequestViaForm(launchInfo, jwt, launchInfo.getOidcState());
        } catch (Exception e) {
            logger.error("Exception while creating LTI Launch ", e);
            throw new ApiLti13Exception(e.getMessage(), "ERROR", HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Returns a 200 response whose body is an HTML page. On load, the page submits a POST form to
     * launchInfo's launch URI, with hidden fields "state" and "id_token". Two wait messages are
     * shown while the submission runs.
     */
    private ResponseEntity<String> launchLtiRequestViaForm(LaunchInfo launchInfo, String jwt, String oidcState) {
        StringBuilder html = new StringBuilder();
        logger.info("LTI Launch JWT {}", jwt);

        // The form name used here must match the name attribute given to the form below, or the
        // onload submit finds no form.
        String body = "<body onload=\"document.launchform.submit()\">";

        html.append("<!DOCTYPE html>").append(body);
        // The launch URI is HTML-escaped with escapeHtml4 before it is placed in the action
        // attribute.
        html.append("<form  action=\"" + StringEscapeUtils.escapeHtml4(launchInfo.getLaunchUri()) + "\" method=\"post\" name=\"launchform\" id=\"launchform\"> ");

        HtmlTagWriter.appendHiddenField("state", oidcState, html);
        HtmlTagWriter.appendHiddenField("id_token", jwt, html);

        html.append("</form>");

        html.append("<div style=\"align-content: center;background-color=\"light-grey\">Bitte warten Sie, Sie werden zum LTI Tool weiter geleitet</div>");
        html.append("<div style=\"align-content: center;background-color=\"light-grey\">please wait, you will be redirected to the lti tool</div>");

        return ResponseEntity.ok(html.toString());
    }

    /**
     * Public resource-link entry point. Like the deep-linking path, any exception is wrapped in
     * ApiLti13Exception with status 500.
     */
    public ResponseEntity<String> createLtiLaunchRequest(LaunchInfo launchInfo, HttpServletRequest request) throws ApiLti13Exception {

        try {
            // The request's redirect_uri parameter replaces launchInfo's launch URI. If the
            // parameter is absent, getParameter returns null and the launch URI becomes null.
            String redirectUri = request.getParameter("redirect_uri");
            logger.info("LaunchInfo {}", launchInfo);
            LtiLaunchRequest ltiLaunchRequest = createLtiLaunchRequestDTO(launchInfo);

            StringBuilder sb = new StringBuilder();

            // This runs after the DTO is built. The token's target_link_uri therefore keeps the
            // earlier launch URI, while the form posts to redirect_uri.
            launchInfo.setLaunchUri(redirectUri);
            String toolId = launchInfo.getTool().getToolId();
            logger.info("Tool {} ", launchInfo.getTool());

            String jwt = this.jwtEncoderDecoder.createAndEncodeJWTForLaunchRequest(ltiLaunchRequest, sb, toolId);
            logger.info("LaunchRequest is {}", ltiLaunchRequest);

            return launchLtiRequestViaForm(launchInfo, jwt, launchInfo.getOidcState());
        } catch (Exception e) {
            logger.error("Exception while creating LTI Launch ", e);
            throw new ApiLti13Exception(e.getMessage(), "ERROR", HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }


    /**
     * Dependencies are supplied by setter injection rather than by a constructor. Each setter must
     * have run before either launch method is used.
     */
    @Autowired
    public void setJwtEncoderDecoder(JwtEncoderDecoder jwtEncoderDecoder) {
        this.jwtEncoderDecoder = jwtEncoderDecoder;
    }

    @Autowired
    public void setLineItemsService(Lti13LineItemsService lineItemsService) {
        this.lineItemsService = lineItemsService;
    }

    @Autowired
    public void setCustomParameterService(CustomParameterService customParameterService) {
        this.customParameterService = customParameterService;
    }

    /**
     * The placeholder has no default, so the platform.hosturi property has to be defined for this
     * value to resolve.
     */
    @Value("${platform.hosturi}")
    public void setPlatformHostUri(String baseUrl) {

        this.baseUrl = baseUrl;
    }

    @Value("${deeplinking.acceptMultiple:true}")
    public void setDeeplinkingAcceptMutiple(boolean deeplinkingAcceptMutiple) {
        this.deeplinkingAcceptMutiple = deeplinkingAcceptMutiple;
    }

}
