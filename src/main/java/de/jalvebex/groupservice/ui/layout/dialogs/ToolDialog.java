/*
 * Edits a Tool in a modal form. The constructor takes the Neo4J service from
 * VaadineoServiceHolder, builds every field and binds each one to a Tool property through a
 * Binder, then reads the given tool into the fields. A null tool puts the dialog in create mode: a
 * key pair is generated at once and the tool-id validator is told the tool is new. An existing
 * tool gets a read-only tool id and key id. Save writes the fields back into the tool, then
 * creates it linked to the school or updates it, refills the owning ToolView grid and closes. The
 * key-pair button only replaces the key fields.
 */
package de.jalvebex.groupservice.ui.layout.dialogs;

import com.vaadin.flow.component.AbstractSinglePropertyField;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.checkbox.Checkbox;
import com.vaadin.flow.component.formlayout.FormLayout;
import com.vaadin.flow.component.orderedlayout.FlexComponent;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.textfield.TextArea;
import com.vaadin.flow.component.textfield.TextField;
import com.vaadin.flow.data.binder.Binder;
import com.vaadin.flow.data.validator.AbstractValidator;

import de.jalvebex.groupservice.constants.ConstantsNeoc;
import de.jalvebex.groupservice.model.node.Tool;
import de.jalvebex.groupservice.neodb.Neo4JBaseService;
import de.jalvebex.groupservice.service.security.KeyPairGenerator;
import de.jalvebex.groupservice.service.ui.I18nService;
import de.jalvebex.groupservice.ui.layout.baseui.BaseDialog;
import de.jalvebex.groupservice.ui.layout.utils.VaadineoServiceHolder;
import de.jalvebex.groupservice.ui.layout.views.teacher.ToolView;
import de.jalvebex.groupservice.validator.ToolIdValidator;
import de.jalvebex.groupservice.validator.UrlVaadinValidator;

import jakarta.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("java:S1192")
public class ToolDialog extends BaseDialog {

    private static final Logger logger = LoggerFactory.getLogger(ToolDialog.class);

    /**
     * Prefix for every translation key this dialog looks up; for example, "label.toolId" becomes
     * "ToolDialog.label.toolId".
     */
    private final static String MSG_KEY_DIALOGNAME = "ToolDialog.";

    /**
     * School passed to the database when a new tool is created; update does not use it.
     */
    private final String schoolId;

    /**
     * View whose grid is refilled after a successful save.
     */
    private final ToolView toolView;

    /**
     * Maps the form fields to Tool properties by name. It is used in buffered mode: readBean fills
     * the fields and the tool changes only when save calls writeBean.
     */
    private final Binder<Tool> binder;

    /**
     * Bean under edit. initLayout replaces a null value with a fresh Tool, so later code can
     * assume it is set.
     */
    private transient Tool tool;

    private TextField toolIdTF;
    private TextField clientIdTF;

    private TextField deploymentIdTF;

    private TextField toolNameTF;

    private TextField toolDescriptionTF;

    private TextArea redirectionUrlTA;

    private TextField deepLinkingUrlTF;

    private TextField loginInitUrlTF;

    private TextField toolJwksUrlTF;

    private TextArea privateKeyAsPemTA;

    private TextArea publicKeyAsPemTA;

    private TextField keyIdTF;

    private TextField toolUrlTF;

    private Checkbox useNamesAndRolesCB;

    private Checkbox useAgsCB;


    private Button saveButton;
    private Button cancelButton;

    private Button newKeyPairButton;

    /**
     * True when the dialog creates a tool rather than edits one. It is set only at the start of
     * initLayout, before the validator and the bindings read it.
     */
    private boolean isNew=false;

    /**
     * Used by save to create or update the tool, and handed to the tool-id validator.
     */
    private Neo4JBaseService neo4JBaseService;

    private final I18nService i18nService;


