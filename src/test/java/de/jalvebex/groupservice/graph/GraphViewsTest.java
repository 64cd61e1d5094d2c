/*
 * Checks the learning-group and course graphs that teachers see. seed() stores a school with an
 * admin and a second teacher in the graph database; each teacher gets a learning group of students
 * and one course. The tests use that data through three paths: the JSON graphs posted to
 * /platformapi/v1/graph/lg and /course, the HTML templates fetched from
 * /platformapi/v1/template/learningGroup and /task, and the two Vaadin views that put a template
 * URL into an IFrame. graph() checks the status and the absence of login fields before parsing,
 * and keys() and relationshipTypes() reduce a graph to sorted sets so no assertion depends on node
 * order.
 */
package de.jalvebex.groupservice.graph;

import static com.github.mvysny.kaributesting.v10.LocatorJ._get;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.html.IFrame;

import de.jalvebex.groupservice.UiTestBase;
import de.jalvebex.groupservice.model.node.Course;
import de.jalvebex.groupservice.model.node.LearningGroup;
import de.jalvebex.groupservice.model.node.Student;
import de.jalvebex.groupservice.model.node.Teacher;
import de.jalvebex.groupservice.service.neo4j.Neo4JStudentToLearningGroupService;
import de.jalvebex.groupservice.ui.layout.views.teacher.GraphHtmlLearningGroupTemplateControllerView;
import de.jalvebex.groupservice.ui.layout.views.teacher.GraphHtmlTaskTemplateControllerView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.web.servlet.MockMvc;

/** The graph views of learning groups and tasks: their templates, the graph endpoints and the views that frame them. */
@AutoConfigureMockMvc
class GraphViewsTest extends UiTestBase {

    @Autowired
    private MockMvc mockMvc;

    /**
     * Used only by groupWithStudentsAndCourse to put the created students into a group.
     */
    @Autowired
    private Neo4JStudentToLearningGroupService studentToLearningGroupService;

    /** A school with its admin and another teacher, each with a learning group of students and a course. */
    private record Seed(String schoolId, Teacher admin, Teacher teacher, String adminGroup, String teacherGroup,
                        String adminCourse, String teacherCourse) {
    }

    /**
     * Every test calls this first, so each test builds its own school instead of sharing data. The
     * admin's group gets two students and the other teacher's group gets one, so a graph that
     * mixes the two groups shows it in its student set.
     */
    private Seed seed() throws Exception {
        Teacher admin = createSchoolWithAdmin();
        // The school is looked up again through the admin's login name, because
        // createSchoolWithAdmin returns only the teacher.
        String schoolId = neo4JBaseService.getSchoolForTeacherByLoginName(admin.getLoginName()).get(0).getSchoolId();
        Teacher teacher = createTeacher(schoolId, "Tom", "Teacher");
        String adminGroup = groupWithStudentsAndCourse(schoolId, admin, 2);
        String teacherGroup = groupWithStudentsAndCourse(schoolId, teacher, 1);
        // get(0) is safe here because groupWithStudentsAndCourse creates exactly one course per
        // group.
        return new Seed(schoolId, admin, teacher, adminGroup, teacherGroup,
                neo4JBaseService.getCoursesForLearnGroup(adminGroup).get(0).getCourseId(),
                neo4JBaseService.getCoursesForLearnGroup(teacherGroup).get(0).getCourseId());
    }

    /**
     * Creates the group, links it to the teacher, and creates the given number of students, each
     * tied to the school with the "Student"/"StudentIn" relation. It then puts them all into the
     * group in one call, adds one course and returns the group id. Students are named Paula0,
     * Paula1, … in loop order, and the lg test relies on these names.
     */
    private String groupWithStudentsAndCourse(String schoolId, Teacher teacher, int students) throws Exception {
        LearningGroup group = new LearningGroup(unique("Gruppe "), UUID.randomUUID().toString());
        neo4JBaseService.createLearnGroup(group);
        neo4JBaseService.createRelLearnGroupTeacher(group.getGroupId(), teacher.getTeacherId());
        Set<Student> members = new HashSet<>();
        for (int i = 0; i < students; i++) {
            Student student = new Student();
            student.setStudentId(UUID.randomUUID().toString());
            student.setFirstName("Paula" + i);
            student.setLastName("Pupil");
            student.setLoginName(unique("pupil"));
            student.setEmail(unique("pupil") + "@example.org");
            student.setPassword("secret");
            neo4JBaseService.createStudent(student);
            neo4JBaseService.createRelPersonSchool(schoolId, student, "Student", "StudentIn");
            members.add(student);
        }
        // The members are added only after every student node and its school relation have been
        // stored.
        studentToLearningGroupService.updateLearningGroup(group.getGroupId(), members, false);
        Course course = new Course();
        course.setName(unique("Kurs "));
        neo4JBaseService.createCourse(course, group.getGroupId());
        return group.getGroupId();
    }

