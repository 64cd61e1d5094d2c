/*
 * Shows two multi-select student grids in a dialog: the left one lists every student of one
 * learning group, loaded through the Neo4J base service, and the right one holds the students to
 * be linked to the given task or tasks. The arrow buttons move the selected rows between the two
 * grids by changing allStudentsHavingTaskList, and filter fields in an extra header row narrow the
 * left grid one column at a time. Save passes the tasks and the right-hand students to a bulk
 * update service, then reports the created and deleted counts and closes. In single-task mode the
 * right grid starts with the first task's current students. In multi mode it starts empty and a
 * warning is shown.
 */
package de.jalvebex.groupservice.ui.layout.dialogs;

import com.vaadin.flow.component.AbstractField;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.grid.HeaderRow;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.icon.VaadinIcon;
import com.vaadin.flow.component.notification.Notification;
import com.vaadin.flow.component.orderedlayout.FlexComponent;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.component.textfield.TextField;
import com.vaadin.flow.data.provider.DataProvider;
import com.vaadin.flow.data.provider.ListDataProvider;
import com.vaadin.flow.function.ValueProvider;

import de.jalvebex.groupservice.constants.ConstantsNeoc;
import de.jalvebex.groupservice.model.CreateDeleteCounter;
import de.jalvebex.groupservice.model.node.LearningGroup;
import de.jalvebex.groupservice.model.node.Student;
import de.jalvebex.groupservice.model.node.Task;
import de.jalvebex.groupservice.neodb.Neo4JBaseService;
import de.jalvebex.groupservice.service.neo4j.Neo4JStudentToTaskService;
import de.jalvebex.groupservice.service.ui.I18nService;
import de.jalvebex.groupservice.ui.layout.baseui.BaseDialog;
import de.jalvebex.groupservice.ui.layout.baseui.BaseView;
import de.jalvebex.groupservice.ui.layout.utils.VaadineoServiceHolder;
import de.jalvebex.groupservice.ui.layout.views.teacher.TaskView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.neo4j.driver.Transaction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Both grids are backed by the two lists below through ListDataProviders, and everything runs on
 * the UI thread through click and value-change listeners.
 */
public class TaskToStudentAssignmentDialog extends BaseDialog {

  /**
   * Column keys set in createStudentGrid and looked up again in setColumnFiltering to place the
   * filter fields, so both places must use the same constants.
   */
  public static final String KOMMENTAR_2 = "Kommentar2";
  public static final String KOMMENTAR_3 = "Kommentar3";
  public static final String KOMMENTAR_1 = "Kommentar1";
  public static final String FIRST_NAME = "givenName";
  public static final String LAST_NAME = "lastName";
  /**
   * Separates student names, one per line, in the notification texts.
   */
  public static final String NL = "\n";

  private static final Logger logger = LoggerFactory.getLogger(TaskToStudentAssignmentDialog.class);
  /**
   * Prefix of every translation key used here, so "button.save" resolves as
   * "TaskToStudentAssignmentDialog.button.save".
   */
  private static final String MSG_KEY_DIALOGNAME = "TaskToStudentAssignmentDialog.";
  /**
   * Backing list of the left grid, wrapped by allStudentInGroupDataProvider, so content changes
   * become visible only after refreshAll.
   */
  private final List<Student> allStudentListPerLearningGroup = new ArrayList<>();
  /**
   * Working set of assignments: the move buttons add to it and remove from it, and
   * saveTaskAssignments sends its contents.
   */
  private final List<Student> allStudentsHavingTaskList = new ArrayList<>();
  /**
   * In single mode only element 0 is read, for the labels and for the initial assignments, so the
   * list must not be empty then.
   */
  private final List<Task> taskList;
  private final LearningGroup learnGroup;
  private Grid<Student> gridAllStudentsPerLearningGroup;
  private Grid<Student> gridStudentsHavingTask;
  private Button saveButton;
  private ListDataProvider<Student> allStudentInGroupDataProvider;
  private ListDataProvider<Student> allStudentsHavingTaskDataProvider;
  private HorizontalLayout buttonLayout;
  private final TaskView taskView;
  /**
   * Created lazily in fillGrisWithAssignedStudents and kept, so a later call can see whether the
   * instruction text is already there.
   */
  private StringBuilder comboBoxMessageStringBuilder;
  private HeaderRow filteringHeader;
  private final I18nService i18nService;
  private final boolean isAssignMulti;
  private Button cancelButton;
  private Neo4JBaseService neo4JBaseService;
  private Neo4JStudentToTaskService neo4JStudentToTaskService;

