/*
 * Validates a text field holding one or more URLs, using the Apache Commons URL validator, with
 * translated error text from the i18n service.
 */
package de.jalvebex.groupservice.validator;

import com.vaadin.flow.data.binder.ValidationResult;
import com.vaadin.flow.data.binder.ValueContext;

import de.jalvebex.groupservice.service.ui.I18nService;

import java.util.Locale;

import org.apache.commons.validator.routines.UrlValidator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UrlVaadinValidator extends MyAbstractValidator<String> {

    private static final Logger LOG = LoggerFactory.getLogger(UrlVaadinValidator.class);
    private static final String msgKeyBase = "UrlVaadinValidator.msg.";

    private static final I18nService i18nService = I18nService.getInstance();
    private Locale locale;


    public UrlVaadinValidator(String errorMessage) {
        super(errorMessage);
    }

    public UrlVaadinValidator(String Url, Locale locale) {
        super("required");
        this.locale = locale;
        String msg = i18nService.getTranslation(msgKeyBase.concat("noUrl"), locale);
        setErrorMessage(msg);
    }

    @Override
    public ValidationResult apply(String value, ValueContext valueContext) {
        return toResult(value, isValid(value));
    }

    protected boolean isValid(String value) {
        LOG.info("Id-to check {}", value);
        // one URL per line, each must be valid
        String[] urls = value.split("\n");
        String[] schemes = {"http", "https"};
        UrlValidator urlValidator = new UrlValidator(schemes, UrlValidator.ALLOW_LOCAL_URLS);

        // The loop stops at the first invalid line, so one bad URL makes the whole value invalid.
        for (String url : urls) {
            if (!urlValidator.isValid(url)) {
                return false;
            }
        }
        return true;
    }

}
