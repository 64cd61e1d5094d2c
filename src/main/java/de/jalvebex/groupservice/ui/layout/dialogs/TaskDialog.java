/*
 * Shows a modal form for creating or editing a task in a course and binds its fields to a Task
 * bean through a Vaadin Binder. The constructor stores its collaborators and calls initLayout.
 * initLayout makes a blank Task when none is passed, chooses the visible fields by task type,
 * binds and reads the bean, and sets which fields are read-only. Changing the type combobox writes
 * a draft of the bean, revalidates it and updates field states. Save writes and validates the
 * bean, fills default icon paths for url and headline tasks, then either creates the task with its
 * course relation and links the course's students, or updates it, and finally refreshes the task
 * view.
 */
package de.jalvebex.groupservice.ui.layout.dialogs;

import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.combobox.ComboBox;
import com.vaadin.flow.component.formlayout.FormLayout;
import com.vaadin.flow.component.orderedlayout.FlexComponent;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.textfield.NumberField;
import com.vaadin.flow.component.textfield.TextArea;
import com.vaadin.flow.component.textfield.TextField;
import com.vaadin.flow.data.binder.Binder;
import com.vaadin.flow.data.binder.BinderValidationStatus;
import com.vaadin.flow.data.validator.RegexpValidator;

import de.jalvebex.groupservice.constants.ConstantsNeoc;
import de.jalvebex.groupservice.model.CreateDeleteCounter;
import de.jalvebex.groupservice.model.node.Student;
import de.jalvebex.groupservice.model.node.Task;
import de.jalvebex.groupservice.model.node.Tool;
import de.jalvebex.groupservice.model.ui.ComboShort;
import de.jalvebex.groupservice.neodb.Neo4JBaseService;
import de.jalvebex.groupservice.service.neo4j.Neo4JStudentToTaskService;
import de.jalvebex.groupservice.service.ui.I18nService;
import de.jalvebex.groupservice.ui.layout.MainAppLayout;
import de.jalvebex.groupservice.ui.layout.baseui.BaseDialog;
import de.jalvebex.groupservice.ui.layout.utils.VaadineoServiceHolder;
import de.jalvebex.groupservice.ui.layout.views.teacher.TaskView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Closing by outside click or Escape is turned off, so the dialog closes only after a successful
 * save or through the cancel button.
 */
public class TaskDialog extends BaseDialog {
	private static final Logger logger = LoggerFactory.getLogger(TaskDialog.class);
	/**
	 * Prefix for every translation key used here, so "button.save" is looked up as
	 * "TaskDialog.button.save".
	 */
	private static final String MSG_KEY_DIALOGNAME = "TaskDialog.";

	private final MainAppLayout mainLayoutUI;
	private final String courseId;
	private final TaskView taskView;
	/**
	 * Bean being edited; initLayout replaces a null value with a new Task, so later methods can
	 * rely on it being non-null.
	 */
	private Task task;
	private TextField structureTF;
	private TextField nameTF;
	private TextField descriptionTF;
	private TextField urlTF;
	private NumberField ltiLiMaxPointsTF;
	private TextField ltiLiLineItemTagTF;
	private TextField ltiLiResourceIdTF;
	private TextField ltiResourceLinkIdTF;
	private TextField ltiLtiLinkIdTF;
	private TextArea ltiCustomParamsTA;

	private TextField ltiThumbnailUrlTF;

	private TextField ltiIconUrlTF;
	private final Neo4JBaseService neo4JBaseService;
	private final I18nService i18nService;
	private ComboBox<String> typeCombobox;
	private Button save;
	private Button cancel;
	/**
	 * Set only when the dialog was opened without a task; save uses it to choose between creating
	 * and updating.
	 */
	private boolean isNew = false;
	/**
	 * All reads and writes between the form fields and the task go through this binder, except the
	 * tool id, which is copied by hand.
	 */
	private final Binder<Task> binder;
	private ComboBox<ComboShort<Tool>> toolIdComboBox;

	/**
	 * Type given to a task created here; ignored when an existing task is edited.
	 */
	private final String taskType;

	private final boolean isLti=false;

	/**
	 * Number of tasks already in the course; used only to build the default structure value of a
	 * new task.
	 */
	private final int taskCountInCourse;
	private Neo4JStudentToTaskService neo4JStudentToTaskService;

