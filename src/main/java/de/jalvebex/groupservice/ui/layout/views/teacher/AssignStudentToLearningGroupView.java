/*
 * Lets a logged-in user pick a teacher and one of that teacher's learning groups, then move
 * students between a left grid of every student in the school and a right grid of the group's
 * members, and save the result. initLayout builds the components, and searchForSchool loads the
 * school's students and teachers. It then selects a teacher, which loads that teacher's groups;
 * selecting a group loads its members into the right grid. Both grids use list data providers that
 * wrap mutable field lists, so each move edits a list and then calls refreshAll. A move locks the
 * combo boxes and enables Save until save or cancel; saving runs on a background thread and
 * reports back through UI.access.
 */
package de.jalvebex.groupservice.ui.layout.views.teacher;

import com.vaadin.flow.component.AbstractField;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.checkbox.Checkbox;
import com.vaadin.flow.component.combobox.ComboBox;
import com.vaadin.flow.component.dialog.Dialog;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.grid.HeaderRow;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.icon.VaadinIcon;
import com.vaadin.flow.component.notification.Notification;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.component.textfield.TextField;
import com.vaadin.flow.data.provider.ListDataProvider;
import com.vaadin.flow.function.ValueProvider;
import com.vaadin.flow.router.BeforeEnterEvent;
import com.vaadin.flow.router.Route;
import com.vaadin.flow.spring.annotation.UIScope;

import de.jalvebex.groupservice.constants.ConstantsNeoc.Durations;
import de.jalvebex.groupservice.model.CreateDeleteCounter;
import de.jalvebex.groupservice.model.node.LearningGroup;
import de.jalvebex.groupservice.model.node.Student;
import de.jalvebex.groupservice.model.node.Teacher;
import de.jalvebex.groupservice.model.ui.ComboShort;
import de.jalvebex.groupservice.neodb.Neo4JBaseService;
import de.jalvebex.groupservice.service.groupservice.RememberTeacherService;
import de.jalvebex.groupservice.service.neo4j.Neo4JStudentToLearningGroupService;
import de.jalvebex.groupservice.service.ui.I18nService;
import de.jalvebex.groupservice.ui.layout.MainAppLayout;
import de.jalvebex.groupservice.ui.layout.baseui.BaseView;
import de.jalvebex.groupservice.ui.layout.utils.VaadineoServiceHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * View to add/delete Students to learnGroup
 */
@Route(value = "learningGroups", layout = MainAppLayout.class)
@Component
@UIScope
public class AssignStudentToLearningGroupView extends BaseView {

    private final static Logger logger = LoggerFactory.getLogger(AssignStudentToLearningGroupView.class);

    /**
     * Prefix of every translation key this view uses, for example "AssignStudentView.button.save".
     */
    private final static String MSG_KEY_VIEWNAME = "AssignStudentView.";

    private final I18nService i18nService = I18nService.getInstance();

    /**
     * Header texts are translated once, while the fields are initialized, with the locale of that
     * moment. Each text is both the column header and the column key, so setColumnFiltering finds
     * columns by these translated strings.
     */
    public final String NUMMER = i18nService.getTranslation(MSG_KEY_VIEWNAME + "gridheader.number",getLocale());
    public final String FIRST_NAME = i18nService.getTranslation(MSG_KEY_VIEWNAME + "gridheader.givenName",getLocale());
    public final String LAST_NAME = i18nService.getTranslation(MSG_KEY_VIEWNAME + "gridheader.lastName", getLocale());
    public final String COMMENT_1 = i18nService.getTranslation(MSG_KEY_VIEWNAME + "gridheader.comment1", getLocale());
    public final String COMMENT_2 = i18nService.getTranslation(MSG_KEY_VIEWNAME + "gridheader.comment2", getLocale());
    public final String COMMENT_3 = i18nService.getTranslation(MSG_KEY_VIEWNAME + "gridheader.comment3", getLocale());

