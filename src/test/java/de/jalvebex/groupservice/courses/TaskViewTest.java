/*
 * Tests the teacher task view of one course: creating URL tasks and headlines through TaskDialog,
 * editing, reordering by drag and drop while a reorder checkbox is on, and deleting. It also
 * covers assigning a task through TaskToStudentAssignmentDialog, a failing assignment save with
 * mocked services, and the launch link that redirects to a task's URL. Before each test, one
 * course is built in a group with Anna and Bert. openTaskView logs the admin in and returns the
 * view's grid. Drag and drop is simulated by firing GridDragStartEvent and GridDropEvent with the
 * JSON a browser would send, keyed through the grid's KeyMapper.
 */
package de.jalvebex.groupservice.courses;

import static com.github.mvysny.kaributesting.v10.ButtonKt._click;
import static com.github.mvysny.kaributesting.v10.GridKt._get;
import static com.github.mvysny.kaributesting.v10.GridKt._getColumnByHeader;
import static com.github.mvysny.kaributesting.v10.GridKt._select;
import static com.github.mvysny.kaributesting.v10.GridKt._size;
import static com.github.mvysny.kaributesting.v10.HasValueUtilsKt._setValue;
import static com.github.mvysny.kaributesting.v10.LocatorJ._find;
import static com.github.mvysny.kaributesting.v10.LocatorJ._get;
import static org.hamcrest.Matchers.containsString;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import com.vaadin.flow.component.ComponentUtil;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.checkbox.Checkbox;
import com.vaadin.flow.component.combobox.ComboBox;
import com.vaadin.flow.component.dialog.Dialog;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.grid.dnd.GridDragStartEvent;
import com.vaadin.flow.component.grid.dnd.GridDropEvent;
import com.vaadin.flow.component.html.Anchor;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.icon.VaadinIcon;
import com.vaadin.flow.component.textfield.TextField;
import com.vaadin.flow.data.renderer.ComponentRenderer;

import de.jalvebex.groupservice.UiTestBase;
import de.jalvebex.groupservice.model.node.Course;
import de.jalvebex.groupservice.model.node.LearningGroup;
import de.jalvebex.groupservice.model.node.Student;
import de.jalvebex.groupservice.model.node.Task;
import de.jalvebex.groupservice.model.node.Teacher;
import de.jalvebex.groupservice.neodb.Neo4JBaseService;
import de.jalvebex.groupservice.service.neo4j.Neo4JStudentToLearningGroupService;
import de.jalvebex.groupservice.service.neo4j.Neo4JStudentToTaskService;
import de.jalvebex.groupservice.ui.layout.dialogs.TaskDialog;
import de.jalvebex.groupservice.ui.layout.dialogs.TaskToStudentAssignmentDialog;
import de.jalvebex.groupservice.ui.layout.views.teacher.CourseView;
import de.jalvebex.groupservice.ui.layout.views.teacher.TaskView;

import elemental.json.Json;
import elemental.json.JsonObject;

import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringEscapeUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.neo4j.driver.Transaction;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.servlet.MockMvc;

/** Job 8: tasks ("manageTasks"). */
@AutoConfigureMockMvc
class TaskViewTest extends UiTestBase {

    @Autowired
    private MockMvc mockMvc;

    @Autowired
    private Neo4JStudentToLearningGroupService studentToLearningGroupService;

    private Teacher admin;
    private SchoolData data;
    private Course course;
    private Student anna;
    private Student bert;

    @BeforeEach
    void courseOfAGroupWithTwoStudents() throws Exception {
        admin = createSchoolWithAdmin();
        data = new SchoolData(neo4JBaseService, admin);
        LearningGroup group = data.group(admin, unique("7a "));
        course = data.course(group, data.subject(unique("Mathe ")), unique("Kurs "));
        anna = data.student("Anna", PASSWORD);
        bert = data.student("Bert", PASSWORD);
        // Enrolment only; the assertions below show tasks created later in the view reaching these
        // students.
        studentToLearningGroupService.updateLearningGroup(group.getGroupId(), Set.of(anna, bert), true);
    }

