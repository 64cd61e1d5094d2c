/*
 * Lets a teacher pick one of the school's tools and shows a link that starts LTI 1.3 deep linking
 * for that tool and the given course. The tool list comes from Neo4JBaseService for the school in
 * MainAppLayout. The first tool is preselected, and the link is built from the selected tool's id.
 * Each change in the combo box replaces the link inside linkLayout. Closing the dialog refreshes
 * the task grid of the TaskView that opened it, so items created through the link can appear
 * there.
 */
package de.jalvebex.groupservice.ui.layout.dialogs;

import com.vaadin.flow.component.AbstractField;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.combobox.ComboBox;
import com.vaadin.flow.component.html.Anchor;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.orderedlayout.FlexComponent;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;

import de.jalvebex.groupservice.model.node.Tool;
import de.jalvebex.groupservice.model.ui.ComboShort;
import de.jalvebex.groupservice.neodb.Neo4JBaseService;
import de.jalvebex.groupservice.service.ui.I18nService;
import de.jalvebex.groupservice.ui.layout.MainAppLayout;
import de.jalvebex.groupservice.ui.layout.baseui.BaseDialog;
import de.jalvebex.groupservice.ui.layout.utils.VaadineoServiceHolder;
import de.jalvebex.groupservice.ui.layout.views.teacher.TaskView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * PopUp erzeugt einen neuen DeepLink
 */
public class Lti13DeeplinkDialog extends BaseDialog {

  private static final Logger logger = LoggerFactory.getLogger(Lti13DeeplinkDialog.class);

  private static final String MSG_KEY_DIALOGNAME = "Lti13DeeplinkDialog.";

  private final MainAppLayout mainLayoutUI;

  private final TaskView taskView;

  private final Neo4JBaseService neo4JBaseService;

  /**
   * Expects teacher id, tool id, course id and a locale tag, in that order. The values are
   * inserted as they are, without URL encoding.
   */
  private static final String FORMAT_DEEPLINK_URL = "/platformapi/v1/lti13/deepLinkingStart/?teacherId=%s&toolId=%s&courseId=%s&localeTag=%s";
  private final String userId;
  private final String courseId;

  private ComboBox<ComboShort<String>> toolComboBox;

  private final I18nService i18nService;
  /**
   * Holds only the current link Div, which is swapped whenever the tool selection changes.
   */
  HorizontalLayout linkLayout;

  public Lti13DeeplinkDialog(final MainAppLayout mainLayoutUI, final String userId, final String courseId, final TaskView taskView) {
    super();
    this.mainLayoutUI = mainLayoutUI;
    this.taskView = taskView;
    this.userId = userId;
    this.courseId = courseId;

    this.neo4JBaseService = VaadineoServiceHolder.getINSTANCE().getNeo4JBaseService();
    this.i18nService = I18nService.getInstance();
    this.initLayout();
  }

  /**
   * The combo box is filled and preselected before the first link is built, so the initial link
   * already uses the first tool.
   */
  private void initLayout() {
    logger.debug("start loginInit");

    // The dialog closes only through the close button, so closeThis, and with it the grid refresh,
    // always runs.
    this.setCloseOnOutsideClick(false);
    this.setCloseOnEsc(false);

    this.removeAll();

    this.toolComboBox = new ComboBox<>(this.i18nService.getTranslation(MSG_KEY_DIALOGNAME+ "label.availableTools", this.getLocale()));
    this.fillUpToolComboBox(this.toolComboBox);
    this.toolComboBox.setWidth("80%");

    final Button closeButton = new Button(this.i18nService.getTranslation(MSG_KEY_DIALOGNAME+ "button.close", this.getLocale()));
    closeButton.addClickListener(event -> this.closeThis());

    final HorizontalLayout buttonLayout = new HorizontalLayout();
    buttonLayout.add(this.toolComboBox, closeButton);
    buttonLayout.setWidthFull();
    buttonLayout.setAlignItems(FlexComponent.Alignment.BASELINE);

    final VerticalLayout layout = new VerticalLayout();
    layout.setWidthFull();
    layout.add(buttonLayout);

    final Div div = this.getDeepLink(this.userId, this.courseId);
    this.linkLayout = new HorizontalLayout(div);
    layout.add(this.linkLayout);
    this.add(layout);
    if (logger.isDebugEnabled()) {
      logger.debug("Ende intoLayout");
    }

    this.setWidth("100%");

    // Registered last. The preselection in fillUpToolComboBox therefore fires no event, and
    // linkLayout already exists when the first change arrives.
    this.toolComboBox.addValueChangeListener(event -> this.changeDeepLinkInLink(event));
  }

