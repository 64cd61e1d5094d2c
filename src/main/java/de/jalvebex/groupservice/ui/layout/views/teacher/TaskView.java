/*
 * Lets a teacher manage the ordered task list of one course: pick a teacher, then a learning
 * group, then a course, and then add, edit, delete, assign or reorder that course's tasks in a
 * multi-select grid. The three combo boxes form a cascade. Each value-change handler reloads the
 * next level from Neo4JBaseService and preselects its first entry, and the last step fills the
 * grid. allTasksForCourse is the single list behind the grid; dialogs, deletion and drag-and-drop
 * reordering all read it or rewrite it in place. Reordering rewrites each task's zero-padded
 * structure string, and the changes are saved to the database only when the reorder checkbox is
 * unchecked again.
 */
package de.jalvebex.groupservice.ui.layout.views.teacher;

import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.checkbox.Checkbox;
import com.vaadin.flow.component.combobox.ComboBox;
import com.vaadin.flow.component.dialog.Dialog;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.grid.GridSortOrder;
import com.vaadin.flow.component.grid.GridVariant;
import com.vaadin.flow.component.grid.dnd.GridDropLocation;
import com.vaadin.flow.component.grid.dnd.GridDropMode;
import com.vaadin.flow.component.html.Anchor;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.data.provider.ListDataProvider;
import com.vaadin.flow.data.provider.SortDirection;
import com.vaadin.flow.data.renderer.ComponentRenderer;
import com.vaadin.flow.function.SerializableBiConsumer;
import com.vaadin.flow.router.BeforeEnterEvent;
import com.vaadin.flow.router.Route;
import com.vaadin.flow.spring.annotation.UIScope;

import de.jalvebex.groupservice.constants.ConstantsNeoc;
import de.jalvebex.groupservice.model.node.Course;
import de.jalvebex.groupservice.model.node.LearningGroup;
import de.jalvebex.groupservice.model.node.Task;
import de.jalvebex.groupservice.model.node.Teacher;
import de.jalvebex.groupservice.model.ui.ComboShort;
import de.jalvebex.groupservice.neodb.Neo4JBaseService;
import de.jalvebex.groupservice.service.groupservice.RememberTeacherService;
import de.jalvebex.groupservice.service.groupservice.Task2ToolAssignerService;
import de.jalvebex.groupservice.service.groupservice.TaskIconUrlChecker;
import de.jalvebex.groupservice.service.lti13.TccConverterService;
import de.jalvebex.groupservice.service.ui.I18nService;
import de.jalvebex.groupservice.ui.layout.MainAppLayout;
import de.jalvebex.groupservice.ui.layout.baseui.BaseView;
import de.jalvebex.groupservice.ui.layout.dialogs.Lti13DeeplinkDialog;
import de.jalvebex.groupservice.ui.layout.dialogs.Lti13TccUploadDialog;
import de.jalvebex.groupservice.ui.layout.dialogs.TaskDialog;
import de.jalvebex.groupservice.ui.layout.dialogs.TaskToStudentAssignmentDialog;
import de.jalvebex.groupservice.ui.layout.styling.TaskGridRenderer;
import de.jalvebex.groupservice.ui.layout.styling.TaskGridStyler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * UI for management of tasks. This includes add, modify, delete and reorder.
 *
 */

@Route(value = "manageTasks", layout = MainAppLayout.class)
@Component
@UIScope
public class TaskView extends BaseView {

	private static final Logger logger = LoggerFactory.getLogger(TaskView.class);

	/**
	 * Prefix for every i18n key of this view; for example, "TaskView." + "msg.noCourseFound" is
	 * looked up.
	 */
	private static final String MSG_KEY_VIEWNAME = "TaskView.";

	public static final String PROPERTY_TITLE = "title";

	public static final String MSG_PART_DELETE = "delete";

	public static final String MSG_PART_SELECT_TASK = "selectTask";

	/**
	 * Items of the course combo box. allCoursesDataProvider wraps this same list, so it is cleared
	 * and refilled in place and never replaced.
	 */
	private final List<ComboShort<Course>> allCoursesForTeacherAndLearningGroupList = new ArrayList<>();

	// list of all tasks for the selected course. It is required for reordering
	private final List<Task> allTasksForCourse = new ArrayList<>();

	/**
	 * Rebuilt on every initLayout; its ListDataProvider is replaced each time a course's tasks are
	 * loaded.
	 */
	private Grid<Task> gridAllTasksForCourse;

	private ComboBox<ComboShort<Teacher>> teacherComboBox;
	private ComboBox<ComboShort<LearningGroup>> learningGroupComboBox;
	private List<ComboShort<LearningGroup>> csLearningGroupListForList;
	private ComboBox<ComboShort<Course>> courseComboBox;

	private Button modifyButton;
	private Button addButton;
	private Button addHeadlineButton;
	private Button deleteButton;
	private Button addLtiButton;

	private Button importTccButton;

	private Button assignButton;
	/**
	 * Components for the button bar, in display order. initLayout clears and refills it, and
	 * enableButtons walks it to toggle them all at once.
	 */
	private final List<com.vaadin.flow.component.Component> buttonList = new ArrayList<>();

	private ListDataProvider<ComboShort<Course>> allCoursesDataProvider;

	private ListDataProvider<ComboShort<LearningGroup>> dataProviderLearningGroup;

	private final Neo4JBaseService neo4JService;

	private RememberTeacherService rememberTeacherService;