    /**
     * Lefthand grid contains all available Students
     */
    private Grid<Student> gridAllStudents;
    /**
     * informative righthhand grid, contains all students assigned to a learning group
     */
    private Grid<Student> gridStudentsInLearningGroup;

    /**
     * Student loaded from DB
     */
    private final List<Student> allStudentList = new ArrayList<>();
    /**
     * Students in the learning group loaded from DB
     */
    private final List<Student> allStudentListInLearningGroup = new ArrayList<>();

    /**
     * unmodifiable list of all students in school, used to reset the lefthand grid
     */
    private List<Student> allStudentListUnmodifiable;

    /**
     * the learningGroupList per teacher , used for comboBox
     */
    private final List<ComboShort<LearningGroup>> learningGroupComboBoxList = new ArrayList<>();

    private ComboBox<ComboShort<Teacher>> teacherComboBox;
    private ComboBox<ComboShort<LearningGroup>> learningGroupComboBox;

    private Button saveButton;

    private Button moveToLeftButton;
    private Button moveToRightButton;

    /**
     * assign or deassign the setected students to  learning group
     */
    private Checkbox assignCheckBox;

    /**
     * dataprovider for the student grid on the left side
     */
    private ListDataProvider<Student> allStudentDataProvider;
    /**
     * Holds the "select a learning group" text built in handleFilledTeacherList.
     * learnGroupHasChanged creates an empty builder if it is still null, so its toString call is
     * never made on null.
     */
    private StringBuilder comboBoxMessageStringBuilder;
    /**
     * Reset to false by teacherHasChanged and set to true when learnGroupHasChanged sees a
     * selected group. teacherHasChanged reads it to show its own message only when choosing the
     * first group did not already reach learnGroupHasChanged.
     */
    private boolean comboLearningGroupChanged = false;


    /**
     * Header with filter
     */
    private HeaderRow filteringHeader;
    private HorizontalLayout hLayoutGrids;
    private VerticalLayout moveButtonLayout;

    /**
     * Both services are taken from the holder singleton when the instance is created, not
     * injected.
     */
    private Neo4JStudentToLearningGroupService neo4JStudentToLearningGroupService = VaadineoServiceHolder.getINSTANCE().getNeo4JStudentToLearningGroupService();
    private Neo4JBaseService neo4JBaseService = VaadineoServiceHolder.getINSTANCE().getNeo4JBaseService();

    /**
     * The layout is built only for a logged-in user; otherwise the inherited check takes care of
     * navigation.
     */
    public AssignStudentToLearningGroupView() {
        if (this.isUserLoggedInOrNavigateToHome()) {
            initLayout();
        }
    }

    /**
     * Rebuilds the layout before navigating to this view.
     *
     * @param event the before enter event
     */
    @Override
    public void beforeEnter(BeforeEnterEvent event) {
        // The reset is needed because initLayout creates a new left grid. Without it, the null
        // check in setColumnFiltering would skip the filter row for that grid.
        filteringHeader = null;
        if (this.isUserLoggedInOrNavigateToHome()) {
            initLayout();
        }
    }

