/*
 * Drives the learning group screen as a school admin. Each test starts logged in on a fresh school
 * with the group view open. It creates groups through the new and save buttons, then checks both
 * the grid and Neo4j. The helpers locate the view's grid and fill the name field. The assignment
 * test also polls for a notification that appears after saving.
 */
package de.jalvebex.groupservice.admin;

import static com.github.mvysny.kaributesting.v10.ButtonKt._click;
import static com.github.mvysny.kaributesting.v10.GridKt._get;
import static com.github.mvysny.kaributesting.v10.GridKt._select;
import static com.github.mvysny.kaributesting.v10.GridKt._selectRow;
import static com.github.mvysny.kaributesting.v10.GridKt._size;
import static com.github.mvysny.kaributesting.v10.HasValueUtilsKt._setValue;
import static com.github.mvysny.kaributesting.v10.LocatorJ._find;
import static com.github.mvysny.kaributesting.v10.LocatorJ._get;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.github.mvysny.kaributesting.v10.MockVaadin;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.combobox.ComboBox;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.icon.VaadinIcon;
import com.vaadin.flow.component.textfield.TextField;

import de.jalvebex.groupservice.UiTestBase;
import de.jalvebex.groupservice.model.node.LearningGroup;
import de.jalvebex.groupservice.model.node.Teacher;
import de.jalvebex.groupservice.ui.layout.dialogs.ConfirmDialog;
import de.jalvebex.groupservice.ui.layout.dialogs.TeacherToLearningGroupAssignmentDialog;
import de.jalvebex.groupservice.ui.layout.views.teacher.LearningGroupNamesView;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 4: learning groups ("learningGroupName") and the assignment of teachers to a group. */
class LearningGroupAdminTest extends UiTestBase {

    /**
     * The admin created in setup; the assignment test moves this teacher out of the group.
     */
    private Teacher admin;

    @BeforeEach
    void loginAsAdmin() throws Exception {
        // A fresh school for each test, so the group grid starts empty and row 0 is the group just
        // created.
        admin = createSchoolWithAdmin();
        login(admin.getLoginName(), PASSWORD, "Lehrer");
        UI.getCurrent().navigate(LearningGroupNamesView.class);
    }

    @SuppressWarnings("unchecked")
    private static Grid<LearningGroup> groupGrid() {
        // The search is scoped to the group view, so only a grid inside it is taken.
        return _get(_get(LearningGroupNamesView.class), Grid.class);
    }

    private static String groupName(int row) {
        return _get(groupGrid(), row).getLearnGroupname();
    }

    private static void saveGroupName(String name) {
        _setValue(_get(TextField.class, spec -> spec.withId("tfLgNameId")), name);
        _click(_get(Button.class, spec -> spec.withId("BtnSaveId")));
    }

    @Test
    void adminCreatesRenamesAndDeletesALearningGroup() {
        _click(_get(Button.class, spec -> spec.withId("BtnNewId")));
        saveGroupName("Klasse 7a");
        assertEquals("Klasse 7a", groupName(0));
        // The id is kept so the rename and the delete can be checked in the database, not only in
        // the grid.
        String groupId = _get(groupGrid(), 0).getGroupId();

        _selectRow(groupGrid(), 0);
        _click(_get(Button.class, spec -> spec.withId("BtnChangeId")));
        saveGroupName("Klasse 7b");
        assertEquals("Klasse 7b", groupName(0));
        assertEquals("Klasse 7b", neo4JBaseService.findLearningGroupById(groupId).getLearnGroupname());

        _selectRow(groupGrid(), 0);
        _click(_get(Button.class, spec -> spec.withId("BtnDeleteId")));
        // The delete button opens a confirmation; clicking its Löschen button carries out the
        // deletion checked below.
        _click(_get(_get(ConfirmDialog.class), Button.class, spec -> spec.withText("Löschen")));
        assertEquals(0, _size(groupGrid()));
        assertEquals(null, neo4JBaseService.findLearningGroupById(groupId));
    }

    @Test
    void clearingTheTeacherEmptiesTheGroupList() {
        _click(_get(Button.class, spec -> spec.withId("BtnNewId")));
        saveGroupName("Klasse 9a");

        // Clearing the teacher box must leave the grid with no rows, even though a group was just
        // saved.
        _setValue(_get(ComboBox.class, spec -> spec.withLabel("Lehrer der Schule")), null);

        assertEquals(0, _size(groupGrid()));
    }

    @Test
    void assignmentDialogMakesTheChosenTeachersTheGroupsTeachers() throws Exception {
        // A second teacher of the same school, not an admin, who is moved into the group below.
        Teacher other = createTeacher(mainAppLayout().getSchoolId(), "Lea", "Zander");
        _click(_get(Button.class, spec -> spec.withId("BtnNewId")));
        saveGroupName("Klasse 8a");
        String groupId = _get(groupGrid(), 0).getGroupId();

        _selectRow(groupGrid(), 0);
        _click(_get(Button.class, spec -> spec.withId("BtnAssignId")));
        TeacherToLearningGroupAssignmentDialog dialog = _get(TeacherToLearningGroupAssignmentDialog.class);
        // Index 0 is used as the list of teachers outside the group and index 1 as the group's
        // teachers, matching the arrow buttons clicked below.
        List<Grid> grids = _find(dialog, Grid.class);
        _select(grids.get(0), other);
        _click(_get(dialog, Button.class, spec -> spec.withIcon(VaadinIcon.ARROW_RIGHT)));
        // The admin is expected in the group's list already, so moving the admin left counts as
        // one removal.
        _select(grids.get(1), admin);
        _click(_get(dialog, Button.class, spec -> spec.withIcon(VaadinIcon.ARROW_LEFT)));
        // Clears earlier notifications so the polling below sees only what the save produces.
        notificationTexts();
        _click(_get(dialog, Button.class, spec -> spec.withText("Speichern")));

        // Polls up to 100 times with 100 ms sleeps, about ten seconds in all. runUIQueue runs
        // tasks queued for the UI, so a notification delivered after the click still shows up.
        List<String> texts = List.of();
        for (int i = 0; i < 100 && texts.isEmpty(); i++) {
            Thread.sleep(100);
            MockVaadin.runUIQueue();
            texts = notificationTexts();
        }
        // One teacher moved right and one moved left gives 1 created and 1 removed. The database
        // then holds only the new teacher for the group.
        assertEquals(List.of("Gespeichert: 1 Zuordnungen angelegt, 1 entfernt."), texts);
        assertEquals(List.of(other), neo4JBaseService.getTeacherForLearningGroup(groupId));
    }
}