  /**
   * Builds a hint text when no tool is selected, otherwise an anchor. Example: user "u1", tool
   * "t7", course "c3" and locale de-DE give
   * "/platformapi/v1/lti13/deepLinkingStart/?teacherId=u1&toolId=t7&courseId=c3&localeTag=de-DE".
   * The anchor text is the translated start message, two spaces and the combo item's description.
   */
  private Div getDeepLink(final String userId, final String courseId) {
    final Div div = new Div();
    final String mytoolId = this.toolComboBox.getValue() == null ? "" : this.toolComboBox.getValue().getId();
    if (StringUtils.isEmpty(mytoolId)) {
      final String msg = this.i18nService.getTranslation(MSG_KEY_DIALOGNAME+ "msg.selectTool", this.getLocale());
      final Span span = new Span(msg);
      div.add(span);
    } else {
      final String href = String.format(FORMAT_DEEPLINK_URL, userId, mytoolId, courseId, this.getLocale().toLanguageTag());
      final Anchor anchor = new Anchor();
      anchor.setHref(href);
      anchor.setText(this.i18nService.getTranslation(MSG_KEY_DIALOGNAME+ "msg.startDeepLinking", this.getLocale()) + "  " + this.toolComboBox.getValue().getDescription());
      // A named target makes repeated clicks reuse the same browser window or tab.
      anchor.setTarget("_myWindow");
      div.add(anchor);
    }
    return div;
  }

  private void closeThis() {
    this.taskView.fillUpGridWithTasksForSelectedCourse();
    this.close();
  }

  /**
   * Wraps each tool in a ComboShort keyed by tool id, so getDeepLink can read the id from the
   * selected item.
   */
  private void fillUpToolComboBox(final ComboBox toolComboBox) {
    // fill the tool combo box
    var tools = this.neo4JBaseService.getToolsForSchool(this.mainLayoutUI.getSchoolId());

    List<ComboShort> toolCSList = new ArrayList<>();
    for (Tool tool : tools) {
      final String formatLabel = "%s (%s)";
      // Example: name "Quiz" and description "Math" give the label "Quiz (Math)".
      var cs = new ComboShort<String>(tool.getToolId(), String.format(formatLabel, tool.getToolName(), tool.getToolDescription()));
      toolCSList.add(cs);
    }
    toolComboBox.setItems(toolCSList);
    // With no tools the value stays null, and getDeepLink shows the select-a-tool hint instead of
    // a link.
    if (!toolCSList.isEmpty()) {
      toolComboBox.setValue(toolCSList.get(0));
    }
  }

  /**
   * The event itself is not read. The link is rebuilt from the combo box's current value and
   * replaces the old one.
   */
  private void changeDeepLinkInLink(final AbstractField.ComponentValueChangeEvent event) {
    if (logger.isDebugEnabled()) {
      logger.debug("Value of toolComboBox {} ", toolComboBox.getValue());
    }
    var result = this.getDeepLink(this.userId, this.courseId);
    this.linkLayout.removeAll();
    this.linkLayout.add(result);
  }

  private void cancel() {
    this.close();
  }

}
