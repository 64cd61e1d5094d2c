/*
 * Drives the admin's students view. Each test logs in as a fresh school's admin and adds students
 * through the form with unique login names and emails. It then edits, bulk-edits, deletes or sets
 * passwords through the view's buttons and dialogs. Results are read back from Neo4j by login
 * name, besides counting grid rows.
 */
package de.jalvebex.groupservice.admin;

import static com.github.mvysny.kaributesting.v10.ButtonKt._click;
import static com.github.mvysny.kaributesting.v10.GridKt._selectAll;
import static com.github.mvysny.kaributesting.v10.GridKt._selectRow;
import static com.github.mvysny.kaributesting.v10.GridKt._size;
import static com.github.mvysny.kaributesting.v10.HasValueUtilsKt._setValue;
import static com.github.mvysny.kaributesting.v10.LocatorJ._get;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.textfield.PasswordField;
import com.vaadin.flow.component.textfield.TextField;

import de.jalvebex.groupservice.UiTestBase;
import de.jalvebex.groupservice.model.node.Student;
import de.jalvebex.groupservice.model.node.Teacher;
import de.jalvebex.groupservice.service.security.CryptDecryptHelper;
import de.jalvebex.groupservice.ui.layout.dialogs.ConfirmDialog;
import de.jalvebex.groupservice.ui.layout.dialogs.PasswordChangeDialog;
import de.jalvebex.groupservice.ui.layout.views.teacher.AllStudentView;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 1: the admin's students screen ("allStudents"). */
class StudentAdminTest extends UiTestBase {

    private Teacher admin;

    @BeforeEach
    void loginAsAdmin() throws Exception {
        admin = createSchoolWithAdmin();
        login(admin.getLoginName(), PASSWORD, "Lehrer");
        UI.getCurrent().navigate(AllStudentView.class);
    }

    @SuppressWarnings("unchecked")
    private static Grid<Student> grid() {
        // Karibu's _get fails unless exactly one Grid is found, so this relies on the view holding
        // a single grid.
        return _get(Grid.class);
    }

    private static String addStudent(String lastName) {
        // The random suffix keeps the login and the email derived from it apart from students that
        // other tests store in the shared database.
        String login = unique("stud");
        _click(_get(Button.class, spec -> spec.withId("BtnNewId")));
        _setValue(_get(TextField.class, spec -> spec.withId("tfFirstNameId")), "Max");
        _setValue(_get(TextField.class, spec -> spec.withId("tfLastNameId")), lastName);
        _setValue(_get(TextField.class, spec -> spec.withId("tfEmailId")), login + "@schule.de");
        _setValue(_get(TextField.class, spec -> spec.withId("tfLoginNameId")), login);
        _click(_get(Button.class, spec -> spec.withId("BtnSaveId")));
        // The login name is returned so callers can look the stored student up again.
        return login;
    }

    @Test
    void adminAddsEditsAndDeletesAStudent() {
        String login = addStudent("Muster");
        // The grid shows one row although other tests store students too, so it lists this
        // school's students only.
        assertEquals(1, _size(grid()));
        assertEquals("Muster", neo4JBaseService.findStudentByLoginName(login).getLastName());

        // Change edits the selected row; only the last name is replaced before saving.
        _selectRow(grid(), 0);
        _click(_get(Button.class, spec -> spec.withId("BtnChangeId")));
        _setValue(_get(TextField.class, spec -> spec.withId("tfLastNameId")), "Neumann");
        _click(_get(Button.class, spec -> spec.withId("BtnSaveId")));
        assertEquals("Neumann", neo4JBaseService.findStudentByLoginName(login).getLastName());

        _selectRow(grid(), 0);
        _click(_get(Button.class, spec -> spec.withId("BtnDeleteId")));
        _click(_get(_get(ConfirmDialog.class), Button.class, spec -> spec.withText("Löschen")));
        assertEquals(0, _size(grid()));
        // After the confirmed delete, the lookup by login name returns null.
        assertNull(neo4JBaseService.findStudentByLoginName(login));
    }

    @Test
    void bulkEditSetsTheCommentsOfAllSelectedStudents() {
        String login1 = addStudent("Eins");
        String login2 = addStudent("Zwei");

        // Both rows are selected, so Change opens the form for several students at once; only the
        // comment field is set and saved to each.
        _selectAll(grid());
        _click(_get(Button.class, spec -> spec.withId("BtnChangeId")));
        _setValue(_get(TextField.class, spec -> spec.withId("tfComment1Id")), "7b");
        _click(_get(Button.class, spec -> spec.withId("BtnSaveId")));

        assertEquals("7b", neo4JBaseService.findStudentByLoginName(login1).getComment1());
        assertEquals("7b", neo4JBaseService.findStudentByLoginName(login2).getComment1());
    }

    @Test
    void adminSetsTheStudentsPassword() throws Exception {
        String login = addStudent("Muster");

        _selectRow(grid(), 0);
        _click(_get(Button.class, spec -> spec.withId("BtnPasswordId")));
        PasswordChangeDialog dialog = _get(PasswordChangeDialog.class);
        _setValue(_get(dialog, PasswordField.class, spec -> spec.withLabel("Neues Passwort")), "Neu-4711");
        _setValue(_get(dialog, PasswordField.class, spec -> spec.withLabel("Neues Passwort wiederholen")), "Neu-4711");
        _click(_get(dialog, Button.class, spec -> spec.withText("Speichern")));

        Student student = neo4JBaseService.findStudentByLoginName(login);
        // Decrypting the stored value gives back the typed password, so the password is stored
        // encrypted in a reversible form.
        assertEquals("Neu-4711", CryptDecryptHelper.decrypt(student.getPassword()));
        // The student's toString must not contain the stored encrypted password.
        assertFalse(student.toString().contains(student.getPassword()), "the password stays out of logs");
    }
}
