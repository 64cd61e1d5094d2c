/*
 * Shows the "home" route inside MainAppLayout as a translated label above an iframe that loads a
 * static HTML page. The constructor builds this once, and beforeEnter rebuilds it on every
 * navigation, so initLayout clears existing children first.
 */
package de.jalvebex.groupservice.ui.layout.views.teacher;

import com.vaadin.flow.component.html.IFrame;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.router.BeforeEnterEvent;
import com.vaadin.flow.router.Route;
import com.vaadin.flow.spring.annotation.UIScope;

import de.jalvebex.groupservice.service.ui.I18nService;
import de.jalvebex.groupservice.ui.layout.MainAppLayout;
import de.jalvebex.groupservice.ui.layout.baseui.BaseView;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Route(value = "home", layout = MainAppLayout.class)
@Component
@UIScope
public class HomeView extends BaseView {

	/**
	 * Prefix joined to each message key, e.g. giving "HomeView.label.eduproject".
	 */
	private static final String MSG_KEY_VIEWNAME = "HomeView.";

	private final I18nService i18nService;

	public HomeView(@Autowired I18nService i18nService) {

		this.i18nService = i18nService;
		initLayout();
	}

	@Override
	public void beforeEnter(BeforeEnterEvent event) {

		initLayout();
	}

	private void initLayout() {
		
		// Without this, each rebuild would add another label and iframe below the old ones.
		removeAll();
		final VerticalLayout verticalLayout = new VerticalLayout();

		final Span label = new Span(i18nService.getTranslation(MSG_KEY_VIEWNAME + "label.eduproject", getLocale()));

		final IFrame iframe = new IFrame();
		iframe.setSrc("/neoc/html/dbschema.html");
		// setSizeFull also sets the height to 100%, so the setHeight call must come after it to
		// replace that with 600px.
		iframe.setSizeFull();
		iframe.setHeight("600px"); // Set the desired height
		verticalLayout.add(label, iframe);
		
		add(verticalLayout);

	}

}
