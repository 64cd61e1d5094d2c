/*
 * Supplies Vaadin with the program's texts. getTranslation loads the "messages" properties bundle
 * for the given locale, or for German when the locale is null, formats the entry with the
 * parameters under German rules, and returns a marked key when the bundle or the entry is missing.
 */
package de.jalvebex.groupservice.service.ui;

import com.vaadin.flow.i18n.I18NProvider;

import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/** The texts of the program, read from the bundle "messages" (German). */
@Component
public class I18nService implements I18NProvider {

    private static final Logger logger = LoggerFactory.getLogger(I18nService.class);
    public static final String BUNDLE_NAME = "messages";
    /**
     * A shared instance for callers that are not injected; it is a different object from the bean
     * that Spring builds through the public constructor.
     */
    private static final I18nService INSTANCE = new I18nService();

    public I18nService() {
    }

    public static I18nService getInstance() {
        return INSTANCE;
    }

    @Override
    public List<Locale> getProvidedLocales() {
        return List.of(Locale.GERMAN);
    }

    @Override
    public String getTranslation(final String key, final Locale locale, final Object... params) {
        try {
            // The no-fallback control stops the lookup from falling back to the JVM default
            // locale, so only the requested locale's chain down to the base file is searched.
            final ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE_NAME, locale == null ? Locale.GERMAN : locale,
                    ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES));
            return new MessageFormat(bundle.getString(key), Locale.GERMAN).format(params);
        } catch (final MissingResourceException e) {
            logger.warn("no translation for key {}", key);
            // A missing bundle or key gives, for example, "!title", so the gap shows in the UI
            // instead of an exception.
            return "!" + key;
        }
    }
}
