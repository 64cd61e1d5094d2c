/*
 * Checks the teacher grade grid of TaskViewWithGradeAsSubView: once a course is chosen, it lists
 * one row per URL task and student of that course. Each row shows the score, a second numeric
 * column and the comment, or "0.0", "0.0" and "nicht ausgeführt" where no result exists. The data
 * are built with SchoolData before login. Both students are enrolled through the learning-group
 * service, and one result is stored directly with createTaskResult.
 */
package de.jalvebex.groupservice.courses;

import static com.github.mvysny.kaributesting.v10.GridKt._getFormattedRow;
import static com.github.mvysny.kaributesting.v10.GridKt._size;
import static com.github.mvysny.kaributesting.v10.HasValueUtilsKt._setValue;
import static com.github.mvysny.kaributesting.v10.LocatorJ._get;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.combobox.ComboBox;
import com.vaadin.flow.component.grid.Grid;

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
import de.jalvebex.groupservice.ui.layout.views.teacher.TaskViewWithGradeAsSubView;
import de.jalvebex.lti13.lti13models.model.lti.grades.Lti13Score;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** Job 9: grades ("manageTasksAndGrades", TaskViewWithGradeAsSubView). */
class GradesViewTest extends UiTestBase {

    /**
     * Used only to put both students into the group before the view is opened.
     */
    @Autowired
    private Neo4JStudentToLearningGroupService studentToLearningGroupService;

    @Test
    void teacherSeesTheResultsOfAllStudentsPerTaskOfTheChosenCourse() throws Exception {
        Teacher admin = createSchoolWithAdmin();
        SchoolData data = new SchoolData(neo4JBaseService, admin);
        Subject subject = data.subject(unique("Mathe "));
        LearningGroup group = data.group(admin, unique("7a "));
        Course algebra = data.course(group, subject, "Algebra");
        Course geometry = data.course(group, subject, "Geometrie");
        // Tasks are created out of structure order ("0002" before "0001") and a headline is added,
        // so the expected rows also prove sorting by structure and that headline tasks are left
        // out.
        Task second = data.task(algebra, "url", "Gleichungen", "0002");
        Task first = data.task(algebra, "url", "Terme", "0001");
        data.task(algebra, "headline", "Kapitel", "0000");
        Task triangles = data.task(geometry, "url", "Dreiecke", "0001");
        Student bert = data.student("Bert", PASSWORD);
        Student anna = data.student("Anna", PASSWORD);
        // Bert is created before Anna, yet Anna's rows come first below, so students are expected
        // in name order within each task.
        studentToLearningGroupService.updateLearningGroup(group.getGroupId(), Set.of(anna, bert), true);
        Lti13Score score = new Lti13Score();
        // Only Anna's result on "Gleichungen" exists; every other task and student pair must show
        // the defaults.
        score.setScoreGiven(7.5f);
        score.setComment("gut");
        neo4JBaseService.createTaskResult(second, anna.getStudentId(), score);

        login(admin.getLoginName(), PASSWORD, "Lehrer");
        UI.getCurrent().navigate(TaskViewWithGradeAsSubView.class);
        @SuppressWarnings("unchecked")
        Grid<TaskResult> grid = _get(Grid.class);
        @SuppressWarnings("unchecked")
        ComboBox<ComboShort<Course>> courses = _get(ComboBox.class, spec -> spec.withLabel("Kurse der Lerngruppe"));
        // Choosing Algebra is what fills the grid with that course's rows.
        _setValue(courses, new ComboShort<>(algebra, algebra.getName()));

        // Two URL tasks times two students gives 4 rows, and the headline adds none. Order is
        // "0001" before "0002", then Anna before Bert.
        assertEquals(4, _size(grid));
        assertEquals(List.of(first.getTaskId(), "Terme", "Sam Anna", "0.0", "0.0", "nicht ausgeführt"), _getFormattedRow(grid, 0));
        assertEquals(List.of(first.getTaskId(), "Terme", "Sam Bert", "0.0", "0.0", "nicht ausgeführt"), _getFormattedRow(grid, 1));
        assertEquals(List.of(second.getTaskId(), "Gleichungen", "Sam Anna", "7.5", "0.0", "gut"), _getFormattedRow(grid, 2));
        assertEquals("Sam Bert", _getFormattedRow(grid, 3).get(2));

        // Geometrie has one URL task, so switching replaces the rows with 1 × 2 = 2.
        _setValue(courses, new ComboShort<>(geometry, geometry.getName()));
        assertEquals(2, _size(grid));
        assertEquals(triangles.getTaskId(), _getFormattedRow(grid, 0).get(0));
    }
}
