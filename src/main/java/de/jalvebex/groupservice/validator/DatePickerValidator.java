/*
 * Validates a date against the current value of one of two linked date pickers, so that a start
 * date falls before an end date or an end date falls after a start date. The direction is fixed at
 * construction, but the pickers are read again on every check. The translated error message comes
 * from the shared i18n service.
 */
package de.jalvebex.groupservice.validator;

import com.vaadin.flow.component.datepicker.DatePicker;
import com.vaadin.flow.data.binder.ValidationResult;
import com.vaadin.flow.data.binder.ValueContext;

import de.jalvebex.groupservice.service.ui.I18nService;

import java.time.LocalDate;
import java.util.Locale;

public class DatePickerValidator extends MyAbstractValidator<LocalDate> {


    private static final String msgKeyBase = "DatePickerValidator.msg.";
    private static final I18nService i18nService = I18nService.getInstance();

    private Locale locale;

    private LocalDate before = LocalDate.now();

    private LocalDate after = LocalDate.now();

    private boolean isBefore = false;

    private DatePicker beforeDP;

    private DatePicker afterDP;

    public DatePickerValidator(String errorMessage) {
        super(errorMessage);
    }

    public DatePickerValidator(DatePicker beforeDP, DatePicker afterDP, boolean isBefore, Locale locale) {
        super("start be before end");
        this.locale = locale;
        String msg = i18nService.getTranslation(msgKeyBase.concat("startBeforeEnd"), locale);
        setErrorMessage(msg);
        this.before = beforeDP.getValue();
        this.after = afterDP.getValue();
        this.beforeDP = beforeDP;
        this.afterDP = afterDP;
        this.isBefore = isBefore;

    }

    @Override
    public ValidationResult apply(LocalDate value, ValueContext valueContext) {
        return toResult(value, isValid(value));
    }

    /**
     * Both bounds are refreshed from the pickers on each call, so later edits count, and an empty
     * picker makes the check fail. Comparisons are strict: with isBefore set and the end picker on
     * day 10, day 9 passes and day 10 fails.
     */
    protected boolean isValid(LocalDate value) {
        this.before = beforeDP.getValue();
        this.after = afterDP.getValue();
        if (before == null) {
            return false;
        }
        if (after == null) {
            return false;
        }
        if (isBefore) {
            return value.isBefore(after);
        } else {
            return before.isBefore(value);
        }
    }


}
