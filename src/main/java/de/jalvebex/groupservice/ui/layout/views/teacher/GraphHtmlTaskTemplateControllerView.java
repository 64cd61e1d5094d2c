/*
 * Embeds the task template page of the platform API in an IFrame that follows the browser window
 * size. The page gets the school id, the logged-in teacher id and the locale as query parameters.
 * initLayout rebuilds this content on construction and on each navigation, but only for a
 * logged-in user.
 */
package de.jalvebex.groupservice.ui.layout.views.teacher;

import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.html.IFrame;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.router.BeforeEnterEvent;
import com.vaadin.flow.router.Route;
import com.vaadin.flow.shared.Registration;
import com.vaadin.flow.spring.annotation.UIScope;

import de.jalvebex.groupservice.ui.layout.MainAppLayout;
import de.jalvebex.groupservice.ui.layout.baseui.BaseView;

import org.springframework.stereotype.Component;

@Route(value = "graphViewTask", layout = MainAppLayout.class)
@Component
@UIScope
public class GraphHtmlTaskTemplateControllerView extends BaseView {

    /**
     * Handle of the current window resize listener, kept so the next rebuild can remove it.
     */
    private Registration resizeRegistration;

    public GraphHtmlTaskTemplateControllerView() {

        if (isUserLoggedInOrNavigateToHome()) {
            initLayout();
        }
    }

    @Override
    public void beforeEnter(BeforeEnterEvent event) {
        if (isUserLoggedInOrNavigateToHome()) {
            initLayout();
        }
    }

    /**
     * Shows the task template in an IFrame that follows the browser window size.
     */
    private void initLayout() {
        removeAll();
        VerticalLayout layout = new VerticalLayout();
        layout.setWidth("100%");
        add(layout);
        IFrame iFrame = new IFrame();
        // toLanguageTag gives the locale as a BCP 47 tag such as de-DE.
        iFrame.setSrc("/platformapi/v1/template/task?schoolId=" + getSchoolId() + "&loggedInUserId=" + mainLayoutUI.getLoggedInTeacher().getTeacherId() + "&localeString=" + getLocale().toLanguageTag());
        // each entry builds a new IFrame: the listener of the one before goes
        if (resizeRegistration != null) {
            resizeRegistration.remove();
        }
        resizeRegistration = UI.getCurrent().getPage().addBrowserWindowResizeListener(event -> {
            // Leaves a margin: a 1280 by 800 window gives an IFrame 1230px wide and 700px high.
            iFrame.setHeight(event.getHeight() - 100 + "px");
            iFrame.setWidth(event.getWidth() - 50 + "px");
        });
        // Fixed size until the first resize event arrives.
        iFrame.setHeight("1000px");
        iFrame.setWidth("1000px");
        layout.add(iFrame);

    }
}
