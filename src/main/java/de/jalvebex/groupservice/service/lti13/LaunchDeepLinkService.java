/*
 * Turns an LTI 1.3 deep linking response into course tasks, and starts the deep linking launch
 * that leads to such a response. A teacher-driven launch either hands off to the OIDC login
 * helper, with the tool, teacher and course packed into a cache DTO, or builds a LaunchInfo and
 * asks LtiLaunchService for the launch page. The tool later posts its signed JWT to the URL from
 * getDeeplinkReturnUrl. insertDeepLinkingResponse decodes that JWT, creates one Task per content
 * item and links every student of the course to it. It returns an HTML report page with one
 * translated line per item.
 */
package de.jalvebex.groupservice.service.lti13;

import com.google.gson.Gson;

import de.jalvebex.groupservice.model.CreateDeleteCounter;
import de.jalvebex.groupservice.model.lti13.oidclogin.OidcLaunchCacheDataDTO;
import de.jalvebex.groupservice.model.lti13.oidclogin.OidcLaunchTypeEnum;
import de.jalvebex.groupservice.model.node.Course;
import de.jalvebex.groupservice.model.node.Student;
import de.jalvebex.groupservice.model.node.Task;
import de.jalvebex.groupservice.model.node.Teacher;
import de.jalvebex.groupservice.model.node.Tool;
import de.jalvebex.groupservice.neodb.Neo4JBaseService;
import de.jalvebex.groupservice.service.neo4j.Neo4JStudentToTaskService;
import de.jalvebex.groupservice.service.ui.I18nService;
import de.jalvebex.lti13.advantage.helper.HtmlTagWriter;
import de.jalvebex.lti13.advantage.internalmodel.launch.CourseInfo;
import de.jalvebex.lti13.advantage.internalmodel.launch.LaunchInfo;
import de.jalvebex.lti13.advantage.service.JwtEncoderDecoder;
import de.jalvebex.lti13.advantage.service.ltirequest.LtiLaunchService;
import de.jalvebex.lti13.exception.exception.ApiLti13Exception;
import de.jalvebex.lti13.lti13models.model.Lti13JwtModel;
import de.jalvebex.lti13.lti13models.model.lti.deeplink.Lti13DeepLinkResponse;
import de.jalvebex.lti13.lti13models.model.lti.deeplink.contentitems.Lti13DeepLinkRessourceLinkContentItem;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cache.CacheManager;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.util.MultiValueMap;

@Service
public class LaunchDeepLinkService implements Serializable {

    private final static Logger logger = LoggerFactory.getLogger(LaunchDeepLinkService.class);

    /**
     * Prefix for all i18n keys used here, e.g. "LaunchDeepLinkService.msg.selectTool".
     */
    public static final String MSG_KEY_SERVICE_NAME = "LaunchDeepLinkService.";
    private final Neo4JBaseService neo4JBaseService;
    /**
     * The launch and JWT services and the base URL come in through the setters at the end of the
     * class, not through the constructor.
     */
    private LtiLaunchService ltiLaunchService;
    /**
     * Must end with a slash, because getDeeplinkReturnUrl appends the path without adding one.
     */
    private String platformBaseUrl;
    private Neo4JStudentToTaskService neo4JStudentToTaskService;
    private JwtEncoderDecoder jwtEncoderDecoder;

    private final I18nService i18nService;
    private final CacheManager cacheManager;
    private final Lti13OidcHelper lti13OidcHelper;

    private static final String NL = "\n";

    public LaunchDeepLinkService(@Autowired CacheManager cacheManager, @Autowired Lti13OidcHelper lti13OidcHelper,
            @Autowired Neo4JBaseService neo4JBaseService, @Autowired Neo4JStudentToTaskService neo4JStudentToTaskService) {
        this.neo4JBaseService = neo4JBaseService;
        this.i18nService = I18nService.getInstance();
        this.cacheManager = cacheManager;
        this.lti13OidcHelper = lti13OidcHelper;
        this.neo4JStudentToTaskService = neo4JStudentToTaskService;

    }

