/*
 * Tests how students are put into a learning group, both through AssignStudentToLearningGroupView
 * and directly through updateLearningGroup of the service. In the view, students are moved from
 * the first grid to the second with the right-arrow button and then saved. Saving runs in a
 * background thread, so awaitNotification polls for the answer instead of reading it right after
 * the click. The service tests check the returned CreateDeleteCounter and, through the last flag,
 * whether tasks of the group's courses follow the membership change.
 */
package de.jalvebex.groupservice.courses;

import static com.github.mvysny.kaributesting.v10.ButtonKt._click;
import static com.github.mvysny.kaributesting.v10.GridKt._select;
import static com.github.mvysny.kaributesting.v10.HasValueUtilsKt._setValue;
import static com.github.mvysny.kaributesting.v10.LocatorJ._assertNone;
import static com.github.mvysny.kaributesting.v10.LocatorJ._find;
import static com.github.mvysny.kaributesting.v10.LocatorJ._get;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.mvysny.kaributesting.v10.MockVaadin;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.combobox.ComboBox;
import com.vaadin.flow.component.dialog.Dialog;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.icon.VaadinIcon;

import de.jalvebex.groupservice.UiTestBase;
import de.jalvebex.groupservice.model.CreateDeleteCounter;
import de.jalvebex.groupservice.model.node.Course;
import de.jalvebex.groupservice.model.node.LearningGroup;
import de.jalvebex.groupservice.model.node.Student;
import de.jalvebex.groupservice.model.node.Task;
import de.jalvebex.groupservice.model.node.Teacher;
import de.jalvebex.groupservice.model.ui.ComboShort;
import de.jalvebex.groupservice.service.neo4j.Neo4JStudentToLearningGroupService;
import de.jalvebex.groupservice.ui.layout.views.teacher.AssignStudentToLearningGroupView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** Job 5: students into a learning group ("learningGroups", Neo4JStudentToLearningGroupService). */
class StudentsIntoLearningGroupTest extends UiTestBase {

    @Autowired
    private Neo4JStudentToLearningGroupService service;

    private Teacher admin;
    private SchoolData data;
    private LearningGroup group;
    private Student anna;
    private Student bert;
    private Student carl;

    /**
     * Every test gets a fresh school, group and three students who are in no group yet.
     */
    @BeforeEach
    void school() throws Exception {
        admin = createSchoolWithAdmin();
        data = new SchoolData(neo4JBaseService, admin);
        group = data.group(admin, unique("7a "));
        anna = data.student("Anna", PASSWORD);
        bert = data.student("Bert", PASSWORD);
        carl = data.student("Carl", PASSWORD);
    }

    @Test
    void adminMovesStudentsIntoTheGroupAndSaves() throws Exception {
        login(admin.getLoginName(), PASSWORD, "Lehrer");
        UI.getCurrent().navigate(AssignStudentToLearningGroupView.class);
        // Drops notifications raised while the view opened, so only the save's answer is awaited.
        notificationTexts();

        @SuppressWarnings("unchecked")
        List<Grid<Student>> grids = (List<Grid<Student>>) (List<?>) _find(Grid.class);
        // Students are selected and moved one at a time, each with its own arrow click.
        for (Student student : List.of(anna, carl)) {
            _select(grids.get(0), student);
            _click(_get(Button.class, spec -> spec.withIcon(VaadinIcon.ARROW_RIGHT)));
        }
        _click(_get(Button.class, spec -> spec.withText("Speichern")));

        // The group was empty, so moving two students gives 2 created and 0 removed.
        assertEquals("Gespeichert: 2 Zuordnungen angelegt, 0 entfernt.", awaitNotification("Gespeichert"));
        // Set.copyOf makes the comparison ignore the order in which members come back.
        assertEquals(Set.of(anna, carl), Set.copyOf(neo4JBaseService.getStudentsPerLearnGroup(group.getGroupId())));
    }

    @Test
    void theMoveButtonsComeBackWhenATeacherWithGroupsFollowsOneWithout() throws Exception {
        // Lea belongs to the school but has no group. Switching to her and back to the admin must
        // leave the arrow button findable and clickable, or the steps below fail.
        Teacher lea = createTeacher(data.schoolId, "Lea", "Zander");
        login(admin.getLoginName(), PASSWORD, "Lehrer");
        UI.getCurrent().navigate(AssignStudentToLearningGroupView.class);

        @SuppressWarnings("unchecked")
        ComboBox<ComboShort<Teacher>> teachers = _get(ComboBox.class, spec -> spec.withLabel("Lehrer der Schule"));
        _setValue(teachers, new ComboShort<>(lea, "Lea Zander"));
        _setValue(teachers, new ComboShort<>(admin, "Ada Admin"));
        @SuppressWarnings("unchecked")
        List<Grid<Student>> grids = (List<Grid<Student>>) (List<?>) _find(Grid.class);
        _select(grids.get(0), anna);
        _click(_get(Button.class, spec -> spec.withIcon(VaadinIcon.ARROW_RIGHT)));
        _click(_get(Button.class, spec -> spec.withText("Speichern")));

        assertEquals("Gespeichert: 1 Zuordnungen angelegt, 0 entfernt.", awaitNotification("Gespeichert"));
    }

