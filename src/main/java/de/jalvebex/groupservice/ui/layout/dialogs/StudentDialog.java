/*
 * Shows a modal form that either creates or edits one student, or writes the same three comment
 * values onto several students at once. The constructor picks the bean from the given set, and
 * initLayout builds the fields, binds them to that bean with validators and loads its values. save
 * writes the form back into the same object. In single mode it checks email and login name against
 * stored students before creating the student with a school relation or updating it. In bulk mode
 * it passes every selected id plus the edited bean to one bulk update, then refreshes the optional
 * view and closes.
 */
package de.jalvebex.groupservice.ui.layout.dialogs;

import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.formlayout.FormLayout;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.orderedlayout.FlexComponent;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.textfield.TextField;
import com.vaadin.flow.data.binder.Binder;
import com.vaadin.flow.data.validator.EmailValidator;
import com.vaadin.flow.data.validator.RegexpValidator;

import de.jalvebex.groupservice.constants.ConstantsNeoc;
import de.jalvebex.groupservice.model.node.Student;
import de.jalvebex.groupservice.neodb.Neo4JBaseService;
import de.jalvebex.groupservice.service.ui.I18nService;
import de.jalvebex.groupservice.ui.layout.MainAppLayout;
import de.jalvebex.groupservice.ui.layout.baseui.BaseDialog;
import de.jalvebex.groupservice.ui.layout.utils.VaadineoServiceHolder;
import de.jalvebex.groupservice.ui.layout.views.teacher.AllStudentView;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StudentDialog extends BaseDialog {
    private final static Logger logger = LoggerFactory.getLogger(StudentDialog.class);
    private static final String MSG_KEY_DIALOGNAME = "StudentDialog.";
    private final MainAppLayout mainLayoutUI;

    private final String schoolNumber;
    private final AllStudentView studentView;
    private final Neo4JBaseService neo4JService;
    private final Binder<Student> binder = new Binder<>(Student.class);
    /**
     * Bean edited by the form; in bulk mode it is the first element of the set and carries the
     * comment values sent with the bulk update.
     */
    private Student student;

    private final Set<Student> studentSet;

    private TextField firstNameTF;
    private TextField lastNameTF;
    private TextField comment1TF;
    private TextField comment2TF;
    private TextField comment3TF;
    private TextField emailTF;
    private TextField loginNameTF;

    private Button saveButton;
    private Button cancelButton;
    /**
     * Set in initLayout for a null set and in save for a student without an id; it chooses create
     * versus update and which duplicate rules apply.
     */
    private boolean isNew = false;
    private final I18nService i18nService;
    /**
     * When true, only the comment fields are shown and bound, and save targets every student in
     * studentSet.
     */
    private Boolean isBulkUpdate = true;

    public StudentDialog(MainAppLayout mainLayoutUI, String schoolNumber,
                         Set<Student> studentSet, AllStudentView allStudentView, boolean isBulkUpdate) {

        this.mainLayoutUI = mainLayoutUI;
        this.schoolNumber = schoolNumber;
        // A non-empty set yields its first element in iterator order; an empty set yields a blank
        // Student with isNew still false; a null set leaves student null so initLayout creates one
        // and marks it new.
        if (studentSet != null) {
            if (studentSet.size() > 0) {
                this.student = studentSet.iterator().next();
            } else{
                this.student = new Student();
            }
        }
        this.studentSet = studentSet;
        this.studentView = allStudentView;
        this.neo4JService = VaadineoServiceHolder.getINSTANCE().getNeo4JBaseService();
        this.i18nService = I18nService.getInstance();
        this.isBulkUpdate = isBulkUpdate;
        initLayout();
    }

    private void initLayout() {

        if (this.student == null) {
            this.student = new Student();
            this.isNew = true;
        }
        setCloseOnOutsideClick(false);
        FormLayout formLayout = new FormLayout();
        // Name, email and login fields exist only in single mode; in bulk mode they stay null and
        // are never added or bound.
        if (! isBulkUpdate) {
            String givenName = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "label.givenName", getLocale());
            firstNameTF = new TextField(givenName);
            firstNameTF.setPlaceholder(givenName);
            firstNameTF.setId("tfFirstNameId");
            String lastName = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "label.lastName", getLocale());
            lastNameTF = new TextField(lastName);
            lastNameTF.setId("tfLastNameId");
            lastNameTF.setPlaceholder(lastName);
            String email = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "label.email", getLocale());
            emailTF = new TextField(email);
            emailTF.setId("tfEmailId");
            String loginName = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "label.loginName", getLocale());
            loginNameTF = new TextField(loginName);
            loginNameTF.setId("tfLoginNameId");
        }
        String comment1 = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "label.comment1", getLocale());
        comment1TF = new TextField(comment1);
        comment1TF.setId("tfComment1Id");
        String comment2 = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "label.comment2", getLocale());
        comment2TF = new TextField(comment2);
        comment2TF.setId("tfComment2Id");
        String comment3 = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "label.comment3", getLocale());
        comment3TF = new TextField(comment3);
        comment3TF.setId("tfComment3Id");

        String min1Char = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "msg.min1Char", getLocale());
        if (! isBulkUpdate) {
            formLayout.add(firstNameTF, lastNameTF, comment1TF, comment2TF, comment3TF,
                    emailTF, loginNameTF);
        } else {
            formLayout.add(comment1TF, comment2TF, comment3TF);
        }

        if (! isBulkUpdate) {

            // The whole value must match: one word character or umlaut, then at least one more
            // that may also be a space or dot, so "Al" and "Jo Ann" pass while "A" and "" fail.
            binder.forField(firstNameTF).withNullRepresentation("")
                    .withValidator(new RegexpValidator(min1Char, "[\\w\\ä\\ö\\ü\\Ä\\Ö\\Ü]{1,}[\\w\\ä\\ö\\ü\\Ä\\Ö\\Ü\\s.]{1,}"))
                    .bind("firstName");

            binder.forField(lastNameTF).withNullRepresentation("")
                    .withValidator(new RegexpValidator(min1Char, "[\\w\\ä\\ö\\ü\\Ä\\Ö\\Ü]{1,}[\\w\\ä\\ö\\ü\\Ä\\Ö\\Ü\\s.]{1,}"))
                    .bind("lastName");

            String emailMessage = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "msg.mustBeAEmail", getLocale());
            binder.forField(emailTF).withNullRepresentation("")
                    .asRequired ( i18nService.getTranslation(MSG_KEY_DIALOGNAME + "msg.required", getLocale()))
                    .withValidator(new RegexpValidator(emailMessage, "[\\w\\.\\d]{1,}[@]{1}[\\w\\.\\d]{1,}"))
                    .withValidator(new EmailValidator(emailMessage))
                    .bind("email");

            String loginNameMessage = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "msg.mustBeALoginName", getLocale());
            // At least two characters, each a word character or dot: "ab" and "a.b" pass, "a" and
            // "a-b" fail.
            binder.forField(loginNameTF).withNullRepresentation("")
                    .asRequired ( i18nService.getTranslation(MSG_KEY_DIALOGNAME + "msg.required", getLocale()))
                    .withValidator(new RegexpValidator(loginNameMessage, "[\\w\\.\\d]{2,}"))
                    .bind("loginName");
        }

        // Comment fields have no validators and are bound in both modes.
        binder.forField(comment1TF).bind("comment1");
        binder.forField(comment2TF).bind("comment2");
        binder.forField(comment3TF).bind("comment3");

        saveButton = new Button(i18nService.getTranslation(MSG_KEY_DIALOGNAME + "button.save", getLocale()));
        saveButton.setId("BtnSaveId");
        saveButton.addClickListener(event -> save());
        cancelButton = new Button(i18nService.getTranslation(MSG_KEY_DIALOGNAME + "button.cancel", getLocale()));
        cancelButton.setId("BtnCancelId");
        cancelButton.addClickListener(event -> cancel());

        HorizontalLayout buttonLayout = new HorizontalLayout();
        buttonLayout.add(saveButton, cancelButton);
        buttonLayout.setAlignItems(FlexComponent.Alignment.BASELINE);

        HorizontalLayout hlButtons = new HorizontalLayout();
        hlButtons.add(saveButton, cancelButton);
        formLayout.add(hlButtons);

        // Without a student view the comment fields are hidden but remain bound, so save still
        // writes their contents into the bean.
        if (studentView == null) {
            comment1TF.setVisible(false);
            comment2TF.setVisible(false);
            comment3TF.setVisible(false);
        }

        // Bulk mode adds a highlighted warning label above the form and forces a single column.
        if (isBulkUpdate) {
            Span label =  new Span(i18nService.getTranslation(MSG_KEY_DIALOGNAME + "label.isBulkUpdate", getLocale()));
            label.setClassName("background-red-without-margin");
            add(label);
            formLayout.setResponsiveSteps(new FormLayout.ResponsiveStep("500px", 1));
        }

        add(formLayout);

        // readBean copies values into the fields without linking them, so the bean only changes
        // when writeBean runs in save.
        binder.readBean(this.student);
    }

    private void save() {

        try {
            // writeBean runs every validator and throws if one fails, leaving the bean unchanged;
            // the catch below then reports it as a save error.
            binder.writeBean(student);
            binder.validate();
            // In bulk mode the email field is unbound, so this reads the email the first selected
            // student already had and stops the bulk save if it is empty.
            if (StringUtils.isEmpty(student.getEmail())) {
                String emailMessage = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "msg.mustBeAEmail", getLocale());
                showNotificationMiddle(emailMessage, ConstantsNeoc.Durations.DURATION_SHORT);
                return;
            }
            if (! binder.isValid()) {
                return;
            }
            logger.info("Bean before Save {} ", student);

            if (! isBulkUpdate) {
                // A student without an id is treated as new and gets a random UUID, so
                // studentIdEquals below has a non-null id to compare.
                String studentId = student.getStudentId();
                if (student.getStudentId() == null) {
                    studentId = UUID.randomUUID().toString();
                    student.setStudentId(studentId);
                    isNew = true;
                }

                // A new student fails on any stored match by email or login name; an existing one
                // fails only when the match has a different id, e.g. giving student X the email of
                // student Y is refused, but saving X with its own email is allowed.
                Student studentExists = neo4JService.getStudentByEmail(student);
                if (isNew && studentExists != null) {
                    String message = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "msg.emailExists", getLocale(), student.getEmail());
                    showNotificationMiddle(message, ConstantsNeoc.Durations.DURATION_MIDDLE);
                    return;
                }
                Student studentExistsLoginName = neo4JService.findStudentByLoginName(student.getLoginName());
                if ((isNew && studentExistsLoginName != null) ||
                        (studentExistsLoginName != null && ! studentIdEquals(student, studentExistsLoginName))) {
                    String message = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "msg.loginNameExists", getLocale(), student.getLoginName());
                    showNotificationMiddle(message, ConstantsNeoc.Durations.DURATION_MIDDLE);
                    return;
                }
                if (!isNew && studentExists != null &&! studentIdEquals(student, studentExists)) {
                    String message = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "msg.emailExists", getLocale(), student.getEmail());
                    showNotificationMiddle(message, ConstantsNeoc.Durations.DURATION_MIDDLE);
                    return;
                }

                // New students are created and then linked to the school; existing ones are only
                // saved.
                if (isNew) {
                    neo4JService.createStudent(student);
                    neo4JService.createRelPersonSchool(schoolNumber, student, "Student", "StudentIn");
                } else {
                    neo4JService.saveStudent(student);
                }

                String message = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "msg.savedStudent", getLocale(), student.getFirstName(), student.getLastName());
                showNotificationMiddle(message, ConstantsNeoc.Durations.DURATION_MIDDLE);
            } else {
                // The ids come from the set, while the values to apply come from the bean the form
                // was written into.
                Set<String> studentIds = new HashSet<>();
                studentSet.forEach(it -> studentIds.add(it.getStudentId()));

                neo4JService.bulkUpdateStudents(studentIds, student);
                String message = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "msg.bulkSaveStudents", getLocale(), studentIds.size());
                showNotificationMiddle(message, ConstantsNeoc.Durations.DURATION_MIDDLE);
            }
            if (studentView != null) {
                studentView.fillUpTheGrid();
            }
            close();
        } catch (Exception e) {
            logger.error("Exception while saving student", e);
            String message = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "msg.exceptionSaveStudent", getLocale(), student.getFirstName(), student.getLastName(),  e.getMessage());
            showNotificationMiddle(message, ConstantsNeoc.Durations.DURATION_SHORT);
        }
    }

    /**
     * A null second student counts as different. The first student's id must be non-null, which
     * save ensures before calling.
     */
    private boolean studentIdEquals(Student studentFromDialog, Student student2) {
        if (student2 == null) {
            return false;
        }
        return studentFromDialog.getStudentId().equals(student2.getStudentId());
    }

    private void cancel() {
        this.close();
    }

}