	/**
	 * Its text is shown as a notification after the grid is filled, then replaced by an empty
	 * builder.
	 */
	private StringBuilder comboBoxMessageStringBuilder = new StringBuilder();

	/**
	 * Column key of the structure column, used to fetch that column again for the default sort.
	 */
	private static final String STRUCTURE = "structure";

	private TccConverterService tccConverterService;

	private Task2ToolAssignerService task2ToolAssigner;

	private I18nService i18nService;

	/**
	 * The task currently being dragged: set by the drag-start listener, reset to null by the
	 * drag-end listener, and read by the drop listener.
	 */
	private Task draggedItem;

	private Checkbox reorderCheckBox;

	private Button assignBulkButton;

	private final TaskIconUrlChecker taskIconUrlChecker;

	/**
	 * Kept in a field so the delete and cancel button lambdas can close the confirmation dialog
	 * they belong to.
	 */
	private Dialog dialog;

	/**
	 * Guards against adding the drag, drop and drag-end listeners more than once to the same grid.
	 * Without it, every time reordering is switched on, each drop would move the task several
	 * times.
	 */
	private boolean dragAndDropEnabled = false;

	public TaskView(TaskIconUrlChecker taskIconUrlChecker, @Autowired Neo4JBaseService neo4JBaseService) {

		this.taskIconUrlChecker = taskIconUrlChecker;

		this.neo4JService = neo4JBaseService;

		// Taken from the singleton accessor; the Spring setter further down may replace it later.
		rememberTeacherService = RememberTeacherService.getInstance();

		// The layout is built only for a logged-in user; otherwise the base view sends the user to
		// the home page and the view stays empty.
		if (!isUserLoggedInOrNavigateToHome()) {
			return;
		} else {
			initLayout();
		}
	}

	/**
	 * Called immediately before the navigation to the element will take place.
	 * Rebuilds the layout if a user is logged in.
	 */
	@Override
	public void beforeEnter(BeforeEnterEvent event) {
		if (!isUserLoggedInOrNavigateToHome()) {
			// user is sent to the home page, nothing to build
		} else {
			// The bean is UI scoped and so reused across navigations; rebuilding here reloads the
			// combo boxes and tasks on every visit.
			initLayout();
		}
	}

