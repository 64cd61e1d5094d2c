/*
 * Drives the school registration form in a Karibu-simulated Vaadin UI. fillForm opens HomeView,
 * follows the drawer link to the form, fills each field by its id and clicks save. The success
 * test checks the notification, the stored admin and the decrypted password, the school's
 * timestamps, and a later login into the teacher layout. The three refusal tests check a field
 * error or a notification, and that no teacher with the chosen login name was stored.
 */
package de.jalvebex.groupservice.school;

import static com.github.mvysny.kaributesting.v10.ButtonKt._click;
import static com.github.mvysny.kaributesting.v10.HasValueUtilsKt._setValue;
import static com.github.mvysny.kaributesting.v10.LocatorJ._get;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.mvysny.kaributesting.v10.HasValidationUtilsKt;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.textfield.PasswordField;
import com.vaadin.flow.component.textfield.TextField;

import de.jalvebex.groupservice.UiTestBase;
import de.jalvebex.groupservice.model.node.School;
import de.jalvebex.groupservice.model.node.Teacher;
import de.jalvebex.groupservice.service.security.CryptDecryptHelper;
import de.jalvebex.groupservice.ui.layout.MainAppLayout;
import de.jalvebex.groupservice.ui.layout.views.teacher.HomeView;

import java.util.List;

import org.junit.jupiter.api.Test;

class CreateSchoolTest extends UiTestBase {

    /**
     * Only the school name, the login name and the second password vary. The first password is
     * always PASSWORD, and the other fields are fixed.
     */
    private void fillForm(String schoolName, String loginName, String password2) {
        UI.getCurrent().navigate(HomeView.class);
        SchoolSteps.clickDrawerLink("schoolLink");
        _setValue(_get(TextField.class, spec -> spec.withId("tfSchoolNameId")), schoolName);
        _setValue(_get(TextField.class, spec -> spec.withId("tfSchoolZipId")), "12345");
        _setValue(_get(TextField.class, spec -> spec.withId("tfFirstNameId")), "Erna");
        _setValue(_get(TextField.class, spec -> spec.withId("tfLastNameId")), "Gruenderin");
        _setValue(_get(TextField.class, spec -> spec.withId("tfLoginNameId")), loginName);
        _setValue(_get(PasswordField.class, spec -> spec.withId("pfPassword1Id")), PASSWORD);
        _setValue(_get(PasswordField.class, spec -> spec.withId("pfPassword2Id")), password2);
        _click(_get(Button.class, spec -> spec.withId("BtnSaveSchoolId")));
    }

    @Test
    void createsTheSchoolWithItsAdminWhoThenLogsIn() throws Exception {
        String schoolName = unique("Gesamtschule ");
        String loginName = unique("gruender");

        fillForm(schoolName, loginName, PASSWORD);

        assertEquals(List.of("Die Schule " + schoolName + " wurde angelegt. Bitte als " + loginName + " anmelden."),
                notificationTexts());
        Teacher teacher = neo4JBaseService.findTeacherByLoginName(loginName);
        assertTrue(teacher.getAdmin());
        // The password is stored encrypted, and decrypting it gives back the typed one.
        assertEquals(PASSWORD, CryptDecryptHelper.decrypt(teacher.getPassword()));
        School school = neo4JBaseService.getSchoolForTeacherByLoginName(loginName).get(0);
        assertEquals(schoolName, school.getName());
        // Both timestamps must be set, that is greater than zero, when the school is created.
        assertTrue(school.getCreatedAt() > 0 && school.getModifiedAt() > 0);

        login(loginName, PASSWORD, "Lehrer");
        assertEquals(MainAppLayout.LayoutType.TEACHER_LAYOUT, mainAppLayout().getLayoutType());
    }

    @Test
    void refusesASchoolNameShorterThanTenCharacters() {
        String loginName = unique("gruender");

        // "Kurzname" has 8 characters, two below the minimum of 10.
        fillForm("Kurzname", loginName, PASSWORD);

        HasValidationUtilsKt._expectInvalid(_get(TextField.class, spec -> spec.withId("tfSchoolNameId")),
                "Der Name der Schule muss mindestens 10 Zeichen haben (Buchstaben, Ziffern, Leerzeichen, Komma, Bindestrich, Punkt).");
        // The form stops before saving, so no teacher exists under the login name.
        assertNull(neo4JBaseService.findTeacherByLoginName(loginName));
    }

    @Test
    void refusesTwoPasswordsThatDiffer() {
        String loginName = unique("gruender");

        // Differing passwords are reported as a notification, not as an error on a field.
        fillForm(unique("Gesamtschule "), loginName, PASSWORD + "x");

        assertEquals(List.of("Die neuen Passwörter stimmen nicht überein."), notificationTexts());
        assertNull(neo4JBaseService.findTeacherByLoginName(loginName));
    }

    @Test
    void refusesEmptyPasswords() {
        String loginName = unique("gruender");
        // fillForm already left the second password empty, so clearing the first one below submits
        // the form with both passwords empty.
        fillForm(unique("Gesamtschule "), loginName, "");
        PasswordField password1 = _get(PasswordField.class, spec -> spec.withId("pfPassword1Id"));

        _setValue(password1, "");
        _click(_get(Button.class, spec -> spec.withId("BtnSaveSchoolId")));

        // The error is shown on the first password field.
        HasValidationUtilsKt._expectInvalid(password1, "Bitte ein Passwort eingeben.");
        assertNull(neo4JBaseService.findTeacherByLoginName(loginName));
    }
}
