/*
 * Shows one form for a new school and its first teacher, and on save stores both, with the teacher
 * as admin. The school fields come from SchoolFormLayoutBuilder bound to one Binder, and the
 * teacher fields are bound to a second one. save writes both into fresh beans, checks that the
 * repeated password matches and that the login name is free, and only then sets ids, timestamps,
 * the admin flag and the encrypted password before createTeacherAndSchool stores them. Any failed
 * step shows a message or logs and keeps the user on the form.
 */
package de.jalvebex.groupservice.ui.layout.views.school;

import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.formlayout.FormLayout;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.component.textfield.PasswordField;
import com.vaadin.flow.component.textfield.TextField;
import com.vaadin.flow.data.binder.Binder;
import com.vaadin.flow.data.binder.ValidationException;
import com.vaadin.flow.data.validator.RegexpValidator;
import com.vaadin.flow.router.BeforeEnterEvent;
import com.vaadin.flow.router.Route;
import com.vaadin.flow.spring.annotation.UIScope;

import de.jalvebex.groupservice.constants.ConstantsNeoc;
import de.jalvebex.groupservice.model.node.School;
import de.jalvebex.groupservice.model.node.Teacher;
import de.jalvebex.groupservice.neodb.Neo4JBaseService;
import de.jalvebex.groupservice.service.security.CryptDecryptHelper;
import de.jalvebex.groupservice.service.ui.I18nService;
import de.jalvebex.groupservice.ui.layout.MainAppLayout;
import de.jalvebex.groupservice.ui.layout.baseui.BaseView;
import de.jalvebex.groupservice.ui.layout.views.teacher.HomeView;

import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/** Creates a school with its first teacher, who is the school's admin. Open to anybody. */
@Route(value = ConstantsNeoc.PATH_CREATE_SCHOOL, layout = MainAppLayout.class)
@Component
@UIScope
public class CreateSchoolView extends BaseView {

	private static final Logger logger = LoggerFactory.getLogger(CreateSchoolView.class);
	private static final String MSG_KEY_VIEWNAME = "CreateSchoolView.";
	private static final String MSG_KEY_TEACHER = "TeacherDialog.";
	private static final String MSG_KEY_PASSWORD = "PasswordChangeDialog.";

	private final Neo4JBaseService neo4JBaseService;
	private final I18nService i18nService;

	/**
	 * Both binders are recreated with every layout build, so input from an earlier visit is not
	 * kept.
	 */
	private Binder<School> schoolBinder;
	private Binder<Teacher> teacherBinder;
	/**
	 * Kept as fields because save reads and compares their values directly.
	 */
	private PasswordField password1PF;
	private PasswordField password2PF;

	public CreateSchoolView(@Autowired Neo4JBaseService neo4JBaseService, @Autowired I18nService i18nService) {
		this.neo4JBaseService = neo4JBaseService;
		this.i18nService = i18nService;
		initLayout();
	}

	@Override
	public void beforeEnter(BeforeEnterEvent event) {
		// The whole form is rebuilt on every navigation to the view; removeAll in initLayout keeps
		// the old components from piling up.
		initLayout();
	}

	private void initLayout() {
		removeAll();
		schoolBinder = new Binder<>(School.class);
		teacherBinder = new Binder<>(Teacher.class);
		FormLayout schoolForm = SchoolFormLayoutBuilder.getInstance().createFormLayoutSchool(schoolBinder);

		TextField firstNameTF = createTeacherField("label.givenName", "tfFirstNameId", "firstName");
		TextField lastNameTF = createTeacherField("label.lastName", "tfLastNameId", "lastName");
		TextField loginNameTF = createTeacherField("label.loginName", "tfLoginNameId", "loginName");
		password1PF = new PasswordField(i18nService.getTranslation(MSG_KEY_PASSWORD + "label.passwordNew1TF", getLocale()));
		password1PF.setId("pfPassword1Id");
		// The first password field is bound to the teacher's password property so the binder
		// enforces it as required; the second field is not bound and is only checked for equality
		// in save.
		teacherBinder.forField(password1PF)
				.asRequired(i18nService.getTranslation(MSG_KEY_VIEWNAME + "msg.passwordRequired", getLocale()))
				.bind("password");
		password2PF = new PasswordField(i18nService.getTranslation(MSG_KEY_PASSWORD + "label.passwordNew2TF", getLocale()));
		password2PF.setId("pfPassword2Id");
		FormLayout teacherForm = new FormLayout(firstNameTF, lastNameTF, loginNameTF, password1PF, password2PF);
		// One column with labels above the fields at every width.
		teacherForm.setResponsiveSteps(new FormLayout.ResponsiveStep("0", 1, FormLayout.ResponsiveStep.LabelsPosition.TOP));

		Button saveButton = new Button(i18nService.getTranslation(MSG_KEY_TEACHER + "button.save", getLocale()));
		saveButton.setId("BtnSaveSchoolId");
		saveButton.addClickListener(event -> save());

		VerticalLayout verticalLayout = new VerticalLayout(schoolForm, teacherForm, generateButtonLayout(List.of(saveButton)));
		verticalLayout.setMaxWidth("600px");
		add(verticalLayout);
	}