	private void initLayout() {
		// Clears the previous build's components and buttons so that repeated calls to initLayout
		// do not stack duplicate layouts or button entries.
		removeAll();
		buttonList.clear();
		i18nService = I18nService.getInstance();

		csLearningGroupListForList = new ArrayList<>();

		VerticalLayout verticalLayout1 = new VerticalLayout();
		verticalLayout1.add(getLoggedInInfoLayout());
		verticalLayout1.setMargin(false);

		teacherComboBox = new ComboBox<>(i18nService.getTranslation(MSG_KEY_VIEWNAME + "combobox.allTeacherInSchool",
				getLocale()));

		learningGroupComboBox = new ComboBox<>(
				i18nService.getTranslation(MSG_KEY_VIEWNAME + "combobox.allLearningGroupsAssigned", getLocale()));

		courseComboBox = new ComboBox<>(
				i18nService.getTranslation(MSG_KEY_VIEWNAME + "combobox.allCoursesForLearningGroup", getLocale()));

		HorizontalLayout hlayoutCombos = new HorizontalLayout();
		hlayoutCombos.setSpacing(true);
		hlayoutCombos.setMargin(false);
		hlayoutCombos.add(teacherComboBox, learningGroupComboBox, courseComboBox);

		teacherComboBox.setSizeFull();
		learningGroupComboBox.setSizeFull();
		courseComboBox.setSizeFull();

		allCoursesDataProvider = new ListDataProvider<>(allCoursesForTeacherAndLearningGroupList);
		// Backed by csLearningGroupListForList, which teacherHasChanged clears and refills in
		// place.
		dataProviderLearningGroup = new ListDataProvider<>(csLearningGroupListForList);

		hlayoutCombos.setWidthFull();
		hlayoutCombos.setSpacing(true);

		reorderCheckBox = new Checkbox(i18nService.getTranslation(MSG_KEY_VIEWNAME + "label.reorderByDragAndDrop", getLocale()));
		// Toggling the checkbox switches between reorder mode and normal editing; see
		// startStopReorder.
		reorderCheckBox.addClickListener(click -> startStopReorder());

		verticalLayout1.add(hlayoutCombos);

		HorizontalLayout hLayoutGrids = new HorizontalLayout();
		hLayoutGrids.setSpacing(false);

		gridAllTasksForCourse = new Grid<>();
		// the new grid has no drag and drop listeners yet
		dragAndDropEnabled = false;

		createTaskGridForLaunchLink(gridAllTasksForCourse);
		hLayoutGrids.add(gridAllTasksForCourse);

		gridAllTasksForCourse.addThemeVariants(GridVariant.LUMO_COMPACT);
		hLayoutGrids.setSizeFull();

		Span label = new Span(i18nService.getTranslation(MSG_KEY_VIEWNAME + "label.tasksForCourse", getLocale()));

		verticalLayout1.add(label, hLayoutGrids);

		gridAllTasksForCourse.setSizeFull();
		// Multi-selection lets delete and bulk assignment act on several tasks. Assign and modify
		// still require exactly one selected task.
		gridAllTasksForCourse.setSelectionMode(Grid.SelectionMode.MULTI);

		// ---------------------
		// Handle Buttons

		modifyButton = new Button(i18nService.getTranslation(MSG_KEY_VIEWNAME + "button.update", getLocale()));
		modifyButton.addClickListener(click -> modifyTask());
		modifyButton.getElement().setProperty(PROPERTY_TITLE,
				i18nService.getTranslation(MSG_KEY_VIEWNAME + "tooltip.update", getLocale()));
		
		addButton = new Button(i18nService.getTranslation(MSG_KEY_VIEWNAME + "button.add", getLocale()));
		addButton.addClickListener(click -> addTask());
		addButton.getElement().setProperty(PROPERTY_TITLE,
				i18nService.getTranslation(MSG_KEY_VIEWNAME + "tooltip.add", getLocale()));

		addLtiButton = new Button(i18nService.getTranslation(MSG_KEY_VIEWNAME + "button.deeplink", getLocale()));
		addLtiButton.addClickListener(click -> addLtiTask());
		addLtiButton.getElement().setProperty(PROPERTY_TITLE,
				i18nService.getTranslation(MSG_KEY_VIEWNAME + "tooltip.deeplink", getLocale()));

		importTccButton = new Button(i18nService.getTranslation(MSG_KEY_VIEWNAME + "button.tccImport", getLocale()));
		importTccButton.addClickListener(click -> importTcc());
		importTccButton.getElement().setProperty(PROPERTY_TITLE,
				i18nService.getTranslation(MSG_KEY_VIEWNAME + "tooltip.tccImport", getLocale()));

		assignButton = new Button(i18nService.getTranslation(MSG_KEY_VIEWNAME + "button.assign", getLocale()));
		assignButton.addClickListener(click -> assignTask());
		assignButton.getElement().setProperty(PROPERTY_TITLE,i18nService.getTranslation(MSG_KEY_VIEWNAME + "tooltip.assign", getLocale()));

		assignBulkButton = new Button(i18nService.getTranslation(MSG_KEY_VIEWNAME + "button.assignBulk", getLocale()));
		assignBulkButton.addClickListener(click -> assignBulkTask());
		assignBulkButton.getElement().setProperty(PROPERTY_TITLE,i18nService.getTranslation(MSG_KEY_VIEWNAME + "tooltip.assignBulk", getLocale()));

		deleteButton = new Button(i18nService.getTranslation(MSG_KEY_VIEWNAME + "button.delete", getLocale()));
		deleteButton.addClickListener(click -> createConfirmDeleteDialog());
		deleteButton.getElement().setProperty(PROPERTY_TITLE,i18nService.getTranslation(MSG_KEY_VIEWNAME + "tooltip.delete", getLocale()));
		
		buttonList.add(assignBulkButton);
		buttonList.add(assignButton);

		addHeadlineButton = new Button(i18nService.getTranslation(MSG_KEY_VIEWNAME + "button.addHeadline", getLocale()));
		addHeadlineButton.addClickListener(click -> addHeadline());
		addHeadlineButton.getElement().setProperty(PROPERTY_TITLE,i18nService.getTranslation(MSG_KEY_VIEWNAME + "tooltip.addHeadline", getLocale()));
		buttonList.add(addHeadlineButton);

		// With LTI 1.3 enabled, addLtiButton is added here and again below, together with the TCC
		// import button.
		if (mainLayoutUI.isFeatureLti13Enabled()) {
			buttonList.add(addLtiButton);
		}
		buttonList.add(addButton);
		
		if (mainLayoutUI.isFeatureLti13Enabled()) {
			buttonList.add(addLtiButton);
			buttonList.add(importTccButton);
		}

		buttonList.add(modifyButton);
		buttonList.add(deleteButton);

		// The reorder checkbox is put first, ahead of all buttons in the bar.
		buttonList.add(0,reorderCheckBox);

		verticalLayout1.add(generateButtonLayout(buttonList));

		add(verticalLayout1);

		setMargin(true);
		setSizeFull();

		modifyButton.setEnabled(true);

		// Runs before the value-change listeners below are registered, so selecting the first
		// teacher here does not yet start the cascade.
		searchForSchool();

		teacherComboBox.addValueChangeListener(event -> teacherHasChanged());

		learningGroupComboBox.addValueChangeListener(event -> learningGroupHasChanged());

		courseComboBox.addValueChangeListener(event -> courseHasChanged());
		
		// May replace the preselected teacher with the one remembered in the session. The explicit
		// calls that follow then load groups and courses for whichever teacher ends up selected.
		RememberTeacherService.getInstance().setTeacherInComboBox(teacherComboBox);
		teacherHasChanged();
		// teacherHasChanged's setValue on the group combo already fires the now-registered
		// listener when the value changes, so this call may load the courses a second time.
		learningGroupHasChanged();
		
		enableButtons();
	}

	private void enableButtons() {
		// Buttons are usable only when both a learning group and a course are selected; a teacher
		// alone is not enough.
		boolean enables = (courseComboBox.getValue() != null && learningGroupComboBox.getValue() != null );

		buttonList.forEach(e -> {
			// Only Button instances are toggled, so the reorder checkbox at index 0 stays enabled
			// either way.
			if (e instanceof Button) {
				((Button) e).setEnabled(enables);
			}
		});

	}

	private void enableComboBoxes(boolean enable) {
		teacherComboBox.setEnabled(enable);
		learningGroupComboBox.setEnabled(enable);
		courseComboBox.setEnabled(enable);
	}