	/**
	 * Pass null as task to create a new one; courseId is needed only when creating, to attach the
	 * new task to its course.
	 */
	public TaskDialog(final MainAppLayout mainLayoutUI,
					  final String courseId,
					  final Task task,
					  final TaskView taskView,
					  final String taskType,
					  final int taskCountInCourse) {
		super();
		this.mainLayoutUI = mainLayoutUI;
		this.courseId = courseId;
		this.task = task;
		this.taskView = taskView;
		this.i18nService = I18nService.getInstance();
		this.neo4JBaseService = VaadineoServiceHolder.getINSTANCE().getNeo4JBaseService();
		this.neo4JStudentToTaskService = VaadineoServiceHolder.getINSTANCE().getNeo4JStudentToTaskService();
		this.binder = new Binder<>(Task.class);
		this.taskType = taskType;
		this.taskCountInCourse = taskCountInCourse;
		// Must run last, because the layout uses the services, binder and type assigned above.
		initLayout();
	}

	private void initLayout() {
		if (task == null) {
			this.task = new Task();
			isNew = true;
			task.setType(taskType);
			// The structure is the existing count plus one, padded to four digits: with 7 tasks in
			// the course, the new task gets "0008".
			task.setStructure(String.format("%04d", taskCountInCourse+1));
			// Headline tasks get fixed icon and thumbnail paths because their form does not show
			// these fields.
			if ("headline".equals(task.getType())) {
				task.setLtiIconUrl("/neoc/images/URL_HEADLINE.png");
				task.setLtiThumbnailUrl("/neoc/images/URL_HEADLINE.png");
			}
		}
		setCloseOnOutsideClick(false);
		setCloseOnEsc(false);

		final FormLayout formLayout = new FormLayout();
		final String labelStructue = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "label.structure", getLocale());
		structureTF = new TextField();
		structureTF.setLabel(labelStructue);
		structureTF.setPlaceholder(labelStructue);
		// Nulls become empty strings because Vaadin text fields do not accept null values.
		structureTF.setValue(task.getStructure() ==null ? "":task.getStructure());

