package de.jalvebex.groupservice.ui.layout.views.teacher;

import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.combobox.ComboBox;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.data.provider.ListDataProvider;
import com.vaadin.flow.router.BeforeEnterEvent;
import com.vaadin.flow.router.Route;
import com.vaadin.flow.spring.annotation.UIScope;

import de.jalvebex.groupservice.constants.ConstantsNeoc;
import de.jalvebex.groupservice.model.node.LearningGroup;
import de.jalvebex.groupservice.model.node.Teacher;
import de.jalvebex.groupservice.model.ui.ComboShort;
import de.jalvebex.groupservice.neodb.Neo4JBaseService;
import de.jalvebex.groupservice.service.groupservice.RememberTeacherService;
import de.jalvebex.groupservice.service.ui.I18nService;
import de.jalvebex.groupservice.ui.layout.MainAppLayout;
import de.jalvebex.groupservice.ui.layout.baseui.BaseView;
import de.jalvebex.groupservice.ui.layout.dialogs.ConfirmDialog;
import de.jalvebex.groupservice.ui.layout.dialogs.LearngroupDialog;
import de.jalvebex.groupservice.ui.layout.dialogs.TeacherToLearningGroupAssignmentDialog;
import de.jalvebex.groupservice.ui.layout.views.validation.ValidationMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * UI-scoped view listing the learning groups of the teacher chosen in the combo box, with add,
 * change, assign and delete acting on the selected group.
 */
@Route(value = "learningGroupName", layout = MainAppLayout.class)
@Component
@UIScope
public class LearningGroupNamesView extends BaseView {

	private static final Logger logger = LoggerFactory.getLogger(LearningGroupNamesView.class);
	private static final String MSG_KEY_VIEWNAME = "LearningGroupNamesView.";

	private VerticalLayout verticalLayout1;

	private Grid<LearningGroup> gridAllLearnGroupPerTeacher;

	private ComboBox<ComboShort<Teacher>> teacherComboBox;// combobox teacher

	/**
	 * The grid's ListDataProvider wraps this exact list, so updates clear and refill it in place
	 * and then call refreshAll; assigning a new list would leave the grid showing the old one.
	 */
	private List<LearningGroup> learnGroupPerTeacherList = new ArrayList<>();

	// Data provider of the grid for learning groups per teacher
	private ListDataProvider<LearningGroup> allLearnGroupDataProvider;

	private String mySchoolId = null;

	private I18nService i18nService;

	private Neo4JBaseService neo4JBaseService;

	public LearningGroupNamesView(@Autowired Neo4JBaseService neo4JBaseService) {

		this.neo4JBaseService = neo4JBaseService;
		// The layout is only built for a logged-in user.
		if (isUserLoggedInOrNavigateToHome()) {
			initLayout();
		}
	}

	@Override
	public void beforeEnter(BeforeEnterEvent event) {

		// The bean is UI-scoped, so the whole layout is rebuilt on every entry to pick up the
		// current login and data.
		if (isUserLoggedInOrNavigateToHome()) {
			initLayout();
		}
	}

