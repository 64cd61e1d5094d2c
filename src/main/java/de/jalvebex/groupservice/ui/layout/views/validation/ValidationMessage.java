package de.jalvebex.groupservice.ui.layout.views.validation;

import com.vaadin.flow.component.html.Span;

/** The place for a validation message under a caption; empty until a text is set. */
public class ValidationMessage extends Span {
}
