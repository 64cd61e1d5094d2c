/*
 * Serves the root route with a single "start" button that opens the "home" route.
 */
package de.jalvebex.groupservice.ui.layout.views.teacher;

import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.router.Route;

@Route("")
public class IndexView extends VerticalLayout {

    public IndexView() {

        final Button button = new Button("start");
        // Navigation is skipped if the button is not attached to a UI.
        button.addClickListener(clickEvent -> button.getUI().ifPresent(ui -> ui.navigate("home")));

        add(button);
            
        
    }
    
}