	/**
	 * Add a LTI 1.3 deeplink with task
	 */
	private void addLtiTask() {
		// Needs a selected course, because its id is read without a null check; enableButtons
		// disables this button when no course is selected.
		Lti13DeeplinkDialog dialogDL = new Lti13DeeplinkDialog(mainLayoutUI, mainLayoutUI.getLoggedInTeacher().getTeacherId(),
				courseComboBox.getValue().getId().getCourseId(), this);
		dialogDL.open();

	}

	/**
	 * Import TCC zip file
	 */
	private void importTcc() {
		// Passes the whole selected Course node together with the TCC converter, tool assigner and
		// database service.
		Lti13TccUploadDialog dialogImportTcc = new Lti13TccUploadDialog(mainLayoutUI, this, tccConverterService,
				courseComboBox.getValue().getId(), task2ToolAssigner,neo4JService);
		dialogImportTcc.open();
	}

	private void assignTask() {
		// learning group should have only one entry!
		if ((gridAllTasksForCourse.getSelectedItems() == null) || (gridAllTasksForCourse.getSelectedItems().isEmpty())) {
			showNotificationMiddle(i18nService.getTranslation(MSG_KEY_VIEWNAME + "msg." + MSG_PART_SELECT_TASK, getLocale()), 1);
			return;
		} else {
			// A single assignment works on exactly one task; two or more selected tasks produce
			// the same "select task" message as none.
			if (gridAllTasksForCourse.getSelectedItems().size() != 1) {
				showNotificationMiddle(i18nService.getTranslation(MSG_KEY_VIEWNAME + "msg." + MSG_PART_SELECT_TASK, getLocale()), 1);
				return;
			}
		}

		// Only the first learning group returned for the course is handed to the dialog.
		List<LearningGroup> learnGroup = neo4JService.getLearnGroupForCourse(courseComboBox.getValue().getId().getCourseId());
		TaskToStudentAssignmentDialog taskToStudentAssignmentDialog = new TaskToStudentAssignmentDialog(this,
				new ArrayList<>(gridAllTasksForCourse.getSelectedItems()), learnGroup.get(0), false);
		taskToStudentAssignmentDialog.open();

	}

	private void assignBulkTask() {
		// learning group should have only one entry!
		if ((gridAllTasksForCourse.getSelectedItems() == null) || (gridAllTasksForCourse.getSelectedItems().isEmpty())) {
			showNotificationMiddle(i18nService.getTranslation(MSG_KEY_VIEWNAME + "msg." + MSG_PART_SELECT_TASK, getLocale()), 1);
			return;
		} else {
			if (gridAllTasksForCourse.getSelectedItems().isEmpty()) {
				showNotificationMiddle(i18nService.getTranslation(MSG_KEY_VIEWNAME + "msg.selectMinOneTask", getLocale()), 1);
				return;
			}
		}
		// Any non-empty selection is accepted here, so several tasks can be assigned in one
		// dialog.
		List<LearningGroup> learnGroup = neo4JService.getLearnGroupForCourse(courseComboBox.getValue().getId().getCourseId());

		TaskToStudentAssignmentDialog taskToStudentAssignmentDialog = new TaskToStudentAssignmentDialog(this,
				new ArrayList<>(gridAllTasksForCourse.getSelectedItems()), learnGroup.get(0), true);
		taskToStudentAssignmentDialog.open();
	}

	private void enableSearchUi(boolean enabled) {
		teacherComboBox.setEnabled(enabled);
	}

	private void modifyTask() {
		if ((gridAllTasksForCourse.getSelectedItems() != null) && (!gridAllTasksForCourse.getSelectedItems().isEmpty())
				&& (gridAllTasksForCourse.getSelectedItems().size() == 1)) {
			// The size check above guarantees exactly one element, so taking the first from the
			// iterator picks that task.
			Task selectedTask = gridAllTasksForCourse.getSelectedItems().iterator().next();

			String courseId = courseComboBox.getValue().getId().getCourseId();

			// Existing task and its own type are passed, with the current number of tasks in the
			// course.
			TaskDialog taskDialog = new TaskDialog(mainLayoutUI, courseId, selectedTask, this, selectedTask.getType(),
					allTasksForCourse.size());
			taskDialog.open();
		} else {
			showNotificationMiddle(i18nService.getTranslation(MSG_KEY_VIEWNAME + "msg." + MSG_PART_SELECT_TASK, getLocale()), 1);
		}
	}

	private void createConfirmDeleteDialog() {
		// With nothing selected no dialog opens and no message is shown.
		if ((gridAllTasksForCourse.getSelectedItems() == null) || (gridAllTasksForCourse.getSelectedItems().isEmpty())) {
			return;
		}
		dialog = new Dialog();

		String question = i18nService.getTranslation(MSG_KEY_VIEWNAME + "msg.reallyDeleteTasks", getLocale());

		Button dialogDeleteButton = new Button(i18nService.getTranslation(MSG_KEY_VIEWNAME + "button." + MSG_PART_DELETE, getLocale()));
		dialogDeleteButton.addClickListener(click -> {
			// Deletion runs only on confirm, and before the dialog closes. The selection is read
			// at that moment, not when the dialog opened.
			deleteSelectedTasks();
			dialog.close();
		});
		Button cancelButton = new Button(i18nService.getTranslation(MSG_KEY_VIEWNAME + "button.cancel", getLocale()));
		cancelButton.addClickListener(click -> dialog.close());

		dialog.add(createConfirmDialogLayout(question, List.of(dialogDeleteButton, cancelButton)));

		dialog.open();
	}

