/*
 * Lets the user choose which teachers of a school belong to one learning group, using two
 * multi-select grids. The left grid lists every teacher of the school and the right grid the
 * current assignments, both loaded from the database when the dialog opens. The arrow buttons add
 * or remove teachers only in the in-memory list teachersAssignedToLearningGroup, and each click of
 * an arrow button enables the save button. Saving hands a snapshot of that list to the
 * teacher-to-learning-group service on a background thread, which makes the stored relations match
 * it and reports the counts through the captured UI. The dialog stays open after saving.
 */
package de.jalvebex.groupservice.ui.layout.dialogs;

import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.icon.VaadinIcon;
import com.vaadin.flow.component.notification.Notification;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.data.provider.DataProvider;
import com.vaadin.flow.data.provider.ListDataProvider;
import com.vaadin.flow.data.provider.Query;

import de.jalvebex.groupservice.constants.ConstantsNeoc;
import de.jalvebex.groupservice.model.CreateDeleteCounter;
import de.jalvebex.groupservice.model.node.LearningGroup;
import de.jalvebex.groupservice.model.node.Teacher;
import de.jalvebex.groupservice.neodb.Neo4JBaseService;
import de.jalvebex.groupservice.service.neo4j.Neo4JTeacherToLearningGroupService;
import de.jalvebex.groupservice.service.ui.I18nService;
import de.jalvebex.groupservice.ui.layout.baseui.BaseDialog;
import de.jalvebex.groupservice.ui.layout.utils.VaadineoServiceHolder;
import de.jalvebex.groupservice.ui.layout.views.teacher.LearningGroupNamesView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TeacherToLearningGroupAssignmentDialog extends BaseDialog {

	private static final Logger logger = LoggerFactory.getLogger(TeacherToLearningGroupAssignmentDialog.class);
	private static final String MSG_KEY_DIALOGNAME = "TeacherToLearningGroupAssignmentDialog.";
	private final LearningGroupNamesView learningGroupNamesView;

	private final LearningGroup learnGroup;

	private final String schoolId;

	/**
	 * Backing collection of allTeacherDataProvider; initLearningGroupTeacherAssigmentGrids refills
	 * it in place through getItems, so the provider keeps pointing at it.
	 */
	private final List<Teacher> teacherListPerLearningGroup = new ArrayList<>();
	/**
	 * Working list of assignments edited by the move buttons and the only source
	 * saveTeacherAssignments reads; membership is tested with Teacher.equals.
	 */
	private final List<Teacher> teachersAssignedToLearningGroup = new ArrayList<>();

	private Neo4JBaseService neo4JBaseService;

	private VerticalLayout verticalLayout1;

	private Grid<Teacher> gridAllTeacher;
	private Grid<Teacher> gridTeacherAssignedToLearningGroup;
	private Button saveButton;
	private Button cancelButton;
	private Button moveToLeftButton;
	private Button moveToRightButton;

	private ListDataProvider<Teacher> allTeacherDataProvider;
	private ListDataProvider<Teacher> assignedTeacherDataProvider;

	private StringBuilder comboBoxMessageStringBuilder;

	private final I18nService i18nService = I18nService.getInstance();

	/**
	 * Captured once in the constructor so the background save task uses a plain value rather than
	 * calling getLocale off the request thread.
	 */
	private final Locale locale;

	public TeacherToLearningGroupAssignmentDialog(String schoolId, LearningGroup learngroup, LearningGroupNamesView learningGroupNamesView) {
		this.learnGroup = learngroup;
		this.schoolId = schoolId;
		this.learningGroupNamesView = learningGroupNamesView;
		this.neo4JBaseService = VaadineoServiceHolder.getINSTANCE().getNeo4JBaseService();
		this.locale = getLocale();
		initLayout();
	}

	private void initLayout() {
		verticalLayout1 = new VerticalLayout();
		verticalLayout1.setMargin(true);

		String labelInstruction1 = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "label.instruction1", getLocale(),
				learnGroup.getLearnGroupname());

		Span label1 = new Span(labelInstruction1);

		String labelInstruction2 = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "label.instruction2", getLocale(),
				learnGroup.getLearnGroupname());

		Span label2 = new Span(labelInstruction2);

		verticalLayout1.add(label1, label2);

		HorizontalLayout hLayoutGrids = new HorizontalLayout();
		hLayoutGrids.setSpacing(false);
		allTeacherDataProvider = new ListDataProvider<>(this.teacherListPerLearningGroup);
		assignedTeacherDataProvider = new ListDataProvider<>(this.teachersAssignedToLearningGroup);

		this.gridAllTeacher = new Grid<>();
		this.gridTeacherAssignedToLearningGroup = new Grid<>();

		createTeacherGrid(gridAllTeacher);
		createTeacherGrid(gridTeacherAssignedToLearningGroup);

		this.moveToLeftButton = new Button(VaadinIcon.ARROW_LEFT.create());
		this.moveToLeftButton.addClickListener(event -> moveToLeft());

		this.moveToRightButton = new Button(VaadinIcon.ARROW_RIGHT.create());
		this.moveToRightButton.addClickListener(event -> moveToRight());

		VerticalLayout moveButtonLayout = new VerticalLayout();

		moveButtonLayout.setSpacing(false);
		moveButtonLayout.setPadding(false);
		moveButtonLayout.setMargin(false);
		moveButtonLayout.setWidth("80px");
		moveButtonLayout.add(moveToRightButton, moveToLeftButton);

		hLayoutGrids.add(this.gridAllTeacher, moveButtonLayout, this.gridTeacherAssignedToLearningGroup);

		hLayoutGrids.setWidthFull();
		verticalLayout1.add(hLayoutGrids);

		gridAllTeacher.setWidthFull();
		gridAllTeacher.setSelectionMode(Grid.SelectionMode.MULTI);

		gridTeacherAssignedToLearningGroup.setWidthFull();
		gridTeacherAssignedToLearningGroup.setSelectionMode(Grid.SelectionMode.MULTI);

		HorizontalLayout hLayoutButton = new HorizontalLayout();

		saveButton = new Button(i18nService.getTranslation(MSG_KEY_DIALOGNAME + "button.save", getLocale()));
		saveButton.addClickListener(event -> saveTeacherAssignments());

		cancelButton = new Button(i18nService.getTranslation(MSG_KEY_DIALOGNAME + "button.close", getLocale()));
		cancelButton.addClickListener(event -> cancel());

		HorizontalLayout hl = new HorizontalLayout();
		hl.add(cancelButton, saveButton);

		hLayoutButton.add(hl);
		hLayoutButton.setWidthFull();
		verticalLayout1.add(hLayoutButton);

		add(verticalLayout1);
		setWidthFull();

		// Starts disabled, so saving is only possible after an arrow button has been clicked.
		saveButton.setEnabled(false);
		initLearningGroupTeacherAssigmentGrids();
	}

	/**
	 * Adds each teacher not already assigned and lists its name in the first text; teachers
	 * already present are only logged and listed in the second text. Example: selecting A (new)
	 * and B (assigned) adds A and shows only the first text, while selecting only B changes
	 * nothing and shows the second. The right grid gets a new provider over the working list so
	 * added rows appear.
	 */
	private void moveToRight(Collection<Teacher> items) {

		boolean mustRefresh = false;

		StringBuilder addedMessage = new StringBuilder();
		StringBuilder notAddedMessage = new StringBuilder();

		addedMessage.append(i18nService.getTranslation(MSG_KEY_DIALOGNAME + "msg.added", getLocale()));
		notAddedMessage.append(i18nService.getTranslation(MSG_KEY_DIALOGNAME + "msg.removed", getLocale()));

		for (Teacher item : items) {
			if (!teachersAssignedToLearningGroup.contains(item)) {
				teachersAssignedToLearningGroup.add(item);
				addedMessage.append(item.getFirstName() + " " + item.getLastName() + "\n");
				mustRefresh = true;
				enableSaveButton(true);
			} else {
				logger.info("Item {} already LearningGroup", item);
				notAddedMessage.append(item.getFirstName() + " " + item.getLastName() + "\n");
			}
		}
		if (mustRefresh) {
			DataProvider dataProvider = new ListDataProvider<>(teachersAssignedToLearningGroup);
			gridTeacherAssignedToLearningGroup.setDataProvider(dataProvider);
			gridTeacherAssignedToLearningGroup.getDataProvider().refreshAll();
			showNotificationMiddle(addedMessage.toString(), 1);
		} else {
			showNotificationMiddle(notAddedMessage.toString(), ConstantsNeoc.Durations.DURATION_SHORT);
		}
		// Clears the left selection so the next move starts from a fresh choice.
		gridAllTeacher.deselectAll();
	}

	private void enableSaveButton(boolean enabled) {
		this.saveButton.setEnabled(enabled);
	}

	private void enableSearchUi(boolean enabled) {
	}

	/**
	 * Gives both grids the same id, first-name and last-name columns with translated headers; each
	 * call appends three more columns, so it is called once per grid.
	 */
	private void createTeacherGrid(Grid<Teacher> grid) {
		grid.setWidthFull();
		String gridheaderNumber = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "gridheader.number", getLocale());
		String gridheaderGivenName = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "gridheader.givenName", getLocale());
		String gridheaderLastName = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "gridheader.lastName", getLocale());

		grid.addColumn(Teacher::getTeacherId).setHeader(gridheaderNumber);
		grid.addColumn(Teacher::getFirstName).setHeader(gridheaderGivenName);
		grid.addColumn(Teacher::getLastName).setHeader(gridheaderLastName);
	}

	/** Sets the GridData */
	private void initLearningGroupTeacherAssigmentGrids() {
		// Loads every teacher of the school for the left grid, replacing any previous contents of
		// the backing list.
		List<Teacher> allTeacherList = neo4JBaseService.getTeacherPerSchool(this.schoolId);
		allTeacherDataProvider.getItems().clear();
		allTeacherDataProvider.getItems().addAll(allTeacherList);
		gridAllTeacher.setDataProvider(allTeacherDataProvider);
		allTeacherDataProvider.refreshAll();

		// The stored assignments seed the working list, so later moves and the save start from the
		// database state.
		List<Teacher> teacherAssignedToLearningGroupList = neo4JBaseService.getTeacherForLearningGroup(this.learnGroup.getGroupId());
		this.teachersAssignedToLearningGroup.clear();
		this.teachersAssignedToLearningGroup.addAll(teacherAssignedToLearningGroupList);

		DataProvider dataProviderAssignedTeacher = new ListDataProvider<>(teacherAssignedToLearningGroupList);
		gridTeacherAssignedToLearningGroup.setDataProvider(dataProviderAssignedTeacher);
		gridTeacherAssignedToLearningGroup.getDataProvider().refreshAll();

		if (comboBoxMessageStringBuilder == null) {
			comboBoxMessageStringBuilder = new StringBuilder();
		}
	}

	/**
	 * Removes the right-grid selection from the working list and rebuilds the right grid's
	 * provider; the left grid is untouched because it lists all teachers. With nothing selected,
	 * it only shows a hint.
	 */
	private void moveToLeft() {
		enableSaveButton(true);
		enableSearchUi(false);
		Set<Teacher> selectedItems = this.gridTeacherAssignedToLearningGroup.getSelectedItems();
		if ((selectedItems == null) || (selectedItems.size() < 1)) {
			String msg = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "msg.selectTeacherRightGrid", getLocale());
			showNotificationMiddle(msg, ConstantsNeoc.Durations.DURATION_SHORT);

			return;
		}

		StringBuilder sb = new StringBuilder();

		sb.append(i18nService.getTranslation(MSG_KEY_DIALOGNAME + "msg.removedTeacherFromLearningGroup", getLocale()));

		for (Teacher item : selectedItems) {
			sb.append(item.getFirstName() + " " + item.getLastName() + "\n");
		}

		this.teachersAssignedToLearningGroup.removeAll(selectedItems);
		DataProvider dataProvider = new ListDataProvider<>(teachersAssignedToLearningGroup);
		gridTeacherAssignedToLearningGroup.setDataProvider(dataProvider);
		gridTeacherAssignedToLearningGroup.getDataProvider().refreshAll();

		this.gridTeacherAssignedToLearningGroup.deselectAll();

		showNotificationMiddle(sb.toString(), ConstantsNeoc.Durations.DURATION_SHORT);

	}

	/**
	 * Needs at least one teacher selected in the left grid, otherwise it only shows a hint; the
	 * adding itself happens in moveToRight(Collection).
	 */
	private void moveToRight() {

		enableSaveButton(true);
		enableSearchUi(false);

		Set<Teacher> selectedItems = this.gridAllTeacher.getSelectedItems();

		if ((selectedItems == null) || (selectedItems.size() < 1)) {
			String msg = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "msg.selectTeacherLeftGrid", getLocale());
			showNotificationMiddle(msg, ConstantsNeoc.Durations.DURATION_SHORT);
			return;
		}
		moveToRight(selectedItems);

	}

	/** Saves the teacher assignments of the learning group */
	private void saveTeacherAssignments() {
		enableSaveButton(false);
		enableSearchUi(true);
		enableSaveButton(false);

		// Refuses to save an empty assignment: the right grid's provider must report at least one
		// row, counted with an unfiltered Query.
		if (this.gridTeacherAssignedToLearningGroup.getDataProvider().size(new Query<>()) < 1) {

			String msg = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "msg.oneTeacherMustBeAssgined",
					getLocale());

			showNotificationMiddle(msg, ConstantsNeoc.Durations.DURATION_SHORT);
			return;
		}

		// UI.getCurrent() works only on the request thread, so the UI is captured here for the
		// background task and the error handler.
		UI ui = UI.getCurrent();
		// A snapshot copy, so moves made while the save runs do not change what is sent; equal
		// teachers collapse into one entry.
		Set<Teacher> teachersFromGrid = new HashSet<>(teachersAssignedToLearningGroup);

		// Runs on CompletableFuture's default async executor, so the click returns at once and the
		// save button stays disabled until an arrow button is clicked again.
		CompletableFuture<Void> voidCompletableFuture = CompletableFuture.runAsync(() -> {

			Neo4JTeacherToLearningGroupService teacherToLearningGroupService = VaadineoServiceHolder.getINSTANCE()
					.getNeo4JTeacherToLearningGroupService();

			String groupId = learnGroup.getGroupId();

			logger.info("startUpdate for TaskId {} with Assigned Students Elements {} ", groupId,
					teachersFromGrid.size());

			// Makes the stored relations match the snapshot and returns how many were created and
			// deleted; these become the two arguments of the status message.
			CreateDeleteCounter counter = teacherToLearningGroupService.updateTeacherToLearningGroupConnections(groupId, teachersFromGrid);

			String msg = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "msg.saveStatus", locale, counter.getCreated(),
					counter.getDeleted());

			// Notification.show needs the UI lock, hence ui.access from the worker thread.
			ui.access(() -> Notification.show(msg, 2000, Notification.Position.MIDDLE));
		});
		// Catches any exception thrown in the task, including from the service call, and shows the
		// throwable's message; returning null completes the derived future normally.
		voidCompletableFuture.exceptionally(throwable -> {
			// runs outside the UI thread, so the UI has to be accessed explicitly
			ui.access(() -> showNotificationMiddle(throwable.getMessage(), ConstantsNeoc.Durations.DURATION_SHORT));
			return null;
		});
	}

	private void cancel() {
		close();
	}

}