    private void initLayout() {

        // The bean is UI-scoped and rebuilt on every navigation, so the components of the previous
        // build are removed first.
        removeAll();
        VerticalLayout verticalLayout = new VerticalLayout();
        verticalLayout.add(getLoggedInInfoLayout());
        verticalLayout.setMargin(true);

        teacherComboBox = new ComboBox<>(i18nService.getTranslation(MSG_KEY_VIEWNAME + "combobox.teacherInSchool", getLocale()));
        learningGroupComboBox = new ComboBox<>(i18nService.getTranslation(MSG_KEY_VIEWNAME + "combobox.learngroupsOfTeacher", getLocale()));
        // The listener is attached before any group is set, so selecting the first group in
        // handleFilledTeacherList already loads its students.
        learningGroupComboBox.addValueChangeListener(event -> learnGroupHasChanged());

        HorizontalLayout hlayoutCombos = new HorizontalLayout();
        hlayoutCombos.setSpacing(true);
        hlayoutCombos.add(teacherComboBox, learningGroupComboBox);
        teacherComboBox.setSizeFull();
        learningGroupComboBox.setSizeFull();
        hlayoutCombos.setWidthFull();
        verticalLayout.add(hlayoutCombos);

        Span label = new Span(i18nService.getTranslation(MSG_KEY_VIEWNAME + "label.explain", getLocale()));
        verticalLayout.add(label);

        hLayoutGrids = new HorizontalLayout();
        hLayoutGrids.setSpacing(false);

        // The providers wrap the field lists themselves, so adding to or removing from a list
        // shows in the grid only after refreshAll.
        allStudentDataProvider = new ListDataProvider<>(allStudentList);
        ListDataProvider<Student> allStudentInLearnGroupDataProvider = new ListDataProvider<>(allStudentListInLearningGroup);

        gridAllStudents = new Grid<>();
        gridAllStudents.setDataProvider(allStudentDataProvider);

        gridStudentsInLearningGroup = new Grid<>();
        gridStudentsInLearningGroup.setDataProvider(allStudentInLearnGroupDataProvider);

        // Both grids get the same six columns, so a student reads the same on either side.
        createStudentGrid(gridAllStudents);
        createStudentGrid(gridStudentsInLearningGroup);

        moveToLeftButton = new Button(VaadinIcon.ARROW_LEFT.create());
        moveToLeftButton.addClickListener(event -> moveToLeft());
        moveToRightButton = new Button(VaadinIcon.ARROW_RIGHT.create());
        moveToRightButton.addClickListener(event -> moveToRight());

        moveButtonLayout = new VerticalLayout();
        moveButtonLayout.addClassName("padding-top-60px");
        moveButtonLayout.setSpacing(false);
        moveButtonLayout.setMargin(false);
        moveButtonLayout.add(moveToRightButton, moveToLeftButton);
        moveButtonLayout.setWidth("80px");
        moveButtonLayout.setPadding(false);

        VerticalLayout studentGridLayout = getVerticalLayoutForGrid(i18nService.getTranslation(MSG_KEY_VIEWNAME + "label.allStudents", getLocale()), gridAllStudents);
        VerticalLayout studentLearnGroupGridLayout = getVerticalLayoutForGrid(i18nService.getTranslation(MSG_KEY_VIEWNAME + "label.allStudentsInLearninggroup", getLocale()), gridStudentsInLearningGroup);

        hLayoutGrids.add(studentGridLayout, moveButtonLayout, studentLearnGroupGridLayout);

        hLayoutGrids.setSizeFull();
        verticalLayout.add(hLayoutGrids);

        gridAllStudents.setSizeFull();
        // Multi-selection lets one arrow click move several students at once.
        gridAllStudents.setSelectionMode(Grid.SelectionMode.MULTI);
        gridStudentsInLearningGroup.setSizeFull();
        gridStudentsInLearningGroup.setSelectionMode(Grid.SelectionMode.MULTI);

        saveButton = new Button(i18nService.getTranslation(MSG_KEY_VIEWNAME + "button.save", getLocale()));
        saveButton.addClickListener(event -> saveLearningGroup());

        Button cancelButton = new Button(i18nService.getTranslation(MSG_KEY_VIEWNAME + "button.cancel", getLocale()));
        cancelButton.addClickListener(event -> cancel());

        // Default: assign
        assignCheckBox = new Checkbox(true);

        Span assignLabel = new Span(i18nService.getTranslation(MSG_KEY_VIEWNAME + "label.assign", getLocale()));

        verticalLayout.add(generateButtonLayout(Arrays.asList(assignLabel, assignCheckBox, saveButton, cancelButton)));

        this.add(verticalLayout);
        this.setMargin(true);
        this.setSizeFull();

        // Save stays disabled until a move changes the right grid.
        saveButton.setEnabled(false);

        // Must run after the grids, data providers and combo boxes exist, because it fills all of
        // them.
        searchForSchool();

        // Runs after createStudentGrid, because the filter cells are placed in columns looked up
        // by key.
        setColumnFiltering(true);

        // The teacher listener is attached only after this, so values set so far fire nothing. The
        // explicit call that follows loads the groups for whichever teacher is now selected.
        RememberTeacherService.getInstance().setTeacherInComboBox(teacherComboBox);
        teacherComboBox.addValueChangeListener(event -> teacherHasChanged());
        teacherHasChanged();
    }

