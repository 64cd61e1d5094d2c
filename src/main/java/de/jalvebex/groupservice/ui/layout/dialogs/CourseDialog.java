/*
 * Shows a form for creating or editing a course in one learning group, with a name, a subject from
 * the school's subjects, a comment and start and end dates. A null course puts the dialog in
 * create mode. On save the binder writes the fields into the course, which is then either created
 * under learningGroupId or updated, after which the course view reloads its list and the dialog
 * closes. If the school has no subjects, a notice is shown and the dialog closes before any fields
 * are added. Each date picker is validated against the other, and every change to either picker
 * validates the whole binder again.
 */
package de.jalvebex.groupservice.ui.layout.dialogs;

import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.combobox.ComboBox;
import com.vaadin.flow.component.datepicker.DatePicker;
import com.vaadin.flow.component.formlayout.FormLayout;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.orderedlayout.FlexComponent;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.textfield.TextField;
import com.vaadin.flow.data.binder.Binder;
import com.vaadin.flow.data.validator.RegexpValidator;

import de.jalvebex.groupservice.constants.ConstantsNeoc;
import de.jalvebex.groupservice.model.node.Course;
import de.jalvebex.groupservice.model.node.Subject;
import de.jalvebex.groupservice.model.ui.ComboShort;
import de.jalvebex.groupservice.neodb.Neo4JBaseService;
import de.jalvebex.groupservice.service.ui.I18nService;
import de.jalvebex.groupservice.ui.layout.MainAppLayout;
import de.jalvebex.groupservice.ui.layout.baseui.BaseDialog;
import de.jalvebex.groupservice.ui.layout.utils.VaadineoServiceHolder;
import de.jalvebex.groupservice.ui.layout.views.teacher.CourseView;
import de.jalvebex.groupservice.validator.DatePickerValidator;

