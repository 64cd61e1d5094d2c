/*
 * Lets subclasses change their error text after construction. The message is kept in a field that
 * getMessage returns, so Vaadin's toResult reports whatever text was set last.
 */
package de.jalvebex.groupservice.validator;

import com.vaadin.flow.data.binder.ValidationResult;
import com.vaadin.flow.data.binder.ValueContext;
import com.vaadin.flow.data.validator.AbstractValidator;

public abstract class MyAbstractValidator<T> extends AbstractValidator<T> {

    private String errorMessage;
    protected MyAbstractValidator(String errorMessage) {
        super(errorMessage);
        this.errorMessage = errorMessage;

    }

    @Override
    protected String getMessage(T value) {
        return errorMessage;
    }

    @Override
    public abstract ValidationResult apply(T value, ValueContext valueContext);

    /**
     * The shown subclasses call this after super(), once they have built the translated text for
     * their own locale.
     */
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

}