    /**
     * Places the label directly above its grid, with padding, spacing and margin turned off.
     */
    private VerticalLayout getVerticalLayoutForGrid(String label, Grid<Student> gridUnderLabel) {
        VerticalLayout studentGridLayout = new VerticalLayout();
        studentGridLayout.setPadding(false);
        studentGridLayout.setSpacing(false);
        studentGridLayout.setMargin(false);
        Span labelStudentGrid = new Span(label);
        studentGridLayout.add(labelStudentGrid, gridUnderLabel);
        return studentGridLayout;
    }

    /**
     * Adds each selected student the group list does not yet contain; contains relies on
     * Student.equals. If at least one student was added, only the "added" message is shown,
     * otherwise only the "not added" one. Example: select A, who is already a member, and B; then
     * B is added and listed, and A is only logged. The left grid's selection is cleared either
     * way.
     */
    private void moveToRight(Collection<Student> items) {
        boolean mustRefresh = false;
        StringBuilder addedMessage = new StringBuilder();
        StringBuilder notAddedMessage = new StringBuilder();
        addedMessage.append(i18nService.getTranslation(MSG_KEY_VIEWNAME + "msg.added", getLocale()) + " \n");
        notAddedMessage.append(i18nService.getTranslation(MSG_KEY_VIEWNAME + "msg.notAdded", getLocale()) + " \n");
        for (Student item : items) {
            if (!allStudentListInLearningGroup.contains(item)) {
                allStudentListInLearningGroup.add(item);
                addedMessage.append(item.getFirstName()).append(" ").append(item.getLastName()).append("\n");
                mustRefresh = true;
                enableSaveButton(true);
            } else {
                logger.info("Item {} bereits in LearningGroup", item);
                notAddedMessage.append(item.getFirstName()).append(" ").append(item.getLastName()).append("\n");
            }
        }
        if (mustRefresh) {
            gridStudentsInLearningGroup.getDataProvider().refreshAll();
            showNotificationMiddle(addedMessage.toString(), Durations.DURATION_SHORT);
        } else {
            showNotificationMiddle(notAddedMessage.toString(), Durations.DURATION_SHORT);
        }
        gridAllStudents.deselectAll();
    }

    /**
     * The caller has already enabled Save, so this call repeats that whenever at least one student
     * is added.
     */
    private void enableSaveButton(boolean enabled) {
        saveButton.setEnabled(enabled);
    }

    /**
     * Switching teacher or group reloads the right list from the database. Locking both combo
     * boxes keeps unsaved moves from being replaced that way.
     */
    private void enableSearchUi(boolean enabled) {
        teacherComboBox.setEnabled(enabled);
        learningGroupComboBox.setEnabled(enabled);
    }

    /**
     * Every column can be sorted and resized, and its key is the translated header text.
     */
    private void createStudentGrid(Grid<Student> grid) {
        grid.setSizeFull();
        grid.addColumn(Student::getStudentId).setHeader(NUMMER).setKey(NUMMER).setSortable(true).setResizable(true);
        grid.addColumn(Student::getFirstName).setHeader(FIRST_NAME).setKey(FIRST_NAME).setSortable(true).setResizable(true);
        grid.addColumn(Student::getLastName).setHeader(LAST_NAME).setKey(LAST_NAME).setSortable(true).setResizable(true);
        grid.addColumn(Student::getComment1).setHeader(COMMENT_1).setKey(COMMENT_1).setSortable(true).setResizable(true);
        grid.addColumn(Student::getComment2).setHeader(COMMENT_2).setKey(COMMENT_2).setSortable(true).setResizable(true);
        grid.addColumn(Student::getComment3).setHeader(COMMENT_3).setKey(COMMENT_3).setSortable(true).setResizable(true);
    }

