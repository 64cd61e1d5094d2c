/*
 * Drives the subjects view as a fresh school's admin. Subjects are added and changed through the
 * subject dialog and deleted after a confirmation. Each step is checked in the grid, in Neo4j and
 * in the notifications shown. A subject that a course refers to must survive the delete and report
 * an error.
 */
package de.jalvebex.groupservice.admin;

import static com.github.mvysny.kaributesting.v10.ButtonKt._click;
import static com.github.mvysny.kaributesting.v10.GridKt._selectRow;
import static com.github.mvysny.kaributesting.v10.GridKt._size;
import static com.github.mvysny.kaributesting.v10.HasValueUtilsKt._setValue;
import static com.github.mvysny.kaributesting.v10.LocatorJ._get;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.textfield.TextArea;
import com.vaadin.flow.component.textfield.TextField;

import de.jalvebex.groupservice.UiTestBase;
import de.jalvebex.groupservice.model.node.Course;
import de.jalvebex.groupservice.model.node.Subject;
import de.jalvebex.groupservice.model.node.Teacher;
import de.jalvebex.groupservice.ui.layout.dialogs.ConfirmDialog;
import de.jalvebex.groupservice.ui.layout.dialogs.SubjectDialog;
import de.jalvebex.groupservice.ui.layout.views.teacher.SubjectView;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 6: the subjects of the school ("subjects"). */
class SubjectAdminTest extends UiTestBase {

    @BeforeEach
    void loginAsAdmin() throws Exception {
        Teacher admin = createSchoolWithAdmin();
        login(admin.getLoginName(), PASSWORD, "Lehrer");
        UI.getCurrent().navigate(SubjectView.class);
        // Drops the notifications from login and navigation, so each test starts with none.
        notificationTexts();
    }

    private String schoolId() {
        return mainAppLayout().getSchoolId();
    }

    @SuppressWarnings("unchecked")
    private static Grid<Subject> grid() {
        // Fails unless the view holds exactly one grid.
        return _get(Grid.class);
    }

    private static void fillDialog(String name, String description) {
        SubjectDialog dialog = _get(SubjectDialog.class);
        // The dialog holds a single text field for the name and a single text area for the
        // description.
        _setValue(_get(dialog, TextField.class), name);
        _setValue(_get(dialog, TextArea.class), description);
        _click(_get(dialog, Button.class, spec -> spec.withText("Speichern")));
    }

    /**
     * Deletes the first row through the confirmation dialog, then returns the notifications this
     * caused and clears them.
     */
    private static List<String> delete() {
        _selectRow(grid(), 0);
        _click(_get(Button.class, spec -> spec.withText("Löschen")));
        _click(_get(_get(ConfirmDialog.class), Button.class, spec -> spec.withText("Löschen")));
        return notificationTexts();
    }

    @Test
    void adminCreatesEditsAndDeletesASubject() {
        _click(_get(Button.class, spec -> spec.withText("Hinzufügen")));
        fillDialog("Mathematik", "Zahlen und Formen");
        assertEquals(1, _size(grid()));

        _selectRow(grid(), 0);
        _click(_get(Button.class, spec -> spec.withText("Ändern")));
        fillDialog("Bio", "Zellen");
        Subject subject = neo4JBaseService.findSubjectsBySchoolId(schoolId()).get(0);
        assertEquals(List.of("Bio", "Zellen"), List.of(subject.getSubjectName(), subject.getDescription()));

        // Clears the save notifications so that delete returns only the deletion message.
        notificationTexts();
        assertEquals(List.of("Fach Bio gelöscht."), delete());
        assertEquals(0, _size(grid()));
        assertEquals(List.of(), neo4JBaseService.findSubjectsBySchoolId(schoolId()));
    }

    @Test
    void aSubjectThatACourseUsesIsNotDeleted() throws Exception {
        Subject subject = new Subject();
        subject.setSubjectName("Physik");
        subject.setDescription("Kräfte");
        // Made outside the UI; the subject's id is read back from the object after createSubject
        // stores it.
        neo4JBaseService.createSubject(subject, schoolId());
        Course course = new Course();
        course.setName(unique("Kurs "));
        course.setSubjectId(subject.getSubjectId());
        // The course takes the subject's id and is stored under a random group id.
        neo4JBaseService.createCourse(course, unique("keine-gruppe"));
        // Navigating again reloads the grid so it shows the subject stored directly.
        UI.getCurrent().navigate(SubjectView.class);

        List<String> texts = delete();
        // The error text must start with the still-existing-courses reason, and the subject's row
        // must remain.
        assertTrue(texts.get(0).startsWith("Fehler beim Löschen des Fachs: still existing Courses"), texts.toString());
        assertEquals(1, _size(grid()));
    }
}
