package de.jalvebex.groupservice.ui.layout.views.teacher;

import com.vaadin.flow.component.ClickEvent;
import com.vaadin.flow.component.ComponentEventListener;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.router.Route;

import java.io.Serializable;

@Route("")
public class IndexView extends VerticalLayout {

    public IndexView() {

        final Button button = new Button("start");
        button.addClickListener((ComponentEventListener<ClickEvent<Button>> & Serializable) clickEvent -> button.getUI().ifPresent(ui -> ui.navigate("home")));

        add(button);
            
        
    }
    
}