	private void deleteSelectedTasks() {
		if ((gridAllTasksForCourse.getSelectedItems() != null) && (!gridAllTasksForCourse.getSelectedItems().isEmpty())) {
			int count = 0;
			// One delete call per selected task id. count ends as the number of calls, for example
			// 3 for three selected rows, and that number fills the message.
			for (Task selectedTask : gridAllTasksForCourse.getSelectedItems()) {
				String taskId = selectedTask.getTaskId();
				neo4JService.deleteTasks(taskId);
				count++;
			}
			showNotificationMiddle(i18nService.getTranslation(MSG_KEY_VIEWNAME + "msg.tasksDeleted", getLocale(), count),
					ConstantsNeoc.Durations.DURATION_MIDDLE);
			// Reloads the course's tasks so that deleted rows leave the grid.
			courseHasChanged();
		} else {
			showNotificationMiddle(i18nService.getTranslation(MSG_KEY_VIEWNAME + "msg." + MSG_PART_SELECT_TASK, getLocale()), ConstantsNeoc.Durations.DURATION_SHORT);
			return;
		}
	}

	private void searchForSchool() {
		try {
			String schoolId = getSchoolId();

			allCoursesDataProvider.refreshAll();

			List<Teacher> teacherList = new ArrayList<>();
			// Admins can choose among all teachers of the school; other teachers see only
			// themselves.
			if (mainLayoutUI.getLoggedInTeacher().getAdmin()) {
				teacherList = neo4JService.getTeacherPerSchool(schoolId);
			} else {
				// teacher logged in and not an admin
				teacherList.add(mainLayoutUI.getLoggedInTeacher());
			}

			List<ComboShort<Teacher>> csTeacherList = createTeacherComboShortList(teacherList);
			if ((teacherList != null) && (!teacherList.isEmpty())) {
				teacherComboBox.setItems(csTeacherList);
				// now remember the first value and select it in the combo box!
				teacherComboBox.setValue(csTeacherList.get(0));
			} else {
				showNotificationMiddle(i18nService.getTranslation(MSG_KEY_VIEWNAME + "msg.noTeacherFound", getLocale()), ConstantsNeoc.Durations.DURATION_SHORT);
			}
		} catch (Exception e) {
			// Any failure while loading teachers is logged only, and the combo box stays empty.
			logger.error("Exception during Search Courses {}", e.getMessage(), e);
		}

	}

	private void teacherHasChanged() {
		if (teacherComboBox.getValue() == null) {
			return;
		}
		String teacherId = teacherComboBox.getValue().getId().getTeacherId();
		// Remembers the chosen teacher in the session so initLayout can restore it through
		// setTeacherInComboBox.
		RememberTeacherService.getInstance().storeTeacherInSession(teacherComboBox.getValue().getId());

		List<LearningGroup> lgGroup = neo4JService.getLearnGroupPerTeacher(teacherId);
		List<ComboShort<LearningGroup>> csLearnGroupList = createLearnGroupComboShortList(lgGroup);
		// Refilled in place because dataProviderLearningGroup wraps this exact list.
		csLearningGroupListForList.clear();
		csLearningGroupListForList.addAll(csLearnGroupList);

		// Enforce new status and refresh data
		learningGroupComboBox.setItems(csLearnGroupList);

		if ((csLearningGroupListForList != null) && (!csLearningGroupListForList.isEmpty())) {
			// now remember the first value and select it in the combo box!
			learningGroupComboBox.setValue(csLearningGroupListForList.get(0));
		} else {
			// when nothing is there show empty grid
			// by setting learningGroup to
			// null!
			learningGroupComboBox.setValue(null);
			// With no groups, the group value is null, so the next two calls clear the tasks and
			// disable add and modify.
			showNotificationMiddle(i18nService.getTranslation(MSG_KEY_VIEWNAME + "msg.noLearninggroupFound", getLocale()), ConstantsNeoc.Durations.DURATION_SHORT);

			courseHasChanged();

			learningGroupHasChangedFillUpCourses();
		}
		enableButtons();
	}

	private void learningGroupHasChanged() {
		long startTime = System.currentTimeMillis();

		if (learningGroupComboBox.getValue() != null) {
			String learningGroupId = learningGroupComboBox.getValue().getId().getGroupId();
			// Loads the courses of the selected group and refreshes both the backing list and the
			// combo items.
			List<Course> courseList = neo4JService.getCoursesForLearnGroup(learningGroupId);

			allCoursesForTeacherAndLearningGroupList.clear();
			List<ComboShort<Course>> csCourseList = createCourseComboShortList(courseList);
			allCoursesForTeacherAndLearningGroupList.addAll(csCourseList);

			// Enforce new status and refresh data
			courseComboBox.setItems(csCourseList);

			String noCourse = i18nService.getTranslation(MSG_KEY_VIEWNAME + "msg.noCourseFound", getLocale());
			if ((courseList != null) && (!courseList.isEmpty())) {
				// now remember the first value and select it in the combo box!
				courseComboBox.setValue(csCourseList.get(0));
			} else {
				// when nothing is there show empty grid
				// by setting selectedCourse to
				// null!
				courseComboBox.clear();
				// An empty course list leaves the course combo empty, and courseHasChanged then
				// disables add and modify.
				courseComboBox.setValue(null);

				showNotificationMiddle(noCourse, ConstantsNeoc.Durations.DURATION_SHORT);

			}
			// Called explicitly as well, because setValue fires the course listener only when the
			// value actually changes.
			courseHasChanged();
			enableSearchUi(true);

			// Logs the elapsed milliseconds since the start of the method, measured with
			// System.currentTimeMillis.
			logger.info("Suche 'Courses in learningGroups {} msec", System.currentTimeMillis() - startTime);

			learningGroupHasChangedFillUpCourses();
		} else {
			showNotificationMiddle(i18nService.getTranslation(MSG_KEY_VIEWNAME + "msg.noLerninggroupSelected", getLocale()), ConstantsNeoc.Durations.DURATION_MIDDLE);
			// Without a group, the course items are cleared, but the combo's current value is left
			// as it is.
			allCoursesForTeacherAndLearningGroupList.clear();
		}
		enableButtons();
	}

