/*
 * Edits one teacher in a form bound to a Teacher bean through a Vaadin Binder; when null is
 * passed, it edits a new Teacher instead. The fields are filled once with readBean, and values
 * reach the bean only when save() runs writeBean, so cancelling leaves the bean untouched. Saving
 * first checks that no other stored teacher uses the login name. It then either creates the person
 * and its school relation or updates the existing node. Finally it refreshes the optional teacher
 * view and, if the edited teacher is the logged-in one, replaces the main layout's cached copy.
 */
package de.jalvebex.groupservice.ui.layout.dialogs;

import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.checkbox.Checkbox;
import com.vaadin.flow.component.formlayout.FormLayout;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.textfield.TextField;
import com.vaadin.flow.data.binder.Binder;
import com.vaadin.flow.data.validator.RegexpValidator;

import de.jalvebex.groupservice.constants.ConstantsNeoc;
import de.jalvebex.groupservice.model.node.Teacher;
import de.jalvebex.groupservice.neodb.Neo4JBaseService;
import de.jalvebex.groupservice.service.ui.I18nService;
import de.jalvebex.groupservice.ui.layout.MainAppLayout;
import de.jalvebex.groupservice.ui.layout.baseui.BaseDialog;
import de.jalvebex.groupservice.ui.layout.baseui.BaseView;
import de.jalvebex.groupservice.ui.layout.utils.VaadineoServiceHolder;
import de.jalvebex.groupservice.ui.layout.views.teacher.TeacherView;

