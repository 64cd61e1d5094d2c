/*
 * Lists the students loaded for the teacher's school in a multi-select Vaadin grid with sortable
 * columns and per-column text filters. Buttons open dialogs to add, edit, bulk-edit and upload
 * students, change a student's password, and delete the selection after confirmation. The
 * constructor and beforeEnter both rebuild the whole layout through initLayout once the login
 * check passes, so each entry gets a new grid, data provider and filter row. All rows live in
 * allStudentList, which the ListDataProvider wraps; fillUpTheGrid refills that list from
 * Neo4JBaseService and refreshes the provider, and the dialogs are handed this view.
 */
package de.jalvebex.groupservice.ui.layout.views.teacher;

import com.vaadin.flow.component.AbstractField;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.grid.HeaderRow;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.component.textfield.TextField;
import com.vaadin.flow.data.provider.ListDataProvider;
import com.vaadin.flow.function.ValueProvider;
import com.vaadin.flow.router.BeforeEnterEvent;
import com.vaadin.flow.router.Route;
import com.vaadin.flow.spring.annotation.UIScope;

import de.jalvebex.groupservice.constants.ConstantsNeoc;
import de.jalvebex.groupservice.model.node.PersonIF;
import de.jalvebex.groupservice.model.node.Student;
import de.jalvebex.groupservice.neodb.Neo4JBaseService;
import de.jalvebex.groupservice.service.groupservice.StudentUploadService;
import de.jalvebex.groupservice.service.ui.I18nService;
import de.jalvebex.groupservice.ui.layout.MainAppLayout;
import de.jalvebex.groupservice.ui.layout.baseui.BaseView;
import de.jalvebex.groupservice.ui.layout.dialogs.ConfirmDialog;
import de.jalvebex.groupservice.ui.layout.dialogs.PasswordChangeDialog;
import de.jalvebex.groupservice.ui.layout.dialogs.StudentDialog;
import de.jalvebex.groupservice.ui.layout.dialogs.StudentUploadDialog;
import de.jalvebex.groupservice.ui.layout.utils.VaadineoServiceHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Registered at route "allStudents" inside MainAppLayout and scoped per Vaadin UI, so the same
 * instance is reused while the user navigates within one UI.
 */
@Route(value = "allStudents", layout = MainAppLayout.class)
@Component
@UIScope
public class AllStudentView extends BaseView {

    private static final Logger logger = LoggerFactory.getLogger(AllStudentView.class);

    /**
     * Prefix of every i18n key this view uses, e.g. "AllStudentView." + "button.add" gives
     * "AllStudentView.button.add".
     */
    private static final String MSG_KEY_VIEWNAME = "AllStudentView.";
    private final StudentUploadService studentUploadService;
    private Grid<Student> grid;

    private final I18nService i18nService;
    /**
     * Column keys are set in initLayout and looked up again in setColumnFiltering to place the
     * filter fields, so both places must use these same constants.
     */
    private static final String KEY_FIRST_NAME = "firstName";
    private static final String KEY_LAST_NAME = "lastName";
    private static final String KEY_EMAIL = "Email";
    private static final String KEY_COMMENT1 = "comment1";
    private static final String KEY_COMMENT2 = "comment2";
    private static final String KEY_COMMENT3 = "comment3";
    private static final String KEY_LOGIN_NAME = "loginName";

    /**
     * Recreated on every initLayout call, always wrapping allStudentList, so refreshAll after
     * changing that list updates the grid.
     */
    private ListDataProvider<Student> allStudentInGroupDataProvider;
    /**
     * Final and only ever cleared and refilled in place, because the data provider holds this
     * exact list instance.
     */
    private final List<Student> allStudentList = new ArrayList<>();

    private HeaderRow filteringHeader;
    private List<Button> allButtonList = new ArrayList<>();
    /**
     * Kept as a field so deleteStudent, run from the confirm button, reaches the dialog opened by
     * deleteStudentStart.
     */
    private ConfirmDialog infoDialog;

    private Neo4JBaseService neo4JBaseService;

