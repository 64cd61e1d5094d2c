/*
 * Lists the teachers of the logged-in user's school in a sortable grid, with actions to add, edit
 * or delete a teacher or change a teacher's password through dialogs. initLayout builds the layout
 * from both the constructor and beforeEnter, but only when a user is logged in. Each build
 * replaces the whole view content and reloads the grid from the database. Edit, delete and
 * password change read the grid selection and stop with a notification when it is empty. Deleting
 * first runs two database checks, remaining learning groups and remaining admins, then opens a
 * confirm dialog whose button performs the deletion and refreshes the grid.
 */
package de.jalvebex.groupservice.ui.layout.views.teacher;

import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.router.BeforeEnterEvent;
import com.vaadin.flow.router.Route;
import com.vaadin.flow.spring.annotation.UIScope;

import de.jalvebex.groupservice.constants.ConstantsNeoc;
import de.jalvebex.groupservice.model.node.LearningGroup;
import de.jalvebex.groupservice.model.node.PersonIF;
import de.jalvebex.groupservice.model.node.Teacher;
import de.jalvebex.groupservice.neodb.Neo4JBaseService;
import de.jalvebex.groupservice.service.ui.I18nService;
import de.jalvebex.groupservice.ui.layout.MainAppLayout;
import de.jalvebex.groupservice.ui.layout.baseui.BaseView;
import de.jalvebex.groupservice.ui.layout.dialogs.ConfirmDialog;
import de.jalvebex.groupservice.ui.layout.dialogs.PasswordChangeDialog;
import de.jalvebex.groupservice.ui.layout.dialogs.TeacherDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * the teacher view shows all teacher of one school as a table
 * A teacher can be added, modified and deleted.
 */

@Route(value = "allTeacher", layout = MainAppLayout.class)
@Component
@UIScope
public class TeacherView extends BaseView {
    private static final Logger logger = LoggerFactory.getLogger(TeacherView.class);
    /**
     * Prefix for every i18n key in this view, so keys read like TeacherView.button.add.
     */
    private static final String MSG_KEY_VIEWNAME = "TeacherView.";

    /**
     * Replaced by a new layout on each initLayout run.
     */
    VerticalLayout contentLayout;
    private Grid<Teacher> grid;

    private I18nService i18nService;
    private Neo4JBaseService neo4JBaseService;
    /**
     * constructor called from spring framework
     *
     * @param neo4JBaseService database access
     */
    public TeacherView(@Autowired Neo4JBaseService neo4JBaseService) {
        // Stored before the login check, so the database service is there whenever initLayout runs
        // later; with no user logged in, no layout is built here.
        this.neo4JBaseService = neo4JBaseService;
        if (isUserLoggedInOrNavigateToHome()) {
            i18nService = I18nService.getInstance();
            initLayout();
        }
    }

    /**
     * before entering the view check the logged in state, navigate to Home if no user is logged in.
     *
     * @param event
     */
    @Override
    public void beforeEnter(BeforeEnterEvent event) {
        // The UI-scoped instance is reused, so every navigation into the view rebuilds the layout
        // from scratch.
        if(isUserLoggedInOrNavigateToHome()) {
            initLayout();
        }
    }

    private void initLayout() {
        i18nService = I18nService.getInstance();
        // Clearing first keeps repeated builds from stacking a second copy of the content.
        removeAll();
        contentLayout = new VerticalLayout();
        Span descLabel = new Span(i18nService.getTranslation(MSG_KEY_VIEWNAME + "label.allTeacher", getLocale()));
        contentLayout.add(descLabel);
        contentLayout.add(getLoggedInInfoLayout());
        contentLayout.setMargin(true);
        // Sets the inherited schoolId field, which the dialogs and fillUpTheGrid read, so it has
        // to be set before the grid is filled.
        schoolId = getSchoolId();
        HorizontalLayout horizontalLayout = new HorizontalLayout();
        horizontalLayout.setSpacing(true);
        contentLayout.add(horizontalLayout);
        // Each build creates a new grid, so createTeacherGrid adds its columns to an empty grid
        // exactly once.
        grid = new Grid<>();
        grid.setWidth("100%");
        contentLayout.add(grid);
        createTeacherGrid();
        Button addButton = new Button(i18nService.getTranslation(MSG_KEY_VIEWNAME + "button.add", getLocale()));
        addButton.setId("BtnNewId");
        addButton.addClickListener(event -> {
            addTeacher();
        });
        Button editButton = new Button(i18nService.getTranslation(MSG_KEY_VIEWNAME + "button.update", getLocale()));
        editButton.setId("BtnChangeId");
        editButton.addClickListener(event -> updateTeacher());
        Button deleteButton = new Button(i18nService.getTranslation(MSG_KEY_VIEWNAME + "button.delete", getLocale()));
        deleteButton.setId("BtnDeleteId");
        deleteButton.addClickListener(event -> doDeleteStart());
        // Add, edit and password stay enabled for everyone; edit rights are checked per teacher
        // through TeacherDialog.isEditAllowed in updateTeacher.
        if (!mainLayoutUI.getLoggedInTeacher().getAdmin()){
        // only Admins are allowed to delete
            deleteButton.setEnabled(false);
        }
        Button passwordButton = new Button(i18nService.getTranslation(MSG_KEY_VIEWNAME + "button.password", getLocale()));
        passwordButton.setId("BtnPasswordId");
        passwordButton.addClickListener(event -> changePassword());
        contentLayout.add(generateButtonLayout(Arrays.asList(addButton, editButton, deleteButton, passwordButton)));
        add(contentLayout);
        setMargin(true);
        setSizeFull();
        // Runs last, after the grid and its columns exist.
        fillUpTheGrid();
    }

