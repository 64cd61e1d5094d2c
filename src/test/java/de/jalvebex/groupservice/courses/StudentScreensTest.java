/*
 * Covers the student side: the course list a student lands on after login, the tasks page reached
 * by selecting a course, and the launch link. Following that link through MockMvc must record a
 * TaskResult with the comment "called". The tests also check how the tasks page treats a course id
 * in its route, and the grades view. Before each test, one group is built with one course holding
 * a headline and a URL task, Anna is enrolled and logged in, so every test starts on her first
 * screen.
 */
package de.jalvebex.groupservice.courses;

import static com.github.mvysny.kaributesting.v10.GridKt._get;
import static com.github.mvysny.kaributesting.v10.GridKt._getColumnByHeader;
import static com.github.mvysny.kaributesting.v10.GridKt._getFormattedRow;
import static com.github.mvysny.kaributesting.v10.GridKt._selectRow;
import static com.github.mvysny.kaributesting.v10.GridKt._size;
import static com.github.mvysny.kaributesting.v10.LocatorJ._get;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.vaadin.flow.component.Html;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.combobox.ComboBox;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.html.Anchor;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.data.renderer.ComponentRenderer;

import de.jalvebex.groupservice.UiTestBase;
import de.jalvebex.groupservice.model.node.Course;
import de.jalvebex.groupservice.model.node.LearningGroup;
import de.jalvebex.groupservice.model.node.Student;
import de.jalvebex.groupservice.model.node.Subject;
import de.jalvebex.groupservice.model.node.Task;
import de.jalvebex.groupservice.model.node.TaskResult;
import de.jalvebex.groupservice.model.node.Teacher;
import de.jalvebex.groupservice.model.ui.ComboShort;
import de.jalvebex.groupservice.service.neo4j.Neo4JStudentToLearningGroupService;
import de.jalvebex.groupservice.ui.layout.views.students.StudentCourseTaskView;
import de.jalvebex.groupservice.ui.layout.views.students.StudentCourseView;
import de.jalvebex.groupservice.ui.layout.views.students.StudentGradesView;
import de.jalvebex.lti13.lti13models.model.lti.grades.Lti13Score;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.test.web.servlet.MockMvc;

/** Job 10: the student's courses, a course's tasks, the launch of a URL task, the grades. */
@AutoConfigureMockMvc
class StudentScreensTest extends UiTestBase {

    /**
     * Requests the launch href outside the Vaadin mock, so the web endpoint behind the link really
     * runs.
     */
    @Autowired
    private MockMvc mockMvc;

    @Autowired
    private Neo4JStudentToLearningGroupService studentToLearningGroupService;

    /**
     * These fields are rebuilt before every test, so no test sees another's data.
     */
    private SchoolData data;
    private LearningGroup group;
    private Course course;
    private Subject subject;
    private Task task;
    private Student anna;

    @BeforeEach
    void studentInACourseWithATask() throws Exception {
        Teacher admin = createSchoolWithAdmin();
        data = new SchoolData(neo4JBaseService, admin);
        group = data.group(admin, unique("7a "));
        subject = data.subject(unique("Mathe "));
        course = data.course(group, subject, unique("Kurs "));
        data.task(course, "headline", "Kapitel 1", "0001");
        task = data.task(course, "url", unique("aufgabe"), "0002");
        anna = data.student("Anna", PASSWORD);
        // Anna is the only student, and the course's URL task is assigned to her with the group.
        studentToLearningGroupService.updateLearningGroup(group.getGroupId(), Set.of(anna), true);
        login(anna.getLoginName(), PASSWORD, "Schüler");
    }

    @Test
    void studentOpensHerCourseAndLaunchesItsTaskWhichIsRecorded() throws Exception {
        // The first entry of the router target chain is the view currently shown, here the page
        // reached right after login.
        assertEquals(StudentCourseView.class, UI.getCurrent().getInternals().getActiveRouterTargetsChain().get(0).getClass());
        Grid<?> courses = _get(Grid.class);
        assertEquals(course.getName(), _getFormattedRow(courses, 0).get(0));

        // Selecting a row is all it takes to move to that course's tasks page.
        _selectRow(courses, 0);

        assertEquals(StudentCourseTaskView.class, UI.getCurrent().getInternals().getActiveRouterTargetsChain().get(0).getClass());
        String courseLabel = _get(_get(StudentCourseTaskView.class), Html.class).getInnerHtml();
        // The course label is expected to end with the subject name in parentheses.
        assertTrue(courseLabel.endsWith("(" + subject.getSubjectName() + ")"), courseLabel);
        @SuppressWarnings("unchecked")
        Grid<Task> tasks = _get(Grid.class);
        // The headline is listed too, and tasks are in structure order.
        assertEquals(List.of("0001", "0002"), List.of(_get(tasks, 0).getStructure(), _get(tasks, 1).getStructure()));
        @SuppressWarnings("unchecked")
        ComponentRenderer<Div, Task> launch = (ComponentRenderer<Div, Task>) _getColumnByHeader(tasks, "launch").getRenderer();
        Anchor link = (Anchor) launch.createComponent(_get(tasks, 1)).getChildren().findFirst().orElseThrow();

        // The launch must answer 200 and, as checked next, store a result for Anna in this course.
        mockMvc.perform(get(link.getHref())).andExpect(status().isOk());

        List<TaskResult> results = neo4JBaseService.getTaskResultsForCourseForOneStudent(course.getCourseId(), anna.getStudentId());
        assertEquals(1, results.size());
        // The stored result is marked by the comment "called" rather than by a score.
        assertEquals("called", results.get(0).getComment());
    }

    @Test
    void theTasksPageNamesTheCourseOfItsAddressAndKeepsItsGridWhenThatCourseIsNotFound() throws Exception {
        // Opens the tasks page once through the course grid before navigating to it by id.
        _selectRow(_get(Grid.class), 0);
        // This course is created after the page was built, so only the route parameter can make
        // the page show it.
        Course other = data.course(group, subject, unique("Physik "));

        UI.getCurrent().navigate(StudentCourseTaskView.class, other.getCourseId());
        String courseLabel = _get(_get(StudentCourseTaskView.class), Html.class).getInnerHtml();
        assertTrue(courseLabel.contains(other.getName()), courseLabel);

        // For an id with no course, the page must stay shown with an empty task grid rather than
        // failing.
        UI.getCurrent().navigate(StudentCourseTaskView.class, "unbekannt");
        assertEquals(0, _size(_get(_get(StudentCourseTaskView.class), Grid.class)));
    }

    @Test
    void studentSeesHerResultsInTheGrades() {
        // The result is stored before navigation so the grades view loads it on entry.
        Lti13Score score = new Lti13Score();
        score.setScoreGiven(9f);
        score.setComment("sehr gut");
        neo4JBaseService.createTaskResult(task, anna.getStudentId(), score);
        UI.getCurrent().navigate(StudentGradesView.class);

        // The single course is preselected, with the description "name [subject]".
        assertEquals(course.getName() + " [" + subject.getSubjectName() + "]", ((ComboShort<?>) _get(ComboBox.class).getValue()).getDescription());
        Grid<?> grades = _get(Grid.class);
        assertEquals(1, _size(grades));
        // Columns are task id, task name, score, a second numeric column and comment; there is no
        // student column as in the teacher view.
        assertEquals(List.of(task.getTaskId(), task.getName(), "9.0", "0.0", "sehr gut"), _getFormattedRow(grades, 0));
    }
}
