/*
 * Finds and fills ${name} placeholders in a string using one regex. Group 1 is the lazy prefix,
 * group 2 the name and group 3 the rest after the closing brace. Listing moves the search start
 * just past each name. Replacement rebuilds the string around each match and continues after the
 * inserted value.
 */
package de.jalvebex.lti13.advantage.service;

import de.jalvebex.lti13.exception.exception.ApiLti13Exception;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

/**
 * Ersetzt benannte Parameter der Form ${name} in einem String durch die übergebenen Werte.
 */
@Service
public class NamedParameterReplacementService {

    private static final Logger logger = LoggerFactory.getLogger(NamedParameterReplacementService.class);

    //die sind natürlich ziemlich oversimplified ;-)
    Pattern NAMED_PARAMETER_PATTERN = Pattern.compile("(.*?)\\$\\{(.*?)\\}(.*)");


    public static void main(String[] args) {

        logger.info("start");
        // The demo has no value for xyz, so the replacement call ends in the logged exception.
        String stringToParse = "dasistmein/${name}/${user}/ddddd/${name}/${xyz}wasauchimmer${name}";

        NamedParameterReplacementService test = new NamedParameterReplacementService();
        logger.debug("gefundene Parameter {} ", test.getParameterNames(stringToParse));
        Map<String, String> replacementValues = new HashMap<>();
        replacementValues.put("name", "MaxMustermann");
        replacementValues.put("user", "1");
        try {
            var result = test.replaceNamedParameter(replacementValues, stringToParse);
            logger.debug("ausgang  {}", stringToParse);
            logger.debug("ergebnis {}", result);
        } catch (Exception e) {
            logger.error("Exception during replacement ",e);
        }

    }

    /**
     * A Set removes duplicates, so the demo string yields name, user and xyz once each.
     */
    public Set<String> getParameterNames(String stringToParse) {
        Set<String> result = new HashSet<>();
        Matcher m = NAMED_PARAMETER_PATTERN.matcher(stringToParse);
        int start = 0;
        int length = 0;
        while (true) {
            length = stringToParse.length();
            if (!m.find(start)) {
                break;
            }
            String parameter = m.group(2);
            logger.info("found parameter {} ", parameter);
            // Resuming one character into the name lets the next find skip this placeholder and
            // reach the next "${".
            start = m.start(2) + 1;
            if(start<=length)
            result.add(parameter);
            else{
                break;
            }
        }
        return result;
    }

    public String replaceNamedParameter(Map<String, String> replacementValues, String stringToParse) throws ApiLti13Exception {
        String result = stringToParse;
        int start = 0;
        do {
            logger.debug("result {}", result);
            Matcher m = NAMED_PARAMETER_PATTERN.matcher(result);
            if (!m.find(start)) {
                break;
            }
            String parameter = m.group(2);
            logger.debug("found parameter {} ", parameter);
            // m.start(2)-2 is the index of "$", so startString keeps all text before the
            // placeholder.
            var startString = result.substring(0, m.start(2) - 2);
            var replacement = replacementValues.get(parameter);
            // A missing or empty value stops the whole replacement with a 500 error instead of
            // skipping this parameter.
            if (StringUtils.isEmpty(replacement)) {
                var message = String.format("no replacment value found for parameter %s. leaving parameter untouched String before replacements %s", parameter, stringToParse);
                logger.error(message);
                throw new ApiLti13Exception(message, "nameReplacementError", HttpStatus.INTERNAL_SERVER_ERROR);
            }

            result = startString.concat(replacement).concat(m.group(3));
            // weitersuchen direkt hinter dem eingesetzten Wert
            start = startString.length() + replacement.length();
        } while (start < result.length());
        return result;
    }
}