    @Test
    void aSaveThatFailsClosesTheWaitDialogAndSaysWhy() throws Exception {
        login(admin.getLoginName(), PASSWORD, "Lehrer");
        UI.getCurrent().navigate(AssignStudentToLearningGroupView.class);
        // Clearing the second combo box makes the save fail with a NullPointerException in the
        // background.
        _setValue(_find(ComboBox.class).get(1), null);

        @SuppressWarnings("unchecked")
        List<Grid<Student>> grids = (List<Grid<Student>>) (List<?>) _find(Grid.class);
        _select(grids.get(0), anna);
        _click(_get(Button.class, spec -> spec.withIcon(VaadinIcon.ARROW_RIGHT)));
        _click(_get(Button.class, spec -> spec.withText("Speichern")));

        // The return value is unused: finding the message is the check, and awaitNotification
        // throws if it never appears.
        awaitNotification("java.lang.NullPointerException");
        // The wait dialog shown during saving must be closed once the failure is reported.
        _assertNone(Dialog.class);
    }

    @Test
    void updateWithAssignGivesTheAddedStudentsTheGroupsTasksAndTakesThemFromTheRemoved() throws Exception {
        Course course = data.course(group, data.subject(unique("Mathe ")), unique("Kurs "));
        Task headline = data.task(course, "headline", "Kapitel", "0001");
        Task task = data.task(course, "url", unique("aufgabe"), "0002");
        // The first call enrols Anna and Bert and, with true, gives them the course's tasks.
        service.updateLearningGroup(group.getGroupId(), Set.of(anna, bert), true);

        // Replacing {Anna, Bert} by {Bert, Carl} adds Carl (1 created) and removes Anna (1
        // deleted); Bert stays and is counted in neither.
        CreateDeleteCounter counter = service.updateLearningGroup(group.getGroupId(), Set.of(bert, carl), true);

        assertEquals(1, counter.getCreated());
        assertEquals(1, counter.getDeleted());
        assertEquals(Set.of(bert, carl), Set.copyOf(neo4JBaseService.getStudentsPerLearnGroup(group.getGroupId())));
        // The URL task now belongs to exactly Bert and Carl, so Anna lost it; the headline is
        // given to no one.
        assertEquals(Set.of(bert, carl), Set.copyOf(neo4JBaseService.getStudentsPerTask(task.getTaskId())));
        assertTrue(neo4JBaseService.getStudentsPerTask(headline.getTaskId()).isEmpty());
    }

    @Test
    void updateWithoutAssignLeavesTheTasksAsTheyAre() throws Exception {
        Course course = data.course(group, data.subject(unique("Mathe ")), unique("Kurs "));
        Task task = data.task(course, "url", unique("aufgabe"), "0001");
        service.updateLearningGroup(group.getGroupId(), Set.of(anna), true);

        // With false, membership changes the same way, but the task keeps Anna and Bert does not
        // get it.
        CreateDeleteCounter counter = service.updateLearningGroup(group.getGroupId(), Set.of(bert), false);

        assertEquals(1, counter.getCreated());
        assertEquals(1, counter.getDeleted());
        assertEquals(List.of(bert), neo4JBaseService.getStudentsPerLearnGroup(group.getGroupId()));
        assertEquals(List.of(anna), neo4JBaseService.getStudentsPerTask(task.getTaskId()));
    }

    /** the view saves in a background thread and shows its answer through ui.access */
    private static String awaitNotification(String start) throws InterruptedException {
        // Polls up to 100 times with a 100 ms pause, about 10 seconds in all. Each round runs the
        // UI queue so the background thread's queued ui.access calls execute, then collects
        // notification texts.
        List<String> seen = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            MockVaadin.runUIQueue();
            // Texts are kept across rounds, so one read in an earlier round still matches, and all
            // of them appear in the failure message.
            seen.addAll(notificationTexts());
            for (String text : seen) {
                // Matching by prefix allows variable endings such as counts or exception details.
                if (text.startsWith(start)) {
                    return text;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no notification '" + start + "' among " + seen);
    }
}