import jakarta.validation.constraints.NotNull;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.beanutils.BeanComparator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CourseDialog extends BaseDialog {
    private static final Logger logger = LoggerFactory.getLogger(CourseDialog.class);
    private static final String MSG_KEY_DIALOGNAME = "CourseDialog.";
    private final MainAppLayout mainLayoutUI;
    private final String learningGroupId;
    private final CourseView courseView;

    private Course course;
    private DatePicker fromDatePicker;
    private ComboBox<ComboShort<String>> subjectComboBox; // String as id of subject
    private DatePicker toDatePicker;
    /**
     * Set only by initLayout, and save reads it to choose between createCourse and updateCourse.
     */
    private boolean isNew = false;
    private Neo4JBaseService neo4JService;
    Binder<Course> courseBinder;
    private final I18nService i18nService;

    public CourseDialog(@NotNull MainAppLayout mainLayoutUI, @NotNull String learningGroupId, Course course, @NotNull CourseView courseView) {
        this.mainLayoutUI = mainLayoutUI;
        this.learningGroupId = learningGroupId;
        this.course = course;
        this.courseView = courseView;
        this.i18nService = I18nService.getInstance();
        this.neo4JService = VaadineoServiceHolder.getINSTANCE().getNeo4JBaseService();
        initLayout();
    }

    private void initLayout() {
        try {
            // No course passed in means create mode, and a blank course receives the values on
            // save.
            if (null == course) {
                course = new Course();
                isNew = true;
            }
            // Clicking outside the dialog does not close it, so unsaved input is not lost by
            // accident.
            setCloseOnOutsideClick(false);
            FormLayout formLayout = new FormLayout();

            String nameLabel = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "label.name", getLocale());
            courseBinder = new Binder<>(Course.class);
            TextField nameTF = new TextField("* " + nameLabel);
            nameTF.setPlaceholder(nameLabel);

            String commentLabel = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "label.comment", getLocale());
            TextField commentTF = new TextField(commentLabel);
            commentTF.setPlaceholder(commentLabel);

            String subjectLabel = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "label.subject", getLocale());
            // Subjects are looked up for the school of the main layout, not for the learning
            // group.
            List<Subject> allSubjects = neo4JService.findSubjectsBySchoolId(mainLayoutUI.getSchool().getSchoolId());
            // Returning here leaves the dialog empty, because the form has not been added yet.
            if (allSubjects == null || allSubjects.isEmpty()) {
                showNotificationMiddle(i18nService.getTranslation(MSG_KEY_DIALOGNAME + "msg.createSubjectFirst", getLocale()), ConstantsNeoc.Durations.DURATION_MIDDLE);
                close();
                return;
            }

            Subject selectedSubject = null;
            List<ComboShort<String>> cbShortList = new ArrayList<>();

            for (Subject subject : allSubjects) {
                ComboShort<String> cs = new ComboShort<>(subject.getSubjectId(), subject.getSubjectName());
                // A new course has no subject id, so no subject matches and the default choice
                // below applies.
                if (subject.getSubjectId().equals(course.getSubjectId()))
                    selectedSubject = subject;
                cbShortList.add(cs);
            }

            // Sorts entries by their description property, so the list and the default choice
            // follow that order.
            BeanComparator<ComboShort<String>> beanComparator = new BeanComparator<>("description");
            Collections.sort(cbShortList, beanComparator);
            subjectComboBox = new ComboBox<>("* " + subjectLabel, cbShortList);
            subjectComboBox.setPlaceholder(subjectLabel);

            // With no matching subject, the first entry after sorting is preselected; for
            // descriptions "Math" and "Art" that is "Art".
            if (selectedSubject == null) {
                subjectComboBox.setValue(cbShortList.get(0));
            } else {
                subjectComboBox.setValue(new ComboShort<>(selectedSubject.getSubjectId(), selectedSubject.getSubjectName()));
            }

            String startLabel = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "label.start", getLocale());
            String endLabel = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "label.end", getLocale());
            fromDatePicker = new DatePicker(startLabel);
            toDatePicker = new DatePicker(endLabel);

            formLayout.add(nameTF, subjectComboBox, commentTF, new Span(""), fromDatePicker, toDatePicker);

            Button saveButton = new Button(i18nService.getTranslation(MSG_KEY_DIALOGNAME + "button.save", getLocale()));
            saveButton.addClickListener(event -> save());
            Button cancelButton = new Button(i18nService.getTranslation(MSG_KEY_DIALOGNAME + "button.cancel", getLocale()));
            cancelButton.addClickListener(event -> cancel());

            HorizontalLayout buttonLayout = new HorizontalLayout();
            buttonLayout.add(saveButton, cancelButton);
            buttonLayout.setAlignItems(FlexComponent.Alignment.BASELINE);


            String msgIsRequired = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "msg.isRequired", getLocale());
            String min3Chars = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "msg.min3Chars", getLocale());
            // The regex needs a word character first and then 2 to 49 word or space characters, 3
            // to 50 in total: "Ma" fails, "Math 1" passes, and " Math" fails because of the
            // leading space.
            courseBinder.forField(nameTF).asRequired(msgIsRequired).withNullRepresentation("").
                    withValidator(new RegexpValidator(min3Chars, "[\\w]{1}[\\w\\d\\s\\w]{2,49}")).
                    bind("name");

            // The comment is optional and has no validator.
            courseBinder.bind(commentTF, "comment");

            // The two validators share both pickers, and the boolean chooses which side of the
            // range each one checks.
            DatePickerValidator startDateValidator = new DatePickerValidator(fromDatePicker, toDatePicker, true, getLocale());
            DatePickerValidator endDateValidator = new DatePickerValidator(fromDatePicker, toDatePicker, false, getLocale());

            courseBinder.forField(fromDatePicker).withValidator(startDateValidator).bind("startsAtLocalTime");
            courseBinder.forField(toDatePicker).withValidator(endDateValidator).bind("endsAtLocalTime");

            // readBean only copies values into the fields, so edits reach the course at writeBean
            // in save, and cancelling leaves the course unchanged.
            courseBinder.readBean(course);
            fromDatePicker.setEnabled(true);
            toDatePicker.setEnabled(true);
            fromDatePicker.setReadOnly(false);
            toDatePicker.setReadOnly(false);
            formLayout.add(buttonLayout);
            add(formLayout);

            // For a new course, picking a start date moves the end to twelve months later on the
            // same day of the month, and the binder is then validated again.
            fromDatePicker.addValueChangeListener(event -> {
                if (isNew) {
                    LocalDate localDate = event.getValue();
                    // a cleared start date leaves the end date untouched
                    if (localDate != null) {
                        LocalDate toDate = localDate.plusMonths(12);
                        toDatePicker.setValue(toDate);
                    }
                }
                // The binder is validated after both pickers have been updated, so an error on the
                // other date is cleared or shown as well.
                courseBinder.validate();
            });

            toDatePicker.addValueChangeListener(event -> {
                courseBinder.validate();
            });
        } catch (Exception t) {
            logger.error("Exception while creating CourseDialog {}", t.getMessage(), t);
            showNotificationMiddle("Exception while creating CourseDialog " + t.getMessage(), ConstantsNeoc.Durations.DURATION_MIDDLE);
            throw t;
        }
    }

    private void save() {
        if (course == null) {
            course = new Course();
        }
        try {
            // Throws ValidationException when any bound field is invalid, and in that case nothing
            // is stored.
            courseBinder.writeBean(course);
            course.setStartsAtLocalTime(fromDatePicker.getValue());
            course.setEndsAtLocalTime(toDatePicker.getValue());
            // A cleared subject box returns null here, and the resulting exception goes to the
            // catch below before anything is saved.
            course.setSubjectId(subjectComboBox.getValue().getId());
            if (isNew) {
                neo4JService.createCourse(course, learningGroupId);
            } else {
                neo4JService.updateCourse(course);
            }
            // The view reloads its courses before closing, so it shows the stored state.
            courseView.learnGroupHasChangedFillUpCourses();
            close();

        } catch (Exception e) {
            // On failure the dialog stays open with its input, so the user can correct it and try
            // again.
            String exceptionMessage = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "msg.exceptionSaveCourse", getLocale(), e.getMessage());
            showNotificationMiddle(exceptionMessage + e.getMessage(), ConstantsNeoc.Durations.DURATION_MIDDLE);
        }
    }

    /**
     * Closes without writing the binder, so the course object keeps its earlier values.
     */
    private void cancel() {
        close();
    }
}
