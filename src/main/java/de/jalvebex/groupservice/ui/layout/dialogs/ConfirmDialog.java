/*
 * Builds a dialog that stacks caller-supplied components above a row of caller-supplied buttons
 * and a translated close button, and clicking any of those buttons closes the dialog. Passing
 * false for withInitLayout stores the two lists but adds nothing to the dialog. pushUI and
 * setSpinner send pending changes to the browser through the current UI and log any failure
 * instead of rethrowing it.
 */
package de.jalvebex.groupservice.ui.layout.dialogs;

import com.vaadin.flow.component.ClickEvent;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.orderedlayout.FlexComponent;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;

import de.jalvebex.groupservice.service.ui.I18nService;
import de.jalvebex.groupservice.ui.layout.baseui.BaseDialog;
import de.jalvebex.groupservice.ui.layout.baseui.BaseView;

import jakarta.validation.constraints.NotNull;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfirmDialog extends BaseDialog {
    private static final Logger logger = LoggerFactory.getLogger(ConfirmDialog.class);
    private static final String MSG_KEY_DIALOGNAME = "InfoDialog.";
    private List<Component> infoComponents;
    private List<Button> buttons;

    public ConfirmDialog(@NotNull List<Component> infoComponents, @NotNull List<Button> buttons) {
        // Delegates with the layout built straight away.
        this(infoComponents, buttons, true);
    }

    public ConfirmDialog(@NotNull List<Component> infoComponents, @NotNull List<Button> buttons, boolean withInitLayout) {
        this.infoComponents = infoComponents;
        this.buttons = buttons;
        if (withInitLayout) {
            initLayout();
        }
    }

    private void initLayout() {

        VerticalLayout vLayout = new VerticalLayout();
        vLayout.setWidthFull();
        infoComponents.forEach(x -> vLayout.add(x));

        Button cancelButton = new Button(I18nService.getInstance().getTranslation(MSG_KEY_DIALOGNAME + "button.close", getLocale()));
        cancelButton.setId("buttonCloseId");
        cancelButton.addClickListener(event -> close());

        HorizontalLayout buttonLayout = new HorizontalLayout();
        buttonLayout.setWidthFull();
        // A null or empty button list leaves only the close button in the row.
        if (buttons != null && buttons.size() > 0) {
            buttons.forEach(x -> buttonLayout.add(x));
            // Each caller button also gets a close listener, so the dialog closes whatever else
            // that button does.
            buttons.forEach(x -> x.addClickListener(event -> close()));
        }

        // The close button is always added last, to the right of the caller's buttons.
        buttonLayout.add(cancelButton);
        buttonLayout.setAlignItems(FlexComponent.Alignment.STRETCH);
        vLayout.add(buttonLayout);
        add(vLayout);
    }

    public void pushUI() {
        try {
            // Any exception is logged as a warning, including the one from a missing current UI.
            UI.getCurrent().push();
        } catch (Exception e) {
            logger.warn("Exception while updateing confirmDialog ", e);
        }
    }

    /**
     * Casting the source's parent to HorizontalLayout assumes a button placed in a horizontal row,
     * such as the ones initLayout builds.
     */
    public void setSpinner(ClickEvent event ) {
        Button b = (Button) event.getSource();
        // A detached button has no parent, so no spinner is added and nothing is pushed.
        if (!b.getParent().isEmpty()) {
            Div spinnerDiv =  BaseView.createSpinnerDiv(getLocale());
            HorizontalLayout parent = (HorizontalLayout)b.getParent().get();
            parent.add(spinnerDiv);
            try {
                UI.getCurrent().push();
            } catch (Exception e) {
                logger.error("Exception while set spinner in confirmdialog {}", e.getMessage(), e);
            }
        }
    }
}