		final String labelNameOfTask = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "label.nameOfTask", getLocale());
		nameTF = new TextField("* " + labelNameOfTask);
		nameTF.setPlaceholder(labelNameOfTask);
		nameTF.setValue(task.getName() == null ? "" : task.getName());

		final String labelDescription = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "label.description", getLocale());
		descriptionTF = new TextField("*" + labelDescription);
		descriptionTF.setPlaceholder(labelDescription);
		descriptionTF.setValue(task.getDescription() == null ? "" : task.getDescription());

		final String labelMaxPoints = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "label.maxPoints", getLocale());
		ltiLiMaxPointsTF = new NumberField(labelMaxPoints);
		ltiLiMaxPointsTF.setPlaceholder(labelMaxPoints);
		// A task with no maximum points shows 0.0.
		ltiLiMaxPointsTF.setValue(task.getLtiLineItemMaxPoints() == null ? 0.0d : task.getLtiLineItemMaxPoints().doubleValue());

		final String labelType = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "combobox.type", getLocale());
		typeCombobox = new ComboBox<>(labelType);
		typeCombobox.setItems(Arrays.asList("headline", "url", "LTI-1.3"));
		typeCombobox.setValue(task == null ? "url" : task.getType());

		final String labelToolId = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "label.toolId", getLocale());
		toolIdComboBox = new ComboBox<>(labelToolId);
		// The tool combobox is filled before binding and is never bound; setToolIdIfSet copies its
		// selection into the task.
		fillupToolComboBox(toolIdComboBox, task);
		toolIdComboBox.setAllowCustomValue(false);

		final String labelUrl = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "label.url", getLocale());
		urlTF = new TextField(labelUrl);
		urlTF.setPlaceholder(labelUrl);
		urlTF.setValue(task.getUrl() == null ? "https://www.berlin.de" : task.getUrl());

		final String labelLineItemTag = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "label.lineItemTag", getLocale());
		ltiLiLineItemTagTF = new TextField(labelLineItemTag);

		final String labelLtilineItemRessourceId = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "label.lineitemRessourceId", getLocale());
		ltiLiResourceIdTF = new TextField(labelLtilineItemRessourceId);

		final String labelResourceLinkId = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "label.RessourceLinkId", getLocale());
		ltiResourceLinkIdTF = new TextField(labelResourceLinkId);

		final String labelLtiLinkId = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "label.LtiLinkId", getLocale());
		ltiLtiLinkIdTF = new TextField(labelLtiLinkId);

		final String labelCustomParams = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "label.customParams", getLocale());
		ltiCustomParamsTA = new TextArea(labelCustomParams);

		final String labelThumbnailUrl = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "label.thumbNailUrl", getLocale());
		ltiThumbnailUrlTF = new TextField(labelThumbnailUrl);

		final String labelIconUrl = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "label.iconUrl", getLocale());
		ltiIconUrlTF = new TextField(labelIconUrl);

       // Picks the visible fields by type: url shows the URL, headline only the three basic
       // fields, and every other type the full LTI set, including the type and tool comboboxes.
       // Hidden fields are still bound below.
       if ("url".equals(task.getType())) {
            formLayout.add(structureTF, nameTF, descriptionTF, urlTF);
        } else if ("headline".equals(task.getType())) {
            formLayout.add(structureTF, nameTF, descriptionTF);
        } else {
            formLayout.add(structureTF, nameTF, descriptionTF,  ltiLiMaxPointsTF, urlTF,
					toolIdComboBox,typeCombobox, ltiLiLineItemTagTF, ltiLiResourceIdTF,
					ltiResourceLinkIdTF, ltiLtiLinkIdTF, ltiCustomParamsTA,
                    ltiThumbnailUrlTF, ltiThumbnailUrlTF, ltiIconUrlTF);
        }

		save = new Button(i18nService.getTranslation(MSG_KEY_DIALOGNAME + "button.save", getLocale()));
		save.addClickListener(event -> save());
		cancel = new Button(i18nService.getTranslation(MSG_KEY_DIALOGNAME + "button.cancel", getLocale()));
		cancel.addClickListener(event -> cancel());

		final HorizontalLayout buttonLayout = new HorizontalLayout();
		buttonLayout.add(save, cancel);
		buttonLayout.setAlignItems(FlexComponent.Alignment.BASELINE);
		formLayout.add(buttonLayout);

		final String messageRequired = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "msg.required", getLocale());
		// Properties are bound by name, so these strings must match the Task property names
		// exactly or binding fails at runtime.
		binder.forField(structureTF).asRequired(messageRequired).bind("structure");

		final String urlMessage = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "msg.requiredUrl", getLocale());
		// Accepts values that start with bolt:, http: or https:, then one or two slashes, a host
		// of letters, digits, dashes or dots, an optional port of 2 to 5 digits, and an optional
		// path with no spaces.
		final RegexpValidator urlRegexpValidator = new RegexpValidator(urlMessage, "(bolt:|http:|https:)\\/\\/?[\\d\\w\\-\\.]{1,}(\\:[\\d]{2,5}|){0,1}(\\/\\S*){0,1}");

		binder.forField(nameTF).asRequired(messageRequired).bind("name");
		binder.forField(descriptionTF).asRequired(messageRequired).bind("description");
		binder.forField(ltiLiMaxPointsTF).bind("ltiLineItemMaxPoints");
		binder.forField(typeCombobox).bind("type");
		// Headline tasks have no URL binding, so no URL is required or written for them.
		if (!"headline".equals(task.getType())) {
			binder.forField(urlTF).asRequired(messageRequired).withValidator(urlRegexpValidator).bind("url");
		}
		// These LTI identifiers are bound without validators, and enableDisableField makes them
		// read-only in every case.
		binder.forField(ltiLiLineItemTagTF).bind("ltiLiLineItemTag");
		binder.forField(ltiLiResourceIdTF).bind("ltiLiResourceId");
		binder.forField(ltiResourceLinkIdTF).bind("ltiResourceLinkId");
		binder.forField(ltiLtiLinkIdTF).bind("ltiLtiLinkId");
		binder.forField(ltiCustomParamsTA).bind("ltiCustomParams");
		// thumbnail and icon urls are only validated for LTI tasks
		if (task.getType().equals("LTI-1.3")) {
			binder.forField(ltiThumbnailUrlTF).withValidator(urlRegexpValidator).bind("ltiThumbnailUrl");
			binder.forField(ltiIconUrlTF).withValidator(urlRegexpValidator).bind("ltiIconUrl");
		} else {
			binder.forField(ltiThumbnailUrlTF).bind("ltiThumbnailUrl");
			binder.forField(ltiIconUrlTF).bind("ltiIconUrl");
		}

		// Copies the bean's values into the bound fields, replacing the values set above. The task
		// changes only when writeBean or writeBeanAsDraft is called.
		binder.readBean(task);

		// The listener is registered after readBean, so reading the bean does not trigger it; the
		// explicit call below runs the same logic once when the dialog opens.
		typeCombobox.addValueChangeListener(e -> typeHasChanged());

		typeHasChanged();
		add(formLayout);
		// The tool combobox starts read-only; enableDisableField unlocks it only for a new task
		// whose type is LTI-1.3.
		toolIdComboBox.setReadOnly(true);
		enableDisableField(task);
	}

	/**
	 * Fill the combobox for selecting the right tool for this course....
	 *
	 * @param toolIdComboBox the combobox to show the tools we have
	 * @param task this task will be edited (or created via a course)
	 */
	private void fillupToolComboBox(final ComboBox toolIdComboBox, final Task task) {
		// Tools are loaded for the school of the current layout. When there are none, a notice is
		// shown and the combobox stays empty, so setToolIdIfSet writes nothing.
		final List<Tool> tools = neo4JBaseService.getToolsForSchool(mainLayoutUI.getSchoolId());
		if (tools.isEmpty()) {
			final String messageNoTools = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "msg.noLtiTools", getLocale());
			showNotificationMiddle(messageNoTools, 3);
			return;
		}
		final List<ComboShort<Tool>> items = new ArrayList<>();
		ComboShort<Tool> selectedItem = null;
		for (Tool tool: tools) {
			final ComboShort<Tool> cs = new ComboShort<>(tool, tool.getToolName() + " (" + tool.getToolId() + ")");
			// Tools are matched by tool id; when the task has no tool id yet, no tool matches.
			if (tool.getToolId().equals(task.getToolId())) {
				selectedItem = cs;
			}
			items.add(cs);
		}
		// With no match, the first tool is preselected: for tools A and B and a task linked to
		// neither, A is selected.
		if (selectedItem == null) {
			selectedItem = items.get(0);
		}
		toolIdComboBox.setItems(items);
		toolIdComboBox.setValue(selectedItem);
		// A url task ends with no selection, so saving leaves its tool id as it was.
		if ("url".equals(task.getType())) {
			toolIdComboBox.setValue(null);
		}
	}


	/**
	 * A null taskId marks a task that has not been stored yet. Such a task keeps its type
	 * editable, while a stored task has its type locked.
	 */
	private void enableDisableField(final Task task) {
		final String type = typeCombobox.getValue();
		if (task.getTaskId() == null) {
			if ("url".equals(type)) {
				toolIdComboBox.setReadOnly(true);
			} else if ("LTI-1.3".equals(type)) {
				toolIdComboBox.setReadOnly(false);
			}
		} else {
			typeCombobox.setReadOnly(true);
			if ("url".equals(type)) {
				toolIdComboBox.setReadOnly(true);
				urlTF.setReadOnly(false);
				toolIdComboBox.setReadOnly(true);
				ltiCustomParamsTA.setReadOnly(true);
			} else if ("LTI-1.3".equals(type)) {
				urlTF.setReadOnly(true);
				toolIdComboBox.setReadOnly(true);
				ltiCustomParamsTA.setReadOnly(false);
			}
			else if ("LineItem".equals(type)) {
				ltiCustomParamsTA.setReadOnly(true);
			}
		}
		// These four LTI identifier fields are read-only for every task, new or stored.
		ltiLiLineItemTagTF.setReadOnly(true);
		ltiLiResourceIdTF.setReadOnly(true);
		ltiResourceLinkIdTF.setReadOnly(true);
		ltiLtiLinkIdTF.setReadOnly(true);

	}


	/**
	 * An empty type only shows a prompt and returns, leaving the bean and the field states as they
	 * are.
	 */
	private void typeHasChanged() {
		final String type = typeCombobox.getValue();
		if (StringUtils.isEmpty(type)) {
			final String message = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "msg.selectAType", getLocale());
			showNotificationMiddle(message, ConstantsNeoc.Durations.DURATION_SHORT);
			return;
		}
		try {
			// Copies the current field values into the task even when they fail validation;
			// validate then marks invalid fields in the form.
			binder.writeBeanAsDraft(task);
			binder.validate();
			setToolIdIfSet();
		} catch (Exception e) {
			// The notice includes the binder's current errors, formatted by
			// convertValidatorErrors.
			final String message = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "msg.exceptionBeanValidation", getLocale(), convertValidatorErrors(binder));
			showNotificationMiddle(message, 3);
		}
		enableDisableField(task);
	}

	private void save() {
		try {
			// Throws when any bound field is invalid; the catch below then shows the errors and
			// keeps the dialog open.
			binder.writeBean(task);
			// Icon and thumbnail paths for url and headline tasks are set after writeBean, so they
			// replace whatever the hidden bound fields held.
			if (task.getType().equals("url")) {
				task.setLtiIconUrl("/neoc/images/URL_THUMB.png");
				task.setLtiThumbnailUrl("/neoc/images/URL_THUMB.png");
			} else if ("headline".equals(task.getType())) {
				task.setLtiIconUrl("/neoc/images/URL_HEADLINE.png");
				task.setLtiThumbnailUrl("/neoc/images/URL_HEADLINE.png");
			}

			final BinderValidationStatus status = binder.validate();
			if (status.hasErrors()) {
				final String message = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "msg.exceptionBeanValidation", getLocale(), convertValidatorErrors(binder));
				showNotificationMiddle(message, 3);
				return;
			}
			// Runs after the checks pass, so only a validated task receives the selected tool id.
			setToolIdIfSet();
			logger.error("############ Validator bauen ");
		} catch (final Exception e) {
			logger.info("Exception while getting task bean {}", task, e);
			final String message = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "msg.exceptionBeanValidation", getLocale(), convertValidatorErrors(binder));
			showNotificationMiddle(message, ConstantsNeoc.Durations.DURATION_SHORT);
			return;
		}
		logger.info("new Bean is {}", task);
		if (task == null) {
			task = new Task();
		}
		//update or create task
		try {
			// A new task is created with its relation to the course, and then students are linked
			// to it. addStudentsToTask reads the task's id, so it runs after the create call.
			if (isNew) {
				neo4JBaseService.createTaskAndRelation(task, courseId);
				addStudentsToTask();
			}
			else {
				neo4JBaseService.updateTask(task);
			}
			// The view is refreshed before the dialog closes. If either save path throws, the
			// dialog stays open and shows the error message.
			taskView.learningGroupHasChangedFillUpCourses();
			close();
		} catch (Exception e) {
			logger.error("cant create task ", e);
			final String message = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "msg.exceptionSaveTask", getLocale(),e.getMessage());
			showNotificationMiddle(message, ConstantsNeoc.Durations.DURATION_SHORT);

		}
	}


	/**
	 * When nothing is selected, the task's existing tool id is kept.
	 */
	private void setToolIdIfSet() {
		if (toolIdComboBox.getValue() != null) {
			@SuppressWarnings("unchecked") final ComboShort<Tool> cs = (ComboShort<Tool>) toolIdComboBox.getValue();
			task.setToolId(cs.getId().getToolId());
		}
	}

	/**
	 * Headline tasks get no student links. Every other type is linked to all students of the
	 * course's learning groups.
	 */
	private void addStudentsToTask() {
		if (!"headline".equals(task.getType())) {
			final List<Student> allStudentsHavingTaskList = neo4JBaseService.getStudentForCourseViaLearningGroup(courseId);
			logger.info("add students to Task ");
			final String taskId = task.getTaskId();
			// Copying the list into a set removes students that appear more than once, based on
			// Student's equals and hashCode.
			final Set<Student> studentsFromGrid = new HashSet<>(allStudentsHavingTaskList);
			logger.info("startUpdate for TaskId {} with Assigned Students Elements {} ", taskId, studentsFromGrid.size());
			neo4JStudentToTaskService.updateTaskToStudentConnections(task, studentsFromGrid, new CreateDeleteCounter());
		}

	}


	/**
	 * Closes without calling save, so nothing is stored in the database.
	 */
	private void cancel() {
		close();
	}

}
