/*
 * Tests the CSV import of students in two ways. Through the upload dialog of the students view,
 * good lines are saved once selected and bad lines are listed in a text area. A direct call to the
 * upload service checks the error message for each line. One helper builds every line, so only the
 * login and the email vary.
 */
package de.jalvebex.groupservice.admin;

import static com.github.mvysny.kaributesting.v10.ButtonKt._click;
import static com.github.mvysny.kaributesting.v10.GridKt._selectAll;
import static com.github.mvysny.kaributesting.v10.GridKt._size;
import static com.github.mvysny.kaributesting.v10.LocatorJ._get;
import static com.github.mvysny.kaributesting.v10.UploadKt._upload;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.textfield.TextArea;
import com.vaadin.flow.component.upload.Upload;

import de.jalvebex.groupservice.UiTestBase;
import de.jalvebex.groupservice.model.node.Student;
import de.jalvebex.groupservice.model.node.Teacher;
import de.jalvebex.groupservice.service.groupservice.StudentUploadService;
import de.jalvebex.groupservice.ui.layout.dialogs.StudentUploadDialog;
import de.jalvebex.groupservice.ui.layout.views.teacher.AllStudentView;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** Job 2: students from a CSV upload, and the rules for its lines. */
class StudentUploadTest extends UiTestBase {

    @Autowired
    private StudentUploadService studentUploadService;

    private static String line(String login, String email) {
        return "Max;Muster;7a;;;" + email + ";" + login + "\n";
    }

    @Test
    void uploadedGoodLinesAreSavedInTheSchoolAndBadLinesReported() throws Exception {
        Teacher admin = createSchoolWithAdmin();
        login(admin.getLoginName(), PASSWORD, "Lehrer");
        UI.getCurrent().navigate(AllStudentView.class);
        String good = unique("csv");
        String csv = line(good, good + "@schule.de") + line(unique("csv"), "keine-mail");

        _click(_get(Button.class, spec -> spec.withId("BtnUploadId")));
        StudentUploadDialog dialog = _get(StudentUploadDialog.class);
        _upload(_get(dialog, Upload.class), "schueler.csv", "text/csv", csv.getBytes(StandardCharsets.UTF_8));
        assertTrue(_get(dialog, TextArea.class).getValue().startsWith("Zeile 2: [keine-mail]"));
        // Selects every row the dialog offers; only the good line reaches the students grid, which
        // then shows one row.
        _selectAll(_get(dialog, Grid.class));
        _click(_get(dialog, Button.class, spec -> spec.withText("Speichern")));

        Grid<?> studentGrid = _get(Grid.class);
        assertEquals(1, _size(studentGrid));
        assertEquals(good, neo4JBaseService.getStudentsPerSchool(mainAppLayout().getSchoolId()).get(0).getLoginName());
    }

    @Test
    void linesWithAnExistingLoginOrEmailOrAMalformedEmailAreSkippedAndCommentsIgnored() {
        // Stored directly in the database, so its login and its email are already taken when the
        // file is read.
        Student existing = new Student("Eva", "Da", unique("da") + "@schule.de", "", "", "", unique("da"), null);
        existing.setStudentId(unique("id"));
        neo4JBaseService.createStudent(existing);
        String good = unique("csv");
        String csv = "# Vorname;Nachname;...\n"
                + line(good, good + "@schule.de")
                + line(existing.getLoginName(), unique("neu") + "@schule.de")
                + line(unique("csv"), existing.getEmail())
                + line(unique("csv"), "max@");

        StringBuilder errors = new StringBuilder();
        // Errors are appended to the builder separated by newlines; only the valid students are
        // returned.
        List<Student> students = studentUploadService.convertUploadFile(
                new ByteArrayInputStream(csv.getBytes(StandardCharsets.UTF_8)), errors, Locale.GERMAN);

        assertEquals(List.of(good), students.stream().map(Student::getLoginName).toList());
        String[] lines = errors.toString().split("\n");
        // Exactly three errors, because the comment line and the good line add none.
        assertEquals(3, lines.length, errors.toString());
        assertEquals("Zeile 3: Den Anmeldenamen " + existing.getLoginName() + " gibt es schon.", lines[0]);
        assertEquals("Zeile 4: Die E-Mail " + existing.getEmail() + " gibt es schon.", lines[1]);
        assertTrue(lines[2].startsWith("Zeile 5: [max@] ist keine gültige E-Mail-Adresse."), lines[2]);
    }
}