    /**
     * Returns the raw response without checking the status, so aBodyWithoutBothIdsIsRefused can
     * expect 400 through the same path.
     */
    private MockHttpServletResponse postGraph(String path, String body) throws Exception {
        return mockMvc.perform(post("/platformapi/v1/graph/" + path).contentType(MediaType.APPLICATION_JSON).content(body))
                .andReturn().getResponse();
    }

    /**
     * teacherId is a teacher's id or the value "allTeacher", which
     * courseGraphOfAllTeachersShowsEveryTeachersCourses uses to ask for every teacher of the
     * school.
     */
    private JsonNode graph(String path, String teacherId, String schoolId) throws Exception {
        MockHttpServletResponse response = postGraph(path,
                "{\"teacherId\": \"" + teacherId + "\", \"schoolId\": \"" + schoolId + "\"}");
        assertEquals(200, response.getStatus());
        String body = response.getContentAsString();
        // The check runs on the raw text, so a login field anywhere in the answer fails the test,
        // and the body is printed as the message.
        assertFalse(body.contains("\"password\"") || body.contains("\"loginName\"") || body.contains("\"email\""), body);
        return new ObjectMapper().readTree(body);
    }

    /** The values of a key property of the graph's nodes with a label. */
    private static Set<String> keys(JsonNode graph, String label, String property) {
        // A TreeSet lets the result equal a Set.of(...) in any order and collapses duplicates. For
        // example, a school node sent twice still yields one id.
        Set<String> keys = new TreeSet<>();
        graph.get("nodes").forEach(node -> {
            // The label is matched with its quotes inside the JSON text of the labels array, so
            // asking for "Teacher" does not also catch a label such as "TeacherX".
            if (node.get("labels").toString().contains("\"" + label + "\"")) {
                // Every node with the label must have the property. Otherwise get(property)
                // returns null and asText() throws.
                keys.add(node.get("properties").get(property).asText());
            }
        });
        return keys;
    }

    /**
     * Collects the distinct relationship types in sorted order. How many relationships of each
     * type exist is not checked.
     */
    private static Set<String> relationshipTypes(JsonNode graph) {
        Set<String> types = new TreeSet<>();
        graph.get("relationships").forEach(relationship -> types.add(relationship.get("type").asText()));
        return types;
    }

    /**
     * The admin's lg graph must hold only the admin's own school, teacher, group and two students.
     * No course nodes appear and no relationship types beyond the three listed.
     */
    @Test
    void learningGroupGraphOfOneTeacherShowsHisGroupsAndStudents() throws Exception {
        Seed seed = seed();

        JsonNode graph = graph("lg", seed.admin().getTeacherId(), seed.schoolId());

        assertEquals(Set.of(seed.schoolId()), keys(graph, "School", "schoolId"));
        assertEquals(Set.of(seed.admin().getTeacherId()), keys(graph, "Teacher", "teacherId"));
        assertEquals(Set.of(seed.adminGroup()), keys(graph, "LearningGroup", "groupId"));
        // Students are keyed by the lowercase "firstname" graph property, not by the Java field
        // name.
        assertEquals(Set.of("Paula0", "Paula1"), keys(graph, "Student", "firstname"));
        assertEquals(Set.of("StudentInGroup", "TeacherHasGroup", "TeacherIn"), relationshipTypes(graph));
    }

    @Test
    void courseGraphOfAllTeachersShowsEveryTeachersCourses() throws Exception {
        Seed seed = seed();

        // With "allTeacher", both teachers of the school appear, together with both groups and
        // both courses.
        JsonNode graph = graph("course", "allTeacher", seed.schoolId());

        assertEquals(new TreeSet<>(List.of(seed.admin().getTeacherId(), seed.teacher().getTeacherId())),
                keys(graph, "Teacher", "teacherId"));
        assertEquals(new TreeSet<>(List.of(seed.adminGroup(), seed.teacherGroup())), keys(graph, "LearningGroup", "groupId"));
        assertEquals(new TreeSet<>(List.of(seed.adminCourse(), seed.teacherCourse())), keys(graph, "Course", "courseId"));
        // The course graph links groups to courses and leaves out the StudentInGroup relations
        // that the lg graph has.
        assertEquals(Set.of("LearngroupToCourse", "TeacherHasGroup", "TeacherIn"), relationshipTypes(graph));
    }

