/*
 * Converts between duration strings and whole seconds. parseXapiTime lowercases a PT string such
 * as PT1H2M3S, strips the prefix, and reads the hour, minute and second numbers with whole-string
 * regular expressions. convertSecondsToXapiTime writes seconds back as text such as "1h 2m 3s",
 * which parseXapiTime reads back to the same value. Two UTC date formats are prepared once in the
 * static block.
 */
package de.jalvebex.lti13.advantage.util;

import jakarta.validation.constraints.NotNull;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DateHelper {

    public static final String ES_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss Z";
    public static final String TRACKING_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.mmm'Z'";
    public static final String DAY_ONLY_FORMAT = "yyyyMMdd";

    private static final DateFormat JSON_TRACKING_DATE_FORMAT;
    private static final DateFormat DAY_ONLY_DATE_FORMAT;

    /**
     * Each pattern must match the whole string. The lazy prefix skips ahead to the first run of
     * digits that is followed by the unit letter, so in 1h2m the minute pattern captures 2, not 1.
     */
    private static final Pattern HOUR_PATTERN = Pattern.compile(".*?(\\d+)h.*?");
    private static final Pattern MINUTE_PATTERN = Pattern.compile(".*?(\\d+)m.*?");
    /**
     * Fractional seconds are accepted, but the fraction is dropped, so 3.5s counts as 3.
     */
    private static final Pattern SECOND_PATTERN = Pattern.compile(".*?(\\d+)(?:\\.\\d+)?s.*?");

    static {
        JSON_TRACKING_DATE_FORMAT = new SimpleDateFormat(DateHelper.TRACKING_DATE_FORMAT);
        JSON_TRACKING_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));

        DAY_ONLY_DATE_FORMAT = new SimpleDateFormat(DateHelper.DAY_ONLY_FORMAT);
        DAY_ONLY_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    private DateHelper() {
        // Nothing to do
    }

    /**
     * Convert an XAPI PT format string (e.g. PT1H2M3S) in Seconds
     *
     * @param xapiTime the xapi time string.
     *
     * @return Duration in Seconds.
     */
    public static int parseXapiTime(@NotNull String xapiTime) {
        // Trace for PT1H2M3S: the string becomes 1h2m3s, which gives 1*3600 + 2*60 + 3 = 3723.
        xapiTime = xapiTime.toLowerCase().replaceAll("pt", "");
        int result = 0;
        if (xapiTime.contains("h")) {
            int hours = getNumberPart(HOUR_PATTERN, xapiTime);
            result = hours * 3600;
        }

        // The letter tests only guard the regex; a unit that is absent, or not preceded by digits,
        // adds 0.
        if (xapiTime.contains("m")) {
            int minutes = getNumberPart(MINUTE_PATTERN, xapiTime);
            result += minutes * 60;
        }

        if (xapiTime.contains("s")) {
            int seconds = getNumberPart(SECOND_PATTERN, xapiTime);
            result += seconds;
        }

        return result;
    }



    private static int getNumberPart(Pattern pattern, String xapiTime) {
        int result = 0;
        Matcher m = pattern.matcher(xapiTime);

        if (m.matches()) {
            // parseInt throws NumberFormatException for a digit run too large for an int.
            result = Integer.parseInt(m.group(1));
        }
        return result;
    }

    /**
     * Convert seconds into a time string like "1h 2m 3s".
     *
     * @param seconds seconds to convert
     * @return time string
     */
    @SuppressWarnings("checkstyle:MagicNumber")
    public static String convertSecondsToXapiTime(@NotNull int seconds) {
        String result = "";

        StringBuilder sb = new StringBuilder();
        int rest = seconds;


        // Trace for 3723: 1 hour with a rest of 123, then 2 minutes with a rest of 3, giving "1h
        // 2m 3s". An input of 3600 gives "1h 0s", because a zero minute part is skipped, and a
        // negative input falls through to the seconds part, as in "-5s".
        if (seconds > 3599) {
            int hours = seconds / 3600;
            rest = seconds % 3600;
            sb.append(hours + "h ");
        }

        if (rest > 59) {
            int minutes = rest / 60;
            rest = rest % 60;
            sb.append(minutes + "m ");
        }

        sb.append(rest + "s");

        return sb.toString();
    }


}