    /**
     * create teacher table containing 5 columns: the teacherId, the first teacher name, the last teacher name,
     * the login name and the admin flag
     * the sort order can be adapted by user by clicking on the column header
     */
    private void createTeacherGrid() {
        String headerNumber = i18nService.getTranslation(MSG_KEY_VIEWNAME + "gridheader.number", getLocale());
        String headerGivenName = i18nService.getTranslation(MSG_KEY_VIEWNAME + "gridheader.givenName", getLocale());
        String headerLastname = i18nService.getTranslation(MSG_KEY_VIEWNAME + "gridheader.lastName", getLocale());
        String headerLoginName = i18nService.getTranslation(MSG_KEY_VIEWNAME + "gridheader.loginName", getLocale());
        String headerAdmin = i18nService.getTranslation(MSG_KEY_VIEWNAME + "gridheader.admin", getLocale());

        // The order of these calls fixes the column order; each column sorts by its getter's
        // value.
        grid.addColumn(Teacher::getTeacherId).setHeader(headerNumber).setSortable(true);
        grid.addColumn(Teacher::getFirstName).setHeader(headerGivenName).setSortable(true);
        grid.addColumn(Teacher::getLastName).setHeader(headerLastname).setSortable(true);
        grid.addColumn(Teacher::getLoginName).setHeader(headerLoginName).setSortable(true);
        grid.addColumn(Teacher::getAdmin).setHeader(headerAdmin).setSortable(true);
    }

    /**
     * Add a Teacher by opening a window with input fields
     *
     */
    private void addTeacher() {
        // The slot that updateTeacher fills with the selected teacher gets null here.
        TeacherDialog teacherWindow  = new TeacherDialog(mainLayoutUI, schoolId, null, this, loggedInTeacher);
        teacherWindow.open();
    }

    /**
     * Change the Teacher data by opening a window with input field values
     *
     */
    private void updateTeacher(){
        Set<Teacher> selectedItems = grid.getSelectedItems();
        boolean notSelected = checkNoTeacherIsSelected(selectedItems);
        if (notSelected) {
            return;
        }
        // Vaadin's Grid defaults to single selection, so this is the one selected teacher.
        Teacher selectedTeacher = selectedItems.iterator().next();
        TeacherDialog teacherWindow = new TeacherDialog(mainLayoutUI, schoolId, selectedTeacher, this, mainLayoutUI.getLoggedInTeacher());
        // The dialog is built first but only opened when isEditAllowed approves this pair of
        // selected and logged-in teacher; otherwise the method ends without showing anything.
        if (teacherWindow.isEditAllowed (selectedTeacher, mainLayoutUI.getLoggedInTeacher())){
            teacherWindow.open();
        }
    }

    /**
     * Delete the selected Teacher
     *
     */
    private void doDeleteStart() {
        // check user selection
        Set<Teacher> selectedTeachers = grid.getSelectedItems();
        boolean notSelected = checkNoTeacherIsSelected(selectedTeachers);
        if (notSelected) {
            return;
        }
        Teacher selectedTeacher = selectedTeachers.iterator().next();

        // check other conditions where delete is not allowed: teacher is used in learngroup, deleteing the last admin
        List<LearningGroup> learnGroups = neo4JBaseService.getLearnGroupPerTeacher(selectedTeacher.getTeacherId());
        // Any learning group still linked to the teacher blocks deletion; the group list itself is
        // the message argument.
        if (!learnGroups.isEmpty()){
            logger.info("Teacher {}  hat noch Lerngruppen, bitte vorher löschen ", selectedTeacher.getTeacherId());
            showNotificationMiddle(i18nService.getTranslation(MSG_KEY_VIEWNAME + "msg.teacherHasLearnGroups",
            getLocale(), learnGroups
                    ), ConstantsNeoc.Durations.DURATION_MIDDLE );
            return;
        }
        // Runs after the learning-group check, so a teacher who still has groups gets that
        // message, not the last-admin one.
        if (checkIsDeleteLastAdmin(
                selectedTeacher)) {
            return;
        }

        // ask confirmation from user
        Button deleteButton = new Button(i18nService.getTranslation(MSG_KEY_VIEWNAME + "button.delete", getLocale()));
        // The deletion only happens on this click, and deleteTeacher reads the grid selection
        // again at that moment.
        deleteButton.addClickListener(event -> deleteTeacher());
        List<Button> additionalButtons = List.of(deleteButton);
        // The message argument is the selection size, which is 1 under single selection.
        Div message = new Div(new Span(
                i18nService.getTranslation(MSG_KEY_VIEWNAME + "msg.deleteReally", getLocale(), grid.getSelectedItems().size())));
        ConfirmDialog infoDialog = new ConfirmDialog(List.of(message), additionalButtons);
        infoDialog.open();
    }

