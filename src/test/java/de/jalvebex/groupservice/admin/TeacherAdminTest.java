package de.jalvebex.groupservice.admin;

import static com.github.mvysny.kaributesting.v10.ButtonKt._click;
import static com.github.mvysny.kaributesting.v10.GridKt._selectRow;
import static com.github.mvysny.kaributesting.v10.GridKt._size;
import static com.github.mvysny.kaributesting.v10.HasValueUtilsKt._setValue;
import static com.github.mvysny.kaributesting.v10.LocatorJ._assertNone;
import static com.github.mvysny.kaributesting.v10.LocatorJ._get;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.textfield.PasswordField;
import com.vaadin.flow.component.textfield.TextField;

import de.jalvebex.groupservice.UiTestBase;
import de.jalvebex.groupservice.model.node.LearningGroup;
import de.jalvebex.groupservice.model.node.Teacher;
import de.jalvebex.groupservice.service.security.CryptDecryptHelper;
import de.jalvebex.groupservice.ui.layout.dialogs.ConfirmDialog;
import de.jalvebex.groupservice.ui.layout.dialogs.PasswordChangeDialog;
import de.jalvebex.groupservice.ui.layout.views.teacher.TeacherView;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 3: the admin's teachers screen ("allTeacher") and the rules for deleting a teacher. */
class TeacherAdminTest extends UiTestBase {

    private Teacher admin;

    @BeforeEach
    void loginAsAdmin() throws Exception {
        admin = createSchoolWithAdmin();
        login(admin.getLoginName(), PASSWORD, "Lehrer");
        UI.getCurrent().navigate(TeacherView.class);
        // Drains notifications from login and navigation so each deleteRow result holds only its
        // own messages.
        notificationTexts();
    }

    @SuppressWarnings("unchecked")
    private static Grid<Teacher> grid() {
        // The teachers view has one grid, so an unscoped lookup is unambiguous.
        return _get(Grid.class);
    }

    /** Adds "Lea Zander" (sorted after "Ada Admin"); returns her login name. */
    private static String addTeacher() {
        String login = unique("lea");
        _click(_get(Button.class, spec -> spec.withId("BtnNewId")));
        _setValue(_get(TextField.class, spec -> spec.withId("tfFirstNameId")), "Lea");
        _setValue(_get(TextField.class, spec -> spec.withId("tfLastNameId")), "Zander");
        // Only first name, last name and login are entered for a teacher.
        _setValue(_get(TextField.class, spec -> spec.withId("tfLoginId")), login);
        _click(_get(Button.class, spec -> spec.withId("BtnSaveId")));
        return login;
    }

    /**
     * Notifications are read right after the delete click, before any confirmation. A refusal
     * shows up here and opens no confirmation dialog.
     */
    private static List<String> deleteRow(int row) {
        _selectRow(grid(), row);
        _click(_get(Button.class, spec -> spec.withId("BtnDeleteId")));
        return notificationTexts();
    }

    @Test
    void adminAddsEditsSetsThePasswordOfAndDeletesATeacher() throws Exception {
        String login = addTeacher();
        // Two rows: the admin and the teacher just added.
        assertEquals(2, _size(grid()));

        // Row 1 is the added teacher; the admin sorts before her in row 0.
        _selectRow(grid(), 1);
        _click(_get(Button.class, spec -> spec.withId("BtnChangeId")));
        _setValue(_get(TextField.class, spec -> spec.withId("tfLastNameId")), "Zeller");
        _click(_get(Button.class, spec -> spec.withId("BtnSaveId")));
        assertEquals("Zeller", neo4JBaseService.findTeacherByLoginName(login).getLastName());

        _selectRow(grid(), 1);
        _click(_get(Button.class, spec -> spec.withId("BtnPasswordId")));
        PasswordChangeDialog dialog = _get(PasswordChangeDialog.class);
        _setValue(_get(dialog, PasswordField.class, spec -> spec.withLabel("Neues Passwort")), "Neu-4711");
        _setValue(_get(dialog, PasswordField.class, spec -> spec.withLabel("Neues Passwort wiederholen")), "Neu-4711");
        _click(_get(dialog, Button.class, spec -> spec.withText("Speichern")));
        assertEquals("Neu-4711", CryptDecryptHelper.decrypt(neo4JBaseService.findTeacherByLoginName(login).getPassword()));

        deleteRow(1);
        // The confirmation appears only when deleting is allowed; confirming removes her.
        _click(_get(_get(ConfirmDialog.class), Button.class, spec -> spec.withText("Löschen")));
        assertEquals(1, _size(grid()));
        assertNull(neo4JBaseService.findTeacherByLoginName(login));
    }

    @Test
    void deleteIsRefusedForTheLastAdminAndForATeacherWithLearningGroups() {
        // Row 0 is the school's only admin, so deleting is refused and no confirmation opens.
        assertEquals(List.of("Der letzte Administrator kann nicht gelöscht werden."), deleteRow(0));
        _assertNone(ConfirmDialog.class);

        String login = addTeacher();
        // Drains the notifications from adding the teacher.
        notificationTexts();
        LearningGroup group = new LearningGroup();
        group.setGroupId(unique("lg"));
        group.setLearnGroupname(unique("Gruppe "));
        neo4JBaseService.createLearnGroup(group);
        // The link to this group alone is what makes her deletion refused below.
        neo4JBaseService.createRelLearnGroupTeacher(group.getGroupId(), neo4JBaseService.findTeacherByLoginName(login).getTeacherId());

        List<String> texts = deleteRow(1);
        // Only the start is checked because the message goes on past this text.
        assertTrue(texts.get(0).startsWith("Der Lehrer hat noch Lerngruppen"), texts.toString());
        _assertNone(ConfirmDialog.class);
    }
}