    /**
     * Uses the locale claim of the response when it is non-empty and falls back to the JVM default
     * locale when it is missing or cannot be built.
     */
    private Locale getLocale(Lti13DeepLinkResponse deeplinkingResponse) {
        if (!StringUtils.isEmpty(deeplinkingResponse.getLocale())) {
            try {
                return new Locale(deeplinkingResponse.getLocale());
            } catch (Exception e) {
                logger.warn("Exception while getting locale from deeplinking Response, take system default locale", e);
            }
        }
        return Locale.getDefault();
    }

    /**
     * create Task with ResourceLink from LTI Deeplinking
     */
    public String insertDeepLinkingResponse(MultiValueMap<String, String> formData, String toolId, String courseId) {
        Gson gson = new Gson();
        try {
            // The tool posts its signed response in the form field named "JWT".
            String jwt = formData.getFirst("JWT");
            if (StringUtils.isEmpty(jwt)) {
                throw new ApiLti13Exception("parameter jwt mut be not null or empty ", "dd", HttpStatus.BAD_REQUEST);
            }
            logger.info("deeplinkResposeJWT is \n{}", jwt);
            // get(0) takes the first match and throws on an empty list; the catch below turns that
            // into an "Exception :" message.
            Tool tool = this.neo4JBaseService.getToolsById(toolId).get(0);
            Course course = neo4JBaseService.findCourseById(courseId);
            // Decodes the JWT against the tool's id; the resulting model is only logged.
            Lti13JwtModel model = this.jwtEncoderDecoder.decodeLTILauchLink(jwt, tool.getToolId());
            logger.info("model {}", model);
            List<Lti13DeepLinkRessourceLinkContentItem> contentItems;
            logger.info("get ContentItems from DeeplinkResponse ");
            // The content items are read by splitting the compact JWT at the dots and
            // Base64url-decoding the middle part, the payload, which Gson maps onto
            // Lti13DeepLinkResponse.
            String[] parts = jwt.split("\\.");
            String json = new String(Base64.getUrlDecoder().decode(parts[1].getBytes(StandardCharsets.UTF_8)));
            Lti13DeepLinkResponse deepLinkResponse = gson.fromJson(json, Lti13DeepLinkResponse.class);
            contentItems = deepLinkResponse.getLtiContentItems();
            // Items come from the payload, and the locale from the response is used for every
            // message on the report page.
            return this.insertContentsItemIntoCourse(contentItems, course, toolId, this.getLocale(deepLinkResponse));
        } catch (Exception e) {
            logger.error("Exception while decode DeeplinkResponse ", e);
            return "Exception :" + StringEscapeUtils.escapeHtml4(e.getMessage());
        }
    }