    /**
     * Three ways the body fails: schoolId is missing, teacherId is empty, and the body is a form
     * string instead of JSON. Each must give 400.
     */
    @Test
    void aBodyWithoutBothIdsIsRefused() throws Exception {
        assertEquals(400, postGraph("lg", "{\"teacherId\": \"allTeacher\"}").getStatus());
        assertEquals(400, postGraph("course", "{\"schoolId\": \"S0\", \"teacherId\": \"\"}").getStatus());
        assertEquals(400, postGraph("lg", "teacherId=allTeacher").getStatus());
    }

    /**
     * Fetches a template as HTML with locale "de" and requires status 200 before returning the
     * page text.
     */
    private String template(String kind, String schoolId, String userId) throws Exception {
        MockHttpServletResponse response = mockMvc.perform(get("/platformapi/v1/template/" + kind)
                .param("schoolId", schoolId).param("loggedInUserId", userId).param("localeString", "de")
                .accept(MediaType.TEXT_HTML)).andReturn().getResponse();
        assertEquals(200, response.getStatus());
        return response.getContentAsString();
    }

    /**
     * The exact option markup the template must contain. The comparison is on text, so attribute
     * order and spacing must match character for character.
     */
    private static String option(Teacher teacher) {
        return "<option value=\"" + teacher.getTeacherId() + "\">" + teacher.getFirstName() + " " + teacher.getLastName() + "</option>";
    }

    @Test
    void adminMayChooseEveryTeacherOfTheSchoolOrAll() throws Exception {
        Seed seed = seed();

        String page = template("learningGroup", seed.schoolId(), seed.admin().getTeacherId());

        assertFalse(page.contains("###"), page);
        assertTrue(page.contains("Lehrer auswählen"));
        assertTrue(page.contains(option(seed.admin())) && page.contains(option(seed.teacher())), page);
        // The "all teachers" option is offered to the admin. Its label, including the space before
        // the closing tag, is matched exactly.
        assertTrue(page.contains("<option value=\"allTeacher\">Alle Lehrer </option>"), page);
        // The page must carry the lg endpoint and the school id as single-quoted strings.
        assertTrue(page.contains("'/platformapi/v1/graph/lg'") && page.contains("'" + seed.schoolId() + "'"), page);
    }

    @Test
    void anotherTeacherMayChooseOnlyHimselfAndAStrangerNothing() throws Exception {
        Seed seed = seed();

        // The task template is checked because it points at the course endpoint, while the
        // learningGroup template points at lg.
        String page = template("task", seed.schoolId(), seed.teacher().getTeacherId());

        assertTrue(page.contains(option(seed.teacher())) && page.contains("'/platformapi/v1/graph/course'"), page);
        // A teacher who is not an admin sees only his own option: no admin entry and no
        // "allTeacher" entry.
        assertFalse(page.contains(option(seed.admin())) || page.contains("allTeacher"), page);
        // An id that belongs to no teacher still gets status 200 (checked inside template()), but
        // the body is empty.
        assertEquals("", template("task", seed.schoolId(), UUID.randomUUID().toString()));
    }

    @Test
    void bothViewsFrameTheirTemplateForTheLoggedInTeacher() throws Exception {
        Seed seed = seed();
        login(seed.admin().getLoginName(), PASSWORD, "Lehrer");

        for (Class<? extends Component> view : List.of(GraphHtmlLearningGroupTemplateControllerView.class,
                GraphHtmlTaskTemplateControllerView.class)) {
            UI.getCurrent().navigate(view);
            String src = _get(IFrame.class).getSrc();
            // Maps each view class to the template kind that its IFrame URL must name.
            String kind = view == GraphHtmlTaskTemplateControllerView.class ? "task" : "learningGroup";
            // Only the prefix is compared, so the value after localeString= may be any locale.
            assertTrue(src.startsWith("/platformapi/v1/template/" + kind + "?schoolId=" + seed.schoolId()
                    + "&loggedInUserId=" + seed.admin().getTeacherId() + "&localeString="), src);
            // The IFrame source is a relative URL with its query, so it can be passed to MockMvc
            // unchanged.
            String page = mockMvc.perform(get(src).accept(MediaType.TEXT_HTML)).andReturn().getResponse().getContentAsString();
            assertTrue(page.contains(option(seed.teacher())) && page.contains("Lehrer auswählen"), page);
        }
    }
}