    /**
     * Must be called after the fixtures exist so the grid loads them; _get requires exactly one
     * Grid on the page.
     */
    private Grid<Task> openTaskView() {
        login(admin.getLoginName(), PASSWORD, "Lehrer");
        UI.getCurrent().navigate(TaskView.class);
        @SuppressWarnings("unchecked")
        Grid<Task> grid = _get(Grid.class);
        return grid;
    }

    @Test
    void adminCreatesEditsReordersAndDeletesTasks() throws Exception {
        Grid<Task> grid = openTaskView();
        // Drops earlier notifications so the next call returns only the one raised by "Neue
        // Aufgabe".
        notificationTexts();

        _click(_get(Button.class, spec -> spec.withText("Neue Aufgabe")));
        // With no LTI tools for the school, a notice is shown, yet the dialog still opens, as
        // fillTaskDialog finds it next.
        assertEquals(List.of("Für die Schule sind keine LTI-Tools angelegt."), notificationTexts());
        fillTaskDialog("Bruchrechnung", "https://example.org/brueche");
        _click(_get(Button.class, spec -> spec.withText("Neue Überschrift")));
        fillTaskDialog("Kapitel 1", null);

        List<Task> tasks = neo4JBaseService.getTasksForCourse(course.getCourseId());
        assertEquals(List.of("Bruchrechnung", "Kapitel 1"), tasks.stream().map(Task::getName).toList());
        assertEquals(List.of("url", "headline"), tasks.stream().map(Task::getType).toList());
        // A new URL task is given to every group member, a headline to none.
        assertEquals(Set.of(anna, bert), Set.copyOf(neo4JBaseService.getStudentsPerTask(tasks.get(0).getTaskId())));
        assertTrue(neo4JBaseService.getStudentsPerTask(tasks.get(1).getTaskId()).isEmpty());

        // _get(grid, 0) returns the row item, which is selected before "Ändern".
        _select(grid, _get(grid, 0));
        _click(_get(Button.class, spec -> spec.withText("Ändern")));
        _setValue(_get(_get(TaskDialog.class), TextField.class, spec -> spec.withLabel("URL")), "https://example.org/brueche2");
        _click(_get(_get(TaskDialog.class), Button.class, spec -> spec.withText("Speichern")));
        assertEquals("https://example.org/brueche2", neo4JBaseService.getTaskById(tasks.get(0).getTaskId()).getUrl());

        // The value is set and a click is then fired; the new order is read from the database only
        // once the checkbox is off again.
        Checkbox reorder = _get(Checkbox.class);
        _setValue(reorder, true);
        _click(reorder);
        // Dropping row 1 above row 0 moves "Kapitel 1" before "Bruchrechnung".
        dragAbove(grid, _get(grid, 1), _get(grid, 0));
        _setValue(reorder, false);
        _click(reorder);
        assertEquals(List.of("Kapitel 1", "Bruchrechnung"),
                neo4JBaseService.getTasksForCourse(course.getCourseId()).stream().map(Task::getName).toList());

        // Row 0 is now "Kapitel 1", so deleting it leaves only "Bruchrechnung".
        _select(grid, _get(grid, 0));
        _click(_get(Button.class, spec -> spec.withText("Löschen")));
        _click(_get(_get(Dialog.class), Button.class, spec -> spec.withText("Löschen")));
        assertEquals(List.of("Bruchrechnung"),
                neo4JBaseService.getTasksForCourse(course.getCourseId()).stream().map(Task::getName).toList());
        assertEquals(1, _size(grid));
    }

    private void fillTaskDialog(String name, String url) {
        TaskDialog dialog = _get(TaskDialog.class);
        // url is null for a headline, whose URL field is then left untouched. The labels,
        // asterisks included, must match exactly.
        if (url != null) {
            _setValue(_get(dialog, TextField.class, spec -> spec.withLabel("URL")), url);
        }
        _setValue(_get(dialog, TextField.class, spec -> spec.withLabel("* Name der Aufgabe")), name);
        _setValue(_get(dialog, TextField.class, spec -> spec.withLabel("*Beschreibung")), name + " üben");
        _click(_get(dialog, Button.class, spec -> spec.withText("Speichern")));
    }

