// Stand-in for the add-on org.vaadin.spinkit (not on Maven Central): a plain busy indicator, a Vaadin
// progress bar in indeterminate mode, with the members that vaadineo calls.
package org.vaadin.spinkit;

import com.vaadin.flow.component.Composite;
import com.vaadin.flow.component.progressbar.ProgressBar;

public class Spinner extends Composite<ProgressBar> {

    public Spinner(SpinnerType type) {
        getContent().setIndeterminate(true);
        getContent().setWidth("3em");
    }

    public Spinner small() {
        getContent().setWidth("2em");
        return this;
    }

    public Spinner withDisplayBlock() {
        getStyle().set("display", "block");
        return this;
    }

    public void setColor(String color) {
        getContent().getStyle().set("--lumo-primary-color", color);
    }
}
