/*
 * Checks a tool id entered for a new tool: it must be at least four ASCII letters or digits, and
 * the Neo4j id lookup must not return any tool for it. When a tool is being edited, every value
 * passes. The validator's single error message is switched between the pattern text and the
 * duplicate text on each check, so the message shown matches the last failure.
 */
package de.jalvebex.groupservice.validator;

import com.vaadin.flow.data.binder.ValidationResult;
import com.vaadin.flow.data.binder.ValueContext;

import de.jalvebex.groupservice.model.node.Tool;
import de.jalvebex.groupservice.neodb.Neo4JBaseService;
import de.jalvebex.groupservice.service.ui.I18nService;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ToolIdValidator extends MyAbstractValidator<String> {

    private static final Logger LOG = LoggerFactory.getLogger(ToolIdValidator.class);
    private static final String msgKeyBase = "ToolIdValidator.msg.";

    private static final I18nService i18nService = I18nService.getInstance();
    private final boolean isNew;
    private Locale locale;
    private Neo4JBaseService neo4JBaseService;

    public ToolIdValidator(String toolId, boolean isNew, Locale locale, Neo4JBaseService neo4JBaseService) {
        super("required");
        this.neo4JBaseService = neo4JBaseService;
        this.locale = locale;
        String msg = i18nService.getTranslation(msgKeyBase.concat("duplicateId"), locale);
        setErrorMessage(msg);
        this.isNew = isNew;
    }

    @Override
    public ValidationResult apply(String value, ValueContext valueContext) {
        return toResult(value, isValid(value));
    }

    /**
     * The database lookup runs before the pattern test. For example, "ab1" fails the pattern and
     * sets the pattern message. "abcd" passes the pattern, restores the duplicate message, and is
     * valid only when no tool with that id is found.
     */
    protected boolean isValid(String value) {
        LOG.info("Id-to check {}", value);
        boolean isNotExistent = false;
        boolean patternMatch = true;
        if (isNew) {
            List<Tool> existingToolListWithId = this.neo4JBaseService.getToolsById(value);
            Pattern toolIdPattern = Pattern.compile("[a-zA-Z0-9]{4,}");
            isNotExistent = existingToolListWithId.isEmpty();
            Matcher m = toolIdPattern.matcher(value);
            if (!m.matches()) {
                String msg = i18nService.getTranslation(msgKeyBase.concat("pattern"), locale);
                setErrorMessage(msg);
                patternMatch = false;
                return false;
            }
            setErrorMessage(i18nService.getTranslation(msgKeyBase.concat("duplicateId"), locale));
            return isNotExistent && patternMatch;
        }
        return true;
    }

}