    /**
     * The layout is built only when isUserLoggedInOrNavigateToHome returns true; the i18n and
     * Neo4J services come from their singletons.
     */
    public AllStudentView(@Autowired final StudentUploadService studentUploadService) {
        super();
        this.studentUploadService = studentUploadService;
        this.i18nService = I18nService.getInstance();
        this.neo4JBaseService = VaadineoServiceHolder.getINSTANCE().getNeo4JBaseService();

        if (isUserLoggedInOrNavigateToHome()) {
            initLayout();
        }
    }

    /**
     * Runs on each navigation to this UI-scoped view, so the layout and the student list are
     * rebuilt and reloaded every time the view is entered.
     */
    @Override
    public void beforeEnter(BeforeEnterEvent event) {
        if (isUserLoggedInOrNavigateToHome()) {
            initLayout();
        }
    }

    private void initLayout() {

        // Clearing first keeps repeated calls from stacking a second grid and button row under the
        // first.
        removeAll();
        allButtonList.clear();

        final VerticalLayout verticalLayout1 = new VerticalLayout();
        verticalLayout1.setMargin(true);
        verticalLayout1.add(getLoggedInInfoLayout());

        // A new provider is made around the same list so the new grid does not keep filters from
        // an earlier build.
        allStudentInGroupDataProvider = new ListDataProvider<>(allStudentList);

        grid = new Grid<>();
        grid.setWidth("100%");
        verticalLayout1.add(grid);

        final String headerNumber = i18nService.getTranslation(MSG_KEY_VIEWNAME + "gridheader.number", getLocale());
        final String headerGivenName = i18nService.getTranslation(MSG_KEY_VIEWNAME + "gridheader.givenName", getLocale());
        final String headerLastName = i18nService.getTranslation(MSG_KEY_VIEWNAME + "gridheader.lastName", getLocale());
        final String headerEmail = i18nService.getTranslation(MSG_KEY_VIEWNAME + "gridheader.email", getLocale());
        final String headerComment1 = i18nService.getTranslation(MSG_KEY_VIEWNAME + "gridheader.comment1", getLocale());
        final String headerComment2 = i18nService.getTranslation(MSG_KEY_VIEWNAME + "gridheader.comment2", getLocale());
        final String headerComment3 = i18nService.getTranslation(MSG_KEY_VIEWNAME + "gridheader.comment3", getLocale());
        final String headerLoginName = i18nService.getTranslation(MSG_KEY_VIEWNAME + "gridheader.loginName", getLocale());

        // The number column has no key, so setColumnFiltering gives it no filter field; it can
        // only be sorted.
        grid.addColumn(Student::getStudentId).setHeader(headerNumber).setSortable(true);
        grid.addColumn(Student::getFirstName).setHeader(headerGivenName).setKey(KEY_FIRST_NAME).setSortable(true);
        grid.addColumn(Student::getLastName).setHeader(headerLastName).setKey(KEY_LAST_NAME).setSortable(true);
        grid.addColumn(Student::getEmail).setHeader(headerEmail).setKey(KEY_EMAIL).setSortable(true);
        grid.addColumn(Student::getComment1).setHeader(headerComment1).setKey(KEY_COMMENT1).setSortable(true);
        grid.addColumn(Student::getComment2).setHeader(headerComment2).setKey(KEY_COMMENT2).setSortable(true);
        grid.addColumn(Student::getComment3).setHeader(headerComment3).setKey(KEY_COMMENT3).setSortable(true);
        grid.addColumn(Student::getLoginName).setHeader(headerLoginName).setKey(KEY_LOGIN_NAME).setSortable(true);
        grid.setDataProvider(allStudentInGroupDataProvider);
        // Multi selection lets change and delete act on a set of students; the change button picks
        // single or bulk edit by the set's size.
        grid.setSelectionMode(Grid.SelectionMode.MULTI);
        {
            final Button addButton = new Button(i18nService.getTranslation(MSG_KEY_VIEWNAME + "button.add", getLocale()));
            addButton.setId("BtnNewId");
            addButton.addClickListener(event -> addStudent());

            final Button changeButton = new Button(i18nService.getTranslation(MSG_KEY_VIEWNAME + "button.update", getLocale()));
            changeButton.setId("BtnChangeId");
            // a single selection is edited directly, any other selection goes to the bulk update
            changeButton.addClickListener(event -> {
                // Example: one row selected goes to updateStudent; zero or three rows go to
                // bulkUpdateStudents, which gets the selection as it is, even when empty.
                int selectedItemsCount = grid.getSelectedItems() != null ? grid.getSelectedItems().size() : 0;
                if (selectedItemsCount == 1) {
                    updateStudent();
                } else {
                    bulkUpdateStudents();
                }
            });

            final Button deleteButton = new Button(i18nService.getTranslation(MSG_KEY_VIEWNAME + "button.delete", getLocale()));
            deleteButton.setId("BtnDeleteId");
            deleteButton.addClickListener(event -> deleteStudentStart());

            final Button uploadButton = new Button(i18nService.getTranslation(MSG_KEY_VIEWNAME + "button.upload", getLocale()));
            uploadButton.setId("BtnUploadId");
            uploadButton.addClickListener(event -> uploadStudents());

            final Button passwordButton = new Button(i18nService.getTranslation(MSG_KEY_VIEWNAME + "button.password", getLocale()));
            passwordButton.setId("BtnPasswordId");
            passwordButton.addClickListener(event -> changePassword());

            allButtonList.clear();
            // The field is replaced by a list of exactly these five buttons, which is handed to
            // generateButtonLayout and, for non-admins, disableButtons.
            allButtonList = new ArrayList<>(Arrays.asList(addButton, changeButton, deleteButton, uploadButton, passwordButton));
            verticalLayout1.add(generateButtonLayout(allButtonList));

            // Teachers whose admin flag is false get all five buttons disabled; the grid and
            // filters stay usable.
            if (!mainLayoutUI.getLoggedInTeacher().getAdmin()) {
                disableButtons(allButtonList);
            }
        }

        add(verticalLayout1);
        setMargin(true);
        setSizeFull();

        // Filtering must come after the columns exist, since setColumnFiltering finds them with
        // getColumnByKey.
        fillUpTheGrid();
        setColumnFiltering(true);
    }

