/*
 * Shows a form for creating a learning group for a teacher, or renaming one, using a single
 * validated name field. On save the name is written into the group. A group without an id gets a
 * random UUID and is created and linked to the teacher, and a group with an id is updated. On
 * success a notice appears, the names view reloads through teacherHasChanged(false) and the dialog
 * closes. On failure the error is logged and shown, and the dialog stays open.
 */
package de.jalvebex.groupservice.ui.layout.dialogs;

import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.formlayout.FormLayout;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.textfield.TextField;
import com.vaadin.flow.data.binder.Binder;
import com.vaadin.flow.data.validator.RegexpValidator;

import de.jalvebex.groupservice.constants.ConstantsNeoc;
import de.jalvebex.groupservice.model.node.LearningGroup;
import de.jalvebex.groupservice.model.node.Teacher;
import de.jalvebex.groupservice.neodb.Neo4JBaseService;
import de.jalvebex.groupservice.service.ui.I18nService;
import de.jalvebex.groupservice.ui.layout.MainAppLayout;
import de.jalvebex.groupservice.ui.layout.baseui.BaseDialog;
import de.jalvebex.groupservice.ui.layout.utils.VaadineoServiceHolder;
import de.jalvebex.groupservice.ui.layout.views.teacher.LearningGroupNamesView;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LearngroupDialog extends BaseDialog {
    private static final Logger logger = LoggerFactory.getLogger(LearngroupDialog.class);
    private static final String MSG_KEY_DIALOGNAME = "LearngroupDialog.";
    private final MainAppLayout mainLayoutUI;

    private final Teacher teacher;

    private final LearningGroupNamesView learningGroupNamesView;
    private final Neo4JBaseService neo4JService;
    /**
     * Bound only to the name field, through the learnGroupname property.
     */
    private final Binder<LearningGroup> binder = new Binder<>(LearningGroup.class);
    private LearningGroup learnGroup;
    // Form items
    private TextField nameTextField;
    private Button saveButton;
    private Button cancelButton;
    /**
     * Set when no group was passed in, but save decides between create and update from the group
     * id instead.
     */
    private boolean isNew = false;
    private final I18nService i18nService;

    public LearngroupDialog(MainAppLayout mainLayoutUI, Teacher teacher, LearningGroup learnGroup, LearningGroupNamesView groupView) {
        this.mainLayoutUI = mainLayoutUI;
        this.teacher = teacher;
        this.learnGroup = learnGroup;
        this.learningGroupNamesView = groupView;
        this.neo4JService = VaadineoServiceHolder.getINSTANCE().getNeo4JBaseService();
        this.i18nService = I18nService.getInstance();
        initLayout();
    }

    private void initLayout() {
        // No group passed in means a blank one is created, and its id stays null until save.
        if (null == learnGroup) {
            learnGroup = new LearningGroup();
            isNew = true;
        }
        // Clicking outside the dialog does not close it, so unsaved input is not lost by accident.
        setCloseOnOutsideClick(false);
        FormLayout formLayout = new FormLayout();

        String labelName = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "label.name", getLocale());
        nameTextField = new TextField();
        nameTextField.setLabel(labelName);
        nameTextField.setPlaceholder(labelName);
        nameTextField.setId("tfLgNameId");

        String min3Chars = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "msg.min3Chars", getLocale());
        formLayout.add(nameTextField);
        // The regex needs one letter, digit or underscore first and then at least two word or
        // space characters, with no upper limit: "ab" fails, "abc" passes and "7a b" passes.
        binder.forField(nameTextField).asRequired(i18nService.getTranslation(MSG_KEY_DIALOGNAME + "msg.required", getLocale()))
                .withNullRepresentation("").
                withValidator(new RegexpValidator(min3Chars, "[\\w\\d]{1,1}[\\d\\w\\s]{2,}")).
                bind("learnGroupname");

        saveButton = new Button(i18nService.getTranslation(MSG_KEY_DIALOGNAME + "button.save", getLocale()));
        saveButton.setId("BtnSaveId");
        saveButton.addClickListener(event -> save());
        cancelButton = new Button(i18nService.getTranslation(MSG_KEY_DIALOGNAME + "button.cancel", getLocale()));
        cancelButton.setId("BtnCancelId");
        cancelButton.addClickListener(event -> cancel());

        HorizontalLayout buttonLayout = new HorizontalLayout();
        buttonLayout.add(saveButton, cancelButton);

        HorizontalLayout hlButtons = new HorizontalLayout();
        hlButtons.add(saveButton, cancelButton);
        formLayout.add(hlButtons);
        add(formLayout);

        // readBean only fills the field, so learnGroup changes only when save calls writeBean.
        binder.readBean(learnGroup);
    }

    /**
     * Synchronized on the dialog, so two save calls on the same instance never run at the same
     * time.
     */
    private synchronized void save() {
        try {
            // Throws ValidationException for an invalid name, which goes to the catch below with
            // nothing stored.
            binder.writeBean(learnGroup);
            logger.info("Bean before Save {} ", learnGroup);
            String teacherNumber = teacher.getTeacherId();
            String learnGroupId = learnGroup.getGroupId();
            boolean isNew = false;
            // A null id marks a group that was never stored, and the new UUID is set before
            // creation so the teacher relation can use it.
            if (learnGroupId == null) {
                learnGroupId = UUID.randomUUID().toString();
                learnGroup.setGroupId(learnGroupId);
                neo4JService.createLearnGroup(learnGroup);
                // create relation to teacher
                neo4JService.createRelLearnGroupTeacher(learnGroupId, teacherNumber);
            } else {
                neo4JService.updateLearnGroup(learnGroup);
            }
            // The notice includes the saved group name.
            showNotificationMiddle(i18nService.getTranslation(MSG_KEY_DIALOGNAME + "msg.saved", getLocale(), learnGroup.getLearnGroupname()), ConstantsNeoc.Durations.DURATION_SHORT);
            // The view reloads before the dialog closes, so a new or renamed group shows up at
            // once.
            learningGroupNamesView.teacherHasChanged(false);
            close();
        } catch (Exception e) {
            // The dialog stays open after a failure so the name can be corrected and saved again.
            logger.error("Exception while saving LearningGroup ", e);
            showNotificationMiddle(i18nService.getTranslation(MSG_KEY_DIALOGNAME + "msg.exceptionWhileSaving", getLocale(), e.getMessage()), ConstantsNeoc.Durations.DURATION_SHORT);
        }

    }

    /**
     * Closes without writing the binder, so the group object is left unchanged.
     */
    private void cancel() {
        close();
    }
}
