/*
 * Route "login" rendered inside MainAppLayout. It shows only a single fixed text in a Div and has
 * no input or logic.
 */
package de.jalvebex.groupservice.ui.layout.baseui;

import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.router.Route;

import de.jalvebex.groupservice.ui.layout.MainAppLayout;

@Route(value = "login", layout = MainAppLayout.class)
public class TempLoginView extends VerticalLayout
{

    public TempLoginView() {
        initLayout();
    }

    private void initLayout() {
        Div label = new Div("holla");
        add(label);
    }

    
}
