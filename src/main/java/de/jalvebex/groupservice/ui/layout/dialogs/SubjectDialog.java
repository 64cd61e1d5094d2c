/*
 * Shows a Vaadin dialog for creating or editing one Subject and saving it through the Neo4J
 * service. The constructor stores its collaborators and builds the form, and a binder checks the
 * name and description fields using localized messages. On save, the field values are written into
 * the subject. A new subject is created under the school id; an existing one is updated. The
 * owning view's grid is then refreshed and the dialog closes. Any failure shows a localized
 * notification and leaves the dialog open.
 */
package de.jalvebex.groupservice.ui.layout.dialogs;

import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.formlayout.FormLayout;
import com.vaadin.flow.component.orderedlayout.FlexComponent;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.textfield.TextArea;
import com.vaadin.flow.component.textfield.TextField;
import com.vaadin.flow.data.binder.Binder;
import com.vaadin.flow.data.binder.BinderValidationStatus;
import com.vaadin.flow.data.validator.RegexpValidator;

import de.jalvebex.groupservice.constants.ConstantsNeoc;
import de.jalvebex.groupservice.model.node.Subject;
import de.jalvebex.groupservice.neodb.Neo4JBaseService;
import de.jalvebex.groupservice.service.ui.I18nService;
import de.jalvebex.groupservice.ui.layout.baseui.BaseDialog;
import de.jalvebex.groupservice.ui.layout.views.teacher.SubjectView;

import jakarta.validation.constraints.NotNull;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SubjectDialog extends BaseDialog {

  private static final Logger logger = LoggerFactory.getLogger(SubjectDialog.class);
  /**
   * Prefix for every translation key in this dialog; each lookup appends a suffix such as
   * "label.subject".
   */
  private static final String MSG_KEY_DIALOGNAME = "SubjectDialog.";

  private final String schoolId;
  private final SubjectView subjectView;
  private Subject          subject;

  private TextField subjectTF;
  private TextArea  descriptionTA;
  private Button    saveBtn;
  private Button    cancelBtn;

  /**
   * Set to true only in initLayout when no subject was passed in, and save uses it to choose
   * between create and update.
   */
  private boolean                   isNew         = false;
  private final Neo4JBaseService    neo4JService;
  Binder<Subject>                   subjectBinder;
  private final I18nService         i18nService;

  public SubjectDialog(@NotNull Neo4JBaseService neo4JBaseService,
                       @NotNull String schoolId,
                       Subject subject,
                       @NotNull SubjectView subjectView) {
    super();
    this.neo4JService = neo4JBaseService;
    this.schoolId = schoolId;
    this.subject = subject;
    this.subjectView = subjectView;
    i18nService = I18nService.getInstance();
    if (logger.isDebugEnabled()) {
      logger.debug("Subject in SubjectDialog is {}", subject);
    }
    initLayout();
  }

  private void initLayout() {
    // A null subject means the dialog is creating one, so a fresh bean is bound instead.
    if (subject == null) {
      this.subject = new Subject();
      this.isNew = true;
    }
    // Clicks outside the dialog don't dismiss it.
    this.setCloseOnOutsideClick(false);
    FormLayout formLayout = new FormLayout();

    this.subjectBinder = new Binder<>(Subject.class);
    String descriptionLabel = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "label.description", getLocale());
    descriptionTA = new TextArea(descriptionLabel);
    descriptionTA.setPlaceholder(descriptionLabel);

    String subjectLabel = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "label.subject", getLocale());
    subjectTF = new TextField("* " + subjectLabel);
    subjectTF.setPlaceholder(subjectLabel);

    formLayout.add(subjectTF, descriptionTA);

    saveBtn = new Button(i18nService.getTranslation(MSG_KEY_DIALOGNAME + "button.save", getLocale()));
    saveBtn.addClickListener(clickEvent -> save());
    cancelBtn =
            new Button(i18nService.getTranslation(MSG_KEY_DIALOGNAME + "button.cancel", getLocale()));
    cancelBtn.addClickListener(clickEvent -> cancel());
    HorizontalLayout buttonLayout = new HorizontalLayout();
    buttonLayout.add(saveBtn, cancelBtn);
    buttonLayout.setAlignItems(FlexComponent.Alignment.BASELINE);


    // generate messages
    String msgIsRequired = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "msg.isRequired", getLocale());
    // The same message key is used twice, with the maximum length as its argument; 50 and 300
    // match the upper bounds of the two patterns below.
    String min3Chars50 = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "msg.min3Chars", getLocale(), "50");
    String min3Chars300 = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "msg.min3Chars", getLocale(), "300");

    // subject and description
    subjectBinder.forField(subjectTF).asRequired(msgIsRequired).withNullRepresentation("")
            .withValidator(new RegexpValidator(min3Chars50,
                    "\\S[\\w\\d\\s\u00f6\u00e4\u00fc\u00d6\u00c4\u00dc\\s\\W]{2,49}")).bind("subjectName");
    // Each pattern must match the whole value: one non-whitespace character, then 2 to 49
    // (subject) or 2 to 299 (description) more characters, giving 3–50 or 3–300 in total. For
    // example, "Art" passes, "Ar" is too short, and " Art" fails on its leading space.
    subjectBinder.forField(descriptionTA).asRequired(msgIsRequired).withNullRepresentation("")
            .withValidator(new RegexpValidator(min3Chars300,
                    "\\S[\\w\\d\\s\u00f6\u00e4\u00fc\u00d6\u00c4\u00dc\\s\\W]{2,299}")).bind("description");
    // Copies the subject's current values into the fields; edits stay in the fields until
    // writeBean succeeds.
    subjectBinder.readBean(subject);
    formLayout.add(buttonLayout);
    add(formLayout);
  }

  private void save() {
    if (subject == null) {
      subject = new Subject();
    }
    try {
      // If any validator fails, writeBean throws a ValidationException, so neither service call
      // runs and the catch block reports the errors.
      subjectBinder.writeBean(subject);
      showvalidationErrors(subjectBinder);
      // A new subject is attached to the school by its id, while an update needs only the subject
      // itself.
      if (isNew) {
        neo4JService.createSubject(subject, schoolId);
      } else {
        neo4JService.updateSubject(subject);
      }
      // The grid is refreshed before closing so the view shows the saved data.
      subjectView.fillUpTheGrid();
      close();
    } catch (Exception e) {
      String exceptionMessage = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "msg.exceptionSaveCourse", getLocale(), e.getMessage());
      showNotificationMiddle(exceptionMessage + e.getMessage(),
                             ConstantsNeoc.Durations.DURATION_MIDDLE);
      showvalidationErrors(subjectBinder);
    }
  }


  /**
   * validate() runs every binding and marks the invalid fields. The collected messages are joined
   * one per line into a single notification, which is shown only when errors exist.
   */
  public void showvalidationErrors(final Binder<Subject> binder) {
    BinderValidationStatus<Subject> validationStatus = binder.validate();
    List<String> valdationErrors = convertValidatorErrors(binder);
    if (validationStatus.hasErrors()) {
      StringBuilder sb = new StringBuilder();
      for (String msg : valdationErrors) {
        sb.append(msg).append("\n");
      }
      showNotificationMiddle(sb.toString(),
                             ConstantsNeoc.Durations.DURATION_MIDDLE);
    }
  }

  /**
   * Closes without writing anything, so a bound subject keeps its values.
   */
  private void cancel() {
    this.close();
  }

}