    /**
     * Loads the school's students and teachers and selects the first teacher. Any exception is
     * logged and not rethrown, so the view still shows, with whatever state was reached.
     */
    private void searchForSchool() {
        try {
            String schoolId = this.getSchoolId();
            long startTime = System.currentTimeMillis();

            List<Student> studentList = neo4JBaseService.getStudentsPerSchool(schoolId);
            allStudentList.clear();
            allStudentListInLearningGroup.clear();
            allStudentList.addAll(studentList);
            // A read-only view over the loaded list, which is a separate list from allStudentList.
            // Clearing allStudentList later therefore leaves this snapshot intact, and
            // learnGroupHasChanged refills the left grid from it.
            allStudentListUnmodifiable = Collections.unmodifiableList(studentList);
            allStudentDataProvider.refreshAll();

            List<Teacher> teacherList = new ArrayList<>();

            // Boolean.TRUE.equals makes a null admin flag count as non-admin. Admins can choose
            // any teacher of the school; everyone else sees only themselves.
            if (Boolean.TRUE.equals(mainLayoutUI.getLoggedInTeacher().getAdmin())) {
                teacherList = VaadineoServiceHolder.getINSTANCE().getNeo4JBaseService().getTeacherPerSchool(schoolId);
            } else {
                teacherList.add(mainLayoutUI.getLoggedInTeacher());
            }

            List<ComboShort<Teacher>> csTeacherList = createTeacherComboShortList(teacherList);
            enableSaveButton(false);
            enableSearchUi(true);

            // With no teachers, the teacher combo box gets no items and no value, and only a
            // notification is shown.
            if (teacherList != null && !teacherList.isEmpty()) {
                teacherComboBox.setItems(csTeacherList);
                teacherComboBox.setValue(csTeacherList.get(0));
            } else {
                showNotificationMiddle(i18nService.getTranslation(MSG_KEY_VIEWNAME + "msg.noTeacherFound", getLocale()), Durations.DURATION_SHORT);
            }

            logger.info("Suche 'Students and Teacher per School' benötigte {} msec ", (System.currentTimeMillis() - startTime));
        } catch (Exception e) {
            logger.error("Exception during Search of Students {}", e.getMessage(), e);
        }
    }


    /**
     * Clearing the teacher combo box ends here early, with no change to the group combo box.
     * Otherwise it loads the teacher's groups, stores the teacher in the session and selects the
     * first group, or empties the group side if there are none.
     */
    private void teacherHasChanged() {
        comboLearningGroupChanged = false;
        if (teacherComboBox.getValue() == null) {
            return;
        }
        String teacherId = teacherComboBox.getValue().getId().getTeacherId();
        List<LearningGroup> learnGroupList = neo4JBaseService.getLearnGroupPerTeacher(teacherId);
        learningGroupComboBox.setItems(createLearnGroupComboShortList(learnGroupList));

        RememberTeacherService.getInstance().storeTeacherInSession(teacherComboBox.getValue().getId());

        if (learnGroupList != null && !learnGroupList.isEmpty()) {
            handleFilledTeacherList(learnGroupList);
            // If choosing the first group did not reach learnGroupHasChanged with a value, for
            // example because that group was already selected, this shows the prompt instead.
            if (!comboLearningGroupChanged) {
                showNotificationMiddle(comboBoxMessageStringBuilder.toString(), Durations.DURATION_MIDDLE);
            }
        } else {
            handleEmptyTeacherList();
        }
    }