import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TeacherDialog extends BaseDialog {

	private static final String MSG_KEY_DIALOGNAME = "TeacherDialog.";
	private static final Logger logger = LoggerFactory.getLogger(TeacherDialog.class);

	private final MainAppLayout mainLayoutUI;
	private final String schoolNumber;
	private final TeacherView teacherView;
	private final Neo4JBaseService neo4JService;
	private final Binder<Teacher> binder = new Binder<>(Teacher.class);
	/**
	 * Not final because initLayout replaces a null argument with a fresh Teacher; every later step
	 * relies on it being non-null.
	 */
	private Teacher teacher;
	/**
	 * Decides whether the admin checkbox is editable; it must be non-null because initLayout calls
	 * getAdmin on it.
	 */
	private final Teacher loggedInTeacher;
	private TextField lastNameTF;
	private TextField firstNameTF;
	private Checkbox isAdminCheckBox;
	private TextField loginNameTF;
	private Button saveButton;

	I18nService i18nService = I18nService.getInstance();

	public TeacherDialog(MainAppLayout mainLayoutUI, String schoolNumber, Teacher teacher, TeacherView teacherView, Teacher loggedInTeacher) {
		this.mainLayoutUI = mainLayoutUI;
		this.schoolNumber = schoolNumber;
		this.teacher = teacher;
		this.teacherView = teacherView;
		this.neo4JService = VaadineoServiceHolder.getINSTANCE().getNeo4JBaseService();
		this.loggedInTeacher = loggedInTeacher;
		initLayout();
	}

	private void initLayout() {
		if (teacher == null) {
			teacher = new Teacher();
		}

		FormLayout formLayout = new FormLayout();

		String labelFirstName = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "label.givenName", getLocale());
		firstNameTF = createTextField(labelFirstName);
		firstNameTF.setId("tfFirstNameId");

		String labelLastName = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "label.lastName", getLocale());
		lastNameTF = createTextField(labelLastName);
		lastNameTF.setId("tfLastNameId");

		String labelLoginName = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "label.loginName", getLocale());
		loginNameTF = createTextField(labelLoginName);
		loginNameTF.setId("tfLoginId");

		String labelAdmin = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "label.isAdmin", getLocale());
		isAdminCheckBox = new Checkbox();
		isAdminCheckBox.setId("cBAdminId");
		isAdminCheckBox.setLabel(labelAdmin);
		// Non-admins see the admin flag but cannot toggle it; the binding still writes the
		// unchanged value back on save.
		if (!loggedInTeacher.getAdmin()) {
			isAdminCheckBox.setEnabled(false);
		}

		formLayout.add(firstNameTF, lastNameTF, loginNameTF, isAdminCheckBox);

		String validatorMessage = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "msg.nameRegex", getLocale());

		// All three text fields share one rule and one message, so a failing first name, last name
		// or login name shows the same text.
		bindNameField(firstNameTF, validatorMessage, "firstName");
		bindNameField(lastNameTF, validatorMessage, "lastName");
		bindNameField(loginNameTF, validatorMessage, "loginName");

		binder.forField(isAdminCheckBox).bind("admin");

		saveButton = new Button(i18nService.getTranslation(MSG_KEY_DIALOGNAME + "button.save", getLocale()));
		saveButton.setId("BtnSaveId");
		saveButton.addClickListener(event -> save());

		Button cancelButton = new Button(i18nService.getTranslation(MSG_KEY_DIALOGNAME + "button.cancel", getLocale()));
		cancelButton.setId("BtnCanelId");
		cancelButton.addClickListener(event -> cancel());

		HorizontalLayout hlButtons = BaseView.generateButtonLayout(List.of(saveButton, cancelButton));

		formLayout.add(hlButtons);

		add(formLayout);

		// Copies the bean's values into the fields without linking them, so edits stay in the
		// fields until writeBean; for a new Teacher the fields show its default values.
		binder.readBean(teacher);
	}

	/**
	 * Returns false when the logged-in teacher is not an admin and is not the teacher passed in,
	 * compared with equals; in that case it also closes the dialog and queues a no-admin
	 * notification. Admins and self-edits get true.
	 */
	public boolean isEditAllowed(Teacher teacher, Teacher loggedInTeacher) {
		if (!loggedInTeacher.getAdmin() && !teacher.equals(loggedInTeacher)) {
			close();
			UI.getCurrent().access(() -> {
				showNotificationMiddle(i18nService.getTranslation(MSG_KEY_DIALOGNAME + "msg.noAdmin", getLocale()), ConstantsNeoc.Durations.DURATION_MIDDLE);
			});
			return false;
		}
		return true;

	}

	private void bindNameField(final TextField field, final String validatorMessage, final String propertyName) {
		// asRequired rejects an empty field, and the regex must match the whole value: a word
		// character or umlaut first, then at least one more such character, whitespace or dot.
		// Example: "Anna" and "Dr. Mü" pass, while "A" (too short) and " Anna" (leading space)
		// fail.
		binder.forField(field).asRequired(validatorMessage)
				.withValidator(new RegexpValidator(validatorMessage, "[\\w\\äöüÄÖÜ]{1,}[\\w\\äöüÄÖÜ\\s.]{1,}"))
				.bind(propertyName);
	}

	TextField createTextField(final String label) {
		TextField result = new TextField();
		result.setLabel(label);
		result.setPlaceholder(label);
		return result;
	}

	/** Saves the Teacher Data for the current Teacher */
	private void save() {
		try {
			boolean isNew = false;
			// Throws ValidationException and writes nothing when any bound field is invalid; the
			// catch below then shows the exception notification with its message.
			binder.writeBean(teacher);

			logger.info("Bean before Save {} ", teacher);
			// A missing id marks a new teacher; the random UUID is assigned before the login check
			// because teacherIdEquals calls equals on this teacher's id.
			if (teacher.getTeacherId() == null) {
				String teacherId = UUID.randomUUID().toString();
				teacher.setTeacherId(teacherId);
				isNew = true;
			}

			Teacher teacherLoginName = neo4JService.findTeacherByLoginName(teacher.getLoginName());

			// Prüfen ob Login schon verwendet wird
			if ((isNew && teacherLoginName != null)
					|| (teacherLoginName != null && !teacherIdEquals(teacher, teacherLoginName))) {
				if (isNew) {
					// keep the teacher marked as new for the next save attempt
					teacher.setTeacherId(null);
				}
				String message = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "msg.loginNameExists", getLocale(),
						teacher.getLoginName());
				showNotificationMiddle(message, ConstantsNeoc.Durations.DURATION_MIDDLE);
				return;
			}

			// A new teacher needs both the person node and the Teacher/TeacherIn relation to this
			// school; an existing one is only updated.
			if (isNew) {
				neo4JService.createPerson(teacher);
				neo4JService.createRelPersonSchool(schoolNumber, teacher, "Teacher", "TeacherIn");
			} else {
				neo4JService.saveTeacher(teacher);
			}
			String msg = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "msg.teacherSaved", getLocale(),
					teacher.getFirstName(), teacher.getLastName());
			showNotificationMiddle(msg, ConstantsNeoc.Durations.DURATION_MIDDLE);

			// teacherView is optional; when present, its grid is reloaded to show the saved
			// values.
			if (teacherView != null) {
				teacherView.fillUpTheGrid();
			}
			// Reloads the stored teacher so that, when users edit themselves, the main layout's
			// logged-in copy (its admin flag, for example) matches what was saved.
			Teacher changedTeacher = neo4JService.findTeacherById(teacher.getTeacherId());
			if (mainLayoutUI.getLoggedInTeacher().getTeacherId().equals(changedTeacher.getTeacherId())) {
				mainLayoutUI.setLoggedInTeacher(changedTeacher);
			}
			// Reached only on success; on any exception the dialog stays open with the entered
			// values.
			close();
		} catch (Exception e) {
			logger.error("Exception while saving Teacher ", e);

			String msg = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "msg.exceptionTeacherSave", getLocale(),
					e.getMessage());

			showNotificationMiddle(msg, ConstantsNeoc.Durations.DURATION_MIDDLE);
		}
	}

	/**
	 * Compares by teacherId only; the dialog teacher's id must be non-null, which save ensures by
	 * assigning one first.
	 */
	private boolean teacherIdEquals(Teacher teacherFromDialog, Teacher teacher) {
		if (teacher == null) {
			return false;
		}
		return teacherFromDialog.getTeacherId().equals(teacher.getTeacherId());
	}

	private void cancel() {
		close();
	}

}