    private void addStudent() {
        // A null selection with bulk flag false opens the dialog for a new student.
        StudentDialog addWindow = new StudentDialog(mainLayoutUI, schoolId, null, this, false);
        addWindow.open();
    }

    private void updateStudent() {
        if (!checkExactOneStudentIsSelected()) {
            return;
        }
        // The selection set passed here holds exactly one student, as checked just above.
        StudentDialog updateWindow = new StudentDialog(mainLayoutUI, schoolId, grid.getSelectedItems(), this, false);
        updateWindow.open();
    }

    private void bulkUpdateStudents() {
        // The bulk flag true makes the dialog treat the whole selection set as one bulk edit.
        StudentDialog updateWindow = new StudentDialog(mainLayoutUI, schoolId, grid.getSelectedItems(), this, true);
        updateWindow.open();
    }

    private boolean checkExactOneStudentIsSelected() {
        // Example: with three rows selected, size is 3, so a notification asks for a selection and
        // false is returned; the same happens with none.
        if (grid.getSelectedItems().isEmpty() || grid.getSelectedItems().size() != 1) {
            showNotificationMiddle(i18nService.getTranslation(MSG_KEY_VIEWNAME + "msg.selectStudents", getLocale()), ConstantsNeoc.Durations.DURATION_SHORT);
            return false;
        }
        return true;
    }

    private void uploadStudents() {
        StudentUploadDialog uploadDialog = new StudentUploadDialog(mainLayoutUI, schoolId, studentUploadService, this);
        uploadDialog.open();
    }

    private void changePassword() {
        if (!checkExactOneStudentIsSelected()) {
            return;
        }

        // The check above guarantees exactly one element, so next() does not fail.
        final PersonIF student = grid.getSelectedItems().iterator().next();
        final PasswordChangeDialog passwordChangeDialog = new PasswordChangeDialog(mainLayoutUI, student, false);

        passwordChangeDialog.open();
    }

