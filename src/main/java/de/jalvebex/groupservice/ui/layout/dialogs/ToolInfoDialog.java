/*
 * Shows, as read-only text, the values an LMS needs to register a tool. These are the client id,
 * the deployment id, and the login, access-token and JWKS URLs plus the JWKS issuer. Each one is
 * produced by a translation pattern filled with hostUri and the tool's ids. All layout happens in
 * the constructor, and a tool without a tool id gets only a notification.
 */
package de.jalvebex.groupservice.ui.layout.dialogs;

import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.html.Pre;
import com.vaadin.flow.component.html.Span;

import de.jalvebex.groupservice.constants.ConstantsNeoc;
import de.jalvebex.groupservice.model.node.Tool;
import de.jalvebex.groupservice.service.ui.I18nService;
import de.jalvebex.groupservice.ui.layout.baseui.BaseDialog;
import de.jalvebex.groupservice.ui.layout.baseui.BaseView;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Prints all the Information which is needed to create a Tool in a LMS
 */
public class ToolInfoDialog extends BaseDialog {

    /**
     * Prefix for the translation keys this dialog reads, such as "ToolInfoDialog.msg.clientId".
     */
    private final static String MSG_KEY_DIALOGNAME = "ToolInfoDialog.";

    /**
     * Base address inserted into the URL patterns. For "msg.loginUrl" it is the first argument and
     * the client id is the second.
     */
    private final String hostUri;

    private final Tool tool;

    private final I18nService i18nService;

    public ToolInfoDialog(final Tool tool, final String hostUri) {
        this.tool = tool;
        this.hostUri = hostUri;
        this.i18nService = I18nService.getInstance();
        initLayout();
    }



    private void initLayout() {
        // A null or empty tool id stops the layout early. Nothing is added to the dialog, not even
        // the close button.
        if ( StringUtils.isEmpty(tool.getToolId())) {
            showNotificationMiddle(i18nService.getTranslation(MSG_KEY_DIALOGNAME +"msg.noToolId",
                            getLocale()),
                    ConstantsNeoc.Durations.DURATION_MIDDLE);
            return;
        }

        Div divBody = new Div();
        Span headlineSpan = new Span(new Span(i18nService.getTranslation(MSG_KEY_DIALOGNAME +"msg.headlineLMS",
                getLocale(),
                tool.getToolId())));
        divBody.add(headlineSpan);

        Pre clientIdPre = new Pre(i18nService.getTranslation(MSG_KEY_DIALOGNAME +"msg.clientId",
                getLocale(),
                tool.getClientId()));

        Pre deploymentIdPre = new Pre(i18nService.getTranslation(MSG_KEY_DIALOGNAME +"msg.deploymentId",
                getLocale(),
                tool.getDeploymentId()));

        // The login URL is keyed by the client id, while the access-token and JWKS URLs below use
        // the tool id.
        Pre loginUrlPre = new Pre(i18nService.getTranslation(MSG_KEY_DIALOGNAME +"msg.loginUrl",
                getLocale(),
                hostUri, tool.getClientId()));

        Pre accessTokenPre = new Pre(i18nService.getTranslation(MSG_KEY_DIALOGNAME +"msg.accessTokenUrl",
                getLocale(),
                hostUri, tool.getToolId()));

        Pre jwksPre = new Pre(i18nService.getTranslation(MSG_KEY_DIALOGNAME +"msg.jwksUrl",
                getLocale(),
                hostUri, tool.getToolId()));

        // The issuer depends only on hostUri, so it is the same for every tool.
        Pre jwksIssuerPre = new Pre(i18nService.getTranslation(MSG_KEY_DIALOGNAME +"msg.jwksIssuer",
                getLocale(),
                hostUri));

        divBody.add(clientIdPre, deploymentIdPre, loginUrlPre, accessTokenPre, jwksPre, jwksIssuerPre);

        Button closeButton = new Button(i18nService.getTranslation(MSG_KEY_DIALOGNAME + "button.Close", getLocale()));
        closeButton.addClickListener(event -> close());

        add(divBody);
        // The shared BaseView helper lays out the single close button.
        add(BaseView.generateButtonLayout(List.of(closeButton)));
    }
}
