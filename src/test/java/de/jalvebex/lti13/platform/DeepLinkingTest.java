package de.jalvebex.lti13.platform;

import static com.github.mvysny.kaributesting.v10.LocatorJ._click;
import static com.github.mvysny.kaributesting.v10.LocatorJ._get;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.html.Anchor;

import de.jalvebex.groupservice.model.node.Course;
import de.jalvebex.groupservice.model.node.Student;
import de.jalvebex.groupservice.model.node.Task;
import de.jalvebex.groupservice.model.node.Tool;
import de.jalvebex.groupservice.service.security.KeyPairGenerator;
import de.jalvebex.groupservice.ui.layout.dialogs.Lti13DeeplinkDialog;
import de.jalvebex.groupservice.ui.layout.views.teacher.TaskView;

import io.fusionauth.jwt.domain.JWT;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;

class DeepLinkingTest extends LtiTestBase {

    private static final String CLAIM = "https://purl.imsglobal.org/spec/lti/claim/";

    @Test
    void teacherDeepLinksAndEachContentItemBecomesATaskOfTheCourse() throws Exception {
        createSchool();
        Tool tool = createTool(TOOL_URL);
        Student student = new Student();
        Course course = createCourse(student);
        login(admin.getLoginName(), PASSWORD, "Lehrer");
        UI.getCurrent().navigate(TaskView.class);
        _click(_get(Button.class, spec -> spec.withText("Deep Linking")));

        String loginInit = getOk(_get(_get(Lti13DeeplinkDialog.class), Anchor.class).getHref());
        assertEquals(tool.getDeeplinkUrl(), hidden(loginInit, "target_link_uri"));
        Map<String, Object> request = verifiedClaims(hidden(auth(tool, hidden(loginInit, "lti_message_hint")), "id_token"), tool);
        assertEquals("LtiDeepLinkingRequest", request.get(CLAIM + "message_type"));
        assertEquals(admin.getTeacherId(), request.get("sub"));
        String returnUrl = (String) ((Map<?, ?>) request.get("https://purl.imsglobal.org/spec/lti-dl/claim/deep_linking_settings"))
                .get("deep_link_return_url");
        assertEquals("http://localhost:8080/platformapi/v1/lti13/deepLinkingResponse/" + tool.getToolId() + "/"
                + course.getCourseId() + "/", returnUrl);

        Map<String, Object> fractions = item("Bruchrechnen", TOOL_URL + "bruch");
        fractions.put("lineItem", Map.of("scoreMaximum", 10.0, "resourceId", "r-1", "tag", "quiz"));
        fractions.put("icon", Map.of("url", TOOL_URL + "bruch.png", "width", 16, "height", 16));
        String page = postResponse(returnUrl, sign(response(tool, List.of(fractions, item("Prozente", TOOL_URL + "prozent"))),
                tool.getPrivateKeyAsPem(), tool.getKeyId()));

        assertTrue(page.contains("Aufgabe Bruchrechnen: 1 Schüler zugeordnet."), page);
        List<Task> tasks = neo4JBaseService.getTasksForCourse(course.getCourseId()).stream()
                .sorted(Comparator.comparing(Task::getName)).toList();
        assertEquals(List.of("Bruchrechnen", "Prozente"), tasks.stream().map(Task::getName).toList());
        assertEquals(List.of(TOOL_URL + "bruch", TOOL_URL + "prozent"), tasks.stream().map(Task::getUrl).toList());
        assertEquals(List.of(10.0, 0.0), tasks.stream().map(Task::getLtiLineItemMaxPoints).toList());
        assertEquals(List.of(TOOL_URL + "bruch.png", "/neoc/images/test.png"), tasks.stream().map(Task::getLtiIconUrl).toList());
        assertTrue(tasks.stream().allMatch(t -> "LTI-1.3".equals(t.getType()) && tool.getToolId().equals(t.getToolId())));
        assertEquals(2, neo4JBaseService.getTasksPerStudentAndCourse(student.getStudentId(), course.getCourseId()).size());
    }

    @Test
    void responseWithABadSignatureCreatesNoTask() throws Exception {
        createSchool();
        Tool tool = createTool(TOOL_URL);
        Course course = createCourse(new Student());
        String otherKey = KeyPairGenerator.getInstance().createNewKeyPair(new Tool()).getPrivateKeyAsPem();

        String page = postResponse("/platformapi/v1/lti13/deepLinkingResponse/" + tool.getToolId() + "/" + course.getCourseId() + "/",
                sign(response(tool, List.of(item("Bruchrechnen", TOOL_URL + "bruch"))), otherKey, tool.getKeyId()));

        assertTrue(page.startsWith("Exception :JWT cant be decoded"), page);
        assertTrue(neo4JBaseService.getTasksForCourse(course.getCourseId()).isEmpty());
    }

    @Test
    void titleWithMarkupIsShownAsTextOnTheResultPage() throws Exception {
        createSchool();
        Tool tool = createTool(TOOL_URL);
        Course course = createCourse(new Student());

        String page = postResponse("/platformapi/v1/lti13/deepLinkingResponse/" + tool.getToolId() + "/" + course.getCourseId() + "/",
                sign(response(tool, List.of(item("<b>Bruch</b>", TOOL_URL + "bruch"))), tool.getPrivateKeyAsPem(), tool.getKeyId()));

        assertTrue(page.contains("Aufgabe &lt;b&gt;Bruch&lt;/b&gt;: 1 Schüler zugeordnet."), page);
        assertEquals("<b>Bruch</b>", neo4JBaseService.getTasksForCourse(course.getCourseId()).get(0).getName());
    }

    private String postResponse(String url, String jwt) throws Exception {
        return mvc.perform(post(url.replace("http://localhost:8080", "")).contentType(MediaType.APPLICATION_FORM_URLENCODED)
                        .content("JWT=" + URLEncoder.encode(jwt, StandardCharsets.UTF_8)))
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
    }

    private static JWT response(Tool tool, List<Map<String, Object>> items) {
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
        return new JWT().setIssuer(tool.getClientId()).setAudience("http://localhost:8080/")
                .setIssuedAt(now).setExpiration(now.plusMinutes(5))
                .addClaim("nonce", "nonce-2")
                .addClaim(CLAIM + "message_type", "LtiDeepLinkingResponse")
                .addClaim(CLAIM + "version", "1.3.0")
                .addClaim(CLAIM + "deployment_id", tool.getDeploymentId())
                .addClaim("https://purl.imsglobal.org/spec/lti-dl/claim/content_items", items);
    }

    private static Map<String, Object> item(String title, String url) {
        return new HashMap<>(Map.of("type", "ltiResourceLink", "title", title, "url", url));
    }
}