    @Test
    void aRowDroppedBelowTheLastRowGoesToTheEndAlsoOnceTheViewIsEnteredAgain() throws Exception {
        // Two tasks with structures "0000" and "0001", so "Erste" starts first.
        data.task(course, "url", "Erste", "0000");
        data.task(course, "url", "Zweite", "0001");
        openTaskView();
        // Reorder mode is switched on and off once, and the view is left and entered again, so the
        // drag runs in a view re-entered after an earlier reorder.
        setReorder(true);
        setReorder(false);
        UI.getCurrent().navigate(CourseView.class);
        UI.getCurrent().navigate(TaskView.class);
        // Looked up again after navigating back instead of reusing an earlier reference.
        @SuppressWarnings("unchecked")
        Grid<Task> grid = _get(Grid.class);

        setReorder(true);
        // A null target with location "empty" is how the browser reports a drop below the last
        // row; "Erste" must then move to the end.
        drag(grid, _get(grid, 0), null, "empty");
        setReorder(false);

        assertEquals(List.of("Zweite", "Erste"),
                neo4JBaseService.getTasksForCourse(course.getCourseId()).stream().map(Task::getName).toList());
    }

    @Test
    void clearingTheTeacherLeavesTheTasksShown() throws Exception {
        data.task(course, "url", unique("aufgabe"), "0001");
        Grid<Task> grid = openTaskView();

        // Clearing the teacher must not empty the task grid.
        _setValue(_get(ComboBox.class, spec -> spec.withLabel("Lehrer der Schule")), null);

        assertEquals(1, _size(grid));
    }

    private static void setReorder(boolean on) {
        Checkbox reorder = _get(Checkbox.class);
        // Same value-then-click sequence as in the first test.
        _setValue(reorder, on);
        _click(reorder);
    }

    /** drags a row and drops it above another, as the browser reports it */
    private static void dragAbove(Grid<Task> grid, Task dragged, Task target) {
        // The target key comes from the same KeyMapper, so the view can map it back to the Task.
        drag(grid, dragged, keyOf(grid, target), "above");
    }

    /** drags a row and drops it where the browser reports the target row (null: none) and the location */
    private static void drag(Grid<Task> grid, Task dragged, JsonObject target, String location) {
        // Mirrors the client payload: draggedItems is an array of {"key": …} objects, here holding
        // one row.
        JsonObject details = Json.createObject();
        details.put("draggedItems", Json.createArray());
        details.getArray("draggedItems").set(0, keyOf(grid, dragged));
        // Drag start is fired before the drop, so the dragged items are known when the drop
        // arrives. The drop event carries the target's key object, the location and an empty data
        // array.
        ComponentUtil.fireEvent(grid, new GridDragStartEvent<>(grid, true, details));
        ComponentUtil.fireEvent(grid, new GridDropEvent<>(grid, true, target, location, Json.createArray()));
    }

    private static JsonObject keyOf(Grid<Task> grid, Task task) {
        JsonObject item = Json.createObject();
        // KeyMapper.key returns the key already mapped to the task, or creates one if it has none.
        item.put("key", grid.getDataCommunicator().getKeyMapper().key(task));
        return item;
    }

