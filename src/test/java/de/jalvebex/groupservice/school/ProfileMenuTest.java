/*
 * Checks the avatar menu of a logged-in user. Changing the password takes effect at the next
 * login, while two differing new passwords leave the stored one unchanged. "Profil ändern" updates
 * a teacher's first name, both in the database and in the session's teacher, and a student's last
 * name. "Version" shows the version from BuildProperties. changePassword finds the dialog fields
 * by their labels and the save button by its text.
 */
package de.jalvebex.groupservice.school;

import static com.github.mvysny.kaributesting.v10.ButtonKt._click;
import static com.github.mvysny.kaributesting.v10.HasValueUtilsKt._setValue;
import static com.github.mvysny.kaributesting.v10.LocatorJ._get;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.textfield.PasswordField;
import com.vaadin.flow.component.textfield.TextField;

import de.jalvebex.groupservice.UiTestBase;
import de.jalvebex.groupservice.model.node.Student;
import de.jalvebex.groupservice.model.node.Teacher;
import de.jalvebex.groupservice.service.security.CryptDecryptHelper;
import de.jalvebex.groupservice.ui.layout.MainAppLayout;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.boot.info.BuildProperties;

class ProfileMenuTest extends UiTestBase {

    /**
     * Differs from PASSWORD, so a login with the old one can be told apart from a login with the
     * new one.
     */
    private static final String NEW_PASSWORD = "Neu-456";

    private void changePassword(String password1, String password2) {
        SchoolSteps.clickAvatarItem("Passwort ändern");
        _setValue(_get(PasswordField.class, spec -> spec.withLabel("Neues Passwort")), password1);
        _setValue(_get(PasswordField.class, spec -> spec.withLabel("Neues Passwort wiederholen")), password2);
        _click(_get(Button.class, spec -> spec.withText("Speichern")));
    }

    @Test
    void aChangedPasswordWorksAtTheNextLoginAndTheOldOneNoMore() throws Exception {
        Teacher admin = createSchoolWithAdmin();
        login(admin.getLoginName(), PASSWORD, "Lehrer");
        notificationTexts();

        changePassword(NEW_PASSWORD, NEW_PASSWORD);
        // The confirmation is only checked after logout, together with the login attempts that
        // follow.
        SchoolSteps.logout();

        assertEquals(List.of("Das Passwort von Ada Admin wurde geändert."), notificationTexts());
        login(admin.getLoginName(), PASSWORD, "Lehrer");
        // The old password is refused once the change is saved.
        assertEquals(List.of("Anmeldung fehlgeschlagen"), notificationTexts());
        // After the failed login no main layout exists.
        assertNull(mainAppLayout());
        // The login form is still open with the login name filled in, so only the password is
        // typed again before submitting.
        _setValue(_get(PasswordField.class, spec -> spec.withId("tfPasswordId")), NEW_PASSWORD);
        _click(_get(Button.class, spec -> spec.withId("submitLoginId")));
        assertEquals(MainAppLayout.LayoutType.TEACHER_LAYOUT, mainAppLayout().getLayoutType());
    }

    @Test
    void newPasswordsThatDifferAreRefusedAndTheOldOneStays() throws Exception {
        Teacher admin = createSchoolWithAdmin();
        login(admin.getLoginName(), PASSWORD, "Lehrer");
        notificationTexts();

        changePassword(NEW_PASSWORD, NEW_PASSWORD + "x");

        assertEquals(List.of("Die neuen Passwörter stimmen nicht überein."), notificationTexts());
        // The stored, encrypted password is still the one set when the admin was created.
        assertEquals(admin.getPassword(), neo4JBaseService.findTeacherById(admin.getTeacherId()).getPassword());
    }

    @Test
    void aTeacherEditsTheOwnProfile() throws Exception {
        Teacher admin = createSchoolWithAdmin();
        login(admin.getLoginName(), PASSWORD, "Lehrer");

        SchoolSteps.clickAvatarItem("Profil ändern");
        _setValue(_get(TextField.class, spec -> spec.withId("tfFirstNameId")), "Adele");
        _click(_get(Button.class, spec -> spec.withId("BtnSaveId")));

        assertEquals("Adele", neo4JBaseService.findTeacherById(admin.getTeacherId()).getFirstName());
        // The teacher held in the session changes as well, not just the stored node.
        assertEquals("Adele", mainAppLayout().getLoggedInTeacher().getFirstName());
    }

    @Test
    void aStudentEditsTheOwnProfile() throws Exception {
        Teacher admin = createSchoolWithAdmin();
        String schoolId = neo4JBaseService.getSchoolForTeacherByLoginName(admin.getLoginName()).get(0).getSchoolId();
        String loginName = unique("schueler");
        Student student = SchoolSteps.createStudent(neo4JBaseService, schoolId, loginName);
        // The student is given an encrypted password, because without one the login fails (see
        // LoginTest).
        student.setPassword(CryptDecryptHelper.cryptString(PASSWORD));
        neo4JBaseService.saveStudent(student);
        login(loginName, PASSWORD, "Schüler");

        SchoolSteps.clickAvatarItem("Profil ändern");
        _setValue(_get(TextField.class, spec -> spec.withId("tfLastNameId")), "Schuelerin");
        _click(_get(Button.class, spec -> spec.withId("BtnSaveId")));

        assertEquals("Schuelerin", neo4JBaseService.findStudentByLoginName(loginName).getLastName());
    }

    @Test
    void theVersionComesFromTheBuildProperties() throws Exception {
        Teacher admin = createSchoolWithAdmin();
        login(admin.getLoginName(), PASSWORD, "Lehrer");

        SchoolSteps.clickAvatarItem("Version");

        // _get fails unless exactly one Div has this text, so this lookup is the assertion.
        _get(Div.class, spec -> spec.withText("Version : " + ctx.getBean(BuildProperties.class).getVersion()));
    }
}