    /**
     * Builds the report page around the loop over the items. The student list is read once,
     * through the course's learning groups, and reused for every item. A failing item is caught
     * inside the loop, so it appends an error line and the remaining items are still processed.
     */
    private String insertContentsItemIntoCourse(List<Lti13DeepLinkRessourceLinkContentItem> contentItems, Course course, String toolId, Locale locale) {
        // Start value of the ordering key given to the new tasks; it is formatted with four
        // digits, so the first item gets "9000", the second "9001".
        int count = 9000;
        StringBuilder sb = new StringBuilder();
        HtmlTagWriter.createHeadWithBootstrap(sb);
        sb.append(" <div class=\"card\" style=\"width: 80%; text-align: center;\">\n  <div class=\"card-body\">\n");
        sb.append("<pre>");
        List<Student> studentInCourseList = this.neo4JBaseService.getStudentForCourseViaLearningGroup(course.getCourseId());
        for (Lti13DeepLinkRessourceLinkContentItem item : contentItems) {
            Task task = new Task();
            try {
                task.setType("LTI-1.3");
                task.setUrl(item.getUrl());
                task.setName(item.getTitle());
                // The counter is only incremented after createTaskAndRelation succeeds, so an item
                // that fails does not use up a structure number.
                task.setStructure(String.format("%04d", count));
                task.setToolId(toolId);
                task.setDescription(item.getTitle() + " from LTI ");
                setLineItemIfExists(item, task);
                logger.error(" ?resourceLinkId LtiLinkId ");
                // the line item is optional in a deep linking response
                String resourceId = item.getLineItem() == null ? null : item.getLineItem().getResourceId();
                task.setLtiResourceLinkId(resourceId);
                task.setLtiLtiLinkId(resourceId);

                Gson gson = new Gson();
                // Custom parameters are stored as JSON; a missing map is stored as "{}".
                task.setLtiCustomParams(gson.toJson(item.getCustom() == null ? new HashMap<>() : item.getCustom()));
                setImagesIfExisting(item, task);
                // Persists the task and ties it to the course. Students can only be linked
                // afterwards.
                this.neo4JBaseService.createTaskAndRelation(task, course.getCourseId());
                count++;
                if (logger.isInfoEnabled()) {
                    logger.info("Deeplinkresponse Task {} inserted  in course {} ", task.getName(), course.getName());
                    logger.info("assign all Students begins");
                }
                long startTime = System.currentTimeMillis();
                // A new set per item, so each call works on its own copy of the shared student
                // list.
                Set<Student> studentSet = new HashSet<>(studentInCourseList);
                // The counter reports how many student-task links were created; that number goes
                // into the translated message.
                CreateDeleteCounter counter = neo4JStudentToTaskService.updateTaskToStudentConnections(task, studentSet, new CreateDeleteCounter());
                // Task names come from the tool and are HTML-escaped before they go into the page.
                String message = this.i18nService.getTranslation(MSG_KEY_SERVICE_NAME + "msg.studentsAssigned", locale, StringEscapeUtils.escapeHtml4(task.getName()), counter.getCreated());
                sb.append(message).append(NL);
                logger.info("Einfügen Task / Assign Task (LTI Deeplink) took {} msec", (System.currentTimeMillis() - startTime));
                logger.info("assign all Students end");
            } catch (Exception e) {
                logger.error("exception while inserting Task from DeeplinkResponse ContentItem {} ", item, e);
                String message = this.i18nService.getTranslation(MSG_KEY_SERVICE_NAME + "msg.exceptionStudentsAssigned", locale,
                        StringEscapeUtils.escapeHtml4(task.getName()), StringEscapeUtils.escapeHtml4(e.getMessage()));
                sb.append(message);
            }
        }
        sb.append("</pre>");
        // The page ends with a translated back button inside the same card and body that were
        // opened at the top.
        String buttonText = I18nService.getInstance().getTranslation(MSG_KEY_SERVICE_NAME + "button.back", locale);
        HtmlTagWriter.appendReturnButtonAsPrimary(buttonText, buttonText, sb);
        sb.append("  </div> <!-- card-body -->\n</div><!-- card -->\n");

        HtmlTagWriter.createCloseBody(sb);
        return sb.toString();
    }

    /**
     * Each URL falls back to the default image path when the item has no thumbnail or icon object,
     * or when that object has no URL.
     */
    private static void setImagesIfExisting(Lti13DeepLinkRessourceLinkContentItem item, Task task) {
        String image = "/neoc/images/test.png";
        if (item.getThumbnail() != null) {
            task.setLtiThumbnailUrl(item.getThumbnail().getUrl() == null ? image : item.getThumbnail().getUrl());
        } else {
            task.setLtiThumbnailUrl(image);
        }
        if (item.getIcon() != null) {
            task.setLtiIconUrl(item.getIcon().getUrl() == null ? image : item.getIcon().getUrl());
        } else {
            task.setLtiIconUrl(image);
        }
    }