	private void initLayout() {

		// initLayout runs from both the constructor and beforeEnter; without removeAll the
		// components would pile up.
		this.removeAll();
		i18nService = I18nService.getInstance();
		verticalLayout1 = new VerticalLayout();
		verticalLayout1.add(getLoggedInInfoLayout());
		verticalLayout1.setMargin(true);

		mySchoolId = getSchoolId();
		this.teacherComboBox = new ComboBox<>(
				i18nService.getTranslation(MSG_KEY_VIEWNAME + "combobox.allTeacherInSchool", getLocale()));

		// A fresh list and provider on each rebuild keep learnGroupPerTeacherList and the new grid
		// bound to the same object.
		this.learnGroupPerTeacherList = new ArrayList<>();
		this.allLearnGroupDataProvider = new ListDataProvider<>(learnGroupPerTeacherList);
		this.gridAllLearnGroupPerTeacher = new Grid<>();
		this.gridAllLearnGroupPerTeacher.setDataProvider(allLearnGroupDataProvider);

		final HorizontalLayout hlayoutCombos = new HorizontalLayout();
		hlayoutCombos.setSpacing(true);
		hlayoutCombos.add(teacherComboBox);

		teacherComboBox.setWidth("100%");
		gridAllLearnGroupPerTeacher.setSizeFull();
		hlayoutCombos.setWidth("100%");

		verticalLayout1.add(hlayoutCombos);

		final Span gridDesciptionLabel = new Span(i18nService.getTranslation(
				MSG_KEY_VIEWNAME + "combobox.assignedLerningGroups", getLocale(), getEditTableText()));

		final ValidationMessage validationMessage = new ValidationMessage();
		verticalLayout1.add(gridDesciptionLabel, validationMessage);

		final HorizontalLayout hLayoutGrids = new HorizontalLayout();
		hLayoutGrids.setSpacing(false);

		hLayoutGrids.add(gridAllLearnGroupPerTeacher);
		gridAllLearnGroupPerTeacher.setSizeFull();

		final String headerNumber = i18nService.getTranslation(MSG_KEY_VIEWNAME + "gridheader.number", getLocale());
		final String headerName = i18nService.getTranslation(MSG_KEY_VIEWNAME + "gridheader.name", getLocale());

		gridAllLearnGroupPerTeacher.addColumn(LearningGroup::getGroupId).setHeader(headerNumber).setFlexGrow(0)
				.setAutoWidth(true);
		gridAllLearnGroupPerTeacher.addColumn(LearningGroup::getLearnGroupname).setHeader(headerName);

		hLayoutGrids.setSizeFull();

		verticalLayout1.add(hLayoutGrids);

		gridAllLearnGroupPerTeacher.setSizeFull();
		gridAllLearnGroupPerTeacher.setSelectionMode(Grid.SelectionMode.SINGLE);
		add(verticalLayout1);
		setMargin(true);
		setSizeFull();

		// searchForSchool must fill and select the teacher before the groups are loaded. The
		// listener is registered afterwards, so this initial selection does not trigger
		// teacherHasChanged() and does not store the teacher in the session.
		searchForSchool();
		teacherHasChanged(true);

		this.teacherComboBox.addValueChangeListener(
				event -> teacherHasChanged());

		RememberTeacherService.getInstance().setTeacherInComboBox(teacherComboBox);

		final Button addButton = new Button(i18nService.getTranslation(MSG_KEY_VIEWNAME + "button.add", getLocale()));
		addButton.setId("BtnNewId");
		addButton.addClickListener(clickEvent -> add());

		final Button editButton = new Button(i18nService.getTranslation(MSG_KEY_VIEWNAME + "button.update", getLocale()));
		editButton.setId("BtnChangeId");
		editButton.addClickListener(clickEvent -> change());

		final Button assignButton = new Button(
				i18nService.getTranslation(MSG_KEY_VIEWNAME + "button.assign", getLocale()));
		assignButton.setId("BtnAssignId");
		assignButton.addClickListener(clickEvent -> assign());

		final Button deleteLgButton = new Button(i18nService.getTranslation(MSG_KEY_VIEWNAME + "button.delete", getLocale()));
		deleteLgButton.setId("BtnDeleteId");
		deleteLgButton.addClickListener(clickEvent -> doDeleteStart());

		verticalLayout1.add(generateButtonLayout(Arrays.asList(addButton, editButton, assignButton, deleteLgButton)));

	}

	private boolean checkTeacherSelected() {
		final ComboShort<Teacher> selectedTeacher = teacherComboBox.getValue();
		if (selectedTeacher == null) {
			showNotificationMiddle(i18nService.getTranslation(MSG_KEY_VIEWNAME + "msg.noTeacherSelected", getLocale()),
					ConstantsNeoc.Durations.DURATION_SHORT);
			return false;
		}
		return true;
	}

	/**
	 * Function add a new learninggroup
	 */
	private void add() {

		if (!checkTeacherSelected()) {
			return;
		}

		final Teacher teacher = teacherComboBox.getValue().getId();
		// null is passed as the learning group here, while change() passes the selected one.
		final LearngroupDialog lgWindow = new LearngroupDialog(mainLayoutUI, teacher, null, this);
		lgWindow.open();
	}

