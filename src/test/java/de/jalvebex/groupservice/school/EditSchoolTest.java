/*
 * Checks the school edit form that opens from the drawer link "linkSchoolMgmt". An admin sees the
 * stored name, saves a new one, and the school is stored with that name while keeping its creation
 * time; the layout header then shows the new name. A teacher of the same school who is not an
 * admin finds the save button disabled.
 */
package de.jalvebex.groupservice.school;

import static com.github.mvysny.kaributesting.v10.ButtonKt._click;
import static com.github.mvysny.kaributesting.v10.HasValueUtilsKt._setValue;
import static com.github.mvysny.kaributesting.v10.LocatorJ._get;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.textfield.TextField;

import de.jalvebex.groupservice.UiTestBase;
import de.jalvebex.groupservice.model.node.School;
import de.jalvebex.groupservice.model.node.Teacher;


import org.junit.jupiter.api.Test;

class EditSchoolTest extends UiTestBase {

    @Test
    void theAdminRenamesTheSchoolAndTheHeaderShowsTheNewName() throws Exception {
        Teacher admin = createSchoolWithAdmin();
        School school = neo4JBaseService.getSchoolForTeacherByLoginName(admin.getLoginName()).get(0);
        String newName = unique("Neue Schule ");
        login(admin.getLoginName(), PASSWORD, "Lehrer");
        // The edit form uses the same field and button ids as the registration form in
        // CreateSchoolTest.
        SchoolSteps.clickDrawerLink("linkSchoolMgmt");

        TextField nameField = _get(TextField.class, spec -> spec.withId("tfSchoolNameId"));
        // The form opens filled with the stored school name.
        assertEquals(school.getName(), nameField.getValue());
        _setValue(nameField, newName);
        _click(_get(Button.class, spec -> spec.withId("BtnSaveSchoolId")));

        School saved = neo4JBaseService.getSchoolForTeacherByLoginName(admin.getLoginName()).get(0);
        assertEquals(newName, saved.getName());
        assertEquals(school.getCreatedAt(), saved.getCreatedAt(), "saving keeps the creation time");
        // The header is read as HTML, so the bold "Schule:" label is part of the expected text.
        assertTrue(SchoolSteps.header().contains("<b> Schule: </b>" + newName), SchoolSteps.header());
    }

    @Test
    void aTeacherWhoIsNoAdminCannotSave() throws Exception {
        Teacher admin = createSchoolWithAdmin();
        String schoolId = neo4JBaseService.getSchoolForTeacherByLoginName(admin.getLoginName()).get(0).getSchoolId();
        Teacher teacher = createTeacher(schoolId, "Lea", "Lehrerin");
        login(teacher.getLoginName(), PASSWORD, "Lehrer");

        SchoolSteps.clickDrawerLink("linkSchoolMgmt");

        // The button is found but disabled, so the teacher cannot send the form at all.
        assertFalse(_get(Button.class, spec -> spec.withId("BtnSaveSchoolId")).isEnabled());
    }
}