	private void courseHasChanged() {

		// A course whose id is null counts as no course: add and modify are disabled and the grid
		// is not reloaded.
		if ((courseComboBox.getValue() == null) || (courseComboBox.getValue().getId().getCourseId() == null)) {
			enableModifyButtons(false);
			return;
		}
		enableModifyButtons(true);

		learningGroupHasChangedFillUpCourses();
	}

	/**
	 * Used by reorder mode to block or release every action button at once. It leaves the checkbox
	 * and combo boxes alone.
	 */
	private void enableAllButtons(boolean enabled) {
		enableModifyButtons(enabled);
		deleteButton.setEnabled(enabled);
		addLtiButton.setEnabled(enabled);
		importTccButton.setEnabled(enabled);
		assignButton.setEnabled(enabled);
		assignBulkButton.setEnabled(enabled);
		addHeadlineButton.setEnabled(enabled);
	}

	private void enableModifyButtons(boolean enabled) {
		addButton.setEnabled(enabled);
		modifyButton.setEnabled(enabled);
	}

	public void learningGroupHasChangedFillUpCourses() {
		try {

			// Reloads only while a course is selected; without one, the task list is cleared and
			// add and modify are disabled.
			if (courseComboBox.getValue() != null) {
				if (learningGroupComboBox.getValue() == null) {
					// A course with no group is inconsistent, so the course selection is dropped;
					// the finally block still refreshes the grid.
					courseComboBox.setValue(null);
					return;
				}
				LearningGroup selectedLearningGroup = learningGroupComboBox.getValue().getId();
				String learnGroupId = selectedLearningGroup.getGroupId();

				// Refills the course list in place, then refreshes the combo's data provider so it
				// shows the current courses.
				List<Course> courseList = neo4JService.getCoursesForLearnGroup(learnGroupId);

				List<ComboShort<Course>> csCourseList = createCourseComboShortList(courseList);
				allCoursesForTeacherAndLearningGroupList.clear();
				allCoursesForTeacherAndLearningGroupList.addAll(csCourseList);

				// now refresh the comboboxes
				courseComboBox.getDataProvider().refreshAll();

				allTasksForCourse.clear();
				// Clearing first means allTasksForCourse never mixes the previous course's tasks
				// with the new ones.
				fillUpGridWithTasksForSelectedCourse();
				if (comboBoxMessageStringBuilder == null) {
					comboBoxMessageStringBuilder = new StringBuilder();
				}
				modifyButton.setEnabled(true);
				addButton.setEnabled(true);

			} else {
				allTasksForCourse.clear();
				modifyButton.setEnabled(false);
				addButton.setEnabled(false);
			}
		} finally {
			// Runs on every path, including the early return, so the grid always matches
			// allTasksForCourse.
			gridAllTasksForCourse.getDataProvider().refreshAll();
		}
	}

	// -------------- Help Methods --------------

	public void fillUpGridWithTasksForSelectedCourse() {
		if (courseComboBox.getValue() != null) {
			String courseId = courseComboBox.getValue().getId().getCourseId();
			List<Task> result = neo4JService.getTasksForCourse(courseId);
			allTasksForCourse.clear();
			allTasksForCourse.addAll(result);

			// The grid's provider wraps allTasksForCourse itself, not a copy. The drop listener
			// relies on this, since it reorders that list in place and then only calls refreshAll.
			ListDataProvider<Task> allTaskDataProvider = new ListDataProvider<>(allTasksForCourse);
			gridAllTasksForCourse.setDataProvider(allTaskDataProvider);
			gridAllTasksForCourse.getDataProvider().refreshAll();

			showNotificationMiddle(comboBoxMessageStringBuilder.toString(), 1);
		} else {
			allTasksForCourse.clear();
			gridAllTasksForCourse.getDataProvider().refreshAll();
		}
		// The message is reset on both branches, so each text is shown at most once.
		comboBoxMessageStringBuilder = new StringBuilder();
	}

