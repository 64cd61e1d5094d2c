// Stand-in for the add-on org.vaadin.spinkit (not on Maven Central): the spinner types that vaadineo uses.
package org.vaadin.spinkit;

public enum SpinnerType {
    SWING
}