    @Test
    void adminAssignsATaskToStudentsAndTakesItAway() throws Exception {
        Task task = data.task(course, "url", unique("aufgabe"), "0001");
        Grid<Task> grid = openTaskView();

        _select(grid, _get(grid, 0));
        _click(_get(Button.class, spec -> spec.withText("Zuordnen")));
        // Grid 0 of the dialog holds students without the task, so the right arrow assigns. Grid 1
        // holds assigned students, and the left arrow removes them.
        moveAndSave(0, VaadinIcon.ARROW_RIGHT, anna);
        assertEquals(List.of(anna), neo4JBaseService.getStudentsPerTask(task.getTaskId()));
        // contains is used because other notifications may be shown alongside the save message.
        assertTrue(notificationTexts().contains("Gespeichert: 1 Zuordnungen angelegt, 0 entfernt."));

        _select(grid, _get(grid, 0));
        _click(_get(Button.class, spec -> spec.withText("Zuordnen")));
        moveAndSave(1, VaadinIcon.ARROW_LEFT, anna);
        assertTrue(neo4JBaseService.getStudentsPerTask(task.getTaskId()).isEmpty());
        assertTrue(notificationTexts().contains("Gespeichert: 0 Zuordnungen angelegt, 1 entfernt."));
    }

    @Test
    void aFailedSaveOfTheAssignmentsIsShownAndItsTransactionClosed() throws Exception {
        data.task(course, "url", unique("aufgabe"), "0001");
        Grid<Task> grid = openTaskView();
        _select(grid, _get(grid, 0));
        _click(_get(Button.class, spec -> spec.withText("Zuordnen")));
        TaskToStudentAssignmentDialog dialog = _get(TaskToStudentAssignmentDialog.class);
        // The mocks are put into the already open dialog's fields, so its save uses them:
        // getNewTransaction returns a mock transaction, and the bulk update throws.
        Transaction tx = mock(Transaction.class);
        Neo4JBaseService baseService = mock(Neo4JBaseService.class);
        when(baseService.getNewTransaction()).thenReturn(tx);
        Neo4JStudentToTaskService taskService = mock(Neo4JStudentToTaskService.class);
        when(taskService.updateTaskToStudentConnectionsBulk(any(), any())).thenThrow(new IllegalStateException("Datenbank nicht erreichbar"));
        ReflectionTestUtils.setField(dialog, "neo4JBaseService", baseService);
        ReflectionTestUtils.setField(dialog, "neo4JStudentToTaskService", taskService);

        moveAndSave(0, VaadinIcon.ARROW_RIGHT, anna);

        // Only the exception's message is shown. The transaction must be closed despite the
        // failure, and the dialog must close.
        assertEquals(List.of("Datenbank nicht erreichbar"), notificationTexts());
        verify(tx).close();
        assertFalse(dialog.isOpened());
    }

    private void moveAndSave(int fromGrid, VaadinIcon arrow, Student student) {
        // fromGrid is 0 or 1, the position of the grid inside the dialog. Notifications are
        // drained before saving so callers read only the save's messages.
        TaskToStudentAssignmentDialog dialog = _get(TaskToStudentAssignmentDialog.class);
        @SuppressWarnings("unchecked")
        Grid<Student> grid = _find(dialog, Grid.class).get(fromGrid);
        _select(grid, student);
        _click(_get(dialog, Button.class, spec -> spec.withIcon(arrow)));
        notificationTexts();
        _click(_get(dialog, Button.class, spec -> spec.withText("Speichern")));
    }

    @Test
    void theLaunchLinkOfAUrlTaskOpensItsUrl() throws Exception {
        Task task = data.task(course, "url", unique("aufgabe"), "0001");
        Grid<Task> grid = openTaskView();

        @SuppressWarnings("unchecked")
        ComponentRenderer<Div, Task> renderer = (ComponentRenderer<Div, Task>) _getColumnByHeader(grid, "Start").getRenderer();
        Anchor link = (Anchor) renderer.createComponent(_get(grid, 0)).getChildren().findFirst().orElseThrow();

        assertEquals(task.getName(), link.getText());
        // The launch page redirects with JavaScript, so the expected text escapes the URL with
        // escapeEcmaScript, just as a string literal in that script would be.
        mockMvc.perform(get(link.getHref()))
                .andExpect(content().string(containsString(
                        "window.location.href = \"" + StringEscapeUtils.escapeEcmaScript(task.getUrl()) + "\"")));
    }
}
