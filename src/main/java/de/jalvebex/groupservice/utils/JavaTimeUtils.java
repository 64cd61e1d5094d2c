/*
 * Provides a static helper that returns the current instant as Unix epoch seconds and logs the
 * default time zone's offsets alongside it. The class cannot be instantiated.
 */
package de.jalvebex.groupservice.utils;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JavaTimeUtils {

    private static final Logger LOG = LoggerFactory.getLogger(JavaTimeUtils.class);
    private JavaTimeUtils(){
    }
    /**
     * Switching to GMT keeps the same instant, so the returned seconds equal those of the local
     * time. The raw and daylight offsets are converted from milliseconds to seconds and are only
     * logged.
     */
    public static Long getEpochInSecondsInUtc() {
        ZonedDateTime local = ZonedDateTime.now();
        ZonedDateTime gmt = local.withZoneSameInstant(ZoneId.of("GMT"));
        long diffInSec = TimeZone.getDefault().getRawOffset()/1000;
        long diffDstInSec = TimeZone.getDefault().getDSTSavings() /1000;
        LOG.info("Time {} UTC Dif in Sec {} DST Dif In Sec {} ",gmt.toEpochSecond(),diffInSec, diffDstInSec);
        long epoch = gmt.toEpochSecond();
        LOG.info("UTC Date is from caluclated Epoch {} as Date  {}", epoch, new Date( epoch*1000));
        return epoch;
    }

}