    /**
     * Precondition: the list is not empty, because its first element is selected. Setting that
     * value fires learnGroupHasChanged, which loads the group's students into the right grid. The
     * move buttons are enabled again here after handleEmptyTeacherList disabled them.
     */
    private void handleFilledTeacherList(List<LearningGroup> learnGroupList) {

        List<ComboShort<LearningGroup>> csLearnGroupList = createLearnGroupComboShortList(learnGroupList);
        learningGroupComboBoxList.clear();
        learningGroupComboBoxList.addAll(csLearnGroupList);
        learningGroupComboBox.getDataProvider().refreshAll();
        learningGroupComboBox.setValue((csLearnGroupList).get(0));

        Teacher teacher = teacherComboBox.getValue().getId();
        // The teacher's first and last name are passed as arguments to the translated label.
        String myMsg = i18nService.getTranslation(MSG_KEY_VIEWNAME + "combobox.learngroupsOfTeacher", getLocale(), teacher.getFirstName(), teacher.getLastName());

        learningGroupComboBox.setLabel(myMsg);
        moveToLeftButton.setEnabled(true);
        moveToRightButton.setEnabled(true);
        comboBoxMessageStringBuilder = new StringBuilder();
        comboBoxMessageStringBuilder.append(i18nService.getTranslation(MSG_KEY_VIEWNAME + "msg.selectLearningGroup", getLocale()) + "\n\n");
    }

    /**
     * With no groups there is nothing to assign to, so the right grid and the group combo box are
     * emptied and both move buttons disabled. Clearing the combo box fires learnGroupHasChanged
     * with no value, which shows its own "no learning group" notification.
     */
    private void handleEmptyTeacherList() {
        allStudentListInLearningGroup.clear();
        gridStudentsInLearningGroup.getDataProvider().refreshAll();
        learningGroupComboBox.clear();
        learningGroupComboBoxList.clear();
        learningGroupComboBox.getDataProvider().refreshAll();

        String myMsg = i18nService.getTranslation(MSG_KEY_VIEWNAME + "msg.noLearningGroupFound", getLocale());
        learningGroupComboBox.setLabel(myMsg);
        moveToLeftButton.setEnabled(false);
        moveToRightButton.setEnabled(false);
        enableSearchUi(true);
        showNotificationMiddle(myMsg, Durations.DURATION_SHORT);
    }

    /**
     * Replaces the right list with the selected group's members from the database. The finally
     * block refills the left list from the read-only snapshot on every path, exceptions included,
     * so the left grid again shows all students of the school after a group change or cancel.
     */
    private void learnGroupHasChanged() {
        try {
            if (learningGroupComboBox.getValue() != null) {
                comboLearningGroupChanged = true;
                LearningGroup selectedLearnGroup = learningGroupComboBox.getValue().getId();
                List<Student> studentList = neo4JBaseService.getStudentsPerLearnGroup(selectedLearnGroup.getGroupId());
                allStudentListInLearningGroup.clear();
                allStudentListInLearningGroup.addAll(studentList);
                gridStudentsInLearningGroup.getDataProvider().refreshAll();
                if (comboBoxMessageStringBuilder == null) {
                    comboBoxMessageStringBuilder = new StringBuilder();
                }
                showNotificationMiddle(comboBoxMessageStringBuilder.toString(), Durations.DURATION_SHORT);
            } else {
                showNotificationMiddle(i18nService.getTranslation(MSG_KEY_VIEWNAME + "msg.noLearningGroupFound", getLocale()), Durations.DURATION_SHORT);
            }
        } finally {
            allStudentList.clear();
            allStudentList.addAll(allStudentListUnmodifiable);
            gridAllStudents.getDataProvider().refreshAll();
        }
    }