	private void createTaskGridForLaunchLink(final Grid<Task> grid) {

		// create a own renderer for the launch link
		SerializableBiConsumer<Div, Task> launchRenderer = (div, task) -> {

			// Three cases: LineItem rows get empty text, headline rows get their name as plain
			// text, and every other type gets a launch link.
			if (task.getType().equals("LineItem")) {
				div.setText("");
			} else if ("headline".equals(task.getType())) {
				String text = task.getName();
				div.add(text);
			} else {

				// The launch link carries the task id and the logged-in teacher's id, with
				// teacher=true.
				String launchUrl = "/platformapi/v1/launch?taskId=" + task.getTaskId() + "&userId="
						+ getLoggedInTeacher().getTeacherId() + "&teacher=true";

				Anchor anchor = new Anchor();
				anchor.setHref(launchUrl);
				anchor.setText(task.getName());
				// A named target, so repeated launches reuse the same browser window instead of
				// opening new tabs.
				anchor.setTarget("_myWindow");
				div.add(anchor);
			}
		};

		grid.setSizeFull();

		String headerStructure = i18nService.getTranslation(MSG_KEY_VIEWNAME + "gridheader.structure", getLocale());
		String headerIcon = i18nService.getTranslation(MSG_KEY_VIEWNAME + "gridheader.icon", getLocale());
		String headerLaunch = i18nService.getTranslation(MSG_KEY_VIEWNAME + "gridheader.launch", getLocale());
		String headerDescription = i18nService.getTranslation(MSG_KEY_VIEWNAME + "gridheader.description", getLocale());
		String headerPoints = i18nService.getTranslation(MSG_KEY_VIEWNAME + "gridheader.points", getLocale());
		String headerType = i18nService.getTranslation(MSG_KEY_VIEWNAME + "gridheader.type", getLocale());
		String headerId = i18nService.getTranslation(MSG_KEY_VIEWNAME + "gridheader.id", getLocale());

		// Structure holds the zero-padded position string; sorting by it as text gives the course
		// order.
		grid.addColumn(Task::getStructure).setHeader(headerStructure).setSortable(true).setFlexGrow(0).setAutoWidth(true)
				.setKey(STRUCTURE);

		grid.addColumn(new ComponentRenderer<>(Div::new, new TaskGridRenderer(taskIconUrlChecker).taskIconRenderer)).setHeader(headerIcon)
				.setFlexGrow(0).setAutoWidth(true);

		grid.addColumn(new ComponentRenderer<>(Div::new, launchRenderer)).setResizable(true).setSortable(true)
				.setHeader(headerLaunch).setFlexGrow(1).setAutoWidth(true);

		grid.addColumn(new ComponentRenderer<>(Div::new, TaskGridRenderer.taskTypeDescriptionRenderer)).setHeader(headerDescription)
				.setTooltipGenerator(task -> task.getDescription()).setSortable(true).setFlexGrow(1);

		grid.addColumn(new ComponentRenderer<>(Div::new, TaskGridRenderer.pointRenderer)).setHeader(headerPoints).setSortable(true)
				.setFlexGrow(0).setAutoWidth(true);

		grid.addColumn(new ComponentRenderer<>(Div::new, TaskGridRenderer.taskTypeRenderer)).setHeader(headerType).setSortable(true)
				.setFlexGrow(0).setAutoWidth(true);

		grid.addColumn(new ComponentRenderer<>(Div::new, TaskGridRenderer.taskTypeIdRenderer)).setHeader(headerId).setSortable(true)
				.setFlexGrow(0).setAutoWidth(true);

		Grid.Column<Task> sortCol = grid.getColumnByKey(STRUCTURE);

		GridSortOrder<Task> order = new GridSortOrder<>(sortCol, SortDirection.ASCENDING);
		// Default order is ascending by structure, so rows appear in the stored course order.
		grid.sort(Collections.singletonList(order));

		// Per-row CSS class names come from TaskGridStyler.
		grid.setClassNameGenerator(new TaskGridStyler());
	}

	private void startStopReorder() {
		if (reorderCheckBox.getValue()) {

			// Checking the box starts reorder mode: combo boxes and buttons are locked, and
			// selection is switched off, so the course and its task list cannot change while rows
			// are moved.
			enableDragAndDrop(gridAllTasksForCourse);
			showNotificationMiddle(i18nService.getTranslation(MSG_KEY_VIEWNAME + "msg.dragAndDropEnabled", getLocale()), ConstantsNeoc.Durations.DURATION_SHORT);
			
			// while drag and drop is enabled block all buttons (to avoid inconsistent UI
			// state)
			enableAllButtons(false);
		} else {

			// Unchecking ends dragging, restores multi-selection and the buttons, and then saves
			// the new order.
			gridAllTasksForCourse.setRowsDraggable(false);

			disableDragAndDrop(gridAllTasksForCourse);

			enableAllButtons(true);
			showNotificationMiddle(i18nService.getTranslation(MSG_KEY_VIEWNAME + "msg.dragAndDropDisabled", getLocale()), ConstantsNeoc.Durations.DURATION_SHORT);

			StringBuilder sb = new StringBuilder();
			for (Task task : allTasksForCourse) {
				try {
					// Every task in the list is written back, moved or not, so the saved structure
					// values match the order on screen. A failure for one task does not stop the
					// others.
					neo4JService.updateTask(task);
				} catch (Exception e) {
					// Failures are collected as task id plus exception message and shown together
					// in one notification.
					sb.append("Exception ").append(task.getTaskId()).append(e.getMessage());
				}
			}
			if (!sb.isEmpty()) {
				showNotificationMiddle(sb.toString(), 3);
			}
			showNotificationMiddle(i18nService.getTranslation(MSG_KEY_VIEWNAME + "msg.reorderedTasksSaved", getLocale()), ConstantsNeoc.Durations.DURATION_SHORT);
		}
	}

