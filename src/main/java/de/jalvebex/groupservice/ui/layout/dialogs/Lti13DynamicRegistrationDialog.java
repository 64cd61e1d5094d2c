/*
 * Collects a tool's LTI 1.3 dynamic registration URL and shows a link that starts the registration
 * at this platform's registerStart endpoint. The text field gets a change listener before it is
 * prefilled with the given start URL, so prefilling already builds the link. Every change
 * validates the entered URL and generates a fresh tool id. It then points the shared anchor at
 * host URI + "platformapi/v1/lti13/registerStart" with the encoded tool URL, the tool id and the
 * school id, and rebuilds the layout around it. An invalid URL leaves the anchor pointing at the
 * start URL and shows a notice.
 */
package de.jalvebex.groupservice.ui.layout.dialogs;

import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.html.Anchor;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.orderedlayout.FlexComponent;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.component.textfield.TextField;

import de.jalvebex.groupservice.constants.ConstantsNeoc;
import de.jalvebex.groupservice.service.ui.I18nService;
import de.jalvebex.groupservice.ui.layout.MainAppLayout;
import de.jalvebex.groupservice.ui.layout.baseui.BaseDialog;
import de.jalvebex.groupservice.ui.layout.views.teacher.ToolView;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.util.UriComponentsBuilder;

public class Lti13DynamicRegistrationDialog extends BaseDialog {

  private static final Logger logger = LoggerFactory.getLogger(Lti13DynamicRegistrationDialog.class);

  private static final String MSG_KEY_DIALOGNAME = "Lti13DynamicRegistrationDialog.";

  private final MainAppLayout mainLayoutUI;

  private final I18nService i18nService;

  private static final Pattern HTTP_PATTERN = Pattern.compile(
      "(bolt:|http:|https:)\\/\\/?[\\d\\w\\-\\.]{1,}(\\:[\\d]{2,5}|){0,1}(\\/\\S*){0,1}");

  private TextField dynamicUrlTF;
  private String startRegistrationUrl;

  /**
   * The same anchor instance is reused on every rebuild, so the href set last stays in effect.
   */
  private Anchor dynRegUrlAnchor = new Anchor();
  private VerticalLayout vLayout = new VerticalLayout();
  private HorizontalLayout buttonLayout = null;

  public Lti13DynamicRegistrationDialog(final MainAppLayout mainLayoutUI, final ToolView toolView,
      final String startRegistrationUrl) {
    super();
    this.mainLayoutUI = mainLayoutUI;
    this.i18nService = I18nService.getInstance();
    this.startRegistrationUrl = startRegistrationUrl;
    this.initLayout();
  }

  private void initLayout() {
    logger.debug("start loginInit");

    this.setCloseOnOutsideClick(false);
    this.setCloseOnEsc(false);

    this.removeAll();

    final Button closeButton = new Button(
        this.i18nService.getTranslation(MSG_KEY_DIALOGNAME + "button.close", this.getLocale()));
    closeButton.addClickListener(event -> this.closeThis());

    final var label = this.i18nService.getTranslation(MSG_KEY_DIALOGNAME + "label.dynRegUrl", this.getLocale());
    final var placeHolder = this.i18nService.getTranslation(MSG_KEY_DIALOGNAME + "label.dynRegUrlPlaceHolder",
        this.getLocale());
    this.dynamicUrlTF = new TextField(label, placeHolder);
    this.dynamicUrlTF.setWidth("50%");
    // Registered before setValue below, so the prefill already triggers startDynRegistration.
    this.dynamicUrlTF.addValueChangeListener(event -> this.startDynRegistration());
    // Must exist before the prefill, because the triggered rebuild adds buttonLayout to vLayout.
    this.buttonLayout = new HorizontalLayout();
    this.buttonLayout.add(closeButton);
    this.buttonLayout.setWidthFull();
    this.buttonLayout.setAlignItems(FlexComponent.Alignment.BASELINE);

    // initialize Textfield with the provided URL
    this.dynamicUrlTF.setValue(this.startRegistrationUrl);
    // A fresh layout replaces the one filled during the prefill. Its contents are then added
    // again, and only this layout is placed in the dialog.
    this.vLayout = new VerticalLayout();
    this.createNewDialogVerticalLayout();

    this.add(this.vLayout);
    logger.debug("Ende intoLayout");
    this.setWidth("100%");
  }

  /**
   * Clears vLayout and adds the text field, the anchor and the buttons in that order. The anchor
   * text is reset here, but its href is left as is.
   */
  private void createNewDialogVerticalLayout() {
    this.vLayout.removeAll();

    final Div div = new Div();
    div.add(this.dynRegUrlAnchor);
    this.dynRegUrlAnchor
        .setText(this.i18nService.getTranslation(MSG_KEY_DIALOGNAME + "msg.startDynReg", this.getLocale()));
    this.vLayout.setWidthFull();
    this.vLayout.add(this.dynamicUrlTF);
    this.vLayout.add(div);
    this.vLayout.add(this.buttonLayout);
  }

  /**
   * The href is first set to the start URL, so it keeps that value when validation fails below.
   */
  private void startDynRegistration() {
    this.dynRegUrlAnchor.setHref(this.startRegistrationUrl);
    this.dynRegUrlAnchor
        .setText(this.i18nService.getTranslation(MSG_KEY_DIALOGNAME + "msg.startDynReg", this.getLocale()));
    this.dynRegUrlAnchor.setTarget("_myWindow");

    // Each change generates a new tool id, so an edited URL yields a link with a different toolId.
    var toolId = UUID.randomUUID().toString();

    var url = this.mainLayoutUI.getHostUri() + "platformapi/v1/lti13/registerStart";

    if (!HTTP_PATTERN.matcher(this.dynamicUrlTF.getValue()).matches()) {
      this.showNotificationMiddle(
          this.i18nService.getTranslation(MSG_KEY_DIALOGNAME + "msg.noUrl", this.getLocale()),
          ConstantsNeoc.Durations.DURATION_MIDDLE);
      return;
    }

    var parameter = Map.of("toolRegisterUrl", this.dynamicUrlTF.getValue() //
        , "toolId", toolId //
        , "schoolId", this.mainLayoutUI.getSchool().getSchoolId());
    UriComponentsBuilder.newInstance().path(url).buildAndExpand(parameter);

    var sb = new StringBuilder(url);
    sb.append("?toolRegistrationUrl=").append(URLEncoder.encode(this.dynamicUrlTF.getValue(), StandardCharsets.UTF_8));
    sb.append("&toolId=").append(toolId);
    sb.append("&schoolId=").append(this.mainLayoutUI.getSchoolId());

    this.dynRegUrlAnchor.setHref(sb.toString());
    logger.info("call Url for registerStartForm {}", sb);
    // Rebuilds the layout so the dialog shows the anchor with its new href.
    this.createNewDialogVerticalLayout();
  }

  private void closeThis() {
    this.close();
  }

  /**
   * Replaces the start URL used as the fallback href. It does not change the text field or the
   * link already shown.
   */
  @Value("${dynreg.starturl}")
  public void setStartRegistrationUrl(final String startRegistrationUrl) {
    this.startRegistrationUrl = startRegistrationUrl;
  }

}