  public TaskToStudentAssignmentDialog(
      TaskView taskView, List<Task> tasks, LearningGroup learngroup, boolean isAssignMulti) {
    // The services come from the holder singleton before the layout is built, because initLayout
    // loads students through them immediately.
    this.taskView = taskView;
    this.taskList = tasks;
    this.learnGroup = learngroup;
    i18nService = I18nService.getInstance();
    this.isAssignMulti = isAssignMulti;
    neo4JBaseService = VaadineoServiceHolder.getINSTANCE().getNeo4JBaseService();
    neo4JStudentToTaskService = VaadineoServiceHolder.getINSTANCE().getNeo4JStudentToTaskService();
    // If nobody is logged in the layout is never built, and the dialog stays without content or
    // fields such as saveButton.
    if (this.taskView.isUserLoggedInOrNavigateToHome()) {
      initLayout();
    }
  }

  private void initLayout() {
    var layout = new VerticalLayout();

    layout.add(taskView.getLoggedInInfoLayout());
    layout.setMargin(true);

    var learnGroupLabel =
        new Span(
            i18nService.getTranslation(
                MSG_KEY_DIALOGNAME + "label." + "learngroupLabel",
                getLocale(),
                learnGroup.toString()));

    var taskLabel =
        new Span(
            i18nService.getTranslation(
                MSG_KEY_DIALOGNAME + "label." + "selectedTaskLabelCount",
                getLocale(),
                taskList.size()));

    // Single mode replaces the count label with the name and description of the first task; get(0)
    // throws on an empty task list.
    if (!isAssignMulti) {
       taskLabel =
          new Span(
              i18nService.getTranslation(
                  MSG_KEY_DIALOGNAME + "label." + "taskLabel",
                  getLocale(),
                  taskList.get(0).getName(),
                  taskList.get(0).getDescription()));
    }

    var label =
        new Span(i18nService.getTranslation(MSG_KEY_DIALOGNAME + "label." + "moveInstruction", getLocale()));

    layout.add(learnGroupLabel, taskLabel, label);

    // Multi mode leaves the right list empty at start, so this red box warns before anything is
    // saved.
    if (isAssignMulti) {
      var msg = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "msg.assignWarning", getLocale());
      var div = new Div(new Span(msg));
      div.setClassName("background-red-without-margin");
      div.setWidthFull();
      layout.add(div);
    }

    var hLayoutGrids = new HorizontalLayout();
    hLayoutGrids.setSpacing(false);
    // The providers must exist before searchStudentsForLearningGroup and
    // fillGrisWithAssignedStudents run, as both refresh them.
    allStudentInGroupDataProvider = new ListDataProvider<>(allStudentListPerLearningGroup);
    allStudentsHavingTaskDataProvider = new ListDataProvider<>(allStudentsHavingTaskList);
    gridAllStudentsPerLearningGroup = new Grid<>();
    gridStudentsHavingTask = new Grid<>();
    createStudentGrid(gridAllStudentsPerLearningGroup);
    createStudentGrid(gridStudentsHavingTask);

    // The buttons call the no-argument move methods, which read the current grid selection
    // themselves.
    var moveToLeftButton = new Button(VaadinIcon.ARROW_LEFT.create());
    moveToLeftButton.addClickListener(
        event -> moveToLeft());

    var moveToRightButton = new Button(VaadinIcon.ARROW_RIGHT.create());
    moveToRightButton.addClickListener(
        event -> moveToRight());

    var moveButtonLayout = new VerticalLayout();
    moveButtonLayout.setSpacing(false);
    moveButtonLayout.setMargin(false);
    moveButtonLayout.setPadding(false);
    moveButtonLayout.add(moveToRightButton, moveToLeftButton);
    moveButtonLayout.setWidth("80px");

    hLayoutGrids.add(gridAllStudentsPerLearningGroup, moveButtonLayout, gridStudentsHavingTask);
    hLayoutGrids.setWidthFull();

    layout.add(hLayoutGrids);
    gridAllStudentsPerLearningGroup.setWidthFull();
    // MULTI mode lets getSelectedItems return several students, so one click can move a whole
    // batch.
    gridAllStudentsPerLearningGroup.setSelectionMode(Grid.SelectionMode.MULTI);
    gridStudentsHavingTask.setWidthFull();
    gridStudentsHavingTask.setSelectionMode(Grid.SelectionMode.MULTI);