	private void disableDragAndDrop(Grid<Task> grid) {
		enableComboBoxes(true);
		// Restores the multi-selection that enableDragAndDrop switched off.
		grid.setSelectionMode(Grid.SelectionMode.MULTI);
	}

	private void enableDragAndDrop(final Grid<Task> grid) {

		// disable UI elements which can disturb consistence
		enableComboBoxes(false);
		// Selection is switched off while rows can be dragged.
		grid.setSelectionMode(Grid.SelectionMode.NONE);

		// enable dragging
		grid.setRowsDraggable(true);

		// Renumbers right away, so the first drop starts from continuous values 0000, 0001 and so
		// on, even if stored values had gaps.
		recalculateStructure();

		if(!dragAndDropEnabled) {
			logger.debug("enable drop listener");
			grid.addDragStartListener(event -> {

				// Only the first dragged item is tracked; the drop listener moves just that task.
				draggedItem = event.getDraggedItems().get(0);
				// Drops go between rows and are accepted only while a drag is in progress; drag
				// end sets the drop mode back to null.
				grid.setDropMode(GridDropMode.BETWEEN);
				logger.info("drag start " + draggedItem);
			});
	
			grid.addDragEndListener(event -> {
				draggedItem = null;
				grid.setDropMode(null);
				logger.info("drag end");
			});
	
			grid.addDropListener(event -> {
				logger.info("gdrag drop listener");
				// no target item: dropped below the last row or onto the empty area, the task goes to the end
				Task dropOverItem = event.getDropTargetItem().orElse(null);
	
				// Dropping a task onto itself changes nothing; any other target, or none, moves
				// the task.
				if (dropOverItem == null || !dropOverItem.equals(draggedItem)) {
					// The task is removed before the index is computed, so the index refers to the
					// list without it.
					allTasksForCourse.remove(draggedItem);
	
					// Example: [A,B,C,D], drag A below C. After removal, C is at index 1, and
					// BELOW adds 1, giving 2, so the list becomes [B,C,A,D]. With no target row,
					// the index is the list size, so the task goes to the end.
					int dropIndex = dropOverItem == null ? allTasksForCourse.size() : allTasksForCourse.indexOf(dropOverItem)
							+ (event.getDropLocation() == GridDropLocation.BELOW ? 1 : 0);
	
					logger.info("droop index {}, dragged item {} ", dropIndex, draggedItem);
					logTasks(allTasksForCourse);
					
					logger.debug("before add draged item");
					allTasksForCourse.add(dropIndex, draggedItem);
	
					logger.info("drop index {}, dragged item {} ", dropIndex, draggedItem);
					logTasks(allTasksForCourse);
					
					logger.info("after add");
					// The grid re-reads the reordered list through its provider, which wraps the
					// same list.
					grid.getDataProvider().refreshAll();
					logTasks(allTasksForCourse);
					
					logger.debug("after refresh");
				}
				// calculate new structure string (now without DB access!!)
				recalculateStructure();
			});
			dragAndDropEnabled = true;
		}else {
			logger.debug("drag and drop already enabled");
		}
	}

	/**
	 * Prints each task's structure and name, but only when debug logging is enabled.
	 */
	private void logTasks(List<Task> tasks) {
		if(logger.isDebugEnabled()) {
			tasks.forEach(x->{
				logger.debug("Structure {}  Name{}",x.getStructure(),x.getName());
			});
		}
	}

	private void recalculateStructure() {
		int counter = 0;
		for (Task task : allTasksForCourse) {
			// Position becomes a four-digit string, for example counter 12 becomes "0012". The
			// padding keeps text order equal to list order for positions 0 to 9999.
			task.setStructure(String.format("%04d", counter));
			counter++;
		}
	}

	private void addTask() {
		openTaskDialog("url");
	}

	private void addHeadline() {
		openTaskDialog("headline");
	}

	/**
	 * Shared by addTask and addHeadline. Only the task type differs ("url" or "headline"), and no
	 * existing task is passed, so the dialog creates a new one.
	 */
	private void openTaskDialog(String taskType) {
		// Reads the selected course without a null check; the buttons that lead here are disabled
		// while no course is selected.
		String courseId = courseComboBox.getValue().getId().getCourseId();
		if (courseId == null) {
			
			showNotificationMiddle(i18nService.getTranslation(MSG_KEY_VIEWNAME + "msg.noCourseSelected", getLocale()), ConstantsNeoc.Durations.DURATION_SHORT);
		} else {
			TaskDialog taskDialog = new TaskDialog(mainLayoutUI, courseId, null, this, taskType,
					allTasksForCourse.size());
			taskDialog.open();
		}
	}

	/**
	 * Setter for the RememberTeacher Service.
	 *
	 * @param rememberTeacherService The service of type RememberTeacherService.
	 *                               Injected by Spring
	 */
	@Autowired
	public void setRememberTeacherService(RememberTeacherService rememberTeacherService) {
		this.rememberTeacherService = rememberTeacherService;
	}

	/**
	 * Setter for the TCC Service.
	 *
	 * @param tccConverterService The service of type TccConverterService. Injected
	 *                            by Spring
	 */
	@Autowired
	public void setTccConverterService(TccConverterService tccConverterService) {
		this.tccConverterService = tccConverterService;
	}

	@Autowired
	public void setTask2ToolAssigner(Task2ToolAssignerService task2ToolAssigner) {
		// Injected by Spring and passed on to the TCC upload dialog in importTcc.
		this.task2ToolAssigner = task2ToolAssigner;
	}
}
