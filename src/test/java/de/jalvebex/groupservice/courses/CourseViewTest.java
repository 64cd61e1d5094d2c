/*
 * Walks an admin through adding, renaming and deleting one course of a learning group on the
 * teacher course screen, using Karibu's server-side Vaadin mock. Each UI step is checked against
 * what neo4JBaseService then returns from the store. SchoolData supplies the school, subject and
 * group. notificationTexts is called once with its result dropped before the first save, so the
 * assertion after that save can expect exactly the save's own message.
 */
package de.jalvebex.groupservice.courses;

import static com.github.mvysny.kaributesting.v10.ButtonKt._click;
import static com.github.mvysny.kaributesting.v10.GridKt._selectRow;
import static com.github.mvysny.kaributesting.v10.GridKt._size;
import static com.github.mvysny.kaributesting.v10.HasValueUtilsKt._setValue;
import static com.github.mvysny.kaributesting.v10.LocatorJ._get;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.datepicker.DatePicker;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.textfield.TextField;

import de.jalvebex.groupservice.UiTestBase;
import de.jalvebex.groupservice.model.node.Course;
import de.jalvebex.groupservice.model.node.LearningGroup;
import de.jalvebex.groupservice.model.node.Subject;
import de.jalvebex.groupservice.model.node.Teacher;
import de.jalvebex.groupservice.ui.layout.dialogs.ConfirmDialog;
import de.jalvebex.groupservice.ui.layout.dialogs.CourseDialog;
import de.jalvebex.groupservice.ui.layout.views.teacher.CourseView;

import java.time.LocalDate;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Job 7: courses ("manageCourses"). */
class CourseViewTest extends UiTestBase {

    @Test
    void adminCreatesEditsAndDeletesACourseOfAGroup() throws Exception {
        Teacher admin = createSchoolWithAdmin();
        SchoolData data = new SchoolData(neo4JBaseService, admin);
        // The test never picks a subject in the dialog, yet the saved course below is expected to
        // carry this subject's id.
        Subject subject = data.subject(unique("Mathe "));
        LearningGroup group = data.group(admin, unique("7a "));
        login(admin.getLoginName(), PASSWORD, "Lehrer");
        UI.getCurrent().navigate(CourseView.class);

        _click(_get(Button.class, spec -> spec.withText("Hinzufügen")));
        CourseDialog dialog = _get(CourseDialog.class);
        TextField name = _get(dialog, TextField.class, spec -> spec.withLabel("* Name des Kurses"));
        // A two-letter name is one below the three-character minimum, so the save must fail in
        // three ways: a field error, a notification, and no course stored for the group.
        _setValue(name, "Bi");
        _setValue(_get(dialog, DatePicker.class, spec -> spec.withLabel("Beginn")), LocalDate.now());
        notificationTexts();
        _click(_get(dialog, Button.class, spec -> spec.withText("Speichern")));
        assertEquals("Bitte mindestens 3 Zeichen eingeben (Buchstaben, Ziffern, Leerzeichen).", name.getErrorMessage());
        assertEquals(List.of("Fehler beim Speichern des Kurses: Validation has failed for some fields"), notificationTexts());
        assertTrue(neo4JBaseService.getCoursesForLearnGroup(group.getGroupId()).isEmpty());
        // Three characters meet the minimum, so the same dialog now saves.
        _setValue(name, "Bio");
        _click(_get(dialog, Button.class, spec -> spec.withText("Speichern")));

        List<Course> courses = neo4JBaseService.getCoursesForLearnGroup(group.getGroupId());
        assertEquals(1, courses.size());
        Course course = courses.get(0);
        assertEquals("Bio", course.getName());
        assertEquals(subject.getSubjectId(), course.getSubjectId());
        // Only the start date was set, so the end is expected twelve months after it: a start of
        // today gives an end one year from today.
        assertEquals(LocalDate.now().plusMonths(12), course.getEndsAtLocalTime());

        // The grid is located once and reused after each change, so the view must refresh this
        // same instance for the final size of 0 to hold.
        Grid<?> grid = _get(Grid.class);
        // Row 0 is the only course, and "Ändern" acts on the selected row.
        _selectRow(grid, 0);
        _click(_get(Button.class, spec -> spec.withText("Ändern")));
        dialog = _get(CourseDialog.class);
        _setValue(_get(dialog, TextField.class, spec -> spec.withLabel("* Name des Kurses")), "Algebra 2");
        _click(_get(dialog, Button.class, spec -> spec.withText("Speichern")));
        // Reading by the first course id shows the rename updated that course rather than storing
        // another one.
        assertEquals("Algebra 2", neo4JBaseService.findCourseById(course.getCourseId()).getName());

        _selectRow(grid, 0);
        // The first "Löschen" only opens a ConfirmDialog, and the second one, inside it, confirms
        // the deletion.
        _click(_get(Button.class, spec -> spec.withText("Löschen")));
        _click(_get(_get(ConfirmDialog.class), Button.class, spec -> spec.withText("Löschen")));
        assertTrue(neo4JBaseService.getCoursesForLearnGroup(group.getGroupId()).isEmpty());
        assertEquals(0, _size(grid));
    }
}
