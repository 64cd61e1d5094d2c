/*
 * Starts a student or teacher launch of one stored task. The task's type decides the route. "url"
 * tasks get a JavaScript redirect page and a recorded result entry. "LTI-1.3" tasks either begin
 * the OIDC login, with the launch data handed to the helper, or go straight to LtiLaunchService.
 * createLti13Launch is also the entry point for finishing a launch once the OIDC login is done.
 */
package de.jalvebex.groupservice.service.lti13;

import de.jalvebex.groupservice.constants.ConstantsNeoc;
import de.jalvebex.groupservice.model.lti13.oidclogin.OidcLaunchCacheDataDTO;
import de.jalvebex.groupservice.model.lti13.oidclogin.OidcLaunchTypeEnum;
import de.jalvebex.groupservice.model.node.Course;
import de.jalvebex.groupservice.model.node.Task;
import de.jalvebex.groupservice.model.node.Tool;
import de.jalvebex.groupservice.neodb.Neo4JBaseService;
import de.jalvebex.lti13.advantage.internalmodel.launch.CourseInfo;
import de.jalvebex.lti13.advantage.internalmodel.launch.LaunchInfo;
import de.jalvebex.lti13.advantage.service.ltirequest.LtiLaunchService;
import de.jalvebex.lti13.lti13models.model.lti.grades.Lti13Score;

import jakarta.servlet.http.HttpServletRequest;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

@Service
public class LaunchService implements Serializable {

    private final static Logger logger = LoggerFactory.getLogger(LaunchService.class);
    private final Neo4JBaseService neo4JBaseService;
    private LtiLaunchService ltiLaunchService;

    private final Lti13OidcHelper lti13OidcHelper;

    public LaunchService(@Autowired Neo4JBaseService neo4JBaseService, @Autowired Lti13OidcHelper lti13OidcHelper) {
        this.neo4JBaseService = neo4JBaseService;
        this.lti13OidcHelper = lti13OidcHelper;
    }

    /**
     * Fills a LaunchInfo from task, tool, course and the current request. The "Learner" role is
     * added for every user, and a teacher is marked only through the separate teacher flag.
     */
    public static LaunchInfo getLaunchInfo(String userId, boolean isTeacher, Task task, Tool tool, Course course, HttpServletRequest request) {
        LaunchInfo launchInfo = new LaunchInfo();
        launchInfo.setLaunchUri(task.getUrl());
        launchInfo.setTask(task);
        launchInfo.setUserId(userId);
        launchInfo.getRoles().add("Learner");
        launchInfo.setTool(tool);
        CourseInfo courseInfo = new CourseInfo();
        courseInfo.setId(course.getCourseId());
        courseInfo.setLongName(course.getName());
        launchInfo.setCourseInfo(courseInfo);
        launchInfo.setTeacher(isTeacher);
        launchInfo.setNonce(request.getParameter("nonce"));
        // Unlike the deep link launch, the audience is the tool's stored client id rather than a
        // request parameter.
        launchInfo.setAud(tool.getClientId());
        launchInfo.setOidcState(request.getParameter("state"));  // get from Oidc State Parameter
        return launchInfo;
    }

    /**
     * launch the task for the user, either as URL redirect or as LTI 1.3 launch
     */
    public String launch(String taskId, String userId, boolean isTeacher, boolean oidcDone, HttpServletRequest request) {
        // Type matching ignores case, so "URL" and "lti-1.3" also select their branches.
        Task task = this.neo4JBaseService.getTaskById(taskId);
        StringBuilder sb = new StringBuilder();
        sb.append("<html><head>");
        // The URL is escaped for JavaScript because it is placed inside a string literal in the
        // script.
        if ("url".equalsIgnoreCase(task.getType())) {
            String meta = "<script type=\"text/javascript\">\n" +
                    "    window.location.href = \"" + StringEscapeUtils.escapeEcmaScript(task.getUrl()) + "\";\n" +
                    "</script>\n";
            sb.append(meta);
            sb.append("</head><body>");
            sb.append("</body></html>");
            // A "url" task has no score return, so opening it is recorded as a result with score
            // 0, the comment "called" and the current time.
            Lti13Score ltiScore = new Lti13Score();
            ltiScore.setScoreGiven(0.0f);
            ltiScore.setComment("called");
            ltiScore.setTimestamp(ConstantsNeoc.INTERNET_TIME_FORMAT.format(new Date()));
            this.neo4JBaseService.createTaskResult(task, userId, ltiScore);
            return sb.toString();
        } else if ("LTI-1.3".equalsIgnoreCase(task.getType())) {
            // The tool comes from the task's tool id and the course is the first one linked to the
            // task; either get(0) throws when nothing is found.
            Tool tool = this.neo4JBaseService.getToolsById(task.getToolId()).get(0);
            logger.info("try to start LTI Launch for Task Name  {}  id {} ", task.getName(), task.getTaskId());
            Course course = this.neo4JBaseService.getCourseByTask(taskId).get(0);
            // When the tool has a login init URL and the login has not happened yet, the launch
            // data is handed to the helper and the OIDC login page is returned. Otherwise the LTI
            // launch is built right away.
            if (!StringUtils.isEmpty(tool.getLoginInitUrl()) && !oidcDone) {
                OidcLaunchCacheDataDTO oidcLaunchCacheDataDTO = new OidcLaunchCacheDataDTO();
                oidcLaunchCacheDataDTO.setUserId(userId);
                oidcLaunchCacheDataDTO.setTeacher(isTeacher);
                oidcLaunchCacheDataDTO.setTask(task);
                oidcLaunchCacheDataDTO.setTool(tool);
                oidcLaunchCacheDataDTO.setCourse(course);
                oidcLaunchCacheDataDTO.setLauchType(OidcLaunchTypeEnum.LTI_LAUNCH);
                String targetLinkUri = task.getUrl();
                oidcLaunchCacheDataDTO.setTargetLinkUri(targetLinkUri);
                return this.lti13OidcHelper.startOidcLogin(oidcLaunchCacheDataDTO);
            } else {
                return createLti13Launch(userId, isTeacher, task, tool, course, request);
            }
        }
        // Any other task type returns a plain text message containing the type.
        return "unkown TaskType '" + task.getType() + "'";
    }

    public String createLti13Launch(String userId, boolean isTeacher, Task task, Tool tool, Course course, HttpServletRequest request) {
        LaunchInfo launchInfo = getLaunchInfo(userId, isTeacher, task, tool, course, request);

        try {
            // A 2xx answer returns the launch page body. Other status codes return the status and
            // body as text, and exceptions are logged and return only "Exception ".
            ResponseEntity<String> content = this.ltiLaunchService.createLtiLaunchRequest(launchInfo, request);
            if (content.getStatusCode().is2xxSuccessful()) {
                return content.getBody();
            }
            return "Not Successful StatusCode " + content.getStatusCode() + "<br/> " + content.getBody();
        } catch (Exception e) {
            logger.error("Exception while creating Lti LaunchRequest ", e);
            return "Exception ";
        }
    }

    /**
     * answer for a successful LTI Launch from Platform
     */
    public String returnHtml() {
        String meta = "<script type=\"text/javascript\">\n" +
                "        window.close()\n" +
                "       </script>\n";
        return "<html><head>".concat(meta).concat("</head><body></body></html>");
    }

    @Autowired
    public void setLtiLaunchService(LtiLaunchService ltiLaunchService) {
        this.ltiLaunchService = ltiLaunchService;
    }


}