    /**
     * With a line item, a missing tag or resource id is stored as "-". Without one, max points
     * become 0.0 and both text fields become empty strings.
     */
    private static void setLineItemIfExists(Lti13DeepLinkRessourceLinkContentItem item, Task task) {
        if (item.getLineItem() != null) {
            task.setLtiLineItemMaxPoints(item.getLineItem().getScoreMaximum());
            task.setLtiLiLineItemTag(item.getLineItem().getTag() == null ? "-" : item.getLineItem().getTag());
            task.setLtiLiResourceId(item.getLineItem().getResourceId() == null ? "-" : item.getLineItem().getResourceId());
        } else {
            logger.info("no line item transmitted ");
            task.setLtiLineItemMaxPoints(0.0);
            task.setLtiLiLineItemTag("");
            task.setLtiLiResourceId("");
        }
    }

    /**
     * An empty toolId returns a translated "select tool" message instead of a launch. Otherwise
     * tool, teacher and course are loaded by id and passed to the overload. An unknown tool id
     * throws from get(0), since nothing catches it here.
     */
    public String launchDeeplinking(String toolId, String teacherId, String courseId, HttpServletRequest request, HttpServletResponse response, Locale locale, boolean isOidcStart) {
        if (StringUtils.isEmpty(toolId)) {
            return I18nService.getInstance().getTranslation(MSG_KEY_SERVICE_NAME + "msg.selectTool", locale);
        }
        Tool tool = this.neo4JBaseService.getToolsById(toolId).get(0);
        logger.info("get Tool {}", tool);
        Teacher teacher = this.neo4JBaseService.findTeacherById(teacherId);
        Course course = this.neo4JBaseService.findCourseById(courseId);
        return launchDeeplinking(tool, teacher, course, request, response, locale, isOidcStart);

    }

    /**
     * Builds the deep linking launch. The OIDC fields come from the current request, so on the
     * second pass, after the OIDC login, state, nonce, client_id and redirect_uri are read from
     * the tool's authentication request.
     */
    public String launchDeeplinking(Tool tool, Teacher teacher, Course course, HttpServletRequest request, HttpServletResponse response, Locale locale, boolean isOidcStart) {
        String oidcState = request.getParameter("state");
        String nonce = request.getParameter("nonce");
        String aud = request.getParameter("client_id");

        // Tools without a login init URL skip OIDC and are launched directly. With isOidcStart
        // true, the login flow is started first and its answer is returned instead.
        if (!StringUtils.isEmpty(tool.getLoginInitUrl()) && isOidcStart) {
            return this.startOidcLogin(tool, teacher, course);
        }
        StringBuilder sb = new StringBuilder();
        LaunchInfo launchInfo = new LaunchInfo();
        launchInfo.setTool(tool);
        // The launch is sent to the redirect_uri the tool supplied, while the target link is the
        // tool's configured deep link URL.
        String redirectUrl = request.getParameter("redirect_uri");
        launchInfo.setLaunchUri(redirectUrl);
        launchInfo.setUserId(teacher.getTeacherId());
        // Tells the tool where to post its deep linking response; the URL is the one
        // insertDeepLinkingResponse is reached through.
        String returnUrl = this.getDeeplinkReturnUrl(tool, course);
        launchInfo.setReturnUrl(returnUrl);
        launchInfo.setTargetLinkUri(tool.getDeeplinkUrl());
        CourseInfo courseInfo = new CourseInfo();
        courseInfo.setId(course.getCourseId());
        courseInfo.setLongName(course.getName());
        launchInfo.setCourseInfo(courseInfo);
        launchInfo.setOidcState(oidcState);
        launchInfo.setNonce(nonce);
        launchInfo.setAud(aud);
        try {
            // The page body is returned only when the servlet response has no Location header yet.
            ResponseEntity<String> content = ltiLaunchService.createDeepLinkingLaunchRequest(launchInfo, locale);
            // When a Location header is set, no branch assigns sb, so the method returns an empty
            // string.
            String locationHeader = response.getHeader("Location");
            if (StringUtils.isEmpty(locationHeader)) {
                return content.getBody();
            }
            logger.error("");
        } catch (Exception e) {
            logger.error("Exception while creating Lti LaunchRequest ", e);
            sb = new StringBuilder();
            sb.append("Exception:");
            sb.append(e.getMessage());
        }
        // Either the empty builder or the "Exception:" text from the catch.
        return sb.toString();
    }