    /**
     * Save is enabled and the combo boxes locked before the selection is checked, so even a click
     * with nothing selected leaves them that way until save or cancel. removeAll matches the
     * selected students through Student.equals.
     */
    private void moveToLeft() {
        enableSaveButton(true);
        enableSearchUi(false);
        StringBuilder sb;
        Set<Student> selectedItems = gridStudentsInLearningGroup.getSelectedItems();
        if (selectedItems != null && !selectedItems.isEmpty()) {
            sb = new StringBuilder();
            sb.append(i18nService.getTranslation(MSG_KEY_VIEWNAME + "msg.removedFromLearningGroup", getLocale()) + "\n\n");
            for (Student item : selectedItems) {
                sb.append(item.getFirstName()).append(" ").append(item.getLastName()).append("\n");
            }
            allStudentListInLearningGroup.removeAll(selectedItems);
            gridStudentsInLearningGroup.getDataProvider().refreshAll();
            // Clears the selection so already removed students are not kept as selected items.
            gridStudentsInLearningGroup.deselectAll();
            showNotificationMiddle(sb.toString(), Durations.DURATION_SHORT);
        } else {
            showNotificationMiddle(i18nService.getTranslation(MSG_KEY_VIEWNAME + "msg.selectStudentsInRightGrid", getLocale()), Durations.DURATION_SHORT);
        }
    }

    /**
     * Follows moveToLeft: it first enables Save and locks the search controls, then passes a
     * non-empty selection of the left grid to moveToRight(Collection).
     */
    private void moveToRight() {
        enableSaveButton(true);
        enableSearchUi(false);
        Set<Student> selectedItems = gridAllStudents.getSelectedItems();
        if (selectedItems != null && !selectedItems.isEmpty()) {
            moveToRight(selectedItems);
        } else {
            showNotificationMiddle(i18nService.getTranslation(MSG_KEY_VIEWNAME + "msg.selectStudentsInLeftGrid", getLocale()), Durations.DURATION_SHORT);
        }
    }

    /**
     * Unlocks the combo boxes and disables Save at once, then saves while a spinner dialog is
     * shown. The work runs in CompletableFuture.runAsync, off the request thread.
     */
    private void saveLearningGroup() {
        enableSaveButton(false);
        enableSearchUi(true);
        enableSaveButton(false);

        // UI.getCurrent is bound to the request thread, so the UI and the locale are captured here
        // for use inside the background task.
        UI ui = UI.getCurrent();
        Locale locale = getLocale();
        Dialog spinnerDialog = createSpinnerDialog(getLocale());
        CompletableFuture<Void> voidCompletableFuture = CompletableFuture.runAsync(() -> {
            LearningGroup learnGroup = learningGroupComboBox.getValue().getId();
            // The task copies the group list into a HashSet when it starts, so duplicates collapse
            // and the service receives a set.
            final Set<Student> studentsFromGrid = new HashSet<>(allStudentListInLearningGroup);
            final String learningGroupId = learnGroup.getGroupId();
            logger.info("startUpdate for LearningGroupNumber {} with InLearningGroupGrid Elements {} ", learningGroupId, studentsFromGrid.size());

            // The checkbox value chooses between assigning and removing the given students. The
            // returned counter supplies the numbers of created and deleted links for the status
            // message.
            CreateDeleteCounter counter = neo4JStudentToLearningGroupService.updateLearningGroup(
                    learningGroupId, studentsFromGrid, assignCheckBox.getValue());

            String msg = i18nService.getTranslation(MSG_KEY_VIEWNAME + "msg.saveStatus", locale, counter.getCreated(), counter.getDeleted());

            // Component changes from the background thread go through ui.access, which runs them
            // with the UI session locked.
            ui.access(spinnerDialog::close);
            // The status notification stays for 2000 ms in the middle of the screen.
            ui.access(() -> Notification.show(msg, 2000, Notification.Position.MIDDLE));
        });

        // On failure the spinner is closed and the exception message is shown; returning null
        // completes the chained future normally.
        voidCompletableFuture.exceptionally(throwable -> {
            logger.error("############# Exception ex", throwable);
            ui.access(spinnerDialog::close);
            ui.access(() -> showNotificationMiddle(throwable.getMessage(), Durations.DURATION_SHORT));
            return null;
        });
    }

