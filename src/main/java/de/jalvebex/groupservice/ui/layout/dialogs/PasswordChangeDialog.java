/*
 * Sets a new password for a teacher or student. Both new fields must match, and the old password
 * is asked for and checked only when withOldPassword is true and the person already has a stored
 * password. The new value is encrypted with CryptDecryptHelper and saved by the method for the
 * person's type. Only Teacher and Student are saved; any other PersonIF is changed in memory only.
 */
package de.jalvebex.groupservice.ui.layout.dialogs;

import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.component.textfield.PasswordField;
import com.vaadin.flow.i18n.I18NProvider;

import de.jalvebex.groupservice.constants.ConstantsNeoc;
import de.jalvebex.groupservice.model.node.PersonIF;
import de.jalvebex.groupservice.model.node.Student;
import de.jalvebex.groupservice.model.node.Teacher;
import de.jalvebex.groupservice.neodb.Neo4JBaseService;
import de.jalvebex.groupservice.service.security.CryptDecryptHelper;
import de.jalvebex.groupservice.ui.layout.MainAppLayout;
import de.jalvebex.groupservice.ui.layout.baseui.BaseDialog;
import de.jalvebex.groupservice.ui.layout.utils.VaadineoServiceHolder;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PasswordChangeDialog extends BaseDialog {

    private static final String MSG_KEY_VIEWNAME = "PasswordChangeDialog.";
    private static final String MSG_KEY_MESSAGE = "msg.";

    private static final Logger logger = LoggerFactory.getLogger(PasswordChangeDialog.class);

    private final MainAppLayout mainLayoutUI;
    private final I18NProvider i18nService;
    private final Neo4JBaseService neo4JBaseService;
    /**
     * Changed in place by checkPasswords when the new password is set.
     */
    PersonIF person;
    private PasswordField passwordOldTF;
    private PasswordField passwordNew1TF;
    private PasswordField passwordNew2TF;

    private final Boolean withOldPassword;

    /**
     * Defaults to not asking for the old password.
     */
    public PasswordChangeDialog(MainAppLayout mainLayoutUI, PersonIF person) {

        this(mainLayoutUI, person, false);
    }

    public PasswordChangeDialog(MainAppLayout mainLayoutUI, PersonIF person, boolean withOldPassword) {

        this.mainLayoutUI = mainLayoutUI;
        this.i18nService = mainLayoutUI.getI18nService();
        this.neo4JBaseService = VaadineoServiceHolder.getINSTANCE().getNeo4JBaseService();
        this.person = person;
        this.withOldPassword = withOldPassword;

        initLayout();
    }

    private void initLayout() {
        VerticalLayout vlayout = new VerticalLayout();

        passwordOldTF = new PasswordField(i18nService.getTranslation(MSG_KEY_VIEWNAME + "label.passwordOldTF", getLocale()));
        passwordNew1TF = new PasswordField(i18nService.getTranslation(MSG_KEY_VIEWNAME + "label.passwordNew1TF", getLocale()));
        passwordNew2TF = new PasswordField(i18nService.getTranslation(MSG_KEY_VIEWNAME + "label.passwordNew2TF", getLocale()));
        Button save = new Button(i18nService.getTranslation(MSG_KEY_VIEWNAME + "button.save", getLocale()));
        save.addClickListener(event -> checkPasswords());
        Button cancel = new Button(i18nService.getTranslation(MSG_KEY_VIEWNAME + "button.cancel", getLocale()));
        cancel.addClickListener(event -> close());
        HorizontalLayout hLayoutButton = new HorizontalLayout(save, cancel);
        vlayout.add(passwordOldTF, passwordNew1TF, passwordNew2TF, hLayoutButton);
        add(vlayout);

        // Uses the same test that checkPasswords negates, so a removed old-password field is never
        // read.
        if (StringUtils.isEmpty(person.getPassword()) || !withOldPassword) {
            vlayout.remove(passwordOldTF);
        }

    }

    private boolean checkPasswords() {
        try {
            if (!StringUtils.isEmpty(person.getPassword()) && withOldPassword) {
                // The stored value is decrypted and compared as plain text; an empty entry is
                // rejected before the comparison.
                String oldPassword = CryptDecryptHelper.decrypt(person.getPassword());
                String tfValue = passwordOldTF.getValue();

                if (StringUtils.isEmpty(tfValue) || !oldPassword.equals(passwordOldTF.getValue())) {
                    showNotificationMiddle(i18nService.getTranslation(MSG_KEY_VIEWNAME + MSG_KEY_MESSAGE + "oldPasswordWrong", getLocale()), 3);
                    return false;
                }
            }

            // Only the two new entries are compared with each other; when they differ, nothing is
            // changed or saved.
            if (!passwordNew1TF.getValue()
                               .equals(passwordNew2TF.getValue())) {
                showNotificationMiddle(i18nService.getTranslation(MSG_KEY_VIEWNAME + MSG_KEY_MESSAGE + "newPasswordsDifferent", getLocale()), 3);
                return false;

            }

            person.setPassword(CryptDecryptHelper.cryptString(passwordNew1TF.getValue()));

            if (person instanceof Teacher) {
                neo4JBaseService.saveTeacher((Teacher) person);
            }

            if (person instanceof Student) {
                neo4JBaseService.saveStudent((Student) person);
            }

            // The success message names the person by first and last name, and the dialog then
            // closes.
            showNotificationMiddle(i18nService.getTranslation(MSG_KEY_VIEWNAME + MSG_KEY_MESSAGE + "passwordChanged", getLocale(), person.getFirstName(),
                                                              person.getLastName()), 3);
            close();

        } catch (Exception e) {
            showNotificationMiddle("Exception " + e.getMessage(), ConstantsNeoc.Durations.DURATION_SHORT);
        }
        // Every path returns false and the click listener ignores the result; success shows only
        // as the dialog closing.
        return false;
    }
}