    /**
     * build the URL the tool sends its deep linking response to
     */
    public String getDeeplinkReturnUrl(Tool tool, Course course) {
        // Example: with base "h/", tool id "t1" and course id "c7", the result is
        // "h/platformapi/v1/lti13/deepLinkingResponse/t1/c7/".
        return this.platformBaseUrl + "platformapi/v1/lti13/deepLinkingResponse/" + tool.getToolId() + "/" + course.getCourseId() + "/";
    }

    /**
     * Reads the cache entry stored under the login message hint and fills in tool, teacher, course
     * and the deep link launch type. It then writes the entry back under the same key in the
     * "ltiLauchCache" cache.
     */
    private void writeDataToCache(Tool tool, Teacher teacher, Course course, String loginMessageHint) {
        OidcLaunchCacheDataDTO oidcLaunchCacheDataDTO = this.lti13OidcHelper.getValueFromCache(loginMessageHint);
        oidcLaunchCacheDataDTO.setTool(tool);
        oidcLaunchCacheDataDTO.setTeacher(teacher);
        oidcLaunchCacheDataDTO.setCourse(course);
        oidcLaunchCacheDataDTO.setLauchType(OidcLaunchTypeEnum.LTI_DEEP_LINK_LAUNCH);
        this.cacheManager.getCache("ltiLauchCache").put(loginMessageHint, oidcLaunchCacheDataDTO);
        if (logger.isDebugEnabled()) {
            logger.debug("OIDC Login write lauchData from Lti_message_hint {} to cache ", loginMessageHint);
        }
    }

    /**
     * build correct URL for OIDC Start Login and start OIDC Login workflow
     */
    private String startOidcLogin(Tool tool, Teacher teacher, Course course) {
        // The DTO carries everything needed to resume the launch after the OIDC round trip, marked
        // as a deep link launch with the tool's deep link URL as target.
        OidcLaunchCacheDataDTO oidcLaunchCacheDataDTO = new OidcLaunchCacheDataDTO();
        oidcLaunchCacheDataDTO.setTool(tool);
        oidcLaunchCacheDataDTO.setTeacher(teacher);
        oidcLaunchCacheDataDTO.setCourse(course);
        oidcLaunchCacheDataDTO.setLauchType(OidcLaunchTypeEnum.LTI_DEEP_LINK_LAUNCH);
        oidcLaunchCacheDataDTO.setTargetLinkUri(tool.getDeeplinkUrl());
        return this.lti13OidcHelper.startOidcLogin(oidcLaunchCacheDataDTO);
    }

    /**
     * answer for a successful LTI Launch from Platform
     */
    public String returnHtml() {
        // Page shown after a finished launch; its script closes the browser window it was opened
        // in.
        String meta = " <script type=\"text/javascript\">\n window.close()\n" + "</script>";
        return "<html><head>" + meta + "</head><body></body></html>";
    }

    @Autowired
    public void setLtiLaunchService(LtiLaunchService ltiLaunchService) {
        this.ltiLaunchService = ltiLaunchService;
    }

    @Autowired
    public void setJwtEncoderDecoder(JwtEncoderDecoder jwtEncoderDecoder) {
        this.jwtEncoderDecoder = jwtEncoderDecoder;
    }

    /**
     * Value comes from the "platform.hosturi" property.
     */
    @Value(value = "${platform.hosturi}")
    public void setPlatformBaseUrl(String platformBaseUrl) {
        this.platformBaseUrl = platformBaseUrl;
    }
}