    /**
     * Builds and binds the whole form before returning, so the dialog is ready to open. Pass a
     * null tool to create a new one.
     */
    public ToolDialog(final String schoolId,
                      final Tool tool,
                      final ToolView toolView,
                      final Neo4JBaseService neo4JBaseService) {
        this.schoolId = schoolId;
        this.tool = tool;
        this.toolView = toolView;
        this.binder = new Binder<>(Tool.class);
        this.i18nService =I18nService.getInstance();
        this.neo4JBaseService = VaadineoServiceHolder.getINSTANCE().getNeo4JBaseService();
        this.initLayout();
    }


    /**
     * The null check must come first because it fixes isNew. Fields must exist before they are
     * bound, and readBean runs only after every binding so that each field receives its value.
     */
    private void initLayout() {
        if ( this.tool==null ) {
            this.tool = new Tool();
            this.isNew=true;
        }
        // Only the buttons close the dialog, so a stray click or the Esc key cannot discard
        // unsaved input.
        this.setCloseOnOutsideClick(false);
        this.setCloseOnEsc(false);

        FormLayout formLayout = new FormLayout();

        this.toolIdTF = new TextField(i18nService.getTranslation(MSG_KEY_DIALOGNAME + "label.toolId", getLocale()));
        this.toolIdTF.setRequired(true);

        this.clientIdTF =new TextField(i18nService.getTranslation(MSG_KEY_DIALOGNAME + "label.clientId", getLocale()));;
        this.clientIdTF.setRequired(true);

        this.deploymentIdTF = new TextField(i18nService.getTranslation(MSG_KEY_DIALOGNAME + "label.deploymentId", getLocale()));
        this.deploymentIdTF.setRequired(true);

        this.toolNameTF = new TextField(i18nService.getTranslation(MSG_KEY_DIALOGNAME + "label.toolName", getLocale()));
        this.toolNameTF.setRequired(true);

        this.toolDescriptionTF = new TextField(i18nService.getTranslation(MSG_KEY_DIALOGNAME + "label.description",getLocale()));
        this.toolDescriptionTF.setRequired(true);

        this.redirectionUrlTA = new TextArea(i18nService.getTranslation(MSG_KEY_DIALOGNAME + "label.redirectUrls",getLocale()));
        this.redirectionUrlTA.setRequired(true);

        this.deepLinkingUrlTF = new TextField(i18nService.getTranslation(MSG_KEY_DIALOGNAME + "label.deeplinkingUrl", getLocale()));
        this.deepLinkingUrlTF.setRequired(true);

        this.loginInitUrlTF = new TextField(i18nService.getTranslation(MSG_KEY_DIALOGNAME + "label.loginitUrl",getLocale()));
        this.loginInitUrlTF.setRequired(true);

        this.toolJwksUrlTF = new TextField(i18nService.getTranslation(MSG_KEY_DIALOGNAME + "label.jwksToolUrl",getLocale()));
        this.toolJwksUrlTF.setRequired(true);

        // No required marker is shown here, but bindNameField still makes the tool URL required
        // when the binder validates.
        this.toolUrlTF = new TextField(i18nService.getTranslation(MSG_KEY_DIALOGNAME + "label.toolUrl",getLocale()));

        this.privateKeyAsPemTA = new TextArea(i18nService.getTranslation(MSG_KEY_DIALOGNAME + "label.privateKeyPEM", getLocale()));
        this.privateKeyAsPemTA.setRequired(true);
        this.privateKeyAsPemTA.setHeight("150px");
        this.privateKeyAsPemTA.setWidthFull();
        // The key fields are read-only, so their values come only from the stored tool or from
        // newKeyPair.
        this.privateKeyAsPemTA.setReadOnly(true);

        this.publicKeyAsPemTA = new TextArea(i18nService.getTranslation(MSG_KEY_DIALOGNAME + "label.publicKeyPEM", getLocale()));
        this.publicKeyAsPemTA.setRequired(true);
        this.publicKeyAsPemTA.setHeight("150px");
        this.publicKeyAsPemTA.setWidthFull();
        this.publicKeyAsPemTA.setReadOnly(true);

        this.keyIdTF = new TextField(i18nService.getTranslation(MSG_KEY_DIALOGNAME + "label.keyId", getLocale()));

        this.useNamesAndRolesCB = new Checkbox(i18nService.getTranslation(MSG_KEY_DIALOGNAME + "label.useNamesAndRoles", getLocale()));

        this.useAgsCB = new Checkbox(i18nService.getTranslation(MSG_KEY_DIALOGNAME + "label.useAgs", getLocale()));

        this.redirectionUrlTA.setHeight("150px");
        this.redirectionUrlTA.setWidthFull();
        this.redirectionUrlTA.setPlaceholder("redirectUrls separated bey \\n");
        this.redirectionUrlTA.setValue("redirectUrls separated by \\n");


        // The order here sets the on-screen order, which differs from the order in which the
        // fields are created above.
        formLayout.add(toolIdTF,
                deploymentIdTF,
                toolUrlTF,
                toolNameTF,
                toolDescriptionTF,
                clientIdTF,
                keyIdTF,
                deepLinkingUrlTF,
                loginInitUrlTF,
                redirectionUrlTA,
                privateKeyAsPemTA,
                publicKeyAsPemTA,
                toolJwksUrlTF,
                useNamesAndRolesCB,
                useAgsCB);

        this.saveButton = new Button(i18nService.getTranslation(MSG_KEY_DIALOGNAME + "button.save", getLocale()));
        this.saveButton.addClickListener(event -> save());

        this.cancelButton = new Button(i18nService.getTranslation(MSG_KEY_DIALOGNAME + "button.cancel", getLocale()));
        this.cancelButton.addClickListener(event -> cancel());

        this.newKeyPairButton = new Button(i18nService.getTranslation(MSG_KEY_DIALOGNAME + "button.newKeyPair", getLocale()));
        this.newKeyPairButton.addClickListener(event -> newKeyPair());

        HorizontalLayout buttonLayout = new HorizontalLayout();
        buttonLayout.add(saveButton, newKeyPairButton, cancelButton);
        buttonLayout.setAlignItems(FlexComponent.Alignment.BASELINE);

        formLayout.add(buttonLayout);

        // Built after isNew is settled, so the validator receives the final create-or-edit mode.
        AbstractValidator<String> toolIdValidator = new ToolIdValidator("xx",
                isNew,
                getLocale(),
                neo4JBaseService);
        // A single URL validator instance is shared by all URL fields.
        UrlVaadinValidator urlVaadinValidator =new UrlVaadinValidator("error", getLocale());

        // now make the binding
        bindNameField(toolIdTF,toolIdValidator,"toolId");
        // Fields bound with a null validator are still required, but their required error text is
        // empty.
        bindNameField(clientIdTF,null,"clientId");
        binder.bind(deploymentIdTF, "deploymentId");
        bindNameField(deploymentIdTF,null,"deploymentId");
        bindNameField(toolNameTF,null,"toolName");
        bindNameField(toolDescriptionTF,null,"toolDescription");
        // The whole text area, including newline-separated URLs, reaches the URL validator as one
        // string.
        bindNameField(redirectionUrlTA,urlVaadinValidator,"redirectUrls");
        bindNameField(deepLinkingUrlTF,urlVaadinValidator,"deeplinkUrl");
        bindNameField(loginInitUrlTF,urlVaadinValidator,"loginInitUrl");
        bindNameField(toolJwksUrlTF,urlVaadinValidator,"toolJwksUrl");
        bindNameField(privateKeyAsPemTA,null,"privateKeyAsPem" );
        bindNameField(publicKeyAsPemTA,null,"publicKeyAsPem");
        bindNameField(keyIdTF,null,"keyId");
        bindNameField(toolUrlTF,urlVaadinValidator,"toolUrl");

        // Checkboxes are bound directly, so they are neither required nor validated.
        binder.bind(useNamesAndRolesCB,"useNamesAndRoles");
        binder.bind(useAgsCB,"useAgs");

        // Copies the tool's values into the fields without linking them to the tool. Later edits
        // touch only the fields until save runs.
        binder.readBean(this.tool);

        // An existing tool keeps its tool id and key id read-only for the user. newKeyPair can
        // still set the key id, because it writes the value from the server side.
        if ( !this.isNew) {
            this.toolIdTF.setReadOnly(true);
            this.keyIdTF.setReadOnly(true);
        }

        // Runs after readBean, so the generated keys and key id replace the empty values read from
        // the blank Tool.
        if ( this.isNew ) {
            newKeyPair();
        }

        add(formLayout);
    }


