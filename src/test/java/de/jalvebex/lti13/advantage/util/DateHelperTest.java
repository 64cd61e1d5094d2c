package de.jalvebex.lti13.advantage.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class DateHelperTest {

    @Test
    void anXapiDurationCountsTheWholeSecondsOfFractionalSeconds() {
        assertEquals(3723, DateHelper.parseXapiTime("PT1H2M3S"));
        assertEquals(90, DateHelper.parseXapiTime("PT1M30.5S"));
    }
}