    /**
     * Returns true after a notification when no admin other than selectedTeacher is left in the
     * school. Example: with admins A and B, deleting A leaves {B}, so the result is false;
     * deleting A when A is the only admin leaves an empty set, so the result is true. A non-admin
     * teacher yields true only if the school has no admin at all.
     */
    private boolean checkIsDeleteLastAdmin(Teacher selectedTeacher) {
        // there must be at least 1 other admin. collect all admins of the school except this teacher. if none is left ->nok
        List<Teacher> allTeacher = neo4JBaseService.getTeacherPerSchool(mainLayoutUI.getSchoolId());
        Set<Teacher> adminTeacher = new HashSet<>();
        allTeacher.forEach(teacher -> {
            // The exclusion relies on Teacher.equals, so what counts as the same teacher depends
            // on that method.
            if (teacher.getAdmin() && !teacher.equals(selectedTeacher)){
                adminTeacher.add(teacher);
            }
        });
        if (adminTeacher.isEmpty()){
            showNotificationMiddle(i18nService.getTranslation(MSG_KEY_VIEWNAME + "msg.cantDeleteLastAdmin",
                    getLocale()), ConstantsNeoc.Durations.DURATION_MIDDLE );
            return true;
        }
        return false;
    }

    /**
     * Deletes by teacherId and then reloads the grid so the row disappears; the names in the
     * message come from the in-memory object, which remains usable after the database delete.
     */
    private void deleteTeacher() {
        Teacher selectedTeacher = grid.getSelectedItems().iterator().next();
        neo4JBaseService.deleteTeacher(selectedTeacher.getTeacherId());
        showNotificationMiddle(i18nService.getTranslation(MSG_KEY_VIEWNAME + "msg.deleted", getLocale(),
                selectedTeacher.getFirstName(), selectedTeacher.getLastName()), ConstantsNeoc.Durations.DURATION_SHORT);
        fillUpTheGrid();
    }


    private void changePassword() {
        boolean notSelected = checkNoTeacherIsSelected(grid.getSelectedItems());
        if (notSelected) {
            return;
        }
        // Assigned to PersonIF, the type PasswordChangeDialog takes, with false as its third
        // argument.
        PersonIF teacher = grid.getSelectedItems().iterator().next();
        PasswordChangeDialog passwordChangeDialog = new PasswordChangeDialog (mainLayoutUI, teacher, false);
        passwordChangeDialog.open();
    }


    /**
     * Returns true when the set is null or empty and shows a notification; every caller returns on
     * true.
     */
    private boolean checkNoTeacherIsSelected(Set<Teacher> selectedItems) {
        if (selectedItems == null
                || selectedItems.isEmpty()){
            showNotificationMiddle(i18nService.getTranslation(MSG_KEY_VIEWNAME + "msg.selectTeacher",
                    getLocale()),
                    ConstantsNeoc.Durations.DURATION_SHORT);
            return true;
        }
        return false;
    }

    /**
     * refresh the grid values, update
     *
     */
    public void fillUpTheGrid() {
        try {
            // Local copy of the field that initLayout sets; it shadows the field only inside this
            // method.
            String schoolId = this.schoolId;
            long startTime = System.currentTimeMillis();
            List<Teacher> teacherList = neo4JBaseService.getTeacherPerSchool(schoolId);
            // setItems replaces the full item list, so a reload after add, edit or delete shows
            // the current database state.
            grid.setItems(teacherList);
            // The guard skips building the String.format text when INFO logging is off.
            if (logger.isInfoEnabled()) {
                logger.info(String.format("suche benötigte msec %s",
                        (System.currentTimeMillis() - startTime)));
            }
        } catch (Exception e) {
            // Failures are only logged, and the grid keeps the items it had before.
            logger.error("Exception during Search of Students {}", e.getMessage(), e);
        }
    }
}