    /**
     * Every field bound here is required. The translated "msg.required" text is used only when a
     * validator is given; otherwise the required error is empty. Raw types let one helper serve
     * both TextField and TextArea.
     */
    private void bindNameField(final AbstractSinglePropertyField field,
                               final @Nullable AbstractValidator validator,
                               final String propertyName ) {
        String required= i18nService.getTranslation(MSG_KEY_DIALOGNAME +"msg.required", getLocale());
        if ( validator!=null)
            binder.forField(field).asRequired(required).withValidator(validator).bind(propertyName);
        else
            binder.forField(field).asRequired("").bind(propertyName);
    }


    /**
     * writeBean first runs every binding's checks and writes nothing if any check fails. In that
     * case the exception message is shown and the dialog stays open with the input unchanged.
     */
    private void save() {
        try {
            binder.writeBean(tool);
        }
        catch (Exception e) {
            logger.info("Exception while getting task bean {}", tool);
            showNotificationMiddle(i18nService.getTranslation(MSG_KEY_DIALOGNAME + "msg.exceptionWhileSaveTool",
                    getLocale(),
                    e.getMessage()), ConstantsNeoc.Durations.DURATION_SHORT);
            return;
        }
        logger.info("new Bean is {}", tool);
        if (tool == null) {
            this.tool =new Tool();
        }

        try {
            // isNew selects the database call: creating passes schoolId so the tool is linked to
            // the school, while updating takes only the tool.
            if (isNew ) {
                neo4JBaseService.createToolAndRelation(tool, schoolId);
            }
            else {
                neo4JBaseService.updateTool(tool);
            }
            // The grid refresh and close happen only after the database call returns. If that call
            // throws, the dialog stays open and keeps the input.
            toolView.fillUpTheGrid();
            close();
        }
        catch ( Exception e) {
            logger.error("cant create task ", e);
            showNotificationMiddle(i18nService.getTranslation(MSG_KEY_DIALOGNAME + "button.exceptionWhileSaveTool",
                    getLocale(),
                    e.getMessage()), ConstantsNeoc.Durations.DURATION_SHORT);
        }
    }


    /**
     * Generates keys into a throwaway Tool and copies only the two PEM strings and the key id into
     * the fields. The edited tool changes only when save writes the fields back.
     */
    private void newKeyPair() {
        try {
            Tool tempTool = new Tool();
            tempTool = KeyPairGenerator.getInstance().createNewKeyPair(tempTool);
            this.publicKeyAsPemTA.setValue(tempTool.getPublicKeyAsPem());
            this.privateKeyAsPemTA.setValue(tempTool.getPrivateKeyAsPem());
            this.keyIdTF.setValue(tempTool.getKeyId());
        }
        catch (Exception e) {
            logger.error("exception while generating new KeyPair",e);
            showNotificationMiddle("Exception while generating new Keypair", ConstantsNeoc.Durations.DURATION_SHORT);
        }
    }


    /**
     * Closes without calling writeBean, so the tool keeps the values it had when the dialog
     * opened.
     */
    private void cancel() {
        this.close();
    }
}