    /**
     * Discards unsaved moves by reloading the group's members and restoring the left list through
     * learnGroupHasChanged. It then unlocks the combo boxes and disables Save.
     */
    private void cancel() {
        learnGroupHasChanged();
        enableSearchUi(true);
        enableSaveButton(false);
    }

    /**
     * Runs for each change in one of the left grid's filter fields, with valueProvider reading the
     * matching column. An empty value ends here, after checkAllFilterFieldsEmpty. Any other value
     * replaces all provider filters with a single one for this column, so only the most recently
     * edited field filters the grid. compareGridValues decides whether a cell matches.
     */
    private void addValueChangeFilterListener(
            AbstractField.ComponentValueChangeEvent<TextField, String> event,
            ValueProvider<Student, String> valueProvider) {

        checkAllFilterFieldsEmpty(event.getValue(), filterFields, allStudentDataProvider);

        if (StringUtils.isEmpty(event.getValue())) {
            return;
        }

        clearFilterFields(event.getSource(), event.getValue(), filterFields, allStudentDataProvider);
        allStudentDataProvider.clearFilters();

        allStudentDataProvider.addFilter(valueProvider,
                gridFieldValue -> compareGridValues(event.getValue(), gridFieldValue));
    }

    /**
     * The header row is added only when none exists yet, which is why beforeEnter resets
     * filteringHeader before rebuilding. The number column gets no filter field. Passing false
     * clears the provider's filters and forgets the header row.
     */
    private void setColumnFiltering(boolean filtered) {
        if (filtered && (filteringHeader == null)) {
            filteringHeader = gridAllStudents.appendHeaderRow();

            TextField filterFieldFirstName = getColumnFilterField();
            filterFieldFirstName.addValueChangeListener(event -> addValueChangeFilterListener(event, Student::getFirstName));
            TextField filterFieldLastName = getColumnFilterField();
            filterFieldLastName.addValueChangeListener(event -> addValueChangeFilterListener(event, Student::getLastName));
            TextField filterFieldComment1 = getColumnFilterField();
            filterFieldComment1.addValueChangeListener(event -> addValueChangeFilterListener(event, Student::getComment1));
            TextField filterFieldComment2 = getColumnFilterField();
            filterFieldComment2.addValueChangeListener(event -> addValueChangeFilterListener(event, Student::getComment2));
            TextField filterFieldComment3 = getColumnFilterField();
            filterFieldComment3.addValueChangeListener(event -> addValueChangeFilterListener(event, Student::getComment3));

            // Columns are found by the translated header texts used as keys in createStudentGrid.
            Grid.Column<Student> colFirstName = gridAllStudents.getColumnByKey(FIRST_NAME);
            Grid.Column<Student> colLastName = gridAllStudents.getColumnByKey(LAST_NAME);
            Grid.Column<Student> colComment1 = gridAllStudents.getColumnByKey(COMMENT_1);
            Grid.Column<Student> colComment2 = gridAllStudents.getColumnByKey(COMMENT_2);
            Grid.Column<Student> colComment3 = gridAllStudents.getColumnByKey(COMMENT_3);
            filteringHeader.getCell(colFirstName).setComponent(filterFieldFirstName);
            filteringHeader.getCell(colLastName).setComponent(filterFieldLastName);
            filteringHeader.getCell(colComment1).setComponent(filterFieldComment1);
            filteringHeader.getCell(colComment2).setComponent(filterFieldComment2);
            filteringHeader.getCell(colComment3).setComponent(filterFieldComment3);

            // filterFields is an inherited field that is passed to the base-class filter helpers.
            // It is given a modifiable list of the five fields in column order.
            filterFields = new ArrayList<>(Collections.unmodifiableList(Arrays.asList(filterFieldFirstName, filterFieldLastName, filterFieldComment1, filterFieldComment2, filterFieldComment3)));
        } else if (!filtered && (filteringHeader != null)) {
            allStudentDataProvider.clearFilters();
            filteringHeader = null;
        }
    }
}