    buttonLayout = new HorizontalLayout();
    saveButton = new Button(i18nService.getTranslation(MSG_KEY_DIALOGNAME + "button."
            + "save",
        getLocale()));
    saveButton.addClickListener(
        event -> saveTaskAssignments());

    cancelButton = new Button(i18nService.getTranslation(MSG_KEY_DIALOGNAME + "button."
            + "close",
        getLocale()));
    cancelButton.addClickListener(
        event -> cancel());

    var hl = new HorizontalLayout();
    hl.add(saveButton, cancelButton);

    buttonLayout.add(hl);
    buttonLayout.setJustifyContentMode(FlexComponent.JustifyContentMode.END);
    buttonLayout.setWidthFull();
    layout.add(buttonLayout);
    add(layout);
    setSizeFull();
    // Save stays disabled until a move button is pressed.
    saveButton.setEnabled(false);

    // Order matters: the group is loaded, then both grids are filled, and filtering comes last
    // because it finds columns by the keys set in createStudentGrid.
    searchStudentsForLearningGroup();
    fillGrisWithAssignedStudents(isAssignMulti);
    setColumnFiltering(true);
  }

  /**
   * Adds each student not yet in the right list, judged by Student.equals through contains, and
   * collects the names for a notification. For example, selecting A and B while B is already
   * assigned adds only A, shows the "added" text with A, and only logs B. If every selected
   * student was already there, the "not added" text is shown instead.
   */
  private void moveToRight(Collection<Student> items) {
    boolean mustRefresh = false;
    var addedMessage = new StringBuilder();
    var notAddedMessage = new StringBuilder();

    var messageAdded =
            i18nService.getTranslation(TaskToStudentAssignmentDialog.MSG_KEY_DIALOGNAME + "msg" + ".addedHeader", getLocale());
    var messageNotAdded =
            i18nService.getTranslation(TaskToStudentAssignmentDialog.MSG_KEY_DIALOGNAME + "msg" + ".notAddedHeader", getLocale());

    addedMessage.append(messageAdded + TaskToStudentAssignmentDialog.NL);
    notAddedMessage.append(messageNotAdded + TaskToStudentAssignmentDialog.NL);

    for (var item : items) {
      if (!allStudentsHavingTaskList.contains(item)) {
        allStudentsHavingTaskList.add(item);
        addedMessage.append(item.getFirstName().concat(" ").concat(item.getLastName()).concat(NL));
        mustRefresh = true;
        // Save is enabled only when at least one student was really added.
        enableSaveButton(true);
      } else {
        logger.info("Item {} bereits in LearningGroup", item);
        notAddedMessage.append(item.getFirstName().concat(" ").concat(item.getLastName()).concat(NL));
      }
    }

    if (mustRefresh) {
      // A fresh provider over the same list is set each time, replacing any provider built over
      // another list in fillGrisWithAssignedStudents.
      DataProvider<Student, ?> dataProvider =
          new ListDataProvider<>(allStudentsHavingTaskList);
      gridStudentsHavingTask.setDataProvider(dataProvider);
      gridStudentsHavingTask.getDataProvider().refreshAll();
      showNotificationMiddle(
          addedMessage.toString(), ConstantsNeoc.Durations.DURATION_SHORT);
    } else {
      showNotificationMiddle(notAddedMessage.toString(), 1);
    }
    // Clearing the left selection keeps the same students from being moved again by the next
    // click.
    gridAllStudentsPerLearningGroup.deselectAll();
  }

  private void enableSaveButton(boolean enabled) {
    saveButton.setEnabled(enabled);
  }

  private void enableSearchUi(boolean enabled) {}

  /**
   * Both grids get the same six columns. Only five have keys, so the student number column gets no
   * filter field.
   */
  private void createStudentGrid(Grid<Student> grid) {
    grid.setWidthFull();
    var gridheaderNumber =
        i18nService.getTranslation(MSG_KEY_DIALOGNAME + "gridheader.number", getLocale());
    var gridheaderGivenName =
        i18nService.getTranslation(MSG_KEY_DIALOGNAME + "gridheader.givenName"
            , getLocale());
    var gridheaderLastName =
        i18nService.getTranslation(MSG_KEY_DIALOGNAME + "gridheader.lastName"
            , getLocale());
    var gridheaderComment1 =
        i18nService.getTranslation(MSG_KEY_DIALOGNAME + "gridheader.comment1"
            , getLocale());
    var gridheaderComment2 =
        i18nService.getTranslation(MSG_KEY_DIALOGNAME + "gridheader.comment2"
            , getLocale());
    var gridheaderComment3 =
        i18nService.getTranslation(MSG_KEY_DIALOGNAME + "gridheader.comment3"
            , getLocale());

    grid.addColumn(Student::getStudentId)
        .setHeader(gridheaderNumber)
        .setSortable(true);
    grid.addColumn(Student::getFirstName)
        .setHeader(gridheaderGivenName)
        .setKey(FIRST_NAME)
        .setSortable(true);
    grid.addColumn(Student::getLastName)
        .setHeader(gridheaderLastName)
        .setKey(LAST_NAME)
        .setSortable(true);
    grid.addColumn(Student::getComment1)
        .setHeader(gridheaderComment1)
        .setKey(KOMMENTAR_1)
        .setSortable(true);
    grid.addColumn(Student::getComment2)
        .setHeader(gridheaderComment2)
        .setKey(KOMMENTAR_2)
        .setSortable(true);
    grid.addColumn(Student::getComment3)
        .setHeader(gridheaderComment3)
        .setKey(KOMMENTAR_3)
        .setSortable(true);
  }

  /**
   * Replaces the left list with the group's students and empties the right list. Any exception is
   * only logged, so if the query fails the lists keep their earlier contents.
   */
  private void searchStudentsForLearningGroup() {
    try {
      var learnGroupId = learnGroup.getGroupId();
      var startTime = System.currentTimeMillis();
      List<Student> studentList = neo4JBaseService.getStudentsPerLearnGroup(learnGroupId);
      allStudentListPerLearningGroup.clear();
      allStudentsHavingTaskList.clear();
      allStudentListPerLearningGroup.addAll(studentList);
      allStudentInGroupDataProvider.refreshAll();

      // A fresh load has nothing to save, so the button is turned off.
      enableSaveButton(false);
      enableSearchUi(true);
      logger.debug(
          "search of all students in learngroup took {} msec", System.currentTimeMillis() - startTime);
    } catch (Exception e) {
      logger.error("Exception during Search of Students {}", e.getMessage(), e);
    }
  }

  /**
   * Reloads the group's students into the left list and rebuilds the right one. getItems returns
   * the provider's backing collection, so clear and addAll change allStudentListPerLearningGroup
   * directly.
   */
  private void fillGrisWithAssignedStudents(boolean isSelectMulti) {
    var selectedLearnGroup = this.learnGroup;
    var studentInLearningGroup = neo4JBaseService.
            getStudentsPerLearnGroup(selectedLearnGroup.getGroupId());
    allStudentInGroupDataProvider.getItems().clear();
    allStudentInGroupDataProvider.getItems().addAll(studentInLearningGroup);
    gridAllStudentsPerLearningGroup.setDataProvider(allStudentInGroupDataProvider);
    allStudentInGroupDataProvider.refreshAll();
    // The right list is cleared in both modes. Only single mode then fills it with the students
    // already linked to the first task.
    allStudentsHavingTaskList.clear();
    if (!isAssignMulti) {
      List<Student> studentPerTaskList =
          neo4JBaseService.getStudentsPerTask(taskList.get(0).getTaskId());
      allStudentsHavingTaskList.addAll(studentPerTaskList);
      // The grid's provider wraps studentPerTaskList, a separate list with the same students. The
      // first move replaces it with a provider over allStudentsHavingTaskList.
      DataProvider<Student, ?> dataProviderTasks =
          new ListDataProvider<>(studentPerTaskList);
      gridStudentsHavingTask.setDataProvider(dataProviderTasks);
      gridStudentsHavingTask.getDataProvider().refreshAll();
    }
    if (comboBoxMessageStringBuilder == null) {
      comboBoxMessageStringBuilder = new StringBuilder();
    }
    var msg =
        i18nService.getTranslation(
            MSG_KEY_DIALOGNAME + "label." + "moveInstruction", getLocale());
    // The contains check keeps the instruction from being appended twice if this method runs
    // again.
    if (!comboBoxMessageStringBuilder.toString().contains(msg)) {
      comboBoxMessageStringBuilder.append(msg);
    }
    showNotificationMiddle(comboBoxMessageStringBuilder.toString(), ConstantsNeoc.Durations.DURATION_SHORT);
  }

  /**
   * Removes the selected right-hand students from the working list. Save is enabled even when
   * nothing is selected, in which case only a hint is shown.
   */
  private void moveToLeft() {
    enableSaveButton(true);
    enableSearchUi(false);
    var selectedItems = gridStudentsHavingTask.getSelectedItems();

    if (selectedItems == null || selectedItems.size() < 1) {
      showNotificationMiddle(
          i18nService.getTranslation(
              TaskToStudentAssignmentDialog.MSG_KEY_DIALOGNAME
                  + "msg"
                  + ".selectStudentRightGrid",
              getLocale()), ConstantsNeoc.Durations.DURATION_SHORT);
      return;
    }

    // The notification is a translated header, a blank line, then one "first last" name per line.
    var sb = new StringBuilder();
    sb.append(i18nService.getTranslation(MSG_KEY_DIALOGNAME + "msg" + "." +
            "removed", getLocale()) + "\n\n");
    for (var item : selectedItems) {
      sb.append(item.getFirstName() + " " + item.getLastName() + "\n");
    }
    // removeAll uses Student.equals, so every list entry equal to a selected student is removed.
    allStudentsHavingTaskList.removeAll(selectedItems);

    DataProvider<Student, ?> dataProvider =
        new ListDataProvider<>(allStudentsHavingTaskList);
    gridStudentsHavingTask.setDataProvider(dataProvider);
    gridStudentsHavingTask.getDataProvider().refreshAll();
    // The selection is cleared because the removed students are no longer in the grid.
    gridStudentsHavingTask.deselectAll();
    showNotificationMiddle(sb.toString(), ConstantsNeoc.Durations.DURATION_SHORT);
  }

  /**
   * Checks that the left grid has a selection, then hands it to moveToRight(Collection), which
   * does the adding and the messages.
   */
  private void moveToRight() {
    enableSaveButton(true);
    enableSearchUi(false);
    var selectedItems = gridAllStudentsPerLearningGroup.getSelectedItems();
    if (selectedItems == null || selectedItems.size() < 1) {
      showNotificationMiddle(
          i18nService.getTranslation(MSG_KEY_DIALOGNAME + "msg" + ".selectStudentLeftGrid", getLocale()), ConstantsNeoc.Durations.DURATION_SHORT);
      return;
    }
    moveToRight(selectedItems);
  }

  /**
   * Replaces the buttons with a spinner and pushes the UI so the client sees it before the bulk
   * update runs. Then it runs the update, commits the transaction and shows the created and
   * deleted counts before closing.
   */
  private void saveTaskAssignments() {
    enableSaveButton(false);
    enableSearchUi(true);
    enableSaveButton(false);
    UI ui = UI.getCurrent();
    Div spinnerDiv = BaseView.createSpinnerDiv(getLocale());
    buttonLayout.removeAll();
    UI.getCurrent().access(() -> buttonLayout.add(spinnerDiv));
    UI.getCurrent().push();
    var locale = getLocale();
    // The HashSet drops any students that are equal by equals and hashCode, so each one is sent
    // once.
    Set<Student> studentsFromGrid = new HashSet<>(allStudentsHavingTaskList);

    Set<String> taskIds = new HashSet<>();
    taskList.forEach(x -> taskIds.add(x.getTaskId()));
    Set<String> studentIds = new HashSet<>();
    allStudentsHavingTaskList.forEach(x -> studentIds.add(x.getStudentId()));

    // The transaction is closed in finally whether the update succeeds or throws.
    Transaction tx = neo4JBaseService.getNewTransaction();
    CreateDeleteCounter counter = null;

    logger.info("startUpdate for {} TaskId with Assigned Students Elements {} ", taskList.size(), studentsFromGrid.size());
    try {
      // Set.copyOf makes an unmodifiable set of the tasks and throws NullPointerException if any
      // element is null. That exception lands in the catch below as well.
      counter = neo4JStudentToTaskService.updateTaskToStudentConnectionsBulk(Set.copyOf(taskList), studentsFromGrid);
      tx.commit();
    } catch (Exception e) {
      showNotificationMiddle(
              e.getMessage(), ConstantsNeoc.Durations.DURATION_MIDDLE);
      // On failure the message is shown and the dialog closes. The return keeps the later code
      // from reading counter, which is still null.
      close();
      return;
    } finally {
      tx.close();
    }

    // The locale captured before the update is used, and the message is filled with the created
    // count, then the deleted count.
    var msg = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "msg" + ".saveStatus",
            locale, counter.getCreated(), counter.getDeleted());
    buttonLayout.removeAll();
    // After a successful save only the close button is put back, so the same assignment cannot be
    // saved twice from this dialog.
    buttonLayout.add(cancelButton);
    // The UI captured at the start is used here for push and for the 2000 ms notification in the
    // middle of the screen.
    ui.access(ui::push);
    ui.access(() -> Notification
            .show(msg, 2000, Notification.Position.MIDDLE));
    close();
  }

  private void cancel() {
    close();
  }

  /**
   * Runs whenever a filter field changes. An empty value returns before any new filter is added.
   * Otherwise the other fields are handled by clearFilterFields, and the provider keeps a single
   * filter on this field's column.
   */
  private void addValueChangeFilterListener(
      AbstractField.ComponentValueChangeEvent<TextField, String> event,
      ValueProvider<Student, String> valueProvider) {
    checkAllFilterFieldsEmpty(
        event.getValue(), this.filterFields, allStudentInGroupDataProvider);
    if (StringUtils.isEmpty(event.getValue())) {
      return;
    }

    clearFilterFields(
        event.getSource(), event.getValue(), this.filterFields, allStudentInGroupDataProvider);

    // Clearing first means only the most recently typed field filters the left grid; filters from
    // several fields are never combined.
    allStudentInGroupDataProvider.clearFilters();
    allStudentInGroupDataProvider.addFilter(
        valueProvider,
        gridFieldValue -> compareGridValues(event.getValue(), gridFieldValue));
  }

  /**
   * With true and no header row yet, adds one header row to the left grid and puts a text field
   * into the five keyed columns, each bound to the matching Student getter. The null check makes
   * repeated calls add no second row.
   */
  private void setColumnFiltering(boolean filtered) {
    if (filtered && filteringHeader == null) {
      filteringHeader = gridAllStudentsPerLearningGroup.appendHeaderRow();
      final var filterFieldFirstName = getColumnFilterField();
      filterFieldFirstName.addValueChangeListener(
              event ->
                  addValueChangeFilterListener(
                      event, Student
                          ::getFirstName));
      final var filterFieldLastName = getColumnFilterField();
      filterFieldLastName.addValueChangeListener(
              event ->
                  addValueChangeFilterListener(
                      event, Student
                          ::getLastName));
      final var filterFieldComment1 = getColumnFilterField();
      filterFieldComment1.addValueChangeListener(
              event ->
                  addValueChangeFilterListener(
                      event, Student
                          ::getComment1));
      final var filterFieldComment2 = getColumnFilterField();
      filterFieldComment2.addValueChangeListener(
              event ->
                  addValueChangeFilterListener(
                      event, Student
                          ::getComment2));
      final var filterFieldComment3 = getColumnFilterField();
      filterFieldComment3.addValueChangeListener(
              event ->
                  addValueChangeFilterListener(
                      event, Student
                          ::getComment3));
      var colComment1 = gridAllStudentsPerLearningGroup.getColumnByKey(KOMMENTAR_1);
      var colComment2 = gridAllStudentsPerLearningGroup.getColumnByKey(KOMMENTAR_2);
      var colComment3 = gridAllStudentsPerLearningGroup.getColumnByKey(KOMMENTAR_3);
      var colFirstName = gridAllStudentsPerLearningGroup.getColumnByKey(FIRST_NAME);
      var colLastName = gridAllStudentsPerLearningGroup.getColumnByKey(LAST_NAME);

      filteringHeader.getCell(colComment1).setComponent(filterFieldComment1);
      filteringHeader.getCell(colComment2).setComponent(filterFieldComment2);
      filteringHeader.getCell(colComment3).setComponent(filterFieldComment3);
      filteringHeader.getCell(colFirstName).setComponent(filterFieldFirstName);
      filteringHeader.getCell(colLastName).setComponent(filterFieldLastName);

      // Stored in the order comment1, comment2, comment3, first name, last name, for the filter
      // helpers that receive this list.
      this.filterFields =
          Collections.unmodifiableList(
              Arrays.asList(
                  filterFieldComment1, filterFieldComment2, filterFieldComment3,
                  filterFieldFirstName, filterFieldLastName));
    } else if (!filtered && filteringHeader != null) {
      // With false, removes all filters from the left provider and forgets the header row
      // reference.
      allStudentInGroupDataProvider.clearFilters();
      filteringHeader = null;
    }
  }
}
