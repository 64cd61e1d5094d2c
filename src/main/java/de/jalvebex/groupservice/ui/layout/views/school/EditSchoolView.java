/*
 * Shows a form for the school that the base view holds and saves it. The layout is built in the
 * constructor and rebuilt on every navigation into the view, but only while a user is logged in.
 * Saving copies the form into the school, stores it and updates the main layout.
 */
package de.jalvebex.groupservice.ui.layout.views.school;

import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.data.binder.Binder;
import com.vaadin.flow.data.binder.ValidationException;
import com.vaadin.flow.router.BeforeEnterEvent;
import com.vaadin.flow.router.Route;
import com.vaadin.flow.spring.annotation.UIScope;

import de.jalvebex.groupservice.constants.ConstantsNeoc;
import de.jalvebex.groupservice.model.node.School;
import de.jalvebex.groupservice.neodb.Neo4JBaseService;
import de.jalvebex.groupservice.service.ui.I18nService;
import de.jalvebex.groupservice.ui.layout.MainAppLayout;
import de.jalvebex.groupservice.ui.layout.baseui.BaseView;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/** Edits the school of the logged-in teacher; only an admin may save. */
@Route(value = ConstantsNeoc.PATH_EDIT_SCHOOL, layout = MainAppLayout.class)
@Component
@UIScope
public class EditSchoolView extends BaseView {

	private static final Logger logger = LoggerFactory.getLogger(EditSchoolView.class);
	/**
	 * This view reuses the message-key prefix of the create view, so both views share the same
	 * texts.
	 */
	private static final String MSG_KEY_VIEWNAME = "CreateSchoolView.";

	private final Neo4JBaseService neo4JBaseService;
	private final I18nService i18nService;
	private Binder<School> schoolBinder;

	public EditSchoolView(@Autowired Neo4JBaseService neo4JBaseService, @Autowired I18nService i18nService) {
		this.neo4JBaseService = neo4JBaseService;
		this.i18nService = i18nService;
		if (isUserLoggedInOrNavigateToHome()) {
			initLayout();
		}
	}

	@Override
	public void beforeEnter(BeforeEnterEvent event) {
		// A UI-scoped instance is kept between navigations, so the form is rebuilt on each entry
		// to show the current school.
		if (isUserLoggedInOrNavigateToHome()) {
			initLayout();
		}
	}

	private void initLayout() {
		// Clears the earlier layout so that a rebuild does not add a second form.
		removeAll();
		schoolBinder = new Binder<>(School.class);
		Button saveButton = new Button(i18nService.getTranslation("TeacherDialog.button.save", getLocale()));
		saveButton.setId("BtnSaveSchoolId");
		saveButton.addClickListener(event -> save());
		// Only a logged-in teacher whose admin flag is set gets an active save button.
		saveButton.setEnabled(loggedInTeacher != null && loggedInTeacher.getAdmin());

		VerticalLayout verticalLayout = new VerticalLayout(
				SchoolFormLayoutBuilder.getInstance().createFormLayoutSchool(schoolBinder),
				generateButtonLayout(List.of(saveButton)));
		verticalLayout.setMaxWidth("600px");
		add(verticalLayout);
		// The fields are filled only after the form is bound. readBean does not attach the bean,
		// so edits reach the school only through save.
		schoolBinder.readBean(school);
	}

	private void save() {
		try {
			// If any field fails validation, writeBean throws and leaves the school unchanged, so
			// nothing after it runs.
			schoolBinder.writeBean(school);
			neo4JBaseService.saveSchoolWithTx(school, null);
			mainLayoutUI.setSchool(school);
			mainLayoutUI.refreshLoggedInInfo();
			showNotificationMiddle(i18nService.getTranslation(MSG_KEY_VIEWNAME + "msg.schoolSaved", getLocale(),
					school.getName()), ConstantsNeoc.Durations.DURATION_MIDDLE);
		} catch (ValidationException e) {
			// Invalid input is only logged here; nothing is stored.
			logger.info("school form not valid {}", e.getValidationErrors());
		}
	}
}