    private void deleteStudentStart() {
        // A separate delete button is created for the confirm dialog; the message gets the current
        // selection count as its parameter.
        final Button deleteButton = new Button(i18nService.getTranslation(MSG_KEY_VIEWNAME + "button.delete", getLocale()));
        final List<Button> additionalButtons = List.of(deleteButton);
        final Div message = new Div(new Span(i18nService.getTranslation(MSG_KEY_VIEWNAME + "msg.deleteReally", getLocale(),
                grid.getSelectedItems().size())));

        infoDialog = new ConfirmDialog(List.of(message), additionalButtons, true);

        // The spinner listener is registered before the delete listener, so the dialog receives
        // the click event before deleteStudent runs.
        deleteButton.addClickListener(event -> infoDialog.setSpinner(event));
        deleteButton.addClickListener(event -> deleteStudent());

        infoDialog.open();
    }

    private void deleteStudent() {

        try {
            infoDialog.pushUI();
            // The selection is read when the confirm button is clicked, not when the dialog was
            // opened.
            final Set<Student> selectedStudents = grid.getSelectedItems();
            neo4JBaseService.deleteStudents(selectedStudents);
            showNotificationMiddle(i18nService.getTranslation(MSG_KEY_VIEWNAME + "msg.studentsDeleted", getLocale(), selectedStudents.size()),
                    ConstantsNeoc.Durations.DURATION_SHORT);

            // The list is reloaded only after a successful delete; on an exception the error is
            // logged, the grid keeps its rows and the notification shows the exception message.
            fillUpTheGrid();

        } catch (Exception e) {
            logger.error("exception during save {}", e.getMessage(), e);
            showNotificationMiddle(i18nService.getTranslation(MSG_KEY_VIEWNAME + "msg.exceptionDeleted", getLocale(), e.getMessage()),
                    ConstantsNeoc.Durations.DURATION_LONG);
        }
    }

    /**
     * Shared by every filter field. The value is first handed to checkAllFilterFieldsEmpty; an
     * empty value stops there. Otherwise clearFilterFields gets the source field, then every
     * provider filter is removed and one is added for this column, so at most one column filter is
     * active. Example: typing into the last-name field after a first-name filter leaves only the
     * last-name filter applied.
     */
    private void addValueChangeFilterListener(final AbstractField.ComponentValueChangeEvent<TextField, String> event, ValueProvider<Student, String> valueProvider) {

        checkAllFilterFieldsEmpty(event.getValue(), filterFields, allStudentInGroupDataProvider);

        if (StringUtils.isEmpty(event.getValue())) {
            return;
        }

        clearFilterFields(event.getSource(), event.getValue(), filterFields, allStudentInGroupDataProvider);

        allStudentInGroupDataProvider.clearFilters();
        allStudentInGroupDataProvider.addFilter(valueProvider, gridFieldValue -> compareGridValues(
                event.getValue(), gridFieldValue));
    }

