/*
 * Serializable course whose start and end are each kept twice, as epoch milliseconds and as a
 * LocalDate in the JVM default time zone. Each epoch setter derives the date, and each date setter
 * derives the epoch at start of day, so whichever setter ran last wins. Equality and hash code use
 * only courseId.
 */
package de.jalvebex.groupservice.model.node;

import java.io.Serializable;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Course implements Serializable {
    Logger LOG = LoggerFactory.getLogger( Course.class );
    final public static String COL_ID = "courseId";

    final public static String COL_NAME = "name";

    final public static String COL_SUBJECT = "subject";

    final public static String COL_SUBJECT_ID = "subjectId";

    final public static String COL_STARTED_AT = "startedAt";

    final public static String COL_ENDS_AT = "endsAt";

    final public static String COL_COMMENT = "comment";

    private LocalDate startsAtLocalTime;

    private LocalDate endsAtLocalTime;

    private String courseId;

    private String name = "";
    private String subject;

    private String subjectId;

    /**
     * startsAt is a primitive defaulting to 0, while endsAt stays null until set, so getStartsAt
     * never returns null but getEndsAt can.
     */
    private long startsAt;
    private Long endsAt;
    private String comment = "";

    public String getName() {
        return name;
    }

    public void setName( String name ) {
        this.name = name;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject( String subject ) {
        this.subject = subject;
    }

    public Long getStartsAt() {
        return startsAt;
    }

    /**
     * The argument must not be null, because Instant.ofEpochMilli takes a primitive and unboxing
     * null throws.
     */
    public void setStartsAt( Long startsAt ) {
        Instant instant = Instant.ofEpochMilli( startsAt );
        // The date depends on the host's default zone, so a timestamp near midnight can map to
        // different dates on hosts in different zones.
        this.startsAtLocalTime = instant.atZone( ZoneId.systemDefault() ).toLocalDate();
        this.startsAt = startsAt;
    }

    public Long getEndsAt() {
        return endsAt;
    }

    public void setEndsAt( Long endsAt ) {
        Instant instant = Instant.ofEpochMilli( endsAt );
        this.endsAtLocalTime = instant.atZone( ZoneId.systemDefault() ).toLocalDate();
        this.endsAt = endsAt;
    }

    public String getComment() {
        return comment;
    }

    public void setComment( String comment ) {
        this.comment = comment;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId( String courseId ) {
        this.courseId = courseId;
    }

    @Override
    public String toString() {
        return name + " (" + courseId + ")";
    }

    public LocalDate getStartsAtLocalTime() {
        return startsAtLocalTime;
    }

    public LocalDate getEndsAtLocalTime() {
        return endsAtLocalTime;
    }

    public void setStartsAtLocalTime( LocalDate startsAtLocalTime ) {
        this.startsAtLocalTime = startsAtLocalTime;
        // This drops the time of day: in UTC, setStartsAt(90,000,000), one day plus one hour,
        // followed by passing its date here leaves startsAt at 86,400,000.
        startsAt = convertToEpoch( startsAtLocalTime );
    }

    public void setEndsAtLocalTime( LocalDate endsAtLocalTime ) {
        this.endsAtLocalTime = endsAtLocalTime;
        endsAt = convertToEpoch( this.endsAtLocalTime );
    }

    private long convertToEpoch( LocalDate date ) {
        ZoneId zoneId = ZoneId.systemDefault();
        LOG.info( "ZoneId is " + zoneId );
        // atStartOfDay picks the first valid instant of the day, which matters where a
        // daylight-saving change skips midnight.
        return date.atStartOfDay( zoneId ).toInstant().toEpochMilli();
    }

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId( String subjectId ) {
        this.subjectId = subjectId;
    }

    @Override
    public boolean equals( Object o ) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Course course = (Course) o;
        // Other fields are ignored, and two courses with null ids are equal.
        return Objects.equals( courseId, course.courseId );
    }

    @Override
    public int hashCode() {
        return Objects.hash( courseId );
    }
}