	/**
	 * Builds one required teacher text field bound to the given property. The whole value must
	 * match the pattern: a word character or umlaut, followed by at least one more word character,
	 * umlaut, whitespace or dot, so a single character is rejected.
	 */
	private TextField createTeacherField(String labelKey, String id, String propertyName) {
		String label = i18nService.getTranslation(MSG_KEY_TEACHER + labelKey, getLocale());
		String validatorMessage = i18nService.getTranslation(MSG_KEY_TEACHER + "msg.nameRegex", getLocale());
		TextField field = new TextField(label);
		field.setId(id);
		teacherBinder.forField(field).asRequired(validatorMessage)
				.withValidator(new RegexpValidator(validatorMessage, "[\\w\\äöüÄÖÜ]{1,}[\\w\\äöüÄÖÜ\\s.]{1,}"))
				.bind(propertyName);
		return field;
	}

	private void save() {
		School school = new School();
		Teacher teacher = new Teacher();
		try {
			// Both beans are local and are written before any check, so a validation error in
			// either leaves nothing stored.
			schoolBinder.writeBean(school);
			teacherBinder.writeBean(teacher);
		} catch (ValidationException e) {
			logger.info("school form not valid {}", e.getValidationErrors());
			return;
		}
		// Unequal values stop the save; an empty second field differs from the required, non-empty
		// first.
		if (!password1PF.getValue().equals(password2PF.getValue())) {
			showNotificationMiddle(i18nService.getTranslation(MSG_KEY_PASSWORD + "msg.newPasswordsDifferent", getLocale()),
					ConstantsNeoc.Durations.DURATION_MIDDLE);
			return;
		}
		// A login name already in use stops the save before any id is created.
		if (neo4JBaseService.findTeacherByLoginName(teacher.getLoginName()) != null) {
			showNotificationMiddle(i18nService.getTranslation(MSG_KEY_TEACHER + "msg.loginNameExists", getLocale(),
					teacher.getLoginName()), ConstantsNeoc.Durations.DURATION_MIDDLE);
			return;
		}
		try {
			long now = System.currentTimeMillis();
			school.setSchoolId(UUID.randomUUID().toString());
			school.setCreatedAt(now);
			school.setModifiedAt(now);
			teacher.setTeacherId(UUID.randomUUID().toString());
			teacher.setAdmin(true);
			// Overwrites the plain password that writeBean copied from password1PF, so only the
			// value from cryptString is handed to createTeacherAndSchool.
			teacher.setPassword(CryptDecryptHelper.cryptString(password1PF.getValue()));
			neo4JBaseService.createTeacherAndSchool(school, teacher);
			showNotificationMiddle(i18nService.getTranslation(MSG_KEY_VIEWNAME + "msg.schoolCreated", getLocale(),
					school.getName(), teacher.getLoginName()), ConstantsNeoc.Durations.DURATION_MIDDLE);
			// Navigation to HomeView happens only after a successful save; on an exception the
			// form stays with its values.
			getUI().ifPresent(ui -> ui.navigate(HomeView.class));
		} catch (Exception e) {
			logger.error("Exception while creating school {} ", school, e);
			showNotificationMiddle(i18nService.getTranslation(MSG_KEY_TEACHER + "msg.exceptionTeacherSave", getLocale(),
					e.getMessage()), ConstantsNeoc.Durations.DURATION_MIDDLE);
		}
	}
}
