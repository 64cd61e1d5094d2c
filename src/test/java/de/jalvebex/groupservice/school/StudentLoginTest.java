package de.jalvebex.groupservice.school;

import static com.github.mvysny.kaributesting.v10.ButtonKt._click;
import static com.github.mvysny.kaributesting.v10.GridKt._selectRow;
import static com.github.mvysny.kaributesting.v10.HasValueUtilsKt._setValue;
import static com.github.mvysny.kaributesting.v10.LocatorJ._get;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.textfield.PasswordField;
import com.vaadin.flow.component.textfield.TextField;

import de.jalvebex.groupservice.UiTestBase;
import de.jalvebex.groupservice.model.node.Teacher;
import de.jalvebex.groupservice.ui.layout.MainAppLayout;
import de.jalvebex.groupservice.ui.layout.dialogs.PasswordChangeDialog;
import de.jalvebex.groupservice.ui.layout.views.students.StudentCourseView;

import org.junit.jupiter.api.Test;

class StudentLoginTest extends UiTestBase {

    @Test
    void aStudentTheAdminCreatedLogsInAndLandsOnTheCourses() throws Exception {
        Teacher admin = createSchoolWithAdmin();
        String loginName = unique("schueler");
        login(admin.getLoginName(), PASSWORD, "Lehrer");
        SchoolSteps.clickDrawerLink("linkUserMgmt");
        _click(_get(Button.class, spec -> spec.withId("BtnNewId")));
        _setValue(_get(TextField.class, spec -> spec.withId("tfFirstNameId")), "Sina");
        _setValue(_get(TextField.class, spec -> spec.withId("tfLastNameId")), "Schueler");
        _setValue(_get(TextField.class, spec -> spec.withId("tfEmailId")), loginName + "@schule.de");
        _setValue(_get(TextField.class, spec -> spec.withId("tfLoginNameId")), loginName);
        // The new student is saved without a password, as StudentDialog does.
        _click(_get(Button.class, spec -> spec.withId("BtnSaveId")));
        // Row 0 is taken to be the student just created.
        _selectRow(_get(Grid.class), 0);
        // The admin sets the student's password through the password dialog.
        _click(_get(Button.class, spec -> spec.withId("BtnPasswordId")));
        PasswordChangeDialog dialog = _get(PasswordChangeDialog.class);
        // Fields are looked up inside the dialog, so controls outside it with the same labels are
        // not matched.
        _setValue(_get(dialog, PasswordField.class, spec -> spec.withLabel("Neues Passwort")), PASSWORD);
        _setValue(_get(dialog, PasswordField.class, spec -> spec.withLabel("Neues Passwort wiederholen")), PASSWORD);
        _click(_get(dialog, Button.class, spec -> spec.withText("Speichern")));
        // Logs out the admin first, so the next login starts from the login form.
        SchoolSteps.logout();

        login(loginName, PASSWORD, "Schüler");

        // A student login gets the student layout and is held as the logged-in student.
        assertEquals(MainAppLayout.LayoutType.STUDENT_LAYOUT, mainAppLayout().getLayoutType());
        assertEquals(loginName, mainAppLayout().getLoggedInStudent().getLoginName());
        // Fails unless the course view is shown right after login.
        _get(StudentCourseView.class);
    }
}
