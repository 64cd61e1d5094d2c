package de.jalvebex.lti13.platform;

import static com.github.mvysny.kaributesting.v10.GridKt._get;
import static com.github.mvysny.kaributesting.v10.GridKt._getColumnByHeader;
import static com.github.mvysny.kaributesting.v10.GridKt._selectRow;
import static com.github.mvysny.kaributesting.v10.LocatorJ._get;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.html.Anchor;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.data.renderer.ComponentRenderer;

import de.jalvebex.groupservice.model.node.Course;
import de.jalvebex.groupservice.model.node.Student;
import de.jalvebex.groupservice.model.node.Task;
import de.jalvebex.groupservice.model.node.Tool;
import de.jalvebex.groupservice.ui.layout.views.teacher.TaskView;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class TaskLaunchTest extends LtiTestBase {

    private static final String CLAIM = "https://purl.imsglobal.org/spec/lti/claim/";

    @Test
    void studentLaunchesTaskFromTaskListAndToolGetsSignedIdToken() throws Exception {
        createSchool();
        Tool tool = createTool(TOOL_URL);
        Student student = new Student();
        Course course = createCourse(student);
        Task task = createLtiTask(course, tool, student);
        login(student.getLoginName(), PASSWORD, "Schüler");
        _selectRow(_get(Grid.class), 0);

        String loginInit = getOk(launchHref(_get(Grid.class), "launch"));

        assertTrue(loginInit.contains("<form action=" + tool.getLoginInitUrl() + " "), loginInit);
        assertEquals(task.getUrl(), hidden(loginInit, "target_link_uri"));
        String form = auth(tool, hidden(loginInit, "lti_message_hint"));
        assertTrue(form.contains("action=\"" + tool.getRedirectUrls() + "\""), form);
        assertEquals("state-1", hidden(form, "state"));
        Map<String, Object> claims = verifiedClaims(hidden(form, "id_token"), tool);
        assertEquals(student.getStudentId(), claims.get("sub"));
        assertEquals("nonce-1", claims.get("nonce"));
        assertEquals(tool.getClientId(), claims.get("aud"));
        assertEquals("LtiResourceLinkRequest", claims.get(CLAIM + "message_type"));
        assertEquals(Map.of("id", course.getCourseId(), "title", course.getName()), claims.get(CLAIM + "context"));
        assertEquals(Map.of("id", task.getTaskId(), "title", task.getName()), claims.get(CLAIM + "resource_link"));
        assertEquals(List.of("http://purl.imsglobal.org/vocab/lis/v2/membership#Learner"), claims.get(CLAIM + "roles"));
        assertEquals(Map.of("chapter", "3"), claims.get(CLAIM + "custom"));
        Map<?, ?> ags = (Map<?, ?>) claims.get("https://purl.imsglobal.org/spec/lti-ags/claim/endpoint");
        assertTrue(ags.get("lineitem").toString().contains(task.getTaskId()), ags.toString());
        Map<?, ?> nrps = (Map<?, ?>) claims.get("https://purl.imsglobal.org/spec/lti-nrps/claim/namesroleservice");
        assertEquals("http://localhost:8080/platformapi/v1/lti13/namesandroles/" + tool.getToolId() + "/"
                + course.getCourseId() + "/", nrps.get("context_memberships_url"));
    }

    @Test
    void teacherLaunchFromTaskViewIsSentAsInstructorWithoutLineItem() throws Exception {
        createSchool();
        Tool tool = createTool(TOOL_URL);
        Student student = new Student();
        createLtiTask(createCourse(student), tool, student);
        login(admin.getLoginName(), PASSWORD, "Lehrer");
        UI.getCurrent().navigate(TaskView.class);

        String loginInit = getOk(launchHref(_get(Grid.class), "Start"));

        Map<String, Object> claims = verifiedClaims(hidden(auth(tool, hidden(loginInit, "lti_message_hint")), "id_token"), tool);
        assertEquals(admin.getTeacherId(), claims.get("sub"));
        assertEquals(List.of("http://purl.imsglobal.org/vocab/lis/v2/institution/person#Instructor"), claims.get(CLAIM + "roles"));
        assertFalse(((Map<?, ?>) claims.get("https://purl.imsglobal.org/spec/lti-ags/claim/endpoint")).containsKey("lineitem"));
    }

    @Test
    void authRefusesAnUnknownOrAlreadyUsedMessageHint() throws Exception {
        createSchool();
        Tool tool = createTool(TOOL_URL);
        Student student = new Student();
        Task task = createLtiTask(createCourse(student), tool, student);
        String hint = hidden(getOk("/platformapi/v1/launch?taskId=" + task.getTaskId() + "&userId=" + student.getStudentId()),
                "lti_message_hint");
        auth(tool, hint);

        for (String usedOrUnknown : List.of(hint, "loginHint" + UUID.randomUUID())) {
            mvc.perform(get("/platformapi/v1/lti13/platform/" + tool.getToolId() + "/auth?lti_message_hint=" + usedOrUnknown
                    + "&redirect_uri=" + tool.getRedirectUrls() + "&state=s&nonce=n")).andExpect(status().isBadRequest());
        }
    }

    @Test
    void returnPageClosesTheToolWindow() throws Exception {
        assertTrue(getOk("/platformapi/v1/lti13/return/").contains("window.close()"));
    }

    @SuppressWarnings("unchecked")
    static String launchHref(Grid<Task> grid, String header) {
        ComponentRenderer<Div, Task> renderer = (ComponentRenderer<Div, Task>) _getColumnByHeader(grid, header).getRenderer();
        Div cell = renderer.createComponent(_get(grid, 0));
        return ((Anchor) cell.getChildren().findFirst().orElseThrow()).getHref();
    }
}