    /**
     * With true, appends a header row holding one text field for each of the seven keyed columns,
     * each wired to addValueChangeFilterListener with that column's getter; with false, clears the
     * provider filters if a header row was built.
     */
    private void setColumnFiltering(boolean filtered) {

        logger.info("Columnfiltering {}", filtered);

        if (filtered) {
            filteringHeader = grid.appendHeaderRow();

            final TextField filterFieldFirstName = getColumnFilterField();
            filterFieldFirstName.setId("FilterFirstNameId");
            filterFieldFirstName.addValueChangeListener(
                    event -> addValueChangeFilterListener(
                            event, Student::getFirstName));

            final TextField filterFieldLastName = getColumnFilterField();
            filterFieldLastName.setId("FilterLastNameId");
            filterFieldLastName.addValueChangeListener(
                    event -> addValueChangeFilterListener(
                            event, Student::getLastName));

            final TextField filterFieldEmail = getColumnFilterField();
            filterFieldEmail.setId("FilterEmailId");
            filterFieldEmail.addValueChangeListener(
                    event -> addValueChangeFilterListener(
                            event, Student::getEmail));

            final TextField filterFieldComment1 = getColumnFilterField();
            filterFieldComment1.setId("FilterComment1Id");
            filterFieldComment1.addValueChangeListener(
                    event -> addValueChangeFilterListener(
                            event, Student::getComment1));

            final TextField filterFieldComment2 = getColumnFilterField();
            filterFieldComment2.setId("FilterComment2Id");
            filterFieldComment2.addValueChangeListener(
                    event -> addValueChangeFilterListener(
                            event, Student::getComment2));

            final TextField filterFieldComment3 = getColumnFilterField();
            filterFieldComment3.setId("FilterComment3Id");
            filterFieldComment3.addValueChangeListener(
                    event -> addValueChangeFilterListener(
                            event, Student::getComment3));

            final TextField filterFieldLoginName = getColumnFilterField();
            filterFieldLoginName.setId("FilterLoginNameId");
            filterFieldLoginName.addValueChangeListener(
                    event -> addValueChangeFilterListener(
                            event, Student::getLoginName));

            // Column objects are fetched by key because the cells of the filtering header row are
            // addressed by column.
            final Grid.Column<Student> colComment1 = grid.getColumnByKey(KEY_COMMENT1);
            final Grid.Column<Student> colComment2 = grid.getColumnByKey(KEY_COMMENT2);
            final Grid.Column<Student> colComment3 = grid.getColumnByKey(KEY_COMMENT3);
            final Grid.Column<Student> colFirstName = grid.getColumnByKey(KEY_FIRST_NAME);
            final Grid.Column<Student> colLastName = grid.getColumnByKey(KEY_LAST_NAME);
            final Grid.Column<Student> colEmail = grid.getColumnByKey(KEY_EMAIL);
            final Grid.Column<Student> colLoginName = grid.getColumnByKey(KEY_LOGIN_NAME);
            filteringHeader.getCell(colComment1).setComponent(filterFieldComment1);
            filteringHeader.getCell(colComment2).setComponent(filterFieldComment2);
            filteringHeader.getCell(colComment3).setComponent(filterFieldComment3);
            filteringHeader.getCell(colFirstName).setComponent(filterFieldFirstName);
            filteringHeader.getCell(colLastName).setComponent(filterFieldLastName);
            filteringHeader.getCell(colEmail).setComponent(filterFieldEmail);
            filteringHeader.getCell(colLoginName).setComponent(filterFieldLoginName);

            // filterFields is declared in BaseView; the filter helpers called from
            // addValueChangeFilterListener receive this list.
            filterFields = new ArrayList<>(List.of(filterFieldComment1, filterFieldComment2, filterFieldComment3, filterFieldFirstName,
                    filterFieldLastName, filterFieldEmail, filterFieldLoginName));
        } else {
            if (!filtered && filteringHeader != null) {
                allStudentInGroupDataProvider.clearFilters();
                filteringHeader = null;
            }
        }
    }

    /**
     * Public so code outside this class can reload the grid. It reads the school id, loads that
     * school's students, replaces the list contents and refreshes the provider. If loading throws,
     * the exception is logged and the grid keeps its previous rows, since the list is only cleared
     * after the query returns.
     */
    public void fillUpTheGrid() {

        try {
            final String schoolId = getSchoolId();
            long startTime = System.currentTimeMillis();
            final List<Student> studentList = neo4JBaseService.getStudentsPerSchool(schoolId);
            // Cleared and refilled in place, never reassigned, so the provider that wraps
            // allStudentList sees the new rows.
            allStudentList.clear();
            allStudentList.addAll(studentList);
            allStudentInGroupDataProvider.refreshAll();

            // Logs the query time in milliseconds, measured from before the query to after the
            // refresh.
            if (logger.isInfoEnabled()) {
                logger.info("suche benötigte {}  msec", System.currentTimeMillis() - startTime);
            }
        } catch (Exception e) {
            logger.error("Exception during Search of Students {}", e.getMessage(), e);
        }
    }

}