	/**
	 * modify data of the learning group
	 */
	private void change() {

		if (!checkTeacherSelected()) {
			return;
		}

		// get the selected learning group
		if (gridAllLearnGroupPerTeacher.getSelectedItems() != null
				&& !gridAllLearnGroupPerTeacher.getSelectedItems().isEmpty()) {
			// One of the learning group is selected

			// get the selected teacher
			final Teacher teacher = teacherComboBox.getValue().getId();

			// open the learning group dialog
			final LearngroupDialog lgWindow = new LearngroupDialog(mainLayoutUI, teacher,
					gridAllLearnGroupPerTeacher.getSelectedItems().iterator().next(), this);
			lgWindow.open();
		} else {
			// no learning group selected
			showNotificationMiddle(
					i18nService.getTranslation(MSG_KEY_VIEWNAME + "msg.noLearningGroupSelected", getLocale()),
					ConstantsNeoc.Durations.DURATION_SHORT);
		}

	}

	/**
	 * Function to assign a learning group to a teacher
	 */
	private void assign() {
		// check if a learning group is selected
		final Set<LearningGroup> learnGroupSet = gridAllLearnGroupPerTeacher.getSelectedItems();
		// Unlike add and change, this needs no selected teacher; the dialog gets the school id
		// instead. The grid is single-select, so the set holds at most one group.
		if (learnGroupSet.isEmpty()) {
			// nothing selected
			showNotificationMiddle(
					i18nService.getTranslation(MSG_KEY_VIEWNAME + "msg.noLearningGroupSelected", getLocale()),
					ConstantsNeoc.Durations.DURATION_SHORT);
		} else {
			// At least one learning group selected
			// Get selected learning group
			final LearningGroup selectedLearnGroup = learnGroupSet.iterator().next();

			// open the assignment dialog
			final TeacherToLearningGroupAssignmentDialog assignDialog = new TeacherToLearningGroupAssignmentDialog(
					mySchoolId, selectedLearnGroup, this);
			assignDialog.open();
		}
	}

	/**
	 * Ask for confirmation before deleting the currently selected learning group
	 */
	private void doDeleteStart() {
		// This only asks for confirmation; the dialog's extra button performs the deletion.
		final Set<LearningGroup> selectedItems = gridAllLearnGroupPerTeacher.getSelectedItems();

		if (selectedItems == null || selectedItems.isEmpty()) {
			showNotificationMiddle(
					i18nService.getTranslation(MSG_KEY_VIEWNAME + "msg.noLearningGroupSelected", getLocale()),
					ConstantsNeoc.Durations.DURATION_SHORT);
			return;
		}
		// Create the delete button
		final Button deleteButton = new Button(i18nService.getTranslation(MSG_KEY_VIEWNAME + "button.delete", getLocale()));
		deleteButton.addClickListener(clickEvent -> deleteLearningGroup());

		final List<Button> additionalButtons = List.of(deleteButton);

		// Create the dialog
		final Div message = new Div(
				(new Span(i18nService.getTranslation(MSG_KEY_VIEWNAME + "msg.deleteReally", getLocale()))));
		final ConfirmDialog infoDialog = new ConfirmDialog(List.of(message), additionalButtons);
		infoDialog.open();
	}

	/**
	 * Delete learning group
	 */
	private void deleteLearningGroup() {

		// The selection is read when the confirm button is clicked, not when the dialog opened, so
		// a group must still be selected then.
		final LearningGroup learnGroup = gridAllLearnGroupPerTeacher.getSelectedItems().iterator().next();
		neo4JBaseService.deleteLearningGroup(learnGroup.getGroupId());

		// Reloads the grid for the current teacher and, because firstTime is false, also stores
		// that teacher in the session.
		teacherHasChanged();

		showNotificationMiddle(i18nService.getTranslation(MSG_KEY_VIEWNAME + "msg.learninggroupDeleted", getLocale(),
				learnGroup.getLearnGroupname()), ConstantsNeoc.Durations.DURATION_SHORT);
	}

	/**
	 * Enable or disable the search UI elements
	 *
	 * @param enabled
	 */
	private void enableSearchUi(boolean enabled) {

		teacherComboBox.setEnabled(enabled);
	}

