/*
 * Builds the form for entering a school: seven text fields (name, ZIP, location, street, street
 * number, country, background image), labelled with translations for the current UI locale, laid
 * out in one column and bound to School properties through the caller's Binder. Only name and ZIP
 * get a required check and a regex validator; the other five are bound without validation. One
 * builder instance is created on the first getInstance call and reused, but each
 * createFormLayoutSchool call makes new fields and a new layout.
 */
package de.jalvebex.groupservice.ui.layout.views.school;

import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.formlayout.FormLayout;
import com.vaadin.flow.component.textfield.TextField;
import com.vaadin.flow.data.binder.Binder;
import com.vaadin.flow.data.validator.RegexpValidator;

import de.jalvebex.groupservice.model.node.School;
import de.jalvebex.groupservice.service.ui.I18nService;

import java.util.Locale;

public class SchoolFormLayoutBuilder {
	private static final String MSG_KEY_VIEWNAME = "CreateSchoolView.";
	private final I18nService i18nService = I18nService.getInstance();
	/**
	 * Created on the first getInstance call and reused afterwards, so all callers share its
	 * i18nService reference.
	 */
	private static SchoolFormLayoutBuilder INSTANCE;

	private SchoolFormLayoutBuilder() {
	}

	static SchoolFormLayoutBuilder getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new SchoolFormLayoutBuilder();
		}
		return INSTANCE;
	}

	/**
	 * The binder must be built for the School bean type, because every field is bound by property
	 * name; each field also gets a fixed element id.
	 */
	public FormLayout createFormLayoutSchool(Binder<School> schoolBinder) {
		FormLayout formLayout = new FormLayout();

		final String schoolNameLabe = i18nService.getTranslation(MSG_KEY_VIEWNAME + "label.SchoolName", getLocale());
		TextField schoolNameTF = createTextField(schoolNameLabe);
		schoolNameTF.setId("tfSchoolNameId");

		final String labelZip = i18nService.getTranslation(MSG_KEY_VIEWNAME + "label.SchoolZip", getLocale());
		TextField schoolZipTF = createTextField(labelZip);
		schoolZipTF.setId("tfSchoolZipId");

		final String labelLocation = i18nService.getTranslation(MSG_KEY_VIEWNAME + "label.Location", getLocale());
		TextField locationTF = createTextField(labelLocation);
		locationTF.setId("tfSchoolLocationId");

		final String labelStreet = i18nService.getTranslation(MSG_KEY_VIEWNAME + "label.Street", getLocale());
		TextField streetTF = createTextField(labelStreet);
		streetTF.setId("tfSchoolStreetId");

		final String labelStreetNumber = i18nService.getTranslation(MSG_KEY_VIEWNAME + "label.StreetNumber", getLocale());
		TextField streetNumberTF = createTextField(labelStreetNumber);
		streetNumberTF.setId("tfSchoolStreetNumberId");

		final String labelCountry = i18nService.getTranslation(MSG_KEY_VIEWNAME + "label.Country", getLocale());
		TextField countryTF = createTextField(labelCountry);
		countryTF.setId("tfSchoolCountryId");

		final String labelBackgroudImage = i18nService.getTranslation(MSG_KEY_VIEWNAME + "label.BackgroundImage", getLocale());
		TextField backgroundTF = createTextField(labelBackgroudImage);
		backgroundTF.setId("tfSchoolBackgroundImage");

		formLayout.add(schoolNameTF, schoolZipTF, locationTF, streetTF, streetNumberTF, countryTF, backgroundTF);

		// A single step starting at width 0 covers every screen width, giving one column with
		// labels above the fields.
		formLayout.setResponsiveSteps(new FormLayout.ResponsiveStep("0", 1, FormLayout.ResponsiveStep.LabelsPosition.TOP));

		// Binder Messages
		final String validatorMessageSchoolName = i18nService.getTranslation(MSG_KEY_VIEWNAME + "msg.schoolNameRegex", getLocale());
		// Each message serves both the required check and the regex check of its field. A name
		// must match as a whole: at least ten word characters, German umlauts, commas, hyphens,
		// dots, digits or whitespace, then any number more. For example, 'Grundschule Nord' (16
		// characters) passes and 'Schule 1' (8) fails.
		final String validatorMessageZip = i18nService.getTranslation(MSG_KEY_VIEWNAME + "msg.zipRegex", getLocale());

		// School binder
		bindNameField(schoolBinder, schoolNameTF, validatorMessageSchoolName,
				"[\\w\\ä\\ö\\ü\\Ä\\Ö\\Ü\\,\\-\\.\\d\\s]{10,}[\\w\\ä\\ö\\ü\\Ä\\Ö\\Ü\\,\\-\\.\\d\\s\\s.]*",
				"name");
		// The ZIP must be exactly five digits: '12345' passes, while '1234' and '123456' fail.
		bindNameField(schoolBinder, schoolZipTF, validatorMessageZip, "[\\d]{5}",
				"zip");
		// These fields have no validator, so empty values are accepted.
		bindNameField(schoolBinder, locationTF, "location");
		bindNameField(schoolBinder, streetTF, "street");
		bindNameField(schoolBinder, streetNumberTF, "streetNumber");
		bindNameField(schoolBinder, countryTF, "country");
		bindNameField(schoolBinder, backgroundTF, "backgroundImage");

		return formLayout;
	}

	/**
	 * Read on every lookup, so labels follow the locale of the UI active on the calling thread.
	 */
	private Locale getLocale() {
		return UI.getCurrent().getLocale();
	}

	/**
	 * The required check runs before the regex and both report validatorMessage, so an empty field
	 * and a malformed one show the same text.
	 */
	private void bindNameField(Binder<School> binder, TextField textfield, String validatorMessage, String pattern, String propertyName) {
		binder.forField(textfield).asRequired(validatorMessage).withValidator(new RegexpValidator(validatorMessage, pattern))
				.bind(propertyName);
	}

	private void bindNameField(Binder<School> binder, TextField textfield, String propertyName) {
		binder.forField(textfield).bind(propertyName);
	}

	/**
	 * The translated label also serves as the placeholder.
	 */
	TextField createTextField(String label) {
		TextField result = new TextField();
		result.setLabel(label);
		result.setPlaceholder(label);
		return result;
	}
}