	/**
	 * Search for all teachers of a school
	 */
	public void searchForSchool() {

		try {
			// Get all teachers
			String schoolNumber = schoolId;
			long startTime = System.currentTimeMillis();
			// When a teacher is remembered in the session, that teacher is selected instead of the
			// first entry.
			final Teacher remeberedTeacher = RememberTeacherService.getInstance().getTeacher();
			final List<Teacher> teacherList = neo4JBaseService.getTeacherPerSchool(schoolNumber);

			final List<ComboShort<Teacher>> comboShortList = new ArrayList<>();
			// Admins can choose any teacher of the school; other users get only their own entry.
			if (mainLayoutUI.getLoggedInTeacher().getAdmin()) {
				// add all teachers
				for (Teacher teacher : teacherList) {
					comboShortList.add(createTeacher(teacher));
				}
			} else {
				// add only currently login teacher
				comboShortList.add(createTeacher(mainLayoutUI.getLoggedInTeacher()));
			}

			// Enable UI elements
			enableSearchUi(true);

			// The combo box is filled only when the school has teachers; otherwise it stays empty
			// and a notice is shown.
			if (teacherList != null && teacherList.size() > 0) {
				teacherComboBox.setItems(comboShortList);

				if (remeberedTeacher == null) {
					// show the first teacher in the list
					teacherComboBox.setValue(comboShortList.get(0));
				} else {
					// show the teacher we have in session
					teacherComboBox.setValue(createTeacher(remeberedTeacher));
				}
			} else {
				showNotificationMiddle(
						i18nService.getTranslation(MSG_KEY_VIEWNAME + "msg.noTeacherFound", getLocale()),
						ConstantsNeoc.Durations.DURATION_SHORT);
			}
			long endTime = System.currentTimeMillis();
			long differenceTime = endTime - startTime;
			logger.info("Suche 'Students and Teacher per School' benötigte " + differenceTime + " msec");

		} catch (Exception e) {
			final String msg = i18nService.getTranslation(MSG_KEY_VIEWNAME + "msg.searchException", getLocale(), e.getMessage());
			logger.error(msg, e);
			showNotificationMiddle(msg, ConstantsNeoc.Durations.DURATION_SHORT);
		}
	}

	/**
	 * Create a Teacher object for the combo box
	 *
	 * @param teacher teacher for which a new object will be created
	 * @return new generated object
	 */
	private ComboShort createTeacher(final Teacher teacher) {
		// The label is the first name and last name joined by one space.
		return new ComboShort(teacher, teacher.getFirstName() + " " + teacher.getLastName());
	}

	/**
	 * Function is called if the teacher value in the combobox has been changed
	 */
	private void teacherHasChanged() {
		teacherHasChanged(false);
	}

	/**
	 * Get Teacher ID from the combo box selected teacher
	 * @param comboShort ComboShort<Teacher> from which Teacher ID will be extracted
	 * @return Teacher id
	 */
	private String getTeacherIdFromComboShort(ComboShort comboShort) {
		return teacherComboBox.getValue().getId().getTeacherId();
	}

	/**
	 * firstTime is true only when called from initLayout, which skips storing the teacher so that
	 * opening the view does not overwrite the remembered teacher.
	 */
	public void teacherHasChanged(boolean firstTime) {

		// get the current selected teacher
		String teacherNumber = "";
		// With no selected teacher, teacherNumber stays empty for the query.
		if( teacherComboBox.getValue() != null) {
			teacherNumber = getTeacherIdFromComboShort(teacherComboBox.getValue());
		}

		if (!firstTime && teacherComboBox.getValue() != null) {
			// store the teacher in the Remember Teacher Session Service
			RememberTeacherService.getInstance().storeTeacherInSession(teacherComboBox.getValue().getId());
			teacherNumber = getTeacherIdFromComboShort(teacherComboBox.getValue());
		}

		// get all learning groups per teacher
		final List<LearningGroup> learnGroupList = neo4JBaseService.getLearnGroupPerTeacher(teacherNumber);

		// Both branches clear the shared list and call refreshAll, so groups from the previous
		// teacher never remain visible.
		if ((learnGroupList == null) || (learnGroupList.size() == 0)) {
			// no learning groups exists for this teacher
			learnGroupPerTeacherList.clear();
			gridAllLearnGroupPerTeacher.getDataProvider().refreshAll();
			// Enable Search UI
			enableSearchUi(true);
		} else {
			// put learning groups into grid list
			learnGroupPerTeacherList.clear();
			learnGroupPerTeacherList.addAll(learnGroupList);
			gridAllLearnGroupPerTeacher.getDataProvider().refreshAll();
		}
	}

	public void refreshGrid() {
		// intentionally empty
	}

	/**
	 * Reload the learning groups of the selected teacher
	 */
	private void cancel() {

		// Set the latest input data to the grid again
		teacherHasChanged();

		// Enable Search UI
		enableSearchUi(true);
	}
}
